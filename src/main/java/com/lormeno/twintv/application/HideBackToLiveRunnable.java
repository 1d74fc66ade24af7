/*
 * Hides the back-to-live page view on the player, and does nothing if the layout has no such view.
 * HideBackToLiveTimerTask runs it on the UI thread.
 */
package com.lormeno.twintv.application;

import android.view.View;

import com.lormeno.twintv.vini.R;

final class HideBackToLiveRunnable implements Runnable
	{
		final HideBackToLiveTimerTask task;

		HideBackToLiveRunnable(final HideBackToLiveTimerTask task)
			{
				this.task = task;
			}

		@Override
		public final void run()
		{
			if (this.task.player.findViewById(R.id.page_backToLive) != null)
				this.task.player.findViewById(R.id.page_backToLive).setVisibility(View.GONE);
		}

	}
