/*
 * Checks guest login by rewriting the operator data before start-up, so that pairing is required,
 * anonymous use is allowed and two anonymous communities exist. Start-up then stops at
 * Login_Guest. The test first checks that cancelling the pairing screen keeps the guest screen. It
 * then goes through the community choice, where each OK result is delivered back in turn,
 * Login_Anonymous to Login_Guest and Login_Guest to start-up, which then reaches the channel
 * overview.
 */
package com.lormeno.twintv.application2;

import static com.lormeno.twintv.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.ChannelOverview;
import com.lormeno.twintv.vini.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guest login where the operator allows it, through Login_Guest and the community choice. */
@RunWith(RobolectricTestRunner.class)
public class LoginGuestTest {

    @Test
    public void theGuestPicksACommunityAndIsLoggedInWithItsAccount() throws Exception {
        AppDriver app = new AppDriver();
        // The household's real password is read first, so the added Guests community can log in
        // with a working account.
        String password = app.server.household().getProperty("password");
        // Adding authenticateMode after the configuration's opening makes pairing the login mode,
        // which is what the page_login button leads to.
        app.server.editOperatorData("operator.xml", LoginPairTest.CONFIGURATION,
                LoginPairTest.CONFIGURATION + " authenticateMode=\"pairingCode\"");
        app.server.editOperatorData("operator.xml", "anonymousUsageAllowed=\"false\"", "anonymousUsageAllowed=\"true\"");
        // The community entry ending in anonymous="false" becomes anonymous and is followed by a
        // second one, Guests. Only Guests carries credentials the server accepts.
        app.server.editOperatorData("operator.xml", "anonymous=\"false\"/>",
                "anonymous=\"true\" anonymousUsername=\"nobody\" anonymousPassword=\"none\"/>\n"
                + "<Community id=\"C2\" x=\"22\" name=\"Guests\" title=\"Guests\" defaultLanguage=\"eng\" anonymous=\"true\""
                + " anonymousUsername=\"demo\" anonymousPassword=\"" + password + "\"/>");
        Login_Guest guest = (Login_Guest) app.startUpTo(Login_Guest.class);
        AppDriver.assertNoErrLabel(guest.getWindow().getDecorView());
        // cancelling the pairing screen leaves the guest screen open
        click(guest, R.id.page_login);
        Activity pair = app.followNext(30000);
        assertTrue(pair instanceof Login_Pair);
        click(pair, R.id.page_cancel);
        app.deliverResult(pair);
        // The cancelled pairing result is delivered, yet the guest screen stays open to offer the
        // other login.
        assertFalse(guest.isFinishing());
        click(guest, R.id.page_guestlogin);
        Login_Anonymous choice = (Login_Anonymous) app.followNext(30000);
        LinearLayout communities = (LinearLayout) choice.findViewById(R.id.page_communities);
        // Two entries confirm that both the edited community and the added one are offered.
        assertEquals(2, communities.getChildCount());
        AppDriver.assertNoErrLabel(choice.getWindow().getDecorView());
        // The choice is made by label, not by position, so the order of the entries does not
        // matter.
        for (int i = 0; i < communities.getChildCount(); i++) {
            if ("Guests".equals(((TextView) communities.getChildAt(i)).getText().toString())) {
                communities.getChildAt(i).performClick();
            }
        }
        click(choice, R.id.page_ok);
        assertTrue(app.pumpUntil(choice::isFinishing, 30000));
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        app.deliverResult(choice);
        // Delivering the choice's OK finishes the guest screen with OK, and that result is what
        // start-up waits for.
        assertTrue(guest.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guest).getResultCode());
        app.deliverResult(guest);
        assertTrue(app.continueStartUp(null) instanceof ChannelOverview);
    }
}
