/*
 * Reports the list view as clicked to its catalogListener; with no listener set, a run does
 * nothing.
 */
package com.lormeno.twintv.ui2.views.items;

final class VListCatalogNotifier implements Runnable {
    final VListCatalogView catalogView;

    VListCatalogNotifier(VListCatalogView view) {
        this.catalogView = view;
    }

    @Override
    public final void run() {
        if (this.catalogView.catalogListener != null) {
            this.catalogView.catalogListener.onViewClick(this.catalogView);
        }
    }
}
