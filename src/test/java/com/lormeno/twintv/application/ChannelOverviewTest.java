package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12: the start screen is the channel overview grid, one cell per channel of the root catalog. */
@RunWith(RobolectricTestRunner.class)
public class ChannelOverviewTest {

    @Test
    public void startScreenShowsTheChannelGrid() throws Exception {
        AppDriver app = new AppDriver();
        Activity screen = app.startUp();
        assertTrue(screen instanceof ChannelOverview);
        app.pump(500);
        GridView grid = screen.findViewById(R.id.page_gridview);
        assertTrue("grid has no room", grid.getHeight() > 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            shown.add(String.valueOf(((EpgChannelView) grid.getChildAt(i)).getMediaItem().getDisplayName()));
        }
        assertEquals(Arrays.asList("Stand-in One", "Stand-in News", "Stand-in Premium", "Stand-in Radio"), shown);
        AppDriver.assertNoErrLabel(screen.getWindow().getDecorView());
    }
}
