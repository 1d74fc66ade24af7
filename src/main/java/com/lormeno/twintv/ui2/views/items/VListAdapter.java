/*
 * Supplies item views for VListCatalogView. Each getView builds a BrowsePath rooted at the view's
 * catalogData, pushes the position's visible index and lets the view's factory create or reuse the
 * row.
 */
package com.lormeno.twintv.ui2.views.items;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;

final class VListAdapter extends CatalogAdapter {
    final VListCatalogView catalogView;

    VListAdapter(VListCatalogView view, Catalog catalog) {
        super(catalog, true);
        this.catalogView = view;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        StringBuilder sb = new StringBuilder("MyListView2.getView[");
        sb.append(position);
        sb.append("]");
        Item item = getEntityAt(position);
        BrowsePath browsePath = new BrowsePath(this.catalogView.catalogData, true);
        // The pushed index comes from getVisibleIndex(position) rather than the raw adapter
        // position.
        browsePath.push(getVisibleIndex(position));
        return this.catalogView.viewFactory.createView(convertView, browsePath, item, this.catalogView.itemHandler, null, parent);
    }
}
