package com.lormeno.twintv.ui2.views.items;

final class ColumnEventUpdater implements Runnable {

    final ColumnEventView view;

    ColumnEventUpdater(ColumnEventView columneventview) {
        view = columneventview;
    }

    @Override
    public final void run() {
        // Refreshes time and icons first, then calls refreshAction so the view can queue the next
        // run.
        view.updateTimeAndIcons();
        view.refreshAction();
    }
}
