package com.evrivel.mobile.eossdk;

/**
 * Results of PrewarmURL and LaunchURL, handed to native code as their ordinal.
 */
public enum LaunchUrlResult
{
	SUCCESS,
	INVALID_URL,
	CUSTOM_TAB_EXCEPTION,
	RESOLVE_ACTIVITY_EXCEPTION,
	ACTIVITY_NOT_FOUND_EXCEPTION,
	GENERIC_EXCEPTION;

	public long Value()
	{
		return ordinal();
	}
}
