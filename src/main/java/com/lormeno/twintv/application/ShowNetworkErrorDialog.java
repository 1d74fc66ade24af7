/*
 * Shows a non-cancelable network error dialog on the current activity, replacing the player's
 * exitDialog. The text is the profile's NM_badNetwork message, or a fallback built from UI
 * strings. A help button is added only when the message defines one. Nothing is shown once the
 * player is finishing.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

/**
 * Show the network error dialog with a default message if none is provided
 */
final class ShowNetworkErrorDialog implements Runnable {
    final Player player;

    ShowNetworkErrorDialog(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (!player.isFinishing()) {
            SystemMessage systemMessage = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_badNetwork);
            if (systemMessage == null) {
                systemMessage = new SystemMessage(
                    Application.getString(UiString.genError),
                    Application.getString(UiString.NM_badNetwork), null
                );
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
            builder.setMessage(systemMessage.getBody());
            builder.setCancelable(false);
            if (systemMessage.getDefaultHelpButton() != null) {
                // The neutral button gets the help item's code as its label and no listener;
                // PopupDialog receives the help item itself.
                builder.setNeutralButton(systemMessage.getDefaultHelpButton().getCode(), null);
            }

            builder.setTitle(systemMessage.getTitle());
            builder.setIcon(R.drawable.icon);
            // Any exit dialog still on screen is dismissed before the field is overwritten, so
            // only one is kept.
            if (player.exitDialog != null && player.exitDialog.isShowing()) {
                player.exitDialog.dismiss();
            }

            player.exitDialog = new PopupDialog(builder.create());
            player.exitDialog.setHelpItem(systemMessage.getDefaultHelpButton());
            player.exitDialog.setDefaultIcon();
            // The second argument tells show whether a help button exists.
            player.exitDialog.show(true, systemMessage.getDefaultHelpButton() != null);
        }

    }

}
