/*
 * Animates every home tile toward its rect by laying each child out again on every frame with the
 * current interpolated time.
 */
package com.lormeno.twintv.application2;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.List;

/**
 * The home screen is animated into view by animating its Rects.
 *
 */
final class HomeRectAnimation extends Animation {

	final NewHomeScreen screen;
	final List rects;

	HomeRectAnimation(NewHomeScreen screen, List rects) {
		super();
		this.screen = screen;
		this.rects = rects;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
		// Child i is paired with rect i, so rects must hold at least as many entries as the
		// content view has children.
		for (int i = 0; i < screen.contentView.getChildCount(); i++) {
			View view = screen.contentView.getChildAt(i);
			Rect rect = (Rect)rects.get(i);
			NewHomeScreen.layoutTile(screen, view, rect, interpolatedTime);

			// Tiles stay invisible at time zero and are shown from the first later frame.
			if (interpolatedTime > 0) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final boolean willChangeBounds() {
		// Tells the animation framework that this animation changes view bounds.
		return true;
	}
}
