/*
 * Runs the app through AppDriver with filtering licensed, opens the content filter popup from the
 * start page and works its list by row index: row 1 is the adult filter, row 0 the licence filter
 * and row 4 the News category. The result is read back from the CategoryFilter that
 * HandlerRegistry holds and from the start grid once the popup closes. The helpers clickRow and
 * enterPin share the driver and the popup's list through the two fields. unlock runs after the
 * test and resets the registry's static state.
 */
package com.lormeno.twintv.ui2.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.context.CategoryFilter;
import com.lormeno.twintv.data.context.FilterMode;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.dialogs.PincodePopup;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The title bar's content filter narrows the channel grid by category and licence; the adult
 * filter goes off only with the household PIN, and three wrong PINs lock it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentFilteringPopupTest {

    /**
     * Fields rather than locals so that clickRow and enterPin reach the same driver and the same
     * popup list as the test body.
     */
    private AppDriver app;
    private ListView rows;

    @Test
    public void filterNarrowsTheGridAndTheAdultFilterNeedsThePin() throws Exception {
        app = new AppDriver();
        app.server.grantFeature(FeatureName.fFiltering.name());
        Activity start = app.startUp();
        AppDriver.click(start, R.id.page_filtering);
        // The latest dialog shown must be the filter popup; any other dialog fails the cast and so
        // the test.
        ContentFilteringPopup popup = (ContentFilteringPopup) ShadowDialog.getLatestDialog();
        rows = popup.findViewById(R.id.d_popover_list);
        AppDriver.assertNoErrLabel(popup.getWindow().getDecorView());
        // licence filter, adult filter, the start screen's filter categories (Films, News, other)
        assertEquals("News", ((String[]) rows.getAdapter().getItem(4))[0]);
        // Read once; the assertions below query this same object, so they expect the popup to
        // change it in place.
        CategoryFilter filter = HandlerRegistry.getInstance().getCurrentState();

        // A wrong PIN, then the right one: only the second switches the adult filter off.
        enterPin("0000");
        assertTrue("a wrong PIN leaves the adult filter on", filter.isPrimaryEnabled());
        enterPin("1234");
        assertFalse(filter.isPrimaryEnabled());
        // With the filter off, clickRow opens no prompt, and enterPin would fail its PincodePopup
        // check here.
        clickRow(1);
        assertTrue("switching it on needs no PIN", filter.isPrimaryEnabled());
        // Three wrong PINs in a row. Each enterPin asserts that a PincodePopup opened, so the lock
        // must not start before the fourth click below.
        enterPin("0000");
        enterPin("1111");
        enterPin("2222");
        clickRow(1);
        assertEquals("locked: no PIN prompt", "Too many wrong PIN codes. Try again in ten minutes.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The lock leaves the filter as it was: on.
        assertTrue(filter.isPrimaryEnabled());

        // News off, and only what the household may watch: the news and the unpaid premium channel go
        clickRow(4);
        clickRow(0);
        // Closing the popup is what the grid is checked after; pumpUntil polls for up to 5000 ms
        // for exactly ch1 then ch4, in that order.
        popup.findViewById(R.id.d_popover_close).performClick();
        GridView grid = start.findViewById(R.id.page_gridview);
        assertTrue(app.pumpUntil(() -> ids(grid.getAdapter()).equals("[ch1, ch4]"), 5000));
    }

    private void clickRow(int row) {
        // The row index is passed as both position and id, and the view is null. The 50 ms pump
        // lets the work that the click posts run before the next check.
        rows.performItemClick(null, row, row);
        app.pump(50);
    }

    /**
     * Opens the prompt through the adult row, so it works only while the filter is on and not
     * locked.
     */
    private void enterPin(String pin) {
        clickRow(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PincodePopup);
        AppDriver.enterPin(dialog, pin);
        app.pump(50);
    }

    /**
     * Items that are null are skipped, and the rest must be Item. List.toString gives the form
     * "[ch1, ch4]" that the test compares against.
     */
    private static String ids(ListAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                ids.add(((Item) adapter.getItem(i)).getId());
            }
        }
        return ids.toString();
    }

    @After
    public void unlock() throws Exception {
        // the filter flags and the filter state are statics of the app: other tests of the run must
        // not inherit them
        HandlerRegistry registry = HandlerRegistry.getInstance();
        registry.toggleA = false;
        registry.toggleB = true;
        if (registry.getStateFor(FilterMode.CHANNELS) != null) {
            registry.getStateFor(FilterMode.CHANNELS).selectAll();
        }
    }
}
