/*
 * Remote control activity that sends button presses to a chosen cast device and mirrors that
 * device's text-input state. onCreate picks a phone or tablet layout and builds a dimmed overlay
 * holding a title and a text field. It also registers the screen as a listener on every discovery
 * manager. Choosing a device sets remoteDevice, and later change callbacks for that same device
 * drive the overlay through runnables posted to the UI thread. Button views carry string tags that
 * are mapped to RemoteKey values, and whether the keyboard overlay is showing survives recreation
 * through the saved instance bundle.
 */
package com.lormeno.twintv.application2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.content.input.TextInput;
import com.lormeno.twintv.data2.api.CastDeviceListener;
import com.lormeno.twintv.data2.api.CastDeviceManager;
import com.lormeno.twintv.data2.api.RemoteKey;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.popups.DeviceSelectionListener;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.ui2.popups.PopupDialog2;
import com.lormeno.twintv.ui2.popups.RemoteDeviceSelector;
import com.lormeno.twintv.ui2.views.components.JoystickView;
import com.lormeno.twintv.ui2.views.components.RemoteTextView;
import com.lormeno.twintv.vini.R;

public class RemoteScreen extends TwinTVBaseActivity implements CastDeviceListener, DeviceSelectionListener {
	/**
	 * Passed to takePendingAction with the intent; the result replaces this shared field, and a
	 * null result restarts the application.
	 */
	private static BrowsePath pageData;

	/**
	 * Full-screen overlay shown while the keyboard is open; it is built once in onCreate and
	 * attached to page_content only by toggleKeyboard.
	 */
	RelativeLayout overlayLayout;
	RemoteTextView remoteTextInput;
	TextView titleText;
	private JoystickView joystickView;

	/**
	 * True while the overlay is shown; it changes only inside toggleKeyboard and is saved across
	 * recreation in onSaveInstanceState.
	 */
	private boolean keyboardShowing;
	/**
	 * Whether the current device's id has been written to persistent storage since the last device
	 * selection.
	 */
	private boolean deviceSaved;

	View keyboardView;
	private View dimOverlay;

	/**
	 * Device that key presses are sent to; it stays null until onDeviceSelected runs, and
	 * onDeviceChanged ignores every other device.
	 */
	private RemoteDevice remoteDevice;
	TextView tvButtonTitle;
	private RemoteDeviceSelector tvButtonDialog;
	PopupDialog connectionLostDialog;
	private PopupDialog2 activePopup;
	private Vibrator vibrator;

	/**
	 * Static entry point so other classes in this package can reach the private toggleKeyboard.
	 */
	static void setKeyboardShown(RemoteScreen screen, boolean show) {
		screen.toggleKeyboard(show);
	}

	/**
	 * Clears the popup field and always returns null.
	 */
	static PopupDialog2 clearActivePopup(RemoteScreen screen) {
		screen.activePopup = null;
		return null;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		if (AndroidUtility.isViewHandlerNotCreated()) {
			AndroidUtility.restartApplication();
			return;
		}

		pageData = takePendingAction(getIntent(), pageData);
		if (pageData == null) {
			AndroidUtility.restartApplication();
			return;
		}

		// Pan mode shifts the window to keep the focused text field visible instead of resizing
		// the remote layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		if (!DisplayUtils.isTablet()) {
			setContentView(R.layout.screen_remote_phone);

			View vol = findViewById(R.id.remote_volume);
			View chan = findViewById(R.id.remote_channel);

			if (DisplayUtils.isLandscape()) {
				RtlUtils.setMirroredPadding(vol, 0, 0, 0, 0);
				RtlUtils.setMirroredPadding(chan, 0, 0, 0, 0);

				// Both rockers are 0.15625 of the screen height wide and four times that tall; a
				// 720 px height gives 112 px by 450 px.
				vol.getLayoutParams().width = (int) ((float) DisplayUtils.getScreenHeight() * 0.15625f);
				vol.getLayoutParams().height = (int) ((float) DisplayUtils.getScreenHeight() * 0.15625f * 4);

				chan.getLayoutParams().width = (int) ((float) DisplayUtils.getScreenHeight() * 0.15625f);
				chan.getLayoutParams().height = (int) ((float) DisplayUtils.getScreenHeight() * 0.15625f * 4);
			} else {
				// Portrait uses the screen width instead and adds 15 dp to the height, so a 720 px
				// width gives 112 px by 450 px plus 15 dp.
				vol.getLayoutParams().width = (int) ((float) DisplayUtils.getScreenWidth() * 0.15625f);
				vol.getLayoutParams().height = (int) ((float) DisplayUtils.getScreenWidth() * 0.15625f * 4) + DisplayUtils.dpToPx(15);

				chan.getLayoutParams().width = (int) ((float) DisplayUtils.getScreenWidth() * 0.15625f);
				chan.getLayoutParams().height = (int) ((float) DisplayUtils.getScreenWidth() * 0.15625f * 4) + DisplayUtils.dpToPx(15);
			}
		} else {
			setContentView(R.layout.screen_remote_tablet);

			// Only the tablet layout has a joystick, and its clicks go to this activity's onClick.
			joystickView = (JoystickView) findViewById(R.id.remote_joystickview);
			joystickView.setOnClickListener(this);
		}

