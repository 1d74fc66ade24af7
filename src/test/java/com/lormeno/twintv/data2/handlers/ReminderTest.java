package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.text.format.Time;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.ChannelOverview;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.ReminderManager;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.Reminder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J27 reminders. No licensed-features file is served, so the reminders feature stays refused:
 * DeviceHandler never loads its reminder list, and a reminder set the way Action.execute sets
 * one is neither kept nor given an alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void remindersStayOffWithoutTheFeatureLicence() throws Exception {
        AppDriver app = new AppDriver();
        assertTrue(app.startUp() instanceof ChannelOverview);
        assertEquals(EntitlementResult.noLicense,
                HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fReminders));

        Time start = new Time();
        start.set(System.currentTimeMillis() + 3600000L);
        Time end = new Time();
        end.set(System.currentTimeMillis() + 7200000L);
        Event event = new Event("ch1_later", "Later", start, end);
        ReminderManager reminders = HandlerRegistry.getInstance().getReminderInterfaces()[0];
        Reminder reminder = reminders.createReminder(new ChannelEvent(event, null, 0L), 60, 0);
        reminders.add(reminder);

        assertNull(reminders.getReminder(event));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
