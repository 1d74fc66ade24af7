/*
 * Reacts to system bar visibility changes on the player at most once per 100 ms, using the shared
 * lastSeekTime field as the throttle stamp.
 */
package com.lormeno.twintv.application;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lormeno.twintv.ui.util.DisplayUtils;

final class PlayerSystemUiListener implements View.OnSystemUiVisibilityChangeListener {

	PlayerSystemUiListener(Player param1) {
		this.player = param1;
	}

	public final void onSystemUiVisibilityChange(int visibility) {
		long now = System.currentTimeMillis();
		if (now - player.lastSeekTime > 100) {
			player.lastSeekTime = now;
			// A visibility of 0 means no flags are set, so the system bars are showing. A
			// synthetic down and up at the screen centre is dispatched so the player handles it
			// like a tap, and each event is recycled after dispatch.
			if (visibility == 0) {
				// Simulate a tap in the middle of the screen
				MotionEvent motionEventDown = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100,
						MotionEvent.ACTION_DOWN, ((float) DisplayUtils.getScreenWidth()) / 2, ((float) DisplayUtils.getScreenHeight()) / 2, 0);
				player.dispatchTouchEvent(motionEventDown);
				motionEventDown.recycle();
				MotionEvent motionEventUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 20,
						MotionEvent.ACTION_UP, ((float) DisplayUtils.getScreenWidth()) / 2, ((float) DisplayUtils.getScreenHeight()) / 2, 0);
				player.dispatchTouchEvent(motionEventUp);
				motionEventUp.recycle();
			} else if (visibility == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
				player.pageLayout.removeCallbacks(player.cancelHideTask);
			}
		}
	}

	private final Player player;
}