		overlayLayout = new RelativeLayout(this);
		overlayLayout.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// #CC000000 is black at about 80% opacity, which dims the remote behind the text field.
		overlayLayout.setBackgroundColor(Color.parseColor("#CC000000"));
		overlayLayout.setOnTouchListener(new RemoteTouchBlocker(this));

		LinearLayout textContainer = new LinearLayout(this);
		// The text block is half the screen width on tablets and full width on phones, and it
		// starts a quarter of the screen height down.
		RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(DisplayUtils.isTablet() ? DisplayUtils.getScreenWidth() / 2 : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		containerLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		containerLp.setMargins(0, (int) ((double) DisplayUtils.getScreenHeight() * 0.25d), 0, 0);
		textContainer.setLayoutParams(containerLp);
		textContainer.setOrientation(LinearLayout.VERTICAL);
		textContainer.setGravity(Gravity.CENTER);

		titleText = new ZWTextView(this, null);
		RelativeLayout.LayoutParams tplp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tplp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleText.setLayoutParams(tplp);
		textContainer.addView(titleText);

		remoteTextInput = new RemoteTextView(this);
		RelativeLayout.LayoutParams rtlp = new RelativeLayout.LayoutParams(DisplayUtils.isTablet() ? DisplayUtils.getScreenWidth() / 2 : ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		remoteTextInput.setLayoutParams(rtlp);
		// Stops the soft keyboard from opening its full-screen extract editor, so the overlay's
		// own field stays in view.
		remoteTextInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		textContainer.addView(remoteTextInput);

		overlayLayout.addView(textContainer);

		keyboardView = findViewById(R.id.remote_keyboard);

		tvButtonTitle = (TextView) findViewById(R.id.remote_tv_button_title);
		tvButtonDialog = new RemoteDeviceSelector(this, this);

		// Registers with every discovery manager so that add, remove and change events reach this
		// screen.
		CastDeviceManager[] deviceManagerList = HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces();
		for (int i = 0; i < deviceManagerList.length; i++) {
			deviceManagerList[i].addListener(this);
		}

		// Restores the keyboard overlay after recreation, using the flag written in
		// onSaveInstanceState.
		if (arg0 != null) {
			toggleKeyboard(arg0.getBoolean("isKeyboardShowing", false));
		}

		styleViews();
	}

	@Override
	public void onSaveInstanceState(Bundle instance) {
		instance.putBoolean("isKeyboardShowing", keyboardShowing);
		super.onSaveInstanceState(instance);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected final void initContent() {
	}

	@Override
	public final BrowsePath getCurrentScreen() {
		return pageData;
	}

	/**
	 * Returning false keeps the options menu from being shown on this screen.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The keyboard button switches the overlay between shown and hidden.
			case R.id.remote_keyboard:
				toggleKeyboard(!keyboardShowing);
				break;
			case R.id.remote_tv_button:
				// On tablets the selector is a 260 dp popup centred under the button. x is the
				// button's left edge minus half the popup width plus half the button width, so
				// left 400 and width 100 at 1 px per dp give 320. y is the button's bottom edge.
				if (DisplayUtils.isTablet()) {
					Rect psRect = new Rect();
					view.getGlobalVisibleRect(psRect);
					WindowManager.LayoutParams wmlp = tvButtonDialog.getWindow().getAttributes();

					wmlp.gravity = Gravity.TOP | RtlUtils.getStartGravity();
					wmlp.x = psRect.left - DisplayUtils.dpToPx(260) / 2 + psRect.width() / 2;
					wmlp.y = psRect.bottom;
					tvButtonDialog.getWindow().setAttributes(wmlp);
					tvButtonDialog.getWindow().setLayout(DisplayUtils.dpToPx(260), WindowManager.LayoutParams.WRAP_CONTENT);
				} else {
					// On phones the selector spans the full width and sits at the bottom of the
					// window.
					tvButtonDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					tvButtonDialog.getWindow().setGravity(Gravity.BOTTOM);
				}
				tvButtonDialog.show();

				break;
			default:
				// Any other view with a tag acts as a remote key. It vibrates for 50 ms, then its
				// lower-cased tag is looked up as a RemoteKey constant name. An unknown name makes
				// valueOf throw, and the catch prints the stack trace.
				if (view.getTag() != null) {
					view.getTag();
					if (vibrator != null) {
						vibrator.vibrate(50);
					}

					try {
						new StringBuilder("RemoteScreen.onClick: tag: ").append(view.getTag());
						RemoteKey buttonKeyEvent = RemoteKey.valueOf(((String) view.getTag()).toLowerCase());
						remoteDevice.sendKey(buttonKeyEvent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The device id is stored once per selection; onDeviceSelected clears the flag.
					if (remoteDevice != null && !deviceSaved) {
						// update the active device for the new session
						HandlerRegistry.getInstance().getPersistentStorageInterfaces()[0].set("remoteControl", "activeDevice", remoteDevice.getId());
						deviceSaved = true;
					}
				} else {
					// Views without a tag fall back to the base activity's click handling.
					super.onClick(view);
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the keyboard overlay; only a press while it is hidden leaves the
		// screen.
		if (keyboardShowing) {
			toggleKeyboard(false);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Shows or hides the overlay with a 250 ms fade on page_content. A call that would not change
	 * the state, or that arrives while the activity is finishing, returns at once, and nothing
	 * changes when page_content is missing.
	 */
	@SuppressWarnings("deprecation")
	private synchronized void toggleKeyboard(boolean show) {
		new StringBuilder("RemoteScreen.toggleKeyboard: show: ").append(show).append(" isKeyboardShowing: ").append(keyboardShowing);
		if (keyboardShowing == show || isFinishing()) {
			return;
		}

		ViewGroup playerLayout = (ViewGroup) findViewById(R.id.page_content);

		if (playerLayout != null) {
			AlphaAnimation alphaAnim;

			// The guard above ensures keyboardShowing differs from show, so hiding fades from 1 to
			// 0 and showing fades from 0 to 1.
			if (keyboardShowing) {
				alphaAnim = new AlphaAnimation(1.0f, 0.0f);
			} else {
				alphaAnim = new AlphaAnimation(0.0f, 1.0f);
			}

			alphaAnim.setDuration(250);
			// Fill-after keeps the overlay at its final alpha once the fade ends.
			alphaAnim.setFillAfter(true);
			if (!show) {
				// Hiding closes the soft keyboard and gives page_content to OverlayRemoveListener
				// as the fade-out's listener.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(remoteTextInput.getWindowToken(), 0);
				alphaAnim.setAnimationListener(new OverlayRemoveListener(this, playerLayout));
				overlayLayout.startAnimation(alphaAnim);
				keyboardShowing = false;
			} else {
				// The overlay is attached only when it has no parent, so repeated shows never add
				// it twice.
				if (overlayLayout.getParent() == null) {
					playerLayout.addView(overlayLayout);
				}
				overlayLayout.startAnimation(alphaAnim);
				alphaAnim.setAnimationListener(new OverlayShowListener(this));
				keyboardShowing = true;
			}
		}
	}

	/**
	 * Adopts a newly chosen device. It wraps the device in a RemoteDevice, makes that the first
	 * discovery manager's active device when one exists, and routes text input to it. It then
	 * removes the dim overlay and enables the power and keyboard buttons.
	 */
	@SuppressLint("NewApi")
	@Override
	public final synchronized void onDeviceSelected(RemoteDevice device) {
		if (device == null && !isFinishing()) {
			return;
		}

		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.page_content);

		if (mainLayout != null) {
			new StringBuilder("RemoteScreen.deviceSelected: remoteDevice: ").append(device);
			// The dim overlay view is created on the first selection and reused afterwards.
			if (dimOverlay == null) {
				dimOverlay = new View(RemoteScreen.this);
				dimOverlay.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				dimOverlay.setBackgroundColor(0xFF000000);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					dimOverlay.setAlpha(0.8f);
				} else {
					dimOverlay.getBackground().setAlpha(0);
				}
			}

			// Setting remoteDevice here lets the onDeviceChanged call below pass its equality
			// check.
			remoteDevice = new RemoteDevice(device);
			if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0)
				HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].setActiveDevice(remoteDevice);
			remoteTextInput.setInputHandler(device);
			mainLayout.removeView(dimOverlay);

