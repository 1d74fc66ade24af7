/*
 * Opens the first help item the same way HMultiPaneTest does, then taps the second of its picture
 * thumbnails. The test checks that PictureViewerScreen gets the full picture list and starts its
 * pager at the tapped index, and that Close finishes the viewer.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A help page's pictures: the tapped one opens the picture viewer at it; Close leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp") // wide enough for every entry of the menu bar
public class PictureViewerScreenTest {

    @Test
    public void opensAtTheTappedImageAndCloses() throws Exception {
        AppDriver app = new AppDriver();
        Activity start = app.startUp();
        Activity help = app.openFromMenu(start, "Help");
        app.pump(500);
        // View id 1 is the help list that HMultiPane builds, and position 0 is its first item.
        ListView list = (ListView) help.findViewById(1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = app.followNext(10000);
        app.pump(500);

        // the help item's pictures, as thumbnails; the second is tapped
        List<ImageView> pictures = new ArrayList<>();
        collect(detail.getWindow().getDecorView(), pictures);
        assertEquals(2, pictures.size());
        // Index 1 is the second thumbnail, so the viewer has to open at index 1, not at the start.
        pictures.get(1).performClick();
        PictureViewerScreen viewer = (PictureViewerScreen) app.followNext(10000);
        // The imageList extra carries every picture of the page in order, and its second path ends
        // with help-2.png.
        assertTrue(viewer.getIntent().getStringArrayListExtra("imageList").get(1).endsWith("help/help-2.png"));

        ViewGroup frame = viewer.findViewById(R.id.pictureviewer);
        // The pager is the frame's last child, added after the frame's other views.
        ViewPager pager = (ViewPager) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(2, pager.getAdapter().getCount());
        // Two pages in the adapter with current item 1 means the viewer opened on the tapped
        // picture.
        assertEquals(1, pager.getCurrentItem());
        AppDriver.assertNoErrLabel(viewer.getWindow().getDecorView());
        viewer.findViewById(R.id.page_close).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** The thumbnails of the help page: image views that carry their picture's index. */
    private static void collect(View v, List<ImageView> found) {
        // Only image views tagged with an Integer index are thumbnails, which leaves out the
        // page's other images.
        if (v instanceof ImageView && v.getTag() instanceof Integer) {
            found.add((ImageView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), found);
        }
    }
}
