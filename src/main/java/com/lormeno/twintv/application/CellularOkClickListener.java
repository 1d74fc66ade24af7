/*
 * Handles the OK button of the cellular-disabled dialog. Its click does nothing, so pressing OK
 * only closes the dialog.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class CellularOkClickListener implements DialogInterface.OnClickListener
	{
		final ShowCellularDisabledRunnable owner;

		CellularOkClickListener(final ShowCellularDisabledRunnable owner)
			{
				this.owner = owner;
			}

		@Override
		public final void onClick(final DialogInterface dialog, final int selectedIndex)
			{
			}

	}
