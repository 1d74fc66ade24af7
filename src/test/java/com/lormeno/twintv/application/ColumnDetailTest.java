package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data2.content.TitleBarStyle;
import com.lormeno.twintv.ui.dialogs.ChannelSelectorDialog;
import com.lormeno.twintv.vini.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * J14: the column detail screen opened on a channel, as Action.execute opens a TDetailedChannelScrn
 * screen (no Action of the operator data names it, so the test builds the path and intent the
 * Action builds, the screen taking the navigator's actions as the parser gives them). A row per
 * channel, the channel's row chosen, the catalog spinner; the channel selector picks another row.
 * (A row's day columns are built from the channel name as a zw: reference; the stand-in channels'
 * name is their catch-up address, so the columns stay unbuilt.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class ColumnDetailTest {

    @Test
    public void channelOpensItsRowAndTheSelectorPicksAnother() throws Exception {
        AppDriver app = new AppDriver();
        TwinTVBaseActivity start = (TwinTVBaseActivity) app.startUp();
        BrowsePath channels = start.getCurrentScreen();
        ContentCatalog screen = new ContentCatalog("S6", "ColumnDetail", "TDetailedChannelScrn");
        screen.setAssets(channels.getSection().getAssets());
        screen.setEvents(channels.getSection().getEvents());
        screen.setSeries(channels.getSection().getSeries());
        BrowsePath path = new BrowsePath(screen, channels.getRoot());
        path.push(1);
        int action = TwinTVBaseActivity.nextActionId();
        TwinTVBaseActivity.putPendingAction(action, path);
        ColumnDetail detail = app.launch(ColumnDetail.class, new Intent(start, ColumnDetail.class).putExtra("actionCtr", action));
        app.pumpUntil(() -> detail.catalogView != null, 5000);

        // a row per channel, the channel's row current; a channel leaf without screen settings gets the catalog spinner
        assertEquals(4, detail.catalogView.getAdapter().getCount());
        assertEquals(1, detail.currentRow);
        assertEquals(TitleBarStyle.CatalogSpinner, detail.titleBarStyle);
        AppDriver.assertNoErrLabel(detail.getWindow().getDecorView());
        assertTrue(detail.findViewById(R.id.page_catalogspinner_left).isEnabled()
                && detail.findViewById(R.id.page_catalogspinner_right).isEnabled());

        // the spinner opens the selector over the channels; picking the last one makes it the row
        detail.findViewById(R.id.page_selectcatalog).performClick();
        app.pump(300);
        ChannelSelectorDialog selector = (ChannelSelectorDialog) ShadowDialog.getLatestDialog();
        ListView list = selector.findViewById(R.id.d_popover_list);
        assertEquals(4, list.getAdapter().getCount());
        AppDriver.assertNoErrLabel(selector.getWindow().getDecorView());
        list.getChildAt(3).performClick();
        assertFalse(selector.isShowing());
        assertEquals(3, detail.currentRow);
        assertTrue(detail.findViewById(R.id.page_catalogspinner_left).isEnabled());
        assertFalse(detail.findViewById(R.id.page_catalogspinner_right).isEnabled());
    }
}
