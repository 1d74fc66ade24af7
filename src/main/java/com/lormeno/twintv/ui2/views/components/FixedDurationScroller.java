package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Handle the ViewPager scroll duration explicitly
 */
public final class FixedDurationScroller extends Scroller {

  public FixedDurationScroller(Context context) {
    super(context, new DecelerateInterpolator());
  }

  /**
   * Any duration passed in is replaced with 1000 ms, whatever the distance, and eased by the
   * decelerate interpolator.
   */
  @Override
  public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
    // Ignore received duration, use fixed duration instead
    super.startScroll(startX, startY, dx, dy, 1000);
  }
}
