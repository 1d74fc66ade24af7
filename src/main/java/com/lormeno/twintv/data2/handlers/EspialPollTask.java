/*
 * Background task that calls loadPurchases on the handler reached through its poll runnable and
 * returns null.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.async.BackgroundTask;

final class EspialPollTask extends BackgroundTask {
    final EspialPollRunnable pollRunnable;

    EspialPollTask(EspialPollRunnable pollRunnable) {
        this.pollRunnable = pollRunnable;
    }
    @Override
    protected final Object doInBackground(Object[] args) {
        this.pollRunnable.handler.loadPurchases();
        return null;
    }
}
