/*
 * Drives the app's search entry points through the AppDriver, with the search feature granted on
 * its server. The first test opens voice search and then text search, checks that the results
 * screen's catalog carries the typed keyword, sees the no-results alert with no search request
 * sent, reruns the recent search from the results screen, and narrows a Movies row's search popup
 * by name. The second test fills the recent-search history past its limit and checks which entries
 * stay and in what order.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.SearchHistory;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.dialogs.SearchDialog;
import com.lormeno.twintv.ui.dialogs.VoiceSearchDialog;
import com.lormeno.twintv.ui2.popups.CatalogSearchPopup;
import com.lormeno.twintv.ui2.views.items.HeaderView;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The title bar's search and voice search, and a catalog row's search popup. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarSearchTest {

    @Test
    public void searchKeepsRecentSearchesAndStopsAtTheHouseholdsCommunities() throws Exception {
        AppDriver app = new AppDriver();
        // The grant goes to the driver's server before startUp, so the app starts with the feature
        // in place.
        app.server.grantFeature(FeatureName.fSearch.name());
        Activity start = app.startUp();

        // voice search: the configured speech search handler turns the button on; it lists what to say
        AppDriver.click(start, R.id.page_speech);
        // The cast assumes the click opened the voice dialog as the latest one; any other dialog
        // type fails the test here.
        VoiceSearchDialog voice = (VoiceSearchDialog) ShadowDialog.getLatestDialog();
        assertTrue(voice.isShowing());
        AppDriver.assertNoErrLabel(start.getWindow().getDecorView());
        AppDriver.assertNoErrLabel(voice.getWindow().getDecorView());
        // The suggestion at index 2 carries its own quotation marks as part of its text.
        assertEquals("\"Show me the news\"",
                ((ListView) voice.findViewById(R.id.d_popover_voicesuggestionslist)).getAdapter().getItem(2));
        voice.dismiss();

        AppDriver.click(start, R.id.page_search);
        SearchDialog search = (SearchDialog) ShadowDialog.getLatestDialog();
        AppDriver.assertNoErrLabel(search.getWindow().getDecorView());
        EditText field = search.findViewById(R.id.d_popover_search);
        field.setText("News");
        // Lets the main looper run for a second, so work started by the typed text settles before
        // the search is submitted.
        app.pump(1000);
        // Submits the field as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity results = app.followNext(10000);
        // The typed text becomes the keywords parameter of the assets URL: "News" gives
        // "zw:assets?keywords=News".
        assertEquals("zw:assets?keywords=News",
                ((Catalog) ((MatrixScreen) results).getCurrentScreen().resolveLeaf()).getUrl());
        // keyword suggestions and results both stop before their request: the household has no
        // communities, as findCommunity reads their ids under a blank name (IViewHandler.java:3567),
        // and searchKeywords and searchItems iterate them (IViewHandler.java:3953, :3724)
        assertTrue(app.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        // Compared with the app's own UI string, so the check follows whatever wording the
        // operator's strings give.
        assertEquals(Application.getString(UiString.popupNoSearchResultsDesc),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // No request in the server's log names the search module, so neither search reached the
        // server.
        assertFalse(app.server.getRequests().toString().contains("SearchModule"));

        // the search from the results screen offers the recent search, and runs it when tapped
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Opened from the results screen this time, which is where the recent search should be
        // offered.
        AppDriver.click(results, R.id.page_search);
        ListView recent = ShadowDialog.getLatestDialog().findViewById(R.id.d_popover_list);
        assertEquals("News", recent.getAdapter().getItem(0));
        // A null view with position 0 still runs the list's click handling for its first entry.
        recent.performItemClick(null, 0, 0);
        assertTrue(app.followNext(10000) instanceof MatrixScreen);

        // a catalog row's search popup lists the row's items and narrows them as the user types, by
        // their names
        Activity movies = app.openFromMenu(start, "Movies");
        List<HeaderView> headers = new ArrayList<>();
        app.pumpUntil(() -> {
            headers.clear();
            AppDriver.findAll(movies.getWindow().getDecorView(), HeaderView.class, headers);
            // Waits until both row headers exist and the first one's second action icon shows, so
            // the click lands on a visible view.
            return headers.size() == 2 && headers.get(0).findViewById(R.id.item_action2).getVisibility() == View.VISIBLE;
        }, 15000);
        headers.get(0).findViewById(R.id.item_action2).performClick();
        CatalogSearchPopup popup = (CatalogSearchPopup) ShadowDialog.getLatestDialog();
        // The Movies row holds The Long Rehearsal, Harbour Lights and Night Train, so the
        // unfiltered popup shows 3.
        assertEquals(3, popup.getResultCount());
        ((EditText) popup.findViewById(R.id.d_popover_search)).setText("Night");
        // Only Night Train contains "Night"; the count drops at once, with no pumping in between.
        assertEquals(1, popup.getResultCount());
    }

    @Test
    public void aNewSearchAfterTwentyReplacesTheOldest() throws Exception {
        AppDriver app = new AppDriver();
        app.server.grantFeature(FeatureName.fSearch.name());
        app.startUp();
        SearchHistory history = HandlerRegistry.getInstance().getRecentSearchInterfaces()[0];
        // The inclusive bound adds 21 searches, "search 0" through "search 20".
        for (int i = 0; i <= 20; i++) {
            history.addRecentSearch("search " + i);
        }
        // One past the limit of 20: the oldest, "search 0", is dropped, and the newest sits first,
        // so index 19 holds "search 1".
        assertEquals(20, history.getRecentSearches().size());
        assertEquals("search 20", history.getRecentSearches().get(0));
        assertEquals("search 1", history.getRecentSearches().get(19));
    }
}
