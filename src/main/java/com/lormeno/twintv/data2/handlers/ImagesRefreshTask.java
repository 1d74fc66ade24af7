/*
 * Timer job that clears the image loader's memory and disk caches once the configured interval, in
 * seconds, has passed since the stored timestamp, then stores the current time.
 */
package com.lormeno.twintv.data2.handlers;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lormeno.twintv.data2.content.ApplicationSettings;

import java.util.TimerTask;

final class ImagesRefreshTask extends TimerTask {

    final GuideCompilerHandler handler;

    ImagesRefreshTask(final GuideCompilerHandler handlerIn) {
        handler = handlerIn;
    }

    @Override
    public final void run() {

        // check the timestamp on the images cache
        long timestamp = 0;

        try {
            final String timestampString = DeviceHandler.getInstance().get("images", "imagesRefreshTimestamp", "0");
            // A missing or unparsable value leaves the timestamp at 0, so with a positive interval
            // the first run clears the caches.
            timestamp = Long.parseLong(timestampString);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // the current time in seconds
        final long now = System.currentTimeMillis() / 1000;

        final long interval = ApplicationSettings.getImagesRefreshInterval();

        // Example: timestamp 1000, interval 3600 and now 4601 clears and stores 4601; an interval
        // of zero or less disables clearing.
        if (interval > 0 && now > timestamp + interval) {
            // clear the cache and store the new timestamp
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            DeviceHandler.getInstance().set("images", "imagesRefreshTimestamp", String.valueOf(now));
        }
    }
}
