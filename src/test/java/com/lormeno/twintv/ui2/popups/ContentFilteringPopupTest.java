package com.lormeno.twintv.ui2.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.context.CategoryFilter;
import com.lormeno.twintv.data.context.FilterMode;
import com.lormeno.twintv.ui.dialogs.PincodePopup;
import com.lormeno.twintv.ui.util.ErrorThrottle;
import com.lormeno.twintv.vini.R;
import java.lang.reflect.Field;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J20: the content filter; turning the adult filter off needs the household PIN, 3 wrong PINs lock it. */
@RunWith(RobolectricTestRunner.class)
public class ContentFilteringPopupTest {

    private AppDriver app;

    @Test
    public void adultFilterOffNeedsThePinAndLocksAfterThreeWrongOnes() throws Exception {
        app = new AppDriver();
        Activity start = app.startUp();
        // no licensed-features file: fFiltering is refused, the title bar offers no filter button
        assertEquals(View.GONE, start.findViewById(R.id.page_filtering).getVisibility());

        // the popup as the title bar's filter button builds it
        ArrayList<String[]> rows = new ArrayList<>();
        rows.add(new String[] {"LICENSE_FILTER", "ITEM"});
        rows.add(new String[] {"ADULT_FILTER", "ITEM"});
        CategoryFilter filter = new CategoryFilter("Channels", null, FilterMode.LOCAL);
        ContentFilteringPopup popup = new ContentFilteringPopup(start, rows, filter, true);
        popup.show();
        app.pump(100);
        AppDriver.assertNoErrLabel(popup.getWindow().getDecorView());

        enterPin(popup, "0000");
        assertTrue("a wrong PIN leaves the adult filter on", filter.isPrimaryEnabled());
        enterPin(popup, "1234");
        assertFalse(filter.isPrimaryEnabled());
        clickAdultRow(popup);
        assertTrue("switching it on needs no PIN", filter.isPrimaryEnabled());

        enterPin(popup, "0000");
        enterPin(popup, "1111");
        enterPin(popup, "2222");
        assertTrue(ErrorThrottle.getInstance().isLocked());
        clickAdultRow(popup);
        assertFalse("locked: no PIN prompt", ShadowDialog.getLatestDialog() instanceof PincodePopup);
        assertTrue(filter.isPrimaryEnabled());
    }

    private void clickAdultRow(ContentFilteringPopup popup) {
        ListView list = popup.findViewById(R.id.d_popover_list);
        list.performItemClick(null, 1, 1);
        app.pump(50);
    }

    private void enterPin(ContentFilteringPopup popup, String pin) {
        clickAdultRow(popup);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PincodePopup);
        for (char c : pin.toCharArray()) {
            dialog.findViewById(digit(c)).performClick();
        }
        dialog.findViewById(R.id.d_pincode_ok).performClick();
        app.pump(50);
    }

    private static int digit(char c) {
        int[] ids = {R.id.d_pincode_0, R.id.d_pincode_1, R.id.d_pincode_2, R.id.d_pincode_3, R.id.d_pincode_4,
            R.id.d_pincode_5, R.id.d_pincode_6, R.id.d_pincode_7, R.id.d_pincode_8, R.id.d_pincode_9};
        return ids[c - '0'];
    }

    @After
    public void unlock() throws Exception {
        // the lock is a static of the app; other tests of the run must not inherit it
        Field instance = ErrorThrottle.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
