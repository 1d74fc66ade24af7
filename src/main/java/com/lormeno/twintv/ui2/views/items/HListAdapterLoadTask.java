/*
 * Builds a MediaListAdapter for an HListCatalogView in the background and installs it on the list
 * passed as the first execute argument. The second argument is the item position to scroll to; it
 * is read in doInBackground and applied only when the catalog view has no currentTime. After
 * installing, a HeaderView header gets its title refreshed.
 */
package com.lormeno.twintv.ui2.views.items;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogItemViewFactory;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.ui2.adapters.MediaListAdapter;

import it.sephiroth.android.library.widget.HListView;

final class HListAdapterLoadTask extends BackgroundTask {

    final HListCatalogView catalogView;

    final CatalogItemViewFactory dataSource;

    final View headerView;

    private ViewGroup group;

    private int position;

    HListAdapterLoadTask(HListCatalogView hlistcatalogview, CatalogItemViewFactory catalogitemviewfactory, View view) {
        super();

        this.catalogView = hlistcatalogview;
        this.dataSource = catalogitemviewfactory;
        this.headerView = view;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {

        // execute must receive the list view and an Integer position in that order; both are kept
        // in fields for onPostExecute.
        group = (ViewGroup) aobj[0];
        position = (Integer) aobj[1];

        // Construct list
        BrowsePath path_ = new BrowsePath(catalogView.browsePath, true);
        return new MediaListAdapter(catalogView.getContext(), dataSource, path_, catalogView.content, catalogView.itemLevel, null);

    }

    @Override
    protected final void onPostExecute(Object obj) {
        final MediaListAdapter adapter = (MediaListAdapter) obj;

        ((HListView) group).setAdapter(adapter);


            // Scroll to correct position
        if (catalogView.currentTime == null) {
            // The stored position is mapped to a visible index; -1 means that item is not shown,
            // so the list falls back to the first entry.
            int position_ = adapter.getVisibleIndex(position);
            if (position_ == -1) {
                position_ = 0;
            }
            catalogView.itemList.setSelectionFromLeft(position_, 0);
        }

        // Headers of other types, or no header, are left untouched.
        if(headerView != null){
            if(headerView instanceof HeaderView){
                ((HeaderView) headerView).refreshTitle();
            }
        }

    }
}
