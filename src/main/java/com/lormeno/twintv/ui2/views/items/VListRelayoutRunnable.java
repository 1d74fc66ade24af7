/*
 * Asks the list for a new layout, then tells its adapter the data changed; with no adapter, only
 * the layout is requested.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.ui.adapter.CatalogAdapter;

final class VListRelayoutRunnable implements Runnable {
    final VListCatalogView catalogView;

    VListRelayoutRunnable(VListCatalogView view) {
        this.catalogView = view;
    }

    @Override
    public final void run() {
        this.catalogView.requestLayout();
        if (this.catalogView.getAdapter() != null) {
            ((CatalogAdapter) this.catalogView.getAdapter()).notifyDataSetChanged();
        }
    }
}
