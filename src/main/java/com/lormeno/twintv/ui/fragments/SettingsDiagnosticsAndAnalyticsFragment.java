/*
 * Shows the diagnostics-and-analytics consent page: an HTML explanation in a WebView above a
 * two-choice radio group. The initially checked choice comes from the first household interface's
 * secondary state. onCreateView builds and styles the views, checks the button for that state, and
 * only then registers the fragment as the group's listener. Each later change of choice starts a
 * DiagnosticsAnalyticsTask with true for the agree button and false for the disagree button.
 */
package com.lormeno.twintv.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.TriState;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.vini.R;

public class SettingsDiagnosticsAndAnalyticsFragment extends TwinTVBaseFragment implements RadioGroup.OnCheckedChangeListener {

	View rootView;
	/**
	 * Value checked when the view is built. Its ordinal indexes the radio-button id array, so the
	 * constant read as true must come first, matching how onCheckedChanged maps radiobutton1 to
	 * true.
	 */
	private TrueFalse analyticsSetting;
	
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
		rootView = inflater.inflate(R.layout.settings_fragment_da, container, false);

		TextView templateTitle = (TextView)rootView.findViewById(R.id.page_diagnosticsAndAnalytics);
		TextView templateChoiceTrue = (TextView)rootView.findViewById(R.id.radiobutton1);
		TextView templateChoiceFalse = (TextView)rootView.findViewById(R.id.radiobutton2);
		
		templateChoiceTrue.setGravity(Gravity.CENTER_VERTICAL | RtlUtils.getStartGravity());
		templateChoiceFalse.setGravity(Gravity.CENTER_VERTICAL | RtlUtils.getStartGravity());
		templateTitle.setGravity(Gravity.CENTER);

		// Detached view that is never added to the layout; it only carries the toggleContainer
		// style and is handed to the styling of both radio labels.
		TextView view = new TextView(getActivity());
		IxletecStyler.applyStyle(view, "view", "toggleContainer", null, null);
		IxletecStyler.applyStyle(templateTitle, "label", null, "subtitle", null); 
		IxletecStyler.applyStyle(templateChoiceTrue, "label", null, "radio", view); 
		IxletecStyler.applyStyle(templateChoiceFalse, "label", null, "radio", view); 
		
		if (DisplayUtils.isTablet()) {
			// set the page title only when we run on a tablet
			TextView pageTitle = (TextView) getActivity().findViewById(R.id.page_title);
			if (pageTitle != null) {
				pageTitle.setText(Application.getString(UiString.settingsDiagAndAnaTitle));
			}
		}
		
		//get current analytics setting
		if(!(HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold() == null || HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getSecondaryState() == TriState.Undefined)){
			analyticsSetting = TrueFalse.valueOf(HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getSecondaryState().toString());
		}else{
			analyticsSetting = TrueFalse.True;
		}

		WebView webview = (WebView) rootView.findViewById(R.id.page_webview);
		String data = Application.getString(UiString.settingsDiagAndAna);

		webview.setWebViewClient(null);
		webview.clearCache(true);
		webview.clearHistory();
		webview.resumeTimers();
		// A blank document is loaded first with the same base URL, then the localized text, so the
		// view ends on the settings text.
		webview.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", "utf-8", null);
		webview.loadDataWithBaseURL("fake-url", data, "text/html", "utf-8", null);
		// Alpha 1 of 255 gives an almost fully transparent white background.
		webview.setBackgroundColor(Color.argb(1, 255, 255, 255));

		// load title
		TextView title_text = (TextView) rootView.findViewById(R.id.page_diagnosticsAndAnalytics);
		title_text.setText(Application.getString(UiString.settingsDiagAndAnaDlgTitle));
		
		RadioGroup choices = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		RadioButton choice1 = (RadioButton) rootView.findViewById(R.id.radiobutton1);
		RadioButton choice2 = (RadioButton) rootView.findViewById(R.id.radiobutton2);

		choice1.setText(Application.getString(UiString.genAgree));
		choice2.setText(Application.getString(UiString.genDisagree));
		
		final int choiceIds[] = { R.id.radiobutton1, R.id.radiobutton2 };
		// Checked before the listener is registered, so setting the stored value does not start a
		// DiagnosticsAnalyticsTask.
		choices.check(choiceIds[analyticsSetting.ordinal()]);
		choices.setOnCheckedChangeListener(this);
		
		return rootView;
	}
	
	@Override
	final ContentCatalog getAnalyticsScreen() {
		return new ContentCatalog(null, "SettingsDiagnosticsAndAnalytics", null);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		// Stays null for any id other than the two buttons, in which case no task is started.
		Boolean analytics = null;
		switch (id) {
		case R.id.radiobutton1:
			analytics = new Boolean(true);
			break;
		case R.id.radiobutton2:
			analytics = new Boolean(false);
			break;
		}
		if (analytics != null) {
			// A new task is created for every change and receives this fragment along with the
			// chosen value.
			new DiagnosticsAnalyticsTask(this, analytics).execute(new String[0]);
		}
	}
}
