package com.drataza.downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the downloader's native engine (the .so behind HTTPStreamingGateway's native
 * methods), as a Robolectric shadow registered in robolectric.properties. com.drataza is
 * instrumented, so the native methods not written here do nothing and answer 0, false or null. It
 * accepts no licence: every prepare is refused as offline not allowed. Its local server (the
 * library's NanoHTTPD) serves the download folder on 127.0.0.1.
 *
 * Only a test's own call, grantLicense(), lets it download, for the running test alone: a prepare
 * then fetches the HLS playlist and its video playlist into the download folder (a live one,
 * without an end tag, is refused), and start fetches the video's segments next to it, posting the
 * progress and the completion. It counts the opened stream's qualities (its variant streams), and
 * keeps the URL of each stream downloaded under a download folder for getDownloadedURLs.
 */
@DoNotInstrument
@Implements(HTTPStreamingGateway.class)
public class ShadowHTTPStreamingGateway {
    @RealObject
    private HTTPStreamingGateway realGateway;
    private Object gatewayRef;
    private String cacheRoot;
    private String downloadRoot;
    private String localServerUrl;
    private NanoHTTPD localServer;
    /** The application of the test that granted the licence: each test runs in a new one. */
    private static Object licensedApplication;
    private String uri;
    private URI video;
    private final List<String> segments = new ArrayList<String>();
    private final List<Integer> segmentDurations = new ArrayList<Integer>();
    private int duration;
    private int downloaded;
    private int qualities;
    /** Whether the last prepare succeeded: only then does start download. */
    private volatile boolean prepared;
    /** The URLs of the streams downloaded, by the download folder they were downloaded under. */
    private static final Map<String, Set<String>> downloadedUrls = new ConcurrentHashMap<String, Set<String>>();

    /** Test-only: the downloader accepts its licence until the running test ends. */
    public static void grantLicense() {
        licensedApplication = RuntimeEnvironment.getApplication();
    }

    /** Native setup: keeps the weak reference for the events and gives the gateway a handle. */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA123004(Object gatewayRef, String cacheRoot) {
        this.gatewayRef = gatewayRef;
        this.cacheRoot = cacheRoot;
        realGateway.mNativeContext = System.identityHashCode(realGateway) | 1;
    }

    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300o(String path) {
        downloadRoot = path;
    }

    /** Local server address: the server starts on its port and serves the download folder. */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300p(String url) {
        localServerUrl = url;
        if (localServer == null) {
            try {
                localServer = new NanoHTTPD(URI.create(url).getPort(), new File(downloadRoot != null ? downloadRoot : cacheRoot));
            } catch (IOException e) {
                localServer = null;
            }
        }
    }

    @Implementation
    protected String SqNfDlDGDFGDHDZARDDEOUA12300q() {
        return localServerUrl;
    }

    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300w(String uri) {
        this.uri = uri;
    }

    /** Prepare: refused without a license; with one, the playlist is read into the download folder. */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA123007() {
        prepared = false;
        if (refused()) {
            return;
        }
        new Thread(() -> {
            try {
                byte[] master = fetch(URI.create(uri));
                String text = new String(master, StandardCharsets.UTF_8);
                qualities = text.split("#EXT-X-STREAM-INF:", -1).length - 1;
                Matcher variant = Pattern.compile("#EXT-X-STREAM-INF:.*\n(.+)").matcher(text);
                video = variant.find() ? URI.create(uri).resolve(variant.group(1)) : URI.create(uri);
                byte[] playlist = fetch(video);
                segments.clear();
                segmentDurations.clear();
                duration = 0;
                double seconds = 0;
                for (String line : new String(playlist, StandardCharsets.UTF_8).split("\n")) {
                    if (line.startsWith("#EXTINF:")) {
                        seconds = Double.parseDouble(line.substring(8).split(",")[0]);
                    } else if (!line.isEmpty() && !line.startsWith("#")) {
                        segments.add(line);
                        segmentDurations.add((int) (seconds * 1000));
                        duration += (int) (seconds * 1000);
                    }
                }
                if (!new String(playlist, StandardCharsets.UTF_8).contains("#EXT-X-ENDLIST")) {
                    postEvent(200, HTTPStreamingGateway.DOWNLOADER_ERROR_LIVE_UNSUPPORTTED, 0);
                    return;
                }
                save(URI.create(uri), master);
                save(video, playlist);
                prepared = true;
                postEvent(0, 0, 0);
            } catch (IOException | IllegalArgumentException e) {
                postEvent(200, HTTPStreamingGateway.DOWNLOADER_ERROR_NETWORK_BROKEN, 0);
            }
        }, "downloader").start();
    }

    /**
     * Start: refused as prepare is without a licence; after a successful prepare the segments are
     * fetched next to the playlist, with progress and completion; after a failed one nothing is.
     */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300x() {
        if (refused() || !prepared) {
            return;
        }
        new Thread(() -> {
            try {
                downloaded = 0;
                for (int i = 0; i < segments.size(); i++) {
                    URI segment = video.resolve(segments.get(i));
                    save(segment, fetch(segment));
                    downloaded += segmentDurations.get(i);
                    postEvent(100, HTTPStreamingGateway.DOWNLOADER_INFO_DOWNLOAD_PROGRESS, (i + 1) * 100 / segments.size());
                }
                downloadedUrls.computeIfAbsent(downloadRoot != null ? downloadRoot : cacheRoot, root -> new LinkedHashSet<String>()).add(uri);
                postEvent(100, HTTPStreamingGateway.DOWNLOADER_INFO_DOWNLOAD_COMPLETED, 0);
            } catch (IOException e) {
                postEvent(200, HTTPStreamingGateway.DOWNLOADER_ERROR_NETWORK_BROKEN, 0);
            }
        }, "downloader").start();
    }

    @Implementation
    protected int SqNfDlDGDFGDHDZARDDEOUA12300e() {
        return duration;
    }

    @Implementation
    protected int SqNfDlDGDFGDHDZARDDEOUA12300c() {
        return downloaded;
    }

    /** getNbQualities: the variant streams of the opened stream's playlist. */
    @Implementation
    protected int SqNfDlDGDFGDHDZARDDEOUA12300F() {
        return qualities;
    }

    /** getDownloadedURLs: the streams downloaded under downloadPath. */
    @Implementation
    protected static String[] SqNfDlDGDFGDHDZARDDEOUA123001(String downloadPath) {
        return downloadedUrls.getOrDefault(downloadPath, new LinkedHashSet<String>()).toArray(new String[0]);
    }

    /** Without the licence, posts the refusal (offline not allowed) and answers true. */
    private boolean refused() {
        if (licensedApplication != null && licensedApplication == RuntimeEnvironment.getApplication()) {
            return false;
        }
        postEvent(200, HTTPStreamingGateway.DOWNLOADER_ERROR_OFFLINE_NOT_ALLOWED, 0);
        return true;
    }

    private static byte[] fetch(URI from) throws IOException {
        try (InputStream in = from.toURL().openStream()) {
            return in.readAllBytes();
        }
    }

    /** Keeps a file under the download folder at the path it has on its server. */
    private void save(URI from, byte[] content) throws IOException {
        File file = new File(downloadRoot != null ? downloadRoot : cacheRoot, from.getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    private void postEvent(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(HTTPStreamingGateway.class, "postEventFromNative", ClassParameter.from(Object.class, gatewayRef),
                ClassParameter.from(int.class, what), ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }
}
