package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.TitleBarStyle;
import com.lormeno.twintv.ui.dialogs.ChannelSelectorDialog;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui2.views.items.HListCatalogView;
import com.lormeno.twintv.ui2.views.items.QuotaHeaderView;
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
 * Behind fNPVR and fReminders, the channel's row holds its day columns, which stay empty: the
 * guide's events are read from a table whose name the code hides (GuideCompilerHandler.java:656),
 * under a channel reference that the hidden prefixes of Channel.setUrl (Channel.java:284) and
 * Catalog.setUrl (Catalog.java:599) rewrite; so no recording or reminder shows on an event, and
 * with no recorder offered no quota header either.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class ColumnDetailTest {

    @Test
    public void channelOpensItsRowAndTheSelectorPicksAnother() throws Exception {
        AppDriver app = new AppDriver();
        app.server.grantFeature(FeatureName.fNPVR.name(), FeatureName.fReminders.name());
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

        // the channel's row: a column per guide day, yesterday to tomorrow, under the channel's own
        // header (the quota header needs a recorder, and none is offered); the days hold no events
        HListCatalogView row = AppDriver.find(detail.catalogView, HListCatalogView.class);
        assertTrue(app.pumpUntil(() -> row.getAdapter() != null && row.getAdapter().getCount() == 3, 5000));
        UiString[] days = {UiString.dateTimeYesterday, UiString.dateTimeToday, UiString.dateTimeTomorrow};
        for (int i = 0; i < days.length; i++) {
            Catalog day = (Catalog) row.getAdapter().getItem(i);
            assertTrue(day.getTitle().toString().startsWith(Application.getString(days[i]) + ": "));
            assertEquals(0, day.getFilteredChildren().size());
        }
        assertTrue(row.getHeaderView() instanceof EpgChannelView);
        assertNull(AppDriver.find(detail.catalogView, QuotaHeaderView.class));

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
