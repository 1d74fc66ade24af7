/*
 * Shows the blocking bad-network dialog for the splash screen, unless the splash is already
 * finishing. The text comes from the session profile's NM_badNetwork notice when a session and a
 * profile exist; otherwise it uses a generic error title and body. The dialog is wrapped in a
 * PopupDialog and stored in splash.exitDialog, so the splash keeps a handle to it.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

final class BadNetworkDialogTask implements Runnable {
    final Splash splash;

    @Override // java.lang.Runnable
    public final void run() {
        SystemMessage systemMessage;
        if (!this.splash.isFinishing()) {
            if (SessionData.getInstance() == null || SessionData.getInstance().getProfile() == null) {
                systemMessage = null;
            } else {
                systemMessage = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_badNetwork);
            }
            // This also covers a profile that exists but has no message for this notice.
            if (systemMessage == null) {
                systemMessage = new SystemMessage(Application.getString(UiString.genError), Application.getString(UiString.NM_badNetwork), null);
            }
            // The builder is tied to AndroidUtility's current activity, not to the splash field.
            AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
            builder.setMessage(systemMessage.getBody());
            builder.setCancelable(false);
            // Only a message with a help button gets a neutral button. It is labelled with the
            // button's code and has no listener here: the help item goes to the PopupDialog
            // instead, and show's second argument tells it whether one exists.
            if (systemMessage.getDefaultHelpButton() != null) {
                builder.setNeutralButton(systemMessage.getDefaultHelpButton().getCode(), null);
            }
            builder.setTitle(systemMessage.getTitle());
            builder.setIcon(R.drawable.icon);
            this.splash.exitDialog = new PopupDialog(builder.create());
            this.splash.exitDialog.setHelpItem(systemMessage.getDefaultHelpButton());
            this.splash.exitDialog.setDefaultIcon();
            this.splash.exitDialog.show(true, systemMessage.getDefaultHelpButton() != null);
        }
    }

    BadNetworkDialogTask(Splash splash) {
        this.splash = splash;
    }
}
