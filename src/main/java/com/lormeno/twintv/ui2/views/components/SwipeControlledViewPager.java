package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import java.lang.reflect.Field;

/**
 * ViewPager with functional swipe and fixed scroll duration
 * <p/>
 *  (Disable when swipe is not needed, e.g. when only 1 page)
 */
public final class SwipeControlledViewPager extends ViewPager {

  /**
   * if set to false, swipe is disabled
   */
  private boolean swipeEnabled;

  public SwipeControlledViewPager(Context context) {
    super(context);
    swipeEnabled = true;

    // Swaps ViewPager's private mScroller by reflection to fix the scroll duration. If this fails,
    // the exception is only printed and the default scroller stays.
    try {
      Field mScroller;
      mScroller = ViewPager.class.getDeclaredField("mScroller");
      mScroller.setAccessible(true);
      mScroller.set(this, new FixedDurationScroller(getContext()));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void setAdapter(PagerAdapter adapter) {
    // adapter must not be null, because its count is read right after it is set. Swipe is enabled
    // only for more than one page.
    super.setAdapter(adapter);
    requestLayout();
    // disable if there is only one or less item to show
    this.swipeEnabled = adapter.getCount() > 1;
  }

  /**
   * Override this for manually controlling swipe.
   */
  @Override
  public final boolean onInterceptTouchEvent(MotionEvent event) {
    // With swipe off, nothing is intercepted, so child views still receive every touch.
    return swipeEnabled && super.onInterceptTouchEvent(event);
  }
}
