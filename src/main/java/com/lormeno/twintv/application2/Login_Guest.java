/*
 * Entry screen that routes the user into one of several login flows and finishes successfully when
 * a flow reports success. The login button starts Login_Pair or Login with request code 1,
 * depending on the profile's login mode. The guest button either runs LoginGuestTask directly,
 * when there is exactly one active item, or opens Login_Anonymous with request code 1. The
 * alternate button toggles the profile's login mode and shows it on its label. A child activity's
 * OK result then drives finishWithSuccess through onActivityResult.
 */
package com.lormeno.twintv.application2;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.Login;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ProgramInfo;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.content.LoginMode;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

import java.util.List;

/**
 * Entry screen offering normal login, guest login and a login-mode toggle. When any child screen
 * returns OK, it finishes with "com.lormeno.twintv.LoginSucceeded" set to true.
 */
public class Login_Guest extends TwinTVBaseActivity implements View.OnClickListener
{
	TextView	helpText			= null;
	TextView	helpText2			= null;
	Button		loginButton			= null;
	Button		alternateLoginButton		= null;
	Button		guestLoginButton		= null;

	static void showSystemMessage(SystemMessage message)
	{
		boolean hasHelp;
		if (message.getDefaultHelpButton() != null && message.getDefaultHelpButton().getUrl() != null)
			hasHelp = true;
		else
			hasHelp = false;
		new PopupDialog(AndroidUtility.getCurrentActivity(), message.getBody(), message.getTitle(),
				hasHelp ? message.getDefaultHelpButton() : null, false).show(true, hasHelp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStyleSheet("css/screens/loginScreen.css");
		super.onCreate(savedInstanceState);
		if (AndroidUtility.isViewHandlerNotCreated())
		{
			AndroidUtility.restartApplication();
		}
		else
		{
			setContentView(R.layout.login_guest);
			helpText = (TextView) findViewById(R.id.page_text);
			helpText2 = (TextView) findViewById(R.id.page_text2);
			loginButton = (Button) findViewById(R.id.page_login);
			alternateLoginButton = (Button) findViewById(R.id.page_login_alternate);
			guestLoginButton = (Button) findViewById(R.id.page_guestlogin);
			// Only the listener wiring is null-guarded; the texts set below need every one of
			// these views to exist in the layout, or they throw NullPointerException.
			if (loginButton != null)
				loginButton.setOnClickListener(this);
			if (alternateLoginButton != null)
				alternateLoginButton.setOnClickListener(this);
			if (guestLoginButton != null)
				guestLoginButton.setOnClickListener(this);
			helpText.setText(Application.getString(UiString.loginLoginHelp));
			loginButton.setText(Application.getString(UiString.loginLogin));
			helpText2.setText(Application.getString(UiString.loginGuestHelp));
			guestLoginButton.setText(Application.getString(UiString.loginGuest));
			// The mode toggle is shown only when the lowercased string contains "qa"; otherwise it
			// stays hidden and its label is never filled.
			if("release".toLowerCase().contains("qa")) {
				alternateLoginButton.setVisibility(View.VISIBLE);
				showLoginMode();
			} else {
				alternateLoginButton.setVisibility(View.GONE);
			}

			styleViews();
		}
	}

	@Override
	protected final void initContent()
	{
		// Do nothing
	}

	@Override
	protected final void updateFeatureViews()
	{
		// Do nothing
	}

	@Override
	public final void updateRemotePlay()
	{
		return;

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return false;
    }

	private void showLoginMode() {
		// Shows the enum constant's name, for example "mode: pairingCode".
		alternateLoginButton.setText(String.format("mode: " + SessionData.getInstance().getProfile().getLoginMode().name()));
	}

	@Override
	public final BrowsePath getCurrentScreen()
	{
		return null;
	}

	@Override
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED, new Intent());
		super.onBackPressed();
	}

	@Override
	public void onClick(View arg0)
	{
		if (arg0.getId() == R.id.page_login)
		{
			// Any mode other than pairingCode falls through to Login; both use request code 1 so
			// onActivityResult picks up their result.
			if (SessionData.getInstance().getProfile().getLoginMode() == LoginMode.pairingCode)
			{
				startActivityForResult(new Intent(getApplicationContext(), Login_Pair.class), 1);
			}
			else
			{
				startActivityForResult(new Intent(getApplicationContext(), Login.class), 1);
			}
		}

		// Plain if rather than else-if, but the ids differ, so at most one branch runs per click.
		if (arg0.getId() == R.id.page_login_alternate)
		{
			// pairingCode switches to usernamePassword, and any other mode switches to
			// pairingCode; the mode is stored by enum name.
			if (SessionData.getInstance().getProfile().getLoginMode() == LoginMode.pairingCode)
			{
				SessionData.getInstance().getProfile().setLoginMode(LoginMode.usernamePassword.name());
			}
			else
			{
				SessionData.getInstance().getProfile().setLoginMode(LoginMode.pairingCode.name());
			}
			showLoginMode();

		} else if (arg0.getId() == R.id.page_guestlogin) {
			List<ProgramInfo> channels = SessionData.getInstance().getActiveItems();
			// Exactly one active item allows guest login in place, passing its URL prefix as
			// device type and its suffix as MAC; zero or several open Login_Anonymous.
			if(channels.size() == 1) {
				String deviceType = channels.get(0).getUrlPrefix();
				String mac = channels.get(0).getUrlSuffix();
				// Made unclickable so repeated taps can't start a second task.
				if (this.guestLoginButton != null) this.guestLoginButton.setClickable(false);
				LoginGuestTask loginTask = new LoginGuestTask(this);
				loginTask.execute(new String[]{deviceType, mac});
			} else {
				startActivityForResult(new Intent(getApplicationContext(), Login_Anonymous.class), 1);
			}
		}
	}

	/**
	 * Reports success to whoever started this screen, then closes it.
	 */
	final void finishWithSuccess()
	{
		Intent result = new Intent();
		result.putExtra("com.lormeno.twintv.LoginSucceeded", true);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public final void styleViews()
	{
		super.styleViews();

		// Without the styler, fixed text appearances are used; with it, CSS-like classes from the
		// screen's stylesheet are applied. Every view is null-guarded, so a layout lacking one is
		// skipped.
		if (!IxletecStyler.enabled)
		{
			if (helpText != null)
				helpText.setTextAppearance(this, R.style.form_title);
			if (helpText2 != null)
				helpText2.setTextAppearance(this, R.style.form_title);
			if (loginButton != null)
				loginButton.setTextAppearance(this, R.style.btn_sys);
			if (alternateLoginButton != null)
				alternateLoginButton.setTextAppearance(this, R.style.btn_sys);
			if (guestLoginButton != null)
				guestLoginButton.setTextAppearance(this, R.style.btn_sys);
		}
		else
		{
			if (helpText != null)
				IxletecStyler.applyStyle(helpText, "label", null, null, null);
			if (helpText2 != null)
				IxletecStyler.applyStyle(helpText2, "label", null, null, null);
			if (loginButton != null)
				IxletecStyler.applyStyle(loginButton, "button", null, "ok", null);
			if (alternateLoginButton != null)
				IxletecStyler.applyStyle(alternateLoginButton, "button", null, "ok", null);
			if (guestLoginButton != null)
				IxletecStyler.applyStyle(guestLoginButton, "button", null, "ok", null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		new StringBuilder("Splash.onActivityResult: requestCode=").append(requestCode).append("; resultCode=").append(resultCode);
		// Only RESULT_OK with request code 1, and no success flag set to false, completes login.
		// A cancelled child leaves this screen open.
		if (requestCode == 1 && resultCode == RESULT_OK
				&& (data == null || data.getBooleanExtra("com.lormeno.twintv.LoginSucceeded", true)))
		{
			finishWithSuccess();
		}
	}
}
