/*
 * When the dialog is dismissed, posts the player's info-layer task after five seconds and its
 * volume-hide task after ten, both on pageLayout.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class PlayerDismissListener implements DialogInterface.OnDismissListener {
	PlayerDismissListener(Player param1) {
		this.player = param1;
	}

	public final void onDismiss(DialogInterface dialog) {
		player.pageLayout.postDelayed(player.showInfoLayersTask, 5000);
		player.pageLayout.postDelayed(player.hideVolumeTask, 10000);
	}

	private final Player player;
}
