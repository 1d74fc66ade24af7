package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.notification.SimpleNotification;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.ui.dialogs.ActionMenuDialog;
import com.lormeno.twintv.ui2.views.items.AssetDetailView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Movies matrix shows a row per VOD catalog; tapping an item opens its detail screen,
 * where the item's actions run (a like goes to the recommender).
 */
@RunWith(RobolectricTestRunner.class)
public class MatrixScreenTest {

    @Test
    public void matrixShowsCatalogRowsAndAnItemOpensItsDetail() throws Exception {
        AppDriver app = new AppDriver();
        Activity start = app.startUp();
        Activity matrix = app.openFromMenu(start, "Movies");
        assertTrue(String.valueOf(matrix), matrix instanceof MatrixScreen);
        List<String> names = new ArrayList<>();
        List<ItemView> items = new ArrayList<>();
        app.pumpUntil(() -> {
            names.clear();
            items.clear();
            collect(matrix.getWindow().getDecorView(), names, items);
            return items.size() == 7;
        }, 15000);
        // a row per catalog under the VOD root: its header, then its assets
        assertEquals("[Movies, The Long Rehearsal, Harbour Lights, Night Train, Kids, Little Robots, The Paper Boat]",
                names.toString());
        AppDriver.assertNoErrLabel(matrix.getWindow().getDecorView());

        items.get(3).performClick();
        Activity detail = app.followNext(10000);
        assertTrue(String.valueOf(detail), detail instanceof DetailScreen);
        // the detail screen loads the item from the VOD server and shows it, with its length
        assertTrue(app.pumpUntil(() -> app.server.getRequests().toString().contains("/voditem_A3_"), 10000));
        app.pumpUntil(() -> texts(detail.getWindow().getDecorView()).contains("102 min"), 10000);
        List<AssetDetailView> views = new ArrayList<>();
        AppDriver.findAll(detail.getWindow().getDecorView(), AssetDetailView.class, views);
        AssetDetailView shown = views.stream().filter(v -> "A3".equals(v.getMediaItem().getId())).findFirst().get();
        assertTrue(texts(shown).contains("Night Train"));
        assertTrue(texts(shown), texts(shown).contains("102 min"));
        assertTrue(texts(shown), texts(shown).contains("ACTORS\nLena Maas, Koen Smit \n\nDIRECTORS\nEva Lind"));
        AppDriver.assertNoErrLabel(detail.getWindow().getDecorView());

        // the item's actions: the first as its button, all behind the action icon
        assertEquals("Like", ((TextView) shown.findViewById(R.id.item_button)).getText().toString());
        View icon = shown.findViewById(R.id.item_action);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(menu), menu instanceof ActionMenuDialog);
        ViewGroup actions = menu.findViewById(R.id.d_action_menu_list);
        assertEquals("Like\nDislike\n", texts(actions));
        AppDriver.assertNoErrLabel(menu.getWindow().getDecorView());
        // Like runs the action: the recommender keeps the household's like, so its recommendations lead with the item
        actions.getChildAt(0).performClick();
        ContentReference recommendations = new ContentReference("zw:recommendations");
        ContentLoader recommender = HandlerRegistry.getInstance().getContentInterfaces(recommendations)[0];
        assertTrue(app.pumpUntil(() -> "Night Train".equals(((Item) recommender.getItems(recommendations).get(0)).getDisplayName().toString()), 10000));

        // Back from the detail: the Movies screen shows its films again
        detail.onBackPressed();
        app.deliverResult(detail);
        List<String> again = new ArrayList<>();
        app.pumpUntil(() -> {
            again.clear();
            collect(matrix.getWindow().getDecorView(), again, new ArrayList<>());
            return again.equals(names);
        }, 15000);
        assertEquals(names, again);
    }

    /**
     * A Movies screen left for Home from its menu, and so destroyed, stops following the content
     * filter: a filter change while Home (which does not listen for it) shows does not make the
     * closed screen load its catalog into its torn-down layout.
     */
    @Test
    public void aClosedMatrixDoesNotReloadOnAFilterChange() throws Exception {
        AppDriver app = new AppDriver();
        Activity matrix = app.openFromMenu(app.startUp(), "Movies");
        List<ItemView> tiles = new ArrayList<>();
        assertTrue(app.pumpUntil(() -> {
            tiles.clear();
            AppDriver.findAll(matrix.getWindow().getDecorView(), ItemView.class, tiles);
            return tiles.size() == 7;
        }, 15000));

        Activity home = app.openFromMenu(matrix, "Home");
        assertTrue(String.valueOf(home), home instanceof NewHomeScreen);
        assertTrue(matrix.isFinishing());
        // the host destroys the screen that finished
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(matrix);
        // the content filter changes, as the filter popup's OK posts it (published 500 ms later); a
        // closed screen still listening would run its load task, whose result finds no content view
        NotificationManager2.getInstance().post(new SimpleNotification(NotificationType.NTF_CONTENTFILTER_CHANGED));
        app.pump(3000);
        assertFalse(home.isFinishing());
        AppDriver.assertNoErrLabel(home.getWindow().getDecorView());
    }

    /** Taps the Movies matrix's tile at index (0 is the Movies header) once all seven show; gives what opens. */
    public static Activity openTile(AppDriver app, Activity matrix, int index) {
        List<ItemView> tiles = new ArrayList<>();
        app.pumpUntil(() -> {
            tiles.clear();
            AppDriver.findAll(matrix.getWindow().getDecorView(), ItemView.class, tiles);
            return tiles.size() == 7;
        }, 15000);
        tiles.get(index).performClick();
        return app.followNext(10000);
    }

    public static String texts(View v) {
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static void collect(View v, List<String> names, List<ItemView> items) {
        if (v instanceof ItemView) {
            items.add((ItemView) v);
            names.add(String.valueOf(((ItemView) v).getMediaItem().getDisplayName()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), names, items);
            }
        }
    }
}
