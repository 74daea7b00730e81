package com.evrivel.mobile.eossdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

@Keep
public class EOSPreferences
{
	private static final String OVERLAY_ENABLED_FOR_NEXT_LAUNCH_KEY = "EOSSDK.OverlayEnabledForNextLaunch";
	private static SharedPreferences GetSharedPreferences()
	{
		Context context = EOSSDK.GetApplicationContext();
		// The file is per app, e.g. package "com.example.game" gives "com.example.game_eos".
		return context.getSharedPreferences(context.getPackageName() + "_eos", Context.MODE_PRIVATE);
	}

	/**
	 * Returns true if the overlay is enabled for the next launch.
	 */
	public static boolean GetEnabledForNextLaunch()
	{
		// Defaults to true when the value was never stored.
		return GetSharedPreferences().getBoolean(OVERLAY_ENABLED_FOR_NEXT_LAUNCH_KEY, true);
	}

	/**
	 * Stores a setting that enables or disables the SDK component in shared preferences.
	 * NOTE: This method does not start overlay or interact with the SDK component in any way. It just stores the state.
	 */
	public static void SetEnabledForNextLaunch(boolean bIsEnabled)
	{
		SharedPreferences.Editor editor = GetSharedPreferences().edit();
		editor.putBoolean(OVERLAY_ENABLED_FOR_NEXT_LAUNCH_KEY, bIsEnabled);
		// apply() updates memory at once and writes to disk in the background.
		editor.apply();
	}
}
