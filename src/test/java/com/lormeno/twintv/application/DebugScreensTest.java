/*
 * Checks single activities outside the normal start-up. Most are built directly with Robolectric,
 * while UnexpectedError is launched over a Splash so that its dialog has a running screen. The
 * crash test calls CrashReportHandler by hand with a replaced default uncaught-exception handler.
 * It then looks for the mail intent the handler starts, and for the throwable being passed on.
 */
package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application2.NexxMobile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The stand-alone screens: FakeStart, UnexpectedError, SOQuestion, DynamicClickSettings, crash reports. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @Test
    public void fakeStartRunsInsideTheApplication() {
        FakeStart activity = Robolectric.buildActivity(FakeStart.class).setup().get();
        assertTrue(activity.getApplication() instanceof NexxMobile);
        assertEquals("TwinTV", activity.getString(com.lormeno.twintv.vini.R.string.app_name));
    }

    @Test
    public void unexpectedErrorExitClosesTheScreen() throws Exception {
        // opened over a running TwinTV screen, which sets the app context and shows its dialogs
        AppDriver app = new AppDriver();
        app.launch(Splash.class);
        UnexpectedError activity = app.launch(UnexpectedError.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so the test leaves through its positive button.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, after which the activity must be
        // finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void soQuestionListsTwentyRowsAndHelpShowsItsText() {
        SOQuestion question = Robolectric.buildActivity(SOQuestion.class).setup().get();
        // The content view's first child is the screen's root layout, and its first child is the
        // list; these indexes break if the layout order changes.
        ViewGroup main = (ViewGroup) ((ViewGroup) question.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) main.getChildAt(0);
        assertEquals(20, list.getAdapter().getCount());
        DynamicClickSettings help = Robolectric.buildActivity(DynamicClickSettings.class).setup().get();
        assertEquals("HELP", ((TextView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void crashReportIsOfferedByMail() throws Exception {
        Splash splash = new AppDriver().launch(Splash.class);
        Throwable[] passedOn = new Throwable[1];
        // The lambda records any throwable handed to the default handler, which the last assertion
        // compares with crash.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        IllegalStateException crash = new IllegalStateException("boom", new RuntimeException("cause"));
        new CrashReportHandler(splash).uncaughtException(Thread.currentThread(), crash);
        ShadowLooper.idleMainLooper();
        Intent mail;
        // Other activities may be started before the mail, so started intents are drained until
        // one with ACTION_SEND appears. If none does, getNextStartedActivity returns null and
        // mail.getAction throws.
        do {
            mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!Intent.ACTION_SEND.equals(mail.getAction()));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail text must hold the exception's toString and the cause section marker.
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom") && text.contains("--------- Cause"));
        assertEquals(crash, passedOn[0]);
    }
}
