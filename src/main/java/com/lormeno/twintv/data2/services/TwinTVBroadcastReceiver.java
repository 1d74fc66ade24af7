/*
 * Handles system network broadcasts and app alarm broadcasts, and picks its path by
 * AndroidUtility.isSuspended(). While suspended, a connectivity change is compared against the
 * network type, mobile operator and Wi-Fi SSID kept in static fields, and a detected switch
 * refreshes location communities and rebroadcasts NETWORK_CHANGE_DETECTED; an action-less trial
 * URI reposts TrialExpiredRunnable. Otherwise the data URI prefix picks one of three actions: a
 * reminder notification (id 123, cancelled at reminderEnd), a recording-conflict notification (id
 * 1234), or a reset of the activity time for trial URIs.
 */
package com.lormeno.twintv.data2.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.vini.R;

/**
 * Listen to broadcasts from the system: network changes, reminders,
 * recording conflicts and trial alarms.
 */
public class TwinTVBroadcastReceiver extends BroadcastReceiver {

    /**
     * Context stored by the last reminder broadcast; both cancel runnables read it and do nothing
     * while it is null.
     */
    public static Context appContext = null;
    private static int lastWifiState = -1;
    /**
     * Type of the last connected active network; -1 until the first connected CONNECTIVITY_CHANGE
     * seeds it.
     */
    private static int lastNetworkType = -1;
    /**
     * SSID from the first Wi-Fi connection; unlike the network type it is not reassigned after a
     * change, so later SSIDs are compared with that first value.
     */
    private static String lastWifiSsid = null;
    /**
     * Operator code from the first mobile connection on a non-CDMA phone; it is likewise kept
     * after it is first set.
     */
    private static String lastOperatorName = null;
    /**
     * Single shared instances, so removeCallbacks can match an earlier post of the same object.
     */
    public static Runnable reminderCancelRunnable = new CancelReminderRunnable();
    public static Runnable conflictCancelRunnable = new CancelConflictRunnable();
    public static Runnable trialRunnable = new TrialExpiredRunnable();

    /**
     * Created with the Looper of the thread that constructs the receiver; it posts the delayed
     * trial and reminder-cancel runnables.
     */
    private Handler handler = new Handler();

