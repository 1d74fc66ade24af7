/*
 * Holds one exception and passes it to the manager's eventListener when run, on whatever thread
 * runs this Runnable.
 */
package com.drataza.lvmediaplayer;

/**
 * Tells the MediaDrm listener, on the main thread, of a DRM error.
 */
final class AnalyticsConsent implements Runnable {
	final WidevineDrmManager manager;
	final Exception error;
	AnalyticsConsent(final WidevineDrmManager manager, final Exception error) {
		this.manager = manager;
		this.error = error;
	}
	@Override
	public final void run() {
		manager.eventListener.onDrmSessionManagerError(error);
	}
}
