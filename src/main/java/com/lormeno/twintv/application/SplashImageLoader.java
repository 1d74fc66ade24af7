/*
 * Loads the given image's URL into the splash page view through the shared ImageLoader. The
 * display options are built anew by AndroidUtility.buildDisplayOptions on each run, unlike
 * BootScreenLoader, which receives its options from the caller.
 */
package com.lormeno.twintv.application;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.vini.R;

final class SplashImageLoader implements Runnable {
    final Image asset;
    final Splash splash;

    @Override // java.lang.Runnable
    public final void run() {
        DisplayImageOptions displayOptions = AndroidUtility.buildDisplayOptions(true, false, 1).build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        Image image = this.asset;
        imageLoader.displayImage(image.getUrl(), (ImageView) this.splash.findViewById(R.id.page_splash), displayOptions);
    }

    SplashImageLoader(Splash splash, Image image) {
        this.splash = splash;
        this.asset = image;
    }
}
