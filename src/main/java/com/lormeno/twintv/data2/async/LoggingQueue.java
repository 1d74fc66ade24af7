/*
 * Buffers log lines and hands them to a LogBatchWriter on one background thread. A flush happens
 * at once when the buffer reaches its configured size, or after a configured idle delay since the
 * last entry. Both limits come from settings, with 20 entries and ten minutes as fallbacks.
 */
package com.lormeno.twintv.data2.async;

import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data2.api.LogBatchWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class LoggingQueue {
  private List queue;
  private LogBatchWriter logSink;
  private int queueSize;
  private ScheduledExecutorService executor;
  private ScheduledFuture flushTask;
  private int clearDelayMillis;

  public LoggingQueue(LogBatchWriter logSink) {
    try {
      queueSize = Integer.parseInt(Settings2.getConfig("LoggingInterface.queue_size", "20"));
    }
    catch (Exception ex) {
      ex.printStackTrace();
      queueSize = 20;
    }
    queue = new ArrayList(queueSize);
    this.logSink = logSink;

    executor = Executors.newSingleThreadScheduledExecutor();

    try {
      clearDelayMillis = Integer.parseInt(Settings2.getConfig("LoggingInterface.clear_queue_after", "600000"));
    }
    catch (Exception ex) {
      ex.printStackTrace();
      clearDelayMillis = 10*60*1000; // 10 min
    }
  }

  public final synchronized void enqueue(String entry) {
    synchronized (queue) {
      queue.add(entry);
      // Each new entry cancels the pending delayed flush, so the delay restarts from the latest
      // entry; e.g. with size 20 the twentieth entry triggers an immediate flush.
      if(queue.size()>=queueSize) {
        if(flushTask!=null) {
          flushTask.cancel(true);
        }
        executor.submit(new LogFlushRunnable(queue, logSink));
      }
      else {
        if(flushTask!=null) {
          flushTask.cancel(true);
        }
        flushTask = executor.schedule(new LogFlushRunnable(queue, logSink), clearDelayMillis, TimeUnit.MILLISECONDS);
      }
    }
  }

  public final void flush() {
    // Shutting down right after the submit lets this last flush run but rejects any later enqueue,
    // so this must be the final call.
    executor.submit(new LogFlushRunnable(queue, logSink));
    executor.shutdown();
  }
}
