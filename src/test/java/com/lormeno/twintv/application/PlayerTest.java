package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import com.drataza.LVSurfaceView;
import com.drataza.lvmediaplayer.LVMediaPlayer;
import com.drataza.lvmediaplayer.ShadowLVMediaPlayer;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.application2.MatrixScreenTest;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data2.content.TrackType;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.views.items.AssetDetailView;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.vini.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** Taps the grid's channel at index and opens the player. */
    static Player playChannel(AppDriver app, int index) {
        channelCell(app, index).performClick();
        return followPlayer(app);
    }

    /** Follows to the player that a tap opened; its window gets focus, which starts the check chain. */
    public static Player followPlayer(AppDriver app) {
        Player player = (Player) app.followNext(10000);
        player.onWindowFocusChanged(true);
        return player;
    }

    /** Starts the app on an arm64 phone on Wi-Fi; its start screen. */
    public static Activity startOnWifi(AppDriver app) {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        Activity start = app.startUp();
        onNetwork(start, ConnectivityManager.TYPE_WIFI);
        return start;
    }

    /** The phone's active network becomes one of the type. */
    static void onNetwork(Context context, int type) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the app on an arm64 phone on Wi-Fi; the start screen's grid cell at index, drawn. */
    static View channelCell(AppDriver app, int index) {
        Activity start = startOnWifi(app);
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

    /** The holders whose surface the window has created. */
    static final Set<SurfaceHolder> created = Collections.newSetFromMap(new WeakHashMap<>());

    /** The window creates each video surface that the video view (or a newer one) asks for, once. */
    static void createSurface(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            if (!holder.getCallbacks().isEmpty() && created.add(holder)) {
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurface(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Pumps until done, the window giving the video view the surfaces it asks for. */
    static boolean withSurfaces(AppDriver app, Player player, BooleanSupplier done, long timeoutMs) {
        return app.pumpUntil(() -> {
            createSurface(player.videoView);
            return done.getAsBoolean();
        }, timeoutMs);
    }

    /** True once the engine plays. */
    public static boolean plays(AppDriver app, Player player) {
        return withSurfaces(app, player, () -> player.videoView.isPlaying(), 40000);
    }

    /** Runs action; then, as the window does, destroys the surfaces of the surface views it took off the screen. */
    static void removingSurfaces(View root, Runnable action) {
        List<SurfaceView> views = new ArrayList<>();
        AppDriver.findAll(root, SurfaceView.class, views);
        Map<SurfaceView, List<SurfaceHolder.Callback>> callbacks = new HashMap<>();
        for (SurfaceView v : views) {
            callbacks.put(v, new ArrayList<>(shadowOf(v).getFakeSurfaceHolder().getCallbacks()));
        }
        action.run();
        for (SurfaceView v : views) {
            for (SurfaceHolder.Callback callback : v.isAttachedToWindow() ? new ArrayList<SurfaceHolder.Callback>() : callbacks.get(v)) {
                callback.surfaceDestroyed(shadowOf(v).getFakeSurfaceHolder());
            }
        }
    }

    /**
     * Live channel: the licensed engine plays the channel's stream and its bitrate shows; stop stops it and play
     * starts it again; the volume bar sets the music volume; a double tap switches the scaling.
     */
    @Test
    public void liveChannelPlaysAndAnswersItsControls() throws Exception {
        AppDriver app = new AppDriver();
        ShadowLVMediaPlayer.grantLicense();
        Player player = playChannel(app, 0);
        assertTrue(plays(app, player));
        assertEquals("http://127.0.0.1:18080/streams/ch1/index.m3u8", player.videoView.getStreamUri());
        assertEquals("1.3 Mbps", player.bitrateView.getText().toString());

        // the window takes the video's surface away and gives the same one back while the player stays open:
        // the engine gets its video view back and plays on, the stream not opened again
        LVMediaPlayer engine = ReflectionHelpers.getField(player.videoView, "mediaPlayer");
        LVSurfaceView video = AppDriver.find(player.videoView, LVSurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder surface = (ShadowSurfaceView.FakeSurfaceHolder) video.getHolder();
        app.server.clearRequests();
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
            callback.surfaceDestroyed(surface);
        }
        assertNull(ReflectionHelpers.getField(engine, "surfaceView"));
        created.remove(surface);
        withSurfaces(app, player, () -> false, 3000);
        assertSame(video, ReflectionHelpers.getField(engine, "surfaceView"));
        assertTrue(player.videoView.isPlaying());
        assertFalse(app.server.getRequests().toString(), app.server.getRequests().stream().anyMatch(r -> r.contains("/streams/")));

        // live without restart offers stop, not pause
        assertEquals(View.GONE, player.pauseButton.getVisibility());
        removingSurfaces(player.videoView, () -> AppDriver.click(player, R.id.page_btn_stop));
        assertFalse(player.videoView.isPlaying());
        assertEquals(View.VISIBLE, player.playButton.getVisibility());
        AppDriver.click(player, R.id.page_btn_play);
        assertTrue(plays(app, player));
        assertEquals(View.VISIBLE, player.stopButton.getVisibility());

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        AppDriver.click(player, R.id.page_btn_volume);
        app.pump(100);
        assertEquals(View.VISIBLE, player.volumeBar.getVisibility());
        AppDriver.click(player, R.id.page_volumebar_low);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        AppDriver.click(player, R.id.page_volumebar_high);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        long t = SystemClock.uptimeMillis();
        player.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        player.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        player.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(R.drawable.btn_player_screen_vertical_sel, shadowOf(player.scaleButton.getDrawable()).getCreatedFromResId());
    }

    /**
     * Opens the player's track menu once the controls have refreshed, checks the entries it shows, taps its entry at
     * index and follows to the player it reopens.
     */
    static Player chooseTrack(AppDriver app, Player player, String shown, int index) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, player.findViewById(R.id.page_btn_actionmenu).getVisibility());
        AppDriver.click(player, R.id.page_btn_actionmenu);
        List<ZWTextView> entries = new ArrayList<>();
        AppDriver.findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ZWTextView.class, entries);
        assertEquals(shown, entries.stream().map(e -> e.getText().toString()).collect(Collectors.toList()).toString());
        entries.get(index).performClick();
        Player next = followPlayer(app);
        assertTrue(plays(app, next));
        return next;
    }

    /**
     * Audio and subtitle choice: the track menu lists the stream's two audio and two subtitle tracks by name; a
     * subtitle chosen there reopens the player with its text on screen, and a chosen audio track is played and
     * kept for the channel.
     */
    @Test
    public void audioAndSubtitleChosenFromTheTrackMenu() throws Exception {
        AppDriver app = new AppDriver();
        ShadowLVMediaPlayer.grantLicense();
        Player player = playChannel(app, 0);
        assertTrue(plays(app, player));

        Player subtitled = chooseTrack(app, player,
                "[Audio: English ✓, Audio: Nederlands, Subtitles: English, Subtitles: Nederlands, Subtitles: No subtitles ✓]", 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Goedenavond, hier is het nieuws.", ((TextView) subtitled.findViewById(R.id.page_info_subtitle)).getText().toString());
        assertEquals(View.VISIBLE, subtitled.findViewById(R.id.page_info_subtitle).getVisibility());

        Player dubbed = chooseTrack(app, subtitled,
                "[Audio: English ✓, Audio: Nederlands, Subtitles: English, Subtitles: Nederlands ✓, Subtitles: No subtitles]", 1);
        assertTrue(dubbed.videoView.getAudioTracks(true).size() == 2 && "Nederlands".equals(dubbed.videoView.getActiveTrack(TrackType.audio)));
        assertEquals("Nederlands", ((HashMap<?, ?>) Settings2.getPersistentMap("channelAudioLang").get("ch1")).get("name"));
    }

    /**
     * Channel switch: the player's channel list offers the playable channels and a tap there plays the
     * chosen one; a downward fling goes back to the previous channel.
     */
    @Test
    public void channelListAndFlingSwitchTheChannel() throws Exception {
        AppDriver app = new AppDriver();
        ShadowLVMediaPlayer.grantLicense();
        Player player = playChannel(app, 0);
        assertTrue(plays(app, player));
        player.channelList.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        player.channelList.layout(0, 0, 300, 1200);
        View cell = player.channelList.getChildAt(1);
        assertEquals("ch2", ((EpgChannelView) cell).getMediaItem().getId());
        // the cell finds its action once drawn
        cell.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        app.pump(300);
        cell.performClick();
        Player news = followPlayer(app);
        assertTrue(plays(app, news));
        assertEquals("http://127.0.0.1:18080/streams/ch2/index.m3u8", news.videoView.getStreamUri());

        long t = SystemClock.uptimeMillis();
        news.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        news.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
        news.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 500, 0));
        Player back = followPlayer(app);
        assertTrue(plays(app, back));
        assertEquals("http://127.0.0.1:18080/streams/ch1/index.m3u8", back.videoView.getStreamUri());
    }

    /** Radio: the radio channel plays with the radio view and its channel name instead of the video controls. */
    @Test
    public void radioChannelPlaysInTheRadioView() throws Exception {
        AppDriver app = new AppDriver();
        ShadowLVMediaPlayer.grantLicense();
        Player player = playChannel(app, 3);
        assertTrue(plays(app, player));
        assertEquals(PlaybackSource.radio, player.playbackMode);
        assertEquals("http://127.0.0.1:18080/streams/ch4/index.m3u8", player.videoView.getStreamUri());
        assertEquals(View.VISIBLE, player.findViewById(R.id.page_radioview).getVisibility());
        assertEquals("ch4", player.getChannel().getId());
        assertEquals(player.getChannel().getTitle(), ((TextView) player.findViewById(R.id.page_channel_name)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.page_playbackbar_progress).getVisibility());
    }

    /** Taps the first movie of the Movies matrix, then the movie on its detail screen; the player it opens, playing. */
    static Player playMovie(AppDriver app, Activity matrix) {
        Player player = openMovie(app, matrix, 1);
        assertTrue(plays(app, player));
        return player;
    }

    /** Taps the matrix's item at index, then its detail: the player that opens. */
    static Player openMovie(AppDriver app, Activity matrix, int index) {
        Activity detail = MatrixScreenTest.openTile(app, matrix, index);
        List<AssetDetailView> movies = new ArrayList<>();
        assertTrue(app.pumpUntil(() -> {
            movies.clear();
            AppDriver.findAll(detail.getWindow().getDecorView(), AssetDetailView.class, movies);
            return !movies.isEmpty() && movies.get(0).hasOnClickListeners();
        }, 10000));
        movies.get(0).performClick();
        return followPlayer(app);
    }

    /**
     * VOD: a licensed movie plays from its detail screen; the progress bar seeks; leaving the player
     * stores the position as the movie's bookmark on the server, the next play resumes there, and the end of
     * the movie closes the player.
     */
    @Test
    public void movieSeeksResumesFromItsBookmarkAndEnds() throws Exception {
        AppDriver app = new AppDriver();
        ShadowLVMediaPlayer.grantLicense();
        app.server.grantLicense("A1");
        Activity start = startOnWifi(app);
        Activity matrix = app.openFromMenu(start, "Movies");
        Player player = playMovie(app, matrix);
        assertEquals(PlaybackSource.vod, player.playbackMode);
        assertEquals("http://127.0.0.1:18080/streams/A1/index.m3u8", player.videoView.getStreamUri());

        // the bar, once the controls have refreshed, tapped at its middle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("The Long Rehearsal", ((TextView) player.findViewById(R.id.page_eventinfo_line1)).getText().toString());
        player.progressBar.layout(0, 0, 1000, 40);
        player.progressBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 20, 0));
        int position = player.videoView.getCurrentPosition();
        assertTrue(String.valueOf(position), position >= 95 * 30000 && position < 95 * 30000 + 1000);

        // the player also stores the position every five minutes, from its first check on
        app.server.clearRequests();
        app.leave(player);
        String saved = "ACTION=setBookmark&itemId=A1&itemType=Asset&position=";
        assertTrue(app.pumpUntil(() -> app.server.getRequests().stream().anyMatch(r -> r.contains(saved)), 10000));
        String request = app.server.getRequests().stream().filter(r -> r.contains(saved)).findFirst().get();
        int bookmark = Integer.parseInt(request.replaceAll(".*position=(\\d+).*", "$1"));
        assertTrue(request, bookmark >= position && bookmark < 95 * 30000 + 1000);
        // the playback session is stopped by its id, which is read under a blank key (IViewHandler.java:2843)
        assertFalse(app.server.getRequests().stream().anyMatch(r -> r.contains("ACTION=stopPlaybackSession")));

        Player resumed = playMovie(app, matrix);
        assertTrue(resumed.videoView.getCurrentPosition() >= bookmark);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(95 * 60000 - bookmark));
        assertFalse(resumed.videoView.isPlaying() || resumed.playing);
        assertEquals(95 * 60000, resumed.videoView.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(resumed.isFinishing());
    }

    /**
     * Catch-up and restart behind their features: with both licensed the channel's cell offers catch-up,
     * and live playback offers pause instead of stop; pause holds the stream. Restarting an event or playing
     * it again needs the channel's events, which the guide reads from a table whose name the code hides
     * (GuideCompilerHandler.java:656): the channel has none, so there is no event to restart or catch up.
     */
    @Test
    public void restartAndCatchUpAreOfferedBehindTheirFeatures() throws Exception {
        AppDriver app = new AppDriver();
        ShadowLVMediaPlayer.grantLicense();
        app.server.grantFeature("fCatchupTV", "fRestartTV");
        View cell = channelCell(app, 0);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.epgchannelview_btn_catchup).getVisibility());
        cell.performClick();
        Player player = followPlayer(app);
        assertTrue(plays(app, player));
        assertTrue(player.getChannel().isRestartAvailable());
        assertEquals(View.VISIBLE, player.pauseButton.getVisibility());
        assertEquals(View.GONE, player.stopButton.getVisibility());

        AppDriver.click(player, R.id.page_btn_pause);
        int position = player.videoView.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(player.videoView.isPlaying());
        assertEquals(position, player.videoView.getCurrentPosition());
        assertEquals(View.VISIBLE, player.playButton.getVisibility());

        player.getChannel().loadChildren();
        assertTrue(player.getChannel().getFilteredChildren().isEmpty());
        assertNull(player.getCurrentEvent());
    }

    /** Pause tapped while the stream still prepares: the stream, once prepared, stays held. */
    @Test
    public void pauseWhilePreparingHoldsTheStream() throws Exception {
        AppDriver app = new AppDriver();
        ShadowLVMediaPlayer.grantLicense();
        app.server.grantFeature("fRestartTV");
        Player player = playChannel(app, 0);
        assertTrue(withSurfaces(app, player, () -> ReflectionHelpers.getField(player.videoView, "mediaPlayer") != null, 20000));
        AppDriver.click(player, R.id.page_btn_pause);
        assertTrue(withSurfaces(app, player, () -> player.videoView.getStart() > 0, 20000));
        app.pump(500);
        assertFalse(player.videoView.isPlaying());
        assertEquals(View.VISIBLE, player.playButton.getVisibility());
    }

    /** With transaction logging on, a transaction that cannot be started leaves the channel playing. */
    @Test
    public void aFailedTransactionStartLeavesTheChannelPlaying() throws Exception {
        AppDriver app = new AppDriver();
        app.server.editOperatorData("operator.xml", "enableIViewTransaction=\"false\"", "enableIViewTransaction=\"true\"");
        ShadowLVMediaPlayer.grantLicense();
        Player player = playChannel(app, 0);
        // the household has no community, so the transaction's region lookup fails (IViewHandler.java:1559)
        assertTrue(plays(app, player));
    }

    /** A free channel passes the check chain, opens a playback session, and the unlicensed engine's refusal shows in the error overlay. */
    @Test
    public void freeChannelPassesTheChecksAndShowsTheEngineRefusal() throws Exception {
        AppDriver app = new AppDriver();
        Player player = playChannel(app, 0);
        // the check chain runs twice, to start and again from the player's first periodic rights check; the last
        // step of each unmutes the player and hides an error overlay already up, so the window's surface comes after
        assertTrue(app.pumpUntil(() -> player.connectionState == PlayerState.finished && player.seekPending && player.lastEventTime > 0, 20000));
        app.pump(600);
        assertEquals(PlaybackSource.tv_live, player.playbackMode);
        assertTrue(app.pumpUntil(() -> app.server.getRequests().stream().anyMatch(r -> r.contains("ACTION=startPlaybackSession")), 10000));

        assertTrue(withSurfaces(app, player, () -> player.errorLayout.getVisibility() == View.VISIBLE, 40000));
        // 0x1f40/0x1f46: the engine's error 8000/8006, missing licence
        assertTrue(player.errorMessageView.getText().toString(), player.errorMessageView.getText().toString().contains("1f40_1f46"));
        AppDriver.assertNoErrLabel(player.getWindow().getDecorView());
    }

    /**
     * Parental PIN: a film rated at the household's age threshold stops the check chain at a notice; its
     * button asks for the household PIN, a wrong one is refused and the right one plays the film.
     */
    @Test
    public void adultMoviePlaysOnlyWithTheHouseholdPin() throws Exception {
        AppDriver app = new AppDriver();
        ShadowLVMediaPlayer.grantLicense();
        app.server.grantLicense("A2");
        Activity matrix = app.openFromMenu(startOnWifi(app), "Movies");
        Player player = openMovie(app, matrix, 2);
        assertTrue(withSurfaces(app, player, () -> player.errorLayout.getVisibility() == View.VISIBLE, 20000));
        assertEquals("This film is for adults. Enter the PIN to watch it.", player.errorMessageView.getText().toString());

        player.errorButtonView.performClick();
        app.pump(200);
        AppDriver.enterPin(ShadowDialog.getLatestDialog(), "0000");
        app.pump(500);
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(player.videoView.isPlaying());
        player.errorButtonView.performClick();
        app.pump(200);
        AppDriver.enterPin(ShadowDialog.getLatestDialog(), app.server.household().getProperty("pinCode"));
        assertTrue(plays(app, player));
        assertEquals("http://127.0.0.1:18080/streams/A2/index.m3u8", player.videoView.getStreamUri());
    }

    /**
     * Wi-Fi/mobile: off Wi-Fi the check chain warns before the channel plays; past the warning it stops
     * at mobile playback, off until the user picks its quality.
     */
    @Test
    public void mobileNetworkWarnsAndNeedsAChosenQuality() throws Exception {
        AppDriver app = new AppDriver();
        ShadowLVMediaPlayer.grantLicense();
        View cell = channelCell(app, 0);
        onNetwork(cell.getContext(), ConnectivityManager.TYPE_MOBILE);
        cell.performClick();
        Player player = followPlayer(app);
        assertTrue(app.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 20000));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You are not on Wi-Fi. Watching over the mobile network may cost money.", shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // mobile playback is off until the user picks its quality in the settings: the chain stops there
        assertTrue(app.pumpUntil(() -> player.cellularDialog != null && player.cellularDialog.getDialog().isShowing(), 10000));
        assertFalse(player.videoView.isPlaying());
    }

    /** The unpaid premium channel gets no play action in the grid, so no player opens. */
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
