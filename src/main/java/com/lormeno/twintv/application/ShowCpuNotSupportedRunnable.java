/*
 * Tells the user, through Player.showSystemMessage, that the device CPU is not supported, unless
 * the player is finishing.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;

final class ShowCpuNotSupportedRunnable implements Runnable
	{
		final Player player;

		ShowCpuNotSupportedRunnable(final Player player)
			{
				this.player = player;
			}

		@Override
		public final void run()
			{
				if (!this.player.isFinishing())
					{
						final SystemMessage notice = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_cpuNotSupported);
						// The profile's notice for this case is preferred. Without one, an error
						// message is built from built-in strings.
						final SystemMessage message = (notice == null) ? new SystemMessage(Application.getString(UiString.genError), Application.getString(UiString.errCpuNotSupported), null) : notice;

						Player.showSystemMessage(this.player, message);
					}
			}

	}
