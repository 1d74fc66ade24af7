/*
 * Lays out one full-width main item above four smaller items, sizing everything from the parent
 * view's current width and height. onMeasure forces this view and its children to exact sizes from
 * getItemWidth and getItemHeight, and onLayout places the first five children to match. On a
 * landscape tablet the small items form one row; otherwise they form a two-by-two grid. The
 * orientation and tablet flags are captured once, when the instance is created, and are never
 * reread.
 */
package com.lormeno.twintv.ui2.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.ui.util.DisplayUtils;

public class MyPromoLayout extends ViewGroup {

    private boolean isLandscape = DisplayUtils.isLandscape();
    private boolean isTablet = DisplayUtils.isTablet();

    public MyPromoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        new StringBuilder("l=").append(l).append(";t=").append(t).append(";r=").append(r).append(";b=").append(b);
        // Expects at least five children; any child past the fifth is measured but never
        // positioned.
        View child1 = getChildAt(0);
        View child2 = getChildAt(1);
        View child3 = getChildAt(2);
        View child4 = getChildAt(3);
        View child5 = getChildAt(4);

        // This is the horizontal gap at the left of each small row and between its items; rows
        // touch vertically with no gap.
        int offset = DisplayUtils.dpToPx(4); // 4dp

        // Example with a parent 1000px wide and an 8px offset: each small item is (1000 - 40) / 4
        // = 240px wide, so children two to five span x 8–248, 256–496, 504–744 and 752–992 in a
        // single row.
        if (isLandscape && isTablet) {
            child1.layout(0, 0, getItemWidth(true), getItemHeight(true));
            child2.layout(offset, getItemHeight(true), getItemWidth(false) + offset, getItemHeight(true) + getItemHeight(false));
            child3.layout((offset * 2) + getItemWidth(false), getItemHeight(true), getItemWidth(false) + (offset * 2) + getItemWidth(false),
                    getItemHeight(true) + getItemHeight(false));
            child4.layout((offset * 3) + (2 * getItemWidth(false)), getItemHeight(true), getItemWidth(false) + (offset * 3)
                    + (2 * getItemWidth(false)), getItemHeight(true) + getItemHeight(false));
            child5.layout((offset * 4) + (3 * getItemWidth(false)), getItemHeight(true), getItemWidth(false) + (offset * 4)
                    + (3 * getItemWidth(false)), getItemHeight(true) + getItemHeight(false));
        } else {
            // With the same 1000px width, each small item is (1000 - 24) / 2 = 488px wide.
            // Children two and four sit at x 8–496, and children three and five sit at 504–992, in
            // two rows under the main item.
            child1.layout(0, 0, getItemWidth(true), getItemHeight(true));
            child2.layout(offset, getItemHeight(true), getItemWidth(false) + offset, getItemHeight(true) + getItemHeight(false));
            child3.layout((offset * 2) + getItemWidth(false), getItemHeight(true), getItemWidth(false) + (offset * 2) + getItemWidth(false),
                    getItemHeight(true) + getItemHeight(false));
            child4.layout(offset, getItemHeight(true) + getItemHeight(false), getItemWidth(false) + offset, getItemHeight(true)
                    + getItemHeight(false) + getItemHeight(false));
            child5.layout((offset * 2) + getItemWidth(false), getItemHeight(true) + getItemHeight(false), getItemWidth(false)
                    + (offset * 2) + getItemWidth(false), getItemHeight(true) + getItemHeight(false) + getItemHeight(false));
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the specs passed in. It takes exactly the parent's width, and a height of the
        // main item plus one small row, or plus two small rows outside landscape tablets.
        super.onMeasure(MeasureSpec.makeMeasureSpec(getItemWidth(true), MeasureSpec.EXACTLY),
                (isLandscape && isTablet) ? MeasureSpec.makeMeasureSpec(getItemHeight(true) + getItemHeight(false), MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(getItemHeight(true) + getItemHeight(false) + getItemHeight(false), MeasureSpec.EXACTLY));

        for (int i = 0; i < getChildCount(); i++) {
            // Only child index 0 gets the main-item size; every other child gets the small-item
            // size.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getItemWidth(i == 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getItemHeight(i == 0), MeasureSpec.EXACTLY));
        }
    }

    private int getParentWidth() {
        return ((View) (this.getParent())).getWidth();
    }

    private int getParentHeight() {
        return ((View) (this.getParent())).getHeight();
    }

    private int getItemWidth(boolean main) {
        int offset = DisplayUtils.dpToPx(4); // 4dp

        if (main) {
            return getParentWidth();
        } else if (isTablet && isLandscape) {
            return (getParentWidth() - (5 * offset)) / 4;
        } else {
            return (getParentWidth() - (3 * offset)) / 2;
        }
    }

    private int getItemHeight(boolean main) {
        if (isLandscape && isTablet) {
            // Small items keep a 16:9 ratio. A 240px width gives 240 * 9 / 16 = 135px, and with a
            // 600px-high parent the main item gets the remaining 465px.
            return main ? (getParentHeight() - (getItemWidth(false) * 9 / 16)) 
                    : (getItemWidth(false) * 9 / 16);
        } else {
            // Total height here is the main item plus two small rows. On a phone that is H/2 + H/4
            // + H/4 = H; on a tablet it is H + H/2 + H/2 = 2H.
            return main ? (isTablet ? (getParentHeight()) : getParentHeight() / 2)
                    : (isTablet ? getParentHeight() / 2 : getParentHeight() / 4);
        }
    }
}
