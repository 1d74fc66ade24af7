/*
 * Calls onDrmKeysLoaded on the manager's eventListener when run, on the thread that runs it.
 */
package com.drataza.lvmediaplayer;

/**
 * Tells the MediaDrm listener, on the main thread, that the keys are loaded.
 */
final class AnalyticsConsentTask implements Runnable {
	final WidevineDrmManager manager;
	AnalyticsConsentTask(final WidevineDrmManager manager) {
		this.manager = manager;
	}
	@Override
	public final void run() {
		manager.eventListener.onDrmKeysLoaded();
	}
}
