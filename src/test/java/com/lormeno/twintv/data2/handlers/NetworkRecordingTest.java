/*
 * Grants fNPVR and fReminders, starts on a 960 by 540 dp screen, and waits for the listRecordings
 * request in the server's request log. It then loads a zw:recordings catalog directly and compares
 * its children with the one recording the server holds. Next it uses ReminderTest's helpers to
 * open an event on the first channel and collects the labels of the event's action menu. It ends
 * by checking that the registry knows no recording devices.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.DetailScreen;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.PlaceholderEntity;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Network recordings, behind fNPVR. After login the app asks the IM for the household's
 * recordings, and a recordings row loads them: the IM holds one (stand-in data), the row shows
 * only its placeholder, since the app looks up each recording's channel under a blank reference
 * (IViewHandler.java:2475). The event's screen offers no recording: its recorders are the set-top
 * boxes that describe a recorder over MQTT, and the request for that description is blank
 * (MqttHandler.java:560), so the app knows none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class NetworkRecordingTest {

    @Test
    public void householdRecordingsAreAskedForAndNoRecorderIsOffered() throws Exception {
        AppDriver app = new AppDriver();
        // fReminders is granted so that the menu contains Set reminder; finding that entry proves
        // the menu was actually read before Record is found absent.
        app.server.grantFeature(FeatureName.fNPVR.name(), FeatureName.fReminders.name());
        TwinTVBaseActivity start = (TwinTVBaseActivity) app.startUp();
        assertTrue(app.pumpUntil(() -> app.server.getRequests().toString().contains("ACTION=listRecordings"), 15000));

        Catalog recordings = new Catalog(new ContentReference("zw:recordings"));
        // The checks run straight after this call, so the children must be loaded by the time it
        // returns.
        recordings.loadChildren();
        assertEquals(1, app.server.getRecordings().size());
        assertEquals(1, recordings.getFilteredChildren().size());
        assertTrue(recordings.getFilteredChildren().get(0) instanceof PlaceholderEntity);

        // the event screen's action menu offers the reminder, but neither Record nor Record series
        Channel channel = (Channel) start.getCurrentScreen().getRoot().getFilteredChildren().get(0);
        DetailScreen screen = ReminderTest.openEventScreen(app, start, channel, ReminderTest.event("ch1_later", "Later Show", 3600));
        ((View) screen.findViewById(R.id.item_button).getParent()).findViewById(R.id.item_action).performClick();
        // The pause gives the action menu dialog time to appear before getLatestDialog reads it.
        app.pump(300);
        List<String> offered = new ArrayList<>();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.d_action_menu_list);
        // Every entry is read as a TextView into a list, so a failing assertion can show the whole
        // menu.
        for (int i = 0; i < menu.getChildCount(); i++) {
            offered.add(((TextView) menu.getChildAt(i)).getText().toString());
        }
        assertTrue(offered.toString(), offered.contains("Set reminder"));
        assertFalse(offered.contains("Record"));
        assertFalse(offered.contains("Record series"));
        // An empty recording device array fits the menu: with no recorder, neither Record nor
        // Record series is offered.
        assertEquals(0, HandlerRegistry.getInstance().getRecordingDevices().length);
    }
}
