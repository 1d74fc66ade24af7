/*
 * Builds a selectable list of the first household interface's devices and deregisters the chosen
 * one. onCreate inflates the layout, styles it and calls applySavedTitle, which wires the buttons,
 * disables OK and appends one row per device to devicesContainer. A row's position in the
 * container equals its device's position in devices, and onClick relies on that to map a selected
 * row back to a Device. OK leads to a confirmation dialog, a PIN popup, or a direct
 * DeregisterDeviceTask. When any device is expired, a LoginDeregisterDeviceRunnable is posted to
 * run once the nearest expiry has passed.
 */
package com.lormeno.twintv.application2;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Device;
import com.lormeno.twintv.data.entities.Modes;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.dialogs.PincodePopup;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.ErrorThrottle;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

import java.util.List;

/**
 * Screen listing the household's devices so one can be chosen and deregistered. On success it
 * returns RESULT_OK with the "com.lormeno.twintv.DeviceDeregistered" extra set to true.
 */
public class Login_DeregisterDevice extends TwinTVBaseActivity implements View.OnClickListener
{
	TextView	descriptionText	= null;
	Button		okButton		= null;
	Button		cancelButton	= null;
	LinearLayout devicesContainer = null;

	/**
	 * Read once, when the activity object is constructed; every row-to-device lookup indexes into
	 * this same list.
	 */
	List<Device>	devices			= HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getGenres();
    /**
     * When true, OK opens a PIN popup instead of the confirmation dialog.
     */
    boolean			pinProtected	= false;
	/**
	 * Row to mark selected after a rebuild; -1 means none, and any index outside the current row
	 * count is ignored at the end of applySavedTitle.
	 */
	int 		selectedIndex = -1;

	// Clears and rebuilds the device list
	static void reloadDevices(Login_DeregisterDevice activity)
	{
		// applySavedTitle only appends rows, so the old ones must be removed first or each device
		// would appear twice.
		activity.devicesContainer.removeAllViews();
		activity.applySavedTitle();
	}

	static void showSystemMessage(SystemMessage message)
	{
		boolean hasHelp;
		// The help button is passed on only when it has a URL; otherwise the popup gets null and
		// is shown without help.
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
		// Without a view handler the app is restarted and no layout is set, so none of the view
		// fields get assigned.
		if (AndroidUtility.isViewHandlerNotCreated())
		{
			AndroidUtility.restartApplication();
		}
		else
		{
			setContentView(R.layout.login_deregister_device);
			styleViews();
			applySavedTitle();
		}
	}

	@Override
	protected final void updateFeatureViews()
	{
		// Do nothing
	}

	@Override
	public final void updateRemotePlay()
	{
	}

	@Override
	protected final void initContent()
	{
		// Do nothing
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return false;
    }

	/**
	 * Looks views up only on the first call and reuses them on later rebuilds; listeners and texts
	 * are reapplied every time, and OK is disabled on each call with nothing here enabling it
	 * again.
	 */
	final void applySavedTitle()
	{
		if (descriptionText == null)
			descriptionText = (TextView) findViewById(R.id.page_text);
		if (okButton == null)
			okButton = (Button) findViewById(R.id.page_ok);
		if (cancelButton == null)
			cancelButton = (Button) findViewById(R.id.page_cancel);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		descriptionText.setText(Application.getString(UiString.loginDeregisterDescription));
		okButton.setText(Application.getString(UiString.loginDeregisterOk));
		cancelButton.setText(Application.getString(UiString.genCancel));
		okButton.setEnabled(false);
		if (devicesContainer == null)
			devicesContainer = (LinearLayout) findViewById(R.id.page_devices);
		boolean locked = false;
		// Picks the expiry the refresh is timed to: the first device always sets it, and a later
		// one replaces it only if it is both earlier and still in the future. For example, with
		// now = 1000 and expiries 5000, 2000, 500, time becomes 5000, then 2000, and 500 is
		// skipped because it has already passed. With no devices it stays -1.
		long time = -1;
		for(Device g : devices)
		{
			if(g.getExpiresAt() < time && g.getExpiresAt() > System.currentTimeMillis() || time == -1)
				time = g.getExpiresAt();
		}
		for(final Device g : devices) {
			Drawable bg = null;
			// First row gets the top background and last row the bottom one; with a single device,
			// index 0 wins and it gets the top background.
			if (devices.indexOf(g) == 0)
				bg = getResources().getDrawable(R.drawable.form_top_bg_sel);
			else if (devices.indexOf(g) == devices.size() - 1)
				bg = getResources().getDrawable(R.drawable.form_bottom_bg_sel);
			else
				bg = getResources().getDrawable(R.drawable.form_mid_bg_sel);
			RelativeLayout overlay = new RelativeLayout(this);
			overlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));

			overlay.setBackgroundDrawable(bg);


			// Feeds the styler's "locked" or "unlocked" class for the row.
			boolean isLocked = g.isExpired();

