package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: a help page's gallery opens the picture viewer at the tapped image; Close leaves it. */
@RunWith(RobolectricTestRunner.class)
public class PictureViewerScreenTest {

    @Test
    public void opensAtTheTappedImageAndCloses() throws Exception {
        AppDriver app = new AppDriver();
        app.startUp();
        // the intent as DetailedHelpItemView builds it for a tapped gallery image
        String images = "http://127.0.0.1:18080/images/help-";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureViewerScreen.class);
        intent.putStringArrayListExtra("imageList", new ArrayList<>(Arrays.asList(images + "1.png", images + "2.png", images + "3.png")));
        intent.putExtra("selectedIndex", 2);
        PictureViewerScreen viewer = app.launch(PictureViewerScreen.class, intent);

        ViewGroup frame = viewer.findViewById(R.id.pictureviewer);
        ViewPager pager = (ViewPager) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        viewer.findViewById(R.id.page_close).performClick();
        assertTrue(viewer.isFinishing());
    }
}
