/*
 * Animation listener that acts only when the animation ends; start and repeat do nothing.
 */
package com.lormeno.twintv.application2;

import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Takes the keyboard overlay out of page_content once its fade-out has ended.
 */
final class OverlayRemoveListener implements Animation.AnimationListener {

    final RemoteScreen screen;
    /**
     * The parent the overlay is removed from. It must be the overlay's actual parent, or
     * removeView leaves the overlay in place.
     */
    final ViewGroup container;

    OverlayRemoveListener(RemoteScreen screen, ViewGroup container) {
        this.screen = screen;
        this.container = container;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Removing the overlay here, not when the fade starts, keeps it on screen for the whole
        // fade-out.
        container.removeView(screen.overlayLayout);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
