package com.evrivel.standin;

import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a web page in the SDK's WebViews: a Robolectric shadow of WebView, named in
 * robolectric.properties, so that the start and the tests can play the page. It keeps every
 * evaluated script with its callback, to be answered as the page would, has a settable progress,
 * and takes every touch that reaches the page.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView
{
	public final List<String> Scripts = new ArrayList<>();
	public final List<ValueCallback<String>> Callbacks = new ArrayList<>();
	public int Progress = 100;

	@Implementation
	@Override
	protected void evaluateJavascript(String script, ValueCallback<String> callback)
	{
		Scripts.add(script);
		Callbacks.add(callback);
	}

	@Implementation
	protected int getProgress()
	{
		return Progress;
	}

	@Implementation(methodName = "onTouchEvent")
	protected boolean pageTakesTouch(MotionEvent event)
	{
		return true;
	}

	/** A request that the page makes. */
	public static WebResourceRequest request(String url, boolean mainFrame)
	{
		return new WebResourceRequest()
		{
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return mainFrame; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Map.of(); }
		};
	}
}
