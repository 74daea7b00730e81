package com.evrivel.mobile.eossdk;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

// ReSharper disable once ClassNeverInstantiated.Global
public final class EOSOverlayWidgetManager
{
	/**
	 * At most one browser per overlay id, because RegisterBrowser never replaces an entry. A
	 * concurrent map is used because the display-settings methods read it on the caller's thread
	 * while the UI thread adds and removes entries.
	 */
	private final ConcurrentHashMap<EOSOverlayId, EOSOverlayBrowser> Browsers = new ConcurrentHashMap<>();
	/**
	 * Ids start at 0 and are unique across threads.
	 */
	private final AtomicLong NextJavascriptCallbackId = new AtomicLong(0);
	/**
	 * Maps a pending callback id to the overlay that issued it. Entries are removed on first
	 * retrieval, so each id routes a reply once.
	 */
	private final ConcurrentHashMap<Long, EOSOverlayId> CallbackBrowsers = new ConcurrentHashMap<>();

	// Stores the browser id that initiated the creation of the CallbackId so we know how to route javascript calls back from the web app.
	public boolean StoreOverlayIdForCallback(EOSOverlayId OverlayId, long CallbackId)
	{
		// Returns false if the id is already pending; the earlier mapping is kept.
		return CallbackBrowsers.putIfAbsent(CallbackId, OverlayId) == null;
	}

	public EOSOverlayId RetrieveOverlayIdForCallback(long CallbackId)
	{
		// Removal makes this one-shot: a second call for the same id returns null.
		return CallbackBrowsers.remove(CallbackId);
	}

	public EOSOverlayBrowser FindBrowser(EOSOverlayId OverlayId)
	{
		return Browsers.get(OverlayId);
	}

	public boolean RegisterBrowser(EOSOverlayBrowser Browser, EOSOverlayId OverlayId)
	{
		// Returns false when the id is taken; the existing browser stays and the new one is not
		// stored.
		return Browsers.putIfAbsent(OverlayId, Browser) == null;
	}

	public boolean UnregisterBrowser(EOSOverlayBrowser Browser)
	{
		// Removes whatever entry is stored under Browser.OverlayId.
		return Browsers.remove(Browser.OverlayId) != null;
	}

	public long GetNextJavascriptCallbackId()
	{
		return NextJavascriptCallbackId.getAndIncrement(); // Return the current value then increment
	}

	// Stores the callback for the overlay, then forwards the Javascript function call to the native overlay.
	public void OnExecuteJavascriptFunction(@NonNull EOSOverlayId OverlayId, long CallbackId, String JSONString)
	{
		boolean bSuccess = StoreOverlayIdForCallback(OverlayId, CallbackId);
		// On a duplicate id the call is dropped, so native code never sees two requests sharing
		// one callback id.
		if (!bSuccess)
		{
			EOSLog.Overlay.Error(OverlayId + " EOSOverlayWidgetManager.OnExecuteJavascriptFunction, StoreOverlayIdForCallback failed, CallbackId: " + Long.toString(CallbackId) + ", \n" + Log.getStackTraceString(new Exception()));

			return;
		}

		// Once the above stored CallbackId, when the return function exits below, the storage will be retrieved for inspection, validation, and removal.
		EOSOverlay.OnExecuteJavascriptFunction(OverlayId.InstanceId, OverlayId.BrowserId, JSONString);
	}

	public void LoadURL(@NonNull EOSOverlayId OverlayId, String URL, String[] Cookies, String Javascript, @Nullable EOSOverlayWebviewDisplaySettings DisplaySettings)
	{
		if (DisplaySettings == null)
		{
			EOSLog.Overlay.Warning(OverlayId + " EOSOverlayWidgetManager.LoadURL: no DisplaySettings, creating default ones instead");
		}

		final EOSOverlayWebviewDisplaySettings FinalDisplaySettings = (DisplaySettings != null) ? DisplaySettings : new EOSOverlayWebviewDisplaySettings();

		// WebView work must run on the UI thread. The task's result is never awaited, so LoadURL
		// returns before the browser exists.
		FutureTask<Void> uiThreadTask = new FutureTask<>(() ->
		{
			// Find any existing browser. Users will always want to start from the top level URL first.
			EOSOverlayBrowser NewBrowser = NewBrowser(OverlayId, URL, Javascript, FinalDisplaySettings);
			NewBrowser.LoadURL(URL, Cookies, FinalDisplaySettings);

			return null;
		});

		EOSSDK.GetActivity().runOnUiThread(uiThreadTask);
	}

	// Creates and registers a new browser, closing any existing one for the same overlay.
	private EOSOverlayBrowser NewBrowser(@NonNull EOSOverlayId OverlayId, String URL, String Javascript, EOSOverlayWebviewDisplaySettings DisplaySettings)
	{
		// Find any existing browser. Users will always want to start from the top level URL first.
		EOSOverlayBrowser ExistingBrowser = FindBrowser(OverlayId);
		if (ExistingBrowser != null)
		{
			EOSLog.Overlay.Warning(OverlayId + " EOSOverlayWidgetManager.NewBrowser, Received LoadURL request with browser already open. Closing existing browser, URL: " + EOSLog.Redact(URL));

			// The old browser is ended and unregistered first so the putIfAbsent below can succeed
			// for the same id.
			ExistingBrowser.EndWebview(false);

			UnregisterBrowser(ExistingBrowser);
		}

		EOSOverlayBrowser NewBrowser = new EOSOverlayBrowser(EOSSDK.GetActivity(), OverlayId, Javascript, DisplaySettings);

		boolean bSuccess = RegisterBrowser(NewBrowser, OverlayId);
		// On failure the browser is still returned and loaded, but FindBrowser will not return it.
		if (!bSuccess)
		{
			EOSLog.Overlay.Error(OverlayId + " EOSOverlayWidgetManager.NewBrowser, Failed to create new Browser");
		}

		return NewBrowser;
	}

