/*
 * Runnable that calls requestLayout on the EpgEventView it was built with.
 */
package com.lormeno.twintv.ui.views.items;

final class LayoutRequestRunnable implements Runnable {

  final EpgEventView owner;

  LayoutRequestRunnable(final EpgEventView view) {
    owner = view;
  }

  @Override
  public final void run() {
    owner.requestLayout();
  }
}
