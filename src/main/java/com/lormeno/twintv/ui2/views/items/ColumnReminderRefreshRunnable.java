/*
 * Each run calls updateViews on the ColumnReminderView it was built with; the class keeps no other
 * state.
 */
package com.lormeno.twintv.ui2.views.items;

final class ColumnReminderRefreshRunnable implements Runnable {
    final ColumnReminderView columnView;

    ColumnReminderRefreshRunnable(ColumnReminderView columnReminderView) {
        this.columnView = columnReminderView;
    }

    @Override
    public final void run() {
        this.columnView.updateViews();
    }
}
