/*
 * Refreshes the quota and queues a screen-close event when client logging is on, swallowing any
 * failure. It then schedules the next refresh regardless of the logging outcome.
 */
package com.lormeno.twintv.data2.handlers;

final class RefreshRunnable implements Runnable
{
    final IViewHandler handler;

    RefreshRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.refreshQuota();

        try {
            if (this.handler.shouldClientLog()) {
                this.handler.logSender.enqueue(this.handler.buildScreenCloseEvent());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        this.handler.scheduleRefresh();
    }
}