			findViewById(R.id.remote_power).setEnabled(true);
			findViewById(R.id.remote_keyboard).setEnabled(true);

			// refresh the screen for the selected device
			onDeviceChanged(remoteDevice);

			// Resetting the flag makes the next key press store this device's id.
			deviceSaved = false;
		}

	}

	/**
	 * Applies changes only for the currently selected device. Each view update is posted with
	 * runOnUiThread so it runs on the UI thread whatever thread delivers the callback.
	 */
	@Override
	public final synchronized void onDeviceChanged(RemoteDevice device) {
		if (remoteDevice != null && remoteDevice.equals(device)) {
			new StringBuilder("RemoteScreen.changed: device: ").append(device);
			Log.i("TWINTV", "RemoteScreen.changed: currentDevice: " + remoteDevice);

			if (device.getLabel() != null) {
				runOnUiThread(new RemoteScreenSetHintRunnable(this, device));
			}
			if (device.getTextInput() != null) {
				TextInput textInput = device.getTextInput();
				// A null mask flag leaves the password display unchanged.
				if (textInput.getMasked() != null) {
					if (textInput.getMasked()) {
						runOnUiThread(new RemoteScreenShowPasswordRunnable(this));
					} else {
						runOnUiThread(new RemoteScreenHidePasswordRunnable(this));
					}
				}
				if (textInput.getLabel() != null) {
					runOnUiThread(new RemoteScreenSetTitleRunnable(this, textInput));
				}
				// Replaces the field's filters with a single length limit; a length of 4 caps
				// input at 4 characters.
				if (textInput.getLength() != null) {
					InputFilter[] FilterArray = new InputFilter[1];
					FilterArray[0] = new InputFilter.LengthFilter(textInput.getLength().intValue());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							remoteTextInput.setFilters(FilterArray);
						}
					});
				}
				// A missing value clears the field, so text from an earlier input does not stay
				// behind.
				if (textInput.getValue() != null) {
					runOnUiThread(new RemoteScreenSetInputRunnable(this, textInput));
				} else {
					runOnUiThread(new RemoteScreenClearInputRunnable(this));
				}

				if (textInput.getMode() != null) {
					new StringBuilder("TEXTINPUT: MODE: ").append(textInput.getMode());
					// Each mode posts its own runnable: none, number and text map to
					// RemoteHideRunnable, RemoteShowRunnable and RemoteScreenShowInputRunnable,
					// and any other mode posts nothing.
					switch (textInput.getMode()) {
						case none:
							runOnUiThread(new RemoteHideRunnable(this));
							break;
						case number:
							runOnUiThread(new RemoteShowRunnable(this));
							break;
						case text:
							runOnUiThread(new RemoteScreenShowInputRunnable(this));
							break;
						default:
							break;
					}
				}
			}

			// The selector popup is also passed the change, whether or not a text input was
			// present.
			if (tvButtonDialog != null) {
				tvButtonDialog.onDeviceChanged(device);
			}
		}
	}

	@Override
	public final void onDeviceAdded(RemoteDevice device) {
		// Forwards newly discovered devices to the selector popup when it exists.
		if (tvButtonDialog != null) {
			tvButtonDialog.onNewDevice(device);
		}
	}

	@Override
	public final void onDeviceRemoved(RemoteDevice device) {
		if (tvButtonDialog != null) {
			tvButtonDialog.onRemovedDevice(device);
		}

		// Removal of the current device is shown as a lost connection.
		if (remoteDevice != null && remoteDevice.equals(device) && !isFinishing()) {
			runOnUiThread(new RemoteScreenConnectionLostRunnable(this));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the first discovery manager is stopped; the screen stops listening to every manager
		// onCreate registered it with.
		if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0 && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0] != null) {
			HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].stop();
			for (CastDeviceManager deviceManager : HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()) {
				deviceManager.removeListener(this);
			}
		}

	}

	/**
	 * Styles every text view under page_content first, then gives the overlay title and the TV
	 * button title their own appearance. Because these two run after the walk, they win over
	 * anything the walk set.
	 */
	@Override
	public final void styleViews() {
		super.styleViews();

		styleTextViews((RelativeLayout) findViewById(R.id.page_content));

		titleText.setTextAppearance(this, R.style.s12_bold_white_shadow_grey);
		tvButtonTitle.setTextAppearance(this, R.style.s12_bold_white_shadow_grey);
	}

	/**
	 * Walks the view tree depth first. A ZWTextView is styled by its id and not searched further,
	 * and any other ViewGroup is searched recursively.
	 */
	private void styleTextViews(ViewGroup rootView) {

		// If view is a ViewGroup, loop though it's children.

		for (int i = 0; i < rootView.getChildCount(); i++) {

			View view = rootView.getChildAt(i);

			// If this view is a ZWTextView, center & style it as "remote text".

			if (view instanceof ZWTextView) {

				// Digit labels 0 to 9 get the number style. The channel and volume labels are
				// bottom-centred with the larger style, and all other labels are centred on one
				// line.
				boolean isNumber = ((ZWTextView) view).getId() == R.id.remote_0_text
					|| ((ZWTextView) view).getId() == R.id.remote_1_text
					|| ((ZWTextView) view).getId() == R.id.remote_2_text
					|| ((ZWTextView) view).getId() == R.id.remote_3_text
					|| ((ZWTextView) view).getId() == R.id.remote_4_text
					|| ((ZWTextView) view).getId() == R.id.remote_5_text
					|| ((ZWTextView) view).getId() == R.id.remote_6_text
					|| ((ZWTextView) view).getId() == R.id.remote_7_text
					|| ((ZWTextView) view).getId() == R.id.remote_8_text
					|| ((ZWTextView) view).getId() == R.id.remote_9_text;

				if (!isNumber) {
					if (((ZWTextView) view).getId() == R.id.remote_channel_text
						|| ((ZWTextView) view).getId() == R.id.remote_volume_text) {
						TextView textView = (ZWTextView) view;
						if (textView != null) {
							textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
							textView.setSingleLine(true);
						}
						setTextStyle((ZWTextView) view, R.style.remote_text_larger);
					} else {
						centerSingleLine((ZWTextView) view);
						setTextStyle((ZWTextView) view, R.style.remote_text);
					}

				} else {
					centerSingleLine((ZWTextView) view);
					setTextStyle((ZWTextView) view, R.style.remote_number);
				}
			} else if (view instanceof ViewGroup) {

				// If this view is a ViewGroup, loop though it's children.

				styleTextViews((ViewGroup) view);
			}

			// Or go to the next view.
		}
		// No more views at this level.
	}

	/**
	 * Ignores null; otherwise centres the text on a single line.
	 */
	private static void centerSingleLine(TextView t) {
		if (t != null) {
			t.setGravity(Gravity.CENTER);
			t.setSingleLine(true);
		}
	}

	private void setTextStyle(TextView view, int styleId) {
		if (view != null) {
			view.setTextAppearance(this, styleId);
		}
	}

}
