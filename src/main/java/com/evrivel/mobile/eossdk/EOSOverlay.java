/*
 * Static entry points that take an instance id and browser id pair, wrap them in an EOSOverlayId
 * and forward the call to one shared widget manager. It also declares the native callbacks through
 * which browsers report load results, script results and status changes back. The next-launch flag
 * is passed straight through to EOSPreferences.
 */
package com.evrivel.mobile.eossdk;

public final class EOSOverlay
{
    /**
     * Status values passed to OnBrowserStatusChange; EOSOverlayBrowser reports CLOSED or CRASHED
     * when its WebView is ended.
     */
    public static enum BrowserStatus
    {
        BEGIN_LOAD,
        END_LOAD,
        LOAD_ERROR,
        CLOSED,
        CRASHED
    }

    public static boolean SetDisplaySettings(long InstanceId, long BrowserId, EOSOverlayWebviewDisplaySettings DisplaySettings)
    {
        return WidgetManager.SetDisplaySettings(new EOSOverlayId(InstanceId, BrowserId), DisplaySettings);
    }

    public static EOSOverlayWebviewDisplaySettings GetDisplaySettings(long InstanceId, long BrowserId)
    {
        return WidgetManager.GetDisplaySettings(new EOSOverlayId(InstanceId, BrowserId));
    }

    public static void LoadURL(long InstanceId, long BrowserId, String URL, String[] Cookies, String Javascript, EOSOverlayWebviewDisplaySettings DisplaySettings)
    {
        WidgetManager.LoadURL(new EOSOverlayId(InstanceId, BrowserId), URL, Cookies, Javascript, DisplaySettings);
    }

    public static void EndWebview(long InstanceId, long BrowserId, long WebviewId)
    {
        WidgetManager.EndWebview(new EOSOverlayId(InstanceId, BrowserId), WebviewId);
    }

    public static void EvaluateJS(long InstanceId, long BrowserId, long RequestId, String Javascript)
    {
        WidgetManager.EvaluateJS(new EOSOverlayId(InstanceId, BrowserId), RequestId, Javascript);
    }

    /**
     * Unlike the other forwarders, this one passes InstanceId alone, without a browser id.
     */
    public static void InvokeJavascriptCallback(String ArgumentsString, long InstanceId, long CallbackId, boolean IsSuccess)
    {
        WidgetManager.InvokeJavascriptCallback(ArgumentsString, InstanceId, CallbackId, IsSuccess);
    }

    public static boolean GetEnabledForNextLaunch()
    {
        return EOSPreferences.GetEnabledForNextLaunch();
    }

    public static void SetEnabledForNextLaunch(boolean bIsEnabled)
    {
        EOSPreferences.SetEnabledForNextLaunch(bIsEnabled);
    }

    /**
     * The native callbacks below are implemented outside Java and carry the same instance and
     * browser ids that the calls above received.
     */
    public static native void OnBrowserStatusChange(long InInstanceId, long InBrowserId, BrowserStatus InStatus);

    public static native void OnLoadURL(long InInstanceId, long InBrowserId, boolean InSuccess);

    public static native void OnEvaluateJavascriptResult(long InInstanceId, long InBrowserId, long InRequestId, String InResult);

    public static native void OnExecuteJavascriptFunction(long InInstanceId, long InBrowserId, String InString);

    /**
     * A single manager instance, created when the class is initialized and shared by every static
     * method here.
     */
    public static final EOSOverlayWidgetManager WidgetManager = new EOSOverlayWidgetManager();
}
