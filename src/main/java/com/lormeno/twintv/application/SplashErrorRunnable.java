package com.lormeno.twintv.application;

import com.lormeno.twintv.data.common.AppUtils;

final class SplashErrorRunnable implements Runnable {
	SplashErrorRunnable(Splash param) {
		this.splash = param;
	}

	/**
	 * Posted to the UI thread when splash data loading fails.
	 */
	public final void run() {
		AppUtils.showNetworkErrorDialog(this.splash);
	}

	private final Splash splash;
}
