package com.lormeno.twintv.ui2.views.items;

/**
 * Updates the column's time and icons, then calls refreshAction for the next round.
 */
final class ColumnEventRefreshRunnableAlt implements Runnable {
    final ColumnEventView columnView;

    ColumnEventRefreshRunnableAlt(ColumnEventView columnEventView) {
        this.columnView = columnEventView;
    }

    @Override
    public final void run() {
        this.columnView.updateTimeAndIcons();
        this.columnView.refreshAction();
    }
}
