/*
 * A web client for the help view. Every link the page tries to open is sent to an external viewer
 * instead of the embedded web view. The first finished page after HTML has been loaded clears the
 * back history.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class HelpWebViewClient extends WebViewClient {
    final DetailedHelpItemView view;

    HelpWebViewClient(DetailedHelpItemView detailedHelpItemView) {
        this.view = detailedHelpItemView;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        // The about:blank check stops a blank page from using up the flag. History is cleared only
        // once, when a real page finishes.
        if (this.view.htmlLoaded && !str.equals("about:blank")) {
            this.view.htmlLoaded = false;
            this.view.webView.clearHistory();
        }
        super.onPageFinished(webView, str);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        try {
            this.view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
        } catch (final ActivityNotFoundException e) {
            // No app can open this link; ignore the tap.
        }
        // Returning true keeps WebView from loading the URL itself, even when no activity could
        // open it.
        return true;
    }
}
