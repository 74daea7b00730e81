/*
 * Draws a draggable white-on-black cross near the top-right corner of a full-screen view and
 * closes the overlay browser when the cross is tapped. onSizeChanged picks the right and top
 * margins from the orientation. GetOriginX and GetOriginY add those margins to the drag offset,
 * and draw, IsTouchInside and onTouch all read the position they give. A tap that moves under 10
 * px ends in performClick, which calls EndWebview(false) on the browser passed to the constructor.
 */
package com.evrivel.mobile.eossdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class EOSOverlayClosedButton extends View implements View.OnTouchListener
{
	/**
	 * Size and OutlineSize are raw pixels, not dp. Only the two margins are converted by
	 * pixelsFromDp; the larger goes on the right in landscape and on top in portrait.
	 */
	final float Radius = 25;
	final float Size = 15;    // X half size
	final float OutlineSize = 2;    // Outline extension around the cross
	final float ShortMargin = 27;
	final float LargeMargin = 48;

	private final RectF ViewRect = new RectF();
	private final Paint BackgroundPaint;
	private final Paint CrossPaint;
	private final Paint CrossOutlinePaint;
	float RectWidth = 0.0f;
	float SafeSpaceWidth = 0.0f;
	float SafeSpaceHeight = 0.0f;
	
	private boolean StartedTouchInside = false;
	private final static float CLICK_DRAG_TOLERANCE = 10; // Small movements between down and up still count as a click.
	private float downRawX;
	private float downRawY;
	private float xDisplacement;
	private float yDisplacement;
	/**
	 * Finger position at ACTION_DOWN minus the offset at that moment, so that during a move the
	 * raw position minus this value gives the old offset plus the finger's travel. For example,
	 * with offset 0 and a down at x 1000, a finger at 960 gives a new offset of -40.
	 */
	private float downDisplacementX;
	private float downDisplacementY;
	private EOSOverlayBrowser OverlayBrowser;

	public EOSOverlayClosedButton(final Context context, final ViewGroup parent, final EOSOverlayBrowser overlayBrowser)
	{
		super(context);
		this.OverlayBrowser = overlayBrowser;

                this.BackgroundPaint = new Paint();
                this.BackgroundPaint.setColor(Color.argb(20,20,20,20));
                
		this.CrossPaint = new Paint();
                this.CrossPaint.setColor(Color.WHITE);
                this.CrossPaint.setStrokeWidth(5.0f);
                
		this.CrossOutlinePaint = new Paint();
                this.CrossOutlinePaint.setColor(Color.BLACK);
                this.CrossOutlinePaint.setStrokeWidth(10.0f);
                
		// Fills the whole parent so the cross can be drawn and dragged anywhere in it. Touches
		// that start off the cross are not claimed in onTouch.
		parent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                
		setOnTouchListener(this);
		hideCloseButton();

		setOutlineProvider(null); //no drop shadow for this view

		invalidate();
	}

	public void destroy()
	{
		setOnTouchListener(null);
		if (this.getParent() != null)
		{
			((ViewGroup) this.getParent()).removeView(this);
		}
	}

	public float pixelsFromDp(float dp) {
		return dp * getContext().getResources().getDisplayMetrics().density;
	}

	private void setLandscapeMode () 
	{
		SafeSpaceWidth = pixelsFromDp(LargeMargin);
		SafeSpaceHeight = pixelsFromDp(ShortMargin);
	}

	private void setPortraitMode () 
	{
		SafeSpaceWidth = pixelsFromDp(ShortMargin);
		SafeSpaceHeight = pixelsFromDp(LargeMargin);
	}

	@Override
	public void onSizeChanged (int Width, int Height, int OldWidth, int OldHeight)
	{
		// The drag offset is dropped so the cross goes back to its default corner for the new
		// size.
		xDisplacement = 0.0f;
		yDisplacement = 0.0f;
		ViewRect.set(0, 0, Width, Height);
		RectWidth = ViewRect.width();

		// On first layout the aspect ratio picks the mode. After that, width shrinking while
		// height grows means portrait, and width growing while height shrinks means landscape. Any
		// other resize keeps the previous margins.
		if ((OldWidth == 0) && (OldHeight == 0)) 
		{
			if (Width > Height) 
			{
				setLandscapeMode();
			} 
			else
			{
				setPortraitMode();
			}
		} 
		else if ((Width < OldWidth) && (Height > OldHeight)) 
		{
			setPortraitMode();
		} 
		else if ((Width > OldWidth) && (Height < OldHeight)) 
		{
			setLandscapeMode();
		}
	}

	/**
	 * Example: width 1080 px, density 2.625, portrait. SafeSpaceWidth is 27 × 2.625 = 70.875, so
	 * with no drag the cross starts at 1080 − 70.875 − 15 = 994.125 and spans 30 px.
	 */
	public float GetOriginX()
	{
		return (RectWidth - SafeSpaceWidth - Size + xDisplacement);
	}
	
	public float GetOriginY()
	{
		return (SafeSpaceHeight - Size + yDisplacement);
	}
	

	@Override
	public void draw(final Canvas canvas)
	{
		super.draw(canvas);
                
		float originX = GetOriginX();
		float originY = GetOriginY();
		// The black strokes are twice as wide and reach OutlineSize past each end, and they are
		// drawn first, so the white cross drawn over them keeps a dark border.
		canvas.drawLine (originX - OutlineSize, originY - OutlineSize, originX + OutlineSize + 2*Size, originY + OutlineSize + 2*Size, CrossOutlinePaint);
		canvas.drawLine (originX - OutlineSize, originY + OutlineSize + 2*Size, originX + OutlineSize + 2*Size, originY - OutlineSize, CrossOutlinePaint);
		canvas.drawLine (originX, originY, originX + 2*Size, originY + 2*Size, CrossPaint);
		canvas.drawLine (originX, originY + 2*Size, originX + 2*Size, originY, CrossPaint);
		invalidate();
	}

	public void showCloseButton()
	{
		this.setVisibility(VISIBLE);
	}

	public void hideCloseButton()
	{
		this.setVisibility(GONE);
	}
	
	public boolean IsTouchInside(float X, float Y)
	{
		float originX = GetOriginX();
		float originY = GetOriginY();
		// The hit area reaches half of Size beyond the cross on every side. With Size 15 it is a
		// 45 px square around the 30 px cross.
		RectF ButtonRect = new RectF(originX - Size*0.5f, originY - Size*0.5f, originX + Size * 2.5f, originY + Size * 2.5f);
		return ButtonRect.contains(X, Y);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		boolean IsInside = IsTouchInside(motionEvent.getRawX(), motionEvent.getRawY());
		switch (motionEvent.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downRawX = motionEvent.getRawX();
				downRawY = motionEvent.getRawY();
				downDisplacementX = downRawX - xDisplacement;
				downDisplacementY = downRawY - yDisplacement;
				// Only a down on the cross claims the gesture. Returning false leaves touches
				// elsewhere on this full-screen view unconsumed.
				if (IsInside)
				{
					StartedTouchInside = true;
					return true;
				}
				else
				{
					return false;
				}

			case MotionEvent.ACTION_UP:
				float upRawX = motionEvent.getRawX();
				float upRawY = motionEvent.getRawY();
				float upDX = upRawX - downRawX;
				float upDY = upRawY - downRawY;
				StartedTouchInside = false;
				// The tolerance is checked per axis. Moving 6 px right and 3 px down still closes
				// the browser, while 12 px in either axis counts as the end of a drag and is only
				// consumed.
				if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE)
				{
					return performClick();
				}
				else
				{
					return true;
				}

			case MotionEvent.ACTION_MOVE:
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
				float originX = GetOriginX() - xDisplacement;
				float originY = GetOriginY() - yDisplacement;
				float newXDisplacement = motionEvent.getRawX() - downDisplacementX;
				float newYDisplacement = motionEvent.getRawY() - downDisplacementY;
				float newX = originX + newXDisplacement;
				float newY = originY + newYDisplacement;
				int maxWidth = view.getWidth();
				int maxHeight = view.getHeight();
				// The move is accepted only if the undragged origin plus the new offset stays 2 ×
				// Size (30 px) inside the left and top margins and 3 × Size (45 px) inside the
				// right and bottom ones. Otherwise the old offset is kept, so the cross stops
				// rather than being clamped to the edge.
				if (newX > layoutParams.leftMargin + 2 * Size
					&& newX < maxWidth - layoutParams.rightMargin - 3 * Size
					&& newY > layoutParams.topMargin + 2 * Size
					&& newY < maxHeight - layoutParams.bottomMargin - 3 * Size)
				{
					xDisplacement = newXDisplacement;
					yDisplacement = newYDisplacement;
				}

				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean performClick()
	{
		OverlayBrowser.EndWebview(false);
		return super.performClick();
	}

}
