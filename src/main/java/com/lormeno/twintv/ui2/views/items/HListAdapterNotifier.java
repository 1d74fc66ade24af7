/*
 * Runnable that tells the catalog view's horizontal list adapter its data changed, but only when
 * that adapter is an EntityAdapter; any other adapter is left alone.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.ui.adapter.EntityAdapter;

final class HListAdapterNotifier implements Runnable {

    final HListCatalogView catalogView;

    HListAdapterNotifier(HListCatalogView hlistcatalogview) {
        catalogView = hlistcatalogview;
    }

    @Override
    public final void run() {
        if (catalogView.itemList.getAdapter() instanceof EntityAdapter) {
            ((EntityAdapter) catalogView.itemList.getAdapter()).notifyDataSetChanged();
        }
    }
}
