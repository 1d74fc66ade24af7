/*
 * Checks that the menu bar's Home opens NewHomeScreen, whose content grid begins with the home
 * catalog's three channels in name order, under the title Home.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The menu bar's Home opens the tile grid of the operator's home catalog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp") // wide enough for every entry of the menu bar
public class NewHomeScreenTest {

    @Test
    public void homeShowsATileForEachItemOfItsCatalog() throws Exception {
        AppDriver app = new AppDriver();
        Activity start = app.startUp();
        Activity home = app.openFromMenu(start, "Home");
        assertTrue(String.valueOf(home), home instanceof NewHomeScreen);
        ViewGroup tiles = home.findViewById(R.id.content);
        // Tiles are added asynchronously, so the poll waits until at least the three channel tiles
        // exist.
        assertTrue(app.pumpUntil(() -> tiles.getChildCount() >= 3, 10000));

        // the catalog's channels first, by name; the grid's other cells are filled after them
        List<String> names = new ArrayList<>();
        // Only the first three cells are read, because the cells after the channels are not part
        // of the check.
        for (int i = 0; i < 3; i++) {
            names.add(String.valueOf(((ItemView) tiles.getChildAt(i)).getMediaItem().getDisplayName()));
        }
        assertEquals("[Stand-in News, Stand-in One, Stand-in Premium]", names.toString());
        assertEquals("Home", ((android.widget.TextView) home.findViewById(R.id.page_title)).getText().toString());
        AppDriver.assertNoErrLabel(home.getWindow().getDecorView());
    }
}
