package com.evrivel.mobile.eossdk;

/**
 * Where a browser login stands, from LaunchURL to the redirect back.
 */
public enum LoginState
{
	NONE,
	IN_PROGRESS,
	COMPLETED,
	CANCELED
}
