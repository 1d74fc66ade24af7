/*
 * Gives package code a fixed entry to the pixel aspect ratio, display-mode and pause/resume calls
 * inherited from LVSurfaceViewMediaCodec, each forwarded unchanged; the two lifecycle calls are
 * static and so act on no particular view.
 */
package com.drataza;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Surface of the Amlogic video layer, which shows through this view. Like the MediaCodec surface
 * it pads itself to apply the display mode.
 */
public class LVSurfaceViewAmlogic extends LVSurfaceViewMediaCodec
{
	public LVSurfaceViewAmlogic(Context context, AttributeSet attributes)
	{
		super(context, attributes);
	}

	/** Sets the pixel aspect ratio of the video. */
	final void applyPixelAspectRatio(float pixelAspectRatio)
	{
		setPixelAspectRatio(pixelAspectRatio);
	}

	/** Applies a display mode to a video of the given size. */
	final void applyDisplayMode(int displayMode, int videoWidth, int videoHeight)
	{
		changeDisplayMode(displayMode, videoWidth, videoHeight);
	}

	/** Activity paused. */
	static void activityPaused()
	{
		// This is a static method, so the inherited onPause it calls must itself be static.
		onPause();
	}

	/** Activity resumed. */
	static void activityResumed()
	{
		onResume();
	}
}
