/*
 * Shows the cellular-disabled dialog on the player. It uses the profile's notice when one exists
 * and built-in warning text otherwise. CellularOkClickListener handles the OK button and
 * CellularSettingsClickListener the settings button, and both hold this runnable to reach the
 * player. The dialog is wrapped in a PopupDialog and kept in player.cellularDialog.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class ShowCellularDisabledRunnable implements Runnable
	{
		final Player player;

		ShowCellularDisabledRunnable(final Player player)
			{
				this.player = player;
			}

		@Override
		public final void run()
			{
				// Nothing is shown once the player activity is finishing.
				if (!this.player.isFinishing())
					{
						final SystemMessage notice = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_cellularDisabled);
						final SystemMessage message = (notice == null) ? new SystemMessage(Application.getString(UiString.genWarning), Application.getString(UiString.popupCellularDisabledDesc), null) : notice;

						final AlertDialog.Builder builder = new AlertDialog.Builder(this.player);
						builder.setMessage(message.getBody());
						// Because the dialog is not cancelable, the back key does not close it and
						// the user has to choose a button.
						builder.setCancelable(false);
						builder.setPositiveButton(Application.getString(UiString.genOk), new CellularOkClickListener(this));
						builder.setNegativeButton(Application.getString(UiString.settingsTitle) + "...", new CellularSettingsClickListener(this));

						// A help button is added only when the message has a default help button.
						// It is labelled with that button's code and has no click listener.
						if (message.getDefaultHelpButton() != null)
							{
								builder.setNeutralButton(message.getDefaultHelpButton().getCode(), null);
							}
						// Each run builds a new dialog and replaces the previous reference.
						this.player.cellularDialog = new PopupDialog(builder.create());

						this.player.cellularDialog.setTitle(message.getTitle());
						this.player.cellularDialog.setDefaultIcon();
						this.player.cellularDialog.setHelpItem(message.getHelpButton());
						this.player.cellularDialog.show(true);
					}
			}

	}
