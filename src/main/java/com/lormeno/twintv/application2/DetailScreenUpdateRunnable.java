package com.lormeno.twintv.application2;

final class DetailScreenUpdateRunnable implements Runnable {
	final DetailScreen screen;
	
	DetailScreenUpdateRunnable(DetailScreen screen) {
		this.screen = screen;
	}

	/**
	 * Runs DetailScreenNotifyRunnable so it can be posted as a Runnable.
	 */
	@Override
	public final void run() {
		new DetailScreenNotifyRunnable(this.screen).run();
	}
}
