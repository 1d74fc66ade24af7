/*
 * Points the household, licensing, playback and zw:channels media keys of the app's config at
 * EspialHandler, then starts at the Login screen and logs in twice. The replacement config is
 * written into Settings2's static config field by reflection, and an @After method sets the field
 * back to null. errorShown links the two logins: it waits for an alert that differs from a given
 * earlier one, checks its text, closes it and returns it as the baseline for the next wait. The
 * final checks read the server's request log, the Login activity and the handler's household.
 */
package com.lormeno.twintv.data2.handlers;

import static com.lormeno.twintv.AppDriver.click;
import static com.lormeno.twintv.AppDriver.type;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.Login;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.vini.R;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Espial middleware, chosen as an operator's twintv.cfg would choose it (the shipped one
 * names IViewHandler), logging in from the Login screen at start-up. A wrong password is refused
 * by the authentication service; the right one stops at the blank key under which authenticate
 * reads the service's answer (EspialHandler.java:1439), before the middleware's login, so
 * channels, play URL, leases, purchases and search are never reached.
 */
@RunWith(RobolectricTestRunner.class)
public class EspialTest {

    @Test
    public void loginFromTheLoginScreenStopsAtTheAuthenticationAnswersBlankKey() throws Exception {
        AppDriver app = new AppDriver();
        // This runs before startUpTo, so start-up reads the replaced config when it picks its
        // handlers.
        chooseEspial();
        Login login = (Login) app.startUpTo(Login.class);
        type(login, R.id.page_edit1, app.server.household().getProperty("userName"));
        type(login, R.id.page_edit2, "wrong");
        click(login, R.id.page_ok);
        // The baseline is whichever alert was latest before the click, so only a dialog shown
        // after it can satisfy the wait.
        AlertDialog refused = errorShown(app, ShadowAlertDialog.getLatestAlertDialog(),
                "The user name or the password is not correct.");

        type(login, R.id.page_edit2, app.server.household().getProperty("password"));
        click(login, R.id.page_ok);
        // Passing the first error as the baseline matters: it stays the latest alert until a new
        // one appears, and would otherwise match at once.
        errorShown(app, refused, "(0)");
        String requests = app.server.getRequests().toString();
        // The expected text puts username before password in the query, so a change in parameter
        // order fails this check.
        assertTrue(requests.contains("Authenticate?&username=" + app.server.household().getProperty("userName")
                + "&password=" + app.server.household().getProperty("password")));
        assertFalse("the middleware's login is never asked", requests.contains("cmd=login"));
        // The Login activity staying open and the handler holding no household both show that the
        // login did not complete.
        assertFalse(login.isFinishing());
        assertNull(EspialHandler.getInstance().getHousehold());
    }

    /** The asset's twintv.cfg with the handler keys set to EspialHandler, as its comment says. */
    private static void chooseEspial() throws Exception {
        Properties cfg = new Properties();
        // The shipped asset is loaded first, so every other key keeps its value and only the four
        // handler keys change; try-with-resources closes the asset stream.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("twintv.cfg")) {
            cfg.load(in);
        }
        // The bracketed key is an ordinary property name, and the brackets are part of it.
        for (String key : new String[] {"HouseholdInterface", "LicensingInterface", "PlaybackInterface",
                "MediaInterface[zw:channels]"}) {
            cfg.setProperty(key, "EspialHandler");
        }
        setConfig(cfg);
    }

    /** Later tests read the shipped twintv.cfg again (their start-up's session reset drops these handlers). */
    @After
    public void shippedConfig() throws Exception {
        setConfig(null);
    }

    private static void setConfig(Properties cfg) throws Exception {
        // getDeclaredField reaches the field even though it is private, and set is given null as
        // the target because the field is static; renaming the field makes this throw
        // NoSuchFieldException.
        Field config = Settings2.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, cfg);
    }

    /** Waits for a new error dialog whose message holds the text, and closes it. */
    private static AlertDialog errorShown(AppDriver app, AlertDialog before, String text) {
        // The wait needs a dialog that is both new and showing, and it allows 30 s because the
        // answer comes back over the network.
        assertTrue(app.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, error);
        // The actual message is passed as the assertion's message, so a failure shows the text
        // that did appear.
        assertTrue(shadowOf(error).getMessage().toString(), shadowOf(error).getMessage().toString().contains(text));
        // Pressing the positive button closes the alert, so the next typing and click reach the
        // Login screen instead of the dialog.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return error;
    }
}
