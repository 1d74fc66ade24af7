/*
 * Checks login by pairing code once the operator data asks for it: a wrong code keeps Login_Pair
 * open with an error dialog. The household's own code then finishes the screen with OK and a
 * success flag, and start-up continues to the channel overview.
 */
package com.lormeno.twintv.application2;

import static com.lormeno.twintv.AppDriver.click;
import static com.lormeno.twintv.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.ChannelOverview;
import com.lormeno.twintv.vini.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging in with a pairing code when the operator's login mode asks for one. */
@RunWith(RobolectricTestRunner.class)
public class LoginPairTest {

    /**
     * This is the opening of the operator data's configuration element. Appending text after it
     * adds an attribute, and LoginGuestTest reuses it for the same edit.
     */
    static final String CONFIGURATION = "<Configuration id=\"CFG\" x=\"170\"";

    @Test
    public void aWrongCodeShowsTheErrorAndTheHouseholdsCodeLogsIn() throws Exception {
        AppDriver app = new AppDriver();
        app.server.editOperatorData("operator.xml", CONFIGURATION, CONFIGURATION + " authenticateMode=\"pairingCode\"");
        Login_Pair pair = (Login_Pair) app.startUpTo(Login_Pair.class);
        AppDriver.assertNoErrLabel(pair.getWindow().getDecorView());
        // The latest dialog is kept before the attempt, so a new error dialog is recognised
        // because it is a different object.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        type(pair, R.id.page_edit, "000000");
        click(pair, R.id.page_ok);
        // The wrong code brings up a new dialog while the pairing screen stays open for another
        // try.
        assertTrue(app.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 30000));
        assertFalse(pair.isFinishing());
        type(pair, R.id.page_edit, app.server.household().getProperty("pairingCode"));
        click(pair, R.id.page_ok);
        assertTrue(app.pumpUntil(pair::isFinishing, 30000));
        assertEquals(Activity.RESULT_OK, shadowOf(pair).getResultCode());
        // Besides RESULT_OK, the result carries the LoginSucceeded extra set to true, and the
        // false default makes a missing extra fail.
        assertTrue(shadowOf(pair).getResultIntent().getBooleanExtra("com.lormeno.twintv.LoginSucceeded", false));
        app.deliverResult(pair);
        assertTrue(app.continueStartUp(null) instanceof ChannelOverview);
    }
}
