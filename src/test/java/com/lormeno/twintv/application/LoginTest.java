/*
 * Drives start-up to Login and fills its form with AppDriver.type and click, checked against the
 * server's household account. getLatestAlertDialog returns only the newest dialog, so an error is
 * detected by comparing it with the one seen before each action. The second test sets the device
 * limit to the number already registered, so logging in leads to Login_DeregisterDevice. After one
 * device is removed, the login resumes and ends with RESULT_OK.
 */
package com.lormeno.twintv.application;

import static com.lormeno.twintv.AppDriver.click;
import static com.lormeno.twintv.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application2.Login_DeregisterDevice;
import com.lormeno.twintv.vini.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging in with user name and password at start, and freeing a device slot on the way. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void emptyOrWrongCredentialsShowTheErrorAndTheRightOnesLogIn() throws Exception {
        AppDriver app = new AppDriver();
        Login login = (Login) app.startUpTo(Login.class);
        AppDriver.assertNoErrLabel(login.getWindow().getDecorView());
        // This can be null if no alert has been shown yet; errorShown only needs the new dialog to
        // differ from it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(login, R.id.page_ok);
        AlertDialog empty = errorShown(app, before);
        type(login, R.id.page_edit1, "demo");
        type(login, R.id.page_edit2, "wrong");
        click(login, R.id.page_ok);
        // The empty-field error is passed as the dialog to move past, so a second, new dialog must
        // appear for the wrong password.
        errorShown(app, empty);
        assertFalse(login.isFinishing());
        type(login, R.id.page_edit2, app.server.household().getProperty("password"));
        click(login, R.id.page_ok);
        assertTrue(app.pumpUntil(login::isFinishing, 30000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        app.deliverResult(login);
        assertTrue(app.continueStartUp(null) instanceof ChannelOverview);
    }

    @Test
    public void aFullDeviceListOffersToDeregisterOne() throws Exception {
        AppDriver app = new AppDriver();
        app.server.resetDevices();
        // With maxDevices equal to the registered count, for example 3 of 3, there is no free slot
        // for this device.
        app.server.household().setProperty("maxDevices", String.valueOf(app.server.getDeviceIds().size()));
        Login login = (Login) app.startUpTo(Login.class);
        type(login, R.id.page_edit1, "demo");
        type(login, R.id.page_edit2, app.server.household().getProperty("password"));
        click(login, R.id.page_ok);
        Login_DeregisterDevice deregister = (Login_DeregisterDevice) app.followNext(30000);
        LinearLayout devices = (LinearLayout) deregister.findViewById(R.id.page_devices);
        assertEquals(app.server.getDeviceIds().size(), devices.getChildCount());
        AppDriver.assertNoErrLabel(deregister.getWindow().getDecorView());
        // The first device row is selected, and the check below expects STB-0001 to be gone, so
        // that row must be it.
        devices.getChildAt(0).performClick();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(deregister, R.id.page_ok);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // A confirmation is answered only when a new dialog appeared after OK.
        if (confirm != null && confirm != before) {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertTrue(app.pumpUntil(deregister::isFinishing, 30000));
        assertFalse(app.server.getDeviceIds().contains("STB-0001"));
        app.deliverResult(deregister);
        // Delivering the deregistration result lets Login retry, and this time the retry finishes
        // it.
        assertTrue("the login is retried", app.pumpUntil(login::isFinishing, 30000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /**
     * Waits until a different, showing alert dialog is the latest, presses its positive button to
     * dismiss it, and returns it for the next call's comparison.
     */
    private static AlertDialog errorShown(AppDriver app, AlertDialog before) {
        assertTrue(app.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, error);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return error;
    }
}
