/*
 * Tells the logging and licensing handlers, off the main thread, that playback of an item stopped.
 * The stop is logged with Player.pendingSource, then the first licensing interface gets the item
 * and the video view's current stream URI.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

/**
 * A Background task that stops playing the currently played back {@link Item}
 */
final class PlaybackStopTask extends BackgroundTask {
    final Player player;

    PlaybackStopTask(Player player) {
        this.player = player;
    }

    /**
     * Stop the playback of the given item.
     */
    private String stopPlayback(Item... params) {
        // Only the first item of the execute arguments is used.
        Item item = params[0];

        // log that playback is stopping
        HandlerRegistry.getInstance().getLoggingInterfaces()[0].logPlayStop(Player.pendingSource, item);

        // stop playback
        try {
            HandlerRegistry.getInstance().getLicensingInterfaces()[0].stopPlayback(item, player.videoView.getStreamUri());
        } catch (HandlerException e) {
            // A licensing failure is printed and swallowed; the task always returns null.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return stopPlayback((Item[]) params);
    }
}
