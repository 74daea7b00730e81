/*
 * WebView for one overlay that accepts touches only inside an optional hit box from the display
 * settings, measured in dp, and only while enabled and clickable. SetDisplaySettings must be
 * called before any touch is accepted, because null settings reject every touch. destroy detaches
 * the view from its parent before the base teardown.
 */
package com.evrivel.mobile.eossdk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

public class EOSOverlayWebView extends WebView
{
	final EOSOverlayId OverlayId;
	private EOSOverlayWebviewDisplaySettings DisplaySettings;
	private final float Density;

	public EOSOverlayWebView(Context context, final EOSOverlayId OverlayId)
	{
		super(context);
		this.OverlayId = OverlayId;
		this.Density = context.getResources().getDisplayMetrics().density;
	}

	public boolean SetDisplaySettings(final EOSOverlayWebviewDisplaySettings DisplaySettings)
	{
		// Stores the display settings only;
		// this does NOT set UI properties such as visibility, enabled or clickability.
		this.DisplaySettings = DisplaySettings;
		return true;
	}

	/**
	 * Null settings reject every point and bHitBox false accepts every point. Otherwise the point
	 * must lie in the box, with its edges counting as inside.
	 */
	private boolean isWithinDisplaySettingsHitBox(float X, float Y)
	{
		if (DisplaySettings == null)
		{
			return false;
		}
		if (!DisplaySettings.bHitBox)
		{
			return true;
		}
		return   X >= DisplaySettings.HitBoxX
			&& X <= DisplaySettings.HitBoxX + DisplaySettings.HitBoxWidth
			&& Y >= DisplaySettings.HitBoxY
			&& Y <= DisplaySettings.HitBoxY + DisplaySettings.HitBoxHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Converts pixels to dp and rounds to the nearest value by adding 0.5 and truncating: x
		// 525 px at density 2.625 gives 200.0 + 0.5, so 200.
		float X = (int)((event.getX() / Density) + 0.5f);
		float Y = (int)((event.getY() / Density) + 0.5f);
		boolean bIsWithinHitBox = isWithinDisplaySettingsHitBox(X, Y);
		EOSLog.OverlayInternal.VeryVerbose(OverlayId + " onTouchEvent"
			+ ", isWithinHitBox: " + bIsWithinHitBox
			+ ", isEnabled: " + isEnabled() + ", isClickable: " + isClickable()
			+ ", X: " + X + ", Y: " + Y + ", Density: " + Density);
		if (!bIsWithinHitBox || !isEnabled() || !isClickable())
		{
			// The touch is not consumed, so the parent can offer it to views beneath.
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick()
	{
		EOSLog.OverlayInternal.VeryVerbose(OverlayId + " performClick, isEnabled: " + isEnabled() + ", isClickable: " + isClickable());
		if (!isEnabled() || !isClickable())
		{
			return false;
		}
		return super.performClick();
	}

	@Override
	public void destroy()
	{
		// Detaches before destroying. A view already removed from its parent skips this.
		if (this.getParent() != null)
		{
			((ViewGroup) this.getParent()).removeView(this);
		}

		super.destroy();
	}

}
