/*
 * Drives the app's start-up prompts on Robolectric through AppDriver: each test sets up the fake
 * server first, either with an update offer or with a household property emptied, then runs
 * start-up until the matching screen shows. Each test then acts on that screen, pumps the main
 * looper and checks dialogs, result codes and which activity opens next. The two opt-in tests
 * share agreeAndAskedAgain and backLogsOut, in that order, on an open OptInScreen. Both helpers
 * deliver the finished screen's result to its caller before following the next activity, so
 * start-up moves on only when that result is handed back.
 */
package com.lormeno.twintv.application;

import static com.lormeno.twintv.AppDriver.click;
import static com.lormeno.twintv.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application2.OptInScreen;
import com.lormeno.twintv.vini.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The prompts of start-up: update, terms, master PIN. */
@RunWith(RobolectricTestRunner.class)
public class StartUpPromptsTest {

    @Test
    public void anUpdateOpensTheMarket() throws Exception {
        AppDriver app = new AppDriver();
        app.server.setUpdate(2, 0, "A newer TwinTV");
        Splash splash = app.launch(Splash.class);
        // Start-up runs on the looper, so the update dialog is polled for up to 30 seconds of
        // pumping. The isShowing check requires a dialog that is actually on screen, not just one
        // that was created.
        assertTrue(app.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the text handed to setUpdate, so the dialog shows the server's text
        // unchanged.
        assertEquals("A newer TwinTV", shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pump lets the button's handler run before the next started intent is read.
        app.pump(100);
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The market search is built from the app's own package name. The splash finishing shows
        // that start-up stops at the update instead of going on.
        assertEquals("market://search?q=pname:" + splash.getPackageName(), market.getDataString());
        assertTrue(splash.isFinishing());
    }

    /**
     * Agreeing is stored under a blank value (IViewHandler.java:3164-3172), so start-up asks
     * for the terms again; Disagree only tells why they are needed; Back resets the account to
     * the login.
     */
    @Test
    public void termsAreAskedAgainAfterAgreeingAndBackLogsOut() throws Exception {
        AppDriver app = new AppDriver();
        // An empty property makes start-up stop at the terms prompt.
        app.server.household().setProperty("termsAndConditionsAgreed", "");
        OptInScreen terms = (OptInScreen) app.startUpTo(OptInScreen.class);
        // Terms and diagnostics share the OptInScreen class, and only the mode extra, "T&C" or
        // "D&A", tells them apart.
        assertEquals("T&C", terms.getIntent().getStringExtra("mode"));
        AppDriver.assertNoErrLabel(terms.getWindow().getDecorView());
        OptInScreen again = agreeAndAskedAgain(app, terms);
        // page_cancel is the Disagree button, and it answers with an explaining dialog.
        click(again, R.id.page_cancel);
        AlertDialog disagree = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to agree to the terms and conditions to use the service.", shadowOf(disagree).getMessage().toString());
        disagree.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog's OK, the dialog closes but the terms screen stays open, so Disagree
        // never ends the prompt.
        app.pump(300);
        assertFalse(disagree.isShowing());
        assertFalse(again.isFinishing());
        backLogsOut(app, again);
    }

    /**
     * Agreeing to diagnostics stores a blank state that the household cannot read back
     * (TriState.valueOf(""), Program.java:209), and the screen still answers OK
     * (OptInApprovalTask.java:44-46), so it is asked again; Back on it turns to the terms and
     * resets the account to the login.
     */
    @Test
    public void diagnosticsAreAskedAgainAndBackLogsOut() throws Exception {
        AppDriver app = new AppDriver();
        // An empty value for this property makes start-up stop at the diagnostics prompt instead.
        app.server.household().setProperty("diagnosticsAndAnalyticsAgreed", "");
        OptInScreen diagnostics = (OptInScreen) app.startUpTo(OptInScreen.class);
        assertEquals("D&A", diagnostics.getIntent().getStringExtra("mode"));
        AppDriver.assertNoErrLabel(diagnostics.getWindow().getDecorView());
        backLogsOut(app, agreeAndAskedAgain(app, diagnostics));
    }

    /** Agrees on the opt-in screen; start-up asks again in the same mode: that screen. */
    private static OptInScreen agreeAndAskedAgain(AppDriver app, OptInScreen screen) {
        // page_ok is Agree, and the screen finishes asynchronously, so its finishing is polled.
        click(screen, R.id.page_ok);
        assertTrue(app.pumpUntil(screen::isFinishing, 30000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // deliverResult hands the OK result back to the starting activity, which then starts the
        // next prompt that followNext waits for.
        app.deliverResult(screen);
        OptInScreen again = (OptInScreen) app.followNext(30000);
        // The same mode extra on the new screen shows that the same prompt is asked again, not the
        // next one.
        assertEquals(screen.getIntent().getStringExtra("mode"), again.getIntent().getStringExtra("mode"));
        return again;
    }

    /** Back on the opt-in screen cancels it, and the account is reset to the login. */
    private static void backLogsOut(AppDriver app, OptInScreen screen) {
        screen.onBackPressed();
        // Back finishes the screen with RESULT_CANCELED rather than OK.
        assertTrue(app.pumpUntil(screen::isFinishing, 30000));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        app.deliverResult(screen);
        // This wait is twice as long as the others, because the account reset has to complete
        // before Login opens.
        assertTrue(app.followNext(60000) instanceof Login);
    }

    @Test
    public void theMasterPinIsSetFromTwoMatchingEntries() throws Exception {
        AppDriver app = new AppDriver();
        // An empty pinCode makes start-up stop at the master PIN screen.
        app.server.household().setProperty("pinCode", "");
        MasterPincode pin = (MasterPincode) app.startUpTo(MasterPincode.class);
        AppDriver.assertNoErrLabel(pin.getWindow().getDecorView());
        type(pin, R.id.page_edit1, "4321");
        // The second entry differs from the first in its last two digits, so OK must be refused.
        type(pin, R.id.page_edit2, "4312");
        click(pin, R.id.page_ok);
        app.pump(300);
        // With mismatched entries the screen stays open, so the user can retype the second entry.
        assertFalse(pin.isFinishing());
        type(pin, R.id.page_edit2, "4321");
        click(pin, R.id.page_ok);
        assertTrue(app.pumpUntil(pin::isFinishing, 30000));
        // The server's household now holds the entered PIN, which shows the value was sent, not
        // just accepted locally.
        assertEquals("4321", app.server.household().getProperty("pinCode"));
    }
}
