package com.drataza.lvmediaplayer;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the player's native engine (the .so behind LVMediaPlayer's native methods), as a
 * Robolectric shadow registered in robolectric.properties. com.drataza is instrumented, so the
 * native methods not written here do nothing and answer 0, false or null. It decodes nothing and
 * accepts no licence: it gives its version and the device identifier, and refuses every open with
 * the error the engine reports without a licence. A DRM failure the Java side reports comes back
 * as a DRM error, as the engine reports it.
 *
 * Only a test's own call, grantLicense(), lets it open, for the running test alone. It then plays
 * as an engine that decodes nothing: an open reads the source's HLS playlist, its audio and
 * subtitle renditions (#EXT-X-MEDIA, the first of each the default; the cue of each subtitle
 * rendition) and its video playlist (its length is the duration; without an end tag the stream is
 * live), and posts the video size and "prepared"; start posts buffering 100, "playing" and the
 * bitrate, and the subtitle of a chosen track. A track chosen before the open waits for it; once
 * open, a name the stream does not have is refused. The position follows Robolectric's clock while
 * playing, and the end of the stream posts completion.
 */
@DoNotInstrument
@Implements(LVMediaPlayer.class)
public class ShadowLVMediaPlayer extends ShadowMediaPlayer {
    static final String ENGINE_VERSION = "0.0.0";
    static final int WIDTH = 1280;
    static final int HEIGHT = 720;
    /** The application of the test that granted the licence: each test runs in a new one. */
    private static Object licensedApplication;

    @RealObject
    private LVMediaPlayer realPlayer;
    private Object playerRef;
    private String source;
    private boolean opened;
    private boolean playing;
    private int duration;
    private int position;
    private long playingSince;
    private int bitrate;
    /** The stream's renditions: {name, language, subtitle cue}. */
    private List<String[]> audio = new ArrayList<>();
    private List<String[]> subtitles = new ArrayList<>();
    private String audioTrack;
    private String subtitleTrack;
    private final Handler clock = new Handler(Looper.getMainLooper());

    /** Test-only: the engine accepts its licence until the running test ends. */
    public static void grantLicense() {
        licensedApplication = RuntimeEnvironment.getApplication();
    }

    /** Native setup: keeps the player's weak reference for the events and gives it a handle. */
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12300z(Object playerRef, String dataDir) {
        this.playerRef = playerRef;
        realPlayer.mNativeContext = System.identityHashCode(realPlayer) | 1;
    }

    /** License load: the version is known, the license is refused (no expiration time). */
    @Implementation
    protected static void SqNfMPGDFGDHDZARDDEOUA123021(String licenseFile) {
        LVMediaPlayer.mSDKVersionStatic = ENGINE_VERSION;
    }

