/*
 * Watches touches on the scroll view and calls startAutoScroll when a finger lifts. It returns
 * false so the scroll view still handles every touch itself.
 */
package com.lormeno.twintv.ui2.views.components;

import android.view.MotionEvent;
import android.view.View;

final class ScrollReleaseListener implements View.OnTouchListener {

  final RemoteScrollLayoutListener layoutListener;

  ScrollReleaseListener(RemoteScrollLayoutListener remoteScrollLayoutListener) {
    this.layoutListener = remoteScrollLayoutListener;
  }

  @Override public final boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      layoutListener.scrollView.startAutoScroll();
    }
    return false;
  }
}
