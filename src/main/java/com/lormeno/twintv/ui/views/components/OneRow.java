/*
 * Measures a relative-layout row so its width and height both end up exact: a non-exact width
 * becomes the screen width, and a non-exact height becomes rowHeight, taken from setRowHeight, the
 * incoming spec size, or the nearest ancestor view reporting a positive height.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.lormeno.twintv.ui.util.DisplayUtils;

public class OneRow extends RelativeLayout
{
    int rowHeight;

    public OneRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * A positive value set here bypasses both the spec size and the ancestor lookup whenever the
     * height mode is not exact.
     */
    public final void setRowHeight(int height)
    {
        rowHeight = height;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        
        if (widthMode != MeasureSpec.EXACTLY)
        {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(), MeasureSpec.EXACTLY);
        }
        if (heightMode != MeasureSpec.EXACTLY)
        {
            // the row height found here is kept for later measures
            if (rowHeight <= 0)
            {
                rowHeight = MeasureSpec.getSize(heightMeasureSpec);
            }
            ViewParent parent = getParent();
            // Walks up the ancestors until one reports a positive height; if none does, rowHeight
            // stays zero or below and the exact spec is built from that value.
            while (parent != null && parent instanceof View && rowHeight <= 0)
            {
                rowHeight = ((View) parent).getHeight();
                StringBuilder sb0 = new StringBuilder();
                sb0.append("OneRow.onMeasure = ").append(rowHeight).append("; parent=").append(parent);

                parent = parent.getParent();
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
