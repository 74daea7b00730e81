/*
 * Sends messages of one category to the native logger. When native code does not take a message,
 * it writes the message to logcat instead, but only for the EOS and OVERLAY categories. Each
 * public level method funnels into the private Log(level, message).
 */
package com.evrivel.mobile.eossdk;

import android.util.Log;

public final class EOSLogger
{
    private final static String LOG_TAG = "EOSSDK";

    /**
     * Implemented natively; returning true means the message was handled, which skips the logcat
     * fallback.
     */
    public static native boolean Log(EOSLog.Category category, EOSLog.Level level, String InMessage);
    private final boolean AllowOSLoggingFallback;

    final EOSLog.Category category;

	public EOSLogger(EOSLog.Category category)
	{
		this.category = category;
        // The internal categories never reach logcat, so their messages are dropped when the
        // native logger declines them.
        AllowOSLoggingFallback = category == EOSLog.Category.OVERLAY || category == EOSLog.Category.EOS;
	}

    public void Fatal(String Message)
    {
        Log(EOSLog.Level.FATAL, Message);
    }

    public void Error(String Message)
    {
        Log(EOSLog.Level.ERROR, Message);
    }

    public void Warning(String Message)
    {
        Log(EOSLog.Level.WARNING, Message);
    }

    public void Display(String Message)
    {
        Log(EOSLog.Level.DISPLAY, Message);
    }

    public void Log(String Message)
    {
        Log(EOSLog.Level.LOG, Message);
    }

    public void Verbose(String Message)
    {
        Log(EOSLog.Level.VERBOSE, Message);
    }

    public void VeryVerbose(String Message)
    {
        Log(EOSLog.Level.VERY_VERBOSE, Message);
    }

    private void Log(EOSLog.Level level, String Message)
    {
        // This three-argument call resolves to the static native method, not to the instance
        // overloads.
        if (Log(category, level, Message))
            return; // message handled by the native logger

        // Fallback to logcat

        // Return early for categories that should not be handled
        if (!AllowOSLoggingFallback)
            return;

        // Prefixes the category name, so an ERROR from the Eos logger is written as "LogEos: text"
        // under tag EOSSDK at error priority.
        String FallbackLogMessage = GetLogCategoryString(category) + ": " + Message;
        // Maps seven levels onto five logcat priorities: FATAL and ERROR share error, and DISPLAY
        // and LOG share info.
        switch (level)
        {
            case FATAL:
            case ERROR:
                Log.e(LOG_TAG, FallbackLogMessage);
                break;
            case WARNING:
                Log.w(LOG_TAG, FallbackLogMessage);
                break;
            case DISPLAY:
            case LOG:
                Log.i(LOG_TAG, FallbackLogMessage);
                break;
             case VERBOSE:
                Log.d(LOG_TAG, FallbackLogMessage);
                break;
            case VERY_VERBOSE:
                Log.v(LOG_TAG, FallbackLogMessage);
                break;
        }
    }

    private static String GetLogCategoryString(EOSLog.Category category)
    {
        switch (category)
        {
            case EOS:
                return "LogEos";
            case EOS_INTERNAL:
                return "LogEosInternal";
            case OVERLAY:
                return "LogEosOverlay";
            case OVERLAY_INTERNAL:
                return "LogOverlayInternal";
            default:
                return "LogEosUnknown";
        }
    }
}
