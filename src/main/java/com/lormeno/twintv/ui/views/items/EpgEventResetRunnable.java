/*
 * Runnable that holds an EpgEventView and calls its resetView when it runs.
 */
package com.lormeno.twintv.ui.views.items;

/**
 * Clears the shown texts on the main thread, before the refresh that is posted after it.
 */
final class EpgEventResetRunnable implements Runnable {

  final EpgEventView owner;

  EpgEventResetRunnable(final EpgEventView view) {
    owner = view;
  }

  @Override
  public final void run() {
    owner.resetView();
  }
}
