package com.lormeno.twintv.ui2.views.components;

/**
 * Wraps requestScrollReset so it can run as a posted task.
 */
final class DeferredScrollRunnable implements Runnable {
  final RemoteScrollView scrollView;

  DeferredScrollRunnable(RemoteScrollView remoteScrollView) {
    this.scrollView = remoteScrollView;
  }

  @Override public final void run() {
    RemoteScrollView.requestScrollReset(this.scrollView);
  }
}
