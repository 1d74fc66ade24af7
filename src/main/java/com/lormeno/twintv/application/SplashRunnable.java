/*
 * Starts a new SplashStateTask to run the splash's current phase.
 */
package com.lormeno.twintv.application;

final class SplashRunnable implements Runnable {
	SplashRunnable(Splash param) {
		this.splash = param;
	}

	public final void run() {
		new SplashStateTask(this).execute(new String[] { "" });
	}

	final Splash splash;
}
