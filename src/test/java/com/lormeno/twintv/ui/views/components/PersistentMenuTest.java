package com.lormeno.twintv.ui.views.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application2.MatrixScreen;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: the start screen's menu bar shows the operator menu; a tap runs the item's action. */
@RunWith(RobolectricTestRunner.class)
public class PersistentMenuTest {

    @Test
    public void menuItemOpensTheScreenOfItsAction() throws Exception {
        AppDriver app = new AppDriver();
        Activity start = app.startUp();
        ViewGroup menu = (ViewGroup) start.findViewById(R.id.menu_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.add(((TextView) menu.getChildAt(i).findViewById(R.id.menu_title)).getText().toString());
        }
        assertEquals(4, titles.size());
        int movies = titles.indexOf("Movies");
        assertTrue(titles.toString(), movies >= 0);

        menu.getChildAt(movies).performClick();
        Activity next = app.followNext(10000);
        assertTrue(String.valueOf(next), next instanceof MatrixScreen);
        // the matrix loads the Movies catalog (the VOD root node) from the VOD server
        assertTrue(app.pumpUntil(() -> app.server.getRequests().toString().contains("/vodnode_root_"), 10000));
    }
}
