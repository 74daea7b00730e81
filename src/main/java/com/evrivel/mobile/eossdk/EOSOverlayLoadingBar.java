/*
 * Draws an endlessly repeating blue stripe, 4 dp tall, across the top of its parent. draw measures
 * the time since the previous frame, advances the stripe through updateProgress, and requests the
 * next frame. resetProgress runs on show and on every resize; it clears the stripe and restarts
 * the frame clock.
 */
package com.evrivel.mobile.eossdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class EOSOverlayLoadingBar extends View
{
	private long LastRenderMs = 0;
	private final RectF ViewRect = new RectF();
	private float BarLeft = 0;
	private float BarRight = 0;
	private final Paint BarPaint;
	/**
	 * Pixels per second, not scaled by density.
	 */
	private static float GLoadingBarAnimationRate = 612.0f; // in pixel/sec, how fast the bar moves
	private final static float GLoadingBarLeftCatchupRate = 1.5f; // 'left' value chases after 'right' at a rate proportional to the animation rate above

	public EOSOverlayLoadingBar(Context context, ViewGroup parent)
	{
		super(context);

		BarPaint = new Paint();
		BarPaint.setARGB(255, 0, 140, 255); //sea blue

		//density of the screen relative to the ideal density of the device. Does not depend on layout resolution.
		DisplayMetrics Metrics = context.getResources().getDisplayMetrics();
		float Density = Metrics.density;

		// Rounded up so the bar is never thinner than 4 dp: density 2.625 gives 10.5, so 11 px.
		int SizePixels = (int)Math.ceil(4.0f * Density);
		parent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, SizePixels));

		hideLoadingBar();

		invalidate();
	}

	public void destroy()
	{
		if (this.getParent() != null)
		{
			((ViewGroup) this.getParent()).removeView(this);
		}
	}

	@Override
	public void onSizeChanged(int Width, int Height, int OldWidth, int OldHeight)
	{
		ViewRect.set(0, 0, Width, Height);
		resetProgress();
	}

	@Override
	public void draw(final Canvas canvas)
	{
		super.draw(canvas);

		long NowMs = SystemClock.uptimeMillis();
		long DeltaTimeMs = (NowMs - LastRenderMs);
		LastRenderMs = NowMs;

		updateProgress(DeltaTimeMs / 1000.0f);
		canvas.drawRect(BarLeft, 0, BarRight, ViewRect.height(), BarPaint);
		invalidate();
	}

	public void showLoadingBar()
	{
		resetProgress();
		this.setVisibility(VISIBLE);
	}

	public void hideLoadingBar()
	{
		this.setVisibility(GONE);
	}

	private void resetProgress()
	{
		// Restarting the clock keeps the first frame after show from treating the whole hidden
		// time as one huge step.
		LastRenderMs = SystemClock.uptimeMillis();
		BarLeft = 0;
		BarRight = 0;
	}

	private void updateProgress(final float DeltaTimeSeconds)
	{
		// In phase one the right edge grows to half the width while the left edge stays at 0, and
		// the frame that crosses the half moves the left edge by 1.5 times the overshoot. In phase
		// two both edges advance, the left 1.5 times faster, each capped at the width, and the
		// stripe restarts once the left edge is within half a pixel of the width. With width 1000
		// px, phase one lasts about 500/612 ≈ 0.82 s and phase two about 1000/918 ≈ 1.09 s.
		if (BarRight < ViewRect.width() / 2.0f)
		{
			BarRight += (DeltaTimeSeconds * GLoadingBarAnimationRate);
			if (BarRight > ViewRect.width() / 2.0f)
			{
				BarLeft += (BarRight - ViewRect.width() / 2.0f) * GLoadingBarLeftCatchupRate;
			}
		}
		else
		{
			BarRight = Float.min(ViewRect.width(), BarRight + (DeltaTimeSeconds * GLoadingBarAnimationRate));
			BarLeft = Float.min(ViewRect.width(), BarLeft + (DeltaTimeSeconds * GLoadingBarAnimationRate * GLoadingBarLeftCatchupRate));

			if (BarLeft >= ViewRect.width() - 0.5)
			{
				BarLeft = 0;
				BarRight = 0;
			}
		}
	}
}
