/*
 * Handles the cancel button of the Wi-Fi warning. It cancels the dialog, then posts the player's
 * retryTask to the player's handler so it runs on that handler's thread.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class WifiCancelClickListener implements DialogInterface.OnClickListener
	{
		final ShowWifiWarningRunnable owner;

		WifiCancelClickListener(final ShowWifiWarningRunnable owner)
		{
			this.owner = owner;
		}

		@Override
		public final void onClick(final DialogInterface dialog, final int selectedIndex)
			{
				dialog.cancel();
				this.owner.player.handler.post(this.owner.player.retryTask);
			}

	}
