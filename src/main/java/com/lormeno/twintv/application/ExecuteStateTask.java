/*
 * Runs one step of the player's start-up check sequence off the UI thread. The current
 * connectionState picks the step, and each case passes the player to one static Player check.
 * After the step, onPostExecute calls checkConnection and updateVolumeIcon on the player.
 * StartStateRunnable creates and starts this task, and the parameters it passes are not read here.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.async.BackgroundTask;

final class ExecuteStateTask extends BackgroundTask
	{

		final StartStateRunnable runnable;

		ExecuteStateTask(final StartStateRunnable runnable)
			{
				this.runnable = runnable;
			}

		@Override
		protected final Object doInBackground(final Object... params)
			{
				final PlayerState state = this.runnable.player.connectionState;
				final long start = System.currentTimeMillis();

				new StringBuilder().append(">>>Player: executeState " + this.runnable.player.connectionState.toString());
				// A state with no case here runs no check, but onPostExecute still refreshes the
				// connection and the volume icon.
				switch (this.runnable.player.connectionState)
					{
					case init:
						Player.checkCpuSupport(this.runnable.player);
						break;
					case wifiCheck1:
						Player.checkMobileWarning(this.runnable.player);
						break;
					case wifiCheck2:
						Player.checkMobileQuality(this.runnable.player);
						break;
					case playbackResourceCheck:
						Player.checkWifiOnly(this.runnable.player);
						break;
					case loggedInCheck:
						Player.checkLogin(this.runnable.player);
						break;
					case rightsCheck:
						Player.checkChannelRights(this.runnable.player);
						break;
					case eventRightsCheck:
						Player.checkEventRights(this.runnable.player);
						break;
					case parentalRatingCheck:
						Player.checkParentalRating(this.runnable.player);
						break;
					case finished:
						Player.postStartPlayback(this.runnable.player);
						break;
					}
				new StringBuilder().append("<<<Player: executeState " + state + " took " + (System.currentTimeMillis() - start));
				return null;
			}
		
		@Override
		protected final void onPostExecute(final Object result) 
		  {	  	
		    this.runnable.player.checkConnection();
		    this.runnable.player.updateVolumeIcon();
		  }

	}
