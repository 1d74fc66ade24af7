/*
 * Sends a keep-alive for the handler's playbackUrl, cancels any pending keep-alive without
 * interrupting it, and schedules keepAliveTask ten seconds later unless the handler's scheduler is
 * shut down or terminated.
 */
package com.lormeno.twintv.data2.handlers;

import java.util.concurrent.TimeUnit;

final class ScheduleTask implements Runnable {
  final BroadPeakHandler handler;
  
  ScheduleTask(BroadPeakHandler handler) {
    this.handler = handler;
  }
  
  @Override
  public final void run() {
    BroadPeakHandler.sendKeepAlive(handler.playbackUrl);
    if (handler.keepAliveFuture != null) {
      handler.keepAliveFuture.cancel(false);
    }
    
    if (!handler.scheduler.isShutdown() && !handler.scheduler.isTerminated()) {
      handler.keepAliveFuture = handler.scheduler.schedule(handler.keepAliveTask, 10L, TimeUnit.SECONDS);
    }
  }
}
