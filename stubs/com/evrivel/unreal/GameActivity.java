package com.evrivel.unreal;

import android.app.Activity;
import android.os.Bundle;

import com.evrivel.mobile.eossdk.EOSSDK;

/**
 * Stand-in for the game engine's activity, which the privacy screen starts: a plain activity
 * that, as the game does, hands itself to EOSSDK.init when it is created.
 */
public class GameActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EOSSDK.init(this);
	}
}
