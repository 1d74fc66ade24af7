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
				switch (this.runnable.player.connectionState)
					{
					case init:
						Player.runInit(this.runnable.player);
						break;
					case wifiCheck1:
						Player.runWifiCheck1(this.runnable.player);
						break;
					case wifiCheck2:
						Player.runWifiCheck2(this.runnable.player);
						break;
					case playbackResourceCheck:
						Player.runPlaybackResourceCheck(this.runnable.player);
						break;
					case loggedInCheck:
						Player.runLoggedInCheck(this.runnable.player);
						break;
					case rightsCheck:
						Player.runRightsCheck(this.runnable.player);
						break;
					case eventRightsCheck:
						Player.runEventRightsCheck(this.runnable.player);
						break;
					case parentalRatingCheck:
						Player.runParentalRatingCheck(this.runnable.player);
						break;
					case finished:
						Player.runFinished(this.runnable.player);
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
