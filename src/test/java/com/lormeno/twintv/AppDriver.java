/*
 * One AppDriver per test owns the lifecycle of every screen. launch builds each activity through a
 * Robolectric controller and records it, followNext turns each intent the app started into a
 * launched screen and remembers its caller, and deliverResult brings that caller back to the front
 * with the finished screen's result. The constructor resets process-wide state in a fixed order:
 * reset the server, wait out earlier tests' threads, clear statics, then register the content
 * provider and the MQTT service. pump and pumpUntil are how time passes, mixing real sleeps with
 * main-looper idles.
 */
package com.lormeno.twintv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import com.lormeno.twintv.application.LanguageSelection;
import com.lormeno.twintv.application.Login;
import com.lormeno.twintv.application.MasterPincode;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application2.OptInScreen;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.vini.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

/**
 * Drives the app under Robolectric as a user would: starts the stand-in server, launches
 * activities, runs the main looper while background tasks finish, follows the screens the app
 * starts and hands results back to the screen that asked for them.
 */
public final class AppDriver {

    /**
     * The stub server, started on its default port and reset, so every test begins from its stored
     * data.
     */
    public final StubServer server;
    /** Every activity the app has opened, in order. */
    public final List<Activity> opened = new ArrayList<>();
    /** For each screen followed to: the screen that started it, which gets its result. */
    private final Map<Activity, Activity> callers = new HashMap<>();
    /**
     * The controller each opened activity was built with, so later steps can pause, stop, restart
     * and resume it.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    /** The screen the host shows in front. */
    private Activity front;
    /**
     * Folder for screenshots; null, the default, makes screenshot do nothing.
     */
    private File shots;

