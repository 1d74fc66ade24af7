/*
 * Robolectric test that opens the account page through Settings and logs out. It checks that the
 * app restarts at Splash with the stored user name and household id gone, and that it then moves
 * on to Login.
 */
package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account page, reached from the start screen's menu through Settings: its log out resets
 * the account and restarts at the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest {

    @Test
    public void logoutForgetsTheAccountAndAsksForALoginAgain() throws Exception {
        AppDriver app = new AppDriver();
        Activity main = app.openFromMenu(app.startUp(), "Settings");
        List<TextView> labels = new ArrayList<>();
        AppDriver.findAll(main.getWindow().getDecorView(), TextView.class, labels);
        // The account entry is found by its text, which is the UI string settingsAccountTitle;
        // get() fails the test if no label matches.
        labels.stream().filter(l -> Application.getString(UiString.settingsAccountTitle).equals(l.getText().toString()))
                .findFirst().get().performClick();
        Activity account = app.followNext(5000);
        assertEquals(SettingsAccount.class, account.getClass());
        AppDriver.assertNoErrLabel(account.getWindow().getDecorView());
        // OK on the account page is the log-out action.
        AppDriver.click(account, R.id.page_ok);

        Activity splash = app.followNext(10000);
        assertNotNull("no restart after log out", splash);
        assertEquals(Splash.class, splash.getClass());
        // Both stored keys read null once the restart has begun.
        assertNull(Settings2.getPersistent("iView.userName", null));
        assertNull(Settings2.getPersistent("iView.householdId", null));
        // Splash is given up to 60000 ms to move on to the login screen.
        Activity login = app.followNext(60000);
        assertNotNull(login);
        assertEquals(Login.class, login.getClass());
    }
}
