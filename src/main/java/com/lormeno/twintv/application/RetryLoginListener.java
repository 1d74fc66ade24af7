/*
 * Retry-button handler for the login error dialog. It reruns the splash's current phase directly,
 * with no account reset first.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class RetryLoginListener implements DialogInterface.OnClickListener {
    final LoginErrorDialogTask task;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.task.splash.runCurrentPhase();
    }

    RetryLoginListener(LoginErrorDialogTask loginErrorDialogTask) {
        this.task = loginErrorDialogTask;
    }
}