    /** Each test starts as on a fresh install, against the stand-in server as its data has it, with nothing granted. */
    public AppDriver() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        server.reset();
        // Waits before clearing statics, so a late thread of an earlier test does not write them
        // back after the reset.
        awaitEarlierAppWork();
        // the player's codec lookup and reports go to the stand-in, not to their fixed hosts
        System.setProperty("drataza.faas.server", "http://127.0.0.1:" + StubServer.DEFAULT_PORT);
        forgetStoredSettings();
        // as on a device, the manifest's content provider is created when the app starts
        Robolectric.setupContentProvider(com.lormeno.twintv.data2.handlers.SqlDbProvider.class,
                "com.lormeno.twintv.vini.sqldbprovider");
        // and the manifest's MQTT service answers the second screen's bind (created without running
        // the main looper, which start-up runs first)
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Built and created by hand, with its binder registered for bindService, so a bind to
        // MqttService gets this binder directly.
        MqttService mqtt = Robolectric.buildService(MqttService.class).get();
        mqtt.onCreate();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, MqttService.class),
                mqtt.onBind(new Intent(app, MqttService.class)));
    }

    /** Saves a screenshot of every opened screen into dir. */
    public AppDriver screenshotsTo(File dir) {
        // Deletes what an earlier run left, so the folder holds only this run's numbered shots.
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        shots = dir;
        return this;
    }

    /**
     * Starts the app from its launcher, Splash, and answers the start-up screens as a user would
     * (the stand-in household's user name and password, agree, master PIN 1234, the offered
     * language); returns the start screen, or null when start-up opened none.
     */
    public Activity startUp() {
        return startUpTo(null);
    }

    /**
     * Starts the app from Splash and answers the start-up screens as startUp does, until a screen
     * of class stop (or the start screen) opens; returns it.
     */
    public Activity startUpTo(Class<? extends Activity> stop) {
        launch(Splash.class);
        return continueStartUp(stop);
    }

    /** Goes on answering the start-up screens as startUp does, until stop or the start screen. */
    public Activity continueStartUp(Class<? extends Activity> stop) {
        Activity screen = null;
        // Stops after 20 opened screens, or when no screen starts within 60 s (screen is then
        // null), or at stop or a screen it has no answer for. At the cap it returns the last
        // screen followed.
        while (opened.size() < 20 && (screen = followNext(60000)) != null) {
            if (stop != null && stop.isInstance(screen)) {
                return screen;
            } else if (screen instanceof Login) {
                // The credentials come from the server's household data, so they match what it
                // accepts.
                type(screen, R.id.page_edit1, server.household().getProperty("userName"));
                type(screen, R.id.page_edit2, server.household().getProperty("password"));
                click(screen, R.id.page_ok);
            } else if (screen instanceof OptInScreen) {
                click(screen, R.id.page_ok);
            } else if (screen instanceof MasterPincode) {
                // The same PIN goes in both fields, entry and confirmation.
                type(screen, R.id.page_edit1, "1234");
                type(screen, R.id.page_edit2, "1234");
                click(screen, R.id.page_ok);
            } else if (screen instanceof LanguageSelection) {
                click(screen, R.id.page_ok);
            } else {
                return screen;
            }
            // Each answered screen must finish, waiting up to 30 s, before its result goes back to
            // the screen that started it; then the loop looks for the next screen.
            final Activity answered = screen;
            pumpUntil(answered::isFinishing, 30000);
            deliverResult(answered);
        }
        return screen;
    }

    /**
     * Waits (at most 30 s) until no work that an earlier test's app left is in flight, so that it
     * does not run into this test's start-up: for 600 ms no other thread runs app code outside
     * socket I/O (the app publishes its notifications 500 ms after they are posted).
     */
    private static void awaitEarlierAppWork() {
        // quietSince restarts each time app work is seen. The loop ends after 600 ms without any,
        // or at the 30 s limit, where it returns without failing.
        long end = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 600 && System.currentTimeMillis() < end) {
            if (appWorkRunning()) {
                quietSince = System.currentTimeMillis();
            }
            sleep(10);
        }
    }

    private static boolean appWorkRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            StackTraceElement[] frames = thread.getValue();
            // a thread waiting in socket I/O (a listener's receive) is runnable in a native method
            if (thread.getKey() != Thread.currentThread() && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)
                    && frames.length > 0 && !frames[0].isNativeMethod()) {
                for (StackTraceElement frame : frames) {
                    if (frame.getClassName().startsWith("com.lormeno.twintv.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Forgets the settings an earlier test's app stored (Settings2 keeps its SharedPreferences in
     * a static), its PIN lock, its mobile warning and its second-screen handler, so the next
     * start-up begins logged out, as on a fresh install.
     */
    private static void forgetStoredSettings() throws Exception {
        field(com.lormeno.twintv.data.context.Settings2.class, "prefs").set(null, null);
        // and the failed PIN entries and their lock, which ErrorThrottle keeps in a static, and the
        // player's once-per-process mobile network warning
        field(com.lormeno.twintv.ui.util.ErrorThrottle.class, "instance").set(null, null);
        field(com.lormeno.twintv.application.Player.class, "showMobileWarning").setBoolean(null, true);
        // and the second screen's handler and its client, kept in statics as a process keeps them.
        // An earlier test's handler stops reconnecting (as its disconnect makes it), and its client
        // leaves the support library's LocalBroadcastManager, which outlives the test's application:
        // else it would take this test's MQTT messages for its handler too
        Class<?> mqtt = com.lormeno.twintv.data2.handlers.MqttHandler.class;
        Object earlier = field(mqtt, "instance").get(null);
        if (earlier != null) {
            // The flag and the removed callback stop the earlier handler's reconnect loop before
            // its reference is dropped.
            field(mqtt, "disconnecting").setBoolean(earlier, true);
            ((android.os.Handler) field(mqtt, "handler").get(earlier)).removeCallbacks((Runnable) field(mqtt, "reconnectTask").get(earlier));
        }
        // unregisterResources takes the earlier client off the broadcast manager that outlives the
        // application.
        if (field(mqtt, "mqttClient").get(null) != null) {
            ((MqttAndroidClient) field(mqtt, "mqttClient").get(null)).unregisterResources();
        }
        field(mqtt, "instance").set(null, null);
        field(mqtt, "mqttClient").set(null, null);
    }

    /**
     * Reaches private fields by reflection; with null as the instance, get and set act on static
     * fields.
     */
    private static java.lang.reflect.Field field(Class<?> cls, String name) throws Exception {
        java.lang.reflect.Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts a screen as the host does: the one in front is paused, and stopped once this one shows. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        Activity left = pauseFront();
        // setup runs create, start, post-create, resume and visible, so the new screen is resumed
        // before the old one is stopped.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        T activity = controller.get();
        opened.add(activity);
        controllers.put(activity, controller);
        front = activity;
        stop(left);
        // Lets the work the new screen posted at start run before the screenshot.
        pump(200);
        screenshot(activity);
        return activity;
    }

    /** The user leaves the screen (home): the host pauses and stops it. */
    public void leave(Activity activity) {
        // The controller must exist: only screens opened through launch can be left.
        controllers.get(activity).pause().stop();
        pump(200);
    }

    private Activity pauseFront() {
        // Pauses only a resumed front screen, and returns it either way so the caller can stop it
        // once the next one shows.
        if (front != null && stage(front) == Stage.RESUMED) {
            controllers.get(front).pause();
        }
        return front;
    }

    private void stop(Activity left) {
        // Only a paused screen is stopped; a screen in any other stage is left as it is.
        if (left != null && stage(left) == Stage.PAUSED) {
            controllers.get(left).stop();
        }
    }

    private static Stage stage(Activity activity) {
        // The stage that Robolectric's lifecycle monitor records for the activity.
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
    }

    /**
     * Brings an open screen back to the front as the host does: pauses the one in front, restarts
     * the screen if stopped, runs beforeResume (a result handed back), resumes it, stops the other.
     */
    private void toFront(Activity screen, Runnable beforeResume) {
        // When the screen already is in front, nothing is paused and nothing is stopped
        // afterwards.
        Activity left = screen == front ? null : pauseFront();
        if (stage(screen) == Stage.STOPPED) {
            controllers.get(screen).restart();
        }
        // Runs while the screen is started but not yet resumed, which is when Android delivers
        // activity results.
        beforeResume.run();
        if (stage(screen) != Stage.RESUMED) {
            controllers.get(screen).resume();
        }
        front = screen;
        stop(left);
    }

    /** Runs the main looper for about ms milliseconds, letting background threads post back. */
    public void pump(long ms) {
        // The do-while idles at least once even for 0 ms. The last idle runs what threads posted
        // during the final sleep, and pump(200) is about 20 rounds of 10 ms.
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper();
            sleep(10);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until done says so, at most timeoutMs. */
    public boolean pumpUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // Checked after each idle, so a condition that turns true from posted work is seen at
            // once.
            if (done.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        // One last check after time runs out, so work finished during the final sleep still
        // counts.
        return done.getAsBoolean();
    }

    /**
     * Opens the next screen that one of the opened activities started, waiting up to timeoutMs
     * for it; null when none was started.
     */
    @SuppressWarnings("unchecked")
    public Activity followNext(long timeoutMs) {
        // A one-element array lets the lambda store the intent it polled.
        final Intent[] next = new Intent[1];
        pumpUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                timeoutMs);
        // Intents without a component, such as implicit ones, are not followed and give null, like
        // a timeout.
        if (next[0] == null || next[0].getComponent() == null) {
            return null;
        }
        // the screen that started it (and gets its result, if it asked for one) is the newest one still
        // open; the record of a start for a result may lag behind the start on start-up's thread
        Activity caller = null;
        // Takes the last opened screen that is not finishing. With Splash and then Login opened
        // and Splash finishing, the caller is Login.
        for (Activity a : opened) {
            if (!a.isFinishing()) {
                caller = a;
            }
        }
        try {
            // The class comes from the intent's component name, and launch gets the intent itself,
            // so the new screen sees its extras.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            Activity activity = launch(cls, next[0]);
            // Stored for deliverResult even when the caller did not start the screen for a result.
            callers.put(activity, caller);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands the result that a finished screen set back to the screen that started it for a result.
     */
    public void deliverResult(Activity finished) {
        // The caller is removed, so each followed screen's result is handed back once.
        Activity caller = callers.remove(finished);
        ShadowActivity shadow = shadowOf(finished);
        // The result code and data are those the finished screen set, read from its shadow; the
        // finished screen's own intent is passed as the request that started it.
        toFront(caller, () -> shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent()));
        pump(200);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The entry of the operator menu with the given title on screen, or null: the menu bar where the
     * operator's twintv.cfg shows it (options.menu_visible), else the menu that the title bar's menu
     * button opens (MenuDialog), as the shipped twintv.cfg has it.
     */
    public static View menuItem(Activity activity, String title) {
        return entry(menu(activity), title);
    }

    private static ViewGroup menu(Activity activity) {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.menu_list);
        // The bar is used when it is visible. Otherwise the menu button must show, or the test
        // fails with an AssertionError naming the screen.
        if (bar.getVisibility() == View.VISIBLE) {
            return bar;
        }
        View button = activity.findViewById(R.id.page_menu);
        if (button.getVisibility() != View.VISIBLE) {
            throw new AssertionError("neither the menu bar nor the menu button shows on " + activity);
        }
        click(activity, R.id.page_menu);
        // The button opens the menu dialog, taken as the newest dialog Robolectric has seen.
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.d_menu_list);
    }

    private static View entry(ViewGroup menu, String title) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View entry = menu.getChildAt(i);
            // Matches the menu_title text exactly, case included; the first match wins.
            if (title.equals(((TextView) entry.findViewById(R.id.menu_title)).getText().toString())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Goes back to screen and taps its menu's entry with the given title, or More and then the entry
     * on the screen that lists the rest (MenuMore): the screen it opens.
     */
    public Activity openFromMenu(Activity screen, String title) {
        // Brings the screen forward first, since the menu belongs to it; the action is empty
        // because no result is handed back.
        toFront(screen, () -> { });
        ViewGroup menu = menu(screen);
        View entry = entry(menu, title);
        if (entry == null) {
            // Not found: taps More, whose title is read from the app's UI strings, then follows to
            // the screen that lists the rest.
            entry(menu, Application.getString(UiString.genMore)).performClick();
            ListView rows = followNext(10000).findViewById(R.id.page_listview);
            // A ListView's children are its rows on screen, so the entry must be among the visible
            // rows; its child index is passed as the position.
            View row = entry(rows, title);
            rows.performItemClick(row, rows.indexOfChild(row), 0);
        } else {
            entry.performClick();
        }
        // followNext returns null when the tapped entry started no screen within 10 s.
        return followNext(10000);
    }

    /** Adds to found each view of type cls under view (view included), parents first. */
    @SuppressWarnings("unchecked")
    public static <T extends View> void findAll(View view, Class<T> cls, List<T> found) {
        // Pre-order walk: a view is added before its children, so a parent of type cls comes
        // before any match inside it.
        if (cls.isInstance(view)) {
            found.add((T) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findAll(((ViewGroup) view).getChildAt(i), cls, found);
        }
    }

    /** The first view of type cls under view (view included), or null. */
    public static <T extends View> T find(View view, Class<T> cls) {
        List<T> found = new ArrayList<>();
        findAll(view, cls, found);
        // The first in that order, which is the outermost match.
        return found.isEmpty() ? null : found.get(0);
    }

    /** Fails when a label shown under v reads "Err: <key>", a UI string the operator data lacks. */
    public static void assertNoErrLabel(View v) {
        // An invisible or gone view hides its whole subtree, so nothing under it is checked.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("Err:")) {
            throw new AssertionError("label shown: " + ((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            assertNoErrLabel(((ViewGroup) v).getChildAt(i));
        }
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        // performClick returns false when the view has no click listener. The screen's own onClick
        // then gets the view, covering screens that handle clicks without attaching themselves.
        if (!v.performClick() && activity instanceof View.OnClickListener) {
            ((View.OnClickListener) activity).onClick(v);
        }
    }

    /** Types the PIN on the digits of a PIN popup and confirms it. */
    public static void enterPin(Dialog popup, String pin) {
        int[] digits = {R.id.d_pincode_0, R.id.d_pincode_1, R.id.d_pincode_2, R.id.d_pincode_3, R.id.d_pincode_4,
            R.id.d_pincode_5, R.id.d_pincode_6, R.id.d_pincode_7, R.id.d_pincode_8, R.id.d_pincode_9};
        for (char c : pin.toCharArray()) {
            // Each character indexes the digit table by c - '0', so '7' taps d_pincode_7; the PIN
            // must contain only the digits 0 to 9.
            popup.findViewById(digits[c - '0']).performClick();
        }
        popup.findViewById(R.id.d_pincode_ok).performClick();
    }

    public void screenshot(Activity activity) {
        if (shots == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // A screen not yet laid out has size 0, so 480 by 800 is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // taken once the screen is drawn: on its first draw its views post what they show then (a
        // channel cell its name, EpgChannelView.dispatchDraw)
        root.draw(new Canvas(bitmap));
        pump(200);
        // Erased to transparent before the second draw, so nothing from the first draw remains
        // where the second draws nothing.
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        // Named by the count of screens opened so far, so the shots sort in opening order, such as
        // 3-Login.png.
        File file = new File(shots, opened.size() + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of throwing, so callers loop on and a later
            // blocking call still sees the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
