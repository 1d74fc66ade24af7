package com.lormeno.twintv.ui2.views.components;

import android.view.MotionEvent;
import android.view.View;

/**
 * Used by the stacked layout; passes joystick touches to onJoystickTouch and returns its result.
 */
final class LegacyRemoteTouchListener implements View.OnTouchListener {
  final RemoteScrollLayoutListener layoutListener;

  LegacyRemoteTouchListener(RemoteScrollLayoutListener remoteScrollLayoutListener) {
    this.layoutListener = remoteScrollLayoutListener;
  }

  @Override public final boolean onTouch(View v, MotionEvent event) {
    return RemoteScrollView.onJoystickTouch(layoutListener.scrollView, event);
  }
}
