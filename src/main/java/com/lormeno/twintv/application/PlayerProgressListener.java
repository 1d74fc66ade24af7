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
				final float percentage = (float) (this.player.progressBar.getProgress() / 10000.0);
				Player.seekToFraction(this.player, percentage);
        
				this.player.checkConnection();

				this.player.pageLayout.removeCallbacks(this.player.volumeHideRunnable);
				this.player.pageLayout.postDelayed(this.player.volumeHideRunnable, 5000L);
			}

	}
