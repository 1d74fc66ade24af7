package com.lormeno.twintv.application;

import android.view.View;

/**
 * Posted to the UI thread by LoginCheckTask when LOGIN is not allowed: shows the wrong-network
 * view and disables the username, password and OK controls.
 */
final class LoginShowProgressTask implements Runnable {
	
	final LoginCheckTask task;
	
	LoginShowProgressTask(LoginCheckTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.login.wrongNetworkView.setVisibility(View.VISIBLE);

		task.login.usernameField.setEnabled(false);
		task.login.passwordField.setEnabled(false);
		task.login.okButton.setEnabled(false);
	
	}
}
