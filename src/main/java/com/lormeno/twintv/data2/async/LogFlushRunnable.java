/*
 * Hands a shared log list to a LogBatchWriter and then empties it, both under the list's lock.
 */
package com.lormeno.twintv.data2.async;

import com.lormeno.twintv.data2.api.LogBatchWriter;

import java.util.List;

final class LogFlushRunnable implements Runnable {

  private List logs;
  private LogBatchWriter logger;

  public LogFlushRunnable(final List logs, final LogBatchWriter logger) {
    this.logs = logs;
    this.logger = logger;
  }

  @Override
  public final void run() {
    synchronized (logs) {
      logger.startLogging(logs);
      // The writer gets the list itself, so it must finish with the lines before returning.
      logs.clear();
    }
  }

}
