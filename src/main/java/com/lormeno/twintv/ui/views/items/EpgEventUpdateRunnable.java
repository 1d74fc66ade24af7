/*
 * On run, invalidates the held EpgEventView and then refreshes its views and info icons through
 * EpgEventView's static helpers.
 */
package com.lormeno.twintv.ui.views.items;

final class EpgEventUpdateRunnable implements Runnable {

  final EpgEventView owner;

  EpgEventUpdateRunnable(final EpgEventView view) {
    owner = view;
  }

  @Override
  public final void run() {
    owner.invalidate();
    EpgEventView.refreshViews(owner);
    EpgEventView.refreshInfoIcons(owner);
  }
}
