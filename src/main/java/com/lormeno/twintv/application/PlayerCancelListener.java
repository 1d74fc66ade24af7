/*
 * When the dialog is cancelled, posts showInfoLayersTask to run after 5 seconds and hideVolumeTask
 * after 10 seconds on the page layout.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class PlayerCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Player player;

    PlayerCancelListener(Player player1) {
        super();
        player = player1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        player.pageLayout.postDelayed(player.showInfoLayersTask, 5000L);
        player.pageLayout.postDelayed(player.hideVolumeTask, 10000L);
    }
}
