package com.lormeno.twintv.ui2.views.items;

final class HeaderRefreshTask implements Runnable {

    final HeaderView headerView;

    HeaderRefreshTask(HeaderView headerview) {
        headerView = headerview;
    }

    @Override
    public final void run() {
        // Wraps headerView.refreshTitle() for places that need a Runnable.
        headerView.refreshTitle();
    }
}
