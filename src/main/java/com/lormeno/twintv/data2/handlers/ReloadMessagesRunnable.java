/*
 * Loads messages, then schedules the handler's emergency message task after the profile's session
 * timeout and keeps the returned future on the handler.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.SessionData;

import java.util.concurrent.TimeUnit;

final class ReloadMessagesRunnable implements Runnable
{
    final IViewHandler handler;

    ReloadMessagesRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.loadMessages();
        int timeoutMinutes;
        // A timeout of zero or less falls back to 60 minutes, so the task runs 3600 seconds later.
        if ((timeoutMinutes = SessionData.getInstance().getProfile().getSessionTimeout()) <= 0) {
            timeoutMinutes = 60;
        }

        if (!this.handler.scheduler.isShutdown() && !this.handler.scheduler.isTerminated()) {
            this.handler.messageRefreshFuture = this.handler.scheduler.schedule(this.handler.emergencyMessageTask, timeoutMinutes * 60, TimeUnit.SECONDS);
        }

    }
}
