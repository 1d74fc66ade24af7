package com.lormeno.twintv.ui2.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.DeviceType;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.Marker;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubdevices.StubSetTopBox;

@RunWith(RobolectricTestRunner.class)
public class RemotePlayDeviceSelectorTest {

    /**
     * J25: remote play is a licensed feature and no licensed-features file is served, so it is
     * refused. The selector, opened as the title bar's button opens it, offers the box found on
     * the network nothing to pick: the box reports no play object. A play request for an item, as
     * the remote-play action sends it, reaches the box.
     */
    @Test
    public void refusedUnlicensedSelectorSkipsBoxWithoutPlayAndPlayReachesTheBox() throws Exception {
        AppDriver app = new AppDriver();
        StubSetTopBox box = StubSetTopBox.start("Bedroom");
        try {
            app.startUp();
            HandlerRegistry registry = HandlerRegistry.getInstance();
            assertEquals(EntitlementResult.noLicense, registry.getLicensingInterfaces()[0].isEntitled(FeatureName.fRemotePlay));

            registry.getDeviceDiscoveryInterfaces()[0].start();
            assertTrue(app.pumpUntil(() -> box() != null, 10000));

            RemotePlayDeviceSelector selector = new RemotePlayDeviceSelector(AndroidUtility.getCurrentActivity());
            selector.show();
            app.pump(300);
            assertEquals(0, selector.deviceListView.getAdapter().getCount());
            AppDriver.assertNoErrLabel(selector.getWindow().getDecorView());
            assertNull(registry.getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice());
            selector.dismiss();

            box().play2("zw:channels/ch1");
            assertTrue(app.pumpUntil(() -> box.received.contains("<play value='zw:channels/ch1' />"), 10000));
        } finally {
            box.stop();
        }
    }

    private static RemoteDevice box() {
        for (Marker d : HandlerRegistry.getInstance().getDevices()) {
            if (((RemoteDevice) d).getDeviceType() == DeviceType.HDPVRSTB) {
                return (RemoteDevice) d;
            }
        }
        return null;
    }
}
