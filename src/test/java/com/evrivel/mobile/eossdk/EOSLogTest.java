/*
 * Robolectric tests of EOSLog's category loggers, its redaction helpers, and the overlay's
 * enabled-for-next-launch flag, each run after a GameActivity is built.
 */
package com.evrivel.mobile.eossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.evrivel.standin.Host;
import com.evrivel.standin.NativeLibrary;
import com.evrivel.unreal.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class EOSLogTest
{
	@Before
	public void setUp()
	{
		Host.start();
		Robolectric.buildActivity(GameActivity.class).setup();
		// Received and the log shadow are cleared after the activity starts, so only messages from
		// the test itself are compared.
		NativeLibrary.Received.clear();
		ShadowLog.clear();
	}

	@Test
	public void declinedMessagesFallBackToLogcatForPublicCategoriesOnly()
	{
		EOSLog.Eos.Error("login failed");
		EOSLog.Overlay.Warning("page slow");
		EOSLog.Eos.Display("shown");
		EOSLog.Overlay.VeryVerbose("detail");
		EOSLog.EosInternal.Error("internal");
		EOSLog.OverlayInternal.Log("internal overlay");

		// Every message, internal categories included, reaches the native side, recorded as "Log
		// CATEGORY LEVEL text".
		assertEquals(List.of("Log EOS ERROR login failed", "Log OVERLAY WARNING page slow", "Log EOS DISPLAY shown",
			"Log OVERLAY VERY_VERBOSE detail", "Log EOS_INTERNAL ERROR internal", "Log OVERLAY_INTERNAL LOG internal overlay"), NativeLibrary.Received);
		List<String> logcat = ShadowLog.getLogsForTag("EOSSDK").stream().map(item -> item.type + " " + item.msg).collect(Collectors.toList());
		// Logcat under tag EOSSDK gets only the Eos and Overlay messages, with Error, Warning,
		// Display and VeryVerbose mapped to ERROR, WARN, INFO and VERBOSE.
		assertEquals(List.of(Log.ERROR + " LogEos: login failed", Log.WARN + " LogEosOverlay: page slow", Log.INFO + " LogEos: shown",
			Log.VERBOSE + " LogEosOverlay: detail"), logcat);
	}

	@Test
	public void redactionFollowsTheNativeSetting()
	{
		assertTrue(EOSLog.ShouldRedact());
		assertEquals("<Redacted>", EOSLog.Redact("token"));
		assertEquals("<Redacted>", EOSLog.RedactInt(42));
		// RedactMid keeps three characters at each end of a ten-character string and one at each
		// end of a four-character one, and leaves an empty string empty.
		assertEquals("abc...hij", EOSLog.RedactMid("abcdefghij"));
		assertEquals("a...d", EOSLog.RedactMid("abcd"));
		assertEquals("", EOSLog.RedactMid(""));
	}

	@Test
	public void enabledForNextLaunchIsKeptAndDefaultsToTrue()
	{
		assertTrue(EOSOverlay.GetEnabledForNextLaunch());
		EOSOverlay.SetEnabledForNextLaunch(false);
		assertFalse(EOSOverlay.GetEnabledForNextLaunch());
	}
}
