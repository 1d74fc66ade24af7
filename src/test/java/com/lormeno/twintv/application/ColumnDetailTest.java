/*
 * Opens the column detail screen from the start screen's menu, with the server granting the
 * recording and reminder features. It checks the channel rows, the spinner arrows and the channel
 * selector dialog. catalogView is filled after the screen opens, so the checks wait through
 * pumpUntil before reading adapters. currentRow is the state under test: the selector moves it,
 * and the arrows' enabled state follows it, with left off at the first row and right off at the
 * last.
 */
package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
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
 * The column detail screen opened from the start screen's menu on the operator's channels. A
 * row per channel, the first chosen, the catalog spinner of the screen's configuration; the
 * channel selector picks another row.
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
        // The features are granted on the server before startUp runs, so the whole start-up sees
        // them.
        app.server.grantFeature(FeatureName.fNPVR.name(), FeatureName.fReminders.name());
        ColumnDetail detail = (ColumnDetail) app.openFromMenu(app.startUp(), "Column detail");
        app.pumpUntil(() -> detail.catalogView != null, 5000);

        // a row per channel, the first current; the title bar names the channel catalog, and its spinner goes to the next row
        assertEquals(4, detail.catalogView.getAdapter().getCount());
        assertEquals(0, detail.currentRow);
        assertEquals(TitleBarStyle.CatalogSpinner, detail.titleBarStyle);
        assertEquals("AllChannels", ((TextView) detail.findViewById(R.id.page_selectcatalog)).getText().toString());
        AppDriver.assertNoErrLabel(detail.getWindow().getDecorView());
        assertTrue(!detail.findViewById(R.id.page_catalogspinner_left).isEnabled()
                && detail.findViewById(R.id.page_catalogspinner_right).isEnabled());

        // the channel's row: a column per guide day, three days back to tomorrow, under the channel's own
        // header (the quota header needs a recorder, and none is offered); the days hold no events
        HListCatalogView row = AppDriver.find(detail.catalogView, HListCatalogView.class);
        // The row's adapter holds five day columns. The loop below reads positions 2 to 4 as
        // yesterday, today and tomorrow, which makes positions 0 and 1 the two earlier days.
        assertTrue(app.pumpUntil(() -> row.getAdapter() != null && row.getAdapter().getCount() == 5, 5000));
        UiString[] days = {UiString.dateTimeYesterday, UiString.dateTimeToday, UiString.dateTimeTomorrow};
        for (int i = 0; i < days.length; i++) {
            Catalog day = (Catalog) row.getAdapter().getItem(i + 2);
            // Each day title starts with the localised day word followed by a colon and a space,
            // so the check does not depend on the date text after it.
            assertTrue(day.getTitle().toString().startsWith(Application.getString(days[i]) + ": "));
            assertEquals(0, day.getFilteredChildren().size());
        }
        assertTrue(row.getHeaderView() instanceof EpgChannelView);
        assertNull(AppDriver.find(detail.catalogView, QuotaHeaderView.class));

        // the spinner opens the selector over the channels; picking the last one makes it the row
        detail.findViewById(R.id.page_selectcatalog).performClick();
        // Pumping 300 ms lets the click's posted work open the dialog before the latest dialog is
        // read.
        app.pump(300);
        ChannelSelectorDialog selector = (ChannelSelectorDialog) ShadowDialog.getLatestDialog();
        ListView list = selector.findViewById(R.id.d_popover_list);
        assertEquals(4, list.getAdapter().getCount());
        AppDriver.assertNoErrLabel(selector.getWindow().getDecorView());
        // The fourth list child is the last channel, index 3; choosing it dismisses the dialog and
        // moves currentRow there.
        list.getChildAt(3).performClick();
        assertFalse(selector.isShowing());
        assertEquals(3, detail.currentRow);
        // At the last row the arrows swap, the reverse of the first row.
        assertTrue(detail.findViewById(R.id.page_catalogspinner_left).isEnabled());
        assertFalse(detail.findViewById(R.id.page_catalogspinner_right).isEnabled());
    }
}
