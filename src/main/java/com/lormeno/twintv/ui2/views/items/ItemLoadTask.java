/*
 * Loads an item's full details in the background when it is shown in detail mode, then refreshes
 * the item view and loads its asset details on the main thread.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.ItemImageType;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data2.async.BackgroundTask;

final class ItemLoadTask extends BackgroundTask {

    final ItemView itemView;

    final int mode;

    final Item entity;

    ItemLoadTask(ItemView itemview, int i, Item item) {
        super();
        itemView = itemview;
        mode = i;
        entity = item;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        // Only a MediaItem in detail mode is loaded; for any other mode or item type the
        // background step does nothing, but onPostExecute still refreshes the view.
        if ((mode == ItemImageType.detail) && (entity instanceof MediaItem)) {
            ((MediaItem) entity).load();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // The data is refreshed before the layout, and loadAssetDetails runs last with the same item.
        itemView.refreshTitle();
        itemView.refreshAction();
        ItemView.loadAssetDetails(itemView, entity);
    }
}
