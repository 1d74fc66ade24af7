/*
 * Background task that builds a MediaListAdapter for a DetailedCatalogView's catalog off the UI
 * thread, using CatalogLevel.LEVEL3ITEM. The header title is set beforehand in onPreExecute, and
 * onPostExecute stores the finished adapter on the view.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.ui.adapter.EntityAdapter;
import com.lormeno.twintv.ui2.adapters.MediaListAdapter;

final class ItemAdapterLoadTask extends BackgroundTask {
    final DetailedCatalogView owner;

    ItemAdapterLoadTask(DetailedCatalogView owner) {
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(Object[] params) {

        // The view's media item must be a Catalog, or this cast throws ClassCastException.
        final Catalog myCat = (Catalog) owner.getMediaItem();

        return new MediaListAdapter(owner.getContext(), owner.viewFactory, owner.browsePath, myCat, CatalogLevel.LEVEL3ITEM, null);
    }

    @Override
    protected final void onPreExecute() {
        owner.headerView.setText(owner.getMediaItem().getTitle());
    }

    @Override
    protected final void onPostExecute(Object result) {

        owner.adapter = (EntityAdapter) result;
        // The view refreshes only once it is loaded; otherwise the new adapter is just stored.
        if (owner.loaded) {
            owner.onRefresh();
        }
    }
}
