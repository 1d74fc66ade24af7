package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.vini.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J19: the title bar's search and voice search stay off without the fSearch licence. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarSearchTest {

    @Test
    public void searchIsRefusedWithoutTheLicensedFeature() throws Exception {
        AppDriver app = new AppDriver();
        Activity start = app.startUp();
        app.pump(500);
        // no licensed-features file: fSearch is refused, so no search popup is made and the
        // search and voice buttons are hidden
        assertEquals(View.GONE, start.findViewById(R.id.page_search).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.page_speech).getVisibility());
        AppDriver.assertNoErrLabel(start.getWindow().getDecorView());
        Dialog before = ShadowDialog.getLatestDialog();
        ((View.OnClickListener) start).onClick(start.findViewById(R.id.page_search));
        app.pump(100);
        assertSame("the search key opens nothing", before, ShadowDialog.getLatestDialog());
    }
}
