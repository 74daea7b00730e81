package com.RenmeRel.ForgingSimulator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class PrivacyActivity extends Activity {
    
    private static final String TAG = "PrivacyActivity";
    private static final String PREFS_NAME = "PrivacyPrefs";
    /**
     * Both the check in onCreate and the write in onAgreeClick use this file and key; renaming
     * either makes existing installs read the default false and show the terms again.
     */
    private static final String PRIVACY_ACCEPTED_KEY = "privacy_accepted";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d(TAG, "PrivacyActivity onCreate started");
        
        // Проверяем, принимал ли пользователь условия ранее
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean privacyAccepted = prefs.getBoolean(PRIVACY_ACCEPTED_KEY, false);
        
        if (privacyAccepted) {
            Log.d(TAG, "Privacy already accepted, starting game activity directly");
            // Если пользователь уже принял условия, сразу переходим в игру
            startGameActivity();
            // Returning here skips setContentView, so a user who already accepted never sees the
            // terms layout.
            return;
        }
        
        // Показываем layout для принятия условий
        setContentView(R.layout.privacy_layout);
        Log.d(TAG, "Privacy layout set as content view");
    }
    
    public void onAgreeClick(View view) {
        Log.d(TAG, "Agree button clicked");
        
        // Сохраняем, что пользователь принял условия
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PRIVACY_ACCEPTED_KEY, true);
        // apply() updates the in-memory value at once and writes to disk in the background, so the
        // game starts without waiting for the write.
        editor.apply();
        
        Log.d(TAG, "Privacy acceptance saved");
        
        // Переходим в основную активность игры
        startGameActivity();
    }
    
    public void onDisagreeClick(View view) {
        Log.d(TAG, "Disagree button clicked");
        
        // Пользователь не согласен с условиями - закрываем приложение
        finish();
        // finish() alone would only close this screen; this also ends the process.
        System.exit(0);
    }
    
    private void startGameActivity() {
        Log.d(TAG, "Starting game activity");
        
        // Создаем Intent для запуска основной активности игры
        Intent gameIntent = null;
        // Each class name is tried in turn, and only a ClassNotFoundException moves on to the
        // next; the package-name attempt has no further fallback.
        try {
            // Сначала пробуем GameActivity
            gameIntent = new Intent(this, 
                Class.forName("com.evrivel.unreal.GameActivity"));
            // CLEAR_TOP together with the finish() below leaves no privacy screen to return to
            // from the game.
            gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(gameIntent);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "GameActivity not found: " + e.getMessage());
            try {
                // Если не получилось, пробуем UE4 версию
                gameIntent = new Intent(this, 
                    Class.forName("com.evrivel.ue4.GameActivity"));
                gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gameIntent);
            } catch (ClassNotFoundException e2) {
                Log.e(TAG, "UE4 GameActivity not found: " + e2.getMessage());
                // Если и это не получилось, ищем по package name
                gameIntent = new Intent();
                gameIntent.setClassName(getPackageName(), getPackageName() + ".GameActivity");
                gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gameIntent);
            }
        }
        
        // Закрываем текущую активность
        finish();
    }
    
    @Override
    public void onBackPressed() {
        // Super is not called, so Back does nothing and the user stays here until a button is
        // pressed.
        Log.d(TAG, "Back button pressed");
        // Предотвращаем возврат назад, пользователь должен сделать выбор
    }
}
