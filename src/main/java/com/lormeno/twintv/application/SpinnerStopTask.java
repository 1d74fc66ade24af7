/*
 * Hides the splash loading spinner and stops its animation if the view exists. It stops whichever
 * AnimationDrawable the view holds, including one swapped in by SpinnerStartTask.
 */
package com.lormeno.twintv.application;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lormeno.twintv.vini.R;

final class SpinnerStopTask implements Runnable {
    final Splash splash;

    @Override // java.lang.Runnable
    public final void run() {
        ImageView imageView = (ImageView) this.splash.findViewById(R.id.page_splash_spinner);
        if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) imageView.getDrawable()).stop();
        }
    }

    SpinnerStopTask(Splash splash) {
        this.splash = splash;
    }
}
