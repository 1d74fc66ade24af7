/*
 * Shows a reminder as a non-cancelable alert dialog on the given activity. The dialog has a read
 * button and, below emergency priority, a close button, and both listeners receive this runnable
 * to reach the handler and message. If the activity is finishing or destroyed, the message load is
 * scheduled again after two seconds instead.
 */
package com.lormeno.twintv.data2.handlers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;

import com.lormeno.twintv.data.entities.Priority;
import com.lormeno.twintv.data.entities.Reminder;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.ApplicationSettings;
import com.lormeno.twintv.ui2.popups.PopupDialog;

import java.util.concurrent.TimeUnit;

final class ShowMessageDialogRunnable implements Runnable
{
    final IViewHandler handler;
    final Activity activity;
    final Reminder message;

    ShowMessageDialogRunnable(IViewHandler handler1, Activity activity1, Reminder reminder) {
        this.handler = handler1;
        this.activity = activity1;
        this.message = reminder;
    }

    @Override
    @TargetApi(value = 17)
    public final void run() {
        // Only show the dialog while the activity is still alive, otherwise retry later
        if (!((Build.VERSION.SDK_INT < 17 || this.activity.isFinishing() || this.activity.isDestroyed()) && (Build.VERSION.SDK_INT >= 17 || this.activity.isFinishing()))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage(this.message.getSubtitle());
            // Not cancelable, so the dialog can be left only through its buttons, whose listeners
            // record the message id.
            builder.setCancelable(false);
            builder.setPositiveButton(ApplicationSettings.getString(UiString.genRead), new PositiveClickListener(this));
            // Any priority declared before emergency gets a close button; emergency messages get
            // only the read button.
            if (message
                    .getPriority()
                    .ordinal() < Priority.emergency.ordinal()) {
                builder.setNegativeButton(ApplicationSettings
                        .getString(UiString.genClose), new NegativeClickListener(this));
            }

            this.handler.currentDialog = new PopupDialog(builder.create());
            this.handler.currentDialog.suppress();
            this.handler.currentDialog.show(true);
        } else {
            this.handler.scheduler.schedule(this.handler.messagesLoadTask, 2L, TimeUnit.SECONDS);
        }
    }
}
