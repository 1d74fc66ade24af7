/*
 * Runs one background computation per instance. execute calls onPreExecute on the caller's thread
 * and hands the FutureTask to an executor, where the worker runs doInBackground. Results and
 * cancellation come back as messages 1 and 2 to the TaskHandler made with the task, and that
 * handler's code decides when onPostExecute or onCancel runs. The shared cancelled flag lets
 * finish drop the result of a task that was cancelled in the meantime.
 */
package com.lormeno.twintv.data2.async;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AsyncTask-like base: doInBackground runs on the given executor, and the result or the
 * cancellation is delivered through TaskHandler on the thread that created the task.
 */
abstract class TaskBase {

  /** Runs tasks one after another. */
  static final Executor SERIAL = Executors.newSingleThreadExecutor();
  /** Runs tasks in parallel. */
  static final Executor THREAD_POOL = Executors.newCachedThreadPool();

  /**
   * Package-private so the worker can mark that it started. done posts a null result only while
   * this is still false.
   */
  final AtomicBoolean taskInvoked = new AtomicBoolean();
  private final AtomicBoolean cancelled = new AtomicBoolean();
  private final TaskHandler handler = new TaskHandler();
  private final WorkerCallable worker = new WorkerCallable(this);
  /**
   * Built after worker, so the callable it wraps already exists. A FutureTask runs at most once,
   * so each instance can do its work only once.
   */
  private final FutureTask future = new FutureTask(worker) {
    @Override
    protected void done() {
      // A task cancelled before it ran still reports back once.
      if (!taskInvoked.get()) {
        postResult(null);
      }
    }
  };

  protected abstract Object doInBackground(Object... args);

  protected void onPreExecute() {
  }

  protected void onPostExecute(Object result) {
  }

  protected void onCancel() {
  }

  final TaskBase execute(Executor executor, Object... args) {
    // onPreExecute runs synchronously before submission, so it finishes before doInBackground
    // starts.
    onPreExecute();
    // Args are stored before submission. Handing the task to the executor makes them visible to
    // the worker thread.
    worker.args = args;
    executor.execute(future);
    return this;
  }

  final Object postResult(Object result) {
    // Message 1 carries the task and its result. The result is also returned so the caller can
    // pass it on.
    handler.obtainMessage(1, new MessagePayload(this, result)).sendToTarget();
    return result;
  }

  final void finish(Object result) {
    // onPostExecute is skipped once cancel has set the flag, even if the result was computed
    // before that.
    if (!isCancelled()) {
      onPostExecute(result);
    }
  }

  final Object getResult() throws InterruptedException, ExecutionException {
    // Blocks until the task ends. It throws CancellationException if the task was cancelled, or
    // ExecutionException wrapping whatever doInBackground threw.
    return future.get();
  }

  final boolean cancel(boolean mayInterruptIfRunning) {
    // The flag is set first, so any finish that runs afterwards skips onPostExecute.
    cancelled.set(true);
    boolean result = future.cancel(mayInterruptIfRunning);
    // Message 2 is sent even when future.cancel returns false because the task had already
    // finished.
    handler.obtainMessage(2, new MessagePayload(this)).sendToTarget();
    return result;
  }

  final boolean isCancelled() {
    return cancelled.get();
  }
}
