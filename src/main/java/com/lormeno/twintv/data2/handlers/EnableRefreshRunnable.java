/*
 * Asks the handler to refresh its recordings with the flag true and schedules no follow-up run.
 */
package com.lormeno.twintv.data2.handlers;

final class EnableRefreshRunnable implements Runnable
{
    final IViewHandler handler;

    EnableRefreshRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.refreshRecordings(true);
    }
}
