/*
 * Posted to the UI thread by LoginCheckTask when LOGIN is allowed: hides the wrong-network view
 * and re-enables the username, password and OK controls.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class LoginHideProgressTask implements Runnable {
	
	final LoginCheckTask task;
	
	LoginHideProgressTask(LoginCheckTask task) {
		this.task = task;		
	}

	@Override
	public final void run() {
		task.login.wrongNetworkView.setVisibility(View.GONE);

		task.login.usernameField.setEnabled(true);
		task.login.passwordField.setEnabled(true);
		task.login.okButton.setEnabled(true);
	}
}
