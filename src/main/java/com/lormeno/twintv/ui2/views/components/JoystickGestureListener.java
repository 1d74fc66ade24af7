/*
 * Turns gestures on the joystick into remote commands. A fast swipe animates the joystick toward
 * that direction and reports a click on the matching arrow view. A confirmed single tap reports a
 * click on the joystick itself. Clicks go to the joystick's click listener only when one is set.
 */
package com.lormeno.twintv.ui2.views.components;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.vini.R;

final class JoystickGestureListener extends GestureDetector.SimpleOnGestureListener {

  final JoystickView joystick;

  private JoystickGestureListener(JoystickView joystick) {
    this.joystick = joystick;
  }

  JoystickGestureListener(JoystickView joystick, byte b) {
    this(joystick);
  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    boolean returnValue = false;

    // Flings are handled only in landscape; in portrait the method returns false and the gesture
    // is not consumed.
    if (DisplayUtils.isLandscape()) {
      // compare the x and y distance between start and end to determine the direction
      int xDistance = (int) Math.abs(e1.getX() - e2.getX());
      int yDistance = (int) Math.abs(e1.getY() - e2.getY());

      new StringBuilder("VELOCITY: velocityX: ")
          .append(velocityX)
          .append(" velocityY: ")
          .append(velocityY);

      // The larger distance picks the axis, and a tie goes to the vertical branch. The fling must
      // also exceed 500 pixels per second on that axis, otherwise nothing happens and false is
      // returned.
      if (xDistance > yDistance) {
        if (e1.getX() - e2.getX() > 0 && Math.abs(velocityX) > 500) {
          joystick.animateFling(Direction.LEFT, velocityX);

          if (joystick.clickListener != null) {
            joystick.clickListener.onClick(joystick.findViewById(R.id.remote_joystick_left));
          }
          returnValue = true;
        } else if (e2.getX() - e1.getX() > 0 && Math.abs(velocityX) > 500) {
          joystick.animateFling(Direction.RIGHT, velocityX);

          if (joystick.clickListener != null) {
            joystick.clickListener.onClick(joystick.findViewById(R.id.remote_joystick_right));
          }
          returnValue = true;
        }
      } else if (e1.getY() - e2.getY() > 0 && Math.abs(velocityY) > 500) {
        joystick.animateFling(Direction.UP, velocityY);
        if (joystick.clickListener != null) {
          joystick.clickListener.onClick(joystick.findViewById(R.id.remote_joystick_up));
        }
        returnValue = true;
      } else if (e2.getY() - e1.getY() > 0 && Math.abs(velocityY) > 500) {
        joystick.animateFling(Direction.DOWN, velocityY);
        if (joystick.clickListener != null) {
          joystick.clickListener.onClick(joystick.findViewById(R.id.remote_joystick_down));
        }
        returnValue = true;
      }
    }

    return returnValue;
  }

  @Override public final boolean onSingleTapConfirmed(MotionEvent e) {
    if (joystick.clickListener != null) {
      joystick.clickListener.onClick(joystick);
    }
    return true;
  }
}
