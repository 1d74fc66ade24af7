/*
 * Collects a new master PIN typed twice into masked fields and, when both entries agree and are
 * four characters long, sends it with SetMasterPincodeTask while the OK button is disabled. The OK
 * button and the done/Enter action on the second field both lead to the same validation; failures
 * only show a short toast and leave the screen open. finishWithSuccess returns RESULT_OK with the
 * SetMasterPinSucceeded extra for a given instance; back returns RESULT_CANCELED.
 */
package com.lormeno.twintv.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.vini.R;

public class MasterPincode extends TwinTVBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

	EditText pincodeField, reenterPincodeField;
	Button okButton;

	/**
	 * Works on the passed instance rather than this, so it needs a reference to a live
	 * MasterPincode.
	 */
	static void finishWithSuccess(MasterPincode activity) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("com.lormeno.twintv.SetMasterPinSucceeded", true);
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStyleSheet("css/screens/pincodeSelectionScreen.css");
		super.onCreate(savedInstanceState);
		// If the view handler is missing, no layout is set and the application is restarted
		// instead.
		if (AndroidUtility.isViewHandlerNotCreated()) {
			AndroidUtility.restartApplication();
		} else {
			setContentView(R.layout.masterpincode);
			RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.page_titlebar);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
			params.gravity = Gravity.CENTER;
			titleBar.setLayoutParams(params);
			pincodeField = (EditText) findViewById(R.id.page_edit1);
			reenterPincodeField = (EditText) findViewById(R.id.page_edit2);
			okButton = (Button) findViewById(R.id.page_ok);
			TextView titleView = (TextView) findViewById(R.id.page_text);
			TextView descriptionView = (TextView) findViewById(R.id.page_text_appendix);

			okButton.setOnClickListener(this);

			// Both entries are masked here, before styling runs.
			pincodeField.setTransformationMethod(PasswordTransformationMethod.getInstance());
			reenterPincodeField.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pincodeField.setHint(Application.getString(UiString.masterPinHintOne));
			reenterPincodeField.setHint(Application.getString(UiString.masterPinHintTwo));
			titleView.setText(Application.getString(UiString.masterPinTitle));
			descriptionView.setText(Application.getString(UiString.masterPinHelp));
			okButton.setText(Application.getString(UiString.genOk));
			// Only the second field listens for the done/Enter action, so finishing the first
			// field does not submit.
			reenterPincodeField.setOnEditorActionListener(this);
			styleViews();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		// Same rule as on the login screen: IME done or Enter qualifies, key events submit only on
		// ACTION_DOWN, and both key actions are consumed.
		if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
				submitPincode();
			result = true;
		}
		return result;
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
	public final BrowsePath getCurrentScreen() {
		return null;
	}

	@Override
	protected void onResume() {
		// The first PIN field gives up focus on each resume.
		pincodeField.clearFocus();
		super.onResume();
	}

	private void submitPincode() {
		// Match is checked before length, so '12' against '123' shows the mismatch message, '123'
		// twice shows the length message and '1234' twice goes on to the task. Only the length is
		// checked here, not which characters were typed. The button is made unclickable before the
		// task starts so repeated taps cannot send the PIN twice; the task receives the button.
		String newPin = pincodeField.getText().toString();
		String reenteredNewPin = reenterPincodeField.getText().toString();
		// Get the button
		View button = findViewById(R.id.page_ok);

		// first check if new pin and reentered new pin match
		if (newPin == null || !newPin.equals(reenteredNewPin)) {
			Toast.makeText(this, Application.getString(UiString.settingsMasterpinErrNomatch), Toast.LENGTH_SHORT).show();
		} else if (reenteredNewPin == null || newPin.length() != 4 || reenteredNewPin.length() != 4) {
			Toast.makeText(this, Application.getString(UiString.settingsMasterpinErrLength), Toast.LENGTH_SHORT).show();
		} else {
			// prevent clicking on it again:
			button.setClickable(false);
			// send new master pincode:
			new SetMasterPincodeTask(this, newPin, button).execute();
		}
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
		// Only the OK button registers this listener, so any click here is a submit.
		submitPincode();
	}

	@Override
	public final void styleViews() {
		// Views are looked up by id here, so this method does not depend on the fields.
		TextView titleView = (TextView) findViewById(R.id.page_text);
		EditText pincodeField = (EditText) findViewById(R.id.page_edit1);
		EditText reenterPincodeField = (EditText) findViewById(R.id.page_edit2);
		TextView descriptionView = (TextView) findViewById(R.id.page_text_appendix);
		Button okButton = (Button) findViewById(R.id.page_ok);
		titleView.setGravity(Gravity.CENTER);
		descriptionView.setGravity(Gravity.CENTER);
		pincodeField.setEllipsize(TextUtils.TruncateAt.END);
		pincodeField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		reenterPincodeField.setEllipsize(TextUtils.TruncateAt.END);
		reenterPincodeField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		descriptionView.setGravity(Gravity.CENTER);
		// The base styling runs after gravity and ellipsize are set here but before the text
		// appearances or Ixletec styles.
		super.styleViews();
		// Without Ixletec, the title and description share one text appearance; with it, each view
		// gets a style class and id instead.
		if (!IxletecStyler.enabled) {
			titleView.setTextAppearance(this, R.style.s8_bold_white_shadow_grey);
			pincodeField.setTextAppearance(this, R.style.edit_item);
			reenterPincodeField.setTextAppearance(this, R.style.edit_item);
			descriptionView.setTextAppearance(this, R.style.s8_bold_white_shadow_grey);
			okButton.setTextAppearance(this, R.style.btn_sys);
		} else {
			IxletecStyler.applyStyle(titleView, "label", null, null, null);
			IxletecStyler.applyStyle(pincodeField, "text-field", null, "enterPincode", null);
			IxletecStyler.applyStyle(reenterPincodeField, "text-field", null, "reenterPincode", null);
			IxletecStyler.applyStyle(descriptionView, "label", null, "description", null);
			IxletecStyler.applyStyle(okButton, "button", null, "ok", null);
		}
	}

}
