/*
 * Owns one overlay WebView for a single EOSOverlayId, together with its background, loading bar
 * and close button, all added to the activity's root view. LoadURL resets cookies, sets the
 * requested ones, applies display settings and starts the load, reporting the outcome through
 * EOSOverlay.OnLoadURL. Scripts are queued until the first page start and then run in order;
 * results and end-of-life status go back through the EOSOverlay native callbacks. EndWebview tears
 * everything down and sets WebView to null, which the other methods check before touching the
 * view.
 */
package com.evrivel.mobile.eossdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class EOSOverlayBrowser implements EOSOverlayWebViewClientDelegate
{
    /**
     * Scripts received before the first page start, in arrival order; onPageStarted flushes and
     * empties this list once.
     */
    private final ArrayList<EOSOverlayQueuedEvaluateJavascript> DeferredEvaluateJSSource = new ArrayList<>();

    private EOSOverlayWebView WebView;
    /**
     * Held atomically so GetDisplaySettings returns the newest settings even while the view update
     * they trigger is still waiting on the UI thread.
     */
    private final AtomicReference<EOSOverlayWebviewDisplaySettings> DisplaySettings = new AtomicReference<>(new EOSOverlayWebviewDisplaySettings());

    private EOSOverlayLoadingBar LoadingBar;
    private EOSOverlayClosedButton CloseButton;
    private EOSOverlayBackground WebViewBackground;
    /**
     * Becomes true on the first page start and is never reset, so later navigations do not queue
     * scripts again.
     */
    private boolean bReadyToEvaluateJavascript;
    /**
     * Taken from the visibility in the settings passed to LoadURL, so a hidden overlay gets no
     * loading bar.
     */
    private boolean ShouldHaveLoadingBar = false;

    /**
     * Carries the instance and browser ids used in every log line and in every native callback.
     */
    public final EOSOverlayId OverlayId;

    public EOSOverlayBrowser(Activity activity, EOSOverlayId InOverlayId, String Javascript, EOSOverlayWebviewDisplaySettings InDisplaySettings)
    {
        EOSLog.OverlayInternal.VeryVerbose(InOverlayId + " " + "EOSOverlayBrowser() (Data), JavaScript: " + EOSLog.Redact(Javascript));
        OverlayId = InOverlayId;

        // The constructor script is queued first, with request id 0 and no result wanted, so it
        // runs ahead of anything queued later as soon as the first page starts.
        DeferredEvaluateJSSource.add(new EOSOverlayQueuedEvaluateJavascript(0, false, Javascript));

        // All overlay views are added to the root of the activity's window, on top of the app
        // content.
        ViewGroup RootView = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();

        WebViewBackground = new EOSOverlayBackground(activity, RootView);

        // This static setting turns off remote debugging of page contents for every WebView in the
        // process, not just this one.
        android.webkit.WebView.setWebContentsDebuggingEnabled(false);

        WebView = new EOSOverlayWebView(activity, InOverlayId);
        // Pages reach native code through the eosBridgeJs object. The view client receives this
        // object as its delegate, whose onPageStarted, onPageFinished and onRenderProcessGone
        // handlers are below.
        WebView.addJavascriptInterface(new EOSOverlayJavascriptInterface(InOverlayId), "eosBridgeJs");
        // The SDK tag is appended, after a space, to the platform's default agent string.
        WebView.getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(activity) + String.format(" %s", EOSSDK.EOSUserAgent));
        WebView.getSettings().setJavaScriptEnabled(true);
        WebView.setWebChromeClient(new EOSOverlayWebChromeClient(InOverlayId));
        WebView.setWebViewClient(new EOSOverlayWebViewClient(InOverlayId, this));
        WebView.setBackgroundColor(Color.TRANSPARENT);
        WebView.getSettings().setDomStorageEnabled(true);

        // Disable lifted Z-elevation shadows
        WebView.setOutlineProvider(null);

        // The WebView starts hidden and non-interactive until SetDisplaySettings makes it visible.
        SetVisibility(WebView, false);
        RootView.addView(WebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Safe-area margins are installed only when settings are given and ask for them; otherwise
        // the view fills the root.
        if (InDisplaySettings != null && InDisplaySettings.bUseSafeArea)
        {
            ViewCompat.setOnApplyWindowInsetsListener(WebView, (view, windowInsets) -> {
                final Insets SystemWindowInsets = windowInsets.getSystemWindowInsets();
                final ViewGroup.MarginLayoutParams Params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                Params.topMargin = SystemWindowInsets.top;
                Params.bottomMargin = SystemWindowInsets.bottom;
                Params.leftMargin = SystemWindowInsets.left;
                Params.rightMargin = SystemWindowInsets.right;

                // In portrait the bottom margin is at least the navigation bar height, so an inset
                // of 0 with a 48 px bar gives a 48 px margin; landscape keeps the raw insets.
                final int Orientation = activity.getResources().getConfiguration().orientation;
                if (Orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    // Keep the content clear of the navigation bar in portrait
                    final int NavigationBarHeight = GetNavigationBarHeight(activity, Orientation);
                    Params.bottomMargin =  Math.max(Params.bottomMargin, NavigationBarHeight);
                }
                view.setLayoutParams(Params);
                return windowInsets;
            });
        }

        WebView.invalidate();

        // Created after the WebView and then brought to front, so the bar draws above it.
        LoadingBar = new EOSOverlayLoadingBar(activity, RootView);

        LoadingBar.bringToFront();

        // A failed close button is only logged and CloseButton stays null, which is why later code
        // checks it before use.
        try
        {
            CloseButton = new EOSOverlayClosedButton(activity, RootView, this);
        } catch (Exception e)
        {
            EOSLog.Overlay.Error(InOverlayId + " " + "EOSOverlayBrowser close button error "  + e);
        }
    }

    /**
     * Visibility and interactivity change together, so a hidden view cannot take taps or focus.
     */
    public void SetVisibility(final View InView, boolean bVisible)
    {
        EOSLog.OverlayInternal.VeryVerbose(OverlayId + " " + "EOSOverlayBrowser.SetVisibility:" + bVisible);
        if (bVisible)
        {
            InView.setVisibility(View.VISIBLE);
            InView.setClickable(true);
            InView.setFocusable(true);
            InView.setEnabled(true);
            InView.setFocusableInTouchMode(true);
        } else {
            InView.setVisibility(View.INVISIBLE);
            InView.setClickable(false);
            InView.setFocusable(false);
            InView.setEnabled(false);
            InView.setFocusableInTouchMode(false);
        }
    }

    /**
     * Looks up the platform dimension resource by name. getIdentifier returns 0 when the name is
     * unknown, and the height is then 0.
     */
    private int GetNavigationBarHeight(Context context, int Orientation)
    {
        final Resources ContextResources = context.getResources();
        String Resource;
        if (Orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Resource = "navigation_bar_height";
        }
        else
        {
            Resource = "navigation_bar_height_landscape";
        }
        final int Id = ContextResources.getIdentifier(Resource, "dimen", "android");
        if (Id > 0)
        {
            return ContextResources.getDimensionPixelSize(Id);
        }
        return 0;
    }

    /**
     * Cookies and InDisplaySettings must be non-null, because both are dereferenced directly.
     * Every path ends in exactly one OnLoadURL call. It reports false if clearing or setting
     * cookies fails, or if the WebView was ended while those callbacks were pending, and true
     * otherwise.
     */
    public void LoadURL(final String URL, final String[] Cookies, EOSOverlayWebviewDisplaySettings InDisplaySettings)
    {
        EOSLog.Overlay.Log(OverlayId + " " + "EOSOverlayBrowser.LoadURL");
        EOSLog.OverlayInternal.VeryVerbose(OverlayId + " " + "EOSOverlayBrowser.LoadURL (Data), URL: " + EOSLog.Redact(URL) + ", Cookies: " + EOSLog.Redact(Arrays.toString(Cookies)));
        // Existing cookies are cleared first, so only the cookies given here are present when the
        // page loads.
        EOSCookies.RemoveAllCookies((Boolean bSuccess) -> {
            if (!bSuccess)
            {
                EOSLog.Overlay.Error(OverlayId + " " + "EOSOverlayBrowser.LoadURL, RemoveAllCookies failed");
                EOSOverlay.OnLoadURL(OverlayId.InstanceId, OverlayId.BrowserId, false);
                return;
            }

            EOSCookies.SetCookies(URL, Arrays.asList(Cookies), (Boolean bSetCookiesSuccess) -> {
                if (!bSetCookiesSuccess)
                {
                    EOSLog.Overlay.Error(OverlayId + " " + "EOSOverlayBrowser.LoadURL, SetCookies failed");
                    EOSOverlay.OnLoadURL(OverlayId.InstanceId, OverlayId.BrowserId, false);
                    return;
                }

                // The cookie callbacks run later, so EndWebview may already have run by this
                // point.
                if (WebView == null)
                {
                    EOSLog.Overlay.Error(OverlayId + " " + "EOSOverlayBrowser.LoadURL, WebView no longer exists");
                    EOSOverlay.OnLoadURL(OverlayId.InstanceId, OverlayId.BrowserId, false);
                    return;
                }

                // Settings are applied before the load, and the success report is sent before
                // loadUrl starts the navigation.
                SetDisplaySettings(InDisplaySettings);
                ShouldHaveLoadingBar = InDisplaySettings.bIsVisible;
                EOSLog.OverlayInternal.Log(OverlayId + " " + "EOSOverlayBrowser.LoadURL, OnLoadURL");
                EOSOverlay.OnLoadURL(OverlayId.InstanceId, OverlayId.BrowserId, true);
                WebView.loadUrl(URL);

                if (LoadingBar != null && ShouldHaveLoadingBar)
                {
                    LoadingBar.showLoadingBar();
                }

                // GetDisplaySettings here returns the settings just stored by SetDisplaySettings
                // above.
                if (CloseButton != null && GetDisplaySettings().bHasCloseButton)
                {
                    CloseButton.showCloseButton();
                }

                if (WebViewBackground != null && GetDisplaySettings().bHasDarkenedBackground)
                {
                    WebViewBackground.showBackground();
                }

            });

        });
    }

    /**
     * Returns false and does nothing if the browser has already ended. Views are destroyed and
     * cleared with the WebView last, and its null value is the ended marker the other methods
     * check. The reported status is CRASHED when bCrashed is true, as from onRenderProcessGone,
     * and CLOSED otherwise.
     */
    public boolean EndWebview(boolean bCrashed)
    {
        if (WebView == null)
        {
            EOSLog.Overlay.Warning(OverlayId + " " + "EOSOverlayBrowser.EndWebview, WebView already removed");
            return false;
        }

        LoadingBar.destroy();
        LoadingBar = null;
        if (CloseButton != null)
        {
            CloseButton.destroy();
            CloseButton = null;
        }
        WebViewBackground.destroy();
        WebViewBackground = null;

        WebView.destroy();
        WebView = null;

        EOSLog.Overlay.Log(OverlayId + " " + "EOSOverlayBrowser.EndWebview, bCrashed:" + bCrashed);
        EOSOverlay.OnBrowserStatusChange(OverlayId.InstanceId, OverlayId.BrowserId, bCrashed ? EOSOverlay.BrowserStatus.CRASHED : EOSOverlay.BrowserStatus.CLOSED);
        return true;
    }

    /**
     * Returns false only when the WebView is gone. Before the first page start the script is
     * queued and true is returned at once. Otherwise the script runs, and its output is sent
     * through OnEvaluateJavascriptResult with RequestId only if bWantsResult is set; in every
     * other case it is just logged.
     */
    public boolean EvaluateJS(final long RequestId, final boolean bWantsResult, final String Javascript)
    {
        EOSLog.OverlayInternal.VeryVerbose(OverlayId + " " + "EOSOverlayBrowser.EvaluateJS, RequestId: " + RequestId + ", bWantsResult: " + bWantsResult + ", bReadyToEvaluateJavascript: " + bReadyToEvaluateJavascript + ", Javascript: " + EOSLog.Redact(Javascript));
        if (WebView == null)
        {
            EOSLog.Overlay.Warning(OverlayId + " " + "EOSOverlayBrowser.EvaluateJS, No Browser, RequestId: " + RequestId + ", bWantsResult: " + bWantsResult);
            return false;
        }

        if (!bReadyToEvaluateJavascript)
        {
            DeferredEvaluateJSSource.add(new EOSOverlayQueuedEvaluateJavascript(RequestId, bWantsResult, Javascript));
            return true;
        }

        WebView.evaluateJavascript(Javascript, new ValueCallback<String>()
        {
            @Override
            public void onReceiveValue(String EvalOutput)
            {
                EOSLog.OverlayInternal.VeryVerbose(OverlayId + " " + "EOSOverlayBrowser.EvaluateJS (Completed), RequestId: " + RequestId + ", bWantsResult: " + bWantsResult + ", EvalOutput: " + EOSLog.Redact(EvalOutput));
                if (bWantsResult)
                {
                    EOSOverlay.OnEvaluateJavascriptResult(OverlayId.InstanceId, OverlayId.BrowserId, RequestId, EvalOutput);
                }
            }
        });

        return true;
    }

    // ArgumentsString is inserted as-is, so it must already be JSON encoded
    public boolean InvokeJavascriptCallback(final String ArgumentsString, final long CallbackId, final boolean IsSuccess)
    {
        EOSLog.OverlayInternal.VeryVerbose(OverlayId + " " + "EOSOverlayBrowser.InvokeJavascriptCallback, CallbackId: " + CallbackId + ", IsSuccess: " + IsSuccess + ", ArgumentsString: " + EOSLog.Redact(ArgumentsString));
        if (WebView == null)
        {
            EOSLog.Overlay.Warning(OverlayId + " " + "EOSOverlayBrowser.InvokeJavascriptCallback (No WebView), CallbackId: " + CallbackId);
            return false;
        }

        // Builds the call by serialising the id and flag, cutting off the closing brace and
        // splicing the raw arguments in. For example, CallbackId 7, success and arguments [1] give
        // resolveBridgePromise( {"callbackId":7,"isSuccess":true,"arguments":[1]}).
        final JSONObject ScriptJSON = new JSONObject();
        try
        {
            ScriptJSON.put("callbackId", CallbackId);
            ScriptJSON.put("isSuccess", IsSuccess);

            final StringBuilder Script = new StringBuilder();
            Script.append("window.__eos_detail__.resolveBridgePromise( ").append(ScriptJSON);
            // Drop the closing brace so the arguments can be appended to the object
            Script.deleteCharAt(Script.length() - 1);
            Script.append(",\"arguments\":").append(ArgumentsString).append("}").append(")");
            // Runs through EvaluateJS with request id -1 and no result wanted, so before the first
            // page start it is queued like any other script.
            return EvaluateJS(-1, false, Script.toString());
        }
        catch (JSONException e)
        {
            EOSLog.Overlay.Error(OverlayId + " " + "EOSOverlayBrowser.InvokeJavascriptCallback, JSONObject error: " + EOSLog.Redact(e.toString()));
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The settings are stored at once, but the view changes are posted to the UI thread and
     * nothing waits on the task's boolean result.
     */
    public void SetDisplaySettings(final EOSOverlayWebviewDisplaySettings InDisplaySettings)
    {
        EOSLog.OverlayInternal.VeryVerbose(OverlayId + " " + "EOSOverlayBrowser.SetDisplaySettings: " + InDisplaySettings);
        DisplaySettings.set(InDisplaySettings);

        FutureTask<Boolean> UITask = new FutureTask<>(() -> {
            // The WebView may have been ended by the time the posted task runs.
            if (WebView == null)
            {
                EOSLog.Overlay.Warning(OverlayId + " " + "EOSOverlayBrowser.SetDisplaySettings (No WebView)");
                return false;
            }

            SetVisibility(WebView, InDisplaySettings.bIsVisible);
            if (InDisplaySettings.bIsVisible)
            {
                WebView.bringToFront();

                if (CloseButton != null)
                {
                    CloseButton.bringToFront();
                }
            }

            // Elevation follows ZIndex whether or not the view is visible. The close button sits
            // 0.1 higher, so ZIndex 2 gives 2.1 and the button is drawn over the WebView.
            ViewCompat.setElevation(WebView, InDisplaySettings.ZIndex);

            // close button needs to always be in-front when visible
            if (CloseButton != null)
            {
                ViewCompat.setElevation(CloseButton, InDisplaySettings.ZIndex + 0.1f);
            }
            return WebView.SetDisplaySettings(InDisplaySettings);
        });

        EOSSDK.GetActivity().runOnUiThread(UITask);
    }

    public EOSOverlayWebviewDisplaySettings GetDisplaySettings()
    {
        return DisplaySettings.get();
    }

    /**
     * Only the first page start flushes the queue. The flag is set before the loop so that each
     * EvaluateJS call runs its script instead of appending to the list being iterated, and queued
     * entries run in their original order.
     */
    @Override
    public void onPageStarted()
    {
        if (!bReadyToEvaluateJavascript)
        {
            bReadyToEvaluateJavascript = true;
            for (EOSOverlayQueuedEvaluateJavascript QueuedEvalJS : DeferredEvaluateJSSource)
            {
                EvaluateJS(QueuedEvalJS.RequestId, QueuedEvalJS.bWantsResult, QueuedEvalJS.Source);
            }
            DeferredEvaluateJSSource.clear();
        }
    }

    /**
     * Hides the bar at every page finish; only LoadURL shows it again.
     */
    @Override
    public void onPageFinished()
    {
        if (LoadingBar != null)
        {
            LoadingBar.hideLoadingBar();
        }
    }

    /**
     * A lost renderer ends the browser and reports CRASHED to native code.
     */
    @Override
    public void onRenderProcessGone()
    {
        EndWebview(true);
    }
}
