package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import com.lormeno.twintv.ui.util.TypefaceUtils;

/**
 * Android TextAppearanceSpan implementation which is able to apply the default custom
 * typeface to any text.
 *
 */
public class ZWTextAppearanceSpan extends TextAppearanceSpan {

  /**
   * Constructor
   *
   * @param context The application context
   * @param appearance The reference to the appearance entity
   */
  public ZWTextAppearanceSpan(Context context, int appearance) {
    super(context, appearance);
  }

  /**
   * Constructor
   *
   * @param from The text view that has all the relevant styling properties set
   */
  public ZWTextAppearanceSpan(TextView from) {
    // Copies style, size and colours from the view. A null typeface counts as NORMAL, and the
    // pixel size is truncated to an int.
    super((String) from.getTag(-2147483640), from.getTypeface() == null ? Typeface.NORMAL : from.getTypeface().getStyle(), (int) from.getTextSize(),
        from.getTextColors(), from.getLinkTextColors());
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    // Super sets the colours first; then the custom typeface and size override its typeface.
    super.updateDrawState(ds);
    TypefaceUtils.setPaintTypeface(ds, getTextStyle());
    if (getTextSize() > 0) {
      ds.setTextSize(getTextSize());
    }
  }

  @Override
  public void updateMeasureState(TextPaint ds) {
    // Super is not called, so measuring uses only the custom typeface and the size.
    TypefaceUtils.setPaintTypeface(ds, getTextStyle());
    if (getTextSize() > 0) {
      ds.setTextSize(getTextSize());
    }
  }
}
