package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data2.api.CastDeviceManager;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.SnmpHandler;
import com.lormeno.twintv.ui2.popups.RemoteDeviceSelector;
import com.lormeno.twintv.ui2.views.components.RemoteTextView;
import com.lormeno.twintv.vini.R;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubdevices.StubSetTopBox;

@RunWith(RobolectricTestRunner.class)
public class RemoteScreenTest {

    /**
     * With remote control licensed, the start screen's remote button says when no box is on
     * the network; once one is, it finds the box and opens the remote, which picks the box and sends it keys, digits and text; when
     * the box leaves the network the remote says the connection is lost.
     */
    @Test
    public void remoteButtonFindsTheBoxAndSendsKeysDigitsAndText() throws Exception {
        AppDriver app = new AppDriver();
        app.server.grantFeature("fRemoteControl");
        Activity start = app.startUp();
        // no box on the network yet: the remote says so
        AppDriver.click(start, R.id.page_remote);
        String noBox = "No set-top box was found on your network.";
        app.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && noBox.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())), 15000);
        assertEquals(noBox, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubSetTopBox box = StubSetTopBox.start("Living room");
        try {
            AppDriver.click(start, R.id.page_remote);
            RemoteScreen remote = (RemoteScreen) app.followNext(15000);
            // the box describes itself: its name on the TV button, its text input's label
            assertTrue(app.pumpUntil(() -> "Living room".equals(remote.tvButtonTitle.getText().toString()), 10000));
            assertTrue(app.pumpUntil(() -> "Search".equals(remote.titleText.getText().toString()), 5000));
            AppDriver.assertNoErrLabel(remote.getWindow().getDecorView());

            press(remote, "power");
            press(remote, "d7");
            tap(remote.getWindow().getDecorView().findViewWithTag("ok"));
            AppDriver.click(remote, R.id.remote_keyboard);
            remote.remoteTextInput.setText("news");
            assertTrue(app.pumpUntil(() -> box.received.size() >= 4, 10000));
            // each key goes out on a thread of its own, so they may arrive in any order
            assertEquals(new HashSet<>(Arrays.asList("<key value='power' />", "<key value='d7' />",
                    "<key value='ok' />", "<textinput value='news' />")), new HashSet<>(box.received));

            // the box describes itself again, on a thread of the discovery's: the remote sets the
            // text field's limit on the main thread
            List<String> offMainThread = new CopyOnWriteArrayList<>();
            remote.remoteTextInput = new RemoteTextView(remote) {
                @Override
                public void setFilters(InputFilter[] filters) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        offMainThread.add(Thread.currentThread().getName());
                    }
                    super.setFilters(filters);
                }
            };
            SnmpHandler discovery = (SnmpHandler) HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0];
            discovery.notifyChangedDevice((RemoteDevice) discovery.getRemoteDevices().get(0));
            assertTrue(app.pumpUntil(() -> remote.remoteTextInput.getFilters().length == 1, 5000));
            assertEquals(Collections.emptyList(), offMainThread);

            // the box leaves the network: a minute on, the discovery's check drops it and the
            // remote says the connection is lost
            leaves(app, box);
            assertTrue(app.pumpUntil(() -> remote.connectionLostDialog != null && remote.connectionLostDialog.isShowing(), 5000));
            assertEquals("The connection to the set-top box is lost.",
                    shadowOf(remote.connectionLostDialog.getDialog()).getMessage().toString());
            // its OK goes back, no box being left
            remote.connectionLostDialog.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(app.pumpUntil(remote::isFinishing, 5000));
        } finally {
            box.stop();
        }
    }

    /**
     * When the box the remote controlled last time is not on the network, the remote opens with no
     * box picked and its picker lists the box that is there; while nothing is picked, that box
     * keeps describing itself, a digit pressed goes nowhere, and then the box leaves the network:
     * its row goes from the open picker, and the remote stays open, without a lost connection and
     * without an error.
     */
    @Test
    public void remoteWithNoBoxPickedBearsTheBoxChangingAndLeaving() throws Exception {
        AppDriver app = new AppDriver();
        app.server.grantFeature("fRemoteControl");
        Activity start = app.startUp();
        // the remote last controlled a box at another address; in this run of the app no box has
        // been picked yet
        HandlerRegistry.getInstance().getPersistentStorageInterfaces()[0].set("remoteControl", "activeDevice", "192.168.1.20");
        Field pickedInThisRun = RemoteDeviceSelector.class.getDeclaredField("currentDevice");
        pickedInThisRun.setAccessible(true);
        pickedInThisRun.set(null, null);
        // an error on the discovery's threads (they call the remote back) is kept here
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler earlier = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        StubSetTopBox box = StubSetTopBox.start("Bedroom");
        try {
            AppDriver.click(start, R.id.page_remote);
            RemoteScreen remote = (RemoteScreen) app.followNext(15000);
            AppDriver.click(remote, R.id.remote_tv_button);
            Dialog picker = ShadowDialog.getLatestDialog();
            ViewGroup rows = picker.findViewById(R.id.d_action_menu_list);
            assertTrue(app.pumpUntil(() -> rows.getChildCount() == 1
                    && "Bedroom".equals(((TextView) rows.getChildAt(0)).getText().toString()), 10000));
            // the box describes itself with each announcement, but nothing is picked
            app.pump(1500);
            assertEquals("TV", remote.tvButtonTitle.getText().toString());
            assertFalse(remote.findViewById(R.id.remote_power).isEnabled());
            // a digit pressed with no box picked goes nowhere
            press(remote, "d7");
            assertEquals(Collections.emptyList(), box.received);

            // the box leaves the network: a minute on, the discovery's check drops it
            leaves(app, box);
            assertTrue(app.pumpUntil(() -> rows.getChildCount() == 0, 5000));
            app.pump(500);
            assertTrue(picker.isShowing());
            assertFalse(remote.isFinishing());
            assertNull(remote.connectionLostDialog);
            assertEquals(Collections.emptyList(), uncaught);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(earlier);
            box.stop();
        }
    }

    /** The box leaves the network: a minute on, the discovery's check drops it. */
    private static void leaves(AppDriver app, StubSetTopBox box) throws Exception {
        box.stop();
        app.pump(1000);
        CastDeviceManager discovery = HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0];
        for (Object device : discovery.getRemoteDevices()) {
            ((RemoteDevice) device).setLastKeepAlive(System.currentTimeMillis() - 61000);
        }
        Method check = discovery.getClass().getDeclaredMethod("checkDevices", discovery.getClass());
        check.setAccessible(true);
        check.invoke(null, discovery);
    }

    /** A finger's tap: down, up, and the double-tap wait that confirms it. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void press(RemoteScreen remote, String tag) {
        assertTrue(remote.getWindow().getDecorView().findViewWithTag(tag).performClick());
    }
}
