/*
 * Checks in the background whether the account allows login, then updates the login screen to
 * match.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.context.AccountFlag;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.async.BackgroundTask;

final class LoginPreCheckTask extends BackgroundTask
	{
		final Login login;

		LoginPreCheckTask(final Login login)
			{
				this.login = login;
			}

		@Override
		protected final Object doInBackground(final Object... params)
			{
				// When login is not allowed, the wrong-network view is shown and input is
				// disabled. The view changes go through runOnUiThread because Android views must
				// be changed on the UI thread.
				if (!AndroidUtility.isFeatureAllowed(AccountFlag.LOGIN, false))
					{
						this.login.runOnUiThread(new ShowLoginProgressRunnable(this));
					}
				else
					{
						if (AndroidUtility.isFeatureAllowed(AccountFlag.LOGIN, false))
							{
								this.login.runOnUiThread(new HideLoginProgressRunnable(this));
							}
					}
				return null;
			}

	}
