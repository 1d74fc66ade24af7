/*
 * Calls the owner's onPostExecute with its result field as read when this runs.
 */
package com.lormeno.twintv.data2.async;

final class PostExecuteRunnable implements Runnable {

  final BackgroundTask owner;

  PostExecuteRunnable(final BackgroundTask owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.onPostExecute(owner.result);
  }

}
