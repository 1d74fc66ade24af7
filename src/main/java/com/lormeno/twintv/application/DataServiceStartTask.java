/*
 * Broadcasts a content-changed notification through NotificationManager2 when run. It does so only
 * if the activity is not paused at that moment, so a delayed start does nothing for a paused
 * activity.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.NotificationManager2;

final class DataServiceStartTask implements Runnable {
    final TwinTVBaseActivity activity;

    @Override // java.lang.Runnable
    public final void run() {
        if (!this.activity.paused) {
            NotificationManager2.getInstance().post(new ContentChangedNotification(new ContentReference("")));
        }
    }

    DataServiceStartTask(TwinTVBaseActivity twinTVBaseActivity) {
        this.activity = twinTVBaseActivity;
    }
}
