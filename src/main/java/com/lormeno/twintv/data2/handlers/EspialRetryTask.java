/*
 * Background task that calls getCachedAssets on the handler reached through its retry runnable,
 * discards the assets, and returns null.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.async.BackgroundTask;

final class EspialRetryTask extends BackgroundTask {
    final EspialRetryRunnable retryRunnable;

    EspialRetryTask(EspialRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }
    @Override
    protected final Object doInBackground(Object[] args) {
        this.retryRunnable.handler.getCachedAssets();
        return null;
    }
}
