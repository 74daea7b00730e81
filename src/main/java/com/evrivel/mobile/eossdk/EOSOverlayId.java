/*
 * Immutable pair of an instance id and a browser id naming one overlay browser. equals and
 * hashCode both use the two fields, so it works as a map key.
 */
package com.evrivel.mobile.eossdk;

import java.util.Objects;

public final class EOSOverlayId
{
	public final long InstanceId;
	public final long BrowserId;

	public EOSOverlayId(long InstanceId, long BrowserId)
	{
		this.InstanceId = InstanceId;
		this.BrowserId = BrowserId;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		EOSOverlayId that = (EOSOverlayId)o;
		return InstanceId == that.InstanceId && BrowserId == that.BrowserId;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(InstanceId, BrowserId);
	}

	// Use this for pretty-printing only; the format is not meant to be parsed.
	@Override
	public String toString()
	{
		// Prints the ids unsigned, so a stored -1 shows as 18446744073709551615.
		return "[I:" + Long.toUnsignedString(InstanceId) + " B:" + Long.toUnsignedString(BrowserId) + "]";
	}

	public static String UnknownBrowserIdString(long InstanceId)
	{
		// Same format with ? for the browser id, for when only the instance is known.
		return "[I:" + Long.toUnsignedString(InstanceId) + " B:" + "?" + "]";
	}
}
