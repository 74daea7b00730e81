/*
 * Turns the page-load callbacks of one overlay WebView into EOSOverlay browser status changes and
 * calls on the delegate. onPageStarted sends BEGIN_LOAD. END_LOAD and the delegate's
 * onPageFinished follow only once the page has finished and progress has reached 100, in either
 * order. bPageFinishPending holds the finished state until EOSOverlayWebChromeClient calls
 * onProgressComplete. Main-frame load and HTTP errors send LOAD_ERROR, SSL errors cancel the load,
 * and a lost render process is passed to the delegate.
 */
package com.evrivel.mobile.eossdk;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class EOSOverlayWebViewClient extends WebViewClient
{
	private final EOSOverlayWebViewClientDelegate Delegate;
	public final EOSOverlayId OverlayId;
	/**
	 * Set when onPageFinished arrives with progress below 100. Cleared when a page starts or when
	 * END_LOAD is finally sent.
	 */
	private boolean bPageFinishPending;


	public EOSOverlayWebViewClient(final EOSOverlayId OverlayId, final EOSOverlayWebViewClientDelegate Delegate)
	{
		super();
		this.OverlayId = OverlayId;
		this.Delegate = Delegate;
	}

	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// False lets WebView load every navigation itself, inside this view.
		return false;
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		EOSLog.OverlayInternal.Log(OverlayId + " EOSOverlayWebViewClient.onPageStarted, URL: " + EOSLog.Redact(url));
		super.onPageStarted(view, url, favicon);

		// Clearing the flag keeps a finish left over from the previous page from sending END_LOAD
		// for the new one.
		bPageFinishPending = false;
		Delegate.onPageStarted();
		EOSOverlay.OnBrowserStatusChange(OverlayId.InstanceId, OverlayId.BrowserId, EOSOverlay.BrowserStatus.BEGIN_LOAD);
	}

	public void onPageFinished(WebView view, String url)
	{
		EOSLog.OverlayInternal.Log(OverlayId + " EOSOverlayWebViewClient.onPageFinished, URL: " + EOSLog.Redact(url));
		super.onPageFinished(view, url);

		// onPageFinished can fire while progress is below 100. END_LOAD and the delegate call then
		// wait until EOSOverlayWebChromeClient reports progress 100 through onProgressComplete.
		if (view.getProgress() >= 100)
		{
			EOSOverlay.OnBrowserStatusChange(OverlayId.InstanceId, OverlayId.BrowserId, EOSOverlay.BrowserStatus.END_LOAD);

			Delegate.onPageFinished();
		}
		else
		{
			bPageFinishPending = true;
		}
	}

	/**
	 * Called by the chrome client at progress 100. Example: onPageFinished at progress 90 sets the
	 * flag, then progress 100 arrives here and sends END_LOAD once. Any later report of 100 finds
	 * the flag clear and does nothing.
	 */
	void onProgressComplete()
	{
		if (bPageFinishPending)
		{
			bPageFinishPending = false;
			EOSOverlay.OnBrowserStatusChange(OverlayId.InstanceId, OverlayId.BrowserId, EOSOverlay.BrowserStatus.END_LOAD);
			Delegate.onPageFinished();
		}
	}

	public void onLoadResource(WebView view, String url)
	{
		EOSLog.OverlayInternal.VeryVerbose(OverlayId + " EOSOverlayWebViewClient.onLoadResource, URL: " + EOSLog.Redact(url));
		super.onLoadResource(view, url);
	}

	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
	{
		EOSLog.Overlay.Warning(OverlayId + " EOSOverlayWebViewClient.onReceivedError"
			+ ", IsMainFrame: " + request.isForMainFrame()
			+ ", Request URL: " + EOSLog.Redact(request.getUrl().toString())
			+ ", Error Code: " + EOSLog.RedactInt(error.getErrorCode())
			+ ", Error: " + EOSLog.Redact(error.getDescription().toString()));
		super.onReceivedError(view, request, error);
		// Subresource failures are only logged; only a main-frame error marks the whole load as
		// failed.
		if (request.isForMainFrame())
		{
			EOSOverlay.OnBrowserStatusChange(OverlayId.InstanceId, OverlayId.BrowserId, EOSOverlay.BrowserStatus.LOAD_ERROR);
		}
	}

	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSOverlayWebViewClient.onReceivedHttpError"
			+ ", IsMainFrame: " + request.isForMainFrame()
			+ ", Request URL: " + EOSLog.Redact(request.getUrl().toString())
			+ ", Error Status Code: " + EOSLog.RedactInt(errorResponse.getStatusCode())
			+ ", Error: " + EOSLog.Redact(errorResponse.getReasonPhrase()));
		super.onReceivedHttpError(view, request, errorResponse);
		if (request.isForMainFrame())
		{
			EOSOverlay.OnBrowserStatusChange(OverlayId.InstanceId, OverlayId.BrowserId, EOSOverlay.BrowserStatus.LOAD_ERROR);
		}
	}

	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSOverlayWebViewClient.onReceivedSslError"
			+ ", URL: " + EOSLog.Redact(error.getUrl())
			+ ", Primary Error: " + EOSLog.RedactInt(error.getPrimaryError())
			+ ", Error: " + EOSLog.Redact(error.toString()));
		// Cancelling stops the load instead of going on past the certificate error.
		handler.cancel();
	}

	public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSOverlayWebViewClient.onRenderProcessGone, Browser termination unexpected. Sending crashed status"
			+ ", Detail: " + EOSLog.Redact(detail.toString())
			+", " + (detail.didCrash() ? "Unexpected crash" : "OOM"));
		super.onRenderProcessGone(view, detail);

		// The delegate is told in both the crash and the out-of-memory case.
		Delegate.onRenderProcessGone();

		return true; // Return true so that the application is not killed along with the render process.
	}

}
