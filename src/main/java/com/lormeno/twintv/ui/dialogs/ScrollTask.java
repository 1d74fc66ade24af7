package com.lormeno.twintv.ui.dialogs;

final class ScrollTask implements Runnable {

    final StartOverDialog host;

    ScrollTask(StartOverDialog host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // Scrolls the host back by its daysBack value.
        StartOverDialog.scrollBy(host, -host.daysBack);
    }

}
