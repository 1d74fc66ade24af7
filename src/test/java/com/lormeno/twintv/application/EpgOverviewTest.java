/*
 * Sets Robolectric's clock to real time, starts the app, and opens the TV guide through the menu
 * dialog. It then checks the EpgOverview's times and views against a Time taken just after.
 * selectedTime, startTime and endTime hold the guide's state; the day arrows and the Now button
 * change selectedTime, which the test compares in milliseconds. find is a depth-first search for a
 * TextView with exactly the given text, used to reach the menu entry.
 */
package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.vini.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The menu's "TV guide" opens the guide at now: a row per channel, the time menu at its centre
 * time, the hour header over the guide's window; the day arrows move it a day, Now back. (The rows'
 * events come from SQL whose table name the code hides, so they stay empty.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class EpgOverviewTest {

    @Test
    public void menuOpensTheGuideAtNow() throws Exception {
        // Robolectric's clock, which the guide's "now" reads, starts in 1970: the real date first
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AppDriver app = new AppDriver();
        Activity start = app.startUp();
        AppDriver.click(start, R.id.page_menu);
        app.pump(500);
        ((View) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "TV guide").getParent()).performClick();
        EpgOverview epg = (EpgOverview) app.followNext(10000);
        app.pump(1000);
        assertEquals(4, ((ListView) epg.findViewById(R.id.page_listview)).getAdapter().getCount());
        Time now = new Time();
        now.setToNow();
        // A one-minute tolerance allows for the time that passes between opening the guide and
        // reading now.
        assertEquals(now.toMillis(false), epg.selectedTime.toMillis(false), 60000);
        assertEquals("Now", ((TextView) epg.findViewById(R.id.page_nowbutton)).getText().toString());
        AppDriver.assertNoErrLabel(epg.getWindow().getDecorView());

        // the time menu shows the centre time, inside the guide's window; the hour header spans it
        assertTrue(!epg.selectedTime.before(epg.startTime) && !epg.selectedTime.after(epg.endTime));
        assertEquals(com.lormeno.twintv.ui.util.TimeFormatter.format(epg.selectedTime, com.lormeno.twintv.ui.util.TimeFormat.TIME_ONLY),
                ((TextView) epg.findViewById(R.id.page_timemenu)).getText().toString());
        // The hour header has one cell per whole hour of the window. A 5-hour window, for example,
        // gives 18000000 ms / 3600000 = 5 cells, and integer division drops any partial hour.
        assertEquals((epg.endTime.toMillis(false) - epg.startTime.toMillis(false)) / 3600000L,
                ((android.widget.Adapter) ((it.sephiroth.android.library.widget.HListView) epg.findViewById(R.id.page_nowline)).getAdapter()).getCount());

        // the day arrows move the guide a day, rows without events included; Now goes back
        Time tomorrow = new Time(epg.selectedTime);
        // toMillis normalises a monthDay past the month's end, so day 31 plus one becomes the
        // first of the next month.
        tomorrow.monthDay++;
        epg.findViewById(R.id.page_dayspinner_right).performClick();
        assertEquals(tomorrow.toMillis(false), epg.selectedTime.toMillis(false));
        epg.findViewById(R.id.page_dayspinner_left).performClick();
        epg.findViewById(R.id.page_dayspinner_left).performClick();
        // Two steps back from tomorrow leave yesterday, about 24 hours before now, and so under
        // the 20-hour bound.
        assertTrue(epg.selectedTime.toMillis(false) < now.toMillis(false) - 20 * 3600000L);
        epg.findViewById(R.id.page_nowbutton).performClick();
        assertEquals(now.toMillis(false), epg.selectedTime.toMillis(false), 60000);
    }

    /**
     * Returns the first match in depth-first order, or null when no TextView in the tree has
     * exactly that text.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
