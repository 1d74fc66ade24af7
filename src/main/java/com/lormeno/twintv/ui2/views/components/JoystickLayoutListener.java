/*
 * Waits for the first global layout in which the JoystickView has both a width and a height.
 */
package com.lormeno.twintv.ui2.views.components;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * One-shot global-layout listener of the joystick. Once the joystick has a size, it posts
 * ChildLayoutRunnable to place the circles and show the joystick, and unregisters itself.
 */
final class JoystickLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

  final JoystickView joystick;

  JoystickLayoutListener(JoystickView joystickView) {
    this.joystick = joystickView;
  }

  @Override
  public final void onGlobalLayout() {
    // A zero width or height means layout is not finished; the listener stays registered for the
    // next pass.
    if (joystick.getWidth() == 0 || joystick.getHeight() == 0) {
      return;
    }
    joystick.post(new ChildLayoutRunnable(this));

    ViewTreeObserver observer = joystick.getViewTreeObserver();
    // removeOnGlobalLayoutListener exists from API 16; older versions only have
    // removeGlobalOnLayoutListener.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      observer.removeOnGlobalLayoutListener(this);
    } else {
      observer.removeGlobalOnLayoutListener(this);
    }
  }
}
