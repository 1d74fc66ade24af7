/*
 * Each run calls updateViews on the ColumnRecordingView it was built with; the class keeps no
 * other state.
 */
package com.lormeno.twintv.ui2.views.items;

final class ColumnRecordingRefreshRunnable implements Runnable {
    final ColumnRecordingView columnView;

    ColumnRecordingRefreshRunnable(ColumnRecordingView columnRecordingView) {
        this.columnView = columnRecordingView;
    }

    @Override
    public final void run() {
        this.columnView.updateViews();
    }
}
