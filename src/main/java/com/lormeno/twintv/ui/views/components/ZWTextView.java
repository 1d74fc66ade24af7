package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.util.TypefaceUtils;
import com.lormeno.twintv.vini.R;

/**
 * Custom implementation of a TextView View which applies the custom typeface.
 *
 */
public class ZWTextView extends TextView {
  private boolean allCaps = false;

  public ZWTextView(Context context) {
    super(context);
    applyAttributes(null);
  }

  public ZWTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(attrs);
  }

  public ZWTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    applyAttributes(attrs);
  }

  private void applyAttributes(AttributeSet attrs) {
    TypefaceUtils.applyTypeface(this);

    TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, new int[] {
        android.R.attr.gravity, R.attr.allcapitals
    });

    // When no gravity is given, it defaults to start-aligned (RTL-aware) and vertically centred.
    if (attrs == null || styledAttrs.getInt(0, -1) == -1) {
      setGravity(RtlUtils.getStartGravity() | Gravity.CENTER_VERTICAL);
    }

    allCaps = styledAttrs.getBoolean(1, false);

    styledAttrs.recycle();
  }

  /**
   * Sets the all caps modifier for this text
   *
   * @param caps  if true the text will be displayed in all Capitals (thus making it case insensitive)
   */
  public final void setAllCapitals(boolean caps){
    this.allCaps=caps;
  }

  @Override
  public void setTextAppearance(Context context, int resid) {
    super.setTextAppearance(context, resid);
    TypefaceUtils.applyTypeface(this);

    TypedValue outValue = new TypedValue();
    // The flag is read from the context theme, then from the style, which wins. It is left
    // unchanged when neither defines it.
    if (context.getTheme().resolveAttribute(R.attr.allcapitals,
        outValue, true)) {
      allCaps = (outValue.data == 1);
    }
    TypedArray styledAttrs = context.obtainStyledAttributes(resid, new int[] {R.attr.allcapitals});
    allCaps = styledAttrs.getBoolean(0, allCaps);
    styledAttrs.recycle();
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    // Upper-cases with the default locale. The original casing is not kept.
    super.setText(allCaps && text != null ? text.toString().toUpperCase() : text, type);
  }
}
