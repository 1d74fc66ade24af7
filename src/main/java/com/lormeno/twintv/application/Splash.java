/*
 * Runs the app's startup sequence as a small state machine. `phase` holds the current
 * `SplashStep`, `advancePhase` moves to the next value (wrapping to the first), and
 * `runCurrentPhase` posts a `SplashRunnable` on the UI thread to run it. Each static step method
 * takes the `Splash` instance and does one of two things: it calls `advancePhase` when nothing
 * needs the user, or it starts a sub-activity with a request code (1 login, 2 master pincode, 3
 * language selection, 4 opt-in) and stops there. `onActivityResult` then reruns the same phase
 * after an OK result so the step checks its condition again, restarts `Splash` after a language
 * choice, or finishes on cancel. Static flags carry state between steps and activity instances and
 * choose the trigger names sent to the first logging interface.
 */
package com.lormeno.twintv.application;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.lormeno.twintv.application2.Login_Guest;
import com.lormeno.twintv.application2.Login_Pair;
import com.lormeno.twintv.application2.OptInScreen;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.DeviceUtils;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.context.AccountFlag;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ItemAction;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.ProgramInfo;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.content.ApplicationSettings;
import com.lormeno.twintv.data2.content.LoginMode;
import com.lormeno.twintv.data2.content.ProductGroup;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.api.KeyValueStore;
import com.lormeno.twintv.data2.api.HouseholdSetting;
import com.lormeno.twintv.data2.api.HouseholdManager;
import com.lormeno.twintv.data2.services.TwinTVBroadcastReceiver;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.vini.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Properties;

/**
 * Activity that shows the splash layout while the startup steps run; it relies on
 * `TwinTVBaseActivity` for the `orientation` and `exitDialog` fields and the styling and network
 * hooks it overrides.
 */
public class Splash extends TwinTVBaseActivity {
    /**
     * Wall-clock milliseconds recorded first thing in `onCreate`; `onDestroy` and `logStartup`
     * measure elapsed startup time against it.
     */
    public static long startTime;

    /**
     * Set when the language selection screen is opened; `performLogin` then reports the login
     * screen as opened by the `OkButton`, and the fallback login branch clears it again.
     */
    static boolean okButtonPending = false;
    /**
     * Set only when `performLogin` falls through to the plain `Login` screen; `openStartScreen`
     * then reports a `LoginButton` trigger, and `onPause` logs the login screen as closed and
     * resets it.
     */
    static boolean loginScreenShown = false;
    /**
     * Public so other screens can set it; when true, `performLogin` logs the login screen as
     * opened by the `LogoutButton`, unless `okButtonPending` is also set, which takes precedence.
     */
    public static boolean logoutPending = false;
    /**
     * When true, `performLogin` skips the guest and anonymous login screens; it is reset before
     * the pairing or plain login screen is started.
     */
    public static boolean loginSkipped = false;
    /**
     * Loading animation length in milliseconds; `onCreate` replaces it with the styler property
     * given in seconds, so "2.5" becomes 2500. Static, so the value persists for later instances.
     */
    public static float loadingAnimationDurationMs = 1800;

    /**
     * Static guard so the crash handler is installed at most once per process, even when `Splash`
     * is recreated after a language change.
     */
    private static boolean uncaughtHandlerSet = false;

