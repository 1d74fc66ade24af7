/*
 * Timer task that fires on the timer thread and hands the hiding of the back-to-live view to the
 * player's UI thread.
 */
package com.lormeno.twintv.application;

import java.util.TimerTask;

final class HideBackToLiveTimerTask extends TimerTask
	{
		final Player player;

		HideBackToLiveTimerTask(final Player player)
			{
				this.player = player;
			}

		@Override
		public final void run()
			{
				this.player.runOnUiThread(new HideBackToLiveRunnable(this));
			}

	}
