/*
 * Chrome callbacks for one overlay WebView. Progress is logged, and reaching 100 percent is passed
 * to the view's client, which is cast to EOSOverlayWebViewClient and so must be one. Console
 * output goes to the overlay log at a matching level. Requests for new windows, JavaScript
 * dialogs, geolocation, permissions or file choosing are logged as unexpected errors and not
 * granted.
 */
package com.evrivel.mobile.eossdk;

import android.net.Uri;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class EOSOverlayWebChromeClient extends WebChromeClient
{
	public final EOSOverlayId OverlayId;

	public EOSOverlayWebChromeClient(final EOSOverlayId OverlayId)
	{
		super();
		this.OverlayId = OverlayId;
	}

	public void onProgressChanged(WebView view, int newProgress)
	{
		EOSLog.OverlayInternal.VeryVerbose(OverlayId + " EOSWebChromeClient onProgressChanged: " + Integer.toString(newProgress) + "%");
		// A page that finished before progress reached 100 is reported now.
		if (newProgress >= 100)
		{
			((EOSOverlayWebViewClient) view.getWebViewClient()).onProgressComplete();
		}
	}

	public boolean onConsoleMessage(ConsoleMessage consoleMessage)
	{
		final String LogMsg = (OverlayId + " EOSWebChromeClient, [console] "
			+ EOSLog.Redact(consoleMessage.message())
			+ " at " + consoleMessage.lineNumber()
			+ ": " + consoleMessage.sourceId());

		// DEBUG maps to Verbose, while TIP and LOG share the plain Log level.
		switch (consoleMessage.messageLevel())
		{
			case DEBUG:
				EOSLog.OverlayInternal.Verbose(LogMsg);
				break;
			case TIP:
			case LOG:
				EOSLog.OverlayInternal.Log(LogMsg);
				break;
			case WARNING:
				EOSLog.OverlayInternal.Warning(LogMsg);
				break;
			case ERROR:
				EOSLog.OverlayInternal.Error(LogMsg);
				break;
		}
		// Returning true marks the message as handled, so WebView does not print it itself.
		return true;
	}


	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onCreateWindow");
		// Returning false means no new window is created.
		return false;
	}

	public boolean onJsAlert(WebView view, String url, String message, JsResult result)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onJsAlert");
		// Returning false leaves the dialog to WebView's default handling, and the same holds for
		// onJsConfirm, onJsPrompt and onJsBeforeUnload.
		return false;
	}

	public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onJsConfirm");
		return false;
	}

	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onJsPrompt");
		return false;
	}

	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onJsBeforeUnload");
		return false;
	}

	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
	{
		// The callback is not invoked, so no location access is granted.
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onGeolocationPermissionsShowPrompt");
	}

	public void onGeolocationPermissionsHidePrompt()
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onGeolocationPermissionsHidePrompt");
	}

	public void onPermissionRequest(PermissionRequest request)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onPermissionRequest");

		// Denied outright, so the page gets none of the requested resources.
		request.deny();
	}

	public void onPermissionRequestCanceled(PermissionRequest request)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onPermissionRequestCanceled");
	}

	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onShowFileChooser");
		// Returning false without invoking filePathCallback leaves file choosing to WebView's
		// default handling.
		return false;
	}

}
