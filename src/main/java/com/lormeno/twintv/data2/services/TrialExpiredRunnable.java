/*
 * Shows the household trial-expired system message as a non-cancelable popup, but only when a
 * current activity exists and is not finishing. The positive button, labelled with the logout
 * string, starts LogoutTask through LogoutClickListener. The broadcast receiver posts this
 * runnable 500 ms after a trial broadcast arrives while the app is suspended.
 */
package com.lormeno.twintv.data2.services;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class TrialExpiredRunnable implements Runnable {

    @Override
    public final void run() {
        // show the trial expired message
        if ((AndroidUtility.getCurrentActivity() != null) && !AndroidUtility.getCurrentActivity().isFinishing()) {
            SystemMessage expiredInfo = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_householdTrialExpired);
            AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
            builder.setMessage(expiredInfo.getBody());
            // Not cancelable, so the user must log out or use the help button.
            builder.setCancelable(false);
            builder.setPositiveButton(Application.getString(UiString.settingsAccountLogout), new LogoutClickListener(this));

            // if the help button links to a URL, add a button that opens it
            if ((expiredInfo.getDefaultHelpButton() != null) && (expiredInfo.getDefaultHelpButton().getUrl() != null)) {
                // The neutral button is labelled with the help button's code rather than a UI
                // string.
                builder.setNeutralButton(expiredInfo.getDefaultHelpButton().getCode(), new OpenUrlClickListener(this, expiredInfo));
            }

            PopupDialog dialog = new PopupDialog(builder.create());
            dialog.setTitle(expiredInfo.getTitle());
            // Set even when the message has no default help button.
            dialog.setHelpItem(expiredInfo.getDefaultHelpButton());
            dialog.setDefaultIcon();
            dialog.show(true, false);
        }        
    }
}
