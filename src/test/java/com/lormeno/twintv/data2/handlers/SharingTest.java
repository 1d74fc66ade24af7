package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application.ChannelOverview;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.MatrixScreenTest;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.api.ShareManager;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.ui2.views.items.AssetDetailView;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Sharing of an event through the share handlers that twintv.cfg names: without the Facebook
 * and Twitter apps each says what to install; Twitter and "Other" hand an ACTION_SEND intent with
 * the event's title (a film's, its name; a recording's, that it was recorded) to the Twitter app and to a chooser; Facebook, once its app is
 * installed, creates the Open Graph object at the IM (the SDK stand-in then reports a cancel), also for
 * a film shared from its item menu (Share, behind fSharing, then Facebook).
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    @Test
    public void shareAnEventThroughEachHandler() throws Exception {
        AppDriver app = new AppDriver();
        app.server.grantFeature(FeatureName.fSharing.name());
        Activity overview = app.startUp();
        assertTrue(overview instanceof ChannelOverview);
        Time start = new Time();
        start.set(System.currentTimeMillis() + 3600000L);
        Time end = new Time();
        end.set(System.currentTimeMillis() + 7200000L);
        Event event = new Event("ev_share", "Shared Show", start, end);
        event.setTitle("Shared Show");
        event.setSubtitle("A show worth sharing");
        ShareManager[] share = HandlerRegistry.getInstance().getShareInterfaces();
        assertEquals(3, share.length);
        // without the apps, each says what to install
        share[0].share(event);
        assertEquals("Install the Facebook app to share this.", shownMessage(app));
        share[1].share(event);
        assertEquals("Install the Twitter app to share this.", shownMessage(app));

        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Composer";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), twitter);
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = "com.facebook.katana";
        pm.installPackage(facebook);

        app.server.clearRequests();
        share[0].share(event);
        assertTrue(app.pumpUntil(() -> app.server.getRequests().toString().contains("createObject"), 20000));

        // a Movies film shares from its item menu: Share, then Facebook; the share reaches the IM and the
        // loading overlay goes
        Activity detail = MatrixScreenTest.openTile(app, app.openFromMenu(overview, "Movies"), 3);
        List<AssetDetailView> shown = new ArrayList<>();
        assertTrue(app.pumpUntil(() -> {
            shown.clear();
            AppDriver.findAll(detail.getWindow().getDecorView(), AssetDetailView.class, shown);
            shown.removeIf(v -> !"A3".equals(v.getMediaItem().getId()) || v.findViewById(R.id.item_action).getVisibility() != View.VISIBLE);
            return !shown.isEmpty();
        }, 10000));
        shown.get(0).findViewById(R.id.item_action).performClick();
        ViewGroup actions = ShadowDialog.getLatestDialog().findViewById(R.id.d_action_menu_list);
        assertEquals("Like\nDislike\nShare\n", MatrixScreenTest.texts(actions));
        actions.getChildAt(2).performClick();
        ViewGroup handlers = ShadowDialog.getLatestDialog().findViewById(R.id.d_action_menu_list);
        assertEquals("Facebook\nTwitter\nOther\n", MatrixScreenTest.texts(handlers));
        app.server.clearRequests();
        handlers.getChildAt(0).performClick();
        View overlay = detail.findViewById(R.id.page_splash_spinner);
        assertTrue(overlay.isShown());
        assertTrue(app.pumpUntil(() -> app.server.getRequests().toString().contains("createObject"), 20000));
        assertTrue(app.pumpUntil(() -> !overlay.isShown(), 10000));

        share[1].share(event);
        Intent sent = next(app);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("I will watch this: Shared Show", sent.getStringExtra(Intent.EXTRA_TEXT));

        // a recording of the show on the first channel, as the Record action makes one, goes to Twitter too
        Channel channel = (Channel) ((TwinTVBaseActivity) overview).getCurrentScreen().getRoot().getFilteredChildren().get(0);
        share[1].share(new Recording(new ChannelEvent(event, channel, 0L)));
        Intent sentRecording = next(app);
        assertEquals("com.twitter.android", sentRecording.getPackage());
        assertEquals("I recorded this", sentRecording.getStringExtra(Intent.EXTRA_TEXT));

        ContentReference films = new ContentReference("zw:recommendations");
        for (Object film : HandlerRegistry.getInstance().getContentInterfaces(films)[0].getItems(films)) {
            if ("A3".equals(((Asset) film).getId())) {
                share[1].share((Asset) film);
            }
        }
        assertEquals("Watch Night Train with TwinTV", next(app).getStringExtra(Intent.EXTRA_TEXT));

        share[2].share(event);
        Intent chooser = next(app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", target.getPackage());
    }

    /** Waits for the notice dialog that a share shows, closes it and gives its text. */
    private static String shownMessage(AppDriver app) {
        Dialog before = ShadowDialog.getLatestDialog();
        app.pumpUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    private static Intent next(AppDriver app) {
        Intent[] next = new Intent[1];
        app.pumpUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
        assertNotNull(next[0]);
        return next[0];
    }
}
