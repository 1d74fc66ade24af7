/*
 * Handles the settings button of the cellular-disabled dialog. It opens a settings screen from the
 * player activity that its owner runnable holds.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;
import android.content.Intent;

import com.lormeno.twintv.ui.util.DisplayUtils;

final class CellularSettingsClickListener implements DialogInterface.OnClickListener
	{
		final ShowCellularDisabledRunnable owner;

		CellularSettingsClickListener(final ShowCellularDisabledRunnable owner)
			{
				this.owner = owner;
			}

		@Override
		public final void onClick(final DialogInterface dialog, final int selectedIndex)
			{
				// Tablets open SettingsMain with the extra "index" set to 3. Other devices open
				// SettingsViewOptions with no extras.
				if (DisplayUtils.isTablet())
					{
						final Intent intent = new Intent(this.owner.player, SettingsMain.class);
						intent.putExtra("index", 3);
						this.owner.player.startActivity(intent);
					}
				else
					{
						final Intent intent = new Intent(this.owner.player, SettingsViewOptions.class);
						this.owner.player.startActivity(intent);
					}
			}

	}
