/*
 * Opens the menu bar's Promotions and reads its carousels' items in the order shown, prefixed with
 * each carousel's catalog name. The test then opens each kind of item in turn: the channel's
 * promotion details, the film's promotion detail with a timed trailer playback, and the app's web
 * page. Last it opens a film from a Movies detail's row popup. Each step follows the next activity
 * through AppDriver, and leave or the player finishing returns control, so the steps must run in
 * this order.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.drataza.lvmediaplayer.ShadowLVMediaPlayer;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application.PlayerTest;
import com.lormeno.twintv.ui2.views.items.AssetDetailView;
import com.lormeno.twintv.ui2.views.items.FlippingCatalogView;
import com.lormeno.twintv.ui2.views.items.HeaderView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The menu bar's Promotions opens a carousel per catalog of promoted items; a channel among them
 * opens the promotion details, a film its promotion detail and plays from there, an app its web page;
 * a film in a detail screen's row popup opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h1280dp") // wide enough for every entry of the menu bar; upright, where a promotion detail shows its texts
public class PromotionScreenTest {

    @Test
    public void carouselsShowThePromotionsAndAnAppOpensItsPage() throws Exception {
        AppDriver app = new AppDriver();
        // PlayerTest's start-up is used because the trailer played later needs the Wi-Fi start
        // state.
        Activity start = PlayerTest.startOnWifi(app);
        Activity promotions = app.openFromMenu(start, "Promotions");
        assertTrue(String.valueOf(promotions), promotions instanceof PromotionScreen);
        app.pump(500);
        // the carousels show once the auto scroll starts, a second after the screen
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        List<String> shown = new ArrayList<>();
        List<ItemView> items = new ArrayList<>();
        // Collection starts with no carousel name, and the name is set once a FlippingCatalogView
        // is reached.
        collect(promotions.findViewById(R.id.content), null, shown, items);
        // a promoted item shows its promotion's subtitle: the film's, the channel promotion's title
        assertEquals("[Featured: A short trailer., Featured: Stand-in News, On the web: Online help]", shown.toString());
        AppDriver.assertNoErrLabel(promotions.getWindow().getDecorView());

        // the promoted channel opens like a promotion: the carousel's promotion details
        items.get(1).performClick();
        Activity channel = app.followNext(10000);
        assertTrue(String.valueOf(channel), channel instanceof DetailScreen);
        assertTrue(app.pumpUntil(() -> MatrixScreenTest.texts(channel.getWindow().getDecorView()).contains("PromoNews\n\nStand-in News"), 10000));
        // The channel detail is left before the next item is tapped on the promotions screen.
        app.leave(channel);

        // the promoted film opens its promotion detail: the promotion's texts, then the film's details
        items.get(0).performClick();
        Activity detail = app.followNext(10000);
        assertTrue(String.valueOf(detail), detail instanceof DetailScreen);
        List<AssetDetailView> trailer = new ArrayList<>();
        assertTrue(app.pumpUntil(() -> {
            trailer.clear();
            AppDriver.findAll(detail.getWindow().getDecorView(), AssetDetailView.class, trailer);
            return !trailer.isEmpty() && MatrixScreenTest.texts(trailer.get(0)).contains("A short trailer.");
        }, 10000));
        // Both texts end with an added newline, so the promotion's text comes first and the film's
        // text after it.
        assertEquals("Stand-in Trailer\n\nNew in the video store.\n\n\nPromoTrailer\n\n2020 // NL // 2 min\n\nA short trailer.\n\n\n",
                ((TextView) trailer.get(0).findViewById(R.id.item_promotion_info)).getText() + "\n"
                + ((TextView) trailer.get(0).findViewById(R.id.item_info)).getText() + "\n");

        // the trailer plays for its 120 seconds (behind the engine's licence), then the player closes
        ShadowLVMediaPlayer.grantLicense();
        trailer.get(0).performClick();
        Player player = PlayerTest.followPlayer(app);
        assertTrue(PlayerTest.plays(app, player));
        // At 119 seconds the 120-second trailer is still running; ten seconds more pass its end,
        // so the player has finished.
        ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);
        assertFalse(player.isFinishing());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(player.isFinishing());

        // Index 2 is the web app, which opens an HtmlScreen titled by the promotion.
        items.get(2).performClick();
        Activity page = app.followNext(10000);
        assertTrue(String.valueOf(page), page instanceof HtmlScreen);
        assertEquals("Online help", ((TextView) page.findViewById(R.id.page_title)).getText().toString());
        // The web view's last loaded URL is the help page on the test server.
        assertEquals("http://127.0.0.1:18080/web/1/html/help.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // a film in a film detail's row popup opens that film's detail (the media screen's OpenMediaDetail)
        Activity film = MatrixScreenTest.openTile(app, app.openFromMenu(start, "Movies"), 1);
        assertTrue(app.pumpUntil(() -> AppDriver.find(film.getWindow().getDecorView(), HeaderView.class) != null, 10000));
        // item_action2 on the detail's HeaderView opens the row popup as a dialog.
        AppDriver.find(film.getWindow().getDecorView(), HeaderView.class).findViewById(R.id.item_action2).performClick();
        List<ItemView> found = new ArrayList<>();
        assertTrue(app.pumpUntil(() -> {
            found.clear();
            AppDriver.findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ItemView.class, found);
            // The popup's three item views load asynchronously, so they are polled in the latest
            // dialog.
            return found.size() == 3;
        }, 10000));
        found.get(0).performClick();
        Activity other = app.followNext(10000);
        assertTrue(String.valueOf(other), other instanceof DetailScreen);
        // The first popup item is The Long Rehearsal, and the new detail screen resolves to it.
        assertEquals("The Long Rehearsal", ((DetailScreen) other).getCurrentScreen().resolveLeaf().getDisplayName().toString());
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
