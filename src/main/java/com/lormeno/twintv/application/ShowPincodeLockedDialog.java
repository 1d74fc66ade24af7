/*
 * Tells the user that PIN entry is locked, using a non-cancelable dialog whose OK button dismisses
 * it. The profile's NM_pincodeLocked message is used when present, otherwise a warning built from
 * UI strings.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui2.popups.PopupDialog;

/**
 * Runnable that shows the PIN code locked dialog
 */
final class ShowPincodeLockedDialog implements Runnable {
    final Player player;

    ShowPincodeLockedDialog(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        SystemMessage systemMessage = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_pincodeLocked);
        if (systemMessage == null) {
            systemMessage = new SystemMessage(
                Application.getString(UiString.genWarning),
                Application.getString(UiString.popupPincodeErrLocked), null
            );
        }

        // Uses the player as the context, unlike ShowNetworkErrorDialog, which uses the current
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(player);
        builder.setMessage(systemMessage.getBody());
        // Not cancelable, so the dialog's buttons are the only way to close it.
        builder.setCancelable(false);
        builder.setPositiveButton(
            Application.getString(UiString.genOk),
            new DismissDialogClickListener(this)
        );

        if (systemMessage.getDefaultHelpButton() != null) {
            builder.setNeutralButton(systemMessage.getDefaultHelpButton().getCode(), null);
        }

        PopupDialog dialog = new PopupDialog(builder.create());
        // The title is set on the PopupDialog wrapper rather than on the builder.
        dialog.setTitle(systemMessage.getTitle());
        dialog.setHelpItem(systemMessage.getDefaultHelpButton());
        dialog.setDefaultIcon();
        // The second argument tells show whether a help button exists.
        dialog.show(true, systemMessage.getDefaultHelpButton() != null);
    }
}
