/*
 * Cancels notification 123, the reminder notification the broadcast receiver posts, but only once
 * the receiver has stored a context; before that it does nothing.
 */
package com.lormeno.twintv.data2.services;

import android.app.NotificationManager;
import android.content.Context;

final class CancelReminderRunnable implements Runnable {

    @Override
    public final void run() {
        if (TwinTVBroadcastReceiver.appContext != null) {
            NotificationManager notificationManager = (NotificationManager) TwinTVBroadcastReceiver.appContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(123);
        }        
    }

}
