/*
 * Builds the About settings page: it inflates the layout, styles the version label with either a
 * fixed text style or IxletecStyler, and fills that label with the localized version caption and
 * the app version. The referral and disclaimer strings are rendered as HTML in two WebViews that
 * share one AboutWebViewClient. Each of those blocks, with its divider, is hidden when its string
 * is null or shorter than two characters. On tablets the page title in the hosting activity is
 * also set.
 */
package com.lormeno.twintv.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.vini.R;

public class SettingsAboutFragment extends TwinTVBaseFragment {

	private boolean initialized = false;
	View rootView;
	/**
	 * One client instance, bound to this fragment, is shared by both WebViews below.
	 */
	private WebViewClient webViewClient = new AboutWebViewClient(this);
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// The view is inflated without attaching it to container, because the fragment framework
		// adds the returned view itself.
		rootView = inflater.inflate(R.layout.settings_fragment_about, container, false);
		
		final TextView txtTitle = (TextView)rootView.findViewById(R.id.page_version);
		if(!IxletecStyler.enabled){
			txtTitle.setTextAppearance(getActivity(), R.style.page_settings_text);
		}else{
			IxletecStyler.applyStyle(txtTitle, "label", null, "version", null);
		}
		
		// The title view is looked up in the hosting activity's views, not in rootView, and is
		// skipped when that layout has no such view.
		if(DisplayUtils.isTablet()){
			TextView titleTextView = (TextView)getActivity().findViewById(R.id.page_title);
			if(titleTextView != null){
				titleTextView.setText(Application.getString(UiString.settingsAboutTitle));
			}
		}
		
		final TextView txtVersion = (TextView)rootView.findViewById(R.id.page_version);
		// The result is the caption text, one space, then the app version string.
		txtVersion.setText(Application.getString(UiString.settingsAboutVersion) + " " + AndroidUtility.getAppVersion());
		
		final WebView txtReferral = (WebView)rootView.findViewById(R.id.page_referral);
		String referral = Application.getString(UiString.settingsAboutReferral);
		// A string of length 0 or 1 counts as absent. For example, a single space hides the
		// referral WebView and its divider.
		if(referral == null || referral.length() < 2){
			rootView.findViewById(R.id.item_divider1).setVisibility(View.GONE);
			txtReferral.setVisibility(View.GONE);
		}else{
			txtReferral.setWebViewClient(webViewClient);
			txtReferral.resumeTimers();
			// An empty document is loaded first, then the referral HTML with the same base URL and
			// MIME type, so the second load replaces the first.
			txtReferral.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", "utf-8", null);
			txtReferral.loadDataWithBaseURL("fake-url", referral, "text/html", "utf-8", null);
			// An alpha of 1 out of 255 makes the WebView background almost fully transparent.
			txtReferral.setBackgroundColor(Color.argb(1, 255, 255, 255));
		}
		
		final WebView txtDisclaimer = (WebView)rootView.findViewById(R.id.page_disclaimer);
		String disclaimer = Application.getString(UiString.settingsAboutDisclaimer);
		if(disclaimer == null || disclaimer.length() < 2){
			rootView.findViewById(R.id.item_divider2).setVisibility(View.GONE);
			txtDisclaimer.setVisibility(View.GONE);
		}else{
			
			txtDisclaimer.setWebViewClient(webViewClient);
			txtDisclaimer.resumeTimers();
			txtDisclaimer.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", "UTF-8", null); 
			txtDisclaimer.loadDataWithBaseURL("fake-url", disclaimer, "text/html", "utf-8", null);
			
			txtDisclaimer.setBackgroundColor(Color.argb(1, 255, 255, 255));
		}
		
		
		return rootView;
	}

	@Override
	ContentCatalog getAnalyticsScreen() {
		// The analytics screen is identified only by the name "SettingsAbout"; the other arguments
		// are null.
		return new ContentCatalog(null, "SettingsAbout",null);
	}

}
