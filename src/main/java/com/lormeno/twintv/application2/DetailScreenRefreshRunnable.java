/*
 * Wraps DetailScreen.updateDayControls so it can be passed wherever a Runnable is expected.
 */
package com.lormeno.twintv.application2;

final class DetailScreenRefreshRunnable implements Runnable {
   final DetailScreen screen;

   DetailScreenRefreshRunnable(DetailScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      this.screen.updateDayControls();
   }
}
