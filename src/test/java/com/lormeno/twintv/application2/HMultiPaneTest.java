package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The menu bar's Help opens the operator's help list; a tapped item opens its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp") // wide enough for every entry of the menu bar
public class HMultiPaneTest {

    @Test
    public void helpListShowsTheOperatorItemsAndOpensOne() throws Exception {
        AppDriver app = new AppDriver();
        Activity start = app.startUp();
        Activity help = app.openFromMenu(start, "Help");
        assertTrue(String.valueOf(help), help instanceof HMultiPane);
        app.pump(500);

        // the list view HMultiPane builds for its catalog (id 1) shows the help catalog's items
        ListView list = (ListView) help.findViewById(1);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        assertEquals("[Getting started, Contact]", titles.toString());
        AppDriver.assertNoErrLabel(help.getWindow().getDecorView());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = app.followNext(10000);
        assertTrue(String.valueOf(detail), detail instanceof HMultiPaneDetail);
        app.pump(500);
        WebView page = (WebView) detail.findViewById(R.id.page_helpitem);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Choose a channel to start watching."));
        AppDriver.assertNoErrLabel(detail.getWindow().getDecorView());

        // a tapped link that no installed app opens is ignored and the page stays
        shadowOf(detail.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nosuchapp:help"));
        assertFalse(detail.isFinishing());
    }
}
