/*
 * Watches one joystick circle's move animation. The view is hidden while the animation runs. At
 * the end the animation is cleared, the margins are shifted so the view stays where the animation
 * left it, and the view is shown again. Clearing the animation can report the end a second time,
 * and the ignoreEnd flag swallows that repeat. When the second-to-last circle finishes a
 * directional fling, a return to center is posted.
 */
package com.lormeno.twintv.ui2.views.components;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

final class JoystickAnimationListener implements Animation.AnimationListener {

  final JoystickView joystick;
  final View view;
  final int targetX;
  final int targetY;
  final ViewGroup.MarginLayoutParams layoutParams;
  final int index;
  final Direction direction;
  final float velocity;

  boolean ignoreEnd;

  JoystickAnimationListener(JoystickView joystick, View view, int targetX, int targetY,
      ViewGroup.MarginLayoutParams layoutParams, int i, Direction direction, float velocity) {
    this.joystick = joystick;
    this.view = view;
    this.targetX = targetX;
    this.targetY = targetY;
    this.layoutParams = layoutParams;
    this.index = i;
    this.direction = direction;
    this.velocity = velocity;
  }

  @Override public final void onAnimationStart(Animation animation) {
    view.setVisibility(View.INVISIBLE);
  }

  @Override public final void onAnimationRepeat(Animation animation) {

  }

  @Override public final void onAnimationEnd(Animation animation) {
    //if onAnimationEnd is called for an already finished animation, ignore it
    if (ignoreEnd) {
      ignoreEnd = false;
      return;
    }

    new StringBuilder("ANIEND: hasEnded: ").append(animation.hasEnded());

    Transformation t = new Transformation();
    animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
    float[] matrix = new float[9]; // values of the 3x3 matrix

    t.getMatrix().getValues(matrix); // get values of the current stage
    final float x = targetX;
    final float y = targetY;

    ignoreEnd = true;
    view.clearAnimation();

    new StringBuilder("ANIEND: X: ").append(x).append(" Y: ").append(y);

    // set layout parameters to new coordinates
    new StringBuilder("ANIEND: before xDelta: ")
        .append(targetX)
        .append(" transX: ")
        .append(x)
        .append(" leftMargin: ")
        .append(layoutParams.leftMargin);

    // x equals targetX, so this reduces to leftMargin plus targetX; e.g. leftMargin 50 and targetX
    // 30 give 80. The topMargin line works the same way with targetY.
    layoutParams.leftMargin = layoutParams.leftMargin + (targetX - ((targetX) - (int) x));

    new StringBuilder("ANIEND: after layoutParams.leftMargin: ").append(layoutParams.leftMargin);

    layoutParams.topMargin = layoutParams.topMargin + (targetY - ((targetY) - (int) y));
    view.setLayoutParams(layoutParams);

    view.setVisibility(View.VISIBLE);
    ((View) ((View) joystick.getParent()).getParent()).invalidate();

    // move the joystick back to the center shortly after a directional fling
    if (index == (joystick.circleViews.length - 2) && direction != Direction.CENTER) {
      joystick.postDelayed(new DelayedCenterRunnable(this), 20);
    }
  }
}
