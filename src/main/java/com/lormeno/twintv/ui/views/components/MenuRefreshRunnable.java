/*
 * Wraps a call to populateMenu on the given menu so it can be posted as a Runnable.
 */
package com.lormeno.twintv.ui.views.components;

final class MenuRefreshRunnable implements Runnable {
  final PersistentMenu menu;

  MenuRefreshRunnable(PersistentMenu menu) {
    this.menu = menu;
  }

  @Override
  public final void run() {
    menu.populateMenu();
  }
}
