package com.lormeno.twintv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.lormeno.twintv.application.LanguageSelection;
import com.lormeno.twintv.application.Login;
import com.lormeno.twintv.application.MasterPincode;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application2.OptInScreen;
import com.lormeno.twintv.vini.R;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app from Splash against the stand-ins, answers the
 * start-up screens as a user would, runs until the start screen is open, prints the activities it
 * passed through and saves a screenshot of each to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTwinTV {

    @Test
    public void startUpOpensTheStartScreen() throws Exception {
        AppDriver app = new AppDriver().screenshotsTo(new File("target/start"));
        Activity screen = app.launch(Splash.class);
        List<String> passed = new ArrayList<>();
        passed.add(screen.getClass().getSimpleName());
        while (passed.size() < 20 && (screen = app.followNext(60000)) != null) {
            passed.add(screen.getClass().getSimpleName());
            if (screen instanceof Login) {
                AppDriver.type(screen, R.id.page_edit1, app.server.household().getProperty("userName"));
                AppDriver.type(screen, R.id.page_edit2, app.server.household().getProperty("password"));
                AppDriver.click(screen, R.id.page_ok);
            } else if (screen instanceof OptInScreen) {
                AppDriver.click(screen, R.id.page_ok);
            } else if (screen instanceof MasterPincode) {
                AppDriver.type(screen, R.id.page_edit1, "1234");
                AppDriver.type(screen, R.id.page_edit2, "1234");
                AppDriver.click(screen, R.id.page_ok);
            } else if (screen instanceof LanguageSelection) {
                AppDriver.click(screen, R.id.page_ok);
            } else {
                break;
            }
            final Activity answered = screen;
            app.pumpUntil(answered::isFinishing, 30000);
            app.deliverResult(answered);
        }
        System.out.println("Start-up passed through: " + String.join(" -> ", passed));
        assertNotNull("no start screen opened after " + passed, screen);
        assertTrue(app.opened.get(0).isFinishing());
    }
}
