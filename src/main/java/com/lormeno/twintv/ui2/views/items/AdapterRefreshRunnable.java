/*
 * Runnable that redraws a DetailedCatalogView's list by telling its adapter the data changed. It
 * does nothing when the list or its adapter is still null.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.ui.adapter.EntityAdapter;

final class AdapterRefreshRunnable implements Runnable {

    final DetailedCatalogView owner;

    AdapterRefreshRunnable(DetailedCatalogView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        if (owner.listView != null && owner.listView.getAdapter() != null) {
            ((EntityAdapter) owner.listView.getAdapter()).notifyDataSetChanged();
        }
    }
}
