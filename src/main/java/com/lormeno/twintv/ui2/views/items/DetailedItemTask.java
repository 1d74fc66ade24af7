/*
 * Loads a media item in the background, then on the UI side restarts the view's loading and
 * refreshes its action.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data2.async.BackgroundTask;

final class DetailedItemTask extends BackgroundTask {
    final DetailedItemView view;
    final Item item;

    DetailedItemTask(DetailedItemView detailedItemView, Item item) {
        this.view = detailedItemView;
        this.item = item;
    }

    @Override
    protected final Object doInBackground(Object... objArr) {
        // Items that are not media items skip loading, but the UI step still runs for them.
        if (this.item instanceof MediaItem) {
            ((MediaItem) this.item).load();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // There is no exception guard here, so a failure in either call propagates.
        this.view.startLoading();
        this.view.refreshAction();
    }
}
