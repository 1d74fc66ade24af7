/*
 * Smooth-scrolls the list by dx and dy, then cancels any pending snapRunnable and posts it again
 * with dy as the delay, so only the snap from the latest scroll runs.
 */
package com.lormeno.twintv.ui2.views.items;

final class VListScrollByRunnable implements Runnable {
    final int dx;
    final int dy;
    final VListCatalogView catalogView;

    VListScrollByRunnable(VListCatalogView view, int dx, int dy) {
        this.catalogView = view;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public final void run() {
        this.catalogView.smoothScrollBy(this.dx, this.dy);
        this.catalogView.removeCallbacks(this.catalogView.snapRunnable);
        this.catalogView.postDelayed(this.catalogView.snapRunnable, this.dy);
    }
}
