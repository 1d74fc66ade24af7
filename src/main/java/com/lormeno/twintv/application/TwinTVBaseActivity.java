/*
 * Base activity that the app's screens extend: it ties each screen's lifecycle to shared
 * singletons (HandlerRegistry, NotificationManager2, AndroidUtility, Settings2) and to the
 * title-bar buttons and dialogs. Subclasses supply getCurrentScreen and initContent, and onResume
 * calls initContent before it refreshes the back button, the feature buttons shown by licence
 * entitlement, the persistent menu and remote play. Static trigger fields record what caused a
 * screen to close and the next one to open, and onPause turns them into a screen-close log entry.
 * Remote play device events re-pick the active device and post NTF_RECORDING_CHANGED. Static
 * tables keyed by nextActionId pass BrowsePath objects and lists to a newly started activity, and
 * each entry is removed when it is taken.
 */
package com.lormeno.twintv.application;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeno.twintv.application2.RemoteScreen;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.CategoryFilter;
import com.lormeno.twintv.data.context.FilterMode;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.ItemAction;
import com.lormeno.twintv.data.entities.Reminder;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.CastDeviceListener;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.PlaybackManager;
import com.lormeno.twintv.data2.api.ShareManager;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RecordingSchedule;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.content.RepeatMode;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.FacebookHandler;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationKey;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.dialogs.SearchDialog;
import com.lormeno.twintv.ui.dialogs.VoiceSearchDialog;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.PersistentMenu;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.ui2.popups.ContentFilteringPopup;
import com.lormeno.twintv.ui2.popups.ItemCallback;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.ui2.popups.RecordingMode;
import com.lormeno.twintv.ui2.popups.RecordingSettingsPopup;
import com.lormeno.twintv.ui2.popups.RemotePlayDeviceSelector;
import com.lormeno.twintv.ui2.popups.ServiceListPopup;
import com.lormeno.twintv.ui2.views.items.DetailedCatalogView;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.hockeyapp.android.UpdateManager;

/**
 * Implements View.OnClickListener for the title-bar buttons, NotificationListener for the
 * content-changed and show-message notifications registered in onCreate, and CastDeviceListener
 * for remote play device events registered in onResume.
 */
public abstract class TwinTVBaseActivity extends FragmentActivity implements View.OnClickListener, NotificationListener, CastDeviceListener {

	/** Broadcast action shared by the activity broadcasts */
	private static String actionName = "clear";
	/** Type of the broadcast sent when an activity was created */
	static String whateverUri = "content://whatever_you_like";
	/** URI which indicates that an activity was destroyed */
	private static String destroyedUri = "content://activityDestroyed";
	/** flag to detect back pressing */
	private static boolean backPressedFlag = false;

	/**
	 * Orientation recorded by the last onCreate or onResume, shared by all instances; -1 means not
	 * yet read. After a rotation onCreate keeps the old value, so onResume and onPause see a
	 * mismatch and skip screen logging once, and onResume then stores the new orientation.
	 */
	static int orientation = -1;
	
	/**
	 * Registered in onCreate for both broadcast types (activity created and destroyed) and
	 * unregistered in onDestroy.
	 */
	ActivityBroadcastReceiver actionReceiver;
	
	/**
	 * Created when the activity is constructed; it runs updateRunnable 5000 ms after each resume
	 * and the RemotePlayUpdateRunnable posted by updateRemotePlay.
	 */
	protected Handler handler = new Handler();
	protected VoiceSearchDialog speechDialog;
	protected SearchDialog searchDialog;
	protected ServiceListPopup serviceListView;
	protected RemotePlayDeviceSelector remotePlayDialog;
	public PopupDialog exitDialog;
	/**
	 * HideControlsRunnable built in the constructor; posted with a delay in onResume, removed in
	 * onPause and set to null in onDestroy.
	 */
	Runnable updateRunnable;
	Runnable dismissRunnable;
	/**
	 * Created lazily by registerNetworkReceiver and kept for later resumes, so the instance that
	 * onPause unregisters is the one that was registered.
	 */
	protected BroadcastReceiver networkReceiver;
	/**
	 * Stays true until onResume has run initContent, and is set back to true in onPause;
	 * updateBackButton does nothing while it is true.
	 */
	Boolean paused = true;
	/**
	 * MenuDialog kept between uses when MenuDialog.cached is set; built in onResume or
	 * onConfigurationChanged once there is a current screen.
	 */
	protected MenuDialog infoDialog = null;

	private RelativeLayout splashLayout;
	private TextView splashText;
	/**
	 * Style sheet name given to setStyleSheet; while it is null, reloadStyleSheet does nothing.
	 */
	private String title;

	/**
	 * When false, showExitConfirm does nothing, so back on the root screen neither shows a dialog
	 * nor finishes.
	 */
	private boolean exitWarningEnabled = true;
	/**
	 * Read from the "options.menu_visible" config in onCreate; true selects the persistent menu
	 * list over the menu dialog.
	 */
	private boolean menuVisible = false;
	/**
	 * Trigger that caused the latest navigation; sendScreenCloseTrigger logs it as the close
	 * reason and then clears it.
	 */
	public static Trigger trigger;
	private static Trigger screenOpenTrigger;
	/**
	 * Counter behind nextActionId, guarded by the class lock.
	 */
	private static int actionCounter=0;
	/**
	 * Static, so entries put by one activity can be taken by the one it starts; the key is an id
	 * from nextActionId and the take methods remove each entry, so an id is used once.
	 */
	private static SparseArray pendingActions = new SparseArray();
	private static SparseArray pendingLists = new SparseArray();
	private int splashTextId = 10467327;
	/**
	 * Created lazily as a system APPLICATION_OPENED trigger. Because that call passes clearTrigger
	 * true, the first call also sets the current trigger to null.
	 */
	public static Trigger getScreenOpenTrigger() {
		if (screenOpenTrigger == null) {
			TwinTVBaseActivity.setScreenOpenTrigger(new Trigger(TriggerType.system, "APPLICATION_OPENED"), true);
		}
		return screenOpenTrigger;
	}

	/**
	 * With clearTrigger true the current trigger is also reset through setTrigger(null), which
	 * clears the player's default source too.
	 */
	public static void setScreenOpenTrigger(Trigger screenOpenTrigger, boolean clearTrigger) {
		new StringBuilder("TwinTVBaseActivity.setScreenOpenTrigger: ").append(screenOpenTrigger);
		TwinTVBaseActivity.screenOpenTrigger = screenOpenTrigger;
		if (clearTrigger) {
			setTrigger(null);
		}
	}


	private boolean startingActivity = false;

	/**
	 * Also passes the trigger to Player.setDefaultSource, so the player's source stays the same as
	 * the trigger, null included.
	 */
	public static void setTrigger(Trigger t) {
		new StringBuilder("TwinTVBaseActivity.setTrigger: ").append(t);
		trigger = t;
		Player.setDefaultSource(t);
	}

	/**
	 * Returns false in all cases.
	 */
	@SuppressLint("NewApi")
	public static boolean isLargeScreen() {
		return false;
	}

	/**
	 * Both runnables are given this activity when the instance is built, so they exist before
	 * onCreate.
	 */
	public TwinTVBaseActivity() {
		super();
		updateRunnable = new HideControlsRunnable(this);
		dismissRunnable = new DataServiceStartTask(this);
	}