    /**
     * Init step: starts the spinner, configures the global Universal Image Loader, and posts
     * `BootScreenLoader` with the same display options. It then starts `HandlerRegistry` loading
     * and moves on without waiting for the user.
     */
    static void initializeStartup(Splash splash) {
        splash.describeDevice();
        splash.startSpinner();
        DisplayImageOptions displayOptions = AndroidUtility.buildDisplayOptions(true, false, 1).build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(splash.getApplicationContext())
                .imageDownloader(new BaseImageDownloader(splash.getApplicationContext())).defaultDisplayImageOptions(displayOptions).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new ImageUrlNormalizer((byte) 0));
        L.disableLogging();
        ImageLoaderConfiguration.Builder configBuilder;
        // Below API 9 the memory cache holds weak references; from API 9 on it is a bounded LRU
        // cache.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            configBuilder = builder.memoryCache(new WeakMemoryCache());
        } else {
            // an eighth of the maximum heap (in KB) for the image memory cache
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024L) / 8;
            configBuilder = builder.memoryCache(new LruMemoryCache(cacheSize));
        }
        // `ImageLoader` must be initialised before any display call, so this comes before the boot
        // screen loader is posted.
        ImageLoader.getInstance().init(configBuilder.build());
        splash.runOnUiThread(new BootScreenLoader(splash, displayOptions));
        HandlerRegistry.startLoading(false);
        splash.advancePhase();
    }

    /**
     * Reconciles stored audio and subtitle language choices with the languages the profile now
     * offers. It runs only if the `BROWSING` flag allows it, otherwise it shows the bad network
     * dialog. Any `Throwable` posts a network problem dialog and the phase does not advance.
     */
    static void validateLanguageSettings(Splash splash) {
        if (AndroidUtility.isFeatureAllowed(AccountFlag.BROWSING, false)) {
            try {
                IViewHandler.createInstance();
                String firstAudio = Settings2.getPersistent("selectedFirstAudioLanguage", null);
                String secondAudio = Settings2.getPersistent("selectedSecondAudioLanguage", null);
                String firstSubtitle = Settings2.getPersistent("selectedFirstSubtitleLanguage", null);
                String secondSubtitle = Settings2.getPersistent("selectedSecondSubtitleLanguage", null);
                // First run with audio on offer: both audio slots default to the profile's UI
                // language if it is offered, else to the first offered language. Subtitles are not
                // examined on this path.
                if (firstAudio == null && SessionData.getInstance().getProfile().getAudioLanguages() != null
                        && SessionData.getInstance().getProfile().getAudioLanguages().size() > 0) {
                    String language = SessionData.getInstance().getProfile().getLanguage();
                    List audioLanguages = SessionData.getInstance().getProfile().getAudioLanguages();
                    // default to the UI language, or else to the first available audio language
                    Settings2.setPersistent("selectedFirstAudioLanguage",
                            audioLanguages.contains(language) ? language : (String) audioLanguages.get(0));
                    Settings2.setPersistent("selectedSecondAudioLanguage",
                            audioLanguages.contains(language) ? language : (String) audioLanguages.get(0));
                } else {
                    String language = SessionData.getInstance().getProfile().getLanguage();
                    List audioLanguages = SessionData.getInstance().getProfile().getAudioLanguages();
                    // No action when nothing is stored, when no audio is offered, or when the
                    // first stored language is still offered; in the no-audio case both stored
                    // selections are cleared to null.
                    if (firstAudio == null && secondAudio == null || audioLanguages == null
                            || audioLanguages.size() <= 0 || audioLanguages.contains(firstAudio)) {
                        if (audioLanguages == null || audioLanguages.size() == 0) {
                            Settings2.setPersistent("selectedFirstAudioLanguage", null);
                            Settings2.setPersistent("selectedSecondAudioLanguage", null);
                        }
                    } else {
                        // Example: stored "fr", offered [en, de], UI language "de": "fr" is not
                        // offered, so the first slot becomes "de". A stored second slot that is
                        // not offered is replaced the same way.
                        if (firstAudio != null && !audioLanguages.contains(firstAudio)) {
                            Settings2.setPersistent("selectedFirstAudioLanguage",
                                    audioLanguages.contains(language) ? language : (String) audioLanguages.get(0));
                        }
                        if (secondAudio != null && !audioLanguages.contains(secondAudio)) {
                            Settings2.setPersistent("selectedSecondAudioLanguage",
                                    audioLanguages.contains(language) ? language : (String) audioLanguages.get(0));
                        }
                    }
                    List subtitleLanguages = SessionData.getInstance().getProfile().getSubtitleLanguages();
                    // When both subtitle slots are unset, or no subtitles are offered, nothing is
                    // corrected; an empty or absent subtitle list clears both slots to null.
                    if (firstSubtitle == null && secondSubtitle == null || subtitleLanguages == null
                            || subtitleLanguages.size() <= 0) {
                        if (subtitleLanguages == null || subtitleLanguages.size() == 0) {
                            Settings2.setPersistent("selectedFirstSubtitleLanguage", null);
                            Settings2.setPersistent("selectedSecondSubtitleLanguage", null);
                        }
                    } else {
                        if (firstSubtitle != null && !subtitleLanguages.contains(firstSubtitle)) {
                            // A subtitle that is no longer offered is reset to the empty string,
                            // not to null as in the no-subtitles case.
                            Settings2.setPersistent("selectedFirstSubtitleLanguage", "");
                        }
                        if (secondSubtitle != null
                                && (!subtitleLanguages.contains(secondSubtitle) || subtitleLanguages.size() == 1)) {
                            Settings2.setPersistent("selectedSecondSubtitleLanguage", "");
                        }
                    }
                }
                // The phase advances only after every setting write succeeded; an exception skips
                // this and leaves the state machine waiting on the dialog.
                splash.advancePhase();
            } catch (Throwable e) {
                e.printStackTrace();
                splash.runOnUiThread(new NetworkProblemDialogTask(splash));
            }
        } else {
            splash.showBadNetworkDialog();
        }
    }

    /**
     * Language step: if the profile has no UI language and offers exactly one, that language is
     * adopted. If it still has none, `LanguageSelection` opens with request code 3, and on OK
     * `onActivityResult` restarts `Splash` from scratch.
     */
    static void checkLanguageSelection(Splash splash) {
        String language = SessionData.getInstance().getProfile().getLanguage();
        // The spinner is stopped while the decision is made and restarted only on the path that
        // continues without user input.
        splash.stopSpinner();
        if (language == null) {
            List languages = SessionData.getInstance().getProfile().getLanguages();
            if (languages.size() == 1) {
                SessionData.getInstance().getProfile().setLanguage((String) languages.get(0));
                language = SessionData.getInstance().getProfile().getLanguage();
            }
        }
        if (language == null) {
            // Remembered so the next login screen is logged as opened from the `OkButton` of the
            // language screen.
            okButtonPending = true;
            if (isSessionReady()) {
                logScreenOpenIfReady(new Trigger(TriggerType.system, "APPLICATION_OPENED"),
                        new ContentCatalog(null, "LanguageSelectionScreen", null));
            }
            splash.startActivityForResult(new Intent(splash.getApplicationContext(), LanguageSelection.class), 3);
        } else {
            splash.startSpinner();
            splash.advancePhase();
        }
    }

    /**
     * Update step: fetches the update descriptor and shows `UpdateDialogTask` when a newer version
     * is published. If the fetch fails, `fetchUpdateProperties` returns empty properties,
     * `isUpdateAvailable` then yields false, and startup simply continues.
     */
    static void checkForUpdate(Splash splash) {
        Properties properties = fetchUpdateProperties();
        if (splash.isUpdateAvailable(properties)) {
            splash.runOnUiThread(new UpdateDialogTask(splash, properties));
        } else {
            splash.advancePhase();
        }
    }

    /**
     * Login step: asks the first household interface to log in. A null result means no session, so
     * a login screen is chosen and started with request code 1; an OK result reruns this step,
     * which calls `login()` again. A session updates the cached boot screen, schedules a trial-end
     * alarm if needed, and advances. A `HandlerException` posts an error dialog built from its
     * message and does not advance.
     */
    static void performLogin(Splash splash) {
        boolean providerAvailable = false;
        AndroidUtility.isFeatureAllowed(AccountFlag.LOGIN, false);
        try {
            splash.loginResult = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].login();
            if (splash.loginResult == null) {
                // The trigger reported for the login screen reflects how it was reached: after
                // language selection, after logout, or at app start.
                if (isSessionReady()) {
                    if (okButtonPending) {
                        logScreenOpenIfReady(new Trigger(TriggerType.ui, "OkButton"),
                                new ContentCatalog(null, "LoginScreen", null));
                    } else if (logoutPending) {
                        logScreenOpenIfReady(new Trigger(TriggerType.ui, "LogoutButton"),
                                new ContentCatalog(null, "LoginScreen", null));
                    } else {
                        logScreenOpenIfReady(new Trigger(TriggerType.system, "APPLICATION_OPENED"),
                                new ContentCatalog(null, "LoginScreen", null));
                    }
                }
                List providers = SessionData.getInstance().getItems();
                // The loop stops at the first enabled item, so `providerAvailable` is true if any
                // item is enabled.
                for (int i = 0; i < providers.size() && !providerAvailable; i++) {
                    providerAvailable = ((ProgramInfo) providers.get(i)).isEnabled();
                }
                // Screen choice, first match wins: guest login for pairing-code mode with
                // anonymous use and a provider; regular `Login` with anonymous use and a provider;
                // `Login_Pair` for pairing-code mode; otherwise plain `Login`, which also clears
                // the flags and sets `loginScreenShown`.
                if (!loginSkipped && SessionData.getInstance().getProfile().isAnonymousUsageAllowed() && providerAvailable
                        && SessionData.getInstance().getProfile().getLoginMode() == LoginMode.pairingCode) {
                    splash.startActivityForResult(new Intent(splash.getApplicationContext(), Login_Guest.class), 1);
                } else if (!loginSkipped && SessionData.getInstance().getProfile().isAnonymousUsageAllowed()
                        && providerAvailable) {
                    splash.startActivityForResult(new Intent(splash.getApplicationContext(), Login.class), 1);
                } else if (SessionData.getInstance().getProfile().getLoginMode() == LoginMode.pairingCode) {
                    loginSkipped = false;
                    splash.startActivityForResult(new Intent(splash.getApplicationContext(), Login_Pair.class), 1);
                } else {
                    okButtonPending = false;
                    logoutPending = false;
                    loginSkipped = false;
                    Intent intent = new Intent(splash.getApplicationContext(), Login.class);
                    loginScreenShown = true;
                    splash.startActivityForResult(intent, 1);
                }
            } else {
                KeyValueStore configStore;
                // The first persistent storage interface, if any, remembers the boot screen URL
                // between launches.
                if (HandlerRegistry.getInstance().getPersistentStorageInterfaces() != null
                        && HandlerRegistry.getInstance().getPersistentStorageInterfaces().length > 0) {
                    configStore = HandlerRegistry.getInstance().getPersistentStorageInterfaces()[0];
                } else {
                    configStore = null;
                }
                Image bootScreen;
                if (splash.loginResult.getCommunities() != null && splash.loginResult.getCommunities().size() > 0
                        && ((ProgramInfo) splash.loginResult.getCommunities().get(0)).getFirstTag() != null) {
                    bootScreen = ((ProgramInfo) splash.loginResult.getCommunities().get(0)).getFirstTag();
                } else {
                    bootScreen = null;
                }
                // The new boot screen is stored and loaded only when its URL differs from the
                // stored one. A session without a boot screen clears the stored path, and an
                // unchanged URL does nothing.
                if (bootScreen != null && configStore != null
                        && !bootScreen.getUrl().equals(configStore.get("bootScreen", "bootScreenPath"))) {
                    configStore.set("bootScreen", "bootScreenPath", bootScreen.getUrl());
                    splash.runOnUiThread(new SplashImageLoader(splash, bootScreen));
                } else if (bootScreen == null && configStore != null) {
                    configStore.set("bootScreen", "bootScreenPath", null);
                }
                // schedule a broadcast for the end of the trial period
                if (splash.loginResult.isLocked() && splash.loginResult.getEpisode() > System.currentTimeMillis() / 1000L) {
                    Context context = AndroidUtility.getAppContext();
                    Intent intent = new Intent(context, TwinTVBroadcastReceiver.class);
                    // The trial id in the data URI makes the intent distinct per account, so
                    // `FLAG_UPDATE_CURRENT` replaces only that account's pending alarm extras.
                    intent.setData(Uri.parse("trial://" + splash.loginResult.getId()));
                    intent.putExtra("trialEnd", splash.loginResult.getEpisode());
                    PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // Seconds are converted to milliseconds for `AlarmManager`, e.g. 2000000000
                    // becomes 2000000000000.
                    long triggerAt = splash.loginResult.getEpisode() * 1000L;
                    // From KitKat on, `set` may be delayed by batching, so `setExact` is used to
                    // fire at the trial end.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, broadcast);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, broadcast);
                    }
                }
                splash.advancePhase();
            }
        } catch (HandlerException e) {
            // The dialog receives the message body, the option keys, the help button group and the
            // title passed as the code.
            SystemMessage error = e.getErrorResponse();
            String code = error.getTitle();
            String description = error.getBody();
            ProductGroup type = error.getHelpButton();
            List options = error.getKeys();
            splash.runOnUiThread(new LoginErrorDialogTask(splash, description, options, type, code));
        }
    }

    /**
     * Terms step: continues when the first household interface needs neither approval nor a notice
     * of updated terms. Otherwise `OptInScreen` opens in "T&C" mode with request code 4; OK reruns
     * this check, while cancel resets the account.
     */
    static void checkTermsAndConditions(Splash splash) {
        splash.stopSpinner();
        if (!HandlerRegistry.getInstance().getHouseholdInterfaces()[0].termsAndConditionsApprovalNeeded()
                && !HandlerRegistry.getInstance().getHouseholdInterfaces()[0].termsAndConditionsUpdated()) {
            splash.startSpinner();
            splash.advancePhase();
        } else {
            if (isSessionReady()) {
                logScreenOpenIfReady(new Trigger(TriggerType.system, "APPLICATION_OPENED"),
                        new ContentCatalog(null, "TermsAndConditionsScreen", null));
            }
            Intent intent = new Intent(splash.getApplicationContext(), OptInScreen.class);
            Bundle bundle = new Bundle();
            bundle.putString("mode", "T&C");
            intent.putExtras(bundle);
            splash.startActivityForResult(intent, 4);
        }
    }

    /**
     * Diagnostics step: opens `OptInScreen` in "D&A" mode with request code 4 when approval is
     * needed, otherwise continues. How a cancel is handled depends on the phase, as decided in
     * `onActivityResult`.
     */
    static void checkDiagnosticsAndAnalytics(Splash splash) {
        splash.stopSpinner();
        if (HandlerRegistry.getInstance().getHouseholdInterfaces()[0].diagnosticsAndAnalyticsApprovalNeeded()) {
            if (isSessionReady()) {
                logScreenOpenIfReady(new Trigger(TriggerType.system, "APPLICATION_OPENED"),
                        new ContentCatalog(null, "DiagnosticsAndAnalyticsScreen", null));
            }
            Intent intent = new Intent(splash.getApplicationContext(), OptInScreen.class);
            Bundle bundle = new Bundle();
            bundle.putString("mode", "D&A");
            intent.putExtras(bundle);
            splash.startActivityForResult(intent, 4);
        } else {
            splash.startSpinner();
            splash.advancePhase();
        }
    }

    /**
     * Master pincode step: prompts with request code 2 only if the household supports a master
     * PIN, the login result has no name, and either anonymous use is not allowed or no named
     * household exists. It needs `loginResult` from a successful `performLogin`.
     */
    static void checkMasterPincode(Splash splash) {
        HouseholdManager session = HandlerRegistry.getInstance().getHouseholdInterfaces()[0];
        if (session.isSupported(HouseholdSetting.MASTERPIN) && (!SessionData.getInstance().getProfile().isAnonymousUsageAllowed()
                || session.getHousehold() == null || session.getHousehold().getName() == null)
                && (splash.loginResult.getName() == null || splash.loginResult.getName().length() == 0)) {
            splash.startActivityForResult(new Intent(splash.getApplicationContext(), MasterPincode.class), 2);
        } else {
            splash.advancePhase();
        }
    }

    /**
     * Final navigation: opens the profile's main menu at its root item, reports whether the user
     * came through the login screen, and closes the splash.
     */
    static void openStartScreen(Splash splash) {
        Action action = new Action("OpenStartScreen", null, null, ItemAction.OPENITEM, false);
        ApplicationSettings application = SessionData.getInstance().getProfile();
        action.setScreen(application.getMainMenu());
        action.setItem(application.getRootItem());
        if (loginScreenShown) {
            action.execute(null, new Trigger(TriggerType.ui, "LoginButton"), null, true);
        } else {
            action.execute(null, new Trigger(TriggerType.system, "APPLICATION_OPENED"), null, true);
        }
        splash.finish();
    }

    /**
     * These base-class hooks are overridden as no-ops, so calls to them do nothing on this screen.
     */
    @Override protected final void updateFeatureViews() {
    }
    @Override protected final void initContent() {
    }
    @Override public final void updateRemotePlay() {
    }

    /**
     * Records the start time, applies the splash stylesheet before the base setup, installs the
     * crash handler on qualifying builds, and starts the state machine at the current phase, which
     * is `init` for a new instance.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();
        setStyleSheet("css/screens/splashScreen.css");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        String version = AndroidUtility.getAppVersion();
        // The crash handler is installed only when no hockeyapp app id is configured and the
        // version name ends with "qa", and only once per process.
        if (Settings2.getConfig("hockeyapp.appid", "").length() <= 0 && version.endsWith("qa") && !uncaughtHandlerSet) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
            uncaughtHandlerSet = true;
        }

        DeviceUtils.getUniqueId(this);
        runCurrentPhase();
        styleViews();

        String animDuration = IxletecStyler.getConfigProperty(getApplicationContext(), "loading-animation-duration");

        if(animDuration != null && !animDuration.isEmpty()) {
            // The property is in seconds; a non-numeric value makes `parseFloat` throw out of
            // `onCreate`.
            loadingAnimationDurationMs = Float.parseFloat(animDuration) * 1000;
        }

        new StringBuilder("CPU info: ").append(AndroidUtility.readCpuInfo()).append("; ")
                .append(System.getProperty("http.keepAlive"));
    }

    @Override protected void onDestroy() {
        // Posts the spinner stop before the activity is torn down.
        stopSpinner();

        super.onDestroy();

        new StringBuilder("Splash.onDestroy STARTUP ttook ").append(System.currentTimeMillis() - startTime).append(" ms.");
    }

    /**
     * The step that `runCurrentPhase` executes; `onActivityResult` and `onNetworkChanged` may also
     * set it directly to jump back.
     */
    SplashStep phase = SplashStep.init;

    boolean startupDone = false;
    volatile Properties updateProperties = null;
    Program loginResult;

    /**
     * Moves to the next `SplashStep` in declaration order. The modulo wraps the last step back to
     * the first: with N steps, ordinal N-1 becomes 0.
     */
    final void advancePhase() {
        int nextPhase = (phase.ordinal() + 1) % SplashStep.values().length;
        phase = SplashStep.values()[nextPhase];
        runCurrentPhase();
    }

    /**
     * The step is always run from a task posted to the UI thread, so this may be called from any
     * thread.
     */
    final void runCurrentPhase() {
        runOnUiThread(new SplashRunnable(this));
    }

    /**
     * Builds a multi-line text report of the package, screen, OS, CPU ABIs, identifiers, heap
     * limits and OpenGL ES version, with each line wrapped in asterisks.
     */
    final String describeDevice() {
        String packageName = getPackageName();
        String os = Build.VERSION.RELEASE + "/" + Build.VERSION.CODENAME + "/" + Build.VERSION.SDK_INT;
        String abi = Build.CPU_ABI + "/" + Build.CPU_ABI2;
        String config = getWindow().getAttributes().format + "";
        String deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() + "";
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // determine screen size
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        String screenSizeString;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenSizeString = "xlarge";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSizeString = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSizeString = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSizeString = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                screenSizeString = "undefined";
                break;
            default:
                screenSizeString = "unknown";
                break;
        }

        // determine density
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;

        String densityString;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                densityString = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityString = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityString = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityString = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityString = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityString = "xxxhdpi";
                break;
            default:
                densityString = "unknown";
                break;
        }

        // determine device type and screen diagonal
        double diag;
        String deviceType;

        // Divides squared pixels by squared inches along the diagonal, so the result is pixels per
        // inch. Example: 1080x1920 at 480 dpi on both axes gives 4852800 / 21.0625 = 230400, whose
        // square root is 480.
        diag = Math.sqrt((metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels) / ((metrics.widthPixels / metrics.xdpi) * (metrics.widthPixels / metrics.xdpi) + (metrics.heightPixels / metrics.ydpi) * (metrics.heightPixels / metrics.ydpi)));
        if (DisplayUtils.isTablet()) {
            deviceType = "tablet";
        } else {
            deviceType = "phone";
        }

        String dpi = getResources().getString(R.string.dpi);

        String rate = "* refresh rate = " + getWindowManager().getDefaultDisplay().getRefreshRate() + "*\n";
        String text = rate + "* package = " + packageName + "*\n";
        text = text + "* size    = " + screenSizeString + "*\n";
        text = text + "* dpi     = " + densityString + "/" + dpi + "(" + (int) diag + ") *\n";
        text = text + "* layout  = " + deviceType + "*\n";
        text = text + "* OS  = " + os + "*\n";
        text = text + "* ABI  = " + abi + "*\n";
        text = text + "* config  = " + config + "*\n";
        text = text + "* deviceId  = " + deviceId + "*\n";
        text = text + "* androidId  = " + androidId + "*\n";

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int heapSize = am.getMemoryClass();
        int heapSizeLarge = -1;
        try {
            // `getLargeMemoryClass` is looked up by reflection so the report still works where the
            // method is absent; on failure the large heap size stays -1.
            Method mLargeClass = am.getClass().getMethod("getLargeMemoryClass");
            heapSizeLarge = ((Integer)mLargeClass.invoke(am)).intValue();
        } catch (Exception logDiscard) {
            Log.w("TWINTV", "Invoking getLargeMemoryClass failed");
        }
        text = text + "* Normal heap size: " + heapSize + "; Large heap size: " + heapSizeLarge + " *\n";


        long maxM = Runtime.getRuntime().maxMemory();
        // Reported in whole megabytes, e.g. 268435456 bytes gives 256.
        text = text + "* maxMemory  = " + maxM /  (1024 * 1024) + " MB *\n";

        // determine GPU/GL versions
        ConfigurationInfo cfgInfo = am.getDeviceConfigurationInfo();
        text = text + "* OpenGL Version: " + cfgInfo.getGlEsVersion();

        return text;
    }

    /**
     * Both spinner methods post their work to the UI thread, so step methods can call them from
     * any thread.
     */
    final void startSpinner() {
        runOnUiThread(new SpinnerStartTask(this));
    }

    final void stopSpinner() {
        runOnUiThread(new SpinnerStopTask(this));
    }

    /**
     * Downloads the update descriptor in Java XML properties format from the configured
     * `iview.update_url`, with a 30 second connect timeout. Any failure, including a missing URL,
     * leaves the properties empty rather than throwing.
     */
    static Properties fetchUpdateProperties() {
        Properties result = new Properties();

        try {
            String spec = Settings2.getConfig("iview.update_url", null);

            URL url = new URL(spec);
            URLConnection c = url.openConnection();
            c.setConnectTimeout(30000);

            InputStream in = c.getInputStream();
            BufferedInputStream buf = new BufferedInputStream(in, 1024);

            result.loadFromXML(buf);
            buf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Compares `version.current` from the descriptor with the installed `versionCode`: 41 against
     * 40 gives true. A missing or non-numeric value throws inside the try, so the result is false.
     */
    private boolean isUpdateAvailable(Properties apkUpdateProps) {
        boolean result = false;

        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            int current = info.versionCode;
            int available = Integer.valueOf(apkUpdateProps.getProperty("version.current"));
            result = available > current;

            new StringBuilder("Login.updateAvailable available=").append(available).append(" > installed ")
                    .append(current);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same comparison against `version.min`, telling whether the installed version is below the
     * minimum allowed; missing data gives false.
     */
    final boolean isForcedUpdate(Properties apkUpdateProps) {
        boolean result = false;

        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            int current = info.versionCode;
            int forced = Integer.valueOf(apkUpdateProps.getProperty("version.min"));
            result = forced > current;

            new StringBuilder("Login.isForcedUpdate min=").append(forced).append(" > installed ").append(current);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        new StringBuilder("Splash.onActivityResult: requestCode=").append(requestCode).append("; resultCode=")
                .append(resultCode);

        // Login (1) and master pincode (2): OK reruns the same phase, so the step checks its
        // condition again instead of assuming success; cancel closes the splash.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                returnIntent.getBooleanExtra("com.lormeno.twintv.LoginSucceeded", false);
                runCurrentPhase();
            }

            if (resultCode == RESULT_CANCELED) {
                onBackPressed();
            }
        }

        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                runCurrentPhase();
            }

            if (resultCode == RESULT_CANCELED) {
                onBackPressed();
            }
        }

        // Language selection (3): OK starts a fresh `Splash` and finishes this one, so startup
        // repeats from `init` with the chosen language.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, Splash.class);
                startActivity(intent);
                finish();
            }
            if (resultCode == RESULT_CANCELED) {
                onBackPressed();
            }
        }

        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                runCurrentPhase();
            }

            if (resultCode == RESULT_CANCELED) {
                // A cancelled opt-in during `personalDataUsage` with diagnostics disabled sends
                // the flow back to the terms step. Any other cancelled opt-in resets the account
                // in the background.
                if (phase == SplashStep.personalDataUsage
                        && !SessionData.getInstance().getProfile().isDiagnosticsAndAnalyticsEnabled()) {
                    phase = SplashStep.termsAndConditions;
                    runCurrentPhase();
                } else {
                    new SplashResetAccountTask(this).execute(new String[]{""});
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, returnIntent);
    }

    public final void showBadNetworkDialog() {
        runOnUiThread(new BadNetworkDialogTask(this));
    }

    /**
     * Back always closes the splash instead of navigating, which is also how cancelled sub-screens
     * end startup.
     */
    @Override public void onBackPressed() {
        finish();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override public final BrowsePath getCurrentScreen() {
        return null;
    }


    /**
     * Uses only the first logging interface and does nothing until the session and that interface
     * exist.
     */
    static void logScreenOpenIfReady(Trigger trigger, ContentCatalog current) {
        if (isSessionReady()) {
            HandlerRegistry.getInstance().getLoggingInterfaces()[0].logScreenOpen(trigger, current, null, null);
        }
    }

    @Override
    protected void onPause() {
        // don't do anything if the user rotated the screen!
        if (orientation == getResources().getConfiguration().orientation) {
            ContentCatalog current;
            Trigger trigger;
            switch (phase) {
                // During the `login` phase the pause is reported as closing the language selection
                // screen with the `OkButton`.
                case login:
                    current = new ContentCatalog(null, "LanguageSelectionScreen", null);
                    trigger = new Trigger(TriggerType.ui, "OkButton");
                    break;
                default:
                    if (Splash.loginScreenShown) {
                        current = new ContentCatalog(null, "LoginScreen", null);
                        trigger = new Trigger(TriggerType.ui, "LoginButton");

                    } else {
                        current = new ContentCatalog(null, "SplashScreen", null);
                        trigger = new Trigger(TriggerType.system, "APPLICATION_OPENED");
                    }

                    // Reset here so a later pause is not reported as closing the login screen
                    // again.
                    Splash.loginScreenShown = false;
                    break;
            }

            if (isSessionReady() && HandlerRegistry.getInstance().getLoggingInterfaces() != null &&
                    HandlerRegistry.getInstance().getLoggingInterfaces().length > 0 && HandlerRegistry.getInstance().getLoggingInterfaces()[0] != null) {
                HandlerRegistry.getInstance().getLoggingInterfaces()[0].logScreenClose(trigger, current);
            }
        }

        // Stored on every pause so the next pause can tell a rotation from leaving the screen.
        orientation = getResources().getConfiguration().orientation;
        super.onPause();
    }

    /**
     * Any exception while looking up the session or logging interfaces counts as not ready, so
     * logging is silently skipped.
     */
    static boolean isSessionReady() {
        try {
            return SessionData.getInstance() != null && HandlerRegistry.getInstance().getLoggingInterfaces() != null &&
                    HandlerRegistry.getInstance().getLoggingInterfaces().length > 0 && HandlerRegistry.getInstance().getLoggingInterfaces()[0] != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected final void onNetworkChanged(NetworkInfo ni) {
        // When the connection returns while the exit dialog is showing, the dialog is dismissed
        // and startup restarts from `init`; other changes go to the base handler.
        if (ni != null && ni.getDetailedState() == NetworkInfo.DetailedState.CONNECTED &&
                exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            exitDialog = null;
            phase = SplashStep.init;
            runCurrentPhase();
        } else {
            super.onNetworkChanged(ni);
        }
    }

    public static void logStartup(String name) {
        new StringBuilder("STARTUPLOG ").append(name).append(":").append(System.currentTimeMillis() - startTime)
                .append(" ms.");
    }

    /**
     * With `IxletecStyler` enabled the background view is styled as content; otherwise it gets the
     * default page background drawable.
     */
    @Override public final void styleViews() {
        super.styleViews();
        View v = findViewById(R.id.page_splash_background);

        if (IxletecStyler.enabled) {
            IxletecStyler.applyStyle(v, "view", "content", null, null);
        } else {
            v.setBackgroundResource(R.drawable.background_page);
        }
    }
}
