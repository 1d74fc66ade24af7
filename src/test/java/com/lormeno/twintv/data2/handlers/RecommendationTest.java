/*
 * Starts on Wi-Fi through PlayerTest's helper and takes the first content loader the registry
 * gives for zw:recommendations. The first test checks the loader's films and their fields, rates
 * two of them and polls until the list reorders, then reads the similar films for one asset. It
 * also checks a film's playback URL and the row the Recommended menu entry opens. The second test
 * switches the household to a sample user before start-up, gets the stub loader, and expects an
 * empty list with no recommender request.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.PlayerTest;
import com.lormeno.twintv.application.ChannelOverview;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.data2.api.RatingManager;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.ui2.views.items.ItemView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Recommendations for the logged-in household from the recommender (recommender.root), which
 * follow the likes and dislikes sent to the household profile's scorer; the sample households'
 * recommendations come from a file of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationTest {

    @Test
    public void recommendationsAreLoadedAndRated() throws Exception {
        AppDriver app = new AppDriver();
        Activity start = PlayerTest.startOnWifi(app);
        assertTrue(start instanceof ChannelOverview);
        ContentReference reference = new ContentReference("zw:recommendations");
        // The registry chooses the loader by reference, and index 0 is the first one registered.
        ContentLoader loader = HandlerRegistry.getInstance().getContentInterfaces(reference)[0];
        assertTrue(loader instanceof XRoadMediaHandler);

        // every film, each with its cast (the detail's actors) and crew (as its description)
        Map<String, Asset> items = new HashMap<>();
        for (Object item : loader.getItems(reference)) {
            items.put(((Asset) item).getId(), (Asset) item);
        }
        assertEquals("[A1, A2, A3, A4, A5]", new TreeSet<>(items.keySet()).toString());
        assertEquals("Noor de Wit (Bolt)", items.get("A4").getImageUrl());
        assertEquals("Ruben Aalders, Ada Kramer", items.get("A5").getDescription());

        // a like leads with the film, then the others of its kind; a disliked film is left out
        ((RatingManager) loader).rate(items.get("A4"), true);
        ((RatingManager) loader).rate(items.get("A3"), false);
        // Rating is sent away and the list changes later, so the titles are polled for up to 20 s;
        // four of the five films remain, because the disliked one is dropped.
        assertTrue(app.pumpUntil(() -> titles(loader.getItems(reference))
                .equals("[Little Robots, The Paper Boat, The Long Rehearsal, Harbour Lights]"), 20000));
        // similar to a film: the others of its kind
        Catalog similar = (Catalog) loader.getItems(new ContentReference("zw:assets/A1")).get(0);
        assertEquals("[Harbour Lights, Night Train]", titles(similar.getChildren()));

        // a recommended film plays from the address that recommender.stream gives, on this machine
        assertEquals("http://127.0.0.1:18080/vod/content/Moonrise-Kingdom/Moonrise-Kingdom.m3u8", items.get("A4").getPlaybackUrl(false));

        // the menu's row of recommended films: the operator's catalog names zw:recommendations, but
        // Catalog.setUrl puts zw:assetcatalogs/ before every reference that starts with a prefix the
        // code leaves blank (Catalog.java:600), so the row asks the VOD server and shows only itself
        Activity row = app.openFromMenu(start, "Recommended");
        List<ItemView> shown = new ArrayList<>();
        // The request log is polled first, so the row has asked for its content before its views
        // are counted.
        assertTrue(app.pumpUntil(() -> app.server.getRequests().toString().contains("/vodnode_zw:recommendations_"), 15000));
        AppDriver.findAll(row.getWindow().getDecorView(), ItemView.class, shown);
        assertEquals(1, shown.size());
        assertEquals("zw:assetcatalogs/zw:recommendations", ((Catalog) shown.get(0).getMediaItem()).getUrl());
    }

    /**
     * Joins the display names with List.toString, giving the bracketed, comma-separated form the
     * assertions compare; the list is raw because the loader returns untyped items.
     */
    private static String titles(List items) {
        List<String> titles = new ArrayList<>();
        for (Object item : items) {
            titles.add(((Item) item).getDisplayName().toString());
        }
        return titles.toString();
    }

    /**
     * A sample household (JohnSample) gets its recommendations from the app's file named after the
     * household's id, assets/HH-0001.json. The id is read under a name the code leaves blank
     * (IViewHandler.parseHousehold), so it is null: the file asked for is null.json and the list
     * stays empty.
     */
    @Test
    public void aSampleHouseholdReadsTheFileOfItsHouseholdId() throws Exception {
        AppDriver app = new AppDriver();
        // The user name is changed before startUp, so start-up logs in as the sample household and
        // the registry then picks XRoadMediaStubHandler.
        app.server.household().setProperty("userName", "JohnSample");
        assertTrue(app.startUp() instanceof ChannelOverview);
        ContentReference reference = new ContentReference("zw:recommendations");
        ContentLoader loader = HandlerRegistry.getInstance().getContentInterfaces(reference)[0];
        // The loader's string value is the assertion's message, so a failure shows which loader
        // was returned.
        assertTrue(String.valueOf(loader), loader instanceof XRoadMediaStubHandler);
        assertNull(HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getId());
        // The log is cleared so the check below sees only requests made by this getItems call.
        app.server.clearRequests();
        assertTrue(loader.getItems(reference).isEmpty());
        assertFalse(app.server.getRequests().toString().contains("/recommender/"));
    }
}
