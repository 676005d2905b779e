/*
 * Holds static references to the control buttons and the tint color; GameThread dereferences these
 * buttons to clear or tint them, so they must be assigned first.
 */
package com.syterio.android;

import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageButton;

public class Interface {

	public static ImageButton mRepelButton;
	public static Button       mFpsButton;
	public static ImageButton  mShootButton;
	public static Button       mMenuButton;
	public static ImageButton  mAccelButton;
	public static ImageButton  mTailButton;
	public static ImageButton  mResetCameraButton;
	public static ImageButton  mWallButton;
	public static ImageButton  mPanButton;
	public static int buttonColor = Color.argb(255, 100, 255, 100);
	public Interface(){

	}
}
