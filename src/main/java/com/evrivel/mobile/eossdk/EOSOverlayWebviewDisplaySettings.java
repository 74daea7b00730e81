package com.evrivel.mobile.eossdk;

/**
 * How one overlay browser is shown. The defaults show a full-screen browser with its close button
 * and darkened background, taking every touch.
 */
public class EOSOverlayWebviewDisplaySettings
{
	public boolean bIsVisible = true;
	public boolean bHasCloseButton = true;
	public boolean bHasDarkenedBackground = true;
	public boolean bUseSafeArea = false;
	public float ZIndex = 0.0f;
	// The hit box is in dp; with bHitBox false the whole view takes touches.
	public boolean bHitBox = false;
	public float HitBoxX = 0.0f;
	public float HitBoxY = 0.0f;
	public float HitBoxWidth = 0.0f;
	public float HitBoxHeight = 0.0f;

	public EOSOverlayWebviewDisplaySettings()
	{
	}

	@Override
	public String toString()
	{
		return "[Visible: " + bIsVisible + ", CloseButton: " + bHasCloseButton + ", DarkenedBackground: " + bHasDarkenedBackground
			+ ", SafeArea: " + bUseSafeArea + ", ZIndex: " + ZIndex + ", HitBox: " + bHitBox
			+ " (" + HitBoxX + ", " + HitBoxY + ", " + HitBoxWidth + ", " + HitBoxHeight + ")]";
	}
}
