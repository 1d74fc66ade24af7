/*
 * Background task that calls loadPurchases on its handler directly and returns null, with no
 * runnable in between.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.async.BackgroundTask;

final class EspialUpdateTask extends BackgroundTask {
    final EspialHandler handler;

    EspialUpdateTask(EspialHandler handler) {
        this.handler = handler;
    }
    @Override protected final Object doInBackground(Object[] paramss) {
        handler.loadPurchases();
        return null;
    }
}
