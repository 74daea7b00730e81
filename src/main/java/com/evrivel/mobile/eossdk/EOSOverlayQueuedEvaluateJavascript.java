package com.evrivel.mobile.eossdk;

/**
 * A script that waits for the overlay page to start before it is evaluated.
 */
public final class EOSOverlayQueuedEvaluateJavascript
{
	public final long RequestId;
	public final boolean bWantsResult;
	public final String Source;

	public EOSOverlayQueuedEvaluateJavascript(long RequestId, boolean bWantsResult, String Source)
	{
		this.RequestId = RequestId;
		this.bWantsResult = bWantsResult;
		this.Source = Source;
	}
}
