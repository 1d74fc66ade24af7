/*
 * Runs EpgChannelView.updateCatchupState on its view. Any exception is printed and swallowed, so
 * it never leaves run.
 */
package com.lormeno.twintv.ui.views.items;

final class ChannelRefreshRunnable implements Runnable {

  final EpgChannelView owner;

  ChannelRefreshRunnable(final EpgChannelView view) {
    owner = view;
  }

  @Override
  public final void run() {
    try {
      EpgChannelView.updateCatchupState(owner);
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }
}
