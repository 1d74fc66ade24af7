/*
 * Runs full-screen playback of live TV, restart TV, catch-up, VOD, network recordings and radio.
 * handleIntent resolves the launch path into a PlaybackSource, which then decides which controls
 * show, how the stream URL is built and how the progress bar maps time. Playback starts only after
 * a sequence of check steps run through connectionState, and lifecycle callbacks (onStart,
 * onNewIntent, refresh) reset that state to init so the sequence runs again. Package-level static
 * helpers take the Player as an argument and give code outside the class access to its private
 * steps. Wake locks are acquired in onStart and released in onStop, and repeated UI tasks are
 * posted on pageLayout after removeCallbacks, so at most one copy of each is pending.
 */
package com.lormeno.twintv.application;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.AccountFlag;
import com.lormeno.twintv.data.context.DeviceUtils;
import com.lormeno.twintv.data.context.QualityLevel;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ImageUrl;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.ItemAction;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.MediaTrack;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.Product;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RecordingProgress;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.content.TrackType;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.data2.api.HouseholdSetting;
import com.lormeno.twintv.data2.api.HouseholdManager;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.RecordingManager;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.async.DateUtils;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.async.VariableResolver;
import com.lormeno.twintv.ui.dialogs.ActionMenuDialog;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.ErrorThrottle;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;
import com.lormeno.twintv.ui.views.components.HorizontalSeekBar;
import com.lormeno.twintv.ui.views.components.MenuType;
import com.lormeno.twintv.ui.views.components.TwinTVVideoView;
import com.lormeno.twintv.ui.views.components.TwinTVVideoViewListener;
import com.lormeno.twintv.ui.views.components.VerticalSeekBar;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

import junit.framework.Assert;

/**
 * Full-screen player activity. Playback starts through a chain of check steps: each step either
 * calls applySavedTitle, which moves connectionState to the next PlayerState and posts it through
 * runCurrentState, or returns without it after showing a dialog, prompt or login screen,
 * which halts the chain at that state.
 */
