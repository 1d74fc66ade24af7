package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.text.format.Time;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.DetailScreen;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.api.ReminderManager;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.Reminder;
import com.lormeno.twintv.data2.content.ReminderStatus;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Reminders, behind fReminders: an event's screen (the event detail screen, its option
 * buttons) sets a reminder, which sets an alarm a minute before the event; the alarm, while the
 * app is in the background, gives a notification; the screen then cancels it. A reminder that
 * is due at once opens the Play/Record/Cancel popup, which stops where it looks up the channel
 * lists under a blank reference (PlaybackReminderRunnable.java:72). Such a reminder expires once
 * its event starts; the next check drops it and still sets the alarm of the reminder after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class ReminderTest {

    @Test
    public void eventScreenSetsAndCancelsAReminderAndItsAlarmNotifies() throws Exception {
        AppDriver app = new AppDriver();
        app.server.grantFeature(FeatureName.fReminders.name());
        TwinTVBaseActivity start = (TwinTVBaseActivity) app.startUp();
        // the reminder list is loaded 5 s after login; until then a reminder is not kept
        assertTrue(app.pumpUntil(ReminderTest::remindersLoaded, 15000));
        Channel channel = (Channel) start.getCurrentScreen().getRoot().getFilteredChildren().get(0);
        ReminderManager reminders = HandlerRegistry.getInstance().getReminderInterfaces()[0];
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);

        Event later = event("ch1_later", "Later Show", 3600);
        DetailScreen screen = openEventScreen(app, start, channel, later);
        TextView button = screen.findViewById(R.id.item_button);
        assertEquals("Set reminder", button.getText().toString());
        button.performClick();
        Reminder reminder = reminders.getReminder(later);
        assertNotNull(reminder);
        // the reminder list, asked for without a time range, holds it
        assertEquals(Arrays.asList(reminder), DeviceHandler.getInstance().getItems(new ContentReference("zw:reminders")));
        assertTrue(app.pumpUntil(() -> "Cancel reminder".equals(button.getText().toString()), 5000));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals((later.getStartTime() - 60) * 1000L, alarm.getTriggerAtMs());
        assertEquals("reminder://" + reminder.getId(), shadowOf(alarm.operation).getSavedIntent().getDataString());

        // the user leaves the app; the alarm goes off and notifies
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        alarm.operation.send();
        app.pump(300);
        Notification notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(123);
        assertNotNull(notification);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("Later Show @ " + channel.getTitle()));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);

        button.performClick();
        assertNull(reminders.getReminder(later));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertTrue(app.pumpUntil(() -> "Set reminder".equals(button.getText().toString()), 5000));

        // a reminder due within the minute opens its popup at once, which stops at the blank
        Event soon = event("ch1_soon", "Soon Show", 30);
        TextView soonButton = openEventScreen(app, start, channel, soon).findViewById(R.id.item_button);
        try {
            soonButton.performClick();
            fail("the reminder popup came up");
        } catch (NullPointerException stop) {
            // the channel lists asked for under "" (PlaybackReminderRunnable.java:72)
            assertEquals("getItems", stop.getStackTrace()[0].getMethodName());
            assertEquals(PlaybackReminderRunnable.class.getName(), stop.getStackTrace()[1].getClassName());
        }
        assertNotNull(reminders.getReminder(soon));

        // once Soon Show starts its reminder has expired but stays listed; the next check drops it
        // and still sets the alarm of the reminder listed after it
        Reminder soonReminder = reminders.getReminder(soon);
        assertTrue(app.pumpUntil(() -> soonReminder.getStatus() == ReminderStatus.EXPIRED, 45000));
        Event evening = event("ch1_evening", "Evening Show", 7200);
        openEventScreen(app, start, channel, evening).findViewById(R.id.item_button).performClick();
        assertNull(reminders.getReminder(soon));
        ShadowAlarmManager.ScheduledAlarm eveningAlarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(eveningAlarm);
        assertEquals((evening.getStartTime() - 60) * 1000L, eveningAlarm.getTriggerAtMs());
    }

    /** An event of the stand-in's first channel, starting in the given seconds and lasting an hour. */
    static Event event(String id, String title, int inSeconds) {
        Time start = new Time();
        start.set(System.currentTimeMillis() + inSeconds * 1000L);
        Time end = new Time();
        end.set(start.toMillis(false) + 3600000L);
        return new Event(id, title, start, end);
    }

    /**
     * The event detail screen on the event of a channel, opened as Action.execute opens a
     * TDetailedEventScrn screen: a row holding the channel's event.
     */
    static DetailScreen openEventScreen(AppDriver app, TwinTVBaseActivity start, Channel channel, Event event) {
        ContentCatalog eventScreen = null;
        for (Object screen : SessionData.getInstance().getProfile().getPendingList()) {
            eventScreen = "TDetailedEventScrn".equals(((ContentCatalog) screen).getLogoUrl()) ? (ContentCatalog) screen : eventScreen;
        }
        Catalog row = new Catalog(new ArrayList<>(Arrays.asList(new ChannelEvent(event, channel, 0L))));
        BrowsePath path = new BrowsePath(eventScreen, new Catalog(new ArrayList<>(Arrays.asList(row))));
        path.push(0);
        path.push(0);
        int action = TwinTVBaseActivity.nextActionId();
        TwinTVBaseActivity.putPendingAction(action, path);
        DetailScreen screen = app.launch(DetailScreen.class, new Intent(start, DetailScreen.class).putExtra("actionCtr", action));
        app.pumpUntil(() -> screen.findViewById(R.id.item_button) != null
                && ((TextView) screen.findViewById(R.id.item_button)).getText().length() > 0, 10000);
        return screen;
    }

    private static boolean remindersLoaded() {
        try {
            java.lang.reflect.Field list = DeviceHandler.class.getDeclaredField("reminders");
            list.setAccessible(true);
            return list.get(DeviceHandler.getInstance()) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
