/*
 * Shows and starts the splash loading spinner if its view exists. The view's drawable must be an
 * AnimationDrawable, otherwise the cast throws. Its frames may be copied into a new animation
 * whose every frame lasts loadingAnimationDurationMs divided by the frame count.
 */
package com.lormeno.twintv.application;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lormeno.twintv.vini.R;

final class SpinnerStartTask implements Runnable {
    final Splash splash;

    @Override // java.lang.Runnable
    public final void run() {
        ImageView imageView = (ImageView) this.splash.findViewById(R.id.page_splash_spinner);
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            // rebuild the animation so that one full cycle lasts the configured duration
            if (animationDrawable.getDuration(0) != ((int) (Splash.loadingAnimationDurationMs / animationDrawable.getNumberOfFrames()))) {
                AnimationDrawable animationDrawable2 = new AnimationDrawable();
                for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                    animationDrawable2.addFrame(animationDrawable.getFrame(i), (int) (Splash.loadingAnimationDurationMs / animationDrawable.getNumberOfFrames()));
                }
                // The copy keeps the one-shot flag and starts on frame 0 before it replaces the
                // view's drawable.
                animationDrawable2.setOneShot(animationDrawable.isOneShot());
                animationDrawable2.selectDrawable(0);
                imageView.setImageDrawable(animationDrawable2);
                animationDrawable = animationDrawable2;
            }
            animationDrawable.start();
        }
    }

    SpinnerStartTask(Splash splash) {
        this.splash = splash;
    }
}
