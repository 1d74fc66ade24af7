/*
 * Loop run by each TaskExecutor thread: wait while paused, take the next entry, run its task and
 * fetch its result. It never exits; each failure is printed and the loop goes on.
 */
package com.lormeno.twintv.data2.async;

import android.annotation.SuppressLint;

import java.util.concurrent.CancellationException;

final class TaskWorker implements Runnable {

  final TaskExecutor pool;

  TaskWorker(final TaskExecutor pool) {
    this.pool = pool;
  }

  @SuppressLint("NewApi")
  @Override
  public final void run() {
    while (true) {
      try {
        synchronized (pool.paused) {
          // Checked once per pass, before take, so a pause set while this thread blocks in take
          // does not hold back the next entry.
          if (pool.paused.get()) {
            pool.paused.wait();
          }
        }
        TaskEntry entry = (TaskEntry) pool.queue.take();
        if (entry.task != null) {
          // A task built off the main thread runs its body here during execute, and getResult
          // returns the stored value; a delegated task's result call may throw, caught below.
          entry.task.execute(entry.args);
          entry.task.getResult();
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (CancellationException e) {
        // Can be safely ignored
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
