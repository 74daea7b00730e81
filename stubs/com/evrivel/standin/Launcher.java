package com.evrivel.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.RenmeRel.ForgingSimulator.R;
import com.evrivel.mobile.eossdk.EOSOverlay;
import com.evrivel.mobile.eossdk.EOSOverlayClosedButton;
import com.evrivel.mobile.eossdk.EOSOverlayJavascriptInterface;
import com.evrivel.mobile.eossdk.EOSSDK;
import com.evrivel.mobile.eossdk.LaunchUrlResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The start: stands in for Android's launcher and the user. It launches the activity that the
 * manifest names as launcher, prints what the screen shows, and makes the taps that the property
 * "taps" names, comma-separated: agree, disagree, back, and launch (the app's icon again). Two
 * more play the game's own calls into the SDK: login and overlay. Run it with:
 * mvn -q test -Dtest=Launcher -Dtaps=agree,login
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		Host.start();
		Host.installBrowser(true);
		Activity screen = launch();
		for (String each : System.getProperty("taps", "").split(","))
		{
			String tap = each.trim();
			if (tap.isEmpty())
			{
				continue;
			}
			System.out.println("== tap: " + tap);
			final Activity current = screen;
			final View button = current.findViewById(tap.equals("agree") ? R.id.btn_agree : R.id.btn_disagree);
			switch (tap)
			{
				case "agree":
				case "disagree":
					if (button == null)
					{
						System.out.println("the screen shows no such button");
						continue;
					}
					Integer status = Host.exitStatus(button::performClick);
					if (status != null)
					{
						System.out.println("screen finishing: " + current.isFinishing());
						System.out.println("== the process ends with status " + status);
						return;
					}
					break;
				case "back":
					current.onBackPressed();
					break;
				case "launch":
					screen = launch();
					continue;
				case "login":
				case "overlay":
					Activity game = EOSSDK.GetActivity();
					if (game == null)
					{
						System.out.println("the game is not running: tap agree first, or launch as a returning user");
					}
					else if (tap.equals("login"))
					{
						login(game);
					}
					else
					{
						overlay(game);
					}
					continue;
				default:
					System.out.println("unknown tap; the taps are agree, disagree, back, launch, login, overlay");
					continue;
			}
			followStartedActivity(current);
		}
	}

	private static Activity launch() throws Exception
	{
		Application application = RuntimeEnvironment.getApplication();
		Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		System.out.println("== launching " + intent.getComponent().getClassName());
		Activity screen = start(intent);
		followStartedActivity(screen);
		return screen;
	}

	/**
	 * Starts the activity as Android would: one that finishes in onCreate is neither started nor
	 * resumed.
	 */
	private static Activity start(Intent intent) throws Exception
	{
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
		if (!controller.get().isFinishing())
		{
			controller.start().postCreate(null).resume().visible();
		}
		return controller.get();
	}

	/**
	 * Prints the screen, then starts the activity it asked for, as Android would, and follows
	 * what that one starts in turn.
	 */
	private static void followStartedActivity(Activity screen) throws Exception
	{
		show(screen);
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next == null)
		{
			return;
		}
		System.out.println("== started next: " + next.getComponent().getClassName() + " (flags 0x" + Integer.toHexString(next.getFlags()) + ")");
		int received = NativeLibrary.Received.size();
		Activity started = start(next);
		System.out.println("EOSSDK.GetActivity(): " + EOSSDK.GetActivity());
		printReceived(received);
		followStartedActivity(started);
	}

	/**
	 * The game's login: PrewarmURL and LaunchURL, then the browser, which redirects to the app's
	 * scheme when the user has logged in.
	 */
	private static void login(Activity game) throws Exception
	{
		String url = System.getProperty("loginUrl", "https://login.example.com/authorize");
		System.out.println("EOSSDK.PrewarmURL(" + url + "): " + LaunchUrlResult.values()[(int) EOSSDK.PrewarmURL(url)]);
		System.out.println("EOSSDK.LaunchURL(" + url + "): " + LaunchUrlResult.values()[(int) EOSSDK.LaunchURL(url)]);
		Intent opened = shadowOf(game).getNextStartedActivity();
		if (opened == null)
		{
			System.out.println("no browser opened");
			return;
		}
		System.out.println("opened " + opened.getDataString() + (opened.hasExtra(CustomTabsIntent.EXTRA_SESSION) ? " in the custom tab" : " in a browser"));

		String uri = System.getProperty("redirect", "forgingsimulator://auth?code=4711");
		System.out.println("== the browser redirects to " + uri);
		Intent redirect = Host.redirect(uri);
		if (redirect == null)
		{
			System.out.println("no activity takes it");
			return;
		}
		System.out.println("resolved through the manifest to " + redirect.getComponent().getClassName());
		followStartedActivity(start(redirect));
	}

	/**
	 * The game's overlay: LoadURL, the page loading and calling the bridge, the game's answer, and
	 * a tap on the close cross.
	 */
	private static void overlay(Activity game) throws Exception
	{
		String url = System.getProperty("overlayUrl", "https://overlay.example.com/store");
		System.out.println("EOSOverlay.LoadURL(1, 1, " + url + ", [session=launcher], window.launcher = true, null)");
		int received = NativeLibrary.Received.size();
		EOSOverlay.LoadURL(1, 1, url, new String[] {"session=launcher"}, "window.launcher = true", null);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup window = (ViewGroup) game.getWindow().getDecorView();
		showWindow(window);
		printReceived(received);

		System.out.println("== the page loads and calls eosBridgeJs");
		WebView view = Host.child(window, WebView.class);
		PageWebView page = Shadow.extract(view);
		received = NativeLibrary.Received.size();
		page.getWebViewClient().onPageStarted(view, url, null);
		page.getWebViewClient().onPageFinished(view, url);
		EOSOverlayJavascriptInterface bridge = (EOSOverlayJavascriptInterface) page.getJavascriptInterface("eosBridgeJs");
		long callbackId = bridge.GetNextJavascriptCallbackId();
		bridge.OnExecuteJavascriptFunction(callbackId, "{\"function\":\"GetPlayerName\",\"arguments\":[]}");
		System.out.println("== the game answers callback " + callbackId);
		EOSOverlay.InvokeJavascriptCallback("[\"Player\"]", 1, callbackId, true);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("the page received the scripts: " + page.Scripts);
		printReceived(received);

		System.out.println("== tap: the close cross");
		EOSOverlayClosedButton cross = Host.child(window, EOSOverlayClosedButton.class);
		// The cross is 30 px across from its origin.
		float x = cross.GetOriginX() + 15;
		float y = cross.GetOriginY() + 15;
		received = NativeLibrary.Received.size();
		game.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		printReceived(received);
		showWindow(window);
	}

	/** Prints the views of the activity's window: its content, then what was added over it. */
	private static void showWindow(ViewGroup window)
	{
		System.out.println("the window holds:");
		for (int i = 0; i < window.getChildCount(); i++)
		{
			View view = window.getChildAt(i);
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + (view.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
		}
	}

	/** Prints what the native stand-in received since the given count, logging aside. */
	private static void printReceived(int from)
	{
		List<String> calls = NativeLibrary.Received.subList(from, NativeLibrary.Received.size());
		System.out.println("the native stand-in received, logging aside: " + calls.stream().filter(call -> !call.startsWith("Log ")).collect(Collectors.toList()));
	}

	private static void show(Activity screen)
	{
		System.out.println("screen " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : "") + " shows:");
		ViewGroup content = screen.findViewById(android.R.id.content);
		print(content);
	}

	private static void print(View view)
	{
		if (view instanceof TextView)
		{
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
