/*
 * Marks the SubtitleWebView's page as loaded and then sends its stored custom style and UI-on-top
 * flag, which may have been set before the page existed.
 */
package com.drataza;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SubtitleWebViewClient extends WebViewClient {
    final SubtitleWebView webView;

    SubtitleWebViewClient(SubtitleWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This must come before setUiOnTop, which only sends its call once pageLoaded is true.
        this.webView.pageLoaded = true;
        this.webView.setCustomStyle(this.webView.customStyle);
        this.webView.setUiOnTop(this.webView.uiOnTop);
    }
}
