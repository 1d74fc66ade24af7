/*
 * Sends web page console messages to the Android log under the TWINTV tag with the source line
 * number appended. Errors go to the error level, every other level goes to info, and each message
 * is reported as handled.
 */
package com.lormeno.twintv.ui2.views.components;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class ConsoleLogChromeClient extends WebChromeClient {
  private ConsoleLogChromeClient() {
  }

  ConsoleLogChromeClient(byte b) {
    this();
  }

  @Override
  public final boolean onConsoleMessage(ConsoleMessage cm) {
    String msg = cm.message() + " -- line " + cm.lineNumber();
    switch (cm.messageLevel()) {
      case ERROR:
        Log.e("TWINTV", msg);
        break;
      default:
        Log.i("TWINTV", msg);
        break;
    }
    return true;
  }
}
