/*
 * Static helpers shared by the app's screens. init stores the current activity, a Handler and a
 * 12-thread pool, and many other methods read currentActivity, so init must run first. The class
 * covers network and airplane-mode checks, reachability probes cached per feature flag, device
 * naming, CPU info, session-timeout tracking, live and pending dialog lists, launching other apps
 * after an entitlement check, view teardown and image-loader options. All state is static and
 * unsynchronized.
 */
package com.lormeno.twintv.data.context;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.AppPlatform;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.MediaItem2;
import com.lormeno.twintv.data.entities.PlatformValue;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui2.popups.PopupDialog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AndroidUtility {
    /**
     * Replaced on every init; callbacks queued on the previous handler are removed first.
     */
    static Handler mainHandler = null;
    static FragmentActivity currentActivity;
    /**
     * Each init creates a new fixed pool of 12 threads.
     */
    static ExecutorService executorService;
    private static Context appContext;
    private static Dialog currentDialog = null;
    /**
     * Both lists are filled by trackDialog and emptied by untrackDialog; the getters return these
     * same mutable lists.
     */
    private static List dialogs = new ArrayList();
    private static List pendingDialogs = new ArrayList();
    /**
     * Keyed by flag - 1; each entry holds the last Boolean that isFeatureAllowed computed for that
     * flag.
     */
    private static HashMap resourceCache = new HashMap();
    /**
     * Brand and model are capped at this many characters (32), and full device names at twice that
     * (64).
     */
    private static int maxNameLength = 32;
    /**
     * -1 means never touched; isSessionExpired ignores any value of 0 or less.
     */
    static long lastActivityTime = -1;
    private static boolean suspended;
    /**
     * Set as the displayer in buildDisplayOptions when allowCaching is true.
     */
    private static final BitmapDisplayer imageCache = new SimpleBitmapDisplayer();
    public static final BitmapProcessor imageDisplayer = new OverlayBitmapTransform();

    public static void init(FragmentActivity activity) {
        currentActivity = activity;
        // Clears callbacks still queued on the old handler so they do not run after a new init.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        // new Handler() binds to the calling thread's looper, so init must run on the main thread
        // for posts to reach the UI.
        mainHandler = new Handler();
        executorService = Executors.newFixedThreadPool(12);
    }

    public static FragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isLastActivity(Activity activity) {
        boolean last;
        // Only the most recent of up to three tasks is examined. An activity count of 1 means the
        // caller is its only activity. An empty list also counts as last.
        List<RunningTaskInfo> running = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(3);
        if (running.isEmpty()) {
            last = true;
        } else {
            RunningTaskInfo info = (RunningTaskInfo) running.get(0);
            if (info.numActivities == 1) {
                new StringBuilder("isLastActivity: closing last one: isTaskRoot ").append(activity.isTaskRoot());
                last = true;
            } else {
                new StringBuilder("isLastActivity: ").append(info.numActivities).append("/").append(activity.isTaskRoot());
                last = false;
            }
        }
        return last;
    }

    public static boolean isOtherAppOnTop(Context context) {
        List<RunningTaskInfo> appTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        // True only when the top activity of the most recent task belongs to another package; an
        // empty list gives false.
        return !appTasks.isEmpty() && !((RunningTaskInfo) appTasks.get(0)).topActivity.getPackageName().equals(context.getPackageName());
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = ((ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            // 1 is ConnectivityManager.TYPE_WIFI; with no active network the result is false.
            return info.getType() == 1;
        } else {
            return false;
        }
    }

    public static boolean isEthernetConnected() {
        NetworkInfo info = ((ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            // 9 is ConnectivityManager.TYPE_ETHERNET; with no active network the result is false.
            return info.getType() == 9;
        } else {
            return false;
        }
    }

    @SuppressLint({"NewApi", "InlinedApi"})
    public static boolean isAirplaneModeOn() {
        boolean z = true;
        // Up to API 17 the flag is read from Settings.System and above that from Settings.Global;
        // any nonzero value means on, and a missing value counts as off.
        if (Build.VERSION.SDK_INT <= 17) {
            if (Settings.System.getInt(currentActivity.getContentResolver(), "airplane_mode_on", 0) == 0) {
                z = false;
            }
            return z;
        }
        if (Settings.Global.getInt(currentActivity.getContentResolver(), "airplane_mode_on", 0) == 0) {
            z = false;
        }
        return z;
    }

    // Results are cached per flag; with justConfig the last cached result is returned.
    public static boolean isFeatureAllowed(int flag, boolean justConfig) {
        boolean z = true;
        String config;
        // Browsing is allowed when the configured browsing resource is reachable; an unset
        // resource counts as reachable.
        if (flag == AccountFlag.BROWSING) {
            if (!justConfig) {
                String str = "fbgb.contentBrowsingResource";
                config = Settings2.getConfig(str, null);
                resourceCache.put(Integer.valueOf(flag - 1), Boolean.valueOf(isReachable(config)));
            }
            // A full check (justConfig false) must have run for this flag before a justConfig
            // call, since the cached Boolean is unboxed directly.
            return ((Boolean) resourceCache.get(Integer.valueOf(flag - 1))).booleanValue();
        } else if (flag == AccountFlag.PLAYBACK) {
            if (!justConfig) {
                String str2 = Settings2.getConfig("fbgb.contentBrowsingResource", null);
                String content = Settings2.getConfig("fbgb.contentPlaybackResource", null);
                config = Settings2.getConfig("fbgb.contentPlaybackMobileAllowed", "true");
                HashMap hashMap = resourceCache;
                Integer valueOf = Integer.valueOf(flag - 1);
                // Denied when mobile playback is off and neither Wi-Fi nor Ethernet is active, or
                // when a configured browsing or playback resource is unreachable. E.g. allowed
                // flag "false" on Wi-Fi with both resources unset gives true.
                if (!config.equals("true") && !isWifiConnected() && !isEthernetConnected()
                        || str2 != null && !isReachable(str2)
                        || content != null && !isReachable(content)) {
                    z = false;
                }
                hashMap.put(valueOf, Boolean.valueOf(z));
            }
            return ((Boolean) resourceCache.get(Integer.valueOf(flag - 1))).booleanValue();
        } else if (flag != AccountFlag.LOGIN) {
            return true;
        } else {
            if (!justConfig) {
                String str3 = "fbgb.contentLoginResource";
                // Login falls back to the browsing resource when no login resource is set; if
                // neither is set, isReachable(null) allows it.
                config = Settings2.getConfig(str3, Settings2.getConfig("fbgb.contentBrowsingResource", null));
                HashMap hashMap2 = resourceCache;
                Integer valueOf2 = Integer.valueOf(flag - 1);
                if (!isReachable(config)) {
                    z = false;
                }
                hashMap2.put(valueOf2, Boolean.valueOf(z));
            }
            return ((Boolean) resourceCache.get(Integer.valueOf(flag - 1))).booleanValue();
        }
    }

    // "ping..." addresses are checked with the ping command, all others with an HTTP HEAD request.
    private static boolean isReachable(String address) {
        boolean connectResult = true;
        // A null address has nothing to probe, so it counts as reachable.
        if (address == null) {
            return true;
        }
        if (address.startsWith("ping")) {
            String result = null;
            try {
                // Everything after the first seven characters is used as the ping target.
                String ip = address.substring(7);
                StringBuffer echo = new StringBuffer();
                // Sends one echo request and blocks until the process exits; the output is parsed
                // only when the exit code is 0.
                Process p = Runtime.getRuntime().exec("ping -c 1 " + ip);
                p.waitFor();
                if (p.exitValue() == 0) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    while (true) {
                        String line = in.readLine();
                        if (line == null) {
                            break;
                        }
                        echo.append(line + "\n");
                    }
                    String str = echo.toString();
                    // The round-trip figures after "/mdev = " are split on "/" and the third is
                    // kept. E.g. "/mdev = 1.2/3.4/5.6/0.1 ms" gives "5.6".
                    if (str.contains("0% packet loss")) {
                        int start = str.indexOf("/mdev = ");
                        result = str.substring(start + 8, str.indexOf(" ms", start)).split("/")[2];
                    } else if (!str.contains("100% packet loss") && !str.contains("% packet loss")) {
                        str.contains("unknown host");
                    }
                }
            } catch (InterruptedException ex) {
            } catch (IOException ex2) {
            }
            // Any path that leaves result null (nonzero exit, no zero-loss line, interruption or
            // I/O error) reports the address as unreachable.
            return result != null;
        }
        // This system property turns off HTTP keep-alive for the whole process, not only for this
        // probe.
        System.setProperty("http.keepAlive", "false");
        HttpURLConnection urlc = null;
        try {
            urlc = (HttpURLConnection) new URL(address).openConnection();
            // HEAD asks only for the status and headers; connecting may take up to 3 s and reading
            // up to 10 s.
            urlc.setRequestMethod("HEAD");
            urlc.setConnectTimeout(3000);
            urlc.setReadTimeout(10000);
            int sc = urlc.getResponseCode();
            // Any 2xx or 3xx status counts as reachable. E.g. 302 passes and 404 fails.
            if (sc < 200 || sc >= 400) {
                connectResult = false;
            }
            urlc.getInputStream().close();
            return connectResult;
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed URLs, timeouts and I/O errors all count as unreachable; the finally block
            // disconnects on every path.
            return false;
        } finally {
            if (urlc != null) {
                urlc.disconnect();
            }
        }
    }

    public static String getDeviceName() {
        BluetoothAdapter mBluetoothAdapter = null;
        String deviceName = null;
        String mBtAdapterName = null;
        try {
            // A RuntimeException from getDefaultAdapter is swallowed, leaving no Bluetooth name.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (RuntimeException e) {
        }
        if (mBluetoothAdapter != null) {
            mBtAdapterName = mBluetoothAdapter.getName();
        }
        if (mBtAdapterName != null) {
            // Bluetooth names are capped at 64 characters (twice maxNameLength).
            mBtAdapterName = mBtAdapterName.substring(0, Math.min(maxNameLength * 2, mBtAdapterName.length()));
        }
        String brand = getDeviceBrand();
        String model = com.jaredrummler.android.device.DeviceName.getDeviceName();
        String modelPC = model.substring(0, Math.min(maxNameLength * 2, model.length()));
        // The Bluetooth name is used unless it is missing, blank or equal to the model (ignoring
        // case). Otherwise the model is used, prefixed with the brand unless it already starts
        // with it. E.g. brand "Acme" with model "Acme Box" keeps the model alone, while model "Box
        // 2" gets the brand added in front.
        if (mBtAdapterName == null || mBtAdapterName.trim().length() <= 0 || mBtAdapterName.equalsIgnoreCase(modelPC)) {
            if (modelPC.toLowerCase().startsWith(brand.toLowerCase())) {
                deviceName = replaceInvalidCodePoints(NetworkUtils.capitalize(modelPC), "");
            } else {
                String fullName = NetworkUtils.capitalize(brand) + " " + modelPC;
                // The combined brand and model string is capped again at 64 characters.
                deviceName = fullName.substring(0, Math.min(maxNameLength * 2, fullName.length()));
                deviceName = replaceInvalidCodePoints(deviceName, "");
            }
        } else {
            deviceName = replaceInvalidCodePoints(mBtAdapterName, "");
        }
        return deviceName;
    }

    /**
     * Brand and model are cut to maxNameLength (32) characters, tighter than the 64-character cap
     * used in getDeviceName.
     */
    public static String getDeviceBrand() {
        return Build.BRAND.substring(0, Math.min(maxNameLength, Build.BRAND.length()));
    }

    public static String getDeviceModel() {
        return Build.MODEL.substring(0, Math.min(maxNameLength, Build.MODEL.length()));
    }

    /**
     * Replaces each code point above 65535, such as an emoji, with a single copy of the
     * replacement. i advances by charCount, so both halves of a surrogate pair are consumed
     * together. getDeviceName passes "", so such characters are dropped.
     */
    private static String replaceInvalidCodePoints(String aString, String replacementUnicode) {
        int len = aString.length();
        StringBuilder output = new StringBuilder();
        int i = 0;
        while (i < len) {
            int codePoint = aString.codePointAt(i);
            if (codePoint > 65535) {
                output.append(replacementUnicode);
            } else if (Character.isValidCodePoint(codePoint)) {
                output.appendCodePoint(codePoint);
            } else {
                output.append(replacementUnicode);
            }
            i += Character.charCount(codePoint);
        }
        return output.toString();
    }

    /**
     * Reads /proc/cpuinfo in 1 KB chunks; after an IOException, whatever text was read so far is
     * returned, possibly empty.
     */
    public static String readCpuInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            FileInputStream fileInputStream = new FileInputStream("/proc/cpuinfo");
            byte[] buf = new byte[1024];
            int read;
            while ((read = fileInputStream.read(buf)) != -1) {
                stringBuilder.append(new String(buf, 0, read));
            }
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static void setCurrentDialog(Dialog dialog) {
        currentDialog = dialog;
    }

    public static Dialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     * Does nothing for an activity that is finishing.
     */
    public static void showNetworkErrorDialog(Activity context) {
        if (!context.isFinishing()) {
            // Uses the profile's bad-network message if present, otherwise a generic one. The
            // dialog can't be cancelled, its Exit button finishes the given activity, and a help
            // button is added only when the message has a default help item.
            SystemMessage message = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_badNetwork);
            if (message == null) {
                message = new SystemMessage(Application.getString(UiString.genError), Application.getString(UiString.errNetworkProblems), null);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message.getBody());
            builder.setCancelable(false);
            builder.setPositiveButton(Application.getString(UiString.genExit), new FinishActivityListener(context));
            if (message.getDefaultHelpButton() != null) {
                builder.setNeutralButton(message.getDefaultHelpButton().getCode(), null);
            }
            com.lormeno.twintv.ui2.popups.PopupDialog dialog = new PopupDialog(builder.create());
            dialog.setTitle(message.getTitle());
            dialog.setHelpItem(message.getDefaultHelpButton());
            dialog.setDefaultIcon();
            dialog.show(true, message.getDefaultHelpButton() != null);
        }
    }

    /**
     * Returns this package's versionName, or an empty string if the package lookup fails.
     */
    public static String getAppVersion() {
        String appVersion = "";
        try {
            return currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return appVersion;
        }
    }

    public static void touchActivityTime() {
        lastActivityTime = System.currentTimeMillis();
    }

    public static void resetActivityTime() {
        // 1 is positive and long past, so right after a reset isSessionExpired returns true.
        lastActivityTime = 1;
    }

    public static boolean isSessionExpired() {
        long now = System.currentTimeMillis();
        // Expires once more than 30 minutes (1,800,000 ms) have passed since the last touch. E.g.
        // touched at 1,000,000 and checked at 2,800,001 gives expired. The never-touched value -1
        // never expires.
        return lastActivityTime > 0 && now > 1800000 + lastActivityTime;
    }

    public static boolean isViewHandlerNotCreated() {
        return !IViewHandler.isCreated();
    }

    /**
     * Makes the same two static calls as ResetAccountTask, starts Splash from the current activity
     * and then finishes that activity.
     */
    public static void restartApplication() {
        Intent mStartActivity = new Intent(currentActivity, Splash.class);
        TwinTVBaseActivity.sendActivityCreated(currentActivity);
        AbstractSettingsActivity.sendWildcardBroadcast(currentActivity);
        currentActivity.startActivity(mStartActivity);
        currentActivity.finish();
    }

    public static void openApplication(MediaItem2 content) {
        // Content without entitlement gets a denial dialog posted to the main handler and is not
        // opened.
        if (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(content) != EntitlementResult.ok) {
            mainHandler.post(new EntitlementDeniedDialog(content));
            return;
        }
        String url = null;
        // Keeps the last Android-platform value; if there is none, the first item's value is used,
        // so content must hold at least one item.
        Iterator i = content.getItems().iterator();
        while (i.hasNext()) {
            PlatformValue val = (PlatformValue) i.next();
            url = val.getPlatform() == AppPlatform.Android ? val.getValue() : url;
        }
        if (url == null) {
            url = ((PlatformValue) content.getItems().get(0)).getValue();
        }
        Intent intent = null;
        Uri tvAppUri = Uri.parse(url);
        String scheme = tvAppUri.getScheme();
        // http and https values open with a VIEW intent. A value with no scheme is treated as a
        // package name: it is launched if the package manager returns a launch intent, otherwise
        // the market details page opens. Any other scheme leaves intent null and is only logged.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            intent = new Intent("android.intent.action.VIEW", tvAppUri);
        } else if (scheme == null) {
            intent = currentActivity.getPackageManager().getLaunchIntentForPackage(url);
            if (intent == null) {
                intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + url));
            }
        }
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            currentActivity.startActivity(intent);
            return;
        }
        Log.e("", "AndroidUtility.startApplication: intent == null");
    }

    /**
     * Works depth first: children are cleared before their parent. It detaches each background
     * drawable's callback and empties each ViewGroup, ignoring the UnsupportedOperationException
     * that AdapterView throws from removeAllViews.
     */
    public static void recycleView(View currentView) {
        if (currentView != null) {
            if (currentView.getBackground() != null) {
                currentView.getBackground().setCallback(null);
            }
            if (currentView instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) currentView).getChildCount(); i++) {
                    recycleView(((ViewGroup) currentView).getChildAt(i));
                }
                try {
                    ((ViewGroup) currentView).removeAllViews();
                } catch (UnsupportedOperationException e) {
                }
            }
        }
    }

    @TargetApi(17)
    public static boolean trackDialog(Dialog dialog, boolean pending) {
        // Nothing is stored and false is returned when there is no current activity, or it is
        // finishing, or on API 17+ it is destroyed. isDestroyed exists only from API 17, which is
        // why the check is split by version.
        if (currentActivity == null || currentActivity.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 17) {
            if (pending) {
                pendingDialogs.add(dialog);
            } else {
                dialogs.add(dialog);
            }
        } else if (!currentActivity.isDestroyed()) {
            if (pending) {
                pendingDialogs.add(dialog);
            } else {
                dialogs.add(dialog);
            }
        } else {
            return false;
        }
        return true;
    }

    public static void untrackDialog(Dialog dialog) {
        // Removes the dialog from whichever list holds it; a dialog in neither list is ignored.
        dialogs.remove(dialog);
        pendingDialogs.remove(dialog);
    }

    public static List getDialogs() {
        return dialogs;
    }

    public static List getPendingDialogs() {
        return pendingDialogs;
    }

    public static DisplayImageOptions.Builder buildDisplayOptions(boolean allowCaching, boolean getScaledImage, int sampleSize) {
        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        // Every option set starts from RGB_565, resetting the view before loading, and memory and
        // disk caching.
        DisplayImageOptions.Builder displayOptionsDefault = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading().cacheInMemory().cacheOnDisc();
        if (allowCaching) {
            displayOptionsDefault.displayer(imageCache);
        }
        // Scaling is used only when a scaled image is requested and the two DPI values differ.
        // Decoding then uses power-of-two sampling and density scaling from getDpi to
        // getDensityDpi.
        if (!getScaledImage || DisplayUtils.getDpi() == DisplayUtils.getDensityDpi()) {
            displayOptionsDefault.imageScaleType(ImageScaleType.NONE);
        } else {
            displayOptionsDefault.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
            decodingOptions.inDensity = DisplayUtils.getDpi();
            decodingOptions.inTargetDensity = DisplayUtils.getDensityDpi();
            decodingOptions.inScaled = true;
        }
        // sampleSize is applied in every case; the returned builder still needs build() from the
        // caller.
        decodingOptions.inSampleSize = sampleSize;
        decodingOptions.inPurgeable = true;
        decodingOptions.inInputShareable = true;
        displayOptionsDefault.decodingOptions(decodingOptions);
        return displayOptionsDefault;
    }

    public static boolean isSuspended() {
        return suspended;
    }

    public static void markSuspended() {
        suspended = true;
    }

    public static void clearSuspended() {
        suspended = false;
    }
}
