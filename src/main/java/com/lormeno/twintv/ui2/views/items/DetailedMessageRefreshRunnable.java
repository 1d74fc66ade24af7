/*
 * A runnable that restarts loading on a message view through its static helper, printing and
 * dropping any exception so the caller keeps running.
 */
package com.lormeno.twintv.ui2.views.items;

final class DetailedMessageRefreshRunnable implements Runnable {
    final DetailedMessageView view;

    DetailedMessageRefreshRunnable(DetailedMessageView detailedMessageView) {
        this.view = detailedMessageView;
    }

    @Override
    public final void run() {
        try {
            DetailedMessageView.startLoading(this.view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
