package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.DeviceType;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.vini.R;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubdevices.StubSetTopBox;

@RunWith(RobolectricTestRunner.class)
public class RemoteScreenTest {

    /**
     * J28: remote control is a licensed feature and no licensed-features file is served, so the
     * start screen hides the remote button. The screen itself, opened as RemoteScanTask opens it,
     * finds the box on the network, picks it, and sends keys, digits and text to it.
     */
    @Test
    public void findsTheBoxAndSendsKeysDigitsAndText() throws Exception {
        AppDriver app = new AppDriver();
        StubSetTopBox box = StubSetTopBox.start("Living room");
        try {
            Activity start = app.startUp();
            assertEquals(View.GONE, start.findViewById(R.id.page_remote).getVisibility());

            HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].start();
            int action = TwinTVBaseActivity.nextActionId();
            TwinTVBaseActivity.putPendingAction(action, new BrowsePath(((TwinTVBaseActivity) start).getCurrentScreen(), true));
            RemoteScreen remote = app.launch(RemoteScreen.class,
                    new Intent(start, RemoteScreen.class).putExtra("actionCtr", action));
            // the box describes itself: its name on the TV button, its text input field opened
            assertTrue(app.pumpUntil(() -> "Living room".equals(remote.tvButtonTitle.getText().toString()), 10000));
            assertTrue(app.pumpUntil(() -> "Search".equals(remote.titleText.getText().toString()), 5000));
            AppDriver.assertNoErrLabel(remote.getWindow().getDecorView());

            for (String key : new String[] {"power", "d7", "up"}) {
                press(remote, key);
            }
            remote.remoteTextInput.setText("news");
            assertTrue(app.pumpUntil(() -> box.received.size() >= 4, 10000));
            // each key goes out on a thread of its own, so they may arrive in any order
            assertEquals(new java.util.HashSet<>(Arrays.asList("<key value='power' />", "<key value='d7' />",
                    "<key value='up' />", "<textinput value='news' />")), new java.util.HashSet<>(box.received));

            // the box leaves the network: the screen says the connection is lost
            for (Object device : HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getRemoteDevices()) {
                if (((RemoteDevice) device).getDeviceType() == DeviceType.HDPVRSTB) {
                    remote.onDeviceRemoved((RemoteDevice) device);
                }
            }
            assertTrue(app.pumpUntil(() -> remote.connectionLostDialog != null && remote.connectionLostDialog.isShowing(), 5000));
        } finally {
            box.stop();
        }
    }

    private static void press(RemoteScreen remote, String tag) {
        View key = remote.getWindow().getDecorView().findViewWithTag(tag);
        if (!key.performClick()) {
            remote.onClick(key);
        }
    }
}
