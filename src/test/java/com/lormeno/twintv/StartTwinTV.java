package com.lormeno.twintv;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.lormeno.twintv.application.ChannelOverview;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the app from Splash against the stand-ins, answers the
 * start-up screens as a user would, runs until the start screen is open, prints the activities it
 * passed through and saves a screenshot of each to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTwinTV {

    @Test
    public void startUpOpensTheStartScreen() throws Exception {
        AppDriver app = new AppDriver().screenshotsTo(new File("target/start"));
        Activity screen = app.startUp();
        List<String> passed = new ArrayList<>();
        for (Activity a : app.opened) {
            passed.add(a.getClass().getSimpleName());
        }
        System.out.println("Start-up passed through: " + String.join(" -> ", passed));
        // the operator's start screen (StartScreen of its Configuration) is the channel overview
        assertTrue("no start screen opened after " + passed, screen instanceof ChannelOverview);
        assertTrue(app.opened.get(0).isFinishing());
    }
}
