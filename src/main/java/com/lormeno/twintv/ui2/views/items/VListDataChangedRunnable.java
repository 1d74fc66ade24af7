/*
 * Tells the list's adapter that its data changed; with no adapter yet it does nothing, and the
 * cast expects a CatalogAdapter.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.ui.adapter.CatalogAdapter;

final class VListDataChangedRunnable implements Runnable {
    final VListCatalogView catalogView;

    VListDataChangedRunnable(VListCatalogView view) {
        this.catalogView = view;
    }

    @Override
    public final void run() {
        if (this.catalogView.getAdapter() != null) {
            ((CatalogAdapter) this.catalogView.getAdapter()).notifyDataSetChanged();
        }
    }
}
