/*
 * Shows a non-cancelable warning dialog with the given message and an OK button, replacing any
 * overlay the player already has.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class ShowDialogRunnable implements Runnable {
    final Player player;
    final String message;

    ShowDialogRunnable(Player player1, String s) {
        super();
        player = player1;
        message = s;
    }

    @Override
    public final void run() {
        // Nothing is shown once the activity is finishing.
        if (!player.isFinishing()) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(player);
            builder.setMessage(message);
            // Back cannot close it; only the OK button does.
            builder.setCancelable(false);
            builder.setPositiveButton(Application.getString(UiString.genOk), new DismissClickListener(this));
            // The old overlay is dismissed before the field is overwritten, so only one dialog
            // stays open.
            if (player.overlay != null) {
                player.overlay.dismiss();
            }
            player.overlay = new PopupDialog(builder.create());
            player.overlay.setTitle(Application.getString(UiString.genWarning));
            player.overlay.setDefaultIcon();
            player.overlay.show(true);
        }
    }
}
