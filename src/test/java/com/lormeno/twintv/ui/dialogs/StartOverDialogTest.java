/*
 * Grants the catch-up and restart features, starts the app and taps the catch-up button of the
 * first channel cell in the start screen's grid. It then reads the StartOverDialog's fields
 * directly: daysBack, selectedDay, dayViews and listView. The checks cover the default day,
 * switching days, the search box replacing the list adapter, and closing through the close button.
 */
package com.lormeno.twintv.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.ui.adapter.EpgHeaderItem;
import com.lormeno.twintv.vini.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start-over browser behind a channel's catch-up button: days, day switch, title search. */
@RunWith(RobolectricTestRunner.class)
public class StartOverDialogTest {

    @Test
    public void catchUpButtonOpensTheDayBrowser() throws Exception {
        AppDriver app = new AppDriver();
        app.server.grantFeature(FeatureName.fCatchupTV.name(), FeatureName.fRestartTV.name());
        Activity start = app.startUp();
        // The button is taken from the grid's first child, so at least one channel cell must
        // already be laid out.
        View catchup = ((GridView) start.findViewById(R.id.page_gridview)).getChildAt(0)
                .findViewById(R.id.epgchannelview_btn_catchup);
        // a channel cell refreshes its catch-up button once it is drawn
        app.screenshotsTo(new File("/tmp/startover-shots")).screenshot(start);
        app.pump(200);
        assertEquals(View.VISIBLE, catchup.getVisibility());

        catchup.performClick();
        app.pump(500);
        StartOverDialog dialog = (StartOverDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AppDriver.assertNoErrLabel(dialog.getWindow().getDecorView());
        // three days back: the four days end today, today chosen; each day is a header and its programmes,
        // none here: the guide's content provider queries a table whose name is blank (SqlDbProvider.java:40)
        assertEquals(-3, dialog.daysBack);
        assertEquals(3, dialog.selectedDay);
        assertEquals(Application.getString(UiString.dateTimeToday), dialog.dayViews[3].getText().toString());
        assertTrue(dialog.dayViews[3].isSelected());
        assertTrue(dialog.listView.getAdapter().getItem(0) instanceof EpgHeaderItem);
        // A count of 1 means the list holds only the day header.
        assertEquals(1, dialog.listView.getAdapter().getCount());

        // Clicking the first day view selects it and moves the selection off today.
        dialog.dayViews[0].performClick();
        assertEquals(0, dialog.selectedDay);
        assertTrue(dialog.dayViews[0].isSelected() && !dialog.dayViews[3].isSelected());

        // title search rebuilds the chosen day's list, the day strip stays
        ListAdapter before = dialog.listView.getAdapter();
        ((EditText) dialog.findViewById(R.id.d_popover_search)).setText("news");
        // Setting the search text installs a new adapter, so it must differ from the one saved
        // before.
        assertNotSame(before, dialog.listView.getAdapter());
        assertTrue(dialog.listView.getAdapter().getItem(0) instanceof EpgHeaderItem);
        assertEquals(View.VISIBLE, dialog.dayViews[0].getVisibility());

        // The close button must dismiss the dialog.
        dialog.findViewById(R.id.d_popover_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
