/*
 * Runs a cached-asset task and calls getResult on it; caught exceptions are only printed, so the
 * check below still runs after a failure.
 */
package com.lormeno.twintv.data2.handlers;

import java.util.concurrent.ExecutionException;

final class EspialRetryRunnable implements Runnable {
    final EspialHandler handler;

    EspialRetryRunnable(EspialHandler handler) {
        this.handler = handler;
    }
    @Override public final void run() {
        try {
            new EspialRetryTask(this).execute(new String[0]).getResult();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Reposts the sync task 60000 ms (one minute) later only while a household is set and not
        // locked; otherwise the retry loop stops.
        if ((this.handler.household != null) && (this.handler.household.isLocked() == false)) {
            EspialHandler.handler.postDelayed(handler.syncTask, 60000L);
        }
    }
}
