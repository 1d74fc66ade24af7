/*
 * Talks to a streaming session over HTTP through NetworkUtils. It resolves a live URL's redirect
 * to the real playback URL, sends teardown and keepalive requests by appending a path suffix, and
 * schedules a keepalive task on a single-thread scheduler. Network failures are printed and
 * swallowed.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.context.NetworkUtils;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BroadPeakHandler {
  ScheduledFuture keepAliveFuture;
  Runnable keepAliveTask;
  ScheduledExecutorService scheduler;
  String playbackUrl;

  public BroadPeakHandler() {
    keepAliveTask = new ScheduleTask(this);
    scheduler = Executors.newSingleThreadScheduledExecutor();
  }

  // Calls the session's keepalive endpoint
  static void sendKeepAlive(String url) {
    if (url != null && url.length() != 0) {
      url += "/keepalive";
      try {
        NetworkUtils.readText(url);
      } catch (HandlerException ex) {
        ex.printStackTrace();
      }
    }
  }

  public String getRealPlaybackUrl(String liveurl) {
    String realUrl = null;
    if (liveurl != null && liveurl.length() != 0) {
      try {
        // Stays null if the input is empty or the lookup fails, so callers must check the result.
        realUrl = NetworkUtils.resolveRedirect(liveurl);
      } catch (HandlerException ex) {
        ex.printStackTrace();
      }
    }
    return realUrl;
  }

  public void tearDown(String url) {
    if (url != null && url.length() != 0) {
      url += "/teardown";
      try {
        NetworkUtils.readText(url);
      } catch (HandlerException ex) {
        ex.printStackTrace();
      }
    }
  }

  public void startKeepAlive(String url) {
    if (keepAliveFuture != null) {
      // Any earlier pending run is cancelled without interrupting one in progress, so at most one
      // run stays scheduled.
      keepAliveFuture.cancel(false);
    }

    if (!scheduler.isShutdown() && !scheduler.isTerminated()) {
      playbackUrl = url;
      // Runs once, ten seconds from now; playbackUrl is stored first so it is in place when the
      // task runs.
      keepAliveFuture = scheduler.schedule(keepAliveTask, 10, TimeUnit.SECONDS);
    }
  }

  public void stopKeepAlive() {
    if (keepAliveFuture != null) {
      keepAliveFuture.cancel(false);
    }
  }
}
