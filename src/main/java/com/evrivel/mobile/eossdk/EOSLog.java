/*
 * Holds the shared logger instances, one per category, and the redaction helpers that hide
 * sensitive values in log text. Whether to redact is asked of native code once and then cached.
 */
package com.evrivel.mobile.eossdk;

public class EOSLog
{
    public static final EOSLogger Eos = new EOSLogger(Category.EOS);
    public static final EOSLogger EosInternal = new EOSLogger(Category.EOS_INTERNAL);
    public static final EOSLogger Overlay = new EOSLogger(Category.OVERLAY);
    public static final EOSLogger OverlayInternal = new EOSLogger(Category.OVERLAY_INTERNAL);

    public static native boolean IsIncludeRedactEnabled();

    /**
     * Redaction is on whenever the native flag is false.
     */
    public static Boolean ShouldRedact()
    {
        return !IncludeRedactHolder.bIncludeRedact;
    }

    /**
     * Lazy holder: the native query runs the first time ShouldRedact reads the field, not when
     * EOSLog loads, and its answer is kept for the life of the process.
     */
    private static final class IncludeRedactHolder
    {
        static final Boolean bIncludeRedact = IsIncludeRedactEnabled();
    }

    public static String Redact(String OriginalString)
    {
        if (EOSLog.ShouldRedact())
        {
            return "<Redacted>";
        }
        return OriginalString;
    }

    public static String RedactInt(long OriginalValue)
    {
        return Redact(String.valueOf(OriginalValue));
    }

    private final static int EOS_REDACT_MIN_KEEP_LEN = 1;
    private final static int EOS_REDACT_EXP_KEEP_LEN = 3;
    private final static int EOS_REDACT_MIN_LEN = 9;

    /**
     * Keeps the ends of a string when redacting. Nine or more characters keep three at each end,
     * so "abcdefghij" becomes "abc...hij", and one to eight keep one at each end, so "abcd"
     * becomes "a...d". A zero-length string, or any string when redaction is off, is returned
     * unchanged.
     */
    public static String RedactMid(String OriginalString)
    {
        if (ShouldRedact())
        {

            if (OriginalString.length() >= EOS_REDACT_MIN_LEN)
            {
                return String.format("%s...%s", OriginalString.substring(0, EOS_REDACT_EXP_KEEP_LEN), OriginalString.substring(OriginalString.length() - EOS_REDACT_EXP_KEEP_LEN));
            }
            else if (OriginalString.length() >= EOS_REDACT_MIN_KEEP_LEN)
            {
                return String.format("%s...%s", OriginalString.charAt(0), OriginalString.substring(OriginalString.length() - EOS_REDACT_MIN_KEEP_LEN));
            }
        }

        return OriginalString;
    }

    public static enum Category
    {
        EOS,
        EOS_INTERNAL,
        OVERLAY,
        OVERLAY_INTERNAL,
    }

    public static enum Level
    {
        FATAL,
        ERROR,
        WARNING,
        DISPLAY,
        LOG,
        VERBOSE,
        VERY_VERBOSE,
    }
}
