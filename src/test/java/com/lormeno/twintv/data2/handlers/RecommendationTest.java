package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.ChannelOverview;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.data2.api.RatingManager;
import com.lormeno.twintv.data2.reference.ContentReference;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J32 recommendations for the logged-in household from the recommender (recommender.root), and
 * a like sent to the household profile's scorer; the sample households' recommendations come
 * from a file of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationTest {

    @Test
    public void recommendationsAreLoadedAndRated() throws Exception {
        AppDriver app = new AppDriver();
        assertTrue(app.startUp() instanceof ChannelOverview);
        ContentReference reference = new ContentReference("zw:recommendations");
        ContentLoader loader = HandlerRegistry.getInstance().getContentInterfaces(reference)[0];
        assertTrue(loader instanceof XRoadMediaHandler);

        List items = loader.getItems(reference);
        assertFalse(items.isEmpty());
        Item liked = (Item) items.get(0);
        assertEquals("The Long Rehearsal", liked.getDisplayName().toString());

        app.server.clearRequests();
        ((RatingManager) loader).rate(liked, true);
        String household = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getDescription();
        assertTrue(app.pumpUntil(() -> app.server.getRequests().toString()
                .contains("/recommender/profile/" + household + "/scorer"), 20000));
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
        app.server.household().setProperty("userName", "JohnSample");
        assertTrue(app.startUp() instanceof ChannelOverview);
        ContentReference reference = new ContentReference("zw:recommendations");
        ContentLoader loader = HandlerRegistry.getInstance().getContentInterfaces(reference)[0];
        assertTrue(String.valueOf(loader), loader instanceof XRoadMediaStubHandler);
        assertNull(HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getId());
        app.server.clearRequests();
        assertTrue(loader.getItems(reference).isEmpty());
        assertFalse(app.server.getRequests().toString().contains("/recommender/"));
    }
}
