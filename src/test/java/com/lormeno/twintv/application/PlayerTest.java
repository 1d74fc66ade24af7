package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.vini.R;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** Taps the grid's channel at index and opens the player. */
    static Player playChannel(AppDriver app, int index) {
        channelCell(app, index).performClick();
        Player player = (Player) app.followNext(10000);
        // the window gets focus: the check chain starts
        player.onWindowFocusChanged(true);
        return player;
    }

    /** Starts the app on an arm64 phone on Wi-Fi; the start screen's grid cell at index, drawn. */
    static View channelCell(AppDriver app, int index) {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        Activity start = app.startUp();
        shadowOf((ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        GridView grid = start.findViewById(R.id.page_gridview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View cell = grid.getChildAt(index);
        // the cell finds its action once drawn
        cell.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        app.pump(300);
        return cell;
    }

    /** Whether the video view has asked the window for a surface yet. */
    static boolean wantsSurface(View view) {
        if (view instanceof SurfaceView) {
            return !shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks().isEmpty();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (wantsSurface(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The window creates the video surface that the video view asks for. */
    static void createSurface(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurface(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** J24: a free channel passes the check chain, opens a playback session, and the unlicensed engine's refusal shows in the error overlay. */
    @Test
    public void freeChannelPassesTheChecksAndShowsTheEngineRefusal() throws Exception {
        AppDriver app = new AppDriver();
        Player player = playChannel(app, 0);
        assertTrue(app.pumpUntil(() -> player.connectionState == PlayerState.finished && player.seekPending, 20000));
        assertEquals(PlaybackSource.tv_live, player.playbackMode);
        assertTrue(app.pumpUntil(() -> app.server.getRequests().stream().anyMatch(r -> r.contains("ACTION=startPlaybackSession")), 10000));

        assertTrue(app.pumpUntil(() -> wantsSurface(player.videoView), 10000));
        createSurface(player.videoView);
        assertTrue(app.pumpUntil(() -> player.errorLayout.getVisibility() == View.VISIBLE, 30000));
        // 0x1f40/0x1f46: the engine's error 8000/8006, missing licence
        assertTrue(player.errorMessageView.getText().toString(), player.errorMessageView.getText().toString().contains("1f40_1f46"));
        AppDriver.assertNoErrLabel(player.getWindow().getDecorView());
    }

    /** J37: the unpaid premium channel gets no play action in the grid, so no player opens. */
    @Test
    public void unpaidChannelOffersNoPlay() throws Exception {
        AppDriver app = new AppDriver();
        View cell = channelCell(app, 2);
        assertEquals("ch3", ((EpgChannelView) cell).getMediaItem().getId());
        assertFalse(cell.hasOnClickListeners());
        cell.performClick();
        assertNull(app.followNext(2000));
    }
}
