/*
 * Robolectric tests of the EOSOverlay browser. LoadURL builds a web view, loading bar, close cross
 * and darkened background over the game's decor view. The tests drive the page through the web
 * view's clients and JavaScript bridge, and read what reaches native code from
 * NativeLibrary.Received. Calls from the test are posted to the main looper, so each check comes
 * after idle(). Every test uses a fresh instance id with browser id 1, and received() keeps only
 * that instance's native calls.
 */
package com.evrivel.mobile.eossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.evrivel.standin.Host;
import com.evrivel.standin.NativeLibrary;
import com.evrivel.standin.PageWebView;
import com.evrivel.unreal.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EOSOverlayTest
{
	private static final String URL = "https://overlay.example.com/page";
	/**
	 * Static so it keeps counting across the test methods of one run.
	 */
	private static long NextInstance = 100;
	private long Instance;
	private Activity Game;
	private ViewGroup Root;

	@Before
	public void setUp()
	{
		Host.start();
		Game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Root = (ViewGroup) Game.getWindow().getDecorView();
		// The overlay manager lives as long as the class: each test takes ids of its own.
		Instance = NextInstance++;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A null result is how the tests tell that a view of that type was removed.
	 */
	private <T extends View> T find(Class<T> type)
	{
		return Host.child(Root, type);
	}

	private EOSOverlayWebView load(String script, EOSOverlayWebviewDisplaySettings settings)
	{
		EOSOverlay.LoadURL(Instance, 1, URL, new String[] {"session=abc"}, script, settings);
		idle();
		return find(EOSOverlayWebView.class);
	}

	/**
	 * The shadow records the scripts run, their result callbacks and a settable progress.
	 */
	private static PageWebView page(EOSOverlayWebView view)
	{
		return Shadow.extract(view);
	}

	private static WebViewClient client(EOSOverlayWebView view)
	{
		return page(view).getWebViewClient();
	}

	private List<String> received(String call)
	{
		List<String> calls = new ArrayList<>();
		for (String each : NativeLibrary.Received)
		{
			// The trailing space stops instance 10 from matching 100; e.g. "OnLoadURL 100 1 true"
			// is returned as "100 1 true".
			if (each.startsWith(call + " " + Instance + " "))
			{
				calls.add(each.substring(call.length() + 1));
			}
		}
		return calls;
	}

	@Test
	public void loadUrlShowsBrowserOverActivityAndRunsQueuedScripts()
	{
		// A cookie for another host, to show that LoadURL clears existing cookies before setting
		// the given one.
		CookieManager.getInstance().setCookie("https://other.example.com", "old=1");
		EOSOverlay.EvaluateJS(Instance, 1, 7, "second()");
		EOSOverlayWebView view = load("constructor()", null);

		assertEquals(View.VISIBLE, find(EOSOverlayBackground.class).getVisibility());
		assertEquals(View.VISIBLE, find(EOSOverlayClosedButton.class).getVisibility());
		EOSOverlayLoadingBar bar = find(EOSOverlayLoadingBar.class);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, view.getVisibility());
		assertNotNull(EOSOverlay.WidgetManager.FindBrowser(new EOSOverlayId(Instance, 1)));
		assertNull(CookieManager.getInstance().getCookie("https://other.example.com"));
		assertEquals("session=abc", CookieManager.getInstance().getCookie(URL));
		assertEquals(List.of(Instance + " 1 true"), received("OnLoadURL"));
		assertEquals(URL, page(view).getLastLoadedUrl());

		// EvaluateJS was called before the browser existed: it is dropped, not queued.
		EOSOverlay.EvaluateJS(Instance, 1, 8, "third()");
		idle();
		// Scripts wait until the page starts; then the constructor script runs first and queued
		// ones follow in order.
		assertTrue(page(view).Scripts.isEmpty());
		client(view).onPageStarted(view, URL, null);
		assertEquals(List.of("constructor()", "third()"), page(view).Scripts);
		client(view).onPageFinished(view, URL);

		// BEGIN_LOAD comes from onPageStarted and END_LOAD from onPageFinished, which also hides
		// the loading bar.
		assertEquals(List.of(Instance + " 1 BEGIN_LOAD", Instance + " 1 END_LOAD"), received("OnBrowserStatusChange"));
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void pageErrorsAndLostRendererAreReported()
	{
		EOSOverlayWebView view = load("", null);
		// onPageStarted is not called in this test, so no BEGIN_LOAD appears, and finishing at
		// progress 60 reports nothing.
		page(view).Progress = 60;
		client(view).onPageFinished(view, URL);
		assertTrue(received("OnBrowserStatusChange").isEmpty());
		// The page finished before progress reached 100: END_LOAD comes with progress 100.
		page(view).Progress = 100;
		page(view).getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(List.of(Instance + " 1 END_LOAD"), received("OnBrowserStatusChange"));
		assertEquals(View.GONE, find(EOSOverlayLoadingBar.class).getVisibility());
		client(view).onReceivedError(view, PageWebView.request(URL, false), error());
		client(view).onReceivedError(view, PageWebView.request(URL, true), error());
		client(view).onReceivedHttpError(view, PageWebView.request(URL, false), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", Map.of(), null));
		client(view).onReceivedHttpError(view, PageWebView.request(URL, true), new WebResourceResponse("text/html", "utf-8", 500, "Error", Map.of(), null));
		// Of the four error reports, two come through as LOAD_ERROR.
		assertEquals(List.of(Instance + " 1 END_LOAD", Instance + " 1 LOAD_ERROR", Instance + " 1 LOAD_ERROR"), received("OnBrowserStatusChange"));

		// A lost renderer is reported as CRASHED, the fourth status after END_LOAD and the two
		// errors, and the web view and loading bar are removed.
		client(view).onRenderProcessGone(view, new RenderProcessGoneDetail()
		{
			public boolean didCrash() { return true; }
			public int rendererPriorityAtExit() { return 0; }
		});
		assertEquals(Instance + " 1 CRASHED", received("OnBrowserStatusChange").get(3));
		assertNull(find(EOSOverlayWebView.class));
		assertNull(find(EOSOverlayLoadingBar.class));
	}

	@Test
	public void secondLoadForSameIdsClosesTheFirst()
	{
		EOSOverlayWebView first = load("", null);
		EOSOverlayWebView second = load("", null);

		// A second LoadURL with the same ids detaches the first view, reports CLOSED once and adds
		// the new view to the decor view.
		assertNotEquals(first, second);
		assertNull(first.getParent());
		assertSame(Root, second.getParent());
		assertEquals(List.of(Instance + " 1 CLOSED"), received("OnBrowserStatusChange"));
	}

	@Test
	public void displaySettingsShowPlaceAndLimitTouches()
	{
		EOSOverlayWebView view = load("", null);
		EOSOverlayWebviewDisplaySettings settings = new EOSOverlayWebviewDisplaySettings();
		settings.ZIndex = 5;
		settings.bHitBox = true;
		settings.HitBoxWidth = 10;
		settings.HitBoxHeight = 10;
		assertTrue(EOSOverlay.SetDisplaySettings(Instance, 1, settings));
		idle();

		// GetDisplaySettings hands back the very object passed in.
		assertSame(settings, EOSOverlay.GetDisplaySettings(Instance, 1));
		// ZIndex becomes the view's elevation, and the close cross sits 0.1 above it so it draws
		// on top.
		assertEquals(5f, view.getElevation(), 0);
		assertEquals(5.1f, find(EOSOverlayClosedButton.class).getElevation(), 0.001);
		float density = Game.getResources().getDisplayMetrics().density;
		// The hit box is 10 by 10 dp at the origin, so touch points are scaled by density: 50 dp
		// lies outside and is not taken, 5 dp lies inside and is.
		assertFalse(view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50 * density, 50 * density)));
		assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 5 * density, 5 * density)));

		settings = new EOSOverlayWebviewDisplaySettings();
		settings.bIsVisible = false;
		EOSOverlay.SetDisplaySettings(Instance, 1, settings);
		idle();
		// Hiding leaves the view INVISIBLE, not GONE, and stops it taking clicks.
		assertEquals(View.INVISIBLE, view.getVisibility());
		assertFalse(view.isClickable());
	}

	@Test
	public void displaySettingsDefaultsAndUnknownBrowser()
	{
		load("", null);
		// Null settings are accepted and replaced by the defaults.
		assertTrue(EOSOverlay.SetDisplaySettings(Instance, 1, null));
		EOSOverlayWebviewDisplaySettings defaults = EOSOverlay.GetDisplaySettings(Instance, 1);
		assertTrue(defaults.bIsVisible && defaults.bHasCloseButton && defaults.bHasDarkenedBackground);
		assertFalse(defaults.bHitBox);

		// Settings for a browser id with no browser are refused and none are stored.
		assertFalse(EOSOverlay.SetDisplaySettings(Instance, 2, new EOSOverlayWebviewDisplaySettings()));
		assertNull(EOSOverlay.GetDisplaySettings(Instance, 2));
	}

	@Test
	public void evaluateJsHandsTheResultBack()
	{
		EOSOverlayWebView view = load("", null);
		client(view).onPageStarted(view, URL, null);
		EOSOverlay.EvaluateJS(Instance, 1, 9, "1 + 1");
		idle();

		// Index 1, since index 0 is the empty constructor script run at page start; the callback
		// at the same index returns the value, which is forwarded with request id 9.
		assertEquals("1 + 1", page(view).Scripts.get(1));
		page(view).Callbacks.get(1).onReceiveValue("2");
		assertEquals(List.of(Instance + " 1 9 2"), received("OnEvaluateJavascriptResult"));
	}

	@Test
	public void javascriptBridgeForwardsCallsAndAnswersThePage()
	{
		EOSOverlayWebView view = load("", null);
		client(view).onPageStarted(view, URL, null);
		EOSOverlayJavascriptInterface bridge = (EOSOverlayJavascriptInterface) page(view).getJavascriptInterface("eosBridgeJs");
		long first = bridge.GetNextJavascriptCallbackId();
		long second = bridge.GetNextJavascriptCallbackId();
		assertTrue(second > first);

		bridge.OnExecuteJavascriptFunction(first, "{\"fn\":\"buy\"}");
		// A callback id forwards only its first call; the repeat with the same id is dropped.
		bridge.OnExecuteJavascriptFunction(first, "{\"fn\":\"again\"}");
		bridge.OnExecuteJavascriptFunction(second, "{\"fn\":\"other\"}");
		assertEquals(List.of(Instance + " 1 {\"fn\":\"buy\"}", Instance + " 1 {\"fn\":\"other\"}"), received("OnExecuteJavascriptFunction"));

		EOSOverlay.InvokeJavascriptCallback("[1,\"ok\"]", Instance, first, true);
		// A callback for an instance that has no browser runs no script.
		EOSOverlay.InvokeJavascriptCallback("[]", Instance + 1000, second, true);
		idle();
		// The empty constructor script, then the promise resolution with the argument JSON
		// inserted as given.
		assertEquals(List.of("", "window.__eos_detail__.resolveBridgePromise( {\"callbackId\":" + first + ",\"isSuccess\":true,\"arguments\":[1,\"ok\"]})"), page(view).Scripts);
	}

	@Test
	public void endWebviewRemovesOverlayAndReportsClosedOnce()
	{
		load("", null);
		EOSOverlay.EndWebview(Instance, 1, 0);
		// The second EndWebview finds nothing left and reports nothing more.
		EOSOverlay.EndWebview(Instance, 1, 0);
		idle();

		assertEquals(List.of(Instance + " 1 CLOSED"), received("OnBrowserStatusChange"));
		assertNull(find(EOSOverlayWebView.class));
		assertNull(find(EOSOverlayLoadingBar.class));
		assertNull(find(EOSOverlayClosedButton.class));
		assertNull(find(EOSOverlayBackground.class));
		// The manager also forgets the browser's ids.
		assertNull(EOSOverlay.WidgetManager.FindBrowser(new EOSOverlayId(Instance, 1)));
	}

	@Test
	public void closeCrossClosesOnTapAndMovesOnDrag()
	{
		load("", null);
		EOSOverlayClosedButton cross = find(EOSOverlayClosedButton.class);
		// Layout gives the cross a size so its origin is placed; touches go 15 px inside that
		// origin.
		cross.layout(0, 0, 480, 800);
		float x = cross.GetOriginX() + 15;
		float y = cross.GetOriginY() + 15;

		assertTrue(cross.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y)));
		cross.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 100, y + 100));
		cross.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 100, y + 100));
		// A 100 px drag moves the cross by the same amount and does not close it.
		assertEquals(x - 100, cross.GetOriginX() + 15, 0.001);
		assertTrue(received("OnBrowserStatusChange").isEmpty());

		cross.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 100, y + 100));
		// A tap that moves only 2 px each way still counts as a tap and closes the browser.
		cross.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 98, y + 102));
		assertEquals(List.of(Instance + " 1 CLOSED"), received("OnBrowserStatusChange"));
		assertNull(cross.getParent());
	}

	private static MotionEvent touch(int action, float x, float y)
	{
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}

	private static WebResourceError error()
	{
		// A fixed host-lookup failure fed to the error callbacks.
		return new WebResourceError()
		{
			public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
			public CharSequence getDescription() { return "host lookup failed"; }
		};
	}
}
