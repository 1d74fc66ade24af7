/*
 * Loads the shipped twintv.cfg from the assets and turns on options.menu_visible. The result is
 * written into Settings2's private static config field before startUp, so the app reads the edited
 * copy. The test then checks that the menu list replaces the title bar's menu button, opens Movies
 * and More from the list, and taps a row in More. The @After method clears the field again.
 */
package com.lormeno.twintv.ui.views.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.MenuMore;
import com.lormeno.twintv.application2.HMultiPane;
import com.lormeno.twintv.application2.MatrixScreen;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.vini.R;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The menu bar, turned on as an operator's twintv.cfg would (options.menu_visible; the shipped
 * one leaves it off and shows the title bar's menu button), shows the operator menu on the start
 * screen as far as it fits, the rest under More; a tap runs the item's action.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistentMenuTest {

    @Test
    public void menuItemOpensTheScreenOfItsAction() throws Exception {
        AppDriver app = new AppDriver();
        Properties cfg = new Properties();
        // try-with-resources closes the asset stream even if loading fails.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("twintv.cfg")) {
            cfg.load(in);
        }
        cfg.setProperty("options.menu_visible", "true");
        // config is static, so it is set with a null receiver. This has to happen before startUp
        // reads it.
        config().set(null, cfg);
        Activity start = app.startUp();
        assertEquals(View.VISIBLE, start.findViewById(R.id.menu_list).getVisibility());
        // With the bar on, menu_list is visible and page_menu is gone.
        assertEquals(View.GONE, start.findViewById(R.id.page_menu).getVisibility());
        // Three operator items fit in the bar, and the last slot goes to More.
        assertEquals("[Channels, Guide, Movies, More]", titles((ViewGroup) start.findViewById(R.id.menu_list)).toString());
        AppDriver.assertNoErrLabel(start.findViewById(R.id.menu_list));

        Activity next = app.openFromMenu(start, "Movies");
        assertTrue(String.valueOf(next), next instanceof MatrixScreen);
        // the matrix loads the Movies catalog (the VOD root node) from the VOD server
        assertTrue(app.pumpUntil(() -> app.server.getRequests().toString().contains("/vodnode_root_"), 10000));

        // More lists the entries that did not fit; one of them opens its screen
        Activity more = app.openFromMenu(start, "More");
        assertTrue(String.valueOf(more), more instanceof MenuMore);
        ListView rows = more.findViewById(R.id.page_listview);
        // These rows are the entries that did not fit in the bar.
        assertEquals("[Help, Home, Promotions, Column detail, Settings, Recommended]", titles(rows).toString());
        AppDriver.assertNoErrLabel(more.getWindow().getDecorView());
        // Clicking row 0, Help, finishes More and starts the screen of that item's action.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(more.isFinishing());
        Activity help = app.followNext(10000);
        assertTrue(String.valueOf(help), help instanceof HMultiPane);
    }

    /** Later tests read the shipped twintv.cfg again. */
    @After
    public void shippedConfig() throws Exception {
        // Writing null drops the edited copy.
        config().set(null, null);
    }

    private static Field config() throws Exception {
        // Reflection on the private static field is used both to set it and to clear it.
        Field config = Settings2.class.getDeclaredField("config");
        config.setAccessible(true);
        return config;
    }

    /**
     * Each child's menu_title is read, so every child must contain one or getText throws.
     */
    private static List<String> titles(ViewGroup menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.add(((TextView) menu.getChildAt(i).findViewById(R.id.menu_title)).getText().toString());
        }
        return titles;
    }
}
