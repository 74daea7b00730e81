/*
 * Robolectric tests of the launcher consent screen, PrivacyActivity. On a first launch it shows
 * Agree and Disagree and ignores back. Agree stores privacy_accepted in PrivacyPrefs, finishes the
 * screen and starts GameActivity, which EOSSDK then returns as its activity. Disagree ends the
 * process with status 0, and a stored consent skips the screen and starts the game at once.
 */
package com.RenmeRel.ForgingSimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.evrivel.mobile.eossdk.EOSSDK;
import com.evrivel.standin.Host;
import com.evrivel.unreal.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest
{
	private final Application App = RuntimeEnvironment.getApplication();

	@Before
	public void setUp()
	{
		Host.start();
	}

	/** Launches the activity that the manifest names as launcher, as Android does. */
	private Activity launch() throws Exception
	{
		Intent intent = App.getPackageManager().getLaunchIntentForPackage(App.getPackageName());
		// Fails if the manifest's launcher is no longer PrivacyActivity, so every test goes
		// through the real entry point.
		assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
	}

	private Intent assertGameStarted(Activity screen)
	{
		// Each path that starts the game also expects the consent screen to finish, taking it off
		// the back stack.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		return next;
	}

	@Test
	public void firstLaunchShowsTermsAndBackStays() throws Exception
	{
		Activity screen = launch();
		assertEquals("Agree", ((Button) screen.findViewById(R.id.btn_agree)).getText().toString());
		assertEquals("Disagree", ((Button) screen.findViewById(R.id.btn_disagree)).getText().toString());

		screen.onBackPressed();
		// Back on a first launch neither closes the screen nor starts anything.
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void agreeStoresConsentAndStartsGame() throws Exception
	{
		Activity screen = launch();
		screen.findViewById(R.id.btn_agree).performClick();

		assertTrue(App.getSharedPreferences("PrivacyPrefs", Context.MODE_PRIVATE).getBoolean("privacy_accepted", false));
		Intent game = assertGameStarted(screen);
		// The flags must be exactly these two; any extra flag fails the equality.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, game.getFlags());
		Activity gameActivity = Robolectric.buildActivity(GameActivity.class, game).setup().get();
		// The game activity built from that intent is the one EOSSDK.GetActivity returns.
		assertSame(gameActivity, EOSSDK.GetActivity());
	}

	@Test
	public void disagreeEndsTheProcess() throws Exception
	{
		Activity screen = launch();
		// Host.exitStatus gives the status the click exits with; 0 is expected, and the screen
		// finishes without starting the game.
		Integer status = Host.exitStatus(() -> screen.findViewById(R.id.btn_disagree).performClick());

		assertEquals(Integer.valueOf(0), status);
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void returningUserGoesStraightToGame() throws Exception
	{
		// commit writes at once, so the consent is stored before the launch reads it.
		App.getSharedPreferences("PrivacyPrefs", Context.MODE_PRIVATE).edit().putBoolean("privacy_accepted", true).commit();
		Activity screen = launch();

		// A null button shows that a returning user never sees the consent buttons.
		assertNull(screen.findViewById(R.id.btn_agree));
		assertGameStarted(screen);
	}
}
