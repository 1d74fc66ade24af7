/*
 * Posted task that runs only while the scroll view still needs a reset. It compares the touch-down
 * y with the event's y and snaps the scroll to the bottom after an upward swipe or to the top
 * otherwise, then clears the touch-down y. In landscape it also switches the first numeric row's
 * displayed child.
 */
package com.lormeno.twintv.ui2.views.components;

import android.view.MotionEvent;
import android.widget.ViewSwitcher;

import com.lormeno.twintv.vini.R;

final class ScrollToEdgeRunnable implements Runnable {

  final MotionEvent event;
  final RemoteScrollView scrollView;

  ScrollToEdgeRunnable(RemoteScrollView view, MotionEvent e) {
    this.scrollView = view;
    this.event = e;
  }

  @Override public final void run() {
    if (scrollView.needsScrollReset) {
      // With touchDownY at -1 no scroll happens, but resetTouchDownY below still runs.
      if (scrollView.touchDownY != -1) {
        if (scrollView.touchDownY > event.getY()) {
          // swipe up to scroll bottom
          if (!RemoteScrollView.isLandscape()) {
            // 1000000 is beyond any content height, so smoothScrollTo clamps it to the bottom.
            scrollView.smoothScrollTo(0, 1000000);
          } else {
            scrollView.smoothScrollTo(0, 1000000);

            ViewSwitcher switcher =
                (ViewSwitcher) scrollView.contentLayout.findViewById(R.id.remote_numeric_row1);
            if (switcher.getDisplayedChild() != 0) {
              switcher.setDisplayedChild(0);
            }
          }
        } else {
          // swipe down to scroll to top
          if (!RemoteScrollView.isLandscape()) {
            scrollView.smoothScrollTo(0, 0);
          } else {
            scrollView.smoothScrollTo(0, 0);

            ViewSwitcher switcher =
                (ViewSwitcher) scrollView.contentLayout.findViewById(R.id.remote_numeric_row1);
            if (switcher.getDisplayedChild() != 1) {
              switcher.setDisplayedChild(1);
            }
          }
        }
      }

      RemoteScrollView.resetTouchDownY(scrollView);
    }
  }
}
