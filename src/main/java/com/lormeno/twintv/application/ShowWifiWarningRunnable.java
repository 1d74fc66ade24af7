/*
 * Shows the Wi-Fi warning dialog on the player unless it is finishing. It uses the profile's
 * notice or built-in text, and WifiContinueClickListener and WifiCancelClickListener handle the
 * two buttons.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class ShowWifiWarningRunnable implements Runnable
	{
		final Player player;

		ShowWifiWarningRunnable(final Player player)
			{
				this.player = player;
			}

		@Override
		public final void run()
			{
				if (!this.player.isFinishing())
					{
						final SystemMessage notice = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_wifiWarning);
						final SystemMessage message = (notice == null) ? new SystemMessage(Application.getString(UiString.popupWifiTitle), Application.getString(UiString.popupWifiDescription), null) : notice;

						// The dialog is built only once and kept in player.overlayToken. Later
						// runs reuse it, so its title, help item and button texts come from the
						// first run.
						if (this.player.overlayToken == null)
							{
								final AlertDialog.Builder builder = new AlertDialog.Builder(this.player);
								builder.setMessage(message.getBody());
								builder.setCancelable(false);
								builder.setPositiveButton(Application.getString(UiString.popupWifiContinue), new WifiContinueClickListener(this));
								builder.setNegativeButton(Application.getString(UiString.popupWifiCancel), new WifiCancelClickListener(this));
								final PopupDialog popup = new PopupDialog(builder.create());
								this.player.overlayToken = popup;
								this.player.overlayToken.setTitle(message.getTitle());
								this.player.overlayToken.setHelpItem(message.getHelpButton());
								this.player.overlayToken.setDefaultIcon();
							}

						// Every run shows the stored dialog. The second argument tells show
						// whether the current message has a default help button.
						this.player.overlayToken.show(true, message.getDefaultHelpButton() != null);
					}
			}

	}
