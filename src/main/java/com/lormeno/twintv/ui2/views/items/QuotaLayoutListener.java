/*
 * Runs once after the first global layout of the quota text. It records the text's bounds as
 * quotaRect so that QuotaHeaderView.dispatchDraw can place the bar, removes itself, then writes
 * the free-space percentage.
 */
package com.lormeno.twintv.ui2.views.items;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.view.ViewTreeObserver;

final class QuotaLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final QuotaHeaderView quotaView;

    QuotaLayoutListener(QuotaHeaderView view) {
        this.quotaView = view;
    }

    @Override
    @SuppressLint({"NewApi"})
    public final void onGlobalLayout() {
        this.quotaView.quotaRect = new Rect(this.quotaView.quotaText.getLeft(), this.quotaView.quotaText.getTop(), this.quotaView.quotaText.getRight(), this.quotaView.quotaText.getBottom());
        this.quotaView.invalidate();
        ViewTreeObserver viewTreeObserver = this.quotaView.quotaText.getViewTreeObserver();
        // Releases before API 16 only offer the older removeGlobalOnLayoutListener name for the
        // same removal.
        if (Build.VERSION.SDK_INT >= 16) {
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(this);
        }
        int freeDiskSpace = this.quotaView.quota.getFreeDiskSpace();
        if (this.quotaView.quotaText != null) {
            // A negative free value such as -1 clears the text; 42 shows as 42%.
            if (freeDiskSpace >= 0) {
                this.quotaView.quotaText.setText(freeDiskSpace + "%");
            } else {
                this.quotaView.quotaText.setText("");
            }
        }
        this.quotaView.invalidate();
    }
}
