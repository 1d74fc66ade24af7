/*
 * Reads entitlement results from the first licensing interface in HandlerRegistry after start-up.
 * The first test uses the default grants: it checks channels from the start grid and two features,
 * then checks that the screens hide the controls of unlicensed features and that no message fetch
 * was sent. The second test grants fNPVR on the driver's server before start-up and expects only
 * that feature to change.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.PlaybackManager;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.vini.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntitlementTest {

    /** Free channels pass; the unpaid premium channel and the unlicensed features are refused. */
    @Test
    public void unpaidChannelAndUnlicensedFeaturesAreRefused() throws Exception {
        AppDriver app = new AppDriver();
        Activity start = app.startUp();
        GridView grid = start.findViewById(R.id.page_gridview);
        // The registry is filled during start-up, so this lookup must come after startUp; index 0
        // is the first licensing interface registered.
        PlaybackManager licensing = HandlerRegistry.getInstance().getLicensingInterfaces()[0];

        assertEquals(EntitlementResult.ok, licensing.isEntitled((Channel) grid.getAdapter().getItem(0)));
        // Position 2 of the grid is the third channel; checking its id keeps the test from passing
        // on a different channel if the order changes.
        Channel premium = (Channel) grid.getAdapter().getItem(2);
        assertEquals("ch3", premium.getId());
        assertEquals(EntitlementResult.noLicense, licensing.isEntitled(premium));
        assertEquals(EntitlementResult.noLicense, licensing.isEntitled(FeatureName.fNPVR));
        assertEquals(EntitlementResult.noLicense, licensing.isEntitled(FeatureName.fRemotePlay));

        // the screens offer nothing of an unlicensed feature: no search, voice search or filter
        // button, no catch-up button on a channel (refreshed once drawn), no message fetch
        assertEquals(View.GONE, start.findViewById(R.id.page_search).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.page_speech).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.page_filtering).getVisibility());
        // The screenshot is taken before the pump, so it records the screen as first drawn.
        app.screenshotsTo(new File("/tmp/entitlement-shots")).screenshot(start);
        // The catch-up button is updated only after the row is drawn, so the app runs for 3500 ms
        // first; INVISIBLE, unlike GONE, keeps the button's space in the layout.
        app.pump(3500);
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.epgchannelview_btn_catchup).getVisibility());
        // The whole request log is searched as one string, so any request naming
        // getMessagesOfSubscriber would fail the test.
        assertFalse(app.server.getRequests().toString().contains("getMessagesOfSubscriber"));
    }

    /** A feature is entitled only when the licensed-features file enables it and its product is licensed. */
    @Test
    public void onlyAGrantedFeatureIsEntitled() throws Exception {
        AppDriver app = new AppDriver();
        // The grant has to come before startUp, because the licensed features are read during
        // start-up.
        app.server.grantFeature(FeatureName.fNPVR.name());
        app.startUp();
        PlaybackManager licensing = HandlerRegistry.getInstance().getLicensingInterfaces()[0];

        assertEquals(EntitlementResult.ok, licensing.isEntitled(FeatureName.fNPVR));
        assertEquals(EntitlementResult.noLicense, licensing.isEntitled(FeatureName.fRemotePlay));
    }
}
