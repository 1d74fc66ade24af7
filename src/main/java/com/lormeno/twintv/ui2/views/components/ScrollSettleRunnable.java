/*
 * Repeatedly posted task that tracks the scroll position. While getScrollY differs from
 * savedScrollY, it records the new value and reposts the scroll view's autoScrollRunnable after
 * delay. It stops once two checks see the same position.
 */
package com.lormeno.twintv.ui2.views.components;

final class ScrollSettleRunnable implements Runnable {

  final RemoteScrollLayoutListener layoutListener;

  ScrollSettleRunnable(RemoteScrollLayoutListener remoteScrollLayoutListener) {
    this.layoutListener = remoteScrollLayoutListener;
  }

  @Override public final void run() {
    int y = layoutListener.scrollView.getScrollY();

    // keep polling while the scroll position still changes
    if (layoutListener.scrollView.savedScrollY - y != 0) {
      layoutListener.scrollView.savedScrollY = layoutListener.scrollView.getScrollY();
      layoutListener.scrollView.postDelayed(layoutListener.scrollView.autoScrollRunnable,
          layoutListener.scrollView.delay);
    }
  }
}
