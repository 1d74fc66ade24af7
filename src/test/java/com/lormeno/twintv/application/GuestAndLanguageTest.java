/*
 * Edits the server's operator data files before start-up, drives start-up to a chosen activity and
 * acts on it. It then hands that activity's result back to AppDriver and continues start-up. The
 * guest test turns on anonymous use with a guest account. The language test makes French the
 * default among three supported languages, picks the second row, and expects a fresh start through
 * Splash.
 */
package com.lormeno.twintv.application;

import static com.lormeno.twintv.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.vini.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guest button of Login and the choice of the UI language at start. */
@RunWith(RobolectricTestRunner.class)
public class GuestAndLanguageTest {

    @Test
    public void theGuestButtonLogsInWithTheOnlyGuestAccount() throws Exception {
        AppDriver app = new AppDriver();
        app.server.editOperatorData("operator.xml", "anonymousUsageAllowed=\"false\"", "anonymousUsageAllowed=\"true\"");
        // The guest password is the household's own password, taken from the server's household
        // properties.
        app.server.editOperatorData("operator.xml", "anonymous=\"false\"/>", "anonymous=\"true\" anonymousUsername=\"demo\""
                + " anonymousPassword=\"" + app.server.household().getProperty("password") + "\"/>");
        Login login = (Login) app.startUpTo(Login.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.page_guestlogin).getVisibility());
        AppDriver.assertNoErrLabel(login.getWindow().getDecorView());
        click(login, R.id.page_guestlogin);
        // This allows up to 30 seconds of pumping for the guest login to finish the screen.
        assertTrue(app.pumpUntil(login::isFinishing, 30000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The result is handed back before continueStartUp, which then goes on to the start
        // screen.
        app.deliverResult(login);
        assertTrue(app.continueStartUp(null) instanceof ChannelOverview);
    }

    @Test
    public void aLanguageTheOperatorDoesNotOfferIsChosenAgain() throws Exception {
        AppDriver app = new AppDriver();
        app.server.editOperatorData("languages.xml", "defaultLanguage=\"eng\" supportedLanguages=\"eng,nld\"",
                "defaultLanguage=\"fra\" supportedLanguages=\"fra,eng,nld\"");
        LanguageSelection selection = (LanguageSelection) app.startUpTo(LanguageSelection.class);
        LinearLayout languages = (LinearLayout) selection.findViewById(R.id.page_languages);
        // a row per language the operator offers, named in the current language
        assertEquals("English", ((TextView) languages.getChildAt(0)).getText().toString());
        assertEquals("Dutch", ((TextView) languages.getChildAt(1)).getText().toString());
        AppDriver.assertNoErrLabel(selection.getWindow().getDecorView());
        // Clicking the second row, Dutch, selects it. OK then confirms, which finishes the screen
        // and stores nld in the profile.
        languages.getChildAt(1).performClick();
        click(selection, R.id.page_ok);
        assertTrue(selection.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        assertEquals("nld", SessionData.getInstance().getProfile().getLanguage());
        app.deliverResult(selection);
        // the app starts again in the chosen language
        assertTrue(app.continueStartUp(null) instanceof Splash);
        Activity start = app.continueStartUp(null);
        assertTrue(start instanceof ChannelOverview);
        // the start screen reads its labels from the Dutch operator file
        assertTrue(app.server.getRequests().stream().anyMatch(r -> r.matches("GET /web/1/xml/out_\\w+_\\w+_nld\\.zip")));
        assertEquals("Meer", ((TextView) AppDriver.menuItem(start, "Meer").findViewById(R.id.menu_title)).getText().toString());
        AppDriver.assertNoErrLabel(start.getWindow().getDecorView());
    }
}
