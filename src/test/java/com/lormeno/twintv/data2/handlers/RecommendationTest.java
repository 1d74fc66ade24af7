package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertFalse;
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
 * a like sent to the household profile's scorer.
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

        app.server.clearRequests();
        ((RatingManager) loader).rate(liked, true);
        String household = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getDescription();
        assertTrue(app.pumpUntil(() -> app.server.getRequests().toString()
                .contains("/recommender/profile/" + household + "/scorer"), 20000));
    }
}
