package com.lormeno.twintv.application2;

/**
 * Runs NewHomeScreen.startHome and then restyles the views.
 */
final class HomeScreenStarter implements Runnable {
		
		final NewHomeScreen screen;
		
		HomeScreenStarter(NewHomeScreen screen) {
			this.screen = screen;
		}
		
		@Override
		public final void run() {
			NewHomeScreen.startHome(screen);
			screen.styleViews();
		}
}
