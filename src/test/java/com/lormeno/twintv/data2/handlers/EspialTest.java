package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.ChannelOverview;
import com.lormeno.twintv.data2.api.HouseholdManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J34 the Espial middleware, built by name as HandlerRegistry builds the handlers that
 * twintv.cfg names: a wrong password is refused by the authentication service and no
 * household is set.
 */
@RunWith(RobolectricTestRunner.class)
public class EspialTest {

    @Test
    public void loginRefusesAWrongPassword() throws Exception {
        AppDriver app = new AppDriver();
        assertTrue(app.startUp() instanceof ChannelOverview);
        Object espial = Class.forName("com.lormeno.twintv.data2.handlers.EspialHandler")
                .getMethod("getInstance").invoke(null);

        try {
            ((HouseholdManager) espial).login(app.server.household().getProperty("userName"), "wrong");
            fail("a wrong password must be refused");
        } catch (HandlerException e) {
            assertEquals("1001", e.getMessage());
        }

        assertNull(((HouseholdManager) espial).getHousehold());
    }
}
