/*
 * Undoes ShowLoginProgressRunnable. It hides the wrong-network view and re-enables the username,
 * password and OK controls on the login screen.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class HideLoginProgressRunnable implements Runnable
	{
		final LoginPreCheckTask task;

		HideLoginProgressRunnable(final LoginPreCheckTask task)
			{
				this.task = task;
			}

		@Override
		public final void run()
			{
				this.task.login.wrongNetworkView.setVisibility(View.GONE);
				this.task.login.usernameField.setEnabled(true);
				this.task.login.passwordField.setEnabled(true);
				this.task.login.okButton.setEnabled(true);
			}

	}
