/*
 * A posted runnable that restarts the detail view's loading, printing and dropping any exception
 * so the posting thread keeps running.
 */
package com.lormeno.twintv.ui2.views.items;

final class DetailedItemRefreshRunnable implements Runnable {
    final DetailedItemView view;

    DetailedItemRefreshRunnable(DetailedItemView detailedItemView) {
        this.view = detailedItemView;
    }

    @Override
    public final void run() {
        try {
            this.view.startLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
