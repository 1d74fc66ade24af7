/*
 * A RadioButton that applies the custom typeface in each constructor and again after every
 * setTextAppearance call.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.lormeno.twintv.ui.util.TypefaceUtils;

/**
 * Custom implementation of a RadioButton View which applies the custom typeface.
 *
 */
public class ZWRadioButton extends RadioButton {

  public ZWRadioButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypefaceUtils.applyTypeface(this);
  }

  public ZWRadioButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypefaceUtils.applyTypeface(this);
  }

  public ZWRadioButton(Context context) {
    super(context);
    TypefaceUtils.applyTypeface(this);
  }

  @Override
  public void setTextAppearance(Context context, int resid) {
    // A text appearance style can set its own typeface, so the custom one is applied again
    // afterwards.
    super.setTextAppearance(context, resid);
    TypefaceUtils.applyTypeface(this);
  }
}
