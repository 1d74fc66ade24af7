/*
 * Message handler that routes a MessagePayload to its task, either finishing it with a result or
 * reporting cancellation.
 */
package com.lormeno.twintv.data2.async;

import android.os.Handler;
import android.os.Message;

final class TaskHandler extends Handler {

  /**
   * The no-argument Handler constructor binds to the looper of the creating thread.
   */
  TaskHandler() {
  }

  @SuppressWarnings("rawtypes")
  @Override
  public final void handleMessage(final Message message) {
    MessagePayload result = (MessagePayload) message.obj;
    switch (message.what) {
      // 1: deliver the result, 2: report cancellation
      case 1:
        result.executor.finish(result.args[0]);
        break;
      case 2:
        result.executor.onCancel();
        break;
      // Any other message code is ignored.
      default:
        break;
    }
  }
}
