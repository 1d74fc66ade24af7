/*
 * Keeps link navigation inside the same WebView by loading the URL itself and reporting the load
 * as handled. Load errors are passed on to the default handling.
 */
package com.lormeno.twintv.ui2.views.components;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LoggingWebViewClient extends WebViewClient {

  private LoggingWebViewClient() {
  }

  LoggingWebViewClient(byte b) {
    this();
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    view.loadUrl(url);
    return true;
  }

  @Override
  public final void onReceivedError(WebView view, int errorCode, String description,
      String failingUrl) {
    new StringBuilder("errorCode: ")
        .append(errorCode)
        .append(" Description: ")
        .append(description)
        .append(" failingUrl: ")
        .append(failingUrl);
    super.onReceivedError(view, errorCode, description, failingUrl);
  }
}
