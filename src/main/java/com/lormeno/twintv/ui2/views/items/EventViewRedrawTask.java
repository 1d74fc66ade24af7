/*
 * Runnable that forces an EventView to redraw and then runs its refreshAction.
 */
package com.lormeno.twintv.ui2.views.items;

final class EventViewRedrawTask implements Runnable {

    final EventView view;

    EventViewRedrawTask(EventView eventview) {
        view = eventview;
    }

    @Override
    public final void run() {
        view.invalidate();
        view.refreshAction();
    }
}
