/*
 * Reset-button handler for the login error dialog. It starts a ResetAccountLoginTask, which resets
 * the account in the background and then reruns the splash's current phase.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class ResetAccountListener implements DialogInterface.OnClickListener {
    final LoginErrorDialogTask task;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        new ResetAccountLoginTask(this).execute(new String[]{""});
    }

    ResetAccountListener(LoginErrorDialogTask loginErrorDialogTask) {
        this.task = loginErrorDialogTask;
    }
}
