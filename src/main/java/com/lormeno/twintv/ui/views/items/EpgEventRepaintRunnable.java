/*
 * Repaints its EpgEventView by invalidating it and then calling EpgEventView.refreshViews and
 * refreshInfoIcons, in that order.
 */
package com.lormeno.twintv.ui.views.items;

final class EpgEventRepaintRunnable implements Runnable {

  final EpgEventView owner;

  EpgEventRepaintRunnable(final EpgEventView view) {
    owner = view;
  }

  @Override
  public final void run() {
    owner.invalidate();
    EpgEventView.refreshViews(owner);
    EpgEventView.refreshInfoIcons(owner);
  }
}
