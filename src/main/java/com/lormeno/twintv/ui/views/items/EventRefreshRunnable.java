package com.lormeno.twintv.ui.views.items;

/**
 * Failures are printed, not rethrown, to the posting thread.
 */
final class EventRefreshRunnable implements Runnable {

  final EpgEventView owner;

  EventRefreshRunnable(final EpgEventView view) {
    owner = view;
  }

  @Override
  public final void run() {
    try {
      EpgEventView.refreshViews(owner);
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }
}
