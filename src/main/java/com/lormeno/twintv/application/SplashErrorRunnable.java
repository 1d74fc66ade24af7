/*
 * Runnable that SplashStateTask hands to runOnUiThread to show the network error dialog for the
 * Splash screen.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.context.AndroidUtility;

final class SplashErrorRunnable implements Runnable {
	SplashErrorRunnable(Splash param) {
		this.splash = param;
	}

	public final void run() {
		AndroidUtility.showNetworkErrorDialog(this.splash);
	}

	private final Splash splash;
}
