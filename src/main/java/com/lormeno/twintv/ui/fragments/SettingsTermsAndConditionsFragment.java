/*
 * Shows the localized terms-and-conditions text as HTML in a WebView and, on tablets, also sets
 * the activity's page title; getAnalyticsScreen names the screen for the base fragment.
 */
package com.lormeno.twintv.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.vini.R;

public class SettingsTermsAndConditionsFragment extends TwinTVBaseFragment {

	View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settings_fragment_tc, container, false);

		// page_title belongs to the activity layout and may be missing, hence the null check.
		if (DisplayUtils.isTablet()) {
			// set the page title only when we run on a tablet
			TextView pageTitle = (TextView) getActivity().findViewById(R.id.page_title);
			if (pageTitle != null) {
				pageTitle.setText(Application.getString(UiString.settingsTermsAndCondTitle));
			}
		}

		WebView webview = (WebView) rootView.findViewById(R.id.page_webview);
		String data = Application.getString(UiString.settingsTermsAndCond);

		webview.setWebViewClient(null);
		webview.clearCache(true);
		webview.clearHistory();
		webview.resumeTimers();
		// A blank document is loaded before the terms text with the same base URL, so the view
		// ends on the text.
		webview.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", "utf-8", null);
		webview.loadDataWithBaseURL("fake-url", data, "text/html", "utf-8", null);
		// Alpha 1 of 255 leaves the background nearly transparent white.
		webview.setBackgroundColor(Color.argb(1, 255, 255, 255));

		return rootView;
	}
	
	@Override
	final ContentCatalog getAnalyticsScreen() {
		return new ContentCatalog(null, "SettingsTermsAndConditions", null);
	}
}
