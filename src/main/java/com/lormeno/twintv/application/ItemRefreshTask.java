/*
 * Run from VisibilityUpdateRunnable, whose player it reaches through owner; a MediaItem is loaded
 * only when it is not an Event.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data2.async.BackgroundTask;

/**
 * Loads one item off the main thread, then refreshes the player's title bar and bitrate.
 */
final class ItemRefreshTask extends BackgroundTask {
    final VisibilityUpdateRunnable owner;

    ItemRefreshTask(VisibilityUpdateRunnable visibilityupdaterunnable) {
        super();
        owner = visibilityupdaterunnable;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        // Only the first element is used, and the array must be an Item[] at runtime or the cast
        // throws ClassCastException.
        Item item = ((Item[]) aobj)[0];
        if (((item instanceof MediaItem) && !(item instanceof Event))) {
            ((MediaItem) item).load();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        String s = (String) obj;
        owner.player.updateTitleBar();
        // Re-applies the bitrate the player already holds once the item load is done.
        Player.applyBitrate(owner.player, owner.player.bitrate);
        super.onPostExecute(s);
    }
}
