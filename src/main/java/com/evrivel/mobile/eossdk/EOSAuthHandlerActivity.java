/*
 * Stores the data URI of the intent that started this activity in static fields for other code to
 * read, then brings the app's own launch activity back to the front and closes its own task.
 */
package com.evrivel.mobile.eossdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Date;

public class EOSAuthHandlerActivity extends Activity
{
    public static String LoginData = "";
    public static long LoginDataTimestamp = 0;

    /**
     * Each new instance overwrites the shared timestamp with its creation time in milliseconds, so
     * LoginDataTimestamp marks the latest activity created, not the first.
     */
    public EOSAuthHandlerActivity()
    {
        LoginDataTimestamp = new Date().getTime();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch intent nothing is stored and the activity does not finish.
        if (LaunchIntent == null)
        {
            EOSLog.Eos.Error("Failed to get application intent");
            return;
        }

        Intent RedirectIntent = getIntent();
        Uri Data = RedirectIntent.getData();
        LoginData = Data != null ? Data.toString() : "";

        // SINGLE_TOP with CLEAR_TOP lets an already running launch activity receive the intent
        // instead of a new copy being stacked on top of it.
        LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        startActivity(LaunchIntent);
        finishAndRemoveTask();
    }

    /**
     * Returns both fields to their initial values, the same state as before any intent arrived.
     */
    public static void ResetData()
    {
        LoginData = "";
        LoginDataTimestamp = 0;
    }
}
