package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lormeno.twintv.application2.NexxMobile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FakeStartTest {

    @Test
    public void startsInsideTheApplication() {
        FakeStart activity = Robolectric.buildActivity(FakeStart.class).setup().get();
        assertTrue(activity.getApplication() instanceof NexxMobile);
        assertEquals("com.lormeno.twintv.vini", activity.getPackageName());
        assertEquals("TwinTV", activity.getString(com.lormeno.twintv.vini.R.string.app_name));
    }
}
