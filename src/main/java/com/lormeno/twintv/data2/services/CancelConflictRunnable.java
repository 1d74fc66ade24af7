/*
 * Cancels notification 1234, the recording-conflict notification the broadcast receiver posts, but
 * only once the receiver has stored a context; before that it does nothing.
 */
package com.lormeno.twintv.data2.services;

import android.app.NotificationManager;
import android.content.Context;

final class CancelConflictRunnable implements Runnable {

    @Override
    public final void run() {
        if (TwinTVBroadcastReceiver.appContext != null) {
            NotificationManager notificationManager = (NotificationManager) TwinTVBroadcastReceiver.appContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1234);
        }        
    }

}