			if (IxletecStyler.enabled)
				IxletecStyler.applyStyle(overlay, null, "device" + (isLocked ? " locked" : " unlocked"), null, null);
			RtlUtils.setMirroredPadding(overlay, DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), 0);

			TextView icon = new TextView(this);
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			iconParams.addRule(RtlUtils.getAlignParentEndRule());
			icon.setLayoutParams(iconParams);
			icon.setBackgroundResource(g.isExpired() ? R.drawable.d_pocket_list_locked : R.drawable.d_pocket_list_normal);
			// Fixed ids let the text's RelativeLayout rules below refer to the icon (456) and the
			// lock (789); each row has its own RelativeLayout, so repeating the ids across rows
			// does not clash.
			icon.setId(456);
			TextView lock = new TextView(this);
			RelativeLayout.LayoutParams lockParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lockParams.addRule(RtlUtils.getAlignParentStartRule());
			lock.setLayoutParams(lockParams);
			lock.setBackgroundResource(R.drawable.d_pocket_list_lock);
			lock.setId(789);


			// State 0, or any state other than Modes.first and Modes.second, keeps the pocket icon
			// already set above; Modes.first switches to the tablet icon.
			if(g.getState() != 0) {
				if (g.getState() == Modes.first) {
					icon.setBackgroundResource(g.isExpired() ? R.drawable.d_tablet_list_locked : R.drawable.d_tablet_list_normal);
				} else {
					if (g.getState() == Modes.second) {
						icon.setBackgroundResource(g.isExpired() ? R.drawable.d_pocket_list_locked : R.drawable.d_pocket_list_normal);
					}
				}
			}
			// One expired device is enough to schedule the later refresh at the end of this
			// method.
			if(g.isExpired()) {
				lock.setVisibility(View.VISIBLE);
				locked = true;
			} else
				lock.setVisibility(View.GONE);

			TextView textTextView = new ZWTextView(this);
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Places the text relative to the icon (456) and the lock (789) using rules from
			// RtlUtils.
			textParams.addRule(RtlUtils.getSecondIndex(), 456);
			textParams.addRule(RtlUtils.getFirstIndex(), 789);
			if (IxletecStyler.enabled)
				IxletecStyler.applyStyle(textTextView, "label", null, "title", overlay);
			textTextView.setLayoutParams(textParams);
			textTextView.setEllipsize(TextUtils.TruncateAt.END);
			textTextView.setSingleLine();
			// Every Device in the list must be a RemoteDevice here, or this cast throws
			// ClassCastException.
			textTextView.setText(((RemoteDevice) g).getDisplayName());
			RtlUtils.setMirroredPadding(textTextView, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(10), 0, 0);
			overlay.setOnClickListener(new LoginDeregisterDeviceClickListener(this));
			overlay.setGravity(Gravity.CENTER_VERTICAL);
			// Adding in the order icon, lock, text puts the text at child index 2, which the
			// styling of the first row below depends on.
			overlay.addView(icon);
			overlay.addView(lock);
			overlay.addView(textTextView);

			devicesContainer.addView(overlay);
		}
		if(selectedIndex >= 0 && selectedIndex < devicesContainer.getChildCount())
			devicesContainer.getChildAt(selectedIndex).setSelected(true);
		// Without the styler, only the first row's text gets the selected text appearance.
		if(!IxletecStyler.enabled && devicesContainer.getChildCount() > 0)
			((TextView) ((RelativeLayout) devicesContainer.getChildAt(0)).getChildAt(2)).setTextAppearance(this, R.style.btn_language_selected);
		if(locked) {
			// Delay until the chosen expiry, or 500 ms if it has already passed; for example, an
			// expiry 3000 ms ahead gives a 3000 ms delay.
			long time2 = time > System.currentTimeMillis() ? time - System.currentTimeMillis() : 500L;
			this.handler.postDelayed(new LoginDeregisterDeviceRunnable(this), time2);
		}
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
			// Only rows marked selected trigger anything, so pressing OK with no selection does
			// nothing.
			for(int a = 0; a < devicesContainer.getChildCount(); a++) {
				if(devicesContainer.getChildAt(a).isSelected()) {
					if (!pinProtected)
					{
						SystemMessage confMessage = SessionData.getInstance().getProfile()
								.getSystemMessage(NoticeMessage.NM_deregisterDeviceConfirmation);
						// With a configured confirmation message, deregistration waits for the Yes
						// button (DeregisterSelectedListener); without one, every selected row's
						// device is deregistered at once.
						if (confMessage != null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
							builder.setMessage(confMessage.getBody());
							builder.setCancelable(true);
							builder.setPositiveButton(Application.getString(UiString.genYes), new DeregisterSelectedListener(this));
							builder.setNegativeButton(Application.getString(UiString.genNo), new DismissDialogListener(this));
							// The neutral help button has no click listener here; the help item is
							// handed to the PopupDialog instead.
							if (confMessage.getDefaultHelpButton() != null) {
								builder.setNeutralButton(confMessage.getDefaultHelpButton().getCode(), null);
							}
							PopupDialog pd = new PopupDialog(builder.create());
							pd.setTitle(confMessage.getTitle());
							pd.setDefaultIcon();
							pd.setHelpItem(confMessage.getDefaultHelpButton());
							pd.show(true, confMessage.getDefaultHelpButton() != null);
						} else {
							for(int b = 0; b < devicesContainer.getChildCount(); b++)
								if(devicesContainer.getChildAt(b).isSelected()) {
									deregisterDevice(devices.get(b));
								}
						}
					}
					else
					{
						ErrorThrottle pincodeErrorThrottle = ErrorThrottle.getInstance();
						// While the throttle is locked, no PIN entry is offered and a locked
						// message is shown instead.
						if (!pincodeErrorThrottle.isLocked())
						{
							final PincodePopup popup = new PincodePopup(AndroidUtility.getCurrentActivity());
							// PinDismissListener receives both the popup and the throttle, so the
							// outcome of the entry is handled when the popup closes.
							popup.setOnDismissListener(new PinDismissListener(this, popup, pincodeErrorThrottle));
							popup.setPopupName("PINPopup");

							popup.showWithoutButton(TriggerType.content, (CharSequence) Application.getString(UiString.filterPopupAdult));
							String title = Application.getString(UiString.pincodePopupDeregisterText);

							// The header is looked up on the popup after showWithoutButton and
							// replaces the shown text with the deregistration prompt.
							TextView header = (TextView) popup.findViewById(R.id.d_pincode_header);
							header.setText(title);
							header.setVisibility(View.VISIBLE);
						}
						else
						{
							SystemMessage message = SessionData.getInstance().getProfile()
									.getSystemMessage(NoticeMessage.NM_pincodeLocked);

							if (message == null)
							{
								// Fallback message built from UI strings when the profile has none
								// configured.
								message = new SystemMessage(	Application.getString(UiString.genWarning),
																Application.getString(UiString.popupPincodeErrLocked),
																null);
							}

							AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
							builder.setMessage(message.getBody());
							// Not cancelable, so the user must press OK to close it.
							builder.setCancelable(false);
							builder.setPositiveButton(Application.getString(UiString.genOk), new DismissClickListener(this));
							if(message.getDefaultHelpButton() != null)
								builder.setNeutralButton(message.getDefaultHelpButton().getCode(), null);
							PopupDialog pd = new PopupDialog(builder.create());
							pd.setTitle(message.getTitle());
							pd.setHelpItem(message.getHelpButton());
							pd.setDefaultIcon();
							pd.show(true, message.getDefaultHelpButton() != null);
						}
					}
				}
			}
		}
		else if (arg0.getId() == R.id.page_cancel)
		{
			onBackPressed();
		}
	}

    void deregisterDevice(Device device) {

    	// Making OK unclickable keeps repeated presses from starting more tasks for the same
    	// device.
    	if (this.okButton != null) {
        	this.okButton.setClickable(false);
		}

    	DeregisterDeviceTask deregisterTask = new DeregisterDeviceTask(this, device);
    	// The device goes in through the constructor; the task gets no string arguments.
    	deregisterTask.execute(new String[0]);
    }


	final void finishDeregistered()
	{
		Intent result = new Intent();
		result.putExtra("com.lormeno.twintv.DeviceDeregistered", true);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public final void styleViews()
	{
		super.styleViews();

		if (descriptionText == null)
			descriptionText = (TextView) findViewById(R.id.page_text);
		if (okButton == null)
			okButton = (Button) findViewById(R.id.page_ok);
		if (cancelButton == null)
			cancelButton = (Button) findViewById(R.id.page_cancel);
		LinearLayout container = (LinearLayout) findViewById(R.id.page_devices);
		if (!IxletecStyler.enabled)
		{
			if (descriptionText != null)
				descriptionText.setTextAppearance(this, R.style.form_title);
			if (okButton != null)
				okButton.setTextAppearance(this, R.style.btn_sys);
		}
		else
		{
			if (descriptionText != null)
				IxletecStyler.applyStyle(descriptionText, "label", null, null, null);
			if (okButton != null)
				IxletecStyler.applyStyle(okButton, "button", null, "ok", null);
			if (cancelButton != null)
				IxletecStyler.applyStyle(cancelButton, "button", null, "ok", null);
			if (container != null)
				IxletecStyler.applyStyle(container, "view", "choiceContainer", null, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		new StringBuilder("Login_DeregisterDevice.onActivityResult: requestCode=").append(requestCode).append("; resultCode=")
				.append(resultCode);
		// A child activity returning OK for request code 1 finishes this screen as if the device
		// were deregistered.
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			finishDeregistered();
		}
	}
}
