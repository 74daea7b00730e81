package com.evrivel.mobile.eossdk;

/**
 * What EOSOverlayWebViewClient tells the browser that owns the page.
 */
public interface EOSOverlayWebViewClientDelegate
{
	void onPageStarted();

	void onPageFinished();

	void onRenderProcessGone();
}
