/*
 * A posted runnable that restarts the event detail view's loading and then refreshes its action,
 * letting exceptions propagate.
 */
package com.lormeno.twintv.ui2.views.items;

final class ItemRefreshRunnable implements Runnable {
    final EventDetailView view;

    ItemRefreshRunnable(EventDetailView eventDetailView) {
        this.view = eventDetailView;
    }

    @Override
    public final void run() {
        this.view.startLoading();
        this.view.refreshAction();
    }
}
