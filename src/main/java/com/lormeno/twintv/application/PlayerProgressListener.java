/*
 * Seeks the player when the progress bar reports a change.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.ui.views.components.VolumeListener;

final class PlayerProgressListener implements VolumeListener
	{
		final Player player;

		PlayerProgressListener(final Player player)
			{
				this.player = player;
			}

		@Override
		public final void onVolumeChanged()
			{
				// The bar value is divided by 10000 to get the seek fraction, so 2500 seeks to
				// 0.25.
				final float percentage = (float) (this.player.progressBar.getValue() / 10000.0);
				Player.seekPlayerTo(this.player, percentage);
        
				this.player.checkConnection();

				// The pending info-layers task is removed before it is posted again, so only one
				// run stays queued, due 5000 ms after the latest change.
				this.player.pageLayout.removeCallbacks(this.player.showInfoLayersTask);
				this.player.pageLayout.postDelayed(this.player.showInfoLayersTask, 5000L);
			}

	}
