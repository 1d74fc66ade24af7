/*
 * Pairing-code login screen whose result tells the caller whether login succeeded. onCreate wires
 * the title, the code field and the buttons, and limits input to six upper-case characters. OK, or
 * Done/Enter in the field, calls submitCode, which hands the code and the OK view to
 * LoginPairTask. Cancel returns RESULT_OK with "com.lormeno.twintv.LoginSucceeded" false, which
 * Login_Guest treats as not logged in; the back key returns RESULT_CANCELED.
 */
package com.lormeno.twintv.application2;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

/**
 * Result contract: RESULT_OK carries the "com.lormeno.twintv.LoginSucceeded" flag, true on success
 * and false on cancel.
 */
public class Login_Pair extends TwinTVBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener
{
	TextView	titleText		= null;
	EditText	codeEdit		= null;
	Button		okButton		= null;
	Button		cancelButton	= null;

	static void showSystemMessage(SystemMessage message)
	{
		// The help button is passed on only when it has a URL; otherwise the popup shows no help.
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
		setStyleSheet("css/screens/pairScreen.css");

		super.onCreate(savedInstanceState);
		// Without a view handler the app restarts and the views stay null.
		if (AndroidUtility.isViewHandlerNotCreated())
		{
			AndroidUtility.restartApplication();
		}
		else
		{
			setContentView(R.layout.login_pair);
			if (titleText == null)
				titleText = (TextView) findViewById(R.id.page_text);
			if (codeEdit == null)
				codeEdit = (EditText) findViewById(R.id.page_edit);
			if (okButton == null)
				okButton = (Button) findViewById(R.id.page_ok);
			if (cancelButton == null)
				cancelButton = (Button) findViewById(R.id.page_cancel);

			okButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);

			titleText.setText(Application.getString(UiString.loginPairTitle));
			codeEdit.setHint(Application.getString(UiString.loginPairHint));
			okButton.setText(Application.getString(UiString.loginPairOK));
			cancelButton.setText(Application.getString(UiString.genCancel));
			codeEdit.setOnEditorActionListener(this);
			// Input is upper-cased first and then cut to six characters, so typing "ab12cd3"
			// leaves "AB12CD".
			codeEdit.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(6) });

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
		if (arg0.getId() == R.id.page_ok)
		{
			submitCode();
		}
		else if (arg0.getId() == R.id.page_cancel)
		{
			// Cancel still returns RESULT_OK, but with the success flag false, so a caller must
			// check the flag rather than the result code.
			finishWithResult(false);
		}
	}

	private void submitCode()
	{
		// Disable the OK button to prevent repeated submissions
		String code = codeEdit.getText().toString();
		// The OK view is fetched by id and passed to the task along with the code.
		View okBtn = findViewById(R.id.page_ok);
		okBtn.setClickable(false);
		new LoginPairTask(this, code, okBtn).execute(new String[] { });
	}

	void finishWithResult(boolean succeeded)
	{
		Intent result = new Intent();
		result.putExtra("com.lormeno.twintv.LoginSucceeded", succeeded);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean handled = false;
		// Done arrives with a null event and submits at once; for Enter, only the key-down
		// submits, so one press doesn't start two tasks, but the key-up is still reported as
		// handled.
		if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
		{
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
				submitCode();
			handled = true;
		}

		return handled;
	}

	@Override
	public final void styleViews()
	{
		super.styleViews();

		// Each lookup runs only when onCreate has not already set the field; an unset title falls
		// back to R.id.page_text1.
		if (titleText == null)
			titleText = (TextView) findViewById(R.id.page_text1);
		if (okButton == null)
			okButton = (Button) findViewById(R.id.page_ok);
		if (cancelButton == null)
			cancelButton = (Button) findViewById(R.id.page_cancel);
		if (codeEdit == null)
			codeEdit = (EditText) findViewById(R.id.page_edit);
		// codeEdit is used without a null check, so the layout must contain R.id.page_edit.
		codeEdit.setSingleLine(true);
		codeEdit.setEllipsize(TextUtils.TruncateAt.END);
		codeEdit.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		if (!IxletecStyler.enabled)
		{
			if (titleText != null)
				titleText.setTextAppearance(this, R.style.form_title);
			if (okButton != null)
				okButton.setTextAppearance(this, R.style.btn_sys);
			if (cancelButton != null)
				cancelButton.setTextAppearance(this, R.style.btn_sys);
			if (codeEdit != null)
				codeEdit.setTextAppearance(this, R.style.edit_item);
		}
		else
		{
			if (titleText != null)
				IxletecStyler.applyStyle(titleText, "label", null, null, null);
			if (okButton != null)
				IxletecStyler.applyStyle(okButton, "button", null, "ok", null);
			if (cancelButton != null)
				IxletecStyler.applyStyle(cancelButton, "button", null, "cancel", null);
			if (codeEdit != null)
				IxletecStyler.applyStyle(codeEdit, "text-field", null, "code", null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		new StringBuilder("Splash.onActivityResult: requestCode=").append(requestCode).append("; resultCode=").append(resultCode);
		// A child activity returning OK for request code 1 is passed up as a successful login.
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			finishWithResult(true);
		}
	}
}
