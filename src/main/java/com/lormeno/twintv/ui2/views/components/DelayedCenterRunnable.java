/*
 * Posted task that flings the joystick back to center at the velocity stored by the animation
 * listener that posted it.
 */
package com.lormeno.twintv.ui2.views.components;

final class DelayedCenterRunnable implements Runnable {
  final JoystickAnimationListener listener;

  DelayedCenterRunnable(JoystickAnimationListener animationListener) {
    this.listener = animationListener;
  }

  @Override public final void run() {
    listener.joystick.animateFling(Direction.CENTER, listener.velocity);
  }
}
