/*
 * Runnable that removes the background drawable of the EpgEventView given to its constructor.
 */
package com.lormeno.twintv.ui.views.items;

final class BackgroundClearRunnable implements Runnable {

  final EpgEventView owner;

  BackgroundClearRunnable(final EpgEventView view) {
    owner = view;
  }

  @Override
  public final void run() {
    owner.setBackgroundDrawable(null);
  }
}
