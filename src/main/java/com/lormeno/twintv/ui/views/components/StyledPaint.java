package com.lormeno.twintv.ui.views.components;

import android.graphics.Paint;

import com.lormeno.twintv.ui.util.TypefaceUtils;

/**
 * Android Paint implementation which is able to apply the default custom
 * typeface.
 *
 */
public final class StyledPaint extends Paint {

  /**
   * Constructor
   */
  public StyledPaint() {
    // Uses the application's default custom typeface.
    TypefaceUtils.applyPaintDefault(this);
  }

  /**
   * Constructor
   *
   * @param style The typeface style (Typeface.XXX)
   */
  public StyledPaint(int style) {
    // Picks the custom typeface that matches the given style.
    TypefaceUtils.setPaintTypeface(this, style);
  }
}
