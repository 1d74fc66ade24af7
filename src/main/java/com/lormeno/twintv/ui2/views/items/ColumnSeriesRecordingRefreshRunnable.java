package com.lormeno.twintv.ui2.views.items;

/**
 * Runs refreshViews on the column view; holds no state of its own.
 */
final class ColumnSeriesRecordingRefreshRunnable implements Runnable {
    final ColumnSeriesRecordingView columnView;

    ColumnSeriesRecordingRefreshRunnable(ColumnSeriesRecordingView columnSeriesRecordingView) {
        this.columnView = columnSeriesRecordingView;
    }

    @Override
    public final void run() {
        this.columnView.refreshViews();
    }
}