	/**
	 * Listens only for connectivity changes; each call registers again, so it is paired with the
	 * unregister in onPause.
	 */
	void registerNetworkReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		if (networkReceiver == null) {
			networkReceiver = new ConnectivityReceiver(this);
		}
		registerReceiver(networkReceiver, filter);
	}

	/**
	 * Same as the two-argument form with called4epg false.
	 */
	public static void dispatchOnUiThread(HandlerException connError) {
		dispatchOnUiThread(connError, false);
	}
	

	/**
	 * Usable from a background thread: it takes the SystemMessage out of the exception and runs
	 * ShowMessageRunnable on the UI thread of AndroidUtility's current activity, which must be
	 * set.
	 */
	public static void dispatchOnUiThread(HandlerException connError, boolean called4epg) {
		SystemMessage message = connError.getErrorResponse();
		AndroidUtility.getCurrentActivity().runOnUiThread(new ShowMessageRunnable(message, called4epg));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new StringBuilder("onCreateOptionsMenu[").append(this).append("]");
		MenuInflater inflater = getMenuInflater();
		// Inflates R.menu.menu; returning true lets the options menu show.
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the menu item is handled: with the persistent menu visible it returns false,
		// otherwise the result of showMenuDialog; other ids fall through to false.
		switch (item.getItemId()) {
		case R.id.menu:
			if (!isMenuVisible()) {
				return showMenuDialog();
			}
			return false;

		default:
			break;
		}

		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The MENU key is consumed when the persistent menu is visible or a menu dialog was shown;
		// otherwise the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_MENU && (isMenuVisible() || showMenuDialog())) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Returns true when the persistent menu is visible (nothing is shown) or a dialog was shown.
	 * With caching on, the cached dialog is shown only once it is loaded; with caching off, a new
	 * dialog is built each time. It returns false when there is no current screen, or caching is
	 * on and the cached dialog is missing or not yet loaded.
	 */
	public boolean showMenuDialog() {
		if (!isMenuVisible()) {
			if (MenuDialog.cached && infoDialog != null && infoDialog.isLoaded() && getCurrentScreen() != null) {
				infoDialog.show();
			} else if (!MenuDialog.cached && getCurrentScreen() != null) {
				// This local variable hides the field, so a dialog built here is not kept for
				// reuse.
				MenuDialog infoDialog = new MenuDialog(this, getCurrentScreen());
				infoDialog.show();
			} else {
				return false;
			}
			return true;
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		new StringBuilder("onNewIntent[").append(this).append("]:").append(getClass()).append("; ");
		super.onNewIntent(newIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		new StringBuilder("onCreate[").append(this).append("]:").append(getClass()).append("; ");
		// Receivers are registered before super.onCreate, so broadcasts sent during the rest of
		// creation are already received.
		actionReceiver = new ActivityBroadcastReceiver(this);
		registerReceiver(actionReceiver, IntentFilter.create(actionName, whateverUri));
		registerReceiver(actionReceiver, IntentFilter.create(actionName, destroyedUri));

		// AndroidUtility gets the app context and this activity first, because the locale, screen
		// and settings steps below run after it.
		AndroidUtility.setAppContext(getApplicationContext());
		AndroidUtility.init(this);
		RtlUtils.setLocaleForLanguage();

		// By operator precedence this is "no current screen" OR "screen is changed AND has no
		// state catalog along section, provider and catalog"; either case resets the handler
		// registry.
		if (getCurrentScreen() == null || getCurrentScreen().isChanged() && (getCurrentScreen().getSection() == null || getCurrentScreen().getSection().getProvider() == null || getCurrentScreen().getSection().getProvider().getStateCatalog() == null)) {
			HandlerRegistry.getInstance().reset();
		}
		// Catalog names ending in "Channels" select FilterMode.CHANNELS, all others
		// FilterMode.CONTENT; onResume repeats the same choice.
		if (getCurrentScreen() != null && getCurrentScreen().getSection() != null && getCurrentScreen().getSection().getProvider() != null && getCurrentScreen().getSection().getProvider().getStateCatalog() != null) {
			HandlerRegistry.getInstance().selectState(getCurrentScreen().getSection().getProvider().getStateCatalog(),
					getCurrentScreen().getSection().getProvider().getStateCatalog().getName().toString().endsWith("Channels") ? FilterMode.CHANNELS : FilterMode.CONTENT);
		}
		// Android requires requestWindowFeature before content is set, which is why it comes
		// before super.onCreate and before any setContentView in a subclass.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Read only while the static value is still -1, so later creations keep the last stored
		// orientation for the comparison in onResume.
		if (orientation == -1) {
			orientation = getResources().getConfiguration().orientation;
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Configuration config = getResources().getConfiguration();
		DisplayUtils.setMetrics(metrics);
		DisplayUtils.setConfiguration(config);
		// Boolean.parseBoolean gives true only for "true" in any letter case; a missing key uses
		// the default "false".
		menuVisible = Boolean.parseBoolean(Settings2.getConfig("options.menu_visible", "false"));
		NotificationManager2.getInstance();
		super.onCreate(savedInstanceState);
		// Both listeners are removed again at the end of onDestroy.
		NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
		NotificationManager2.getInstance().addListener(NotificationType.NTF_SHOW_MESSAGE, this);
		// Does nothing on a first creation, because title is still null until a subclass calls
		// setStyleSheet.
		reloadStyleSheet();
		HandlerRegistry.getInstance().getSpeechSearchInterfaces();
	}

	/**
	 * Keeps the name so that reloadStyleSheet can load the same sheet again in later onCreate and
	 * onResume calls.
	 */
	protected final void setStyleSheet(String title) {
		this.title = title;
		IxletecStyler.loadStyleSheet(this, this.title);
	}

	private void reloadStyleSheet() {
		if (title != null) {
			IxletecStyler.loadStyleSheet(this, title);
		}
	}

	
	protected void applyLayoutRules() {
		// Skipped for EpgOverview, ChannelOverview and for layouts without a service list button.
		if (!(this instanceof EpgOverview) && !(this instanceof ChannelOverview) && findViewById(R.id.page_servicelist) != null) {
			View btnBack = findViewById(R.id.page_back);
			// The container that gets moved is the service list button's grandparent, a child of
			// the title bar.
			RelativeLayout btnServiceList = (RelativeLayout) findViewById(R.id.page_servicelist).getParent().getParent();
			RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.page_titlebar);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnServiceList.getLayoutParams();
			// With the back button visible, the container is placed by RtlUtils' second-index rule
			// relative to the back button and align-parent-end is cleared by passing 0; otherwise
			// it aligns to the parent end. RtlUtils supplies the rule constants for the layout
			// direction.
			if (btnBack != null && btnBack.getVisibility() == View.VISIBLE) {
				lp.addRule(RtlUtils.getSecondIndex(), R.id.page_back);
				lp.addRule(RtlUtils.getAlignParentEndRule(), 0);
			} else {
				lp.addRule(RtlUtils.getAlignParentEndRule());
			}
			titleBar.updateViewLayout(btnServiceList, lp);
		}
	}



	/**
	 * The speech button is updated only when speech search interfaces exist, and the filtering
	 * button only when the current provider is filterable and a filter state is selected; in other
	 * cases those two views keep their current visibility.
	 */
	protected void updateFeatureViews() {
		if (HandlerRegistry.getInstance().getSpeechSearchInterfaces() != null && HandlerRegistry.getInstance().getSpeechSearchInterfaces().length > 0) {
			updateViewForFeature(R.id.page_speech, FeatureName.fSearch);
		}

		updateViewForFeature(R.id.page_search, FeatureName.fSearch);
		updateViewForFeature(R.id.page_remote, FeatureName.fRemoteControl);

		if (getCurrentScreen() != null && getCurrentScreen().getSection() != null && getCurrentScreen().getSection().getProvider() != null && getCurrentScreen().getSection().getProvider().isFilterable()
				&& HandlerRegistry.getInstance().getCurrentState() != null) {
			updateViewForFeature(R.id.page_filtering, FeatureName.fFiltering);
		}

		updateViewForFeature(R.id.titlebar_rp, FeatureName.fRemotePlay);
	}

	/**
	 * A view that is missing from the layout is ignored. It is VISIBLE only when the first
	 * licensing interface returns EntitlementResult.ok for the feature; any other result, or no
	 * licensing interface, sets it to GONE.
	 */
	private void updateViewForFeature(int viewId, FeatureName feature) {
		View imageButton = findViewById(viewId);
		new StringBuilder("TwinTVBaseActivity.updateViewForFeature: ").append(imageButton).append(" feature: ").append(feature.name());
		if (imageButton != null) {
			PlaybackManager li = null;

			if (HandlerRegistry.getInstance().getLicensingInterfaces() != null && HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null) {
				li = HandlerRegistry.getInstance().getLicensingInterfaces()[0];
			}
			new StringBuilder("TwinTVBaseActivity.updateViewForFeature: ").append(feature.name()).append(", license: ")
					.append((li != null) ? li.isEntitled(feature).name() : "li == null");
			if (li != null && li.isEntitled(feature) == EntitlementResult.ok) {
				imageButton.setVisibility(View.VISIBLE);
			} else {
				imageButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		// An expired session restarts the application and skips the whole refresh; super.onResume
		// is still called because Android requires it on every path.
		if (AndroidUtility.isSessionExpired()) {
			AndroidUtility.restartApplication();
			super.onResume();
		} else {
			AndroidUtility.init(this);
			AndroidUtility.markSuspended();
			new StringBuilder("onResume[").append(this).append("]:").append(getClass()).append("; ; bg=").append(AndroidUtility.isOtherAppOnTop((Context) this));
			if (getCurrentScreen() != null && getCurrentScreen().getSection() != null && getCurrentScreen().getSection().getProvider() != null && getCurrentScreen().getSection().getProvider().getStateCatalog() != null) {
				HandlerRegistry.getInstance().selectState(getCurrentScreen().getSection().getProvider().getStateCatalog(),
						getCurrentScreen().getSection().getProvider().getStateCatalog().getName().toString().endsWith("Channels") ? FilterMode.CHANNELS : FilterMode.CONTENT);
			}
			// The style sheet is loaded again after super.onResume so style changes made while
			// paused are picked up.
			super.onResume();
			reloadStyleSheet();

			// Registered on each resume and unregistered on each pause; the expired-session branch
			// above does not register it.
			registerNetworkReceiver();
			if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0
					&& HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0] != null) {
				// Device events reach this activity only between onResume and onPause, where the
				// listener is removed.
				HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].addListener(this);
			}
			// initContent runs while paused is still true, so an updateBackButton call made from
			// it does nothing; the call just below runs after paused is cleared.
			initContent();
			paused = false;
			updateBackButton();
			// updateRunnable fires 5000 ms after the resume unless onPause removes it first.
			long delay = 5000L;
			handler.postDelayed(updateRunnable, delay);
			// The screen is logged only when the orientation is unchanged, so a rotation does not
			// log a new screen open; MenuMore has no current screen but is still logged.
			if ((getCurrentScreen() != null || this instanceof MenuMore) && orientation == getResources().getConfiguration().orientation) {
				new LogScreenTask(this).execute();
			}
			orientation = getResources().getConfiguration().orientation;
			if (serviceListView != null) {
				serviceListView.syncActiveServiceList();
			}
			updateFeatureViews();
			updatePersistentMenu();

			updateRemotePlay();
			applyLayoutRules();
			if (MenuDialog.cached && getCurrentScreen() != null && infoDialog == null) {
				infoDialog = new MenuDialog(this, getCurrentScreen());
			}
			// Pending dialogs whose window is gone are dropped, hidden ones are shown again, and
			// any that throw when shown are dropped; dialogs already showing stay in the list.
			for (Iterator it = AndroidUtility.getPendingDialogs().iterator(); it.hasNext();) {
				Dialog dialog = (Dialog) it.next();
				if (dialog.getWindow() == null) {
					it.remove();
					continue;
				}
				if (!dialog.isShowing()) {
					try {
						dialog.show();
					} catch (Exception e) {
						it.remove();
					}
				}
			}

			// UpdateManager is registered only when a "hockeyapp.appid" is configured; app
			// versions ending in "qa" also get a HockeyUpdateListener.
			if (Settings2.getConfig("hockeyapp.appid", "").length() > 0) {
				if (AndroidUtility.getAppVersion().endsWith("qa")) {
					UpdateManager.register(this, Settings2.getConfig("hockeyapp.appid", ""), new HockeyUpdateListener(this));
				} else {
					UpdateManager.register(this, Settings2.getConfig("hockeyapp.appid", ""));
				}
			}
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each share interface that is a FacebookHandler forwards the result to the
		// FacebookHandler singleton's callback manager, once per matching interface.
		ShareManager[] shareInterfaces = HandlerRegistry.getInstance().getShareInterfaces();
		for (int i = 0; (shareInterfaces != null) && (i < shareInterfaces.length); i++) {
			if (shareInterfaces[i] instanceof FacebookHandler) {
				FacebookHandler.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void updateBackButton() {
		if (paused)
			return;
		// backPressedFlag is static, so after a back press in any activity the next update is
		// skipped once and the flag is cleared.
		if (backPressedFlag) {
			backPressedFlag = false;
			return;
		}
		final TextView btnBack = (TextView) findViewById(R.id.page_back);
		if (btnBack != null) {
			// the back button is hidden on the last screen of the stack
			boolean hide = getCurrentScreen() != null && getCurrentScreen().isChanged() ? true : false;
			if (hide) {
				// INVISIBLE keeps the button's space in the layout, and removing the listener
				// stops the hidden button from acting on taps.
				btnBack.setVisibility(View.INVISIBLE);
				btnBack.setOnClickListener(null);
			} else {
				btnBack.setVisibility(View.VISIBLE);
				btnBack.setText(Application.getString(UiString.genBack));
				btnBack.setOnClickListener(new BackClickListener(this));
			}
			// The service list container is placed relative to the back button, so its rules are
			// applied again after the visibility change.
			applyLayoutRules();
		}
	}

	private void updatePersistentMenu() {
		// With the persistent menu, the menu button is hidden and the list is shown with the
		// current section selected, or "MenuMore" on that screen; without it the list is hidden.
		if (isMenuVisible()) {
			ImageButton infoButton = (ImageButton) findViewById(R.id.page_menu);
			if (infoButton != null) {
				infoButton.setVisibility(View.GONE);
			}
			PersistentMenu persistentMenu = (PersistentMenu) findViewById(R.id.menu_list);
			if (persistentMenu != null) {
				persistentMenu.setVisibility(View.VISIBLE);
				if (getCurrentScreen() != null && getCurrentScreen().isChanged()) {
					persistentMenu.setSelectedSection(getCurrentScreen().getSection().getId());
				} else if (this instanceof MenuMore) {
					persistentMenu.setSelectedSection("MenuMore");
				}
			}
		} else {
			PersistentMenu persistentMenu = (PersistentMenu) findViewById(R.id.menu_list);
			if (persistentMenu != null) {
				persistentMenu.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Assumes the layout contains R.id.menu_list whenever the persistent menu is enabled.
	 */
	protected final void refreshPersistentMenu() {
		if (isMenuVisible()) {
			((PersistentMenu) findViewById(R.id.menu_list)).refresh();
		}
	}

	public final boolean isMenuVisible() {

		return menuVisible;
	}

	/**
	 * Posts RemotePlayUpdateRunnable instead of running it, so it runs after the current work on
	 * the handler's thread, and only when the first licensing interface allows fRemotePlay.
	 */
	public void updateRemotePlay() {
		if (HandlerRegistry.getInstance().getLicensingInterfaces() != null && HandlerRegistry.getInstance().getLicensingInterfaces().length > 0
				&& HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null) {
			if (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fRemotePlay) == EntitlementResult.ok) {
				handler.post(new RemotePlayUpdateRunnable(this));
			}
		}
	}

	@Override
	public void onDeviceRemoved(RemoteDevice device) {

		// Acts only when the removed device is the active remote play device and its play object
		// is disabled.
		if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0
				&& HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0] != null && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice() != null
				&& HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice().getId().equals(device.getId()) && device.getPlayObject() != null && !device.getPlayObject().isEnabled()) {
			if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getRemoteDevices().size() > 0) {
				boolean assigned = false;
				// Takes the first device with an enabled play object; each disabled device met
				// before it sets the active device to null. For devices [A disabled, B enabled]
				// the active device goes null, then B; if none is enabled it ends as null.
				for (int i = 0; i < HandlerRegistry.getInstance().getDevices().length && !assigned; i++) {
					if (((RemoteDevice) HandlerRegistry.getInstance().getDevices()[i]).getPlayObject() != null && ((RemoteDevice) HandlerRegistry.getInstance().getDevices()[i]).getPlayObject().isEnabled()) {
						HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].setActiveRemotePlayDevice((RemoteDevice) HandlerRegistry.getInstance().getDevices()[i]);
						assigned = true;
					} else {
						HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].setActiveRemotePlayDevice(null);
					}
				}
			} else {
				HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].setActiveRemotePlayDevice(null);
			}
			// The null item tells listeners the remote play device changed, with no specific item.
			NotificationManager2.getInstance().post(new KeyedNotification(NotificationType.NTF_RECORDING_CHANGED, new Pair<>(NotificationKey.item, null)));

		}
		// Runs for every removal, whether or not the active device changed.
		updateRemotePlay();
	}

	@Override
	public void onDeviceAdded(RemoteDevice device) {

		// First case: the device's id equals the id stored under "remotePlay"/"activeDevice" in
		// the first persistent storage interface and it can play, so it becomes active even if
		// another device is already active.
		if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0
				&& HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0] != null
				&& HandlerRegistry.getInstance().getPersistentStorageInterfaces()[0].get("remotePlay", "activeDevice") != null
				&& device.getId().equals(HandlerRegistry.getInstance().getPersistentStorageInterfaces()[0].get("remotePlay", "activeDevice")) && device.getPlayObject() != null && device.getPlayObject().isEnabled()) {
			HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].setActiveRemotePlayDevice(device);
			NotificationManager2.getInstance().post(new KeyedNotification(NotificationType.NTF_RECORDING_CHANGED, new Pair<>(NotificationKey.item, null)));

			updateRemotePlay();
		} else if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0
				&& HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0] != null
				&& HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice() == null && device.getPlayObject() != null && device.getPlayObject().isEnabled()) {
			HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].setActiveRemotePlayDevice(device);
			NotificationManager2.getInstance().post(new KeyedNotification(NotificationType.NTF_RECORDING_CHANGED, new Pair<>(NotificationKey.item, null)));

			updateRemotePlay();

		}
	}

	@Override
	public void onDeviceChanged(RemoteDevice device) {
		// The same reselection as onDeviceRemoved, but for any change to the active device, whether
		// or not it is still available.
		if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0
				&& HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0] != null && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice() != null
				&& HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice().getId().equals(device.getId())) {

			// Selection is the same as in onDeviceRemoved: the first device with an enabled play
			// object wins, and null is left when none has one.
			if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getRemoteDevices().size() > 0) {
				boolean assigned = false;
				for (int i = 0; i < HandlerRegistry.getInstance().getDevices().length && !assigned; i++) {
					if (((RemoteDevice) HandlerRegistry.getInstance().getDevices()[i]).getPlayObject() != null && ((RemoteDevice) HandlerRegistry.getInstance().getDevices()[i]).getPlayObject().isEnabled()) {
						HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].setActiveRemotePlayDevice((RemoteDevice) HandlerRegistry.getInstance().getDevices()[i]);
						assigned = true;
					} else {
						HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].setActiveRemotePlayDevice(null);
					}
				}
			} else {
				HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].setActiveRemotePlayDevice(null);
			}
			NotificationManager2.getInstance().post(new KeyedNotification(NotificationType.NTF_RECORDING_CHANGED, new Pair<>(NotificationKey.item, null)));
		}
		updateRemotePlay();
	}

	@Override
	protected void onPause() {
		new StringBuilder("onPause[").append(this).append("]:").append(getClass()).append("; ; bg=").append(AndroidUtility.isOtherAppOnTop((Context) this));
		// The activity time is touched and the suspended mark cleared on each pause; onResume
		// checks AndroidUtility.isSessionExpired on the way back.
		AndroidUtility.touchActivityTime();
		AndroidUtility.clearSuspended();
		paused = true;
		// Stops the delayed updateRunnable from firing while the activity is not in front.
		handler.removeCallbacks(updateRunnable);
		super.onPause();
		// The exception is ignored for the case where the receiver is not registered, such as
		// after a resume that took the expired-session branch.
		try {
			unregisterReceiver(networkReceiver);
		} catch (IllegalArgumentException e) {

		}
		if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0
				&& HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0] != null) {
			HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].removeListener(this);
		}
		
		//Evict images from memory
		DetailedCatalogView.releaseDrawables();

		// Same orientation check as in onResume, and the close is sent only once IViewHandler
		// reports it is created.
		if ((getCurrentScreen() != null || this instanceof MenuMore) && orientation == getResources().getConfiguration().orientation && IViewHandler.isCreated()) {
			sendScreenCloseTrigger();

		}

	}

	/**
	 * With no trigger set, the pause counts as leaving the app: APPLICATION_CLOSED is logged and
	 * the next open trigger is APPLICATION_OPENED. Otherwise the trigger that caused the close
	 * also becomes the next screen's open trigger. For example, a back press sets KEYCODE_BACK,
	 * this method logs the close with it, stores KEYCODE_BACK as the open trigger and clears the
	 * current trigger.
	 */
	void sendScreenCloseTrigger() {
		Trigger screenOpenedTrigger;
		if (trigger == null) {
			setTrigger(new Trigger(TriggerType.system, "APPLICATION_CLOSED"));
			screenOpenedTrigger = new Trigger(TriggerType.system, "APPLICATION_OPENED");
		} else {
			screenOpenedTrigger = trigger;
		}
		if (HandlerRegistry.getInstance().getLoggingInterfaces() != null && HandlerRegistry.getInstance().getLoggingInterfaces().length > 0
				&& HandlerRegistry.getInstance().getLoggingInterfaces()[0] != null && getCurrentScreen() != null) {
			HandlerRegistry.getInstance().getLoggingInterfaces()[0].logScreenClose(trigger, getCurrentScreen().getSection());
		}
		setScreenOpenTrigger(screenOpenedTrigger, true);
	}

	@Override
	protected void onStop() {
		new StringBuilder("onStop[").append(this).append("]:").append(getClass()).append("; ");
		super.onStop();
	}

	@Override
	protected void onStart() {
		new StringBuilder("onStart[").append(this).append("]:").append(getClass()).append("; ");
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		new StringBuilder("onDestroy[").append(this).append("]:").append(getClass()).append("; ");
		// Only dialogs whose context is this activity are dismissed, since a window still showing
		// for a destroyed activity is reported as leaked.
		for (Dialog dialog : (List<Dialog>) AndroidUtility.getDialogs()) {
			if (dialog != null && dialog.isShowing() && dialog.getContext() == this) {
				dialog.dismiss();
			}
		}

		for (Iterator it = AndroidUtility.getPendingDialogs().iterator(); it.hasNext();) {
			Dialog dialog = (Dialog) it.next();
			if (dialog.getWindow() == null) {
				it.remove();
				continue;
			}
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					it.remove();
				}
			}
		}
		// Clears the whole shared dialog list, including entries that belong to other activities.
		AndroidUtility.getDialogs().clear();
		// The first child of the content frame is handed to AndroidUtility.recycleView before the
		// activity is destroyed.
		AndroidUtility.recycleView(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		unregisterReceiver(actionReceiver);
		actionReceiver = null;
		updateRunnable = null;
		infoDialog = null;
		if (searchDialog != null)
			searchDialog.release();
		if (speechDialog != null)
			speechDialog.clearContext();
		if (serviceListView != null)
			serviceListView.dismissInputDialog();
		searchDialog = null;
		speechDialog = null;
		serviceListView = null;
		TextView btnBack = (TextView) findViewById(R.id.page_back);
		if (btnBack != null) {
			btnBack.setOnClickListener(null);
		}

		super.onDestroy();
		// The destroyed broadcasts go out after super.onDestroy; this activity's own receiver is
		// already unregistered and gets none of them.
		AbstractSettingsActivity.sendDestroyedBroadcast(this);
		sendActivityDestroyed(this);
		NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
		NotificationManager2.getInstance().removeListener(NotificationType.NTF_SHOW_MESSAGE, this);
	}

	/**
	 * The intent's type matches the whateverUri filter registered in onCreate;
	 * sendActivityDestroyed below uses destroyedUri in the same way.
	 */
	public static void sendActivityCreated(Context context) {
		Intent intent = new Intent(actionName);
		intent.setType(whateverUri);
		context.sendBroadcast(intent);
	}

	public static void sendActivityDestroyed(Context context) {
		Intent intent = new Intent(actionName);
		intent.setType(destroyedUri);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onRestart() {
		new StringBuilder("onRestart:").append(getClass());
		// The service list is synced before super.onRestart, and onResume syncs it once more.
		if (serviceListView != null) {
			serviceListView.syncActiveServiceList();
		}
		super.onRestart();
	}

	@Override
	public void onLowMemory() {
		System.gc();
		System.gc();
		System.gc();
		Toast.makeText(this, "onLowMemory", Toast.LENGTH_LONG).show();
		super.onLowMemory();
	}

	@Override
	public void onBackPressed() {
		// Sets the static back flag so the next updateBackButton call is skipped.
		TwinTVBaseActivity.setTrigger(new Trigger(TriggerType.key, "KEYCODE_BACK"));
		new StringBuilder("onBackPressed:").append(getClass());
		backPressedFlag = true;
		// On a changed screen, back on the root (main menu and root item) asks to exit; anywhere
		// else it opens the start screen and finishes this activity.
		if (getCurrentScreen() != null && (getCurrentScreen().isChanged())) {
			new StringBuilder("onBackPressed(last):").append(getClass());
			Application profile = SessionData.getInstance().getProfile();
			ContentCatalog section = getCurrentScreen().getSection();
			Catalog item = getCurrentScreen().getRoot();
			// The comparison is by reference, so only the profile's own main-menu and root-item
			// objects count as the root.
			if (section == profile.getMainMenu() && item == profile.getRootItem()) {
				showExitConfirm();
			} else {
				Action action = new Action("OpenStartScreen", null, null, ItemAction.OPENITEM, false);
				action.setScreen(profile.getMainMenu());
				action.setItem(profile.getRootItem());
				action.executeDefault(new Trigger(TriggerType.system, "APPLICATION_OPENED"));
				// Clears the persistent menu selection, or resets MenuDialog when the dialog menu
				// is used.
				if (isMenuVisible()) {
					PersistentMenu.clearSelection();
				} else {

					MenuDialog.reset();
				}
				finish();
			}
		} else {
			new StringBuilder("onBackPressed(not-last):").append(getClass());
			new StringBuilder("onBackPressed(not-last):").append(getClass());
			// Exceptions from the default back handling are printed and swallowed, and the close
			// transition is still applied.
			try {
				super.onBackPressed();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// RemoteScreen slides out toward the bottom; other screens use the page-close
			// animation.
			if (this instanceof RemoteScreen) {
				overridePendingTransition(R.anim.remain_visible, R.anim.push_bottom_out);
			} else {
				overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
			}

		}

	}
/**
 * Same as onBackPressed but with a caller-supplied trigger, and on a changed screen it always asks
 * to exit instead of going to the start screen; the remote button uses it to leave RemoteScreen.
 */
public void handleBackTrigger(Trigger backTrigger){
	TwinTVBaseActivity.setTrigger(backTrigger);
	new StringBuilder("onBackPressed:").append(getClass());
	backPressedFlag = true;
	if (getCurrentScreen() != null && (getCurrentScreen().isChanged())) {
		new StringBuilder("onBackPressed(last):").append(getClass());
		showExitConfirm();
	} else {
		new StringBuilder("onBackPressed(not-last):").append(getClass());

		try {
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this instanceof RemoteScreen) {
			overridePendingTransition(R.anim.remain_visible, R.anim.push_bottom_out);
		} else {
			overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
		}
	}
}
	/**
	 * "Yes" runs ResetClickListener and "No" runs NoOpClickListener; the dialog can be cancelled
	 * and is shown through PopupDialog with its default icon.
	 */
	private void showExitConfirm() {
		if (exitWarningEnabled) {
			AlertDialog.Builder builder = new AlertDialog.Builder(TwinTVBaseActivity.this);

			builder.setTitle(Application.getString(UiString.genWarning));
			builder.setMessage(Application.getString(UiString.androidExitWarning));
			builder.setCancelable(true);
			builder.setPositiveButton(Application.getString(UiString.genYes), new ResetClickListener(this));

			builder.setNegativeButton(Application.getString(UiString.genNo), new NoOpClickListener(this));
			PopupDialog pd = new PopupDialog(builder.create());
			pd.setDefaultIcon();
			pd.show(true);
		}

	}

	/**
	 * The overlay is built only once and then shown again. The spinner and text are made with the
	 * app context, and the overlay is added to AndroidUtility's current activity.
	 */
	public final void showSplash() {
		if (splashLayout == null) {
			splashLayout = new RelativeLayout(AndroidUtility.getAppContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			splashLayout.setGravity(Gravity.CENTER);
			ImageView spinner = new ImageView(AndroidUtility.getAppContext());
			spinner.setId(R.id.page_splash_spinner);
			spinner.setImageResource(R.drawable.loading);
			spinner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			splashLayout.addView(spinner);
			splashText = new TextView(AndroidUtility.getAppContext());
			splashText.setId(splashTextId);
			splashText.setText(Application.getString(UiString.genLoading));
			RelativeLayout.LayoutParams textlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textlp.addRule(RelativeLayout.BELOW, R.id.page_splash_spinner);
			splashText.setLayoutParams(textlp);
			splashText.setGravity(Gravity.CENTER);
			// styleViews runs before the text is added so that, with IxletecStyler enabled, the
			// splash layout and text get their loading styles.
			styleViews();
			splashLayout.addView(splashText);
			AndroidUtility.getCurrentActivity().addContentView(splashLayout, params);
			// Default total animation time is 1800 ms; "loading-animation-duration" is given in
			// seconds and multiplied by 1000.
			float duration = 1800;
			String durationStr = IxletecStyler.getConfigProperty(getApplicationContext(), "loading-animation-duration");
			if (durationStr != null && durationStr.length() > 0) {
				duration = Float.parseFloat(durationStr) * 1000;
			}
			AnimationDrawable aniD = (AnimationDrawable) spinner.getDrawable();

			// rebuild the animation when its frame duration differs from the configured one
			if (aniD.getDuration(0) != (int) (duration / aniD.getNumberOfFrames())) {
				AnimationDrawable templateAnimationDrawable = new AnimationDrawable();
				for (int i = 0; i < aniD.getNumberOfFrames(); i++) {

					Drawable frame = aniD.getFrame(i);
					templateAnimationDrawable.addFrame(frame, (int) (duration / aniD.getNumberOfFrames()));
				}
				templateAnimationDrawable.setOneShot(aniD.isOneShot());
				templateAnimationDrawable.selectDrawable(0);
				spinner.setImageDrawable(templateAnimationDrawable);
			}
		}
		splashLayout.setVisibility(View.VISIBLE);
		// The spinner is looked up by id in this activity, and its animation starts each time the
		// splash is shown.
		ImageView aniSpinner = (ImageView) findViewById(R.id.page_splash_spinner);

		if (aniSpinner != null) {
			((AnimationDrawable) aniSpinner.getDrawable()).start();
		}
	}

	/**
	 * Stops the spinner and hides the overlay; the layout is kept for the next showSplash.
	 */
	public final void hideSplash() {
		ImageView aniSpinner = (ImageView) findViewById(R.id.page_splash_spinner);

		if (aniSpinner != null) {
			((AnimationDrawable) aniSpinner.getDrawable()).stop();
		}
		if (splashLayout != null) {
			splashLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the counter and then increments it, under the class lock. When the counter has
	 * reached Integer.MAX_VALUE it is reset to 0 first, so ids run 0 to MAX_VALUE - 1 and then
	 * start again at 0.
	 */
	public static int  nextActionId() {
		synchronized (TwinTVBaseActivity.class) {
			if(actionCounter==Integer.MAX_VALUE)actionCounter=0;
			return actionCounter++;
		}
		
	}

	/**
	 * An existing entry with the same id is replaced.
	 */
	public static void putPendingAction(int id, BrowsePath action) {
		pendingActions.put(id, action);
	}
	/**
	 * Reads the "actionCtr" int extra, which Bundle.getInt gives as 0 when it is absent; the
	 * intent must carry extras. The entry is removed, so a second take for the same id returns
	 * defaultAction.
	 */
	public static BrowsePath takePendingAction(Intent intent, BrowsePath defaultAction) {
		int actionId = intent.getExtras().getInt("actionCtr");
		BrowsePath action = (BrowsePath)pendingActions.get(actionId);
		pendingActions.remove(actionId);
		if(action!=null)return action;
		return defaultAction;
	} 
	/**
	 * An existing list with the same id is replaced.
	 */
	public static void putPendingList(int id, List list) {
		pendingLists.put(id, list);
	}
	/**
	 * The entry is removed on take, so only the first call for an id gets the stored list; later
	 * calls return defaultList.
	 */
	public static List takePendingList(int id,List defaultList) {
		List list = (List)pendingLists.get(id);
		pendingLists.remove(id);
		if(list!=null)return list;
		return defaultList;
	} 

	public final void setExitWarningEnabled(boolean exitWarningEnabled) {
		this.exitWarningEnabled = exitWarningEnabled;
	}

	/**
	 * Called from every successful onResume before paused is cleared.
	 */
	protected abstract void initContent();

	/**
	 * May return null; the base class checks for null before each use, apart from setupServiceList
	 * and buildBackTitle.
	 */
	public abstract BrowsePath getCurrentScreen();

	@Override
	public void startActivity(Intent intent) {
		// The flag is set before the start is handed to the framework.
		startingActivity = true;
		super.startActivity(intent);
	}

	/**
	 * Only visible children get their actions refreshed or are descended into; hidden subtrees are
	 * skipped.
	 */
	final void releaseMediaItems(ViewGroup vg) {
		// Walks the tree depth first; a media item view gets refreshAction and is not descended
		// into.
		for (int i = 0; i < vg.getChildCount(); i++) {
			View view = vg.getChildAt(i);
			if (view != null) {
				if (view.getVisibility() == View.VISIBLE) {
					if (view instanceof AbstractMediaItemView) {
						((AbstractMediaItemView) view).refreshAction();
					} else if (view instanceof ViewGroup) {
						releaseMediaItems((ViewGroup) view);
					}
				}
			}
		}

	}

	@Override
	public void finish() {

		super.finish();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The base state is saved first, then the search text under "SEARCH_TEXT" only while the
		// search dialog is showing.
		super.onSaveInstanceState(savedInstanceState);
		if (searchDialog != null && searchDialog.isShowing()) {
			savedInstanceState.putString("SEARCH_TEXT", searchDialog.getSearchText());
		}
		if(speechDialog != null){
			// VoiceSearchDialog.putSearchText returns the bundle, which is assigned back to the
			// local parameter.
			savedInstanceState = VoiceSearchDialog.putSearchText(savedInstanceState);
		}
		if(serviceListView !=null){
			serviceListView.saveInstanceState(savedInstanceState);
			
		}
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only the service list restores its state here.
		super.onRestoreInstanceState(savedInstanceState);
		if (serviceListView != null) {
			serviceListView.onRestoreInstanceState(savedInstanceState);
		}
	
	}
@Override
public void onConfigurationChanged(Configuration newConfig) {
	// Builds the cached menu dialog if it is still missing, as onResume does.
	if (MenuDialog.cached && getCurrentScreen() != null && infoDialog == null) {
		infoDialog = new MenuDialog(this, getCurrentScreen());
	}
	// With the service list closed, a showing search dialog is repositioned in preference to a
	// showing speech dialog.
	if (serviceListView == null || !serviceListView.isShowing()) {
		if (searchDialog != null && searchDialog.isShowing()) {
			searchDialog.reposition();
		} else if (speechDialog != null && speechDialog.isShowing()) {
			speechDialog.reposition();
		}
	}
	super.onConfigurationChanged(newConfig);
}
	/**
	 * On tablets all non-empty path titles are joined with ": ", on phones only the last one is
	 * used, and includeCurrent false first drops the last path item. For path [Home, Movies,
	 * Action] with includeCurrent false, a tablet gets "Home: Movies" and a phone "Movies"; any
	 * exception gives "".
	 */
	protected final String buildBackTitle(boolean includeCurrent) {
		String result;
		try {
			StringBuilder sb = new StringBuilder();
			List pathItems = getCurrentScreen().getPathItems();
			if (!includeCurrent) {
				pathItems.remove(pathItems.size() - 1);
			}

			if (DisplayUtils.isTablet()) {
				for (Catalog item : (List<Catalog>) pathItems) {
					CharSequence text = item.getTitle();
					if (text != null && text.length() > 0) {
						if (sb.length() > 0) {
							sb.append(": ");
						}
						sb.append(text);
					}
				}
			} else {
				CharSequence text = ((Catalog) pathItems.get(pathItems.size() - 1)).getTitle();
				if (text != null && text.length() > 0) {
					sb.append(text);
				}
			}
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Starts both tasks with the saved state: one sets up the search popup and the other restores
	 * it.
	 */
	protected final void loadPanels(Bundle savedInstanceState) {
		new SearchPopupTask(this, savedInstanceState).execute(new String[0]);
		new SearchPopupRestoreTask(this, savedInstanceState).execute(new String[0]);
	}

	protected final void setupServiceList(ItemCallback channelChangeListener) {
		getCurrentScreen().getRoot().getUrl();
		// By precedence this is (root URL is not the current-service-list placeholder AND the
		// SERVICELIST extra is not true) OR no licensing interface OR fServiceLists not entitled;
		// in those cases the button's parent is hidden.
		if (!"zw:channelcatalogs/$CURRENT_SERVICELIST$".equals(getCurrentScreen().getRoot().getUrl())
				&& (getCurrentScreen().getExtras().get("SERVICELIST") == null || !(Boolean) getCurrentScreen().getExtras().get("SERVICELIST"))
				|| HandlerRegistry.getInstance().getLicensingInterfaces() == null || HandlerRegistry.getInstance().getLicensingInterfaces()[0] == null
				|| HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fServiceLists) != EntitlementResult.ok) {
			View servicelist = (View) findViewById(R.id.page_servicelist).getParent();
			servicelist.setVisibility(View.GONE);
		} else {
			// Otherwise the popup is created with the given change listener, and SERVICELIST is
			// stored as true in the screen extras, so the popup is set up again for this screen
			// later even when its root URL is not the placeholder.
			serviceListView = new ServiceListPopup(this);
			serviceListView.addChangeListener(channelChangeListener);
			getCurrentScreen().getExtras().put("SERVICELIST", true);
		}

	}

	public void styleViews() {
		final TextView btnBack = (TextView) findViewById(R.id.page_back);
		if (btnBack != null) {
			// When IxletecStyler is disabled, fixed text appearances are used; otherwise the
			// button is styled as a "bar-button-item" with id "back".
			if (!IxletecStyler.enabled) {
				btnBack.setTextAppearance(this, R.style.view_back);
			} else {
				IxletecStyler.applyStyle(btnBack, "bar-button-item",
						null,
						"back",
						null);
			}
		}

		TextView btnServiceList = (TextView) findViewById(R.id.page_servicelist);

		if (btnServiceList != null) {
			btnServiceList.setGravity(Gravity.CENTER);
		}

		if (btnServiceList != null)
			btnServiceList.setSingleLine(true);
		if (btnServiceList != null)
			btnServiceList.setEllipsize(TextUtils.TruncateAt.END);

		if (btnServiceList != null) {
			if (!IxletecStyler.enabled) {
				btnServiceList.setTextAppearance(this, R.style.btn_servicelist);
			} else {
				IxletecStyler.applyStyle(btnServiceList, "bar-button-item",
						null,
						"servicelistButton",
						null);
			}
		}

		// These layouts are never added to the screen; they are styled as "navigation-bar" and
		// "spinner" and then passed to applyStyle for the title views.
		RelativeLayout navigationBar = new RelativeLayout(this);
		RelativeLayout spinnerBar = new RelativeLayout(this);

		IxletecStyler.applyStyle(navigationBar, "navigation-bar",
				null,
				null,
				null);
		IxletecStyler.applyStyle(spinnerBar, null,
				"spinner",
				null,
				null);
		final TextView title = (TextView) findViewById(R.id.page_title);
		TextView timeMenu = (TextView) findViewById(R.id.page_timemenu);
		TextView selectCatalog = (TextView) findViewById(R.id.page_selectcatalog);
		TextView selectChildCatalog = (TextView) findViewById(R.id.page_selectchildcatalog);
		ZWTextView emptyView = (ZWTextView) findViewById(R.id.empty_view);
		if (selectCatalog != null)
			selectCatalog.setEllipsize(TextUtils.TruncateAt.END);
		if (selectCatalog != null)
			selectCatalog.setMaxLines(1);
		if (selectChildCatalog != null)
			selectChildCatalog.setEllipsize(TextUtils.TruncateAt.END);
		if (selectChildCatalog != null)
			selectChildCatalog.setMaxLines(1);
		if (title != null)
			title.setSingleLine(true);
		// Long titles are cut in the middle and kept on one line.
		if (title != null)
			title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		if (title != null)
			title.setGravity(Gravity.CENTER);
		if (!IxletecStyler.enabled) {
			if (title != null)
				title.setTextAppearance(this, R.style.page_title);
			if (timeMenu != null)
				timeMenu.setTextAppearance(this, R.style.page_title);
			if (selectCatalog != null)
				selectCatalog.setTextAppearance(this, R.style.page_title);
			if (selectChildCatalog != null)
				selectChildCatalog.setTextAppearance(this, R.style.page_title);
		} else {
			IxletecStyler.applyStyle(title,
					null,
					null,
					"title",
					navigationBar);
			IxletecStyler.applyStyle(timeMenu,
					null,
					null,
					"title",
					spinnerBar);
			IxletecStyler.applyStyle(selectCatalog, null, null, "title", spinnerBar

			);
			IxletecStyler.applyStyle(selectChildCatalog, null, null, "title", spinnerBar

			);

			if (emptyView != null) {
				IxletecStyler.applyStyle(emptyView, "view", null,"filterEmpty", null);
			}
			// The splash views are styled only when the overlay exists and IxletecStyler is
			// enabled.
			if (splashLayout != null) {
				IxletecStyler.applyStyle(splashLayout, "view", null,"loadingBackground", null);
				IxletecStyler.applyStyle(splashText, "view", null,"loadingMessage", null);
			}
		}

	}

	@Override
	public boolean onNotification(Notification ntf) {
		new StringBuilder("OnNotification: ").append(getClass().getSimpleName()).append(" ntf: ").append(ntf);
		// Returns showMessageDialog's result for a show-message notification and false for content
		// changes, which only refresh remote play.
		boolean validate = false;
		if (ntf.getType() == NotificationType.NTF_SHOW_MESSAGE) {
			Reminder message = (Reminder) ((KeyedNotification) ntf).getArgument(NotificationKey.item);
			validate = showMessageDialog(message);
		}
		 else if(ntf.getType() == NotificationType.NTF_CONTENT_CHANGED){
	
			 updateRemotePlay();
		 }
		return validate;

	}

	/**
	 * Shows an message dialog
	 * 
	 * @param pageItem
	 *            Message that will be shown
	 */
	public boolean showMessageDialog(Reminder pageItem) {
		// Among the pending start menus, "THMultiPane" gives the section and the "TNavigatorScrn"
		// entry gives the catalog of the action item pointing to "zw:messages"; a later matching
		// asset replaces an earlier one. The loop stops once both are found.
		List startMenusList = SessionData.getInstance().getProfile().getPendingList();
		ContentCatalog tablet = null;
		Catalog messageCat = null;
		for(int i = 0; i<startMenusList.size()&&(tablet==null||messageCat==null);i++){
			if(((ContentCatalog)startMenusList.get(i)).getLogoUrl().equals("THMultiPane")){
				tablet = ((ContentCatalog)startMenusList.get(i));
			}
			if(((ContentCatalog)startMenusList.get(i)).getLogoUrl().equals("TNavigatorScrn")){
				List assetList = ((ContentCatalog)startMenusList.get(i)).getAssets();
				for(int j = 0 ; j < assetList.size(); j++){
					messageCat = (((ActionItem) assetList.get(j)).getAction() !=null &&((ActionItem) assetList.get(j)).getAction().getItem() !=null && "zw:messages".equals(((ActionItem) assetList.get(j)).getAction().getItem().getUrl()))?((ActionItem) assetList.get(j)).getAction().getItem():messageCat;
					
				}
			}
		}if(messageCat!=null){
		Action navToMessageAction = new Action("OpenMessage", null, null, ItemAction.OPENITEM, true);
		BrowsePath page = new BrowsePath(tablet,messageCat );
		navToMessageAction.setScreen(page.getSection());
		// Pushes the message's index among the catalog's children; indexOf gives -1 when the
		// message is not a child.
		page.push(messageCat.getChildren().indexOf(pageItem));
		navToMessageAction.execute(page, new Trigger(TriggerType.ui, "PlayBackBar"),null, page.isChanged());
		}
		else{
			Log.e("TWINTV", "IViewHandler.message_showMessageDialog couldn't find the correct actioncatalog. Not opening screen");
		}

		// Returns true even when no message catalog was found and the screen was not opened.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_menu:
			showMenuDialog();
			break;
		case R.id.page_search:

			// Opens search only when the dialog exists and is not already showing.
			if (searchDialog != null && !searchDialog.isShowing()) {
				searchDialog.startSearch("Searchbutton");
			}
			break;
		case R.id.page_speech:
			MenuDialog dialog = new MenuDialog(this, getCurrentScreen());
			if(speechDialog!=null && !speechDialog.isShowing()){
				speechDialog.bindViews();
				speechDialog.showRecognizedText("Searchbutton");
			}
			break;
		case R.id.page_filtering:
			CategoryFilter state = HandlerRegistry.getInstance().getCurrentState();
			if (state != null) {
				// Opens the filtering popup with two filter pairs, LICENSE_FILTER and
				// ADULT_FILTER, each of kind "ITEM".
				ArrayList<String[]> filter = new ArrayList<String[]>();
				filter.add(new String[] { "LICENSE_FILTER", "ITEM" });
				filter.add(new String[] { "ADULT_FILTER", "ITEM" });
				new ContentFilteringPopup(this, filter, state, true).show();
			}
			break;
		case R.id.page_servicelist:
			if (serviceListView != null && !serviceListView.isShowing()) {
				TriggerType source = TriggerType.ui;
				serviceListView.showWithoutButton(source, (CharSequence) "Servicelistbutton");
			}
			break;
		case R.id.page_titlebar_manualrec:
			if (HandlerRegistry.getInstance().getRecordingDevices().length > 0) {
				ContentReference ref = new ContentReference("zw:channels");
				List list = HandlerRegistry.getInstance().getContentInterfaces(ref)[0].getItems(ref);
				Channel channel = null;
				for (int i = 0; i < list.size() && channel == null; i++) {
					if (list.get(i) instanceof Channel) {
						String lastChannelRef = Settings2.getPersistent("lastWatchedChannel", null);


						// When "lastWatchedChannel" is stored, only the channel with that id
						// matches; when nothing is stored the first channel in the list matches.
						if (lastChannelRef != null && lastChannelRef.equals(((Channel) list.get(i)).getId()) || lastChannelRef == null) {
							channel = (Channel) list.get(i);
						}
					}
				}
				// Falls back to the first channel when the last watched one is not in the list.
				for (int i = 0; i < list.size() && channel == null; i++) {
					if (list.get(i) instanceof Channel) {
						channel = (Channel) list.get(i);
					}
				}
				if (channel != null) {
					// Times are whole seconds since the epoch as int; the end is 7200 s (two
					// hours) later, so now = 1000 gives 1000 to 8200.
					int startTime = (int) (System.currentTimeMillis() / 1000L);
					int endTime = (int) (System.currentTimeMillis() / 1000L) + (60 * 120);
					Recording preRec = HandlerRegistry.getInstance().getRecordingDevices()[0].createRecording(channel, startTime, endTime);
					// The schedule takes the event times and margins from the created recording,
					// with start minus margin before and end plus margin after as the padded
					// window.
					preRec.alternative = new RecordingSchedule("Time", null, "all", channel.getId(), null, preRec.getEvent().getStartTime(), preRec.getEvent().getEndTime(), preRec.getMarginBefore(), preRec.getMarginAfter(),
							preRec.getEvent().getStartTime() - preRec.getMarginBefore(), preRec.getEvent().getEndTime() + preRec.getMarginAfter(), 0, false);
					preRec.recordingId = ((RemoteDevice) HandlerRegistry.getInstance().getRecordingDevices()[0]).getId();
					// The pre-filled recording repeats once and is opened in the settings popup in
					// RecordingMode.second.
					preRec.alternative.repeatMode = RepeatMode.once;
					new RecordingSettingsPopup(AndroidUtility.getCurrentActivity(), preRec, RecordingMode.second).show();
				}
			}
			break;
		case R.id.page_remote:
			// On RemoteScreen the remote button works as back with a "RemoteButton" ui trigger; on
			// other screens it starts a remote scan.
			if (this instanceof RemoteScreen) {
				handleBackTrigger(new Trigger(TriggerType.ui, "RemoteButton"));
			} else {
				new RemoteScanTask(this).execute(new String[0]);
			}
			break;
		case R.id.titlebar_rp:
			// Any earlier selector is dismissed first, so at most one is kept in the field.
			if (remotePlayDialog != null) {
				remotePlayDialog.dismiss();
				remotePlayDialog = null;
			}
			remotePlayDialog = new RemotePlayDeviceSelector(AndroidUtility.getCurrentActivity());
			remotePlayDialog.getWindow().getAttributes().windowAnimations = R.style.DialogWindowAnimation;
			remotePlayDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onSearchRequested() {
		// The search dialog opens only when it is not showing and the service list is not showing;
		// the default result is returned in every case.
		if (searchDialog != null && !searchDialog.isShowing() && (serviceListView == null || !serviceListView.isShowing())) {
			searchDialog.startSearch("KEYCODE_SEARCH");
		}
		return super.onSearchRequested();
	}

	protected void onNetworkChanged(NetworkInfo networkInfo) {
		// Reconnection dismisses a showing exit dialog, and a null or DISCONNECTED state runs
		// StartTaskRunnable on the UI thread.
		if ((networkInfo != null) && (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) && ((exitDialog != null) && (exitDialog.isShowing()))) {
			exitDialog.dismiss();
			exitDialog = null;
		}
		if (networkInfo == null || networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
			runOnUiThread(new StartTaskRunnable(this));
		}
	}

}
