/*
 * Waits for the time menu view's first layout pass, then unregisters itself so it runs only once,
 * opens the time picker anchored to that view and, when showTime is set, presets the picked time
 * from timeMillis.
 */
package com.lormeno.twintv.application2;

import android.text.format.Time;
import android.view.ViewTreeObserver;

final class DetailScreenLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final DetailScreen screen;
	final boolean showTime;
	final long timeMillis;

	DetailScreenLayoutListener(DetailScreen detailscreen, boolean flag, long l) {
		screen = detailscreen;
		showTime = flag;
		timeMillis = l;
	}

	@Override
	public final void onGlobalLayout() {
		screen.timeMenuView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		screen.showTimePicker(screen.timeMenuView);
		if (showTime)
		{
			Time time = new Time();
			time.set(timeMillis);
			screen.timePicker.setPickedTime(time);
		}
	}
}
