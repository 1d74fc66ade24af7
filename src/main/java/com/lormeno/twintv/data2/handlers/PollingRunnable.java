/*
 * Loops about once a second until the scheduler stops. Each pass moves the handler's logging
 * seconds counter one step toward zero, and logging times are saved every few minutes and on
 * interrupt.
 */
package com.lormeno.twintv.data2.handlers;

final class PollingRunnable implements Runnable
{

    private int tickCount;
    final IViewHandler handler;

    PollingRunnable(IViewHandler handler) {
        this.handler = handler;
        this.tickCount = 0;
    }

    @Override
    public final void run() {
        while(!this.handler.scheduler.isShutdown() && !this.handler.scheduler.isTerminated()) {
            try {
                // Count the logging window down (or up) towards zero once per second
                if (this.handler.loggingSecondsLeft > 0L) {
                    --this.handler.loggingSecondsLeft;
                } else if (this.handler.loggingSecondsLeft < 0L) {
                    ++this.handler.loggingSecondsLeft;
                } else {
                    // At zero the call is made only for its effect on the handler; its result is
                    // ignored.
                    this.handler.shouldClientLog();
                }

                Thread.sleep(1000L);
                ++this.tickCount;
                // Saves on the 301st tick, which with one-second sleeps is roughly every five
                // minutes.
                if (this.tickCount > 300) {
                    this.tickCount = 0;
                    this.handler.saveLoggingTimes();
                }
            } catch (InterruptedException exception) {
                this.handler.saveLoggingTimes();
                exception.printStackTrace();
                break;
            }
        }

    }
}
