/*
 * Background task that rebuilds a CatalogAdapter's items and visibleIndices through
 * updateVisibleItems; the one-argument constructor starts it.
 */
package com.lormeno.twintv.ui.adapter;

import com.lormeno.twintv.data2.async.BackgroundTask;

final class LoadItemsTask extends BackgroundTask {
    final CatalogAdapter adapter;

    LoadItemsTask(CatalogAdapter adapter) {
        this.adapter = adapter;
    }

    protected final Object doInBackground(Object[] params) {
        CatalogAdapter.updateVisibleItems(this.adapter);
        return null;
    }
}
