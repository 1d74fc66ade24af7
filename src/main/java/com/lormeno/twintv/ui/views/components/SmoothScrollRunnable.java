/*
 * Holds a MyListView and fixed horizontal and vertical offsets so a smoothScrollBy call can be
 * posted as a Runnable.
 */
package com.lormeno.twintv.ui.views.components;

final class SmoothScrollRunnable implements Runnable {
  final MyListView listView;
  final int dx;
  final int dy;

  SmoothScrollRunnable(MyListView view, int dx, int dy) {
    this.listView = view;
    this.dx = dx;
    this.dy = dy;
  }

  @Override
  public final void run() {
    listView.smoothScrollBy(dx, dy);
  }
}
