package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.ChannelOverview;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.content.FeatureName;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J26 network recordings. No licensed-features file is served, so nPVR and remote PVR stay
 * refused: the app never loads or creates recordings and offers no recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRecordingTest {

    @Test
    public void recordingsStayOffWithoutTheFeatureLicence() throws Exception {
        AppDriver app = new AppDriver();
        assertTrue(app.startUp() instanceof ChannelOverview);
        app.pump(6000); // the recordings refresh would run 5 s after start-up
        assertEquals(EntitlementResult.noLicense,
                HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fNPVR));
        assertEquals(EntitlementResult.noLicense,
                HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fRemotePVR));
        assertEquals(0, HandlerRegistry.getInstance().getRecordingDevices().length);
        assertEquals(-1, IViewHandler.getInstance().getFreeDiskSpace()); // quota header has no value
        for (String request : app.server.getRequests()) {
            assertTrue(request, !request.contains("/Recording?"));
        }
        assertTrue(app.server.getRecordings().isEmpty());
    }
}
