/*
 * Reports a scroll as handled only when it is more vertical than horizontal. A distanceY of -12
 * with a distanceX of 5 returns true; equal distances return false.
 */
package com.lormeno.twintv.ui2.views.items;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class VListScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
    final VListCatalogView catalogView;

    VListScrollGestureListener(VListCatalogView view) {
        this.catalogView = view;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (Math.abs(distanceY) > Math.abs(distanceX)) {
            return true;
        }
        return false;
    }
}
