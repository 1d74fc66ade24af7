/*
 * Runnable that marks an EventView for redrawing, then invokes its refreshAction.
 */
package com.lormeno.twintv.ui2.views.items;

final class EventViewRedrawer implements Runnable {

    final EventView view;

    EventViewRedrawer(EventView eventview) {
        view = eventview;
    }

    @Override
    public final void run() {
        view.invalidate();
        view.refreshAction();
    }
}
