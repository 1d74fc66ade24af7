/*
 * WebChromeClient whose progress callback does nothing, so page-load progress is ignored.
 */
package com.lormeno.twintv.ui.dialogs;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class SilentWebChromeClient extends WebChromeClient
{

    public final void onProgressChanged(WebView webview, int i)
    {
    }
    
}
