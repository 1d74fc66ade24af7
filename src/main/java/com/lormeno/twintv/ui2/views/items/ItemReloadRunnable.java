/*
 * Restarts the event detail view's loading, then refreshes its action, with no exception handling
 * around either call.
 */
package com.lormeno.twintv.ui2.views.items;

final class ItemReloadRunnable implements Runnable {
    final EventDetailView view;

    ItemReloadRunnable(EventDetailView eventDetailView) {
        this.view = eventDetailView;
    }

    @Override
    public final void run() {
        this.view.startLoading();
        this.view.refreshAction();
    }
}