    /** Device identifier, the same for every call on this device. */
    @Implementation
    protected static void SqNfMPGDFGDHDZARDDEOUA12302u(Context context, String licenseFile) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uid = UUID.nameUUIDFromBytes((androidId + "/" + Build.FINGERPRINT).getBytes(StandardCharsets.UTF_8)).toString();
        ReflectionHelpers.setStaticField(LVMediaPlayer.class, "mUID", uid);
    }

    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123003(String path) {
        source = path;
    }

    /** Open: refused without a license; with one, the playlist is read on the engine's thread. */
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123008() {
        if (licensedApplication == null || licensedApplication != RuntimeEnvironment.getApplication()) {
            postEvent(100, LVMediaPlayer.MEDIA_INFO_GENERIC, LVMediaPlayer.MEDIA_ERROR_MISSING_LICENSE_TIMEOUT);
            return;
        }
        final String url = source;
        new Thread(() -> {
            double seconds = 0;
            boolean ended = false;
            List<String[]> audio = new ArrayList<>();
            List<String[]> subtitles = new ArrayList<>();
            try {
                URL playlist = new URL(url);
                List<String> lines = read(playlist);
                for (int i = 0; i < lines.size(); i++) {
                    String line = lines.get(i);
                    if (line.startsWith("#EXT-X-MEDIA:") && line.contains("TYPE=SUBTITLES")) {
                        subtitles.add(new String[] {attribute(line, "NAME"), attribute(line, "LANGUAGE"), cue(new URL(playlist, attribute(line, "URI")))});
                    } else if (line.startsWith("#EXT-X-MEDIA:") && line.contains("TYPE=AUDIO")) {
                        audio.add(new String[] {attribute(line, "NAME"), attribute(line, "LANGUAGE")});
                    } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                        playlist = new URL(playlist, lines.get(i + 1));
                        lines = read(playlist);
                        i = -1;
                    } else if (line.startsWith("#EXTINF:")) {
                        seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                    }
                    ended |= line.startsWith("#EXT-X-ENDLIST");
                }
            } catch (Exception e) {
                postEvent(100, LVMediaPlayer.MEDIA_INFO_NETWORK, LVMediaPlayer.MEDIA_INFO_NETWORK_NO_FILE);
                return;
            }
            this.audio = audio;
            this.subtitles = subtitles;
            duration = ended ? (int) (seconds * 1000) : 0;
            opened = true;
            postEvent(5, WIDTH, HEIGHT);
            postEvent(1, 0, 0);
        }, "engine").start();
    }

    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123009() {
        if (opened && !playing) {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            if (duration > 0) {
                clock.postAtTime(this::complete, this, playingSince + duration - position);
            }
            postEvent(3, 100, 0);
            postEvent(200, LVMediaPlayer.MEDIA_INFO_GENERIC, 8005);
            postEvent(200, LVMediaPlayer.MEDIA_INFO_HTTP_STREAMING, LVMediaPlayer.MEDIA_INFO_ALTERNATE_CHANGE);
            if (index(subtitles, subtitleTrack) >= 0) {
                postEvent(200, LVMediaPlayer.MEDIA_INFO_SUBTITLE, LVMediaPlayer.MEDIA_INFO_NEW_SUBTITLE);
                postEvent(200, LVMediaPlayer.MEDIA_INFO_SUBTITLE_BEGIN, index(subtitles, subtitleTrack));
            }
        }
    }

    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123009At(double offset) {
        SqNfMPGDFGDHDZARDDEOUA12300c((int) offset);
        SqNfMPGDFGDHDZARDDEOUA123009();
    }

    /** Pause. */
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12300m() {
        position = SqNfMPGDFGDHDZARDDEOUA12300O();
        playing = false;
        clock.removeCallbacksAndMessages(this);
    }

    /** Stop: back to the start of the stream. */
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12300b() {
        SqNfMPGDFGDHDZARDDEOUA12300m();
        position = 0;
    }

    /** Reset: closed, tracks back to their defaults. */
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12300t() {
        SqNfMPGDFGDHDZARDDEOUA12300b();
        opened = false;
        duration = 0;
        audioTrack = null;
        subtitleTrack = null;
    }

    /** Release. */
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12300s() {
        SqNfMPGDFGDHDZARDDEOUA12300t();
    }

    @Implementation
    protected boolean SqNfMPGDFGDHDZARDDEOUA12300n() {
        return playing;
    }

    /** Seek: the position moves at once and the seek completes. */
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12300c(int msec) {
        if (!opened) {
            return;
        }
        boolean wasPlaying = playing;
        SqNfMPGDFGDHDZARDDEOUA12300m();
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        if (wasPlaying) {
            SqNfMPGDFGDHDZARDDEOUA123009();
        }
        postEvent(4, 0, 0);
    }

    /** Position: advances with the clock while playing, up to the end of the stream. */
    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA12300O() {
        long now = position + (playing ? SystemClock.uptimeMillis() - playingSince : 0);
        return (int) (duration > 0 ? Math.min(now, duration) : now);
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA12300r() {
        return duration;
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA123013() {
        return opened ? WIDTH : 0;
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA123015() {
        return opened ? HEIGHT : 0;
    }

    /** Square pixels. */
    @Implementation
    protected float SqNfMPGDFGDHDZARDDEOUA123017() {
        return opened ? 1f : 0f;
    }

    /** Typical bitrate: the alternate the engine starts with. */
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123019(int bitrate) {
        this.bitrate = bitrate;
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA12301c() {
        return opened ? bitrate : 0;
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA12301e() {
        return opened ? bitrate : 0;
    }

    @Implementation
    protected Object[] SqNfMPGDFGDHDZARDDEOUA12301x() {
        if (!opened) {
            return null;
        }
        LVAudioTrack[] tracks = new LVAudioTrack[audio.size()];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = new LVAudioTrack(audio.get(i)[0], audio.get(i)[1], i == Math.max(0, index(audio, audioTrack)), i == 0);
        }
        return tracks;
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA12301y(String name) {
        if (opened && index(audio, name) < 0) {
            return -1;
        }
        audioTrack = name;
        return 0;
    }

    /** Subtitle tracks: WebVTT (type 3). */
    @Implementation
    protected Object[] SqNfMPGDFGDHDZARDDEOUA12300eTracks() {
        if (!opened) {
            return null;
        }
        LVSubtitleTrack[] tracks = new LVSubtitleTrack[subtitles.size()];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = new LVSubtitleTrack(subtitles.get(i)[0], subtitles.get(i)[1], 3, i == index(subtitles, subtitleTrack), i);
        }
        return tracks;
    }

    /** A name the open stream does not have turns the subtitles off and is refused. */
    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA12300g(String name, int type) {
        subtitleTrack = name;
        return !opened || index(subtitles, name) >= 0 ? 0 : -1;
    }

    /** The cue of the chosen track's subtitle rendition, in UTF-8 (format 2). */
    @Implementation
    protected boolean SqNfMPGDFGDHDZARDDEOUA12300e(Object subtitle, int channelId) {
        int chosen = index(subtitles, subtitleTrack);
        if (!opened || chosen < 0 || subtitles.get(chosen)[2] == null) {
            return false;
        }
        ((LVSubtitle) subtitle).format = 2;
        ((LVSubtitle) subtitle).rawText = subtitles.get(chosen)[2].getBytes(StandardCharsets.UTF_8);
        return true;
    }

    /** DRM result of the Java side: an error code comes back as a DRM error. */
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12303c(int value) {
        postEvent(100, LVMediaPlayer.MEDIA_ERROR_DRM, value);
    }

    private static int index(List<String[]> tracks, String name) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i)[0].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** An attribute of an #EXT-X-MEDIA tag. */
    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("[:,]" + name + "=\"?([^\",]*)").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    /** The first cue of a subtitle rendition (its first WebVTT segment), or null when it cannot be read. */
    private static String cue(URL rendition) {
        try {
            String segment = read(rendition).stream().filter(l -> !l.isEmpty() && !l.startsWith("#")).findFirst().orElse("");
            List<String> vtt = read(new URL(rendition, segment));
            for (int i = 0; i + 1 < vtt.size(); i++) {
                if (vtt.get(i).contains("-->")) {
                    return vtt.get(i + 1);
                }
            }
        } catch (IOException e) {
        }
        return null;
    }

    private static List<String> read(URL url) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            return in.lines().collect(Collectors.toList());
        }
    }

    private void complete() {
        SqNfMPGDFGDHDZARDDEOUA12300m();
        postEvent(2, 0, 0);
    }

    private void postEvent(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(LVMediaPlayer.class, "postEventFromNative", ClassParameter.from(Object.class, playerRef),
                ClassParameter.from(int.class, what), ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }
}
