/*
 * OK-button handler for the trial-expired or disabled household dialog. It starts a
 * ResetAccountOkTask, which resets the account and then reruns the splash's current phase.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class ResetAccountOkListener implements DialogInterface.OnClickListener {
    final LoginErrorDialogTask task;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        new ResetAccountOkTask(this).execute(new String[]{""});
    }

    ResetAccountOkListener(LoginErrorDialogTask loginErrorDialogTask) {
        this.task = loginErrorDialogTask;
    }
}
