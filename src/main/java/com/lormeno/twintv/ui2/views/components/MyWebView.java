/*
 * A WebView set up with JavaScript, DOM storage, wide viewport, zoom and logging clients. Its back
 * key walks the page history before falling through to normal key handling.
 */
package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initSettings();
	}

	public MyWebView(Context context) {
		super(context);
		
		initSettings();
	}

	private void initSettings() {
		setWebViewClient(new LoggingWebViewClient((byte) 0));
	    setWebChromeClient(new ConsoleLogChromeClient((byte) 0));
	    getSettings().setJavaScriptEnabled(true);
	    getSettings().setLoadWithOverviewMode(true);
	    getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	    getSettings().setDomStorageEnabled(true);
	    getSettings().setGeolocationEnabled(false);
	    
	    getSettings().setUseWideViewPort(true);	
	    getSettings().setSupportZoom(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retv = false;
		if (event.getAction()==KeyEvent.ACTION_DOWN){
			switch(keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if( canGoBack() ) {
						goBack();
						retv = true;
					}
					break;
			}
		}
		
		// Other keys, and a back key with no history left, fall through to the default WebView
		// handling.
		return retv || super.onKeyDown(keyCode, event);
	}
}
