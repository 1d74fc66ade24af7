/*
 * Claims a scroll only when its vertical distance exceeds its horizontal one; equal or mostly
 * sideways moves return false.
 */
package com.lormeno.twintv.ui.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {

  @Override
  public boolean onScroll(final MotionEvent e1,
                          final MotionEvent e2,
                          final float distanceX,
                          final float distanceY) {
    return Math.abs(distanceY) > Math.abs(distanceX);
  }
}
