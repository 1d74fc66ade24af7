/*
 * Cancel-button handler for an optional update. It skips the update and moves the splash on to its
 * next phase through advancePhase.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnClickListener {
    final UpdateDialogTask task;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.task.splash.advancePhase();
    }

    UpdateCancelListener(UpdateDialogTask updateDialogTask) {
        this.task = updateDialogTask;
    }
}
