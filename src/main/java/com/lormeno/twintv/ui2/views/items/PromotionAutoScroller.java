/*
 * Advances the promotion rows one at a time. Each run searches the PromotionCatalogView children,
 * starting after selectedIndex and wrapping around, for the first FlippingCatalogView that is at
 * least partly on screen and has more than one filtered child. It flips that child's page and
 * makes it the selected one. Unless paused, it then reposts itself through postScroll(3000).
 */
package com.lormeno.twintv.ui2.views.items;

import android.graphics.Rect;
import android.view.View;

final class PromotionAutoScroller implements Runnable {
    final PromotionCatalogView catalogView;
    private boolean paused;

    PromotionAutoScroller(PromotionCatalogView view) {
        this.catalogView = view;
    }

    public final void pause() {
        this.paused = true;
    }

    /**
     * Only clears the flag and posts nothing, so the cycle resumes only when run is posted again.
     */
    public final void resume() {
        this.paused = false;
    }

    @Override
    public final void run() {
        for (int i = 0; i < this.catalogView.children.size(); i++) {
            // With 4 children and selectedIndex 2, the order tried is 3, 0, 1, 2.
            int childIdx = (this.catalogView.selectedIndex + i + 1) % this.catalogView.children.size();
            View child = (View) this.catalogView.children.get(childIdx);
            if (child instanceof FlippingCatalogView) {
                Rect childRect = new Rect();
                this.catalogView.getHitRect(childRect);
                boolean isPartiallyVisible = child.getLocalVisibleRect(childRect);
                if (((FlippingCatalogView) child).getCatalog().getFilteredChildren().size() > 1 && isPartiallyVisible) {
                    try {
                        // A pause returns before the reschedule at the end, so the chain stops
                        // here.
                        if (this.paused) {
                            return;
                        }
                        ((FlippingCatalogView) child).advancePage();
                        this.catalogView.selectedIndex = childIdx;
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
        if (!this.paused) {
            this.catalogView.postScroll(3000);
        }
    }
}
