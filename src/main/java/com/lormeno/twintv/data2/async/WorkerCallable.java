/*
 * Callable that runs a TaskBase body on a background thread: it marks the task invoked, lowers the
 * thread priority and passes the body's return value through postResult.
 */
package com.lormeno.twintv.data2.async;

import android.os.Process;

final class WorkerCallable extends BaseCallable {

  final TaskBase owner;

  WorkerCallable(final TaskBase owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final Object call() {
    owner.taskInvoked.set(true);
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    // args comes from BaseCallable and must be set before call runs.
    return owner.postResult(owner.doInBackground(args));
  }

}
