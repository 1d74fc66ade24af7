package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.PlaybackManager;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.vini.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntitlementTest {

    /** J37: free channels pass; the unpaid premium channel and the unlicensed features are refused. */
    @Test
    public void unpaidChannelAndUnlicensedFeaturesAreRefused() throws Exception {
        AppDriver app = new AppDriver();
        Activity start = app.startUp();
        GridView grid = start.findViewById(R.id.page_gridview);
        PlaybackManager licensing = HandlerRegistry.getInstance().getLicensingInterfaces()[0];

        assertEquals(EntitlementResult.ok, licensing.isEntitled((Channel) grid.getAdapter().getItem(0)));
        Channel premium = (Channel) grid.getAdapter().getItem(2);
        assertEquals("ch3", premium.getId());
        assertEquals(EntitlementResult.noLicense, licensing.isEntitled(premium));
        assertEquals(EntitlementResult.noLicense, licensing.isEntitled(FeatureName.fNPVR));
        assertEquals(EntitlementResult.noLicense, licensing.isEntitled(FeatureName.fRemotePlay));
    }

    /** J37: a feature is entitled only when the licensed-features file enables it and its product is licensed. */
    @Test
    public void onlyAGrantedFeatureIsEntitled() throws Exception {
        AppDriver app = new AppDriver();
        app.server.grantFeature(FeatureName.fNPVR.name());
        app.startUp();
        PlaybackManager licensing = HandlerRegistry.getInstance().getLicensingInterfaces()[0];

        assertEquals(EntitlementResult.ok, licensing.isEntitled(FeatureName.fNPVR));
        assertEquals(EntitlementResult.noLicense, licensing.isEntitled(FeatureName.fRemotePlay));
    }
}
