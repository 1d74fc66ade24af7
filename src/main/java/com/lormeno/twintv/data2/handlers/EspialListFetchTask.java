/*
 * Background task that appends the handler's cached assets to the list it was given and returns
 * that same list object, so the caller sees the additions.
 */
package com.lormeno.twintv.data2.handlers;

import java.util.List;

import com.lormeno.twintv.data2.async.BackgroundTask;

final class EspialListFetchTask extends BackgroundTask {
    final EspialHandler handler;
    final List list;

    EspialListFetchTask(EspialHandler handler, List list) {
        this.handler = handler;
        this.list = list;
    }
    @Override
    protected final Object doInBackground(Object[] args) {
        this.list.addAll(handler.getCachedAssets());
        return this.list;
    }
}
