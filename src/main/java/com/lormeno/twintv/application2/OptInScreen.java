/*
 * Shows either terms and conditions or diagnostics text in a WebView with agree and disagree
 * buttons; the intent's "mode" extra chooses which. Agree and disagree hand `true` or `false` to
 * `submitResult`, which runs an `OptInApprovalTask`. In terms mode, when a disagree system message
 * is configured, a non-cancelable dialog is shown first and its OK button is handled by
 * `OptInDismissListener`. `handleResult` turns the decision into the activity result and closes
 * the screen.
 */
package com.lormeno.twintv.application2;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

public class OptInScreen extends TwinTVBaseActivity implements View.OnClickListener {
	/**
	 * These two values are compared with the "mode" extra; any other mode leaves the title unset
	 * and the WebView content null.
	 */
	static String termsMode = "T&C";
	static String diagnosticsMode = "D&A";
	String mode;
	WebView optinWebView;
	TextView okButton;
	TextView cancelButton;
	TextView titleView;

	// reports the user's choice to the calling activity and closes the screen
	static void handleResult(OptInScreen screen, boolean accepted) {
		new StringBuilder("OptinScreen.handleResult for ").append(screen.mode).append(": ").append(accepted);
		Intent intent = new Intent();
		if (accepted) {
			screen.setResult(RESULT_OK, intent);
		}
		else {
			screen.setResult(RESULT_CANCELED, intent);
		}
		screen.finish();
	}

	static void showMessage(SystemMessage message) {
		// The help button is passed to the popup only when it has an action, and the same flag
		// tells `show` whether to offer it.
		boolean hasAction = message.getDefaultHelpButton() != null
				&& message.getDefaultHelpButton().getAction() != null;
		new PopupDialog(AndroidUtility.getCurrentActivity(), message.getBody(), message.getTitle(),
				hasAction ? message.getDefaultHelpButton() : null, false).show(true, hasAction);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStyleSheet("css/screens/optinScreen.css");

		super.onCreate(savedInstanceState);

		if (AndroidUtility.isViewHandlerNotCreated()) {
			AndroidUtility.restartApplication();
		}
		else {
			Bundle extras = getIntent().getExtras();

			mode = extras.getString("mode");

			setContentView(R.layout.optin);
			// `styleViews` already looks up both buttons, so the null checks below find only the
			// title and the WebView for the first time.
			styleViews();

			if (titleView == null) 
				titleView = (TextView) findViewById(R.id.page_title);
			if (optinWebView == null) 
				optinWebView = (WebView) findViewById(R.id.page_optin);
			if (okButton == null) 
				okButton = (TextView) findViewById(R.id.page_ok);
			if (cancelButton == null) 
				cancelButton = (TextView) findViewById(R.id.page_cancel);

			okButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);

			// On a phone in portrait the disagree button goes below agree; otherwise it sits
			// beside it.
			if (!DisplayUtils.isTablet()
					&& !DisplayUtils.isLandscape())
			{
				RelativeLayout.LayoutParams radioParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				radioParams.addRule(RelativeLayout.BELOW, R.id.page_ok);
				cancelButton.setLayoutParams(radioParams);
			}
			else
			{
				RelativeLayout.LayoutParams radioParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				radioParams.addRule(RtlUtils.getSecondIndex(), R.id.page_ok);
				cancelButton.setLayoutParams(radioParams);				
			}

			okButton.setText(Application.getString(UiString.genAgree));
			cancelButton.setText(Application.getString(UiString.genDisagree));

			String htmlContent = null;

			if (mode.equals(termsMode)) {
				titleView.setText(Application.getString(UiString.settingsTermsAndCondTitle));
				htmlContent = Application.getString(UiString.settingsTermsAndCond);
			}
			else if (mode.equals(diagnosticsMode)) {
				titleView.setText(Application.getString(UiString.settingsDiagAndAnaTitle));
				htmlContent = Application.getString(UiString.settingsDiagAndAna);
			}

			optinWebView.setWebViewClient(null);
			optinWebView.clearCache(true);
			optinWebView.clearHistory();
			optinWebView.resumeTimers();
			optinWebView.loadDataWithBaseURL("fake-url", "<html></html>",
					"text/html", "utf-8", null);
			optinWebView.loadDataWithBaseURL("fake-url", htmlContent,
					"text/html", "utf-8", null);
			// An alpha of 1 out of 255 makes the background almost fully transparent white.
			optinWebView.setBackgroundColor(Color.argb(1, 255, 255, 255));
		}
	}

	@Override
	public final void styleViews() {
		super.styleViews();
		
		if (okButton == null) 
			okButton = (TextView) findViewById(R.id.page_ok);
		if (cancelButton == null) 
			cancelButton = (TextView) findViewById(R.id.page_cancel);

		RelativeLayout fb = (RelativeLayout) findViewById(R.id.page_footerbar);
		if (!IxletecStyler.enabled) {
			if (okButton != null)
				okButton.setTextAppearance(this, R.style.btn_sys);
			if (cancelButton != null)
				cancelButton.setTextAppearance(this, R.style.btn_sys);
		}
		else {
			if (okButton != null) IxletecStyler.applyStyle(okButton, "button", null, null, null);
			if (cancelButton != null) IxletecStyler.applyStyle(cancelButton, "button", null, null, null);
			if (fb != null) IxletecStyler.applyStyle(fb, "view", null, "footerbar", null);
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected final void initContent() {
	}
	@Override
	protected final void updateFeatureViews() {
	}
	@Override
	public final void updateRemotePlay() {
	}
	

	@Override
	public void onBackPressed() {
		// True only in diagnostics mode while terms and conditions are enabled; back then switches
		// to terms mode and submits null instead of closing.
		if (!mode.equals(termsMode) && mode.equals(diagnosticsMode) && SessionData.getInstance().getProfile().isTermsAndConditionsEnabled()) {
			mode = termsMode;			
			submitResult(null);
		}
		else {
			super.onBackPressed();
		}		
	}

	@Override
	public final BrowsePath getCurrentScreen() {
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.page_ok) {
			// The button is made unclickable around the submit call and made clickable again right
			// after it returns.
			okButton.setClickable(false);
			submitResult(true);
			okButton.setClickable(true);
		}
		else if (v.getId() == R.id.page_cancel) {
			cancelButton.setClickable(false);
			SystemMessage disagree = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_termsAndCondDisagree);
			
			// The confirmation dialog appears only when disagreeing with terms and a disagree
			// message exists; every other disagree submits `false` directly.
			if (!mode.equals(termsMode) || disagree == null) {
				submitResult(false);
				cancelButton.setClickable(true);
			}
			else {
				AlertDialog.Builder alert = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
			
				alert.setMessage(disagree.getBody());
				alert.setCancelable(false);
				alert.setPositiveButton(Application.getString(UiString.genOk), new OptInDismissListener(this));
				
				if (disagree.getDefaultHelpButton() != null)
				{
					// The neutral button has no listener of its own; the help item is attached to
					// the popup below.
					alert.setNeutralButton(disagree.getDefaultHelpButton().getCode(), null);
				}
				
				alert.setTitle(disagree.getTitle());
				alert.setIcon(R.drawable.icon);
	
				exitDialog = new PopupDialog(alert.create());
				exitDialog.setHelpItem(disagree.getDefaultHelpButton());
				exitDialog.setDefaultIcon();
				exitDialog.show(true, disagree.getDefaultHelpButton() != null);
				cancelButton.setClickable(true);
			}
		}
	}

	private void submitResult(Boolean result) {
		OptInApprovalTask task = new OptInApprovalTask(this, result);

		task.execute(new String[0]);
	}
}
