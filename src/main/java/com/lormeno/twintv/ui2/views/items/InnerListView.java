/*
 * A ListView for use inside a parent that scrolls horizontally: it lets the parent take clearly
 * horizontal drags while keeping vertical ones. It records the touch-down point, classifies each
 * move against that point and sets the parent's intercept flag accordingly.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

class InnerListView extends ListView {
    float startX = 0;

    float startY = 0;

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCacheColorHint(Color.TRANSPARENT);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) { // first touch, only when moving can determine the direction
            startX = ev.getX();
            startY = ev.getY();

        }
        boolean horizontalScroll = false;
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float x = ev.getX();
            float y = ev.getY();
            // A move counts as horizontal when dx² > 2·dy², which means more than about 35° from
            // vertical toward horizontal. For example, dx 30 and dy 20 give 900 > 800.
            horizontalScroll = (x - startX) * (x - startX) > 2 * (y - startY) * (y - startY);

        }// if moving

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // reset start point
            startX = 0;
            startY = 0;
        }

        if (horizontalScroll) {
            // Allowing interception again lets the parent take over a horizontal drag.
            this.getParent().requestDisallowInterceptTouchEvent(false);
        }

        ev.getX();
        // After a handled down event, the parent is told not to intercept, so the list keeps the
        // gesture until a horizontal move allows interception again. The method always returns
        // true, whatever the list did with the event.
        if (super.dispatchTouchEvent(ev) && ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }

        return true;
    }
}
