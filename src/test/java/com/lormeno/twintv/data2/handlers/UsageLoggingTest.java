/*
 * Checks two logging paths. The first opens screens until the test server has received log events,
 * then expects exactly 20 more, which is one batch. It then logs actions from a second thread
 * while the main thread keeps pumping, showing that logging and sending do not block each other.
 * The second drives GoogleLoggingHandler directly and counts hits on the last tracker that
 * GoogleAnalytics holds.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.ChannelOverview;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Usage logging: the screens a user goes through log their close and open, and IViewHandler
 * sends these logs to the IM only once a batch of LoggingInterface.queue_size (20) is full, while
 * more are logged; GoogleLoggingHandler records screen views and
 * stops when logging is switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageLoggingTest {

    /**
     * A single ui trigger is reused by every log call in both tests.
     */
    private static final Trigger TRIGGER = new Trigger(TriggerType.ui, "test");

    @Test
    public void screenLogsGoToTheImInBatches() throws Exception {
        AppDriver app = new AppDriver();
        Activity start = app.startUp();
        assertTrue(start instanceof ChannelOverview);
        int before = app.server.getLogEvents().size();
        // each screen the user leaves is logged (from it, to the next) once the next one opens
        for (int i = 0; i < 21 && app.server.getLogEvents().size() == before; i++) {
            app.openFromMenu(start, "Movies");
        }
        assertTrue(app.pumpUntil(() -> app.server.getLogEvents().size() >= before + 20, 20000));
        app.pump(500);
        List<Map<String, String>> events = app.server.getLogEvents();
        // The count must be exactly 20: the 500 ms pump before it shows that nothing beyond one
        // batch has been sent.
        assertEquals(before + 20, events.size());
        assertTrue(events.toString(), events.stream().anyMatch(e -> "MatrixScreen".equals(e.get("source"))));

        // actions logged while their batches are sent: neither side waits on the other for good
        Thread actions = new Thread(() -> {
            // The thread stops after 5000 actions or once 100 more events have arrived (before +
            // 120), so it cannot run forever.
            for (int i = 0; i < 5000 && app.server.getLogEvents().size() < before + 120; i++) {
                HandlerRegistry.getInstance().getLoggingInterfaces()[0].logAction(TRIGGER, "Test", new String[4]);
            }
        });
        actions.start();
        // The join with a timeout followed by isAlive makes a blocked logger fail the test instead
        // of hanging it.
        actions.join(20000);
        assertFalse(actions.isAlive());
        assertTrue(app.pumpUntil(() -> app.server.getLogEvents().size() >= before + 120, 20000));
    }

    @Test
    public void googleAnalyticsRecordsScreenViewsUntilSwitchedOff() throws Exception {
        AppDriver app = new AppDriver();
        assertTrue(app.startUp() instanceof ChannelOverview);
        GoogleLoggingHandler google = GoogleLoggingHandler.getInstance();
        google.setLoggingEnabled(true);
        List<Tracker> trackers = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getTrackers();
        // The last tracker in the list is taken as the one the handler writes to.
        Tracker tracker = trackers.get(trackers.size() - 1);
        int before = tracker.getHits().size();

        google.logScreenOpen(TRIGGER, new ContentCatalog(null, "Guide", null), null, null);
        List<Map<String, String>> hits = tracker.getHits();
        assertEquals(before + 1, hits.size());
        // The &cd entry of the hit holds the screen name.
        assertEquals("Guide", hits.get(before).get("&cd"));

        google.setLoggingEnabled(false);
        google.logScreenOpen(TRIGGER, new ContentCatalog(null, "Guide", null), null, null);
        assertEquals(before + 1, tracker.getHits().size());
        // Logging is switched back on, so the singleton is left enabled for later tests.
        google.setLoggingEnabled(true);
    }
}
