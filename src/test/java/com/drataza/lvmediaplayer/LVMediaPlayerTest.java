package com.drataza.lvmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.drataza.LVSurfaceView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LVMediaPlayerTest {
    private final List<String> events = new CopyOnWriteArrayList<String>();

    private LVMediaPlayer newPlayer(Activity activity) {
        LVMediaPlayer player = new LVMediaPlayer(activity.getApplicationContext());
        player.setOnInfoListener((LVMediaPlayer.OnInfoListener) (mp, what, extra) -> events.add("info " + what + "/" + extra));
        player.setOnErrorListener((LVMediaPlayer.OnErrorListener) (mp, what, extra) -> {
            events.add("error " + what + "/" + extra);
            return false;
        });
        player.setOnPreparedListener((LVMediaPlayer.OnPreparedListener) mp -> events.add("prepared"));
        player.setOnCompletionListener((LVMediaPlayer.OnCompletionListener) mp -> events.add("completion"));
        return player;
    }

    private void waitForEvent(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** J38: prepared on its view, the unlicensed engine refuses to open and the listeners hear it. */
    @Test
    public void preparesOnItsViewAndReportsTheRefusedOpen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LVSurfaceView view = new LVSurfaceView(activity);
        activity.setContentView(view);
        LVMediaPlayer player = newPlayer(activity);

        player.setDataSource(activity, Uri.parse("https://media.example/live/index.m3u8"));
        player.setVideoView(view);
        System.setProperty("drataza.faas.server", "http://127.0.0.1:9");
        try {
            player.prepareAsync();
            waitForEvent("completion");
        } finally {
            System.clearProperty("drataza.faas.server");
        }

        assertEquals(Arrays.asList("info 6000/6001", "info 6000/6003", "error 8000/8006", "completion"), events);
        assertNotNull(view.getGLSurfaceView());
        player.start();
        player.seekTo(1000);
        player.pause();
        player.changeDisplayMode(LVMediaPlayer.DISPLAY_MODE_CROP);
        assertEquals(0, player.getCurrentPosition());
        assertFalse(player.isPlaying());
        assertNull(player.getAudioTracks());
        assertNull(player.getSubtitleTracks());
        player.release();
    }

    /** J42: the engine asks for Widevine; without device DRM the bridge's failure comes back as a DRM error. */
    @Test
    public void widevineRequestEndsInADrmErrorWithoutDeviceDrm() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LVMediaPlayer player = newPlayer(activity);
        player.setDRMLicenseAcquisitionUrl("http://127.0.0.1:9/widevine");

        ReflectionHelpers.callStaticMethod(LVMediaPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<LVMediaPlayer>(player)), ClassParameter.from(int.class, 200),
                ClassParameter.from(int.class, LVMediaPlayer.MEDIA_INFO_DRM), ClassParameter.from(int.class, 3003),
                ClassParameter.from(Object.class, null));
        waitForEvent("completion");

        assertEquals(Arrays.asList("error 3100/3102", "completion"), events);
        assertEquals("http://127.0.0.1:9/widevine", player.castChannel.getLicenseUrl());
        player.release();
    }
}
