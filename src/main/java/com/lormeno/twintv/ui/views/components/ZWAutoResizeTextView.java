package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Autoresizing text view. When the size of the given text exceeds the size, of the view, the text
 * is downscaled. The view must have a fixed size for the implementation to work
 */
public class ZWAutoResizeTextView extends ZWTextView {
  private boolean resized = false;

  /**
   * Constructor
   *
   * @param context The application context
   */
  public ZWAutoResizeTextView(Context context) {
    super(context);
  }

  /**
   * Constructor
   *
   * @param context The application context
   * @param attrs The attributes that have been set for this widget
   */
  public ZWAutoResizeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Constructor
   *
   * @param context The application context
   * @param attrs The attributes that have been set for this widget
   */
  public ZWAutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    if (!resized) {
      int width = getMeasuredWidth();
      int height = getMeasuredHeight();
      float originalTextSize = getTextSize();
      int counter = 50;

      float currentTextSize = originalTextSize;
      int measuredWidth;
      boolean fitsWidth;

      do {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
        // A spec of 0 is UNSPECIFIED, which yields the width the text needs at the current size.
        measure(0, 0);
        measuredWidth = getMeasuredWidth();
        counter--;
        currentTextSize -= 2;
        // Continues while the text is still wider than the view and the size stays above 2. There
        // are at most 50 steps of 2 each.
        fitsWidth = currentTextSize > 2 && measuredWidth > width;
      } while (fitsWidth && (counter > 0));

      resized = true;
      // Restores the fixed size that the trial measure() calls overwrote.
      setMeasuredDimension(width, height);
    }

    super.onLayout(changed, left, top, right, bottom);
  }
}
