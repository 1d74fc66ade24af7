/*
 * Refreshes the handler's quota, then schedules channelsRefreshTask 600 seconds later and stores
 * its future on the handler.
 */
package com.lormeno.twintv.data2.handlers;

import java.util.concurrent.TimeUnit;

final class ViewKeepAliveRunnable implements Runnable {
    
    final IViewHandler handler;

    ViewKeepAliveRunnable(IViewHandler handlerIn) {
        handler = handlerIn;
        
    }

    @Override
    public final void run() {
        handler.refreshQuota();
        // Scheduling on a shut-down executor would throw RejectedExecutionException.
        if (!handler.scheduler.isShutdown() && !handler.scheduler.isTerminated()) {
            handler.channelsRefreshFuture = handler.scheduler.schedule(handler.channelsRefreshTask, 600L, TimeUnit.SECONDS);
        }
    }

}
