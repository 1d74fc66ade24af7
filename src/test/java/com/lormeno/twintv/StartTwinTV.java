/*
 * Runs a full start-up through AppDriver, which records every activity it opened in its opened
 * list. It then checks that the final screen is a ChannelOverview and that each channel cell in
 * its grid shows its media item's display name as its title text. The route is printed first, so a
 * failed run shows which screens it passed through.
 */
package com.lormeno.twintv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import com.lormeno.twintv.application.ChannelOverview;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.vini.R;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the app from Splash against the stand-ins, answers the
 * start-up screens as a user would, runs until the start screen is open, prints the activities it
 * passed through and saves a screenshot of each, once drawn, to target/start/; the start screen
 * shows its channels' names.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTwinTV {

    @Test
    public void startUpOpensTheStartScreen() throws Exception {
        // Screenshots go under target/start, relative to the working directory of the test run.
        AppDriver app = new AppDriver().screenshotsTo(new File("target/start"));
        Activity screen = app.startUp();
        List<String> passed = new ArrayList<>();
        for (Activity a : app.opened) {
            passed.add(a.getClass().getSimpleName());
        }
        System.out.println("Start-up passed through: " + String.join(" -> ", passed));
        // the operator's start screen (StartScreen of its Configuration) is the channel overview
        assertTrue("no start screen opened after " + passed, screen instanceof ChannelOverview);
        // The first activity that was opened must already be finishing once start-up has reached
        // the start screen.
        assertTrue(app.opened.get(0).isFinishing());
        // and, drawn, it shows its channels' names (as its picture does)
        List<EpgChannelView> cells = new ArrayList<>();
        // findAll walks the grid's view tree and collects every EpgChannelView into cells.
        AppDriver.findAll(screen.findViewById(R.id.page_gridview), EpgChannelView.class, cells);
        List<String> names = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        for (EpgChannelView cell : cells) {
            // String.valueOf turns a null display name into the text "null", so a missing name
            // fails the comparison instead of throwing.
            names.add(String.valueOf(cell.getMediaItem().getDisplayName()));
            shown.add(((TextView) cell.findViewById(R.id.item_title)).getText().toString());
        }
        // An empty grid would make the two lists equal, so emptiness is rejected first.
        assertFalse(names.isEmpty());
        assertEquals(names, shown);
    }
}
