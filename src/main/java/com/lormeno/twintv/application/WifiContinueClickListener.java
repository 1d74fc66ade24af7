/*
 * Handles the continue button of the Wi-Fi warning. It only calls applySavedTitle on the player
 * that the owning runnable holds.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class WifiContinueClickListener implements DialogInterface.OnClickListener
	{
		final ShowWifiWarningRunnable owner;

		WifiContinueClickListener(final ShowWifiWarningRunnable owner)
			{
				this.owner = owner;
			}

		@Override
		public final void onClick(final DialogInterface dialog, final int selectedIndex)
			{
				this.owner.player.applySavedTitle();
			}

	}
