/*
 * Adapts a BackgroundTask to TaskBase by forwarding each TaskBase hook to the owner through
 * owner.self. Exceptions from the owner's hooks are printed and swallowed, so a failing
 * doInBackground yields a null result, and onPostExecute is skipped once the owner reports itself
 * cancelled.
 */
package com.lormeno.twintv.data2.async;

final class MainThreadTask extends TaskBase {

  final BackgroundTask owner;

  MainThreadTask(final BackgroundTask owner) {
    super();
    this.owner = owner;
  }

  @Override
  protected final Object doInBackground(Object... args) {
    Object result = null;
    try {
      result = owner.self.doInBackground(args);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  protected final void onPreExecute() {
    try {
      owner.self.onPreExecute();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected final void onPostExecute(final Object result) {
    if (!owner.self.isCancelled()) {
      try {
        owner.self.onPostExecute(result);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected final void onCancel() {
    try {
      owner.self.onCancel();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
