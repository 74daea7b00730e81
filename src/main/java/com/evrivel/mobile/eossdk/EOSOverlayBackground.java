/*
 * A black view at alpha 128 of 255 that fills its parent; it is added hidden at construction and
 * shown only by showBackground.
 */
package com.evrivel.mobile.eossdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Full-size view that darkens what lies behind the overlay. It starts hidden until showBackground.
 */
public class EOSOverlayBackground extends View
{
	public EOSOverlayBackground(Context context, ViewGroup parent)
	{
		super(context);
		setBackgroundColor(Color.argb(128, 0, 0, 0));
		parent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setVisibility(GONE);
	}

	public void showBackground()
	{
		setVisibility(VISIBLE);
	}

	public void destroy()
	{
		// Does nothing once the view is detached, so calling destroy twice is harmless.
		if (getParent() != null)
		{
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
