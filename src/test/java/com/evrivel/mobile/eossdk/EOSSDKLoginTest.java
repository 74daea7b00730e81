/*
 * Robolectric tests of EOSSDK's browser login and keychain. They cover init binding a custom tabs
 * session and registering lifecycle callbacks, the results of LaunchURL and PrewarmURL, and the
 * redirect through EOSAuthHandlerActivity. They also cover the outcome reported when the game
 * resumes, the in-app WebView path, and stored values that hide the plain text. Native auth calls
 * are read from NativeLibrary.Received as the entries starting with "auth ", in the order made.
 */
package com.evrivel.mobile.eossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.evrivel.standin.BrowserTabsService;
import com.evrivel.standin.Host;
import com.evrivel.standin.NativeLibrary;
import com.evrivel.standin.PageWebView;
import com.evrivel.unreal.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EOSSDKLoginTest
{
	private static final String LOGIN_URL = "https://login.example.com/authorize";
	private final Application App = RuntimeEnvironment.getApplication();
	/**
	 * Kept so backToGame can pause and resume the same game activity.
	 */
	private ActivityController<GameActivity> Game;

	@Before
	public void setUp()
	{
		Host.start();
	}

	/** Starts the game, which hands its activity to EOSSDK.init, and lets a browser bind. */
	private Activity startGame()
	{
		Game = Robolectric.buildActivity(GameActivity.class).setup();
		// Idling lets posted work, such as the browser binding, finish before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return Game.get();
	}

	/** The browser redirects to the app's scheme; Android resolves it through the manifest. */
	private void redirect(String uri)
	{
		Intent redirect = Host.redirect(uri);
		// The redirect must resolve to EOSAuthHandlerActivity, which starts PrivacyActivity by
		// class name and finishes itself.
		assertEquals(EOSAuthHandlerActivity.class.getName(), redirect.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(EOSAuthHandlerActivity.class, redirect).create().get();
		Intent relaunch = shadowOf(activity).getNextStartedActivity();
		assertEquals(App.getPackageName() + ".PrivacyActivity", relaunch.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	private void backToGame()
	{
		// Pause then resume stands for returning from the browser; the login outcome is reported
		// on that resume.
		Game.pause().resume();
	}

	@Test
	public void initBindsCustomTabsAndRegistersCallbacksOnce()
	{
		Host.installBrowser(true);
		// Login data that arrived before the game started moves into EOSSDK's cache when the game
		// is created, leaving LoginData empty.
		EOSAuthHandlerActivity.LoginData = "forgingsimulator://auth?code=early";
		EOSAuthHandlerActivity.LoginDataTimestamp = System.currentTimeMillis();
		Game = Robolectric.buildActivity(GameActivity.class).create();
		assertEquals("forgingsimulator://auth?code=early", EOSSDK.GetCachedLoginData());
		assertEquals("", EOSAuthHandlerActivity.LoginData);

		EOSSDK.init(Game.get());
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(EOSSDK.mCustomTabsSession);
		// The application's callback list is read by reflection to count how often EOSSDK's
		// callbacks object was registered.
		List<?> callbacks = ReflectionHelpers.getField(App, "mActivityLifecycleCallbacks");
		assertEquals(1, Collections.frequency(callbacks, EOSSDK.mActivityLifecycleCallbacks));
	}

	@Test
	public void browserLoginCompletesOnceOnReturn()
	{
		Host.installBrowser(false);
		startGame();
		assertEquals(LaunchUrlResult.SUCCESS.Value(), EOSSDK.LaunchURL(LOGIN_URL));
		assertEquals(LoginState.IN_PROGRESS, EOSSDK.mLoginState);
		// The browser is started as a plain ACTION_VIEW intent for the URL.
		Intent browser = shadowOf(Game.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(LOGIN_URL, browser.getDataString());

		redirect("forgingsimulator://auth?code=42");
		backToGame();
		// A second resume after completion sends no second auth call.
		backToGame();

		assertEquals(List.of("auth forgingsimulator://auth?code=42"), auths());
		assertEquals(LoginState.COMPLETED, EOSSDK.mLoginState);
		assertEquals("", EOSSDK.GetCachedLoginData());
	}

	@Test
	public void prewarmPreparesTheCustomTabThatLaunchUses()
	{
		Host.installBrowser(true);
		Activity game = startGame();
		assertEquals(LaunchUrlResult.SUCCESS.Value(), EOSSDK.PrewarmURL(LOGIN_URL));
		// Prewarming records the URL with the browser's tabs service.
		assertEquals(List.of(Uri.parse(LOGIN_URL)), BrowserTabsService.Prewarmed);

		assertEquals(LaunchUrlResult.SUCCESS.Value(), EOSSDK.LaunchURL(LOGIN_URL));
		Intent tab = shadowOf(game).getNextStartedActivity();
		assertEquals(LOGIN_URL, tab.getDataString());
		// The launch carries the session, shows the page title, sets the toolbar colour and names
		// the app as referrer.
		assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
		assertEquals(CustomTabsIntent.SHOW_PAGE_TITLE, tab.getIntExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, -1));
		assertEquals(0xFF272727, tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
		assertEquals(Uri.parse("android-app://" + App.getPackageName()), tab.getParcelableExtra(Intent.EXTRA_REFERRER));
	}

	@Test
	public void inAppLoginWithoutBrowserHandsTheRedirectToAuth()
	{
		// With the manufacturer property overridden, LaunchURL opens the URL in a WebView added to
		// the game's content view instead of a browser.
		ShadowSystemProperties.override("ro.product.manufacturer", "Oculus");
		startGame();
		assertEquals(LaunchUrlResult.SUCCESS.Value(), EOSSDK.LaunchURL(LOGIN_URL));
		WebView view = EOSSDK.loginWebView;
		assertSame(Game.get().findViewById(android.R.id.content), view.getParent());
		assertEquals(LOGIN_URL, shadowOf(view).getLastLoadedUrl());

		// Other URLs load in the WebView, which stays attached.
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, PageWebView.request("https://login.example.com/next", true)));
		assertNotNull(view.getParent());
		String code = "https://localhost/epic/auth?code=7";
		// The redirect URL is handed to auth and the WebView is removed.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, PageWebView.request(code, true));

		assertEquals(List.of("auth " + code), auths());
		assertNull(view.getParent());
	}

	@Test
	public void keychainKeepsValuesEncrypted()
	{
		startGame();
		assertTrue(EOSSDK.Keychain_WriteValue("token", "plain-secret"));
		assertEquals("plain-secret", EOSSDK.Keychain_ReadValue("token"));
		// An unwritten key reads as an empty string.
		assertEquals("", EOSSDK.Keychain_ReadValue("never-written"));

		Map<String, ?> stored = App.getSharedPreferences(EOSSDK.KEYCHAIN_PREFS_FILENAME, Context.MODE_PRIVATE).getAll();
		assertFalse(stored.isEmpty());
		assertFalse(stored.toString().contains("plain-secret"));
		// The stored prefs hold neither the plain value nor the key name.
		assertFalse(stored.containsKey("token"));
	}

	@Test
	public void launchErrorsLeaveTheLoginAlone()
	{
		startGame();
		// With no browser installed, prewarm fails, an http URL is refused with the login state
		// left NONE, and an https URL fails to resolve an activity and starts nothing.
		assertEquals(LaunchUrlResult.CUSTOM_TAB_EXCEPTION.Value(), EOSSDK.PrewarmURL(LOGIN_URL));
		assertEquals(LaunchUrlResult.INVALID_URL.Value(), EOSSDK.LaunchURL("http://login.example.com/"));
		assertEquals(LoginState.NONE, EOSSDK.mLoginState);
		assertEquals(LaunchUrlResult.RESOLVE_ACTIVITY_EXCEPTION.Value(), EOSSDK.LaunchURL(LOGIN_URL));
		assertNull(shadowOf(Game.get()).getNextStartedActivity());
	}

	@Test
	public void returnWithoutDataCancels()
	{
		Host.installBrowser(false);
		startGame();
		EOSSDK.LaunchURL(LOGIN_URL);
		// Resuming with no redirect data reports the cancel URL and marks the login CANCELED.
		backToGame();

		assertEquals(List.of("auth auth?error=cancelled"), auths());
		assertEquals(LoginState.CANCELED, EOSSDK.mLoginState);
	}

	@Test
	public void staleDataIsDroppedAndFreshCachedDataCompletesAtOnce()
	{
		Host.installBrowser(false);
		startGame();
		EOSSDK.LaunchURL(LOGIN_URL);
		EOSAuthHandlerActivity.LoginData = "forgingsimulator://auth?code=old";
		// Data 61 seconds old counts as stale: it is dropped, the login is cancelled and the cache
		// is cleared.
		EOSAuthHandlerActivity.LoginDataTimestamp = System.currentTimeMillis() - 61_000;
		backToGame();
		assertEquals(List.of("auth auth?error=cancelled"), auths());
		assertEquals("", EOSSDK.GetCachedLoginData());

		// Fresh login data kept in the keychain under AuthKey and AuthKeyTime completes the next
		// LaunchURL at once, with no browser started.
		EOSSDK.Keychain_WriteValue(EOSSDK.AuthKey, "forgingsimulator://auth?code=cached");
		EOSSDK.Keychain_WriteValue(EOSSDK.AuthKeyTime, String.valueOf(System.currentTimeMillis()));
		shadowOf(Game.get()).clearNextStartedActivities();
		assertEquals(LaunchUrlResult.SUCCESS.Value(), EOSSDK.LaunchURL(LOGIN_URL));

		assertEquals(List.of("auth auth?error=cancelled", "auth forgingsimulator://auth?code=cached"), auths());
		assertNull(shadowOf(Game.get()).getNextStartedActivity());
	}

	private static List<String> auths()
	{
		// Keeps only the auth calls, in order.
		return NativeLibrary.Received.stream().filter(call -> call.startsWith("auth ")).collect(java.util.stream.Collectors.toList());
	}
}
