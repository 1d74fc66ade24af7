package com.lormeno.twintv.ui2.views.items;

import android.os.CountDownTimer;
import android.view.View;

final class PromotionScrollTimer extends CountDownTimer {

    final PromotionCatalogView view;

    PromotionScrollTimer(PromotionCatalogView promotioncatalogview) {
        // scroll animation of 2 seconds, ticking every 10 ms
        super(2000, 10);
        view = promotioncatalogview;
    }

    @Override
    public final void onTick(long msUntilFinished) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

        if (view.getChildAt(0) != null) {
            // How far the content overflows the view. Zero or less means it fits.
            int deltaY = view.getChildAt(0).getHeight() - view.getHeight();

            if (deltaY > 0) {
                PromotionCatalogView.initialized = true;
            }

            // get offset in time for y position.
            deltaY = (int) (deltaY * msUntilFinished / 2000);

            // scroll to specific position:
            view.scrollTo(0, deltaY);
        }
    }

    @Override
    public final void onFinish() {
        // we reached the end of the animation.
        view.scrollTo(0, 0);
        // restart the scrolling
        view.postScroll(3000);
    }
}
