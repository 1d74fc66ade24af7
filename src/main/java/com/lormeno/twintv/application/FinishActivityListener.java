/*
 * Click handler that closes the splash screen owned by the NetworkProblemDialogTask it was created
 * for; that task uses it for its Exit button.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
    final NetworkProblemDialogTask task;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.task.splash.finish();
    }

    FinishActivityListener(NetworkProblemDialogTask networkProblemDialogTask) {
        this.task = networkProblemDialogTask;
    }
}
