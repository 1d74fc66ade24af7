/*
 * Shows a blocking network-problem dialog with a generic error title and body. Its single Exit
 * button finishes the splash through FinishActivityListener. Nothing is shown once the splash is
 * finishing.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class NetworkProblemDialogTask implements Runnable {
    final Splash splash;

    @Override // java.lang.Runnable
    public final void run() {
        // An Exception while building or showing the dialog is printed and swallowed rather than
        // passed on.
        try {
            if (!this.splash.isFinishing()) {
                SystemMessage systemMessage = new SystemMessage(Application.getString(UiString.genError), Application.getString(UiString.errNetworkProblems), null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this.splash);
                builder.setMessage(systemMessage.getBody());
                builder.setCancelable(false);
                builder.setPositiveButton(Application.getString(UiString.genExit), new FinishActivityListener(this));
                // The help button is read from the message built just above, and whether it exists
                // also sets show's second argument.
                if (systemMessage.getDefaultHelpButton() != null) {
                    builder.setNeutralButton(systemMessage.getDefaultHelpButton().getCode(), null);
                }
                PopupDialog popupDialog = new PopupDialog(builder.create());
                popupDialog.setTitle(systemMessage.getTitle());
                popupDialog.setHelpItem(systemMessage.getDefaultHelpButton());
                popupDialog.setDefaultIcon();
                popupDialog.show(true, systemMessage.getDefaultHelpButton() != null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    NetworkProblemDialogTask(Splash splash) {
        this.splash = splash;
    }
}
