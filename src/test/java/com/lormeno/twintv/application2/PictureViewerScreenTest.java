package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.vini.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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
        // the first help item's pictures, as thumbnails; the second is tapped
        List<ImageView> pictures = firstHelpItemPictures(app, start);
        assertEquals(2, pictures.size());
        pictures.get(1).performClick();
        PictureViewerScreen viewer = (PictureViewerScreen) app.followNext(10000);
        assertTrue(viewer.getIntent().getStringArrayListExtra("imageList").get(1).endsWith("help/help-2.png"));

        ViewGroup frame = viewer.findViewById(R.id.pictureviewer);
        ViewPager pager = (ViewPager) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        AppDriver.assertNoErrLabel(viewer.getWindow().getDecorView());
        viewer.findViewById(R.id.page_close).performClick();
        assertTrue(viewer.isFinishing());
    }

    /**
     * A right-to-left UI language (its strings read right to left) shows the pictures in reverse order: the
     * viewer still opens at the tapped picture.
     */
    @Test
    public void rightToLeftOpensAtTheTappedImage() throws Exception {
        AppDriver app = new AppDriver();
        // the operator's UI strings once more, after the English ones (the last read is kept), with "Actors" in Hebrew:
        // the app takes the language's direction from that string
        String strings = new String(Files.readAllBytes(Paths.get("stubs/stubserver/data/strings_eng.xml")), StandardCharsets.UTF_8);
        String rightToLeft = strings.substring(strings.indexOf("<ScreenLanguageConfiguration"), strings.indexOf("/>") + 2)
                .replace("detailActors=\"Actors\"", "detailActors=\"\u05e9\u05d7\u05e7\u05e0\u05d9\u05dd\"");
        app.server.editOperatorData("operator.xml", "<Operator ", rightToLeft + "\n  <Operator ");
        Activity start = app.startUp();
        List<ImageView> pictures = firstHelpItemPictures(app, start);
        assertTrue(RtlUtils.isRightToLeft());
        pictures.get(1).performClick();
        PictureViewerScreen viewer = (PictureViewerScreen) app.followNext(10000);
        String tapped = viewer.getIntent().getStringArrayListExtra("imageList").get(1);
        assertTrue(tapped.endsWith("help/help-2.png"));

        // the page in view (the pager scrolled to it) shows the tapped picture, once loaded
        ViewGroup frame = viewer.findViewById(R.id.pictureviewer);
        ViewPager pager = (ViewPager) frame.getChildAt(frame.getChildCount() - 1);
        ImageView[] shown = new ImageView[1];
        assertTrue(app.pumpUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (pager.getWidth() > 0 && page.getLeft() == pager.getScrollX() && page instanceof ImageView
                        && ((ImageView) page).getDrawable() instanceof BitmapDrawable) {
                    shown[0] = (ImageView) page;
                }
            }
            return shown[0] != null;
        }, 10000));
        Bitmap bitmap = ((BitmapDrawable) shown[0].getDrawable()).getBitmap();
        assertEquals(tapped, viewer.getIntent().getStringArrayListExtra("imageList").stream()
                .filter(url -> MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).contains(bitmap))
                .findFirst().orElse(null));
    }

    /** Opens Help from the menu, then its first item: that item's pictures, as thumbnails. */
    private static List<ImageView> firstHelpItemPictures(AppDriver app, Activity start) {
        Activity help = app.openFromMenu(start, "Help");
        app.pump(500);
        ListView list = (ListView) help.findViewById(1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = app.followNext(10000);
        app.pump(500);
        List<ImageView> pictures = new ArrayList<>();
        collect(detail.getWindow().getDecorView(), pictures);
        return pictures;
    }

    /** The thumbnails of the help page: image views that carry their picture's index. */
    private static void collect(View v, List<ImageView> found) {
        if (v instanceof ImageView && v.getTag() instanceof Integer) {
            found.add((ImageView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), found);
        }
    }
}
