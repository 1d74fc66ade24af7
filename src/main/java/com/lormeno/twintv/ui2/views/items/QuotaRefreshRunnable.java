/*
 * Rewrites the quota text from the current free space, showing 42 as 42% and a negative value as
 * empty text. It then invalidates so that dispatchDraw redraws the bar.
 */
package com.lormeno.twintv.ui2.views.items;

final class QuotaRefreshRunnable implements Runnable {
    final QuotaHeaderView quotaView;

    QuotaRefreshRunnable(QuotaHeaderView view) {
        this.quotaView = view;
    }

    @Override
    public final void run() {
        int freeDiskSpace = this.quotaView.quota.getFreeDiskSpace();
        if (this.quotaView.quotaText != null) {
            if (freeDiskSpace >= 0) {
                this.quotaView.quotaText.setText(freeDiskSpace + "%");
            } else {
                this.quotaView.quotaText.setText("");
            }
        }
        this.quotaView.invalidate();
    }
}
