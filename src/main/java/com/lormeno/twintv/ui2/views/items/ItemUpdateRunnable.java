/*
 * Runs startLoading and then refreshAction on the event detail view, letting any exception reach
 * whoever posted it.
 */
package com.lormeno.twintv.ui2.views.items;

final class ItemUpdateRunnable implements Runnable {
    final EventDetailView view;

    ItemUpdateRunnable(EventDetailView eventDetailView) {
        this.view = eventDetailView;
    }

    @Override
    public final void run() {
        this.view.startLoading();
        this.view.refreshAction();
    }
}
