/*
 * Background task that rebuilds a CatalogAdapter's items and visibleIndices through
 * updateVisibleItems; notifyDataSetChanged starts it first.
 */
package com.lormeno.twintv.ui.adapter;

import com.lormeno.twintv.data2.async.BackgroundTask;

final class ReloadItemsTask extends BackgroundTask {
    final CatalogAdapter adapter;

    ReloadItemsTask(CatalogAdapter adapter) {
        this.adapter = adapter;
    }

    protected final Object doInBackground(Object[] params) {
        CatalogAdapter.updateVisibleItems(this.adapter);
        return null;
    }
}
