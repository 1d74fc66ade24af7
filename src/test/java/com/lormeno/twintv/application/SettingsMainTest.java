package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.ui.dialogs.PincodePopup;
import com.lormeno.twintv.vini.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** SettingsMain lists the pages and opens each; the master PIN page is behind the PIN. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMainTest {

    private AppDriver app;

    /** The visible menu items of SettingsMain, in menu order, with their index. */
    private static List<View> items(SettingsMain main) {
        ViewGroup list = (ViewGroup) ((ViewGroup) main.getSupportFragmentManager()
                .findFragmentById(R.id.page_fragment).getView()).getChildAt(0);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getId() != R.id.page_text) {
                items.add(list.getChildAt(i));
            }
        }
        return items;
    }

    /** Starts the app and opens Settings from the start screen's menu. */
    private SettingsMain openSettings() throws Exception {
        app = new AppDriver();
        return (SettingsMain) app.openFromMenu(app.startUp(), "Settings");
    }

    /** Enters pin into the PIN popup shown by the click on the master PIN item; OK. */
    private PincodePopup enterPin(SettingsMain main, String pin) {
        items(main).get(2).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue("no PIN popup", latest instanceof PincodePopup && latest.isShowing());
        AppDriver.enterPin(latest, pin);
        app.pump(100);
        return (PincodePopup) latest;
    }

    @Test
    public void eachVisiblePageOpensFromTheMenu() throws Exception {
        SettingsMain main = openSettings();
        Class<?>[] pages = {SettingsLanguageSelection.class, SettingsAccount.class, SettingsChangeMasterPin.class,
                SettingsViewOptions.class, SettingsTermsAndConditions.class, SettingsDiagnosticsAndAnalytics.class,
                SettingsAbout.class, SettingsWebsockets.class};
        List<View> items = items(main);
        assertEquals(pages.length, items.size());
        AppDriver.assertNoErrLabel(main.getWindow().getDecorView());
        // an audio language that the profile no longer offers does not stop the language page
        Settings2.setPersistent("selectedFirstAudioLanguage", "fra");
        int opened = 0;
        for (int i = 0; i < pages.length; i++) {
            if (i == 2 || items.get(i).getVisibility() != View.VISIBLE) {
                continue;
            }
            items.get(i).performClick();
            Activity page = app.followNext(5000);
            assertNotNull("no page for item " + i, page);
            assertEquals(pages[i], page.getClass());
            assertNotNull(page.findViewById(R.id.page_fragment));
            AppDriver.assertNoErrLabel(page.getWindow().getDecorView());
            if (i == 0) {
                // the UI language by its name
                assertEquals("English", ((TextView) page.findViewById(R.id.page_settings_selected)).getText().toString());
                // Reset sets the audio and subtitle languages back and says so
                page.findViewById(R.id.page_reset).performClick();
                assertEquals("The audio and subtitle languages are set back to their defaults.",
                        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
            }
            opened++;
        }
        assertTrue("account and about at least", opened >= 2);
        assertEquals(View.VISIBLE, items.get(1).getVisibility());
    }

    @Test
    public void masterPinPageOpensOnlyWithThePinAndLocksAfterThreeWrongOnes() throws Exception {
        SettingsMain main = openSettings();
        String pin = app.server.household().getProperty("pinCode");
        enterPin(main, pin);
        Activity page = app.followNext(5000);
        assertNotNull(page);
        assertEquals(SettingsChangeMasterPin.class, page.getClass());
        AppDriver.assertNoErrLabel(page.getWindow().getDecorView());
        // an empty PIN is too short; two different ones do not match
        page.findViewById(R.id.page_ok).performClick();
        assertEquals("The PIN has four digits.", ShadowToast.getTextOfLatestToast());
        AppDriver.type(page, R.id.page_edit1, "4321");
        AppDriver.type(page, R.id.page_edit2, "4312");
        page.findViewById(R.id.page_ok).performClick();
        assertEquals("The PIN codes do not match.", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 3; i++) {
            enterPin(main, "0000");
        }
        assertEquals(null, app.followNext(500));
        // locked: the menu item now shows the locked message instead of the PIN popup
        items(main).get(2).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Too many wrong PIN codes. Try again in ten minutes.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // the lock ends after ten minutes
        ShadowSystemClock.advanceBy(Duration.ofSeconds(601));
        items(main).get(2).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PincodePopup);
        ShadowDialog.getLatestDialog().findViewById(R.id.d_pincode_cancel).performClick();
        assertEquals(null, app.followNext(500));
    }

    /** The session has expired and the automatic re-login fails (the password changed): the PIN change is not reported as done. */
    @Test
    public void masterPinChangeFailsWhenTheSessionCannotBeRenewed() throws Exception {
        SettingsMain main = openSettings();
        enterPin(main, app.server.household().getProperty("pinCode"));
        Activity page = app.followNext(5000);
        app.server.expireSessions();
        app.server.household().setProperty("password", "changed");
        AppDriver.type(page, R.id.page_edit1, "4321");
        AppDriver.type(page, R.id.page_edit2, "4321");
        page.findViewById(R.id.page_ok).performClick();
        assertTrue(app.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("The master PIN could not be changed.", ShadowToast.getTextOfLatestToast());
    }
}
