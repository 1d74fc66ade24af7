/*
 * Handles the read button of a message dialog. Like the close button, it cancels the dialog,
 * records the message id and stops tracking the dialog. It then schedules the message load after
 * three seconds rather than one, and posts a show-message notification carrying the message.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Pair;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.NotificationKey;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;

import java.util.concurrent.TimeUnit;

final class PositiveClickListener implements DialogInterface.OnClickListener
{
    final ShowMessageDialogRunnable parent;

    PositiveClickListener(ShowMessageDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.parent.handler.pendingRecordings.add(this.parent.message.getId());
        AndroidUtility.untrackDialog((AlertDialog) dialog);
        this.parent.handler.scheduler.schedule(this.parent.handler.messagesLoadTask, 3L, TimeUnit.SECONDS);
        // The reminder travels under the item key, so receivers of NTF_SHOW_MESSAGE get the
        // message object itself.
        NotificationManager2.getInstance().post(new KeyedNotification(NotificationType.NTF_SHOW_MESSAGE, new Pair<>(NotificationKey.item, this.parent.message)));
    }
}