	// Closes the webview of the overlay on the UI thread.
	public void EndWebview(@NonNull EOSOverlayId OverlayId, long WebviewId)
	{
		FutureTask<Void> uiThreadTask = new FutureTask<>(() ->
		{
			EOSOverlayBrowser Browser = FindBrowser(OverlayId);
			if (Browser == null)
			{
				EOSLog.Overlay.Warning(OverlayId + " EOSOverlayWidgetManager.EndWebview, No such browser can be found");
				return null;
			}

			Browser.EndWebview(false);

			UnregisterBrowser(Browser);

			return null;
		});

		EOSSDK.GetActivity().runOnUiThread(uiThreadTask);
	}

	/**
	 * Runs on the caller's thread, not the UI thread. Null settings become defaults; returns false
	 * when no browser is registered.
	 */
	public boolean SetDisplaySettings(@NonNull EOSOverlayId OverlayId, EOSOverlayWebviewDisplaySettings DisplaySettings)
	{
		if (DisplaySettings == null)
		{
			EOSLog.Overlay.Warning(OverlayId + " EOSOverlayWidgetManager.SetDisplaySettings: no DisplaySettings, creating default ones instead");
			DisplaySettings = new EOSOverlayWebviewDisplaySettings();
		}

		EOSOverlayBrowser Browser = FindBrowser(OverlayId);
		if (Browser == null)
		{
			EOSLog.Overlay.Warning(OverlayId + " EOSOverlayWidgetManager.SetDisplaySettings, No such browser can be found");
			return false;
		}

		Browser.SetDisplaySettings(DisplaySettings);

		return true;
	}

	/**
	 * Returns null when no browser is registered for the id.
	 */
	public EOSOverlayWebviewDisplaySettings GetDisplaySettings(@NonNull EOSOverlayId OverlayId)
	{
		EOSOverlayBrowser Browser = FindBrowser(OverlayId);
		if (Browser == null)
		{
			EOSLog.Overlay.Warning(OverlayId + " EOSOverlayWidgetManager.GetDisplaySettings, No such browser can be found");
			return null;
		}

		return Browser.GetDisplaySettings();
	}

	public void EvaluateJS(@NonNull EOSOverlayId OverlayId, long RequestId, String Javascript)
	{
		// The Boolean result is not reported back to the caller.
		FutureTask<Boolean> uiThreadTask = new FutureTask<>(() ->
		{
			EOSOverlayBrowser Browser = FindBrowser(OverlayId);
			if (Browser == null)
			{
				EOSLog.Overlay.Warning(OverlayId + " EOSOverlayWidgetManager.EvaluateJS, Eval JS Failed because no such browser can be found, RequestId: " + Long.toString(RequestId));
				return false;
			}

			return Browser.EvaluateJS(RequestId, true, Javascript);
		});

		EOSSDK.GetActivity().runOnUiThread(uiThreadTask);
	}

	public void InvokeJavascriptCallback(String ArgumentsString, long InstanceId, long CallbackId, boolean IsSuccess)
	{
		FutureTask<Boolean> uiThreadTask = new FutureTask<>(() ->
		{
			// The callback ID was stored on creation together with the OverlayId involved. Retrieve it and check it
			// against the passed in InstanceId.
			EOSOverlayId OverlayId = RetrieveOverlayIdForCallback(CallbackId);
			// Null if the id was never stored or was already consumed.
			if (OverlayId == null)
			{
				EOSLog.Overlay.Warning(EOSOverlayId.UnknownBrowserIdString(InstanceId) + "EOSOverlayWidgetManager.InvokeJavascriptCallback, No such callback can be found, CallbackId: " + Long.toString(CallbackId));
				return false;
			}

			// The mapping is already removed at this point, so a mismatched call cannot be retried
			// with the same id.
			if (OverlayId.InstanceId != InstanceId)
			{
				EOSLog.Overlay.Warning(EOSOverlayId.UnknownBrowserIdString(InstanceId) + "EOSOverlayWidgetManager.InvokeJavascriptCallback, Mismatch between stored InstanceId and calling InstanceId, " +
																	   "Stored OverlayId: " + OverlayId + ", CallbackId: " + Long.toString(CallbackId));
				return false;
			}

			EOSOverlayBrowser Browser = FindBrowser(OverlayId);
			if (Browser == null)
			{
				EOSLog.Overlay.Warning(OverlayId + " EOSOverlayWidgetManager.InvokeJavascriptCallback, No such browser can be found");
				return false;
			}

			return Browser.InvokeJavascriptCallback(ArgumentsString, CallbackId, IsSuccess);
		});

		EOSSDK.GetActivity().runOnUiThread(uiThreadTask);
	}
}
