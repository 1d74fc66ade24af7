/*
 * Runs the sign-in screen: a username and password form whose OK button or keyboard done/Enter
 * starts a LoginTask with the typed values, plus an optional guest button. The guest path either
 * starts an AccountLoginTask straight away from the single active item or opens Login_Anonymous,
 * whose RESULT_OK finishes this screen with success. Each resume clears focus and runs
 * LoginCheckTask, and reaching a connected network runs LoginPreCheckTask. Success returns
 * RESULT_OK with the LoginSucceeded extra; back returns RESULT_CANCELED.
 */
package com.lormeno.twintv.application;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application2.Login_Anonymous;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ProgramInfo;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

import java.util.List;

public class Login extends TwinTVBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

	EditText usernameField, passwordField;
	Button okButton, guestButton;
	ZWTextView wrongNetworkView;

	// The help item is only handed to the dialog when it has a target
	static void showMessageDialog(SystemMessage message) {
		// hasAction also goes to show as its second argument, next to the body and title taken
		// from the message.
		boolean hasAction = message.getDefaultHelpButton() != null && message.getDefaultHelpButton().getUrl() != null;
		new PopupDialog(AndroidUtility.getCurrentActivity(), message.getBody(), message.getTitle(),
			hasAction ? message.getDefaultHelpButton() : null, false).show(true, hasAction);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStyleSheet("css/screens/loginScreen.css");
		super.onCreate(savedInstanceState);
		// Without a created view handler, no layout is set and the application is restarted,
		// leaving the view fields unassigned.
		if (AndroidUtility.isViewHandlerNotCreated()) {
			AndroidUtility.restartApplication();
		} else {
			setContentView(R.layout.login);
			RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.page_titlebar);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
			params.gravity = Gravity.CENTER;
			titleBar.setLayoutParams(params);

			usernameField = (EditText) findViewById(R.id.page_edit1);
			passwordField = (EditText) findViewById(R.id.page_edit2);
			okButton = (Button) findViewById(R.id.page_ok);
			guestButton = (Button) findViewById(R.id.page_guestlogin);
			wrongNetworkView = (ZWTextView) findViewById(R.id.page_login_wrong_network);
			TextView titleView = (TextView) findViewById(R.id.page_text);
			TextView forgottenView = (TextView) findViewById(R.id.page_login_forgotten);
			TextView forgottenPassword = (TextView) findViewById(R.id.page_password_forgotten);

			okButton.setOnClickListener(this);
			if (guestButton != null) {
				guestButton.setOnClickListener(this);
			}
			usernameField.setHint(Application.getString(UiString.loginHintOne));
			passwordField.setHint(Application.getString(UiString.loginHintTwo));
			titleView.setText(Application.getString(UiString.loginTitle));
			okButton.setText(Application.getString(UiString.genOk));
			guestButton.setText(Application.getString(UiString.loginGuest));
			List<ProgramInfo> items = SessionData.getInstance().getActiveItems();
			// The guest button shows only when the profile allows anonymous use and at least one
			// active item exists; with zero items it is hidden.
			if (SessionData.getInstance().getProfile().isAnonymousUsageAllowed() && items.size() > 0) {
				guestButton.setVisibility(View.VISIBLE);
			} else {
				guestButton.setVisibility(View.GONE);
			}
			wrongNetworkView.setText(Application.getString(UiString.loginWrongNetwork));
			passwordField.setOnEditorActionListener(this);
			// show links to 'forgot' site
			String forgottenTxt = Application.getString(UiString.loginForgotUsername);
			// Each recovery text that is null or empty hides its view; otherwise the text is
			// parsed as HTML and LinkMovementMethod makes its links respond to taps.
			String forgottenPass = Application.getString(UiString.loginForgotPassword);
			// forgotten
			if (forgottenTxt == null || forgottenTxt.length() == 0) {
				forgottenView.setVisibility(View.GONE);
			} else {
				if (!IxletecStyler.enabled) {
					// Without Ixletec the white color comes from the wrapping font tag. With Ixletec
					// the colour is left to the "link" style class.
					forgottenView.setText(Html.fromHtml("<font color='#FFFFFF'>" + forgottenTxt + "</font>"));
				} else {
					forgottenView.setText(Html.fromHtml(forgottenTxt));
				}
				forgottenView.setMovementMethod(LinkMovementMethod.getInstance());
			}
			if (forgottenPass == null || forgottenPass.length() == 0) {
				forgottenPassword.setVisibility(View.GONE);
			} else {
				if (!IxletecStyler.enabled) {
					forgottenPassword.setText(Html.fromHtml("<font color='#FFFFFF'>" + forgottenPass + "</font>"));
				} else {
					forgottenPassword.setText(Html.fromHtml(forgottenPass));
				}
				forgottenPassword.setMovementMethod(LinkMovementMethod.getInstance());
			}
			// Styling runs last here, after texts, hints and visibility are set; styleViews finds
			// its views by id.
			styleViews();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	final void finishWithSuccess() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("com.lormeno.twintv.LoginSucceeded", true);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	@Override
	protected final void initContent() {
	}

	@Override
	public final void updateRemotePlay() {
	}

	@Override
	public final BrowsePath getCurrentScreen() {
		return null;
	}

	/** Performs action when the device's back button is pressed */
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		setResult(Activity.RESULT_CANCELED, i);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.page_ok) {
			startLogin();
		} else if (v.getId() == R.id.page_guestlogin) {
			List<ProgramInfo> items = SessionData.getInstance().getActiveItems();
			// With exactly one active item, its URL prefix and suffix are sent as username and
			// password to AccountLoginTask and the guest button is made unclickable; with two or
			// more, the user picks in Login_Anonymous, started with request code 1.
			if (items.size() == 1) {
				String username = items.get(0).getUrlPrefix();
				String userpass = items.get(0).getUrlSuffix();
				if (guestButton != null) {
					guestButton.setClickable(false);
				}
				AccountLoginTask accountLoginTask = new AccountLoginTask(
					this);
				accountLoginTask.execute(new String[]{username,
					userpass});
			} else {
				startActivityForResult(new Intent(getApplicationContext(), Login_Anonymous.class), 1);
			}
		}
	}

	@Override
	public final void styleViews() {
		super.styleViews();
		TextView titleView = (TextView) findViewById(R.id.page_text);
		EditText usernameField = (EditText) findViewById(R.id.page_edit1);
		EditText passwordField = (EditText) findViewById(R.id.page_edit2);
		TextView forgottenView = (TextView) findViewById(R.id.page_login_forgotten);
		TextView forgottenPassword = (TextView) findViewById(R.id.page_password_forgotten);
		TextView wrongNetwork = (TextView) findViewById(R.id.page_login_wrong_network);
		Button okButton = (Button) findViewById(R.id.page_ok);
		titleView.setGravity(Gravity.CENTER);
		// Both fields are forced to one line with an ellipsis at the end, and the password field
		// is masked here rather than in onCreate.
		usernameField.setSingleLine(true);
		usernameField.setEllipsize(TextUtils.TruncateAt.END);
		usernameField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		passwordField.setSingleLine(true);
		passwordField.setEllipsize(TextUtils.TruncateAt.END);
		passwordField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// Without Ixletec, fixed text appearances apply; with it, each view gets a style class and
		// id, and the guest button reuses the ok id of the OK button.
		if (!IxletecStyler.enabled) {
			titleView.setTextAppearance(this, R.style.form_title);
			usernameField.setTextAppearance(this, R.style.edit_item);
			passwordField.setTextAppearance(this, R.style.edit_item);
			forgottenView.setTextAppearance(this, R.style.form_title);
			forgottenPassword.setTextAppearance(this, R.style.form_title);
			okButton.setTextAppearance(this, R.style.btn_sys);
			if (guestButton != null) {
				guestButton.setTextAppearance(this, R.style.btn_sys);
			}
		} else {
			IxletecStyler.applyStyle(titleView, "label", null, null, null);
			IxletecStyler.applyStyle(usernameField, "text-field", null, "username", null);
			IxletecStyler.applyStyle(passwordField, "text-field", null, "password", null);
			IxletecStyler.applyStyle(forgottenView, "label", "link", "forgotUsername", null);
			IxletecStyler.applyStyle(forgottenPassword, "label", "link", "forgotPassword", null);
			IxletecStyler.applyStyle(wrongNetwork, "label", null, null, null);
			IxletecStyler.applyStyle(okButton, "button", null, "ok", null);
			if (guestButton != null) {
				IxletecStyler.applyStyle(guestButton, "button", null, "ok", null);
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		// Both the IME done action and an Enter key event qualify. For key events only ACTION_DOWN
		// starts the login, so the matching ACTION_UP is consumed by returning true without a
		// second attempt; with a null event from the IME, the login starts directly.
		if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
				startLogin();
			result = true;
		}
		return result;
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including after coming back from Login_Anonymous or any other
		// started activity.
		usernameField.clearFocus();
		new LoginCheckTask(this).execute();
		super.onResume();
	}

	@Override
	protected final void onNetworkChanged(NetworkInfo networkInfo) {
		// Only a transition to CONNECTED triggers the pre-check; the base class is notified of
		// every change, including null info.
		if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
			new LoginPreCheckTask(this).execute();
		}
		super.onNetworkChanged(networkInfo);
	}

	private void startLogin() {
		// First read user name and user pwd and init login task
		String username = usernameField.getText().toString();
		String userpwd = passwordField.getText().toString();
		// Get the button and prevent clicking on it again
		View button = findViewById(R.id.page_ok);
		// The OK button is made unclickable before the task starts so repeated taps cannot start
		// parallel logins; the task receives the button.
		button.setClickable(false);
		new LoginTask(this, username, userpwd, button).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 5 with RESULT_OK and a true DeviceDeregistered extra retries the login with
		// whatever is still in the fields. Request code 1 is the Login_Anonymous result, and
		// RESULT_OK there ends this screen with success.
		if (requestCode == 5) {
			if (resultCode == Activity.RESULT_OK) {
				if (data.getBooleanExtra("com.lormeno.twintv.DeviceDeregistered", false)) {
					startLogin();
				}
			}
		} else if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				finishWithSuccess();
			}
		}
		// The base class sees every result, whether it was handled above or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected final void updateFeatureViews() {
	}

}
