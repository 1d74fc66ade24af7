package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.ui2.views.items.FlippingCatalogView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * J17: the menu bar's Promotions opens a carousel per catalog of promoted items; a film among them
 * opens its detail screen, an app its web page (J18).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp") // wide enough for every entry of the menu bar
public class PromotionScreenTest {

    @Test
    public void carouselsShowThePromotionsAndAnAppOpensItsPage() throws Exception {
        AppDriver app = new AppDriver();
        Activity start = app.startUp();
        Activity promotions = app.openFromMenu(start, "Promotions");
        assertTrue(String.valueOf(promotions), promotions instanceof PromotionScreen);
        app.pump(500);
        // the carousels show once the auto scroll starts, a second after the screen
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        List<String> shown = new ArrayList<>();
        List<ItemView> items = new ArrayList<>();
        collect(promotions.findViewById(R.id.content), null, shown, items);
        assertEquals("[Featured: Stand-in Trailer, Featured: Stand-in News, On the web: Online help]", shown.toString());
        AppDriver.assertNoErrLabel(promotions.getWindow().getDecorView());

        // the promoted film opens its detail screen, with the film's details
        items.get(0).performClick();
        Activity detail = app.followNext(10000);
        assertTrue(String.valueOf(detail), detail instanceof DetailScreen);
        List<TextView> texts = new ArrayList<>();
        assertTrue(app.pumpUntil(() -> {
            texts.clear();
            AppDriver.findAll(detail.getWindow().getDecorView(), TextView.class, texts);
            return texts.stream().anyMatch(t -> t.getText().toString().contains("2020 // NL // 2 min\n\nA short trailer."));
        }, 10000));

        items.get(2).performClick();
        Activity page = app.followNext(10000);
        assertTrue(String.valueOf(page), page instanceof HtmlScreen);
        assertEquals("Online help", ((TextView) page.findViewById(R.id.page_title)).getText().toString());
        assertEquals("http://127.0.0.1:18080/web/1/html/help.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The promotions as "carousel: title", in the order shown, and their views. */
    private static void collect(View v, String carousel, List<String> shown, List<ItemView> items) {
        if (v instanceof FlippingCatalogView) {
            carousel = String.valueOf(((FlippingCatalogView) v).getCatalog().getName());
        }
        if (v instanceof ItemView) {
            shown.add(carousel + ": " + ((TextView) v.findViewById(R.id.item_title)).getText());
            items.add((ItemView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), carousel, shown, items);
        }
    }
}
