/*
 * Sends every link tapped in the about page's WebView to an external app through an ACTION_VIEW
 * intent instead of loading it in place, and wipes the WebView's back history each time a page
 * finishes loading.
 */
package com.lormeno.twintv.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormeno.twintv.data.context.AndroidUtility;

final class AboutWebViewClient extends WebViewClient {

    final SettingsAboutFragment fragment;

    AboutWebViewClient(final SettingsAboutFragment about) {

        this.fragment = about;
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {

        view.clearHistory();

        super.onPageFinished(view, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            AndroidUtility.getCurrentActivity().startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            // No app can open this link; ignore the tap.
        }

        // Returning true marks the URL as handled, so the WebView never navigates itself, even
        // when no app could open the link.
        return true;
    }

}
