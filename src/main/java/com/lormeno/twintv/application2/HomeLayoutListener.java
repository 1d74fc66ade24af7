/*
 * One-shot layout listener that unregisters itself from the content view's tree observer and then
 * starts the home screen after the first layout pass. It uses the older method name below API 16.
 */
package com.lormeno.twintv.application2;

import android.os.Build;
import android.view.ViewTreeObserver;

final class HomeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		
		final NewHomeScreen screen;
		
		HomeLayoutListener(NewHomeScreen s) {
			screen = s;
		}
		
		@Override
		public final void onGlobalLayout() {
			if (Build.VERSION.SDK_INT < 16) {
				// Removing the listener before startHome keeps later layout passes from starting
				// the home screen again.
				screen.contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				screen.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			NewHomeScreen.startHome(screen);
		}

	}
