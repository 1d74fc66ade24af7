/*
 * Starts the app with channel lists licensed and operator.xml edited so that it starts on the
 * channel-list catalog. It then checks the reference the current screen's root ends up with, that
 * the channel-list button's parent is GONE, and that no error label shows.
 */
package com.lormeno.twintv.ui2.popups;

import static org.junit.Assert.assertEquals;

import android.view.View;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.vini.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channel lists, offered by the title bar of a screen that starts on the channel list in use. */
@RunWith(RobolectricTestRunner.class)
public class ServiceListPopupTest {

    @Test
    public void channelListButtonStopsAtTheStartCatalogsPrefixedReference() throws Exception {
        AppDriver app = new AppDriver();
        app.server.grantFeature(FeatureName.fServiceLists.name());
        // the start catalog is the channel list in use (zw:channelcatalogs/$CURRENT_SERVICELIST$)
        app.server.editOperatorData("operator.xml", "<StartCatalog x=\"70\"/>", "<StartCatalog x=\"3000\"/>");
        TwinTVBaseActivity start = (TwinTVBaseActivity) app.startUp();

        // the channel lists stop here: Catalog.setUrl prefixes every reference whose start is a blank literal
        // (Catalog.java:600), so the start catalog no longer names the channel list in use and the
        // title bar keeps the channel list button hidden
        assertEquals("zw:assetcatalogs/zw:channelcatalogs/$CURRENT_SERVICELIST$", start.getCurrentScreen().getRoot().getUrl());
        // The visibility checked is that of the button's parent, not of the button itself.
        assertEquals(View.GONE, ((View) start.findViewById(R.id.page_servicelist).getParent()).getVisibility());
        AppDriver.assertNoErrLabel(start.getWindow().getDecorView());
    }
}
