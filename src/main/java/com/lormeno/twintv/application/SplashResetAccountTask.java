/*
 * Background task that resets the account through the first household interface. On completion it
 * marks a logout as pending and restarts the splash flow at the login phase.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.async.BackgroundTask;

final class SplashResetAccountTask extends BackgroundTask {
	SplashResetAccountTask(Splash param) {
		this.splash = param;
	}

	protected final Object doInBackground(Object[] params) {
		return resetAccount();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Splash.logoutPending = true;
		this.splash.phase = SplashStep.login;
		this.splash.runCurrentPhase();
	}

	/**
	 * Returns an empty string on success and null on HandlerException. onPostExecute ignores the
	 * result, so the login phase follows either way.
	 */
	private static String resetAccount() {
		try {
			HandlerRegistry.getInstance().getHouseholdInterfaces()[0].resetAccount(true);

			return "";
		}
		catch (HandlerException exception) {
			exception.printStackTrace();
		}
		return null;
	}

	private final Splash splash;
}