@SuppressLint("NewApi")
public class Player extends TwinTVBaseActivity implements NotificationListener,
	VariableResolver, TwinTVVideoViewListener 
{
	LinearLayout footerLayout;
	ImageView playButton;
	ImageView pauseButton;
	ImageView stopButton;
	TextView bitrateView;
	ImageView scaleButton;
	ImageView iconView;	
	RelativeLayout errorLayout;   
	TextView errorMessageView;
	TextView errorTitleView;
	TextView errorButtonView;
	TextView errorHelpButtonView;
	boolean showChannelList;
	ListView channelList;
	View volumeBar;
	VerticalSeekBar volumeSeekBar;
	HorizontalSeekBar progressBar;
	Catalog channelCatalog;
	TwinTVVideoView videoView;
	/**
	 * While true, a regained connection in detectNetworkChange triggers refreshUi and restarts the
	 * checks, and updateSubtitles keeps subtitle text hidden.
	 */
	boolean initialState = true;
	/**
	 * Handle of the event preload started in getCurrentEvent, which starts one only while this is
	 * null. checkParentalRating halts while it is set, and a matching content-change notification
	 * clears it and reruns the current state.
	 */
	BackgroundTask preloadHandle = null;
	/**
	 * Both wake locks are created fresh in every onStart, acquired there and released in onStop.
	 */
	private PowerManager.WakeLock screenWakeLock = null;
	private PowerManager.WakeLock cpuWakeLock = null;
	/**
	 * Mirrors the mute applied to the music stream and changes only in applyVolumeSettings; while
	 * true, the play and volume buttons and the volume keys are ignored.
	 */
	boolean muted = false;
	/**
	 * Set in onStop. While true, the next play press restarts playback through
	 * runCurrentState instead of resuming, and the play buttons still react while muted.
	 */
	boolean resumeAfterStop = false;			
	private ActionMenuDialog actionMenu;
	PopupDialog overlay;
	/**
	 * Milliseconds of the moment being played, or -1 while unknown. handleIntent resets it to -1,
	 * getCurrentEvent sets it to the current time when no item event is known, and
	 * updateProgressBar recomputes it on each tick: wall-clock time for live, catch-up, restart
	 * and ongoing recordings, stream offset for VOD and completed recordings.
	 */
	long playbackTime;	
	/**
	 * Set by resumeAt when a start task is issued and cleared by stopPlayer; while true,
	 * onNewIntent, the refresh helpers and focus gain do not rerun the checks.
	 */
	boolean seekPending = false;
	/**
	 * Offset in milliseconds to start from, taken from the START_POSITION extra or saved in
	 * onStop; updateProgressBar sets it to zero once the engine reports a positive position.
	 */
	int startPosition = 0;
	boolean showBitrate;	
	Item previousItem;				
	/**
	 * Chosen by resolvePlaybackMode on each handleIntent; nearly every method switches on it, so
	 * it must be set before the UI or the checks run.
	 */
	PlaybackSource playbackMode;
	RelativeLayout pageLayout;		
	boolean volumeKeyPressed = false;
	/**
	 * Browse path whose leaf is the played item; its extras carry START_POSITION, BACK_TO_LIVE,
	 * AUDIO_TRACK and SUB_TRACK between one launch and the next.
	 */
	BrowsePath launchParams;	
	/**
	 * Scroll state of the channel list captured in onStop: first visible row and its top offset in
	 * list coordinates.
	 */
	int savedListPosition = -1;
	int savedListOffset = -1;
	int bitrate = -1;
	/**
	 * Position in the PlayerState sequence: applySavedTitle advances it by one and runCurrentState
	 * executes the step for the current value; checkConnection only updates visible controls once
	 * it has reached wifiCheck1.
	 */
	PlayerState connectionState = PlayerState.init;
	private Event currentEvent;
	/**
	 * Rating last passed without a PIN prompt, or -1. checkParentalRating prompts only for a
	 * rating above this, and handleIntent resets it to -1 when the content switches.
	 */
	int lastRatingValue = -1;	
	boolean stopped;
	View backgroundView;
	private PlayerContentObserver settingsObserver;
	private static int initialVolume = -1;
	
	RelativeLayout titleBarLayout;
	
	private Item currentItem;
	/**
	 * Holds IntConstants.ONE or TWO; toggleScreenMode flips it and handleIntent and
	 * onConfigurationChanged return it to TWO.
	 */
	private int screenMode = IntConstants.TWO;
	/**
	 * Static, so a source set through setDefaultSource survives across Player instances.
	 */
	static Trigger pendingSource;
	/**
	 * Volume as a percentage 0 to 100 last applied through applyVolumeSettings; -1 until the first
	 * apply.
	 */
	private int volumeLevel = -1;
	
	/**
	 * These three statics hold the last network type, Wi-Fi SSID and mobile operator seen by
	 * detectNetworkChange and persist across Player instances; -1 and null mean nothing recorded
	 * yet.
	 */
	static int lastNetworkType = -1;
	static String wifiSsid = null;
	static String mobileOperator = null;
	
	private GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener gestureListener = new PlayerGestureListener(this);

	/**
	 * Clears the background-stop flag and always returns false.
	 */
	static boolean clearStoppedInBackground(Player player)
	{
		player.stoppedInBackground = false;
		return false;
	}

	/**
	 * Flags a hardware volume key press for syncVolumeAfterKey and always returns true.
	 */
	static boolean markVolumeKeyPressed(Player player)
	{
		player.volumeKeyPressed = true;
		return true;
	}

	/**
	 * Switches the buttons to the playing layout without touching the player, because the internal
	 * flag is true.
	 */
	static void resumePlaybackState(Player player)
	{
		player.setPlaybackState(false, true);
	}

	/**
	 * After a volume key press the system volume is read back once, so the bar and icon follow the
	 * hardware change; the flag is consumed so later calls do nothing.
	 */
	static void syncVolumeAfterKey(Player player)
	{
		if (player.volumeKeyPressed)
		{
			player.volumeKeyPressed = false;
			player.restoreVolume();
		}
	}

	/**
	 * Exposes the private rating lookup used by checkParentalRating.
	 */
	static int ratingAgeOf(Item item)
	{
		return getRatingAge(item);
	}

	/** Looks up the message to show for a player error. */
	static SystemMessage getPlayerErrorMessage(int what, int extra)
	{
		// The message key takes one of two forms: a prefixed code key when a code can be derived
		// from extra, otherwise a key built from both values in hexadecimal.
		int vmxCode = -1;
		// When every bit of the mask is set in extra, the code is extra minus the mask; for
		// example extra equal to the mask plus 5 gives code 5 and key vmx:android_5.
		if ((extra & 0x85040000) == 0x85040000)
		{
			vmxCode = extra - 0x85040000;
		}
		// The single value 8001 overrides the mask test and always yields code 47.
		if (extra == 8001)
		{
			vmxCode = 47;
		}
		SystemMessage message;
		if (vmxCode >= 0)
		{
			String key = "vmx:android_" + vmxCode;
			message = SessionData.getInstance().getProfile().getSystemMessage(key);
		}
		else
		{
			// Hex digits come from Integer.toHexString, lowercase and unpadded: what=1 and
			// extra=26 give player:android_1_1a, while extra equal to Integer.MAX_VALUE drops the
			// suffix and gives player:android_1.
			String key = "player:android_" + Integer.toHexString(what)
				+ (extra != Integer.MAX_VALUE ? "_" + Integer.toHexString(extra) : "");
			message = SessionData.getInstance().getProfile().getSystemMessage(key);
		}
		return message;
	}

	/**
	 * Exposes the private variable expansion of a URL template for the given channel and event.
	 */
	static String resolveTemplate(Player player, Channel channel, Event event, String url)
	{
		return player.expandTemplate(channel, event, url);
	}

	/**
	 * Resolves the channel URL with the redirect flag set, substituting the quality level.
	 */
	static String qualityUrlOf(Channel channel)
	{
		return getQualityUrl(channel, true);
	}

	static void startAt(Player player, double fraction)
	{
		player.resumeAt(fraction);
	}

	static void seekPlayerTo(Player player, float fraction)
	{
		player.seekToFraction(fraction);
	}

	static void setVolume(Player player, int level)
	{
		player.applyVolume(level, -1);
	}

	/**
	 * Rebuilds the player for a refreshed catalog by feeding handleIntent a synthetic intent
	 * carrying only the refresh extra, then restarts the checks from init only when the resolved
	 * URL differs from before or was null.
	 */
	static void refreshCatalog(Player player, Catalog catalog)
	{
		// The URL is taken with errorCheck false, so the playback redirect lookup in
		// getPlaybackUrl is skipped for this comparison.
		String oldUrl = player.getPlaybackUrl(false);
		Intent intent = new Intent();
		intent.putExtra("refresh", catalog);
		player.handleIntent(intent, true);
		if (oldUrl == null || !oldUrl.equals(player.getPlaybackUrl(false)))
		{
			player.stopPlayback();
			player.connectionState = PlayerState.init;
			// The restart is skipped while the keyguard is up or a start task is pending;
			// onWindowFocusChanged later runs the init state once focus returns.
			if (!player.isKeyguardLocked() && !player.seekPending)
			{
				player.runCurrentState();
			}
		}
		// Each task is removed before posting so only one copy is queued: the UI update runs next,
		// and the info layers appear after five seconds.
		player.pageLayout.removeCallbacks(player.showInfoLayersTask);
		player.pageLayout.removeCallbacks(player.updateUiTask);
		player.pageLayout.post(player.updateUiTask);
		player.pageLayout.postDelayed(player.showInfoLayersTask, FIVE_SECONDS);
	}

	static void refreshCatalogForChannel(Player player, Catalog catalog, Channel channel)
	{
		// With a null channel the old URL is empty, so playback restarts unless the new URL is
		// also the empty string; a null new URL also triggers the restart.
		String oldUrl = channel != null ? getQualityUrl(channel, false) : "";
		Intent intent = new Intent();
		intent.putExtra("refresh", catalog);
		player.handleIntent(intent, true);
		if (!oldUrl.equals(player.getPlaybackUrl(false)))
		{
			player.stopPlayback();
			player.connectionState = PlayerState.init;
			// Unlike refreshCatalog, the restart also needs at least one row in the channel list
			// adapter.
			if (!player.isKeyguardLocked() && !player.seekPending && player.channelList.getAdapter().getCount() > 0)
			{
				player.runCurrentState();
			}
		}
		player.pageLayout.removeCallbacks(player.showInfoLayersTask);
		player.pageLayout.removeCallbacks(player.updateUiTask);
		player.pageLayout.post(player.updateUiTask);
		player.pageLayout.postDelayed(player.showInfoLayersTask, FIVE_SECONDS);
	}

	/**
	 * Exposes showErrorDialog, which posts the message display to the UI thread.
	 */
	static void showSystemMessage(Player player, SystemMessage message)
	{
		player.showErrorDialog(message);
	}

	/**
	 * Forces a stop and updates the buttons.
	 */
	static void stopPlayerNow(Player player, boolean force)
	{
		player.stopPlayer(force, true);
	}

	/** Reacts to a network change and reports whether the connection was switched. */
	static boolean detectNetworkChange(Player player, NetworkInfo info)
	{
		// The result is true only for a switch after setup; reconnecting while the exit dialog is
		// up, or before the first start, restarts the checks instead.
		boolean changed = false;
		// A connection coming back while the exit dialog shows, or while still in the initial
		// state, dismisses the dialog and reruns the sequence from init.
		if (info != null && info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED
			&& (player.exitDialog != null && player.exitDialog.isShowing() || player.initialState))
		{
			if (player.exitDialog != null && player.exitDialog.isShowing())
			{
				player.exitDialog.dismiss();
				player.exitDialog = null;
			}
			if (player.initialState)
			{
				player.refreshUi();
			}
			player.connectionState = PlayerState.init;
			player.runCurrentState();
		}
		// Change detection runs only after setup and without an exit dialog; on the very first
		// call the type is only recorded, so the type comparison reports no change.
		if ((player.exitDialog == null || !player.exitDialog.isShowing()) && !player.initialState)
		{
			if (info != null && info.getDetailedState() != NetworkInfo.DetailedState.DISCONNECTED)
			{
				if (lastNetworkType == -1)
				{
					lastNetworkType = info.getType();
				}
				changed = lastNetworkType != info.getType();
				// On a mobile network the operator code is remembered the first time it is
				// non-empty and the result then depends on comparing the current code with it;
				// CDMA phones always report a change.
				if (info.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					TelephonyManager telephonyManager = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
					if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
					{
						if (telephonyManager.getNetworkOperator() != null
							&& telephonyManager.getNetworkOperator().length() > 0)
						{
							if (mobileOperator == null)
							{
								mobileOperator = telephonyManager.getNetworkOperator();
							}
							if (mobileOperator.equals(telephonyManager.getNetworkOperator()))
							{
								changed = true;
							}
						}
					}
					else
					{
						changed = true;
					}
				}
				// The SSID seen at the first Wi-Fi event is remembered and never updated here, so
				// every later non-null SSID is compared against that first one.
				if (info.getType() == ConnectivityManager.TYPE_WIFI)
				{
					WifiManager wifiManager = (WifiManager) player.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					if (wifiSsid == null)
					{
						wifiSsid = wifiManager.getConnectionInfo().getSSID();
					}
					if (wifiManager.getConnectionInfo().getSSID() != null
						&& !wifiSsid.equals(wifiManager.getConnectionInfo().getSSID()))
					{
						changed = true;
					}
				}
				// Stored for the next call, so switching between Wi-Fi and mobile counts as a
				// change once.
				lastNetworkType = info.getType();
			}
			else
			{
				// Loss of connectivity shows the offline error and the Wi-Fi-only notice, each
				// unless the browsing or playback resource is still allowed.
				if (!AndroidUtility.isFeatureAllowed(AccountFlag.BROWSING, false))
				{
					player.showOfflineError();
				}
				if (!AndroidUtility.isFeatureAllowed(AccountFlag.PLAYBACK, false))
				{
					player.showWifiRequired();
				}
			}
		}
		return changed;
	}

	/**
	 * Posts the PIN dialog for the item, or the locked notice while the throttle is locked;
	 * nothing is shown once the activity is finishing.
	 */
	static void showParentalDialog(Player player, Item item)
	{
		if (!player.isFinishing())
		{
			ErrorThrottle manager = ErrorThrottle.getInstance();
			// While PIN entry is locked, the locked notice is posted instead of a request.
			if (!manager.isLocked())
			{
				// dialogShowing prevents a second PIN dialog from stacking; clearDialogShowing
				// resets it.
				if (!player.dialogShowing)
				{
					player.dialogShowing = true;
					player.runOnUiThread(new ShowPinDialog(player, manager, item));
				}
			}
			else
			{
				player.runOnUiThread(new ShowPincodeLockedDialog(player));
			}
		}
	}

	static void applyBitrate(Player player, int newBitrate)
	{
		player.updateBitrate(newBitrate);
	}

	/**
	 * First chain step. It refreshes the UI, then stops on an unsupported CPU. In airplane mode it
	 * also stops if there is no active network or the network is disconnected.
	 */
	static void checkCpuSupport(Player player)
	{
		// Any error layout is hidden first, so a leftover message does not cover a new start.
		player.refreshUi();
		if (!player.videoView.isCpuSupported())
		{
			player.runOnUiThread(new ShowCpuNotSupportedRunnable(player));
		}
		else
		{
			// The active network may be null; in airplane mode that case counts as offline, while
			// outside airplane mode the check is skipped.
			NetworkInfo activeNetworkInfo = ((ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
			if (AndroidUtility.isAirplaneModeOn() && (activeNetworkInfo == null
				|| activeNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED))
			{
				player.showOfflineError();
			}
			else
			{
				player.applySavedTitle();
			}
		}
	}

	static void checkMobileQuality(Player player)
	{
		// On Wi-Fi the stream cap is always high; on any other connection the cellular settings
		// decide whether and at what level playback may start.
		if (!AndroidUtility.isWifiConnected())
		{
			// Any config value other than the exact string true blocks cellular playback: audio is
			// muted and the profile's cellular-blocked notice, or a generic warning built from UI
			// strings when the profile has none, is shown and the chain stops here.
			if (!Settings2.getConfig("fbgb.contentPlaybackMobileAllowed", "true").equals("true"))
			{
				SystemMessage notice = SessionData.getInstance().getProfile()
					.getSystemMessage(NoticeMessage.NM_cellularBlocked);
				SystemMessage message = notice == null
					? new SystemMessage(Application.getString(UiString.genWarning),
						Application.getString(UiString.popupCellularDisabledDesc), null)
					: notice;
				player.setMuted(true);
				player.showErrorDialog(message);
				return;
			}
			// The stored level defaults to none, so until a level is chosen the cellular prompt
			// appears and this step does not advance; Enum.valueOf throws IllegalArgumentException
			// if the stored string names no QualityLevel.
			QualityLevel level = QualityLevel.valueOf(Settings2.getPersistent("cellular", QualityLevel.none.toString()));
			if (level == QualityLevel.none)
			{
				player.runOnUiThread(new ShowCellularDisabledRunnable(player));
				return;
			}
			// The chosen level caps the bitrate of the cellular stream.
			player.videoView.setMaxBitrate(level);
		}
		else
		{
			player.videoView.setMaxBitrate(QualityLevel.high);
		}
		player.applySavedTitle();
	}

	static void checkMobileWarning(Player player)
	{
		// The Wi-Fi warning appears once per process: showMobileWarning is static and cleared
		// after the first display, and this step does not advance the chain itself while the
		// warning is shown.
		if (showMobileWarning && !AndroidUtility.isWifiConnected()
			&& Settings2.getConfig("fbgb.contentPlaybackMobileAllowed", "true").equals("true"))
		{
			player.runOnUiThread(new ShowWifiWarningRunnable(player));
			showMobileWarning = false;
		}
		else
		{
			player.applySavedTitle();
		}
	}

	static void checkWifiOnly(Player player)
	{
		// When AccountFlag.PLAYBACK is not allowed, audio is muted and the Wi-Fi-required error
		// replaces the next step.
		if (!AndroidUtility.isFeatureAllowed(AccountFlag.PLAYBACK, false))
		{
			player.setMuted(true);
			player.showWifiRequired();
		}
		else
		{
			player.applySavedTitle();
		}
	}

	static void checkLogin(Player player)
	{
		// A null household on the first household interface means no login: Login opens with
		// request code 1 and onActivityResult resumes the sequence.
		if (HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold() == null)
		{
			player.startActivityForResult(new Intent(player.getApplicationContext(), Login.class), 1);
		}
		else
		{
			player.applySavedTitle();
		}
	}

	static void checkChannelRights(Player player)
	{
		boolean proceed = true;
		// Entitlement is asked of the first licensing interface: recordings are checked through
		// their channel and stop only when geo-blocked; VOD checks the asset and stops on
		// noLicense or geoBlocked; the channel modes stop on either. Any other result, or any
		// other mode, continues.
		switch (player.playbackMode)
		{
			case recording:
			{
				EntitlementResult result = HandlerRegistry.getInstance().getLicensingInterfaces()[0]
					.isEntitled(player.getChannel());
				switch (result)
				{
					case geoBlocked:
						// Geo-blocking uses the channel-specific notice when the profile defines
						// it and otherwise the generic geo notice.
						if (SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_channelGeoblocked) != null)
						{
							player.showRightsError(player.getChannel(), UiString.popupNorightsGeoDescription,
								NoticeMessage.NM_channelGeoblocked);
						}
						else
						{
							player.showRightsError(player.getChannel(), UiString.popupNorightsGeoDescription,
								NoticeMessage.NM_noRightsGeo);
						}
						// Each denial shows both the rights popup and the blocked-content setup,
						// and leaves proceed false so the chain stops.
						player.showRightsMessage();
						proceed = false;
						break;
					default:
						break;
				}
				break;
			}
			case vod:
			{
				EntitlementResult result = HandlerRegistry.getInstance().getLicensingInterfaces()[0]
					.isEntitled(player.getPlaybackItem());
				switch (result)
				{
					case noLicense:
						player.showRightsError(player.getPlaybackItem(), UiString.popupNorightsVodDEscription, null);
						player.showRightsMessage();
						proceed = false;
						break;
					case geoBlocked:
						player.showRightsError(player.getPlaybackItem(), UiString.popupNorightsGeoDescription,
							NoticeMessage.NM_noRightsGeo);
						player.showRightsMessage();
						proceed = false;
						break;
					default:
						break;
				}
				break;
			}
			case radio:
			case tv_live:
			case tv_catchup:
			case tv_restart:
			{
				EntitlementResult result = HandlerRegistry.getInstance().getLicensingInterfaces()[0]
					.isEntitled(player.getChannel());
				switch (result)
				{
					case noLicense:
						player.showRightsError(player.getChannel(), UiString.popupNorightsDescription,
							NoticeMessage.NM_channelNotSubscribed);
						player.showRightsMessage();
						proceed = false;
						break;
					case geoBlocked:
						if (SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_channelGeoblocked) != null)
						{
							player.showRightsError(player.getChannel(), UiString.popupNorightsGeoDescription,
								NoticeMessage.NM_channelGeoblocked);
						}
						else
						{
							player.showRightsError(player.getChannel(), UiString.popupNorightsGeoDescription,
								NoticeMessage.NM_noRightsGeo);
						}
						player.showRightsMessage();
						proceed = false;
						break;
					default:
						break;
				}
				break;
			}
			default:
				break;
		}
		if (proceed)
		{
			player.applySavedTitle();
		}
	}

	static void checkEventRights(Player player)
	{
		boolean proceed;
		switch (player.playbackMode)
		{
			case recording:
			case vod:
			case radio:
				proceed = true;
				break;
			case tv_live:
			case tv_catchup:
			case tv_restart:
			{
				ChannelEvent event = player.getCurrentEvent();
				// The instant checked is playbackTime when known; otherwise the event start for
				// catch-up and restart, and the current time for live. For example a restart with
				// playbackTime -1 and an event starting at 1000 s is checked at 1 000 000 ms.
				long time = player.playbackMode != PlaybackSource.tv_live && player.playbackMode != PlaybackSource.radio
					? (player.playbackTime < 0L ? event.getStartTime() * 1000L : player.playbackTime)
					: (player.playbackTime < 0L ? System.currentTimeMillis() : player.playbackTime);
				EntitlementResult result = EntitlementResult.ok;
				// Without a current event the result stays ok and the sequence continues.
				if (event != null)
				{
					ChannelEvent channelEvent = new ChannelEvent(player.getCurrentEvent(), player.getChannel(), time);
					result = HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(channelEvent);
				}
				switch (result)
				{
					case noLicense:
						player.showRightsError(player.getChannel(), UiString.popupNorightsEventDesc,
							NoticeMessage.NM_noRightsEvent);
						player.showRightsMessage();
						proceed = false;
						break;
					case geoBlocked:
						player.showRightsError(player.getChannel(), UiString.popupNorightsGeoDescription,
							NoticeMessage.NM_noRightsGeo);
						player.showRightsMessage();
						proceed = false;
						break;
					case ok:
						proceed = true;
						break;
					default:
						proceed = false;
						break;
				}
				// Every halting result, including unhandled ones, also posts a rights error naming
				// the event itself.
				if (!proceed)
				{
					player.showRightsError(player.getCurrentEvent(), UiString.popupNorightsEventDesc,
						NoticeMessage.NM_noRightsEvent);
				}
				break;
			}
			default:
				proceed = true;
				break;
		}
		if (proceed)
		{
			player.applySavedTitle();
		}
	}

	static void checkParentalRating(Player player)
	{
		HouseholdManager device = HandlerRegistry.getInstance().getHouseholdInterfaces()[0];
		boolean proceed = true;
		// The check runs only when the household supports a master PIN or an age threshold; radio
		// is not in the outer case list, so it always passes.
		if (device.isSupported(HouseholdSetting.MASTERPIN) || device.isSupported(HouseholdSetting.AGETHRESHOLD))
		{
			switch (player.playbackMode)
			{
				case recording:
				case vod:
				case tv_live:
				case tv_catchup:
				case tv_restart:
				{
					Item item = null;
					switch (player.playbackMode)
					{
						case recording:
						case vod:
							item = player.getPlaybackItem();
							break;
						case radio:
						case tv_live:
						case tv_catchup:
						case tv_restart:
							item = player.getCurrentEvent();
							break;
						default:
							break;
					}
					player.checkConnection();
					// While an event preload is outstanding the step stops without prompting; a
					// content-change notification that clears preloadHandle reruns this state.
					if (player.preloadHandle == null)
					{
						// Example: threshold 16 and an event rated 18 with lastRatingValue -1
						// mutes audio and asks for the PIN; a rating of 12 is recorded and the
						// chain continues. A negative threshold never prompts.
						int rating = getRatingAge(item);
						int threshold = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getDuration();
						if (threshold >= 0 && item != null && rating >= threshold && rating > player.lastRatingValue)
						{
							player.setMuted(true);
							player.runOnUiThread(new ShowPincodeRunnable(player, item));
							return;
						}
						player.lastRatingValue = rating;
					}
					else
					{
						proceed = false;
					}
					break;
				}
				default:
					break;
			}
		}
		if (proceed)
		{
			player.applySavedTitle();
		}
	}

	/**
	 * Posts ResumeFromBookmark to the UI thread.
	 */
	static void postStartPlayback(Player player)
	{
		player.runOnUiThread(new ResumeFromBookmark(player));
	}

	/**
	 * Posts ShowGuestLoginRunnable to the UI thread.
	 */
	static void postPlaybackReady(Player player)
	{
		player.runOnUiThread(new ShowGuestLoginRunnable(player));
	}

	/**
	 * Releases the PIN dialog guard set in showParentalDialog; always returns false.
	 */
	static boolean clearDialogShowing(Player player)
	{
		player.dialogShowing = false;
		return false;
	}
	
	/** Change the volume */
	private void applyVolume(int level, int ringerMode) {
		// Acts only when the level or ringer mode differs. A ringerMode of -1 never equals a real
		// ringer mode, so such calls always go on to applyVolumeSettings, which then skips the -1
		// values.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		if (((volumeLevel != level) ||
			(ringerMode != audioManager.getRingerMode()))) {
			
			applyVolumeSettings(level, ringerMode, muted);
			updateVolumeIcon();
		}
	}
		
	final void setMuted(boolean mute) {
		// Passes -1 for level and mode so only the mute state changes, then refreshes the visible
		// controls through checkConnection.
		if (muted != mute) {
			applyVolumeSettings(-1, -1, mute);
			checkConnection();
		}
	}

	final void toggleScreenMode() {
		// Flips between the two modes; any other value is kept but still toggles the video
		// scaling, and the scale button shows the horizontal image only in mode TWO.
		if (screenMode == IntConstants.ONE) {
			screenMode = IntConstants.TWO;
		} else if (screenMode == IntConstants.TWO) {
			screenMode = IntConstants.ONE;
		} 
		videoView.toggleScaling();		
		scaleButton.setImageResource((screenMode == IntConstants.TWO) ? R.drawable.btn_player_screen_horizontal_sel 
			: R.drawable.btn_player_screen_vertical_sel);
	}

	/**
	 * restartAvailable true means the paused layout and false the playing layout; internal true
	 * only updates the buttons, false also drives the player. Buttons that handleIntent set to
	 * GONE are not available in this mode and stay GONE.
	 */
	private void setPlaybackState(boolean restartAvailable, boolean internal) {
		paused2 = restartAvailable;
		if (paused2) 
		{
			if (!internal) 
			{
				// A pause button in use means this mode can pause, so the stream is paused and the
				// licensing interface told; otherwise the player is stopped instead.
				if (pauseButton.getVisibility() != View.GONE) 
				{
					videoView.pause();
					try {
						HandlerRegistry.getInstance().getLicensingInterfaces()[0].pausePlayback(getPlaybackItem(), videoView.getStreamUri());
					} catch (HandlerException e) {
						e.printStackTrace();
					}
				} 
				else 
				{
					stopPlayer(false, false);
				}
			}
			if (playButton.getVisibility() != View.GONE)
			{
				playButton.setVisibility(View.VISIBLE);
			}
			if (pauseButton.getVisibility() != View.GONE) 
			{
				pauseButton.setVisibility(View.INVISIBLE);
			}
			if (stopButton.getVisibility() != View.GONE) 
			{
				stopButton.setVisibility(View.INVISIBLE);
			}
		} 
		else 
		{
			if (!internal) 
			{
				// After onStop the next play runs the current check state again rather than
				// resuming the stopped stream.
				if (resumeAfterStop) 
				{
					runCurrentState();
					resumeAfterStop = false;
				} 
				else if (pauseButton.getVisibility() != View.GONE) 
				{
					// Live TV with pause resumes by seeking to the bar position: the bar runs from
					// 0 to 10000, so a value of 5000 seeks to the middle of the current event.
					if (playbackMode == PlaybackSource.tv_live)
					{
						setPlaybackState(false, true);
						seekToFraction((float) (progressBar.getValue() / 10000.0));
					} 
					else 
					{
						videoView.resume();
					}
				} 
				else 
				{
					// Modes without a pause button restart from the beginning through a new start
					// task.
					resumeAt(0.0);
				}
			}
			if (playButton.getVisibility() != View.GONE)
			{
				playButton.setVisibility(View.INVISIBLE);
			}
			if (pauseButton.getVisibility() != View.GONE) 
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			if (stopButton.getVisibility() != View.GONE)
			{
				stopButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reports the stop of the current playback item through a background PlaybackStopTask.
	 */
	private void reportPlaybackStop() 
	{
		PlaybackStopTask task = new PlaybackStopTask(this);
		task.execute(true, new Item[] { getPlaybackItem() });
	}
	
	/**
	 * Builds the screen, binds the views and sets up intent, volume, gestures and the settings
	 * observer; the check sequence itself is started later by onWindowFocusChanged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setStyleSheet("css/screens/playerScreen.css");
		super.onCreate(savedInstanceState);
		// Without a view handler, or without a launch path from the pending action, the
		// application restarts and none of the views below are bound.
		if (AndroidUtility.isViewHandlerNotCreated()) 
		{
			AndroidUtility.restartApplication();
		}	
		else 
		{	
			launchParams = takePendingAction(getIntent(), launchParams);
			if (launchParams == null) 
			{
				AndroidUtility.restartApplication();
			} 
			else 
			{
				setContentView(R.layout.player);
				setupServiceList(new ContentSelectionListener(this));
				if (serviceListView != null) 
				{
					serviceListView.setOnCancelListener(new PlayerCancelListener(this));
					serviceListView.setOnDismissListener(new PlayerDismissListener(this));
					((TextView) findViewById(R.id.page_servicelist)).setText(launchParams.getRoot().getTitle());
				}
				pageLayout = (RelativeLayout) findViewById(R.id.page);							
				titleBarLayout = (RelativeLayout) findViewById(R.id.page_titlebar);
				footerLayout = (LinearLayout) findViewById(R.id.page_footerwrapper);							
				channelList = (ListView) findViewById(R.id.page_channels);
				playButton = (ImageView) findViewById(R.id.page_btn_play);
				pauseButton = (ImageView) findViewById(R.id.page_btn_pause);
				stopButton = (ImageView) findViewById(R.id.page_btn_stop);
				bitrateView = (TextView) findViewById(R.id.page_bitrate);
				scaleButton = (ImageView) findViewById(R.id.page_btn_scale);
				iconView = (ImageView) findViewById(R.id.page_icon);
				errorLayout = (RelativeLayout) findViewById(R.id.page_error);
				errorTitleView = (ZWTextView) findViewById(R.id.page_error_title);
				errorMessageView = (ZWTextView) findViewById(R.id.page_error_message);
				errorButtonView = (ZWTextView) findViewById(R.id.page_error_button);
				errorHelpButtonView = (ZWTextView) findViewById(R.id.page_error_help_button);
				volumeBar = findViewById(R.id.page_volumebar);
				volumeSeekBar = (VerticalSeekBar) findViewById(R.id.page_volumebar_progress);
				volumeSeekBar.setListener(new PlayerVolumeListener(this));
				progressBar = (HorizontalSeekBar) findViewById(R.id.page_playbackbar_progress);
				progressBar.setListener(new PlayerProgressListener(this));
				
				backgroundView = new View(this);
				backgroundView.setBackgroundColor(Color.BLACK);					
				// handleIntent must run after the views above are bound, because it sets their
				// visibility and adapter.
				handleIntent(getIntent(), true);
				// Reads the system music volume so the volume bar starts at the real level.
				restoreVolume();
				// Always full screen on the player
				if (android.os.Build.VERSION.SDK_INT < 16)
				{
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}					
				gestureDetector = new GestureDetector(this, gestureListener);

				if (android.os.Build.VERSION.SDK_INT >= 16) 
				{
					videoView.setOnSystemUiVisibilityChangeListener(new PlayerSystemUiListener(this));
				}
				// Observes all system settings for the activity's lifetime; onDestroy unregisters
				// it.
				settingsObserver = new PlayerContentObserver(this, new Handler());		
				getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
				loadPanels(savedInstanceState);
				styleViews();
			}
		}
	}

	@Override
	public final void applyLayoutRules() 
	{
		super.applyLayoutRules();
		
		View titleView = findViewById(R.id.page_eventinfo_line1);
		View subtitleView = findViewById(R.id.page_eventinfo_line2);
		View bitrateTextView = findViewById(R.id.page_bitrate);
		
		// Layouts missing any of these views are left unchanged.
		if (titleView == null || subtitleView == null || bitrateTextView == null) 
		{
			return;
		}
		
		RelativeLayout.LayoutParams paramsTitle = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
		RelativeLayout.LayoutParams paramsSubTitle = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
		bitrateTextView.getLayoutParams();
		View backView = findViewById(R.id.page_back);
		
		if (findViewById(R.id.page_servicelist).getVisibility() == View.VISIBLE) 
		{
			paramsTitle.addRule(RtlUtils.getSecondIndex(), R.id.page_servicelist_container);
			paramsSubTitle.addRule(RtlUtils.getSecondIndex(), R.id.page_servicelist_container);
		} 
		else if (backView.getVisibility() == View.VISIBLE) 
		{
			paramsTitle.addRule(RtlUtils.getSecondIndex(), R.id.page_back);
			paramsSubTitle.addRule(RtlUtils.getSecondIndex(), R.id.page_back);
		} 
		else 
		{
			paramsTitle.addRule(RtlUtils.getAlignParentEndRule());
			paramsSubTitle.addRule(RtlUtils.getAlignParentEndRule());
		}
		
		this.titleBarLayout.updateViewLayout(titleView, paramsTitle);
		this.titleBarLayout.updateViewLayout(subtitleView, paramsSubTitle);
	}
		
	private void handleIntent(Intent intent, boolean isOpenning) 
	{
		// handleIntent resets the screen for new content: mode, controls, channel list, rating
		// unlock and track choices are all derived again from launchParams.
		savedListPosition = -1;
		screenMode = IntConstants.TWO;		
		// The video view is created once and added at index 0 of its container; later intents
		// reuse it.
		if (((ViewGroup) findViewById(R.id.page_videoview)).getChildCount() == 0) 
		{
			videoView = new TwinTVVideoView(this, null);
			((ViewGroup) findViewById(R.id.page_videoview)).addView(videoView, 0);
		}
		Bundle intentParams = intent.getExtras();
		// A refresh keeps the section and wraps the new catalog in a path built from the old one;
		// otherwise a missing path comes from the pending action.
		if (intentParams.containsKey("refresh")) 
		{
			// the given parameters are for a refresh
			Catalog catalog = (Catalog) intentParams.getSerializable("refresh");
			launchParams = new BrowsePath(launchParams.getSection(), catalog, launchParams);
			((TextView) findViewById(R.id.page_servicelist)).setText(catalog.getTitle());
		} 
		else if (launchParams == null) 
		{
			launchParams = takePendingAction(intent, launchParams);
		}
		channelCatalog = new Catalog(launchParams.getRoot());
		currentItem = launchParams.resolveLeaf();
		// The current item is cast to MediaItem, so every launchable item must be one.
		if (((MediaItem) getCurrentItem()).hasChildren() && !(getCurrentItem() instanceof Asset)) 
		{
			// showChannelList is not reset here, so once true it stays true for later intents in
			// this activity.
			showChannelList = true;
		}
		playbackTime = -1;
		// START_POSITION is consumed: read and removed from the extras, so without a new value the
		// next launch starts at 0.
		if (launchParams.getExtras().containsKey("START_POSITION")) 
		{
			startPosition = (Integer) launchParams.getExtras().get("START_POSITION");
			launchParams.getExtras().remove("START_POSITION");
		} 
		else 
		{
			startPosition = 0;
		}
		// The back-to-live badge is shown and a Timer hides it after five seconds; the extra is
		// removed so it appears only once.
		if (launchParams.getExtras().containsKey("BACK_TO_LIVE"))
		{
			findViewById(R.id.page_backToLive).setVisibility(View.VISIBLE);
			Timer t = new Timer();
			t.schedule(new HideBackToLiveTimerTask(this), 5 * 1000);
			launchParams.getExtras().remove("BACK_TO_LIVE");
		}

		// resolvePlaybackMode may replace launchParams and currentItem when a catalog is launched.
		PlaybackSource newMode = resolvePlaybackMode();
			
		this.playbackMode = newMode;			
		checkConnection();		
		// Seeking needs a playback item that reports itself available.
		canSeek = (getPlaybackItem() != null) && ((MediaItem) this.getPlaybackItem()).isAvailable();
		View timeVodView = findViewById(R.id.page_time_vod);
		// Every control is first made visible and the switch below hides what the mode lacks;
		// setPlaybackState later treats GONE as not available.
		channelList.setVisibility(View.VISIBLE);
		findViewById(R.id.page_eventinfo_line1).setVisibility(View.VISIBLE);
		findViewById(R.id.page_playbackbar_progress).setVisibility(View.VISIBLE);
		findViewById(R.id.page_radioview).setVisibility(View.GONE);
		findViewById(R.id.page_radioview).setBackgroundDrawable(null);
		findViewById(R.id.page_eventinfo_line2).setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.VISIBLE);
		stopButton.setVisibility(View.VISIBLE);	
		playButton.setVisibility(View.VISIBLE);
		if (timeVodView != null)
		{
			timeVodView.setVisibility(View.VISIBLE);
		}			
		// channel name is shown only in radio mode
		findViewById(R.id.page_channel_name).setVisibility(View.INVISIBLE);		
		findViewById(R.id.page_btn_scale).setVisibility(View.GONE);
			
		switch (playbackMode) 
		{
			case vod:
				stopButton.setVisibility(View.GONE);
				channelList.setVisibility(View.GONE);
				break;				
			case recording:
				stopButton.setVisibility(View.GONE);
				channelList.setVisibility(View.GONE);
				iconView.setVisibility(View.VISIBLE);				
				break;				
			case tv_live:
				// Live channels with restart and an ok entitlement can pause, so stop is hidden;
				// others can only stop. Without a channel both are hidden.
				if (getChannel() != null) 
				{
					if (getChannel().isRestartAvailable() && (HandlerRegistry.getInstance().getLicensingInterfaces()[0]
							.isEntitled(getChannel()) == EntitlementResult.ok)) 
					{
						stopButton.setVisibility(View.GONE);
					}
					else 
					{
						pauseButton.setVisibility(View.GONE);
					}
				} 
				else
				{
					stopButton.setVisibility(View.GONE);
					pauseButton.setVisibility(View.GONE);
				}
				if (timeVodView != null)
				{
					timeVodView.setVisibility(View.GONE);
				}			
				iconView.setVisibility(View.VISIBLE);				
				break;				
			case tv_restart:
			case tv_catchup:
				stopButton.setVisibility(View.GONE);
				if (timeVodView != null)
				{
					timeVodView.setVisibility(View.GONE);
				}			
				iconView.setVisibility(View.VISIBLE);				
				break;				
			case radio:
				pauseButton.setVisibility(View.GONE);		
				findViewById(R.id.page_playbackbar_progress).setVisibility(View.GONE);
				findViewById(R.id.page_channel_name).setVisibility(View.VISIBLE);
				findViewById(R.id.page_radioview).setVisibility(View.VISIBLE);
				findViewById(R.id.page_radioview).setBackgroundResource(R.drawable.background_radio);
				findViewById(R.id.page_eventinfo_line2).setVisibility(View.GONE);
				findViewById(R.id.page_btn_scale).setVisibility(View.GONE);
				if (timeVodView != null)
				{
					timeVodView.setVisibility(View.GONE);
				}
				break;				
			default:
				break;
		}
		if (!showChannelList) 
		{
			channelList.setVisibility(View.GONE);
		}
		
		// The buttons first reflect whether a restart is awaited after onStop, then seekable modes
		// are forced into the playing layout.
		setPlaybackState(resumeAfterStop, true);
		
		if (newMode == PlaybackSource.vod || newMode == PlaybackSource.tv_catchup
			|| newMode == PlaybackSource.tv_restart || newMode == PlaybackSource.recording) 
		{
			setPlaybackState(false, true);
		}		
		
		// The last live channel is stored so a later catalog launch can start on it in
		// resolvePlaybackMode.
		if (newMode == PlaybackSource.tv_live) 
		{
			Item channel = getChannel();
			if (channel != null) 
			{					
				Settings2.setPersistent("lastWatchedChannel", channel.getId());
			}
		}
		// VOD and recordings have no channel list; other modes get a fresh adapter, with the
		// empty-view text when it has no rows.
		if (newMode != PlaybackSource.vod && newMode != PlaybackSource.recording) 
		{
			EpgChannelAdapter channelAdapter = new EpgChannelAdapter(this);
			channelList.setAdapter(channelAdapter);
			ZWTextView emptyView = (ZWTextView) findViewById(R.id.empty_view);
			if (channelList.getAdapter().getCount() > 0) 
			{
				if (isOpenning) 
				{
					if (savedListPosition != -1) 
					{	
						channelList.setSelectionFromTop(savedListPosition, savedListOffset);
					} 
					else 
					{						
						int position = 0;
						if (channelList.getAdapter() != null) 
						{
							// A channel not found in the adapter gives a negative position and the
							// selection is left unchanged.
							position = ((EpgChannelAdapter) channelList.getAdapter()).positionOf(getChannelIndex());
						}
						if (position >= 0) 
						{								
							channelList.setSelection(position);
						}
					}
				}
				if (emptyView != null)
				{
					emptyView.setVisibility(View.GONE);
				}
			} 
			else if (emptyView != null)
			{
				emptyView.setText(Application.getString(UiString.filterEmpty));
				emptyView.setVisibility(View.VISIBLE);					
			}
		}
		// The video view runs in restart mode for restart TV and for recordings still in progress.
		videoView.setIsRestartTV(newMode == PlaybackSource.tv_restart || 
				(newMode == PlaybackSource.recording && 
					((Recording) getPlaybackItem()).getProgress() == RecordingProgress.Progress));
		// forget the unlocked rating when the content changes
		if (previousItem != null && currentItem != null) 
		{
			Channel previousChannel = null;
			Channel currentChannel = null;
			if (previousItem instanceof Channel) 
			{
				previousChannel = (Channel)previousItem;
			} 
			else if (previousItem instanceof ChannelEvent) 
			{
				previousChannel = ((ChannelEvent) previousItem).getChannel();
			}
			Item playbackItem = getPlaybackItem();
			if (playbackItem instanceof Channel) 
			{
				currentChannel = (Channel) playbackItem;
			} 
			else if (playbackItem instanceof ChannelEvent) 
			{
				currentChannel = ((ChannelEvent) playbackItem).getChannel();
			}
			// The rating unlock survives only when replaying the same VOD item or staying on the
			// same channel; any other switch resets it to -1, so the PIN is asked again.
			if (!(newMode == PlaybackSource.vod && previousItem.equals(currentItem)) && 
				!(previousChannel != null && currentChannel != null && previousChannel.equals(currentChannel))) 
			{ 
				lastRatingValue = -1;
			}
		}
		previousItem = getPlaybackItem();		
		// The audio map is consumed. A user key marks an explicit choice: a name selects that
		// track and stores it for the channel, and no name clears both. Without a user choice the
		// selection is cleared when there is no map or the map belongs to another channel.
		HashMap audio = (HashMap) launchParams.getExtras().get("AUDIO_TRACK");
		launchParams.getExtras().remove("AUDIO_TRACK");
		if (audio != null && audio.get("user") != null) 
		{			
			if (audio.get("name") != null) 
			{				
				videoView.setActiveTrack(TrackType.audio, (String) audio.get("name"));				
				if (getChannel() != null)
				{
					HashMap map = Settings2.getPersistentMap("channelAudioLang");
					map.put(getChannel().getId(), audio);	
					Settings2.setPersistentMap("channelAudioLang", map);
				}
			} 
			else 
			{				
				if (getChannel() != null) 
				{				
					HashMap map = Settings2.getPersistentMap("channelAudioLang");
					map.remove(getChannel().getId());	
					Settings2.setPersistentMap("channelAudioLang", map);
				}				
				videoView.setActiveTrack(TrackType.audio, null);
			}
		} 
		else if (audio == null || (audio.get("channel") != null && getChannel() != null && !((String)audio.get("channel")).equals(getChannel().getId()))) 
		{
			videoView.setActiveTrack(TrackType.audio, null);			
		}
		// Subtitles follow the audio rules, except that an explicit off stores a map named
		// SUBS_OFF for the channel instead of removing the entry, and hides the subtitle view.
		HashMap subtitles = (HashMap) launchParams.getExtras().get("SUB_TRACK");
		launchParams.getExtras().remove("SUB_TRACK");
		if (subtitles != null && subtitles.get("user") != null) 
		{
			if (subtitles.get("name") != null) 
			{				
				videoView.setActiveTrack(TrackType.subtitle, (String) subtitles.get("name"));
				
				if (getChannel() != null)
				{
					HashMap map = Settings2.getPersistentMap("channelSubtitleLang");
					map.put(getChannel().getId(), subtitles);	
					Settings2.setPersistentMap("channelSubtitleLang", map);
				}
			} 
			else 
			{				
				if (getChannel() != null) 
				{				
					HashMap map = Settings2.getPersistentMap("channelSubtitleLang");
					HashMap off = new HashMap();
					off.put("name", "SUBS_OFF");
					map.put(getChannel().getId(), off);
					Settings2.setPersistentMap("channelSubtitleLang", map);
				}
				
				videoView.setActiveTrack(TrackType.subtitle, null);
				updateSubtitles(false);
			}
		} 
		else if (subtitles == null || (subtitles.get("channel") != null &&
			getChannel() != null && !subtitles.get("channel").equals(getChannel().getId()))) 
		{
			videoView.setActiveTrack(TrackType.subtitle, null);
			updateSubtitles(false);
		}

		// Outside VOD the stored per-channel audio and subtitle maps, or null when absent, are
		// handed to the video view.
		if (newMode != PlaybackSource.vod && getChannel() != null)
		{
			HashMap mapAudio = Settings2.getPersistentMap("channelAudioLang");
			videoView.setChannelTrack(TrackType.audio, (HashMap) mapAudio.get(getChannel().getId()));
			mapAudio = Settings2.getPersistentMap("channelSubtitleLang");
			videoView.setChannelTrack(TrackType.subtitle, (HashMap) mapAudio.get(getChannel().getId()));
		}
		NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
		NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);

		checkConnection();
		updateVolumeIcon();
		// Passing -1 hides the bitrate indicator until the player reports a value.
		updateBitrate(-1);
		
		// force refresh
		refreshLayout();
	} 
	
	/**
	 * Forces the redrawing of the layout
	 */
	final void refreshLayout() {
		// requestLayout on the page forces a new layout pass of the whole screen.
		RelativeLayout layoutLayout = (RelativeLayout) findViewById(R.id.page);
		if (layoutLayout != null)
			layoutLayout.requestLayout();		
	}
	
	/**
	 * Maps the item type to a mode: a channel is radio when hasRecording is true, else live; an
	 * event under a channel is catch-up once ended, else restart when supported, else live; assets
	 * are VOD, recordings are recordings, and a catalog opens one of its channels. Any other
	 * combination throws.
	 */
	private PlaybackSource resolvePlaybackMode() 
	{
		Item item = getCurrentItem();		
		Catalog parent = launchParams.getCurrentNode();
		PlaybackSource newMode;
		if (item instanceof Channel) 
		{
			if (((Channel) item).hasRecording()) 
			{
				newMode = PlaybackSource.radio;
			} 
			else 
			{
				newMode = PlaybackSource.tv_live;
			}
		} 
		else if (item instanceof Event && parent instanceof Channel) 
		{
			if (((Event) item).hasEnded()) 
			{
				newMode = PlaybackSource.tv_catchup;
			} 
			else 
			{
				if (TwinTVVideoView.isRestartTvSupported()) 
				{
					newMode = PlaybackSource.tv_restart;
				} 
				else 
				{
					newMode = PlaybackSource.tv_live;
				}
			}					
		} 
		else if (item instanceof Asset) 
		{
			newMode = PlaybackSource.vod;
		} 
		else if (item instanceof Recording) 
		{
			newMode = PlaybackSource.recording;
		} 
		else if (item instanceof Catalog) 
		{
			// A channel catalog: start with the last watched channel
			int listPosition; 
			// When the leaf is not itself a catalog its index is kept and pushed onto the new
			// path.
			if (!(launchParams.resolveLeaf() instanceof Catalog))
			{
				listPosition = launchParams.getCurrentIndex();
			}
			else
			{
				listPosition = -1;
			}
			
			// The new path points at the channel catalog and references the old path.
			launchParams = new BrowsePath(launchParams.getSection(), channelCatalog, launchParams);
			
			if (listPosition != -1)
			{
				launchParams.push(listPosition);
			}
			channelCatalog.reset();
			channelCatalog.loadChildren();
			channelCatalog.getFilteredChildren();
			((TextView) findViewById(R.id.page_servicelist)).setText(channelCatalog.getTitle());
			String lastWatchedChannel = Settings2.getPersistent("lastWatchedChannel", null);
			channelCatalog.loadChildren();
			List<Item> children = channelCatalog.getFilteredChildren();
			int indexToLoad = 0;
			// The stored channel id picks the index; without a stored id or a match index 0 is
			// played, and if several ids matched the last would win.
			for (int i = 0; i < children.size(); i++) 
			{	
				if (children.get(i).getId().equals(lastWatchedChannel)) 
				{
					indexToLoad = i;
				}
			}
			// Children are cast to Channel, so the catalog must hold only channels; an empty
			// catalog gives live mode.
			if (children.size() > 0 && ((Channel) children.get(indexToLoad)).hasRecording()) 
			{
				newMode = PlaybackSource.radio;
			} 
			else 
			{
				newMode = PlaybackSource.tv_live;
			}
			
			launchParams.push(indexToLoad);
			currentItem = launchParams.resolveLeaf();
		} 
		else 
		{
			throw new RuntimeException("catalog = " + parent + "; item = " + item);
		}

		// The channel list is shown for live, radio and restart, and for catch-up unless catch-up
		// is configured as EPG events, when any loader returns items for the catalog or it is a
		// ChannelCatalog with filtered children.
		ContentReference ref = new ContentReference("zw:channelcatalogs/" + channelCatalog.getId());
		ContentLoader[] loaders = HandlerRegistry.getInstance().getContentInterfaces(ref);
		
		for (ContentLoader loader : loaders)
		{				
			boolean showService = loader.getItems(ref).size() > 0 || (channelCatalog.getCatalogType() != null
					&& channelCatalog.getCatalogType().equals("ChannelCatalog") && channelCatalog.getFilteredChildren().size() > 0);

			boolean asEvents = Settings2.getConfig("cutv.asEpgEvents", "false").equals("true");

			if ((newMode == PlaybackSource.radio || newMode == PlaybackSource.tv_live || newMode == PlaybackSource.tv_restart
					|| ((newMode == PlaybackSource.tv_catchup) && !asEvents)) && showService) 
			{
				showChannelList = true;
				break;
			} 
		}
		
		return newMode;
	}

	@Override
	protected void onDestroy() 
	{
		// The null checks matter when onCreate restarted the application before binding the views
		// and the handler.
		if (handler != null) 
		{
			handler.removeCallbacks(retryTask);
		}
		if (volumeSeekBar != null)
		{
			volumeSeekBar.setListener(null);
		}
		// The player is stopped and released before the stop is reported through
		// reportPlaybackStop.
		if (videoView != null) 
		{
			videoView.stop();
			videoView.release();
		}
		reportPlaybackStop();
		getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		stopPlayer(true, true);
		// The scroll position is captured before handleIntent replaces the adapter and reapplied
		// afterwards, so switching content keeps the list in place.
		int firstPosition = channelList.getFirstVisiblePosition();
		View firstItemInList = channelList.getChildAt(0);
		int offset = (firstItemInList == null) ? 0 : firstItemInList.getTop() - channelList.getPaddingTop();
		// Clearing the path makes handleIntent take it from the new intent's pending action.
		launchParams = null;
		handleIntent(intent, false);
		channelList.setSelectionFromTop(firstPosition, offset);
		super.onNewIntent(intent);		
		resumeAfterStop = false;
		connectionState = PlayerState.init;
		if (!isKeyguardLocked() && !seekPending) 
		{
			runCurrentState();
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		// Audio starts muted; the wake locks keep the screen bright and on while the player is
		// visible.
		setMuted(true);
		
		// The screen lock also wakes the device on acquire and keeps the screen on briefly after
		// release.
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		screenWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "NexPlayer");
		cpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "NexPlayer");

		screenWakeLock.acquire();
		cpuWakeLock.acquire();
		connectionState = PlayerState.init;
		registerNetworkReceiver();
		
		videoView.addListener(this);
		// When the keyguard is not up any stream is force-stopped, so the sequence starting from
		// init in onWindowFocusChanged begins with a stopped player.
		if (!isKeyguardLocked()) 
		{
			stopPlayer(true, true);
		}
	}

	@Override
	protected void onResume() 
	{
		stopped = false;
		super.onResume();
		// Immersive full screen is requested on API 19 and later.
		if (android.os.Build.VERSION.SDK_INT >= 19)
		{
			hideSystemUi();
		}
		// The bitrate setting is reread on every resume, defaulting to off.
		showBitrate = Boolean.parseBoolean(Settings2.getPersistent("bitrate", "false"));
				
		// The volume bar is hidden at once, the controls are shown next and the info layers are
		// scheduled after five seconds.
		pageLayout.removeCallbacks(this.hideVolumeTask);
		pageLayout.post(this.hideVolumeTask);
		
		pageLayout.removeCallbacks(this.cancelHideTask);
		pageLayout.removeCallbacks(this.showInfoLayersTask);
		pageLayout.removeCallbacks(this.updateUiTask);
				
		pageLayout.post(this.updateUiTask);
		pageLayout.postDelayed(this.showInfoLayersTask, FIVE_SECONDS);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// The bookmark is saved before the position bookkeeping and the stop below.
		reportPlaybackPosition();
		// Live and radio restart at the live point; other modes keep the current position when it
		// is positive, so VOD stopped at 90 000 ms resumes there.
		switch(this.playbackMode)
		{
			case tv_live:
			case radio:
				this.startPosition = 0;				
				break;
			default:
				if (this.videoView.getCurrentPosition() > 0)
				{
					this.startPosition = this.videoView.getCurrentPosition();
				}
				break;
		}	
		
		// Marks that the next play press reruns the checks; the listener is detached so no
		// callbacks arrive while stopped.
		resumeAfterStop = true;
		videoView.addListener(null);
		stopped = true;
		// Unmutes the music stream on leaving the player.
		setMuted(false);
		savedListPosition = channelList.getFirstVisiblePosition();
		View firstItemInList = channelList.getChildAt(0);
		savedListOffset = 0;
		if (firstItemInList != null) 
		{
			// The offset is the top of the first visible row in list coordinates, paired with
			// savedListPosition for setSelectionFromTop.
			Rect listOffsetRect = new Rect();
			firstItemInList.getDrawingRect(listOffsetRect);
			channelList.offsetDescendantRectToMyCoords(firstItemInList, listOffsetRect);
			savedListOffset = listOffsetRect.top;
		}
		// Releases the locks acquired in onStart, then force-stops the stream and marks the stop
		// as happening in the background.
		screenWakeLock.release();
		cpuWakeLock.release();
		stoppedInBackground = true;
		stopPlayer(true, true);
	}	
	
	final void reportPlaybackPosition() 
	{
		// A position of -1 is sent when nothing is playing.
		int position =  playing ? videoView.getCurrentPosition() : -1;
		SetBookmarkTask task = new SetBookmarkTask(this);
		task.execute(true, new Object[] { Integer.valueOf(position), getCurrentItem() });
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{		
		// Screen mode ONE is switched back to TWO on every configuration change.
		if (this.screenMode == IntConstants.ONE)
		{
			this.toggleScreenMode(); 
		}
		
		// The action menu and info dialog are dismissed and cleared, and the info layers and
		// volume bar tasks are posted again.
		if (actionMenu != null) 
		{
			actionMenu.dismiss();
			actionMenu = null;
		}
		pageLayout.post(this.showInfoLayersTask);
		pageLayout.removeCallbacks(this.hideVolumeTask);
		pageLayout.post(this.hideVolumeTask);	
		this.refreshPersistentMenu();
		if (infoDialog != null)
		{
			infoDialog.dismiss();
			infoDialog = null;
		}
		
		if (this.videoView != null)
		{
			this.videoView.forceLayout();
		}
		
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Empty body; the player builds its content in onCreate and handleIntent.
	 */
	@Override
	protected final void initContent() { }

	/**
	 * The current browse path is the screen state reported to the base class.
	 */
	@Override
	public final BrowsePath getCurrentScreen() 
	{		
		return launchParams;
	}

	/**
	 * Moves on to the next connection check step and applies it.
	 */
	final void applySavedTitle() 
	{
		// With N states the step after ordinal N-1 wraps to ordinal 0, so the sequence can start
		// again from its first state.
		connectionState = PlayerState.values()[(connectionState.ordinal() + 1) % PlayerState.values().length];
		runCurrentState();
	}

	/**
	 * Apply the current status of the connection to the player interface
	 */
	final void runCurrentState() 
	{
		// Nothing is posted once the activity is finishing; the step itself runs inside
		// StartStateRunnable on the UI thread.
		if (!isFinishing()) 
		{
			runOnUiThread(new StartStateRunnable(this));
		}
	}

	/**
	 * Posts the Wi-Fi-required error to the UI thread.
	 */
	final void showWifiRequired() 
	{
		runOnUiThread(new ShowBadNetworkError(this));
	}
	
	/**
	 * Posts the network error dialog to the UI thread.
	 */
	final void showOfflineError() 
	{
		runOnUiThread(new ShowNetworkErrorDialog(this));
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Request code 1 is the login screen from checkLogin: success moves past the login step
		// and an OK result without the success flag reruns the current step.
		if (requestCode == 1) 
		{
			if (resultCode == RESULT_OK)
			{
				if (data.getBooleanExtra("com.lormeno.twintv.LoginSucceeded", false)) 
				{
					applySavedTitle();
				} 
				else 
				{
					runCurrentState();
				}
			}
			// A cancelled login posts retryTask on the handler.
			if (resultCode == RESULT_CANCELED)
			{
				handler.post(retryTask);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts the no-rights popup with the item, the UI string and an optional notice.
	 */
	private void showRightsError(Item item, UiString message, NoticeMessage blockedNotice) 
	{
		runOnUiThread(new ShowNoRightsPopup(this, blockedNotice, message, item));		
	}
	 
	private void stopPlayer(boolean force, boolean updateInterface) 
	{
		// force stops even when nothing plays; a non-forced call stops only a playing stream.
		if (force || videoView.isPlaying()) 
		{
			handler.removeCallbacks(progressTask);
			// The stop is reported only for a stream that was playing, paused or waiting to
			// restart after onStop.
			if (videoView.isPlaying() || videoView.isPaused() || resumeAfterStop) 
			{
				reportPlaybackStop();
			}
			videoView.stop();		
			// Clearing seekPending lets the next lifecycle event or refresh start a new sequence.
			seekPending = false;
			if (updateInterface) 
			{
				setPlaybackState(resumeAfterStop, true);
			}
		}
	}

	/**
	 * Stops only a playing stream and updates the buttons.
	 */
	final void stopPlayback() 
	{
		stopPlayer(false, true);
	}
	
	/**
	 * Posts the blocked-content setup to the UI thread.
	 */
	final void showRightsMessage() 
	{
		runOnUiThread(new BlockedContentSetup(this));
	}	

	private synchronized void resumeAt(double fraction) 
	{
		// seekPending blocks automatic restarts until stopPlayer clears it; the start task
		// receives the fraction to start from.
		seekPending = true;
		Item item = getPlaybackItem();
		PlaybackStartTask task = new PlaybackStartTask(this, item, fraction);
		task.execute(true, new Item[] { item });
	}
	
	public static void setDefaultSource(Trigger tactic) 
	{
		// A null source is ignored, keeping the previous one.
		if (tactic != null) 
		{
			Player.pendingSource = tactic;
		}
	}
	
	/**
	 * Builds the stream URL for the mode, applies the configured patterns and, when errorCheck is
	 * true, the redirect of the first playback interface; null results stay null through each
	 * step.
	 */
	protected final String getPlaybackUrl(boolean errorCheck) 
	{				
		String result = null;
		Channel channel = null;		
		Event event = null;		
		switch (playbackMode) 
		{
			case tv_catchup:
			case tv_restart:
				channel = getChannel();
				event = getItemEvent();
				
				// Catch-up and restart use the channel's name field as the URL, or its quality URL
				// when that is blank, unless catch-up runs as EPG events, which use the event's
				// own URL; the profile's catch-up pattern then applies.
				boolean asEvents = Settings2.getConfig("cutv.asEpgEvents", "false").equals("true");
				
				if (!asEvents && channel != null) 
				{
					result = channel.getChannelName();
					if (result == null || result.trim().isEmpty())
					{
						result = getQualityUrl(channel, errorCheck);
					}
				}
				else if (asEvents && event != null) 
				{
					result = event.getPlaybackUrl(errorCheck);
				}
				result = replaceUrlPart(result, channel, event, SessionData.getInstance().getProfile().getCutvRegex(), 
					SessionData.getInstance().getProfile().getCutvReplace());
				break;
			case vod:
				Item item = getCurrentItem();
				Asset asset =
					item == null ? null : (item instanceof Asset) ? (Asset) item : null;
				if (asset != null) 
				{
					result = asset.getPlaybackUrl(errorCheck);
					// The $TYPE$ placeholder in asset URLs is always replaced with large.
					result = result.replace("$TYPE$", "large");
				}				
				break;
			case tv_live:
			case radio:
				channel = getChannel();
				if (channel != null) 					
				{
					result = getQualityUrl(channel, errorCheck);
				}
				break;
			case recording:
				channel = getChannel();
				if (channel != null) 
				{
					event = getItemEvent();
					result = getQualityUrl(channel, errorCheck);					
					// Recordings use the channel URL with the npvr pattern; its defaults (.*) and
					// $1 leave the URL unchanged.
					result = replaceUrlPart(result, channel, event, 
						Settings2.getConfig("npvr.regex", "(.*)"),
						Settings2.getConfig("npvr.replace", "$1"));					
				}
				break;
			default:
				break;
		}
		
		// Every mode ends with the post pattern, whose defaults also leave the URL unchanged.
		result = replaceUrlPart(result, channel, event, 
			Settings2.getConfig("url.post.regex", "(.*)"),
			Settings2.getConfig("url.post.replace", "$1"));
		
		// Only error-checked requests go through the redirect lookup.
		if (errorCheck && HandlerRegistry.getInstance().getPlaybackInterfaces() != null 
			&& HandlerRegistry.getInstance().getPlaybackInterfaces().length > 0) 
		{
			result = HandlerRegistry.getInstance().getPlaybackInterfaces()[0].getPlaybackRedirectUrl(result);
		}
		
		return result;
	}

	final String replaceUrlPart(String result, Channel channel, Event event, String url, String regexp) 	
	{
		// The third argument is the regular expression and the fourth the replacement; both the
		// pattern and the result pass through variable expansion. A pattern (.*) with replacement
		// $1 returns the URL unchanged apart from expansion.
		if (result == null) 
		{
			return null;
		}
		else 
		{
			return expandTemplate(channel, event, result.replaceAll(expandTemplate(channel, event, url), regexp));
		}
	}
	
	private String expandTemplate(Channel channel, Event event, String url) 
	{
		// Variables resolve through PlaybackVariableResolver for the given channel and event.
		PlaybackVariableResolver rs = new PlaybackVariableResolver(this, channel, event);
		url = VariableParser.resolveVariables(url, rs);
		return url;
	}

	private static String getQualityUrl(Channel channel, boolean errorCheck)
	{
		String result;
		
		result = channel.getPlaybackUrl(errorCheck);
		// The cellular level defaults to none and is overridden to high on Wi-Fi.
		QualityLevel level = 
			QualityLevel.valueOf(Settings2.getPersistent("cellular", QualityLevel.none.toString()));
		
		// on Wifi always use the best quality
		if (AndroidUtility.isWifiConnected()) {
			level = QualityLevel.high;
		}
		
		if (result != null) 
		{
			// Each %quality in the URL becomes the level's string form.
			result = result.replace("%quality", level.toString());
		}

		return result;
	}
	
	/**
	 * The event of the current item: the item itself when it is an event, the recorded event for a
	 * recording, otherwise null.
	 */
	final Event getItemEvent() 
	{
		Event result = null;
		Item item = getCurrentItem();
		if (item != null) 
		{				
			if (item instanceof Event) 
			{
				result = (Event) item;
			} 
			else if (item instanceof Recording) 
			{
				result = ((Recording) item).getEvent();
			}
		}
		return result;
	}

	final Channel getChannel() 
	{
		Item item = getCurrentItem();
		Channel channel = null;
		// A recording maps to its event's channel, an event to the enclosing node only when it is
		// a Channel; anything else gives null.
		if (item != null) 
		{
			if (item instanceof Channel) 
			{
				channel = (Channel) item;
			} 
			else if (item instanceof Recording) 
			{
				channel = ((Recording) item).getEvent().getChannel();
			}
			else if (item instanceof Event) 
			{
				Catalog parent = launchParams.getCurrentNode();
				if (parent instanceof Channel) 
				{
					channel = (Channel) parent;
				}					
			}
		}
		return channel;
	}

	/**
	 * A channel's position in the filtered catalog, -1 when absent; for an event the path's
	 * current index; a catalog or null item gives -1.
	 */
	final int getChannelIndex() 
	{
		Item item = getCurrentItem();
		int result = -1;
		if (item instanceof Channel) 
		{
			channelCatalog.loadChildren();
			result = channelCatalog.getFilteredChildren().indexOf(item);
		} 
		else if (item != null && !(item instanceof Catalog)) 
		{
			Assert.assertTrue(item instanceof Event);
			Assert.assertTrue((launchParams.getCurrentNode() instanceof Catalog));
			result = launchParams.getCurrentIndex();
		}
		return result;
	}

	final ChannelEvent getCurrentEvent() 
	{
		Event event = null;
		// The item's own event is used only while playbackTime is still unknown.
		if (playbackTime == -1) 
		{
			event = this.getItemEvent();
		}
		if (event == null) 
		{
			// Otherwise the channel event covering playbackTime is searched, first fixing
			// playbackTime to now when still unknown.
			if (playbackTime == -1) 
			{
				Time time = new Time();
				time.setToNow();
				playbackTime = time.toMillis(false);
			}
			Channel channel = getChannel();
			if (channel != null) 
			{
				Time time = new Time();
				// The preload asks for the channel's events at the day start computed from
				// playbackTime in seconds, and is requested only once while the handle is kept.
				time.set(DateUtils.startOfDayEpoch((int) (playbackTime / 1000), 0, TimeZone.getDefault()) * 1000L);
				time.normalize(false);
				String channelId = channel.getContentReference().getPath().getSecond();
				String url = "zw:events";
				if (channel.getContentReference().getQueryParams().get("source") != null)
				{
					url = "zw:events?source=" + (String) channel.getContentReference().getQueryParams().get("source");
				}
				if (preloadHandle == null)
				{
					preloadHandle = HandlerRegistry.getInstance()
							.getContentInterfaces(new ContentReference(url))[0].preload(null, channelId, time);
				}
				channel.loadChildren();
				List<Item> children = channel.getFilteredChildren();
				for (Item i : children) 
				{
					Event e = (Event) i;
					// Event start is exclusive and end inclusive: an event from 10:00 to 11:00
					// covers 11:00 but not 10:00.
					if ((e.getStartTime() * 1000L < playbackTime)
							&& (playbackTime <= e.getEndTime() * 1000L)) 
					{
						event = e;
						break;
					}
				}
			}
		}
		long start;
		// The event copy starts at playbackTime when known, else now for live and radio, else the
		// event start.
		if (playbackMode == PlaybackSource.tv_live || playbackMode == PlaybackSource.radio) 
		{
			start = playbackTime >= 0 ? playbackTime : System.currentTimeMillis();
		} 
		else 
		{
			start = playbackTime >= 0 ? playbackTime : event.getStartTime() * 1000L;
		}
		ChannelEvent result = (event != null) ? new ChannelEvent(event, getChannel(), start) : null;
		return result;
	}

	private Event[] getNowAndNext(Channel channel) 
	{
		Assert.assertTrue(playbackMode == PlaybackSource.radio);
		Event[] result = new Event[2];
		// now is in seconds, matching the event start and end values.
		int now = (int) (System.currentTimeMillis() / 1000);
		
		channel.loadChildren();
		List<Item> children = channel.getFilteredChildren();		
		// With fewer than two events both slots stay null. Slot 0 takes an event covering now (the
		// last match wins), slot 1 the first event starting later in list order.
		if (children.size() > 1) 
		{
			for (Item item : children) 
			{
				Event event = (Event)item;
				if ((event.getStartTime() < now) && (now <= event.getEndTime())) 
				{
					result[0] = event;
				}
				if ((event.getStartTime() > now) && (result[1] == null)) 
				{
					result[1] = event;
				}
			}
		}
		return result;
	}

	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.page_btn_play:
		case R.id.page_btn_pause:
		case R.id.page_btn_stop:
			// Play, pause and stop all toggle the paused state; taps are ignored while muted
			// unless a restart after onStop is due.
			if (!muted || resumeAfterStop) 
			{
				setPlaybackState(paused2 ? false : true, false);
			} 
			break;
		case R.id.page_btn_volume:
			if (!muted)
			{
				// The volume bar shows, the ringer goes to normal and the bar hides after ten
				// seconds.
				pageLayout.removeCallbacks(this.showVolumeTask); 
				pageLayout.post(this.showVolumeTask);
				applyVolume(-1, AudioManager.RINGER_MODE_NORMAL);
				pageLayout.removeCallbacks(this.hideVolumeTask);
				pageLayout.postDelayed(this.hideVolumeTask, TEN_SECONDS);
			}
			break;
		case R.id.page_btn_scale:
			toggleScreenMode();
			break;
		case R.id.page_titlebar:
			break;
		case R.id.page_servicelist:
			pageLayout.removeCallbacks(this.showInfoLayersTask);
			pageLayout.removeCallbacks(this.hideVolumeTask);
			super.onClick(view);
			break;
		case R.id.page_btn_actionmenu:
			// Before the menu opens, the current position and the active tracks are stored in the
			// path extras, where handleIntent consumes them when a track entry reopens the player.
			List menuItems = this.buildTrackList();					
				
			if (playbackMode != PlaybackSource.tv_live && videoView != null) 
			{
				launchParams.getExtras().put("START_POSITION", videoView.getCurrentPosition());
			}
			
			HashMap map;
			
			if (videoView.getActiveTrack(TrackType.audio) != null)
			{
				map = new HashMap();
				map.put("name", videoView.getActiveTrack(TrackType.audio));
				if (getChannel() != null)
				{
					map.put("channel", getChannel().getId());
				}
				launchParams.getExtras().put("AUDIO_TRACK", map);
			}
			
			if (videoView.getActiveTrack(TrackType.subtitle) != null)
			{
				map = new HashMap();
				map.put("name", videoView.getActiveTrack(TrackType.subtitle));
				
				if (getChannel() != null)
				{
					map.put("channel", getChannel().getId());
				}
				
				launchParams.getExtras().put("SUB_TRACK", map);
			}
			
			actionMenu = new ActionMenuDialog(AndroidUtility.getCurrentActivity(), 
				launchParams, menuItems);
			actionMenu.showAnchoredTo(view);
			super.onClick(view);
			break;
		case R.id.page_volumebar_high:
			// The bar ends set the volume to 100 with the normal ringer or to 0 with vibrate, then
			// hide the bar.
			applyVolume(100, AudioManager.RINGER_MODE_NORMAL);
			pageLayout.removeCallbacks(this.hideVolumeTask);
			pageLayout.post(this.hideVolumeTask);
			break;
		case R.id.page_volumebar_low:
			applyVolume(0, AudioManager.RINGER_MODE_VIBRATE);
			pageLayout.removeCallbacks(this.hideVolumeTask);
			pageLayout.post(this.hideVolumeTask);
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	private List buildTrackList() 
	{
		List result = new ArrayList();
		
		// Each entry's action reopens the player in the same section.
		if (videoView != null) 
		{
			List<MediaTrack> list = videoView.getAudioTracks(true);
			ActionItem item;
			Action action;
			
			// One entry per audio track with id prefix AUD_, then one per subtitle track with
			// prefix SUB_; the entry matching the active track is selected.
			for (int i = 0; i < list.size(); i++) 
			{	
				item = new ActionItem(list.get(i).getName(), list.get(i).getName(),
					list.get(i).getDisplayName(), "AUD_" + list.get(i).getName());
				item.setSelected(list.get(i).getName().equals(videoView.getActiveTrack(TrackType.audio)));
				// Set Action
				action = new Action("OpenPlayer", null, null, 
					ItemAction.OPENITEM, true);
				action.setScreen(launchParams.getSection());
				item.setAction(action);
				result.add(item);
			}
			list = videoView.getSubtitleTracks();
			
			for (int i = 0; i < list.size(); i++) 
			{
				item = new ActionItem(list.get(i).getName(), list.get(i).getName(),
					list.get(i).getDisplayName(), "SUB_" + list.get(i).getName());
				item.setSelected(list.get(i).getName().equals(videoView.getActiveTrack(TrackType.subtitle)));	
				action = new Action("OpenPlayer", null, null, 
					ItemAction.OPENITEM, true);
				action.setScreen(launchParams.getSection());
				item.setAction(action);
				result.add(item);
			}
			// An off entry is added only when subtitle tracks exist; it is selected when no
			// subtitle is active or the active name is empty.
			if (list.size() > 0) 
			{
				item = new ActionItem("NoneSub", "NoneSub", (Application.getString(
					UiString.playerSubtitles) != null ? (Application.getString(UiString.playerSubtitles) + ": ") : "") + 
					Application.getString(UiString.playerNoSubtitle), "SUB_off");
				item.setSelected(videoView.getActiveTrack(TrackType.subtitle) == null || "".equals(videoView.getActiveTrack(TrackType.subtitle)));
				action = new Action("OpenPlayer", null, null, 
					ItemAction.OPENITEM, true);
				action.setScreen(launchParams.getSection());
				item.setAction(action);				
				result.add(item);
			}
		}
		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) 
	{
		// Unless the volume bar is visible, every touch pushes the info-layer task back by five
		// seconds.
		if (volumeBar.getVisibility() != View.VISIBLE)
		{
			pageLayout.removeCallbacks(this.cancelHideTask);
			pageLayout.removeCallbacks(this.showInfoLayersTask);		

			pageLayout.postDelayed(this.showInfoLayersTask, FIVE_SECONDS);
		}
		return super.dispatchTouchEvent(event);		
	} 
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// called when the touch screen event is dispatched to the activity.
		boolean result = super.onTouchEvent(event);
		// The gesture detector sees only events the base class did not consume.
		if (!result) 
		{
			result = gestureDetector.onTouchEvent(event);
		}
		return result;
	}
	
	private void seekToFraction(float f) 
	{
		// Maps a fraction of the window from start to end to a time, clamps it to the seekable
		// range from..to and seeks to its offset from from.
		long start = 0;
		long end = 0;
		long from = 0, to = 0;
		switch (playbackMode) 
		{
			case recording:
				Recording recording = (Recording) getPlaybackItem();
				if (recording.getProgress() == RecordingProgress.Completed) 
				{
					start = recording.getEvent().getStartTime() * 1000L;
					end = recording.getEvent().getEndTime() * 1000L;
					from = start;
					to = end;
				} 
				else 
				{
					start = recording.getEvent().getStartTime() * 1000L;
					end = recording.getEvent().getEndTime() * 1000L;
					from = start;
					to = System.currentTimeMillis();
				}
				break;
			case vod:
				// VOD uses start 0 and end at the duration, so f=0.5 of 600 000 ms seeks to 300
				// 000.
				end = videoView.getDuration();
				from = 0;
				to = end;
				break;
			// Live without restart leaves from and to at 0, so the target clamps to 0 and position
			// 0 is used; with restart the range ends one minute before now.
			case tv_live:
				start = getCurrentEvent().getStartTime() * 1000L;
				end = getCurrentEvent().getEndTime() * 1000L;
				if (getChannel().isRestartAvailable()) 
				{
					from = start;
					to = System.currentTimeMillis() - ONE_MINUTE;
				}
				break;
			case tv_catchup:
				start = getCurrentEvent().getStartTime() * 1000L;
				end = getCurrentEvent().getEndTime() * 1000L;
				from = start;
				to = end;
				break;
			case tv_restart:
				start = getCurrentEvent().getStartTime() * 1000L;
				end = getCurrentEvent().getEndTime() * 1000L;
				from = start;
				to = System.currentTimeMillis();
				break;
			default:
				break;
		}
		// Example: a catch-up event from 20:00 to 21:00 with f=0.25 targets 20:15, giving position
		// 900 000 ms.
		long target = start + (long) (f * (end - start));
		if (target < from) 
		{
			target = from;
		}
		final long maxTarget = to;
		if (target > maxTarget) 
		{
			target = maxTarget;
		}
		int position = (int) (target - from);
		// Live with restart does not seek in place: the player is stopped and reopened on the
		// current event with START_POSITION set to the computed offset.
		if (playbackMode == PlaybackSource.tv_live && getChannel().isRestartAvailable() && getChannel() != null && getCurrentEvent() != null) 
		{
			stopPlayer(true, true);
			startPosition = position;
			// Set Action
			Action action = new Action("OpenPlayer", null, null, ItemAction.OPENITEM, true);
			action.setScreen(launchParams.getSection());
			BrowsePath path;
			// The new path starts from the catalog when its first child is a channel, else from
			// the current node, then pushes the channel index and the event index.
			if (channelCatalog.getFilteredChildren().get(0) instanceof Channel) 
			{
				path = new BrowsePath(launchParams.getSection(), channelCatalog);
			} 
			else 
			{
				path = new BrowsePath(launchParams.getSection(), launchParams.getCurrentNode());
			}
			
			path.getExtras().put("START_POSITION", startPosition);
			path.push(getChannelIndex());
			path.push(getChannel().getFilteredChildren().indexOf(getCurrentEvent()));
			action.execute(path, new Trigger(TriggerType.ui, "PlayBackBar"), null, launchParams.isChanged());
		} 
		else 
		{
			// All other modes seek within the running stream.
			videoView.seekTo(position);
		}
	}
	
	final void hideSystemUi() 
	{
		// API 19 and later get sticky immersive mode; API 16 to 18 hide navigation and status bars
		// without it.
		if (android.os.Build.VERSION.SDK_INT >= 19) 
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} 
		else if (android.os.Build.VERSION.SDK_INT >= 16) 
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
				| View.SYSTEM_UI_FLAG_FULLSCREEN);
			videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	/** Reads the current system volume and applies it */
	final void restoreVolume() 
	{
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The music stream volume becomes a percentage: 7 of 15 steps gives round(46.67) = 47.
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		applyVolume(Math.round(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / maxVolume), audioManager.getRingerMode());
	}

	private void applyVolumeSettings(int systemVolume, int mode, boolean shouldBeMuted) 
	{
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// -1 skips the level and the ringer mode; the stored percentage changes only when it
		// differs.
		if (systemVolume != -1) 
		{
			if (systemVolume != volumeLevel) 
			{					
				volumeLevel = systemVolume;
				// Percentages convert back to steps: 47% of 15 steps gives round(7.05) = 7; the
				// stream is written only when that differs.
				int systemLevel = Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * ((float) systemVolume) / 100f);
				if (systemLevel != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) 
				{
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, systemLevel, 0);
					// On API 23 and later a requested mute is applied again after the level is
					// written.
					if (shouldBeMuted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
					{
						setStreamMute(audioManager, shouldBeMuted);
					}
				}
			}
		}
		if (mode != -1 && mode != audioManager.getRingerMode()) 
		{
			audioManager.setRingerMode(mode);
		}
		// The mute state is applied only on change, and muted follows it.
		if (muted != shouldBeMuted) 
		{
			muted = shouldBeMuted;
			setStreamMute(audioManager, shouldBeMuted);
		}
	}

	private static void setStreamMute(AudioManager audioManager, boolean shouldBeMuted) 
	{
		// API 23 and later mute through adjustStreamVolume; older versions use setStreamMute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, shouldBeMuted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
		} 
		else 
		{
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, shouldBeMuted);
		}
	}

	final void checkConnection() 
	{
		// Before the sequence reaches wifiCheck1 no control update is posted.
		if (connectionState.ordinal() >= PlayerState.wifiCheck1.ordinal()) 
		{
			runOnUiThread(new VisibilityUpdateRunnable(this));
		}
	}

	protected final boolean updateProgressBar() 
	{
		// Runs while the footer is visible, and always for live TV; returns false only when the
		// engine has no start yet, otherwise true even when nothing was drawn.
		if (footerLayout.getVisibility() == View.VISIBLE || playbackMode == PlaybackSource.tv_live) 
		{
			// Stop immediately if the player engine hasn't started yet.
			if (videoView.getStart() == 0)
			{
				return false;
			}
			
			long start, end, bufferStart, bufferEnd;
			start = end = bufferStart = bufferEnd = 0;
			boolean enabled = false;
			MenuType menuType = MenuType.normal;
			long totalBarInMs;
			switch (this.playbackMode) 
			{
				case recording:
					Recording recording = (Recording) getPlaybackItem();
					// An ongoing recording uses wall-clock times: event start plus the position,
					// at least 1 ms, with the buffer up to now.
					if (recording.getProgress() == RecordingProgress.Progress) 
					{
						start = recording.getEvent().getStartTime() * ONE_SECOND;
						end = recording.getEvent().getEndTime() * ONE_SECOND;
						bufferStart = start;
						bufferEnd = System.currentTimeMillis();
						
						if (videoView.getCurrentPosition() > 0)
						{
							playbackTime = start + Math.max(1, videoView.getCurrentPosition());
							this.startPosition = 0;
						}
						else
						{
							playbackTime = start + Math.max(1, startPosition);
						}
					} 
					else 
					{
						// A completed recording uses stream offsets from 0 to the duration, like
						// VOD.
						if (videoView.getCurrentPosition() > 0)
						{
							playbackTime = videoView.getCurrentPosition();
							this.startPosition = 0;
						}
						else
						{
							playbackTime = startPosition;
						}
						end = bufferEnd = videoView.getDuration();
					}
					
					menuType = MenuType.playback;					
					enabled = true;
					TextView timePassed = (TextView) findViewById(R.id.time_passed);
					TextView timeRemaining = (TextView) findViewById(R.id.time_remaining);					
					timePassed.setText(formatTime((int)((playbackTime - start) / ONE_SECOND)));
					timeRemaining.setText("-" + formatTime((int)((end - playbackTime) / ONE_SECOND)));
					break;
					
				case vod:
					if (videoView.getCurrentPosition() > 0)
					{
						playbackTime = videoView.getCurrentPosition();
						this.startPosition = 0;
					}
					else
					{
						playbackTime = startPosition;
					}
					start = 0;
					end = bufferEnd = videoView.getDuration();
					menuType = MenuType.playback;
					enabled = true;
					TextView timePassedVod = (TextView) findViewById(R.id.time_passed);
					TextView timeRemainingVod = (TextView) findViewById(R.id.time_remaining);					
					timePassedVod.setText(formatTime((int)(playbackTime / ONE_SECOND)));
					timeRemainingVod.setText("-" + formatTime((int)((end - playbackTime) / ONE_SECOND)));
					break;
					
				case radio:
					break;
					
				case tv_live:
					ChannelEvent event = getCurrentEvent();
					Channel channel = getChannel();
					if (event != null) 
					{
						// Live time is the engine start plus the position, with the buffer from
						// event start to now.
						playbackTime = videoView.getStart() + videoView.getCurrentPosition();
						start = event.getStartTime() * ONE_SECOND;
						end = event.getEndTime() * ONE_SECOND;
						bufferStart = start;
						bufferEnd = System.currentTimeMillis();						
						// Live seeking is enabled only when the event is available on the channel.
						if (event.isAvailableOn(channel)) 
						{
							enabled = true;
							menuType = MenuType.catchup;
						} 
						else 
						{
							enabled = false;
							menuType = MenuType.normal;
						}
						// A change of event id resets lastEventTime.
						if (this.currentEvent == null) 
						{
							this.currentEvent = event;
						}
						else if (!this.currentEvent.getId().equals(event.getId())) 
						{
							this.currentEvent = event;
							this.lastEventTime = -1;
						}
					}
					break;
				case tv_catchup:
					event = getCurrentEvent();
					if (event != null) 
					{
						start = event.getStartTime() * ONE_SECOND;
						end = event.getEndTime() * ONE_SECOND;
						if (videoView.getCurrentPosition() > 0)
						{
							playbackTime = start + Math.max(1, videoView.getCurrentPosition());
							this.startPosition = 0;
						}
						else
						{
							playbackTime = start + Math.max(1, startPosition);
						}
						
						bufferStart = start;
						bufferEnd = end;
						menuType = MenuType.catchup;
						enabled = true;
					}
					break;
					
				case tv_restart:			
					event = getCurrentEvent();
					if (event != null) 
					{
						start = event.getStartTime() * ONE_SECOND;
						end = event.getEndTime() * ONE_SECOND;
						bufferEnd = System.currentTimeMillis();
						if (videoView.getCurrentPosition() > 0)
						{
							playbackTime = start + Math.max(1, videoView.getCurrentPosition());
							this.startPosition = 0;
						}
						else
						{
							playbackTime = start + Math.max(1, this.startPosition);
						}
						bufferStart = start;
						menuType = MenuType.catchup;
						enabled = true;
					}
					break;
				default:
					break;
			}
			// A zero-length window leaves the bar unchanged.
			if ((end - start) != 0) 
			{
				totalBarInMs = (end - start);				
				// Values are scaled to 0..10000: start 0, end 3 600 000 and playbackTime 900 000
				// give 2500.
				int playerProgress = (int) ((playbackTime - start) * 10000 / totalBarInMs);
				int barStart = (int) ((bufferStart - start) * 10000 / totalBarInMs);
				int barEnd = (int) ((bufferEnd - start) * 10000 / totalBarInMs);
				progressBar.setValues(barStart, barEnd, playerProgress, enabled, menuType);
			}
		}
		return true;
	}

	protected final void updateTitleBar() 
	{
		// Only a visible title bar is updated.
		if (!isFinishing() && titleBarLayout.getVisibility() == View.VISIBLE) 
		{
			switch (playbackMode) 
			{
			case recording:
				Event event = getItemEvent();
				TextView title = (TextView) findViewById(R.id.page_eventinfo_line1);
				TextView eventInfo = (TextView) findViewById(R.id.page_eventinfo_line2);
				
				title.setText(event.getName());
				// The second line shows the duration divided by 60 with min, the start and end
				// times, and the date.
				eventInfo.setText("(" + (event.getDuration() / 60) + "min" + " / " + event.getStartTimeAsTime().format("%H:%M") 
						+ "-" + event.getEndTimeAsTime().format("%H:%M") + " / " 
						+ TimeFormatter.format(event.getStartTimeAsTime(), TimeFormat.MEDIUM) + ")");
				Recording recording = (Recording) getPlaybackItem();
					
				if (recording != null)
				{	
					switch (recording.getProgress()) 
					{
						case Progress:
							iconView.setImageResource(R.drawable.icon_info_npvr_rec_ongoing);
							break;
						case Completed:
							iconView.setImageResource(R.drawable.icon_info_npvr_rec_succes);
							break;
						default:
							break;
					}
				}				
				break;
			case vod:
				Asset asset = (Asset) getCurrentItem();	
				title = (TextView) findViewById(R.id.page_eventinfo_line1);
				eventInfo = (TextView) findViewById(R.id.page_eventinfo_line2);
				
				title.setText(asset.getTitle());
				// The asset's sort index divided by 60 is shown as minutes.
				eventInfo.setText("(" + asset.getSortIndex()/60 + " " + Application.getString(UiString.detailMinutes) + ")");
				break;
			case radio:
				title = (TextView) findViewById(R.id.page_eventinfo_line1);
				title.setText(channelCatalog.getTitle());
				TextView channelNameLabel = (TextView) findViewById(R.id.page_channel_name);
				channelNameLabel.setText(getChannel().getTitle());
				ImageView imageview = (ImageView) findViewById(R.id.page_radioview_logo);
				ImageUrl url = getChannel().getImageUrl(0, -1, -1);
				// The logo tag holds the last loaded URL, so the same logo is not loaded again;
				// spaces become %20 before loading.
				if (url != null && !url.equals(imageview.getTag())) 
				{
					url.url = url.url.replaceAll(" ", "%20");
					DisplayImageOptions options = AndroidUtility.buildDisplayOptions(true, url.available, 1).build();					
					ImageLoader.getInstance().displayImage(url.url, imageview, options);
					imageview.setTag(url);
				}
				TextView label = (TextView) findViewById(R.id.page_radioview_now_next);
				// Missing now or next events give empty spans, so those sections are left out of
				// the label.
				Event[] events = getNowAndNext(getChannel());
				Event now = events[0];
				Event next = events[1];
				String lbl1 = Application.getString(UiString.dateTimeRadioNow);
				if (lbl1 == null) 
				{
					lbl1 = "Now";
				}
				String lbl2 = Application.getString(UiString.dateTimeRadioNext);
				if (lbl2 == null)
				{
					lbl2 = "Next";
				}
								
				ZWTextAppearanceSpan styleNowTitle, styleNowEventTitle, styleNowEventTime, 
					styleNextTitle, styleNextEventTitle, styleNextEventTime;
				// Without the styler fixed styles apply; otherwise spans copy the hidden template
				// views built in styleViews.
				if (!IxletecStyler.enabled) 
				{
					styleNowTitle = new ZWTextAppearanceSpan(this, R.style.s22_bold_red);
					styleNowEventTitle = new ZWTextAppearanceSpan(this, R.style.s16_bold_white);
					styleNowEventTime = new ZWTextAppearanceSpan(this, R.style.s16_normal_white);
					styleNextTitle = new ZWTextAppearanceSpan(this, R.style.s22_bold_red);
					styleNextEventTitle = new ZWTextAppearanceSpan(this, R.style.s16_bold_white);
					styleNextEventTime = new ZWTextAppearanceSpan(this, R.style.s16_normal_white);
				}
				else
				{					
					styleNowTitle = new ZWTextAppearanceSpan(nowTitleView);
					styleNowEventTitle = new ZWTextAppearanceSpan(nowEventTitleView);
					styleNowEventTime = new ZWTextAppearanceSpan(nowEventTimeView);
					styleNextTitle = new ZWTextAppearanceSpan(nextTitleView);
					styleNextEventTitle = new ZWTextAppearanceSpan(nextEventTitleView);
					styleNextEventTime = new ZWTextAppearanceSpan(nextEventTimeView);					
				}
				
				// Now and next use the same layout: label in upper case, event name, then the
				// start time in short and long formats.
				SpannableString nowTitleSpan = new SpannableString((now != null) ? lbl1.toUpperCase() + "\n" : "");							
				SpannableString nowEventTitleSpan = new SpannableString((now != null) ? now.getName() + "\n" : "");				
				SpannableString nowEventTimeSpan = new SpannableString((now != null) ? 
					TimeFormatter.format(now.getStartTimeAsTime(), TimeFormat.SHORT) + " // " +					
					TimeFormatter.format(now.getStartTimeAsTime(), TimeFormat.LONG) + "\n\n" : "");	
				
				SpannableString nextTitleSpan = new SpannableString((next != null) ? lbl2.toUpperCase() + "\n" : "");	
				SpannableString nextEventTitleSpan = new SpannableString((next != null) ? next.getName() + "\n" : "");	
				SpannableString nextEventTimeSpan = new SpannableString((next != null) ? 
					TimeFormatter.format(next.getStartTimeAsTime(), TimeFormat.SHORT) + " // " +					
					TimeFormatter.format(next.getStartTimeAsTime(), TimeFormat.LONG) + "\n" : "");
				
				nowTitleSpan.setSpan(styleNowTitle, 0, nowTitleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);							
				nowEventTitleSpan.setSpan(styleNowEventTitle, 0, nowEventTitleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				nowEventTimeSpan.setSpan(styleNowEventTime, 0, nowEventTimeSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				nextTitleSpan.setSpan(styleNextTitle, 0, nextTitleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				nextEventTitleSpan.setSpan(styleNextEventTitle, 0, nextEventTitleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				nextEventTimeSpan.setSpan(styleNextEventTime, 0, nextEventTimeSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				label.setText(TextUtils.concat(nowTitleSpan, nowEventTitleSpan, nowEventTimeSpan, nextTitleSpan, nextEventTitleSpan, nextEventTimeSpan));
				break;
			case tv_live:
			case tv_catchup:
			case tv_restart:
				Catalog channel = getChannel();
				event = getCurrentEvent();
				title = (TextView) findViewById(R.id.page_eventinfo_line1);
				eventInfo = (TextView) findViewById(R.id.page_eventinfo_line2);
				if (event != null) 
				{
					title.setText(event.getName() + " @ " + channel.getTitle());					
					eventInfo.setText("(" + event.getStartTimeAsTime().format(
						"%H:%M") + "-"
						+ event.getEndTimeAsTime().format("%H:%M") + " "
						+ TimeFormatter.format(event.getStartTimeAsTime(), TimeFormat.MEDIUM) + ")");
					title.setVisibility(View.VISIBLE);
					eventInfo.setVisibility(View.VISIBLE);
				} 
				else 
				{
					title.setVisibility(View.INVISIBLE);
					eventInfo.setVisibility(View.INVISIBLE);
				}
				
				// Displaying PVR icon
				boolean vEnable1 = HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fNPVR) == EntitlementResult.ok;
				boolean vEnable2 =  HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fRemotePVR) == EntitlementResult.ok;
				RecordingManager[] vManager = HandlerRegistry.getInstance().getRecordingDevices();
				// Recording devices are searched in order until one returns a recording for the
				// event; an ongoing one shows the recording icon, anything else the placeholder.
				if( (vEnable1 || vEnable2) && vManager != null && vManager.length > 0 )
				{
					Recording vRecording = null;
					if( HandlerRegistry.getInstance().getRecordingDevices() != null )
					{
						for(int vPos = 0; vPos < HandlerRegistry.getInstance().getRecordingDevices().length && vRecording == null; vPos += 1)
						{
							vRecording =  HandlerRegistry.getInstance().getRecordingDevices()[vPos].getRecording(event);
						}
					}
					if( vRecording != null )
					{
						switch (vRecording.getProgress()) 
						{
							case Progress:
								iconView.setImageResource(R.drawable.icon_info_npvr_rec_ongoing);
								break;
							default:
								iconView.setImageResource(R.drawable.dummy);
								break;
						}
					}
					else
					{
						iconView.setImageResource(R.drawable.dummy);
					}
				}
				else
				{
					iconView.setImageResource(R.drawable.dummy);
				}
				break;
			default:
				break;
			}
		}
	}

	protected final void updateVolumeIcon() 
	{
		ImageView imageView = (ImageView) findViewById(R.id.page_btn_volume);
		// Icon bands: 0 or muted, 1 to 24, 25 to 49, 50 to 74, 75 and above; a level of -1 matches
		// none, so the icon stays unchanged.
		if (volumeLevel == 0 || muted) 
		{
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_player_volume_0_sel));
		} 
		else if (volumeLevel > 0 && volumeLevel <= 24) 
		{
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_player_volume_1_24_sel));
		} 
		else if (volumeLevel >= 25 && volumeLevel <= 49) 
		{
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_player_volume_25_49_sel));
		} 
		else if (volumeLevel >= 50 && volumeLevel <= 74) 
		{
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_player_volume_50_74_sel));
		} 
		else if (volumeLevel >= 75) 
		{
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_player_volume_75_100_sel));
		}
		volumeSeekBar.setVolume(volumeLevel * 100);
	}

	protected final void updateSubtitles(boolean force) 
	{		
		TextView view = (TextView) findViewById(R.id.page_info_subtitle);
		LinearLayout layout = (LinearLayout)findViewById(R.id.page_info_subtitle_background);
		
		// Text shows only when forced and after the initial state; any other call hides the text
		// and its background.
		if (videoView != null && force && ! initialState) 
		{
			String str = videoView.getSubtitleText();
			if (!str.equals(view.getText())) 
			{
				view.setText(str);
			}
			if (view.getVisibility() != View.VISIBLE) 
			{
				view.setVisibility(View.VISIBLE);
				layout.setVisibility(View.VISIBLE);
			}
		}
		else 
		{
			view.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
		}
	}

	private static String formatTime(int seconds) 
	{
		// Example: 3725 seconds gives 01:02:05; hours above 99 print in full.
		int hours = (seconds / 3600);
		int minutes = (seconds / 60) % 60;
		int secs = seconds % 60;
		String h = hours < 10 ? "0" + hours + ":" : "" + hours + ":";
		String m = minutes < 10 ? "0" + minutes + ":" : "" + minutes + ":";
		String s = secs < 10 ? "0" + secs : "" + secs;
		return h + m + s;
	}

	final Item getCurrentItem() 
	{
		// Falls back to the path's leaf while currentItem is not set.
		return currentItem != null ? currentItem : launchParams.resolveLeaf();
	}

	final Item getPlaybackItem() 
	{
		Item item = null;		
		
		// The item entitlement, stop reports and rights checks refer to: the item itself for VOD
		// and recordings, the channel for live and radio, the channel event for catch-up and
		// restart.
		switch (playbackMode) 
		{
			case recording:
			case vod:				
				item = getCurrentItem();
				break;
			case radio:
			case tv_live:				
				item = getChannel();
				break;
			case tv_catchup:
			case tv_restart:
				item = getCurrentEvent();
				break;
			default:
				break;
		}		
		return item;
	}
	
	private static int getRatingAge(Item item) 
	{
		// An asset's value comes from getState, a recording from its event, an event from its
		// rating unless its id starts with DUMMY_.
		if (item instanceof Asset) 
		{
			return ((Asset) item).getState();
		} 
		else if (item instanceof Recording) 
		{
			return ((Recording) item).getEvent().getParentalRating();
		} 
		else if (item instanceof Event && !(item.getId().startsWith("DUMMY_"))) 
		{
			return ((Event) item).getParentalRating();
		} 
		else 
		{
			// Anything else, including null and DUMMY_ events, returns the household threshold
			// itself.
			return HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getDuration();
		}
	}

	@Override
	final void registerNetworkReceiver() 
	{				
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		// The receiver is created once and reused; stoppedInBackground is true unless the start
		// follows an onStop.
		if (networkReceiver == null) 
		{
			networkReceiver = new PlayerEventReceiver(this);
		}
		if (!resumeAfterStop) 
		{
			stoppedInBackground = true;
		} 
		else 
		{
			stoppedInBackground = false;
		}
		registerReceiver(networkReceiver, filter);
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent keyEvent) 
	{
		boolean consumed = true;
		// Volume keys are swallowed while muted; otherwise they are flagged for syncVolumeAfterKey
		// and routed to the music stream before normal handling.
		if (key == KeyEvent.KEYCODE_VOLUME_DOWN) 
		{
			if (muted) 
			{
				return consumed;
			}
			volumeKeyPressed = true;
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} 
		else if (key == KeyEvent.KEYCODE_VOLUME_UP) 
		{
			if (muted) 
			{
				return consumed;
			}
			volumeKeyPressed = true;
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		consumed = super.onKeyDown(key, keyEvent);
		return consumed;
	}
	
	@Override
	public void onRooted()
	{
		showErrorDialog(new SystemMessage(Application.getString(UiString.genError), Application.getString(UiString.androidErrRooted), null));
	}
	
	@Override
	public void onBitrateChanged(int newBitrate)
	{
		// The change is applied on the UI thread through SelectIndexRunnable.
		runOnUiThread(new SelectIndexRunnable(this, newBitrate));
	}

	/**
	 * Updates the bitrate indicator
	 * 
	 * @param bitrate
	 */
	private void updateBitrate(int bitrate)
	{
		// The indicator is hidden when disabled in settings, invisible while no positive bitrate
		// is known, and only updated while the title bar is visible.
		this.bitrate = bitrate;
		
		if (titleBarLayout.getVisibility() == View.VISIBLE)
		{
			((RelativeLayout) bitrateView.getParent()).setVisibility(showBitrate ? (this.bitrate > 0 ? View.VISIBLE : View.INVISIBLE) : View.GONE);
			if (this.bitrate > 0)
			{	
				// calculate bitrate value and metric
				float value = this.bitrate / 1024f;
				// Example: 2 500 000 gives 2441.4, then 2.38 shown as 2.4 Mbps; 500 000 gives 488
				// kbps.
				float valueMbps = (value / 1024f);
				String bitRateValue = (valueMbps > 1f) ? new DecimalFormat("##.0").format(valueMbps) + " Mbps" : new DecimalFormat("###").format(value)
						+ " kbps";
				bitRateValue = DisplayUtils.isTablet() ? Application.getString(UiString.playerBitrate) + ": " + bitRateValue : bitRateValue;
				
				bitrateView.setText(bitRateValue);
				View channelNameTextView = findViewById(R.id.page_eventinfo_line1);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bitrateView.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_BASELINE);
				int[] location = new int[2];
				channelNameTextView.getLocationOnScreen(location);
				// The indicator lines up with the title: its left margin is the title's screen x
				// minus the channel list width, and it takes the title's width.
				params.setMargins(location[0] - (int) getResources().getDimension(R.dimen.epgchannelview_width), 0, 0, 0);
				params.width = ((TextView)channelNameTextView).getWidth();
				bitrateView.setLayoutParams(params);
			} 
			else 
			{
				((RelativeLayout) bitrateView.getParent()).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public boolean onError(int what, int extra) 
	{
		// Errors are shown on the UI thread and reported as handled, except when finishing.
		if (!isFinishing()) 
		{					
			runOnUiThread(new LoadAndShowRunnable(this, what, extra));
			return true;
		} 
		else 
		{
			return false;
		}
	}
	
	@Override
	public void onInfo(int what, boolean extra) 
	{
		if (!isFinishing()) 
		{
			// Info events are forwarded to the UI thread unless finishing.
			runOnUiThread(new SetFlagRunnable(this, extra));
		}
	}	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		// Gaining focus with the keyguard down starts the sequence, but only from init and without
		// a pending start.
		if (hasFocus && !isKeyguardLocked()) 
		{
			if (!seekPending && connectionState == PlayerState.init) 
			{
				runCurrentState();
			}
		}
	}	
	
	@Override
	public boolean onNotification(Notification notification) 
	{
		super.onNotification(notification);
		NotificationType type = notification.getType();
		
		// A content change that the root catalog applies refreshes the screen, and a pending
		// preload is dropped so the checks run again.
		if (type == NotificationType.NTF_CONTENT_CHANGED) 
		{
			if (launchParams != null && launchParams.getRoot() != null) 
			{
				ContentChangedNotification cn = (ContentChangedNotification) notification;
				if (launchParams.getRoot().handleContentChange(cn)) 
				{
					if (preloadHandle != null) 
					{
						preloadHandle = null;
						runCurrentState();
					}
					runOnUiThread(new UpdateRunnable(this));
				}
			}
		} 
		else if (type == NotificationType.NTF_CONTENTFILTER_CHANGED)
		{
			// Filter changes refresh the channel list on its own thread queue.
			channelList.post(new RefreshListRunnable(this));
		}
		
		// The notification is never reported as consumed.
		return false;
	}

	@Override
	public void onMessage(TwinTVVideoViewListener.Level level, String message)
	{
		runOnUiThread(new ShowDialogRunnable(this, message));
	}

	@Override
	public void onCompletion() 
	{
		// Play-all advances to the next asset in the current node, replacing the last path element
		// each time, then reruns the item's action.
		playing = false;
		Action action = null;
		
		long now = System.currentTimeMillis() / 1000;		
		boolean repeat = false;
		if (launchParams.getItem() != null && ItemAction.PLAYALL == launchParams.getItem().getType() 
			&& launchParams.getCurrentNode().isActive()) 
		{
			int stop = 0;			
			int i = channelCatalog.getFilteredChildren().indexOf(getPlaybackItem());
			
			stop = launchParams.getCurrentNode().getFilteredChildren().size();
			
			// When no later asset exists the path ends on the last index, and at the last index
			// the loop does not run, so the same item plays again.
			while (++i < stop) 
			{
				launchParams.pop();
				launchParams.push(i);				
				if (i >= stop || launchParams.resolveLeaf() instanceof Asset) 
				{
					break;
				}
			}			
			repeat = true;
			action = new Action(launchParams.getItem());
			action.execute(launchParams, new Trigger(TriggerType.content, launchParams.resolveLeaf()), null);
		} 
		else if (launchParams.getItem() != null && 
			(ItemAction.RESTART == launchParams.getItem().getType() || 
			ItemAction.RESTARTBG == launchParams.getItem().getType())) 
		{
			// A restart of an event still airing switches to live: the channel reopens with
			// BACK_TO_LIVE set.
			if (getPlaybackItem() instanceof Event && 
				((Event) getPlaybackItem()).getStartTime() <= now 
				&& ((Event) getPlaybackItem()).getEndTime() > now) 
			{				
				stopPlayer(true, true);				

				// force to TV
				Time time = new Time();
				time.setToNow();
				playbackTime = time.toMillis(false);		
				// Set Action
				Action actionOpen = new Action("OpenPlayer", null, 
					null, ItemAction.OPENITEM, true);
				actionOpen.setScreen(launchParams.getSection());
				BrowsePath path;
				
				if (channelCatalog.getFilteredChildren().get(0) instanceof Channel) { 
					path = new BrowsePath(launchParams.getSection(), channelCatalog);
				} else {
					path = new BrowsePath(launchParams.getSection(), launchParams.getCurrentNode());
				}

				path.push(getChannelIndex());
				path.getExtras().put("BACK_TO_LIVE", true);
				
				actionOpen.execute(path, new Trigger(TriggerType.ui, "PlayBackBar"),
					null, 
					this.launchParams.isChanged());
				
				return;
			}
		}
		// Otherwise, unless the item repeats or the path changed, retryTask runs after five
		// seconds.
		if (!repeat && !launchParams.isChanged()) 
		{
			handler.postDelayed(retryTask, FIVE_SECONDS);
		}
	}	

	final boolean isKeyguardLocked()
	{
		((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn();
		// The result is the keyguard's restricted-input state.
		return ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
	}
	
	@Override
	public final void handleBackTrigger(Trigger tactic) 
	{
		// The exit warning is disabled during back handling for an unchanged path and enabled
		// afterwards.
		setExitWarningEnabled(!launchParams.isChanged());
		super.handleBackTrigger(tactic);
		setExitWarningEnabled(launchParams.isChanged());
	}	
	
	@Override
	public String getVariableValue(String variable) 
	{
		String result = null;
		// Unknown names resolve to an empty string.
		if ("CONTENTREADKEY".equals(variable)) 
		{
			result = Settings2.getConfig("iview.im_readkey", "");
		} 
		else if ("DEVICEID".equals(variable)) 
		{
			result = DeviceUtils.getUniqueId(AndroidUtility.getCurrentActivity());
		} 
		else if ("DEVICEIPADDRESS".equals(variable)) 
		{
			result = IViewHandler.getInstance().getIpAddress();
		} 
		else if ("DEVICECONNECTIONTYPE".equals(variable)) 
		{
			result = (AndroidUtility.isWifiConnected()) ? "WiFi" : "Mobile";
		} 
		else if ("PRODUCTIDS".equals(variable)) 
		{
			Item item = getCurrentItem();
			List<Product> productList = null;
			if (item instanceof Asset) 
			{
				productList = ((Asset) item).getItems();
			}
			// Product ids are joined with a trailing bar after each: ids A and B give A|B|.
			if (productList != null && productList.size() > 0) {
				StringBuilder builder = new StringBuilder();
				for (Product product : productList) 
				{
					builder.append(product.getId() + "|");
				}
				result = builder.toString();
			} 
			else 
			{
				result = "";
			}
		} 
		else 
		{
			result = "";
		}
		return result;
	}

	@Override
	public void onVideoSizeChanged() {
	}
	
	/**
	 * Posts the message to the UI thread.
	 */
	private void showErrorDialog(final SystemMessage msg) {		
		runOnUiThread(new ShowSystemMessageRunnable(this, msg));
	}
		
	/**
	 * Posts hiding of the error layout to the UI thread.
	 */
	final void refreshUi() {
		runOnUiThread(new HideErrorLayoutRunnable(this));		
	}

	@Override
	public final void styleViews()
	{
		super.styleViews();
		// Title lines are single-line, centred and ellipsized in the middle.
		TextView titleView = (TextView) findViewById(R.id.page_eventinfo_line1);
		TextView subtitleView = (TextView) findViewById(R.id.page_eventinfo_line2);
		TextView bitrateTextView = (TextView) findViewById(R.id.page_bitrate);
		TextView timePassedView = (TextView) findViewById(R.id.time_passed);
		TextView timeRemainingView = (TextView) findViewById(R.id.time_remaining);
		TextView channelNameView = (TextView) findViewById(R.id.page_channel_name);
		TextView subtitleTextView = (TextView) findViewById(R.id.page_info_subtitle);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		titleView.setGravity(Gravity.CENTER);
		subtitleView.setSingleLine(true);
		subtitleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		subtitleView.setGravity(Gravity.CENTER);
		if (!IxletecStyler.enabled)
		{
			titleView.setTextAppearance(this, R.style.player_title_main);
			subtitleView.setTextAppearance(this, R.style.player_title_sub);
			bitrateTextView.setTextAppearance(this, R.style.player_title_sub);
			timePassedView.setTextAppearance(this, R.style.s12_normal_white);
			timeRemainingView.setTextAppearance(this, R.style.s12_normal_white);
			channelNameView.setTextAppearance(this, R.style.s16_bold_white);
			subtitleTextView.setTextAppearance(this, R.style.s20_bold_white_shadow_grey);
		}
		else
		{
			IxletecStyler.applyStyle(titleView, "label", null, "titleTop", null);
			IxletecStyler.applyStyle(subtitleView, "label", null, "titleBottom", null);
			IxletecStyler.applyStyle(subtitleTextView, "label", null, "titleCenter", null);
			IxletecStyler.applyStyle(bitrateTextView, "label", null, "bitrate", null);
			// the radio styles are only rebuilt when the theme changes
			if (!IxletecStyler.getCurrentStyle().equals(lastThemeName))
			{
				lastThemeName = IxletecStyler.getCurrentStyle();
				// The template views are never attached to the screen; they only carry styles that
				// updateTitleBar copies into spans.
				ViewGroup group = new RelativeLayout(this);
				TextView nowTitle = new TextView(this);
				TextView nowEventTitle = new TextView(this);
				TextView nowEventTime = new TextView(this);
				TextView nextTitle = new TextView(this);
				TextView nextEventTitle = new TextView(this);
				TextView nextEventTime = new TextView(this);
				group.addView(nowTitle);
				group.addView(nowEventTitle);
				group.addView(nowEventTime);
				group.addView(nextTitle);
				group.addView(nextEventTitle);
				group.addView(nextEventTime);
				IxletecStyler.applyStyle(group, "view", "radio", null, null);
				IxletecStyler.applyStyle(nowTitle, "label", null, "nowTitle", group);
				IxletecStyler.applyStyle(nowEventTitle, "label", null, "nowEventTitle", group);
				IxletecStyler.applyStyle(nowEventTime, "label", null, "nowEventTime", group);
				IxletecStyler.applyStyle(nextTitle, "label", null, "nextTitle", group);
				IxletecStyler.applyStyle(nextEventTitle, "label", null, "nextEventTitle", group);
				IxletecStyler.applyStyle(nextEventTime, "label", null, "nextEventTime", group);
				// The views are static, so they outlive this activity and are shared with later
				// instances until the theme changes.
				nowTitleView = nowTitle;
				nowEventTitleView = nowEventTitle;
				nowEventTimeView = nowEventTime;
				nextTitleView = nextTitle;
				nextEventTitleView = nextEventTitle;
				nextEventTimeView = nextEventTime;
			}
			IxletecStyler.applyStyle(timePassedView, "label", null, "timePassed", null);
			IxletecStyler.applyStyle(timeRemainingView, "label", null, "timeRemaining", null);
			IxletecStyler.applyStyle(channelNameView, "label", null, "audioTitle", null);
			IxletecStyler.applyStyle(errorMessageView, "label", null, "systemMessageDescription", null);
			IxletecStyler.applyStyle(errorTitleView, "label", null, "systemMessageTitle", null);
			IxletecStyler.applyStyle(errorButtonView, "label", null, "systemMessageHelp", null);
			IxletecStyler.applyStyle(errorHelpButtonView, "label", null, "systemMessageHelp", null);
		}
	}
	
	/**
	 * Time constants in milliseconds.
	 */
	private static final long ONE_SECOND = 1000L;
	private static final int TEN_SECONDS = 10000;
	private static final int FIVE_SECONDS = 5000;
	private static final int ONE_MINUTE = 60000;
	
	/**
	 * True while the paused layout is shown, including after a stop awaiting restart.
	 */
	boolean paused2;

	/**
	 * Removed from the handler on every stop.
	 */
	Runnable progressTask = new PlayerPeriodicCheck(this); 
	/**
	 * Set in handleIntent from whether the playback item is available.
	 */
	boolean canSeek = true;
	
	PopupDialog overlayToken = null;
	PopupDialog cellularDialog;
	
	/**
	 * Guards against stacking PIN dialogs.
	 */
	boolean dialogShowing = false;	
	
	/**
	 * Reset when the live event changes.
	 */
	long lastSeekTime = -1L;
	long lastEventTime = -1;
	long pausedTime = -1;
	
	/**
	 * Tasks posted on pageLayout; callers remove each before posting.
	 */
	Runnable hideVolumeTask = new HideVolumeBarRunnable(this);
	Runnable showVolumeTask = new ShowVolumeBarRunnable(this);
	
	Runnable showInfoLayersTask = new ShowInfoLayersRunnable(this);
	Runnable cancelHideTask = new UpdateProgressRunnable(this);
	Runnable updateUiTask = new ShowControlsRunnable(this);
	
	/**
	 * Name of the theme the radio templates were built for; static with the templates.
	 */
	private static String lastThemeName = null;
	static TextView nowTitleView;
	static TextView nowEventTitleView;
	static TextView nowEventTimeView;
	static TextView nextTitleView;
	static TextView nextEventTitleView;
	static TextView nextEventTimeView;
	
	/**
	 * Set in onStop and by registerNetworkReceiver.
	 */
	boolean stoppedInBackground = false;
	/**
	 * Cleared in onCompletion; reportPlaybackPosition sends -1 while false.
	 */
	boolean playing = true;
	
	/**
	 * Posted after a cancelled login and after playback completes.
	 */
	Runnable retryTask = new BackPressRunnable(this);
	/**
	 * Static, so the mobile warning shows at most once per process.
	 */
	static boolean showMobileWarning = true;
}
