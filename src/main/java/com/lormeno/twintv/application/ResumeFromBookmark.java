/*
 * Unmutes the player and starts it at a position, taken from the bookmark when the current
 * screen's item is a RESUME action. Playback starts only if PlaybackStartTask has not already
 * begun it.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.ItemAction;
import com.lormeno.twintv.data2.api.BookmarkStore;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

/**
 * A runable that takes care of resuming from the last set bookmark
 */
final class ResumeFromBookmark implements Runnable {
    final Player player;

    ResumeFromBookmark(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.setMuted(false);
        HandlerRegistry.getInstance().getPersistentStorageInterfaces();
        // Other screens leave startPosition at whatever value it already had.
        if (player.getCurrentScreen().getItem() != null && ItemAction.RESUME == player.getCurrentScreen().getItem().getType()) {
            Item channel = player.getCurrentItem();
            BookmarkStore store = HandlerRegistry.getInstance().getBookmarkInterfaces(channel.getContentReference())[0];
            // -1 means no bookmark and is kept when the store throws, so both cases start at 0; a
            // bookmark of 125 starts at 125 seconds.
            int seconds = -1;

            try {
                seconds = store.getBookmark(channel);
            } catch (HandlerException e) {
                e.printStackTrace();
            }

            if (seconds != -1) {
                player.startPosition = seconds;
            } else {
                player.startPosition = 0;
            }
        }

        if (!player.seekPending) {
            Player.startAt(player, player.startPosition);
        }

    }
}
