/*
 * Starts a new ExecuteStateTask to run the player's current start-up check.
 */
package com.lormeno.twintv.application;

final class StartStateRunnable implements Runnable
	{
		final Player player;

		StartStateRunnable(final Player player)
			{
				this.player = player;
			}

		@Override
		public final void run()
			{
				(new ExecuteStateTask(this)).execute(true, new String[] { "" });
			}

	}
