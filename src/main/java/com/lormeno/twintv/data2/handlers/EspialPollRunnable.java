/*
 * Runs a purchase-loading task and calls getResult on it; caught exceptions are only printed, so
 * the rescheduling below still happens after a failure.
 */
package com.lormeno.twintv.data2.handlers;

import java.util.concurrent.ExecutionException;

final class EspialPollRunnable implements Runnable {
    final EspialHandler handler;

    EspialPollRunnable(EspialHandler handler) {
        this.handler = handler;
    }
    @Override public final void run() {
        try {
            new EspialPollTask(this).execute(new String[0]).getResult();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Reposts the refresh task 1800000 ms (30 minutes) later only while a household is set and
        // not locked, so a locked or missing household ends the polling loop.
        if ((this.handler.household != null) && (this.handler.household.isLocked() == false)) {
            EspialHandler.handler.postDelayed(handler.refreshTask, 1800000L);
        }
    }
}
