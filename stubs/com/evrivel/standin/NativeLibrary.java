package com.evrivel.standin;

import com.evrivel.mobile.eossdk.EOSLog;
import com.evrivel.mobile.eossdk.EOSLogger;
import com.evrivel.mobile.eossdk.EOSOverlay;
import com.evrivel.mobile.eossdk.EOSSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's native library: Robolectric shadows, named in robolectric.properties,
 * that give bodies to the SDK's native methods. Each prints what it receives and keeps it in
 * Received, so a run or a test can read it. The logger declines every message, so the SDK's own
 * logcat fallback runs, and redaction stays on.
 */
public final class NativeLibrary
{
	public static final List<String> Received = new ArrayList<>();

	private static void receive(String call)
	{
		System.out.println("[native] " + call);
		Received.add(call);
	}

	@Implements(EOSLogger.class)
	public static final class Logger
	{
		@Implementation
		protected static boolean Log(EOSLog.Category category, EOSLog.Level level, String message)
		{
			receive("Log " + category + " " + level + " " + message);
			return false;
		}
	}

	@Implements(EOSLog.class)
	public static final class Log
	{
		@Implementation
		protected static boolean IsIncludeRedactEnabled()
		{
			receive("IsIncludeRedactEnabled");
			return false;
		}
	}

	@Implements(EOSSDK.class)
	public static final class Sdk
	{
		@Implementation
		protected static void auth(String data)
		{
			receive("auth " + data);
		}
	}

	@Implements(EOSOverlay.class)
	public static final class Overlay
	{
		@Implementation
		protected static void OnBrowserStatusChange(long instanceId, long browserId, EOSOverlay.BrowserStatus status)
		{
			receive("OnBrowserStatusChange " + instanceId + " " + browserId + " " + status);
		}

		@Implementation
		protected static void OnLoadURL(long instanceId, long browserId, boolean success)
		{
			receive("OnLoadURL " + instanceId + " " + browserId + " " + success);
		}

		@Implementation
		protected static void OnEvaluateJavascriptResult(long instanceId, long browserId, long requestId, String result)
		{
			receive("OnEvaluateJavascriptResult " + instanceId + " " + browserId + " " + requestId + " " + result);
		}

		@Implementation
		protected static void OnExecuteJavascriptFunction(long instanceId, long browserId, String json)
		{
			receive("OnExecuteJavascriptFunction " + instanceId + " " + browserId + " " + json);
		}
	}
}
