/*
 * Posted task that flings the joystick back to center at velocity 2000, but only when the last
 * recorded touch action was a finger lift.
 */
package com.lormeno.twintv.ui2.views.components;

import android.view.MotionEvent;

final class CenterResetRunnable implements Runnable {

  final JoystickView joystick;

  CenterResetRunnable(JoystickView joystickView) {
    this.joystick = joystickView;
  }

  @Override public final void run() {
    if (joystick.lastAction == MotionEvent.ACTION_UP) {
      // snap back
      joystick.animateFling(Direction.CENTER, 2000);
    }
  }
}
