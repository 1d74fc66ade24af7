/*
 * Starts the app up to its start screen and draws the whole window once into an off-screen bitmap.
 * It then pumps the main loop until four channel titles are visible in the grid, and checks their
 * order. pumpUntil re-runs the collecting lambda on each try, so the list is cleared every time
 * and holds only the last pass.
 */
package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start screen is the channel overview grid, one cell per channel of the root catalog. */
@RunWith(RobolectricTestRunner.class)
public class ChannelOverviewTest {

    @Test
    public void startScreenShowsTheChannelGrid() throws Exception {
        AppDriver app = new AppDriver();
        Activity screen = app.startUp();
        assertTrue(screen instanceof ChannelOverview);
        GridView grid = screen.findViewById(R.id.page_gridview);
        List<String> shown = new ArrayList<>();
        // the host draws the screen; each cell's first draw posts the refresh that shows its channel's name
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout; a zero width or height would make
        // createBitmap throw.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        app.pumpUntil(() -> {
            shown.clear();
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView title = grid.getChildAt(i).findViewById(R.id.item_title);
                // A title counts only once it is shown and has text, so cells still waiting for
                // their refresh are skipped.
                if (title.isShown() && title.getText().length() > 0) {
                    shown.add(title.getText().toString());
                }
            }
            return shown.size() == 4;
        }, 5000);
        assertTrue("grid has no room", grid.getHeight() > 0);
        assertEquals(Arrays.asList("Stand-in One", "Stand-in News", "Stand-in Premium", "Stand-in Radio"), shown);
        AppDriver.assertNoErrLabel(screen.getWindow().getDecorView());
    }
}
