package com.lormeno.twintv.application;

import static com.lormeno.twintv.AppDriver.click;
import static com.lormeno.twintv.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

/** The prompts of start-up: update (J9), terms (J7), master PIN (J8). */
@RunWith(RobolectricTestRunner.class)
public class StartUpPromptsTest {

    @Test
    public void anUpdateOpensTheMarket() throws Exception {
        AppDriver app = new AppDriver();
        app.server.setUpdate(2, 0, "A newer TwinTV");
        try {
            Splash splash = app.launch(Splash.class);
            assertTrue(app.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000));
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("A newer TwinTV", shadowOf(update).getMessage().toString());
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.pump(100);
            Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://search?q=pname:" + splash.getPackageName(), market.getDataString());
            assertTrue(splash.isFinishing());
        } finally {
            app.server.setUpdate(0, 0, null);
        }
    }

    @Test
    public void termsNotYetAgreedAreAskedFor() throws Exception {
        AppDriver app = new AppDriver();
        app.server.household().setProperty("termsAndConditionsAgreed", "");
        try {
            OptInScreen terms = (OptInScreen) app.startUpTo(OptInScreen.class);
            assertEquals("T&C", terms.getIntent().getStringExtra("mode"));
            AppDriver.assertNoErrLabel(terms.getWindow().getDecorView());
            click(terms, R.id.page_ok);
            assertTrue(app.pumpUntil(terms::isFinishing, 30000));
            assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
            app.deliverResult(terms);
            assertNotNull(app.continueStartUp(null));
        } finally {
            app.server.household().setProperty("termsAndConditionsAgreed", "True");
        }
    }

    @Test
    public void theMasterPinIsSetFromTwoMatchingEntries() throws Exception {
        AppDriver app = new AppDriver();
        app.server.household().setProperty("pinCode", "");
        try {
            MasterPincode pin = (MasterPincode) app.startUpTo(MasterPincode.class);
            AppDriver.assertNoErrLabel(pin.getWindow().getDecorView());
            type(pin, R.id.page_edit1, "4321");
            type(pin, R.id.page_edit2, "4312");
            click(pin, R.id.page_ok);
            app.pump(300);
            assertFalse(pin.isFinishing());
            type(pin, R.id.page_edit2, "4321");
            click(pin, R.id.page_ok);
            assertTrue(app.pumpUntil(pin::isFinishing, 30000));
            assertEquals("4321", app.server.household().getProperty("pinCode"));
        } finally {
            app.server.household().setProperty("pinCode", "1234");
        }
    }
}
