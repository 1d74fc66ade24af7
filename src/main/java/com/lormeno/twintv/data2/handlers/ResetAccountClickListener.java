/*
 * Dialog click listener that starts a ResetAccountTask in the background for any click, ignoring
 * which dialog and which button.
 */
package com.lormeno.twintv.data2.handlers;

import android.content.DialogInterface;

final class ResetAccountClickListener implements DialogInterface.OnClickListener {
    final ErrorDialogRunnable task;

    ResetAccountClickListener(ErrorDialogRunnable task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new ResetAccountTask(this).execute(new String[]{ "" });
    }
}
