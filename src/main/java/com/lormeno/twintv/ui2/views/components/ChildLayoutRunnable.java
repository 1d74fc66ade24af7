/*
 * Posted task that centers each joystick circle horizontally and places it at the joystick's
 * height ratio vertically, then shows the joystick. It reads measured sizes, so it must run after
 * layout.
 */
package com.lormeno.twintv.ui2.views.components;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.ui.util.RtlUtils;

final class ChildLayoutRunnable implements Runnable {

  final JoystickLayoutListener layoutListener;

  ChildLayoutRunnable(JoystickLayoutListener joystickLayoutListener) {
    this.layoutListener = joystickLayoutListener;
  }

  @Override public final void run() {
    for (int index = 0; index < layoutListener.joystick.circleViews.length; index++) {
      ViewGroup.MarginLayoutParams joystickParams =
          (ViewGroup.MarginLayoutParams) layoutListener.joystick.circleViews[index].getLayoutParams();
      // Example: a joystick 400 wide and 600 tall with heightRatio 0.5 and a circle 100 wide gives
      // margins of 150 and 250.
      RtlUtils.setMirroredMargins(joystickParams,
          (layoutListener.joystick.getWidth() / 2) - (layoutListener.joystick.circleViews[index].getWidth()
              / 2),
          ((int) (layoutListener.joystick.getHeight() * layoutListener.joystick.heightRatio))
              - (layoutListener.joystick.circleViews[index].getWidth() / 2), 0, 0);
      layoutListener.joystick.circleViews[index].setLayoutParams(joystickParams);
    }

    layoutListener.joystick.setVisibility(View.VISIBLE);
  }
}
