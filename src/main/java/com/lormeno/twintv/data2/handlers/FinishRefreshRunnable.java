/*
 * Ends the handler's transaction and queues a play event if client logging is on, printing and
 * swallowing any failure. It then schedules the next refresh, so a logging error never stops the
 * rescheduling.
 */
package com.lormeno.twintv.data2.handlers;

final class FinishRefreshRunnable implements Runnable
{
    final IViewHandler handler;

    FinishRefreshRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.endTransaction();

        try {
            if (this.handler.shouldClientLog()) {
                this.handler.logSender.enqueue(this.handler.buildPlayEvent());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        this.handler.scheduleRefresh();
    }
}
