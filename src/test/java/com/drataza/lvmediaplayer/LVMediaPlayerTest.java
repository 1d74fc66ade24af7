/*
 * Runs LVMediaPlayer under Robolectric and records every listener callback as a line of text in
 * one shared list, which the tests compare with the sequences they expect. The tests cover an
 * unlicensed engine that refuses to open, and a licensed engine playing a stream from the local
 * stub server with track choice, subtitles and display modes. They also cover a hand-over to a
 * cast receiver and back, and a DRM event injected as the native side would post it. Time moves by
 * idling the main looper: idle runs what is queued, idleFor advances the clock, and waitForEvent
 * adds real sleeps for background threads.
 */
package com.drataza.lvmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drataza.LVSurfaceView;
import com.drataza.SubtitleWebView;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.lormeno.twintv.AppDriver;

import java.lang.ref.WeakReference;
import java.time.Duration;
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

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LVMediaPlayerTest {
    /**
     * Copy-on-write because listeners may add from player threads while the test thread reads.
     * JUnit builds a new instance for each test method, so the list starts empty in every test.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    private LVMediaPlayer newPlayer(Activity activity) {
        LVMediaPlayer player = new LVMediaPlayer(activity.getApplicationContext());
        // Each listener writes a fixed pattern, such as "info" followed by what/extra, so tests
        // compare events with plain string lists; the error listener returns false.
        player.setOnInfoListener((LVMediaPlayer.OnInfoListener) (mp, what, extra) -> events.add("info " + what + "/" + extra));
        player.setOnErrorListener((LVMediaPlayer.OnErrorListener) (mp, what, extra) -> {
            events.add("error " + what + "/" + extra);
            return false;
        });
        player.setOnPreparedListener((LVMediaPlayer.OnPreparedListener) mp -> events.add("prepared"));
        player.setOnCompletionListener((LVMediaPlayer.OnCompletionListener) mp -> events.add("completion"));
        player.setOnVideoSizeChangedListener((LVMediaPlayer.OnVideoSizeChangedListener) (mp, w, h) -> events.add("size " + w + "x" + h));
        player.setOnBufferingUpdateListener((LVMediaPlayer.OnBufferingUpdateListener) (mp, percent) -> events.add("buffering " + percent));
        player.setOnSeekCompleteListener((LVMediaPlayer.OnSeekCompleteListener) mp -> events.add("seek complete"));
        return player;
    }

    /**
     * Waits at most 500 rounds of 20 ms, about 10 s, running queued main-looper work each round;
     * on timeout it returns quietly, and the assertions that follow report the failure.
     */
    private void waitForEvent(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Prepared on its view, the unlicensed engine refuses to open and the listeners hear it. */
    @Test
    public void preparesOnItsViewAndReportsTheRefusedOpen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LVSurfaceView view = new LVSurfaceView(activity);
        activity.setContentView(view);
        LVMediaPlayer player = newPlayer(activity);

        player.setDataSource(activity, Uri.parse("https://media.example/live/index.m3u8"));
        player.setVideoView(view);
        // Points the lookup server at a local address only for the prepare; finally clears it even
        // when waiting throws.
        System.setProperty("drataza.faas.server", "http://127.0.0.1:9");
        try {
            player.prepareAsync();
            waitForEvent("completion");
        } finally {
            System.clearProperty("drataza.faas.server");
        }

        // The whole list must match exactly: two info events, one error, then completion, with no
        // prepared and no size event.
        assertEquals(Arrays.asList("info 6000/6001", "info 6000/6003", "error 8000/8006", "completion"), events);
        // setVideoView built the GL surface inside the view even though the open was refused.
        assertNotNull(view.getGLSurfaceView());
        // After the refused open these calls change nothing: the position stays 0, nothing plays
        // and there are no track lists.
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

    /**
     * With the engine's licence, a film's stream prepares at the film's length, plays, pauses, seeks and
     * ends; its tracks are the stream's renditions, one it does not have is refused, and the chosen subtitle's
     * cue shows on the view, letterboxed in fit mode and not in crop mode.
     */
    @Test
    public void licensedEnginePlaysAStreamHeardByItsListeners() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // The shadow's licence lets the engine open the stream; without it the refusal of the
        // first test happens.
        ShadowLVMediaPlayer.grantLicense();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LVSurfaceView view = new LVSurfaceView(activity);
        // A 1000 by 1000 view gives the letterbox margin checked below a known base.
        activity.setContentView(view, new FrameLayout.LayoutParams(1000, 1000));
        LVMediaPlayer player = newPlayer(activity);
        player.setDataSource(activity, Uri.parse("http://127.0.0.1:18080/streams/A1/index.m3u8"));
        player.setVideoView(view);
        // Cues of the chosen subtitle track are drawn by a SubtitleWebView inside the video view,
        // found below.
        player.enableSubtitlesOSD(true);
        System.setProperty("drataza.faas.server", "http://127.0.0.1:9");
        try {
            player.prepareAsync();
            waitForEvent("prepared");
        } finally {
            System.clearProperty("drataza.faas.server");
        }
        // The message carries the whole event list, so a failure shows what did arrive.
        assertTrue(events.toString(), events.containsAll(Arrays.asList("size 1280x720", "prepared")));
        // 95 minutes in milliseconds: 95 × 60000 = 5,700,000.
        assertEquals(95 * 60000, player.getDuration());
        assertEquals("Nederlands", player.getAudioTracks()[1].getName());
        // A name that no rendition has returns -1 and leaves the first audio track selected.
        assertEquals(-1, player.setAudioTrack("Deutsch"));
        assertTrue(player.getAudioTracks()[0].IsSelected());
        assertEquals(0, player.setAudioTrack("Nederlands"));
        assertEquals(0, player.setSubtitleTrack("Nederlands", 3));

        player.start();
        shadowOf(Looper.getMainLooper()).idle();
        // One idle after start delivers buffering 100 and the playing state.
        assertTrue(events.toString(), events.contains("buffering 100") && player.isPlaying());
        int started = player.getCurrentPosition();
        // idleFor advances the looper clock by 5 s. The position grows with it while playing and
        // holds while paused, so after both spans it is started + 5000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        player.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(started + 5000, player.getCurrentPosition());
        assertFalse(player.isPlaying());
        // The Nederlands choice made before start is now the selected audio track.
        assertTrue(player.getAudioTracks()[1].IsSelected());

        SubtitleWebView subtitles = AppDriver.find(view, SubtitleWebView.class);
        // The cue reaches the web view as a javascript: call carrying its index, text and style
        // classes.
        assertEquals("javascript:newSubtitle('1', 'Iedereen op zijn plaats!', '', 'text-sub text-srt')", shadowOf(subtitles).getLastLoadedUrl());
        player.changeDisplayMode(LVMediaPlayer.DISPLAY_MODE_FIT);
        // Fit mode letterboxes 1280x720 in 1000x1000: the height is 1000 × 720 / 1280 = 562.5,
        // leaving (1000 − 562.5) / 2 = 218.75, which gives a top margin of 219 for the subtitles.
        assertEquals(219, ((ViewGroup.MarginLayoutParams) subtitles.getLayoutParams()).topMargin);
        player.changeDisplayMode(LVMediaPlayer.DISPLAY_MODE_CROP);
        // Crop mode fills the view, so there is no bar and the margin is 0.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) subtitles.getLayoutParams()).topMargin);

        // Two seconds before the end, so 2 s of looper time reach it: the seek completes, the
        // player completes and stops at exactly the duration.
        player.seekTo(95 * 60000 - 2000);
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(events.toString(), events.containsAll(Arrays.asList("seek complete", "completion")));
        assertEquals(95 * 60000, player.getCurrentPosition());
        assertFalse(player.isPlaying());
        player.release();
    }

    /**
     * Remote play, the library's part: a caller's cast session. Once one receiver is found and cast to, the stream (of
     * another film, at its length) is loaded there with its metadata where local playback stood, and the licence URL, the track choices, pause
     * and seek reach it; when the session ends, playback goes on locally where the receiver was.
     */
    @Test
    public void castSessionHandsPlaybackToTheReceiverAndBack() throws Exception {
        // Uses the same stub server on its default port as the other tests.
        StubServer.start(StubServer.DEFAULT_PORT);
        ShadowLVMediaPlayer.grantLicense();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LVMediaPlayer player = newPlayer(activity);
        String stream = "http://127.0.0.1:18080/streams/A4/index.m3u8";
        player.setDataSource(activity, Uri.parse(stream));
        // Sent to the receiver as the first channel message, asserted below.
        player.setDRMLicenseAcquisitionUrl("http://127.0.0.1:18080/drm/license");
        MediaMetadata metadata = new MediaMetadata();
        metadata.putString(MediaMetadata.KEY_TITLE, "Little Robots");
        player.setCastMetadata(metadata);
        // The custom namespace on which the player and receiver exchange JSON; every message the
        // receiver records is prefixed with it.
        String channel = "urn:x-cast:com.drataza.player";
        player.setCastChannelName(channel);
        // A CastContext built directly, so the test can start and end receiver sessions through
        // its session manager.
        CastContext cast = new CastContext();
        player.setCastContext(cast);
        System.setProperty("drataza.faas.server", "http://127.0.0.1:9");
        try {
            player.prepareAsync();
            waitForEvent("prepared");
            // 24 minutes: 24 × 60000 = 1,440,000 ms.
            assertEquals(24 * 60000, player.getDuration());
            player.start();
            // Ten seconds of local play give the receiver a nonzero position to take over from.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            int local = player.getCurrentPosition();

            // Starting a receiver session makes the player cast: it loads the stream on the
            // receiver.
            CastSession session = cast.getSessionManager().startReceiverSession();
            RemoteMediaClient receiver = session.getRemoteMediaClient();
            // Polls up to about 10 s for the load, which reaches the receiver through main-looper
            // work.
            for (int i = 0; i < 500 && receiver.getMediaInfo() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(stream, receiver.getMediaInfo().getContentId());
            assertEquals("Little Robots", receiver.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
            // The receiver starts where local playback stood, and the player still reports playing
            // while it casts.
            assertEquals(local, receiver.getApproximateStreamPosition());
            assertTrue(receiver.isPlaying() && player.isPlaying());

            // Simulates the receiver announcing its tracks. The player then lists them with a "c "
            // prefix, so the second audio track reads c Nederlands.
            session.receive("{\"type\":\"tracksloaded\",\"textTracks\":[{\"name\":\"English\",\"language\":\"eng\",\"codecs\":\"wvtt\","
                    + "\"enabled\":false,\"trackID\":3}],\"audioTracks\":[{\"name\":\"English\",\"language\":\"eng\",\"enabled\":true,"
                    + "\"trackID\":1},{\"name\":\"Nederlands\",\"language\":\"dut\",\"enabled\":false,\"trackID\":2}]}");
            assertEquals("c Nederlands", player.getAudioTracks()[1].getName());
            // The receiver's names map back to their trackIDs: Nederlands is 2 and English
            // subtitles are 3, as the expected messages show.
            player.setAudioTrack("c Nederlands");
            player.setSubtitleTrack("c English", 3);
            assertEquals(Arrays.asList(channel + " {\"setLicenseUrl\":\"http://127.0.0.1:18080/drm/license\"}",
                    channel + " {\"setAudioTrack\":2}", channel + " {\"setSubtitleTrack\":3}"), session.getReceivedByReceiver());

            // Pause and play go to the receiver, and the player's own state follows it.
            player.pause();
            assertFalse(receiver.isPlaying() || player.isPlaying());
            player.seekTo(20000);
            player.start();
            assertTrue(receiver.isPlaying());
            // While casting, the player reports the position set by seekTo.
            assertEquals(20000, player.getCurrentPosition());

            // Ending the session with true hands playback back; the loop waits up to about 10 s
            // for local play to resume.
            cast.getSessionManager().endCurrentSession(true);
            for (int i = 0; i < 500 && !player.isPlaying(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertFalse(player.isCasting());
            // Local play resumes from the receiver's position, at least the 20000 that was sought.
            assertTrue(player.isPlaying() && player.getCurrentPosition() >= 20000);
        } finally {
            System.clearProperty("drataza.faas.server");
        }
        player.release();
    }

    /** The engine asks for Widevine; without device DRM the bridge's failure comes back as a DRM error. */
    @Test
    public void widevineRequestEndsInADrmErrorWithoutDeviceDrm() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LVMediaPlayer player = newPlayer(activity);
        // The licence URL set here is expected back on the player's cast channel.
        player.setDRMLicenseAcquisitionUrl("http://127.0.0.1:9/widevine");

        // Calls the private static entry the native engine uses to post events, passing a weak
        // reference to the player. This makes a DRM info event arrive without any native code.
        ReflectionHelpers.callStaticMethod(LVMediaPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<LVMediaPlayer>(player)), ClassParameter.from(int.class, 200),
                ClassParameter.from(int.class, LVMediaPlayer.MEDIA_INFO_DRM), ClassParameter.from(int.class, 3003),
                ClassParameter.from(Object.class, null));
        waitForEvent("completion");

        // The DRM bridge fails without device DRM, and the listeners see error 3100/3102 followed
        // by completion.
        assertEquals(Arrays.asList("error 3100/3102", "completion"), events);
        assertEquals("http://127.0.0.1:9/widevine", player.castChannel.getLicenseUrl());
        player.release();
    }
}
