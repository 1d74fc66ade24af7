/*
 * Shows the wrong-network view on the login screen and disables the username, password and OK
 * controls so no login can be entered. HideLoginProgressRunnable reverses these changes.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class ShowLoginProgressRunnable implements Runnable
	{
		final LoginPreCheckTask task;

		ShowLoginProgressRunnable(final LoginPreCheckTask task)
			{
				this.task = task;
			}

		@Override
		public final void run()
			{
				this.task.login.wrongNetworkView.setVisibility(View.VISIBLE);
				this.task.login.usernameField.setEnabled(false);
				this.task.login.passwordField.setEnabled(false);
				this.task.login.okButton.setEnabled(false);
			}

	}
