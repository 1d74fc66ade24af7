/*
 * Refreshes the handler's recordings with the flag false, then schedules the handler's hourly
 * refresh task to run 3600 seconds later.
 */
package com.lormeno.twintv.data2.handlers;

import java.util.concurrent.TimeUnit;

final class DisableRefreshRunnable implements Runnable
{
    final IViewHandler handler;

    DisableRefreshRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.refreshRecordings(false);
        // Scheduling on a stopped executor would be rejected, so the follow-up is skipped once the
        // scheduler is shutting down.
        if (!this.handler.scheduler.isShutdown() && !this.handler.scheduler.isTerminated()) {
            this.handler.scheduler.schedule(this.handler.hourlyRefreshTask, 3600L, TimeUnit.SECONDS);
        }

    }
}
