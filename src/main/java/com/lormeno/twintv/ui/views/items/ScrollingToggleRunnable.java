/*
 * Lets the owner's info text scroll only when its measured text height exceeds the view's height.
 * Otherwise it clears the movement method.
 */
package com.lormeno.twintv.ui.views.items;

import android.text.method.ScrollingMovementMethod;

final class ScrollingToggleRunnable implements Runnable {

  final EpgEventView owner;

  ScrollingToggleRunnable(final EpgEventView view) {
    owner = view;
  }

  @Override
  public final void run() {
    if (EpgEventView.measureTextHeight(owner.infoView) > owner.infoView.getHeight()) {
      owner.infoView.setMovementMethod(ScrollingMovementMethod.getInstance());
      owner.infoView.setVerticalScrollBarEnabled(true);
      // The scrolling branch also switches to multi-line, while the other branch leaves the line
      // mode unchanged.
      owner.infoView.setSingleLine(false);
    } else {
      owner.infoView.setMovementMethod(null);
    }
  }
}
