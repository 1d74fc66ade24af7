/*
 * Shows a stored boot-screen image on the splash page, if one was saved. It reads the path under
 * group bootScreen, key bootScreenPath, from the first registered persistent store. It then hands
 * that path to the shared ImageLoader with the display options given at construction.
 */
package com.lormeno.twintv.application;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.api.KeyValueStore;
import com.lormeno.twintv.vini.R;

final class BootScreenLoader implements Runnable {
    final DisplayImageOptions displayOptions;
    final Splash splash;

    @Override // java.lang.Runnable
    public final void run() {
        KeyValueStore keyValueStore;
        // A null or empty store list leaves no store, and then nothing is loaded.
        if (HandlerRegistry.getInstance().getPersistentStorageInterfaces() == null || HandlerRegistry.getInstance().getPersistentStorageInterfaces().length <= 0) {
            keyValueStore = null;
        } else {
            keyValueStore = HandlerRegistry.getInstance().getPersistentStorageInterfaces()[0];
        }
        // With no stored path nothing is loaded either, so the splash view keeps whatever it
        // already shows.
        if (keyValueStore != null && keyValueStore.get("bootScreen", "bootScreenPath") != null) {
            ImageLoader.getInstance().displayImage(keyValueStore.get("bootScreen", "bootScreenPath"), (ImageView) this.splash.findViewById(R.id.page_splash), this.displayOptions);
        }
    }

    BootScreenLoader(Splash splash, DisplayImageOptions displayImageOptions) {
        this.splash = splash;
        this.displayOptions = displayImageOptions;
    }
}
