/*
 * Object whose annotated methods the page's JavaScript can call. Each call either forwards to the
 * shared EOSOverlay.WidgetManager, tagged with this overlay's id, or returns a fixed value.
 * WebView runs these calls on a background thread, not the UI thread.
 */
package com.evrivel.mobile.eossdk;

import android.webkit.JavascriptInterface;

public final class EOSOverlayJavascriptInterface
{

	public final EOSOverlayId OverlayId;

	public EOSOverlayJavascriptInterface(final EOSOverlayId OverlayId)
	{
		this.OverlayId = OverlayId;
	}

	@JavascriptInterface
	public long GetNextJavascriptCallbackId()
	{
		long JavascriptCallbackId = EOSOverlay.WidgetManager.GetNextJavascriptCallbackId();
		EOSLog.OverlayInternal.VeryVerbose(OverlayId + " EOSJSBridge.GetNextJavascriptCallbackId: "
			+ ", JavascriptCallbackId: " + JavascriptCallbackId);
		return JavascriptCallbackId;
	}

	@JavascriptInterface
	public void OnExecuteJavascriptFunction(final long CallbackId, final String JSONString)
	{
		EOSLog.OverlayInternal.VeryVerbose(OverlayId + " EOSOverlayJavascriptInterface.OnExecuteJavascriptFunction: "
				+ ", CallbackId: " + CallbackId + ", JSONString: " + EOSLog.Redact(JSONString));
		EOSOverlay.WidgetManager.OnExecuteJavascriptFunction(OverlayId, CallbackId, JSONString);
	}

	@JavascriptInterface
	public String GetNavHeight()
	{
		// Constant string that does not follow the screen density or layout.
		return "48px";
	}

}
