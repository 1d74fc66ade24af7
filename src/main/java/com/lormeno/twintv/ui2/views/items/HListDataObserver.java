/*
 * Data set observer that refreshes the empty view of an HListCatalogView each time the observed
 * data changes.
 */
package com.lormeno.twintv.ui2.views.items;

import android.database.DataSetObserver;

final class HListDataObserver extends DataSetObserver {

    final HListCatalogView catalogView;

    private HListDataObserver(HListCatalogView hlistcatalogview) {
        super();
        catalogView = hlistcatalogview;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    HListDataObserver(HListCatalogView hlistcatalogview, byte marker) {
        this(hlistcatalogview);
    }

    @Override
    public final void onChanged() {
        HListCatalogView.updateEmptyView(catalogView);
    }
}
