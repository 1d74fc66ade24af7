/*
 * Covers two broadcast-driven behaviours. The first sets up the test household as a trial valid
 * one hour ahead and checks that login schedules a trial alarm. It then fires that alarm by
 * sending its PendingIntent and follows the dialog's positive button to Splash and then to Login.
 * The second pauses and resumes the start activity after moving AndroidUtility's private
 * lastActivityTime back by reflection. That shows 29 idle minutes keep the screen, while 31 finish
 * it and run start-up again.
 */
package com.lormeno.twintv.data2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import androidx.test.platform.app.InstrumentationRegistry;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.ChannelOverview;
import com.lormeno.twintv.application.Login;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.data.context.AndroidUtility;
import java.lang.reflect.Field;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The trial alarm shows the trial-ended dialog and logs out; 30 idle minutes restart the app. */
@RunWith(RobolectricTestRunner.class)
public class TwinTVBroadcastReceiverTest {

    @Test
    public void trialAlarmShowsTheDialogAndLogsOut() throws Exception {
        AppDriver app = new AppDriver();
        Properties household = app.server.household();
        // The household properties are set before startUp, so the login that startUp performs sees
        // the trial settings.
        household.setProperty("trialMode", "true");
        household.setProperty("validUntil", "+1h");
        assertNotNull(app.startUp());
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull("no trial alarm set at login", alarm);
        Intent trial = shadowOf(alarm.operation).getSavedIntent();
        // The scheduled alarm must be the trial one, which is recognised by the scheme of its data
        // URI.
        assertTrue(trial.getDataString().startsWith("trial://"));
        // set for the trial end (validUntil +1h from the stand-in's start), in milliseconds
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 3600000L);

        // screens start-up opened and nobody followed
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        alarm.operation.send();
        app.pump(100);
        // Idling the main looper for a further 600 ms gives delayed work on it time to show the
        // dialog.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no trial-ended dialog", dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity splash = app.followNext(10000);
        assertNotNull("no log out after the trial ended", splash);
        assertEquals(Splash.class, splash.getClass());
        // the account is forgotten: start-up asks for a login again
        assertEquals(Login.class, app.followNext(60000).getClass());
    }

    @Test
    public void thirtyIdleMinutesRestartTheApp() throws Exception {
        AppDriver app = new AppDriver();
        Activity start = app.startUp();
        assertNotNull(start);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(start);
        // a network broadcast while the app is away changes nothing
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.pump(100);
        // the app was left 29 minutes ago: it goes on where it was
        setLastActivity(System.currentTimeMillis() - 29 * 60000L);
        instrumentation.callActivityOnResume(start);
        app.pump(100);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        instrumentation.callActivityOnPause(start);
        // 31 minutes is over the limit, so this resume is expected to finish the start activity.
        setLastActivity(System.currentTimeMillis() - 31 * 60000L);
        instrumentation.callActivityOnResume(start);
        assertTrue("no restart after 31 idle minutes", app.pumpUntil(start::isFinishing, 10000));
        instrumentation.callActivityOnPause(start); // as on a device, the old screen pauses before the new one starts
        Activity splash = app.followNext(10000);
        assertEquals(Splash.class, splash.getClass());
        // continueStartUp(null) runs the rest of start-up from Splash, which must end on
        // ChannelOverview again.
        assertTrue("start-up did not run again to the start screen", app.continueStartUp(null) instanceof ChannelOverview);
    }

    private static void setLastActivity(long millis) throws Exception {
        // lastActivityTime is a static field, so it is set with a null receiver.
        Field f = AndroidUtility.class.getDeclaredField("lastActivityTime");
        f.setAccessible(true);
        f.setLong(null, millis);
    }
}
