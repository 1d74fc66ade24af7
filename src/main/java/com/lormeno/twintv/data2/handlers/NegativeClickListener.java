/*
 * Handles the close button of a message dialog. It cancels the dialog and records the message id,
 * so the next-dialog runnable skips that message. It then stops tracking the dialog and schedules
 * the handler's message load task one second later.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lormeno.twintv.data.context.AndroidUtility;

import java.util.concurrent.TimeUnit;

final class NegativeClickListener implements DialogInterface.OnClickListener
{
    final ShowMessageDialogRunnable parent;

    NegativeClickListener(ShowMessageDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.parent.handler.pendingRecordings.add(this.parent.message.getId());
        AndroidUtility.untrackDialog((AlertDialog) dialog);
        this.parent.handler.scheduler.schedule(this.parent.handler.messagesLoadTask, 1L, TimeUnit.SECONDS);
    }
}
