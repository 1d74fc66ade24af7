/*
 * On each volume bar change, applies the bar value divided by 100 and rounded (e.g. 250 gives 3),
 * then restarts the ten-second volume-hide timer.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.ui.views.components.VolumeListener;

final class PlayerVolumeListener implements VolumeListener {
	PlayerVolumeListener(Player param1) {
		this.player = param1;
	}

	public final void onVolumeChanged() {
		Player.setVolume(player, Math.round(player.volumeSeekBar.getVolume() / 100.0F));
		player.pageLayout.removeCallbacks(player.hideVolumeTask);
		player.pageLayout.postDelayed(player.hideVolumeTask, 10000);
	}

	private final Player player;
}
