/*
 * Badge that shows a positive count in an inflated text view and hides itself for a count of zero
 * or less. It starts hidden until setCount is called with a value above zero.
 */
package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.vini.R;

/**
 * Menu item count badge
 */
public class ZWBadgeView extends RelativeLayout {

  private TextView badgeText;
  private int count = 0;

  public ZWBadgeView(Context context) {
    super(context);
    initView();
  }

  public ZWBadgeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public ZWBadgeView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  private void initView() {
    inflate(getContext(), R.layout.menubadge, this);
    badgeText = (TextView) findViewById(R.id.menu_badge);
    this.setVisibility(GONE);
  }

  /**
   * The count is stored even when it is not positive, so getCount can return e.g. -2 while the
   * badge stays hidden and keeps its old text.
   */
  public final void setCount(int count) {
    this.count = count;
    if (count > 0) {
      badgeText.setText(String.valueOf(count));

      this.setVisibility(VISIBLE);
    } else {
      this.setVisibility(GONE);
    }
  }

  public final int getCount() {
    return count;
  }

  /**
   * Apply the badge text style when Ixletec is disabled
   */
  public final void applyTextStyle() {
    if (!IxletecStyler.enabled) {
      badgeText.setTextAppearance(getContext(), R.style.s18_bold_white);
    }
  }
}
