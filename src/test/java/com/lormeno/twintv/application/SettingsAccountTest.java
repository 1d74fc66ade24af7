package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.vini.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: the account page's log out resets the account and restarts at the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest {

    @Test
    public void logoutForgetsTheAccountAndAsksForALoginAgain() throws Exception {
        AppDriver app = new AppDriver();
        assertNotNull(app.startUp());
        Activity account = app.launch(SettingsAccount.class);
        AppDriver.assertNoErrLabel(account.getWindow().getDecorView());
        AppDriver.click(account, R.id.page_ok);

        Activity splash = app.followNext(10000);
        assertNotNull("no restart after log out", splash);
        assertEquals(Splash.class, splash.getClass());
        assertNull(Settings2.getPersistent("iView.userName", null));
        assertNull(Settings2.getPersistent("iView.householdId", null));
        Activity login = app.followNext(60000);
        assertNotNull(login);
        assertEquals(Login.class, login.getClass());
    }
}
