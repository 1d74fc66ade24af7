/*
 * Sends a keep-session-alive request to the operator endpoint, then reschedules the handler's
 * household refresh task in place of any pending one.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data2.async.BackgroundTask;

import java.util.concurrent.TimeUnit;

final class KeepAliveTask extends BackgroundTask
{
    final KeepAliveStarter starter;

    KeepAliveTask(KeepAliveStarter starter) {
        this.starter = starter;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.sendKeepAlive();
    }

    private String sendKeepAlive() {
        String url = Settings2.getConfig("iview.im_root_http", null);
        // The URL carries the handler's read key as CONTENT_READ_KEY; its root comes from the
        // im_root_http config setting, with null as the default.
        url = IViewHandler.getIMRootOperator(url, "Operator") + "?ACTION=keepSessionAlive&CONTENT_READ_KEY=" + this.starter.handler.readKey;
        boolean success = false;

        try {
            this.starter.handler.sendSimpleRequest(url);
            success = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Cancels the stored future without interrupting it if it is already running, so the one
        // scheduled below takes its place.
        if (this.starter.handler.householdRefreshFuture != null) {
            this.starter.handler.householdRefreshFuture.cancel(false);
        }

        if (!this.starter.handler.scheduler.isShutdown() && !this.starter.handler.scheduler.isTerminated()) {
            // Retry sooner when the keep-alive failed
            long delay;
            // After a successful request the next run waits 1500 seconds; after a failure it waits
            // only 60.
            if (success) {
                delay = 1500L;
            } else {
                delay = 60L;
            }

            this.starter.handler.householdRefreshFuture = this.starter.handler.scheduler.schedule(this.starter.handler.householdRefreshTask, delay, TimeUnit.SECONDS);
        }

        return null;
    }
}
