/*
 * Wraps the host StartOverDialog's day reload in a Runnable, so it can run later against that
 * dialog.
 */
package com.lormeno.twintv.ui.dialogs;

final class ScrollTask implements Runnable {

    final StartOverDialog host;

    ScrollTask(StartOverDialog host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // Shows the host's day -daysBack (today).
        StartOverDialog.reloadDay(host, -host.daysBack);
    }

}