	@Override
	public void onReceive(Context context, Intent intent) {
		new StringBuilder("TwinTVBroadcastReceiver.onReceive ").append(intent).append("; action=")
		        .append(intent.getAction());
		// While suspended, the action decides; when there is no action, the data URI is checked
		// for a trial broadcast.
		if (AndroidUtility.isSuspended()) {
		    if (intent.getAction() != null) {
                if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                    int wifiState = intent.getIntExtra("wifi_state", -1);
                    int previousWifiState = intent.getIntExtra("previous_wifi_state", -1);
                    new StringBuilder("TwinTVBroadcastReceiver.onReceive: new state=").append(wifiState).append("/")
                            .append(previousWifiState);
                }

                if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
                    NetworkInfo info = (NetworkInfo) intent.getParcelableExtra("networkInfo");
                    new StringBuilder("TwinTVBroadcastReceiver.onReceive: new state=").append(info);
                }

                // Only this action feeds the change detection; the two Wi-Fi actions above only
                // build strings.
                if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    ConnectivityManager connManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connManager.getActiveNetworkInfo();
                    new StringBuilder("TwinTVBroadcastReceiver.detectNetworkChange: new state=").append(info);
                    boolean networkChanged = false;
                    // A null or DISCONNECTED network leaves all stored values unchanged and never
                    // counts as a change.
                    if (info != null && info.getDetailedState() != NetworkInfo.DetailedState.DISCONNECTED) {
                        // The first connected network only seeds the type, so it cannot count as a
                        // switch by itself.
                        if (lastNetworkType == -1) {
                            lastNetworkType = info.getType();
                        }
                        // Example: stored WIFI, active MOBILE gives a change; stored and active
                        // both WIFI falls through to the SSID check.
                        if (lastNetworkType != info.getType()) {
                            networkChanged = true;
                        }
                        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            TelephonyManager telephonyManager = (TelephonyManager) context
                                    .getSystemService(Context.TELEPHONY_SERVICE);
                            // On CDMA phones every connected mobile broadcast counts as a change,
                            // because the operator is not compared.
                            if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                                // A null or empty operator code is skipped and marks no change.
                                if (telephonyManager.getNetworkOperator() != null
                                        && telephonyManager.getNetworkOperator().length() > 0) {
                                    if (lastOperatorName == null) {
                                        lastOperatorName = telephonyManager.getNetworkOperator();
                                    }
                                    if (!lastOperatorName.equals(telephonyManager.getNetworkOperator())) {
                                        networkChanged = true;
                                    }
                                }
                            } else {
                                networkChanged = true;
                            }
                        }
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                            // If the first SSID read is null the field stays null and is seeded
                            // again on the next Wi-Fi broadcast.
                            if (lastWifiSsid == null) {
                                lastWifiSsid = wifiManager.getConnectionInfo().getSSID();
                            }
                            if (wifiManager.getConnectionInfo().getSSID() != null
                                    && !lastWifiSsid.equals(wifiManager.getConnectionInfo().getSSID())) {
                                networkChanged = true;
                            }
                        }
                        // Assigned after the checks, so the comparison above used the previous
                        // type.
                        lastNetworkType = info.getType();
                    }
                    // Any one of the three checks gives one refresh and one
                    // NETWORK_CHANGE_DETECTED broadcast.
                    if (networkChanged) {
                        IViewHandler.getInstance().refreshCurrentLocationCommunities();
                        context.sendBroadcast(new Intent("com.lormeno.twintv.NETWORK_CHANGE_DETECTED"));
                    }
                }
		    } else {
		        // Removing a pending post of trialRunnable from this handler before reposting
		        // means broadcasts within 500 ms of each other through it run the dialog once.
		        if (intent.getData().toString().startsWith("trial://")) {
		            // stop runnable, post new runnable!
	                handler.removeCallbacks(trialRunnable);
	                handler.postDelayed(trialRunnable, 500);
		        }
		    }
        } else if (!AndroidUtility.isSuspended() && intent.getData() != null) {
            // When not suspended, only broadcasts with a data URI are handled, chosen by URI
            // prefix.
            if (intent.getData().toString().startsWith("reminder://")) {
                NotificationCompat.Builder n = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon_info_reminder);
                n.mLargeIcon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon)).getBitmap();
                // setDefaults(-1) turns on all default sound, vibration and lights; the shown time
                // is eventStart, or now when that extra is missing.
                NotificationCompat.Builder builder = n.setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("body")).setAutoCancel(true).setDefaults(-1)
                        .setWhen(intent.getLongExtra("eventStart", System.currentTimeMillis()));

                Intent notificationIntent = new Intent(context, Splash.class);
                notificationIntent.setAction("android.intent.action.MAIN");
                notificationIntent.addCategory("android.intent.category.LAUNCHER");
                // Tapping opens Splash as a launcher MAIN intent; request code 0 and flags 0 are
                // the same as for the conflict notification.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                builder.setContentIntent(contentIntent);
                builder.setShowWhen(true);

                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Fixed id 123, so a new reminder replaces the previous one, and
                // CancelReminderRunnable cancels this same id.
                notificationManager.notify(123, builder.build());

                // Stored so CancelReminderRunnable can reach the notification manager when it runs
                // later.
                appContext = context;
                handler.removeCallbacks(reminderCancelRunnable);
                // Delay is reminderEnd minus now; for example reminderEnd 600000 ms ahead cancels
                // the notification after 10 minutes, and a missing or past end gives a delay of
                // zero or less, so it runs at once.
                handler.postDelayed(reminderCancelRunnable,
                        intent.getLongExtra("reminderEnd", System.currentTimeMillis()) - System.currentTimeMillis());
            } else if (intent.getData().toString().startsWith("zw:recordingconflicts//")) {
                // Big-text style so a long conflict body is shown in full when the notification is
                // expanded.
                NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle().bigText(intent.getStringExtra("body")).setBigContentTitle(
                        intent.getStringExtra("title"));

                NotificationCompat.Builder n = new NotificationCompat.Builder(context).setStyle(bigStyle).setSmallIcon(R.drawable.btn_remove_sel);
                n.mLargeIcon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon)).getBitmap();
                NotificationCompat.Builder builder = n.setContentTitle(intent.getStringExtra("title"))
                        .setContentText(intent.getStringExtra("body")).setAutoCancel(true).setDefaults(-1)
                        .setWhen(System.currentTimeMillis());

                Intent notificationIntent = new Intent(context, Splash.class);
                notificationIntent.setAction("android.intent.action.MAIN");
                notificationIntent.addCategory("android.intent.category.LAUNCHER");
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                builder.setContentIntent(contentIntent);
                builder.setShowWhen(true);

                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Fixed id 1234, so a new conflict replaces the previous one;
                // CancelConflictRunnable cancels the same id.
                notificationManager.notify(1234, builder.build());
            } else if (intent.getData().toString().startsWith("trial://")) {
                // Outside suspension a trial broadcast only resets the activity time and shows no
                // dialog.
                AndroidUtility.resetActivityTime();
            }
        }
	}

}
