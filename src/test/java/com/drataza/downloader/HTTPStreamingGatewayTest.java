/*
 * Robolectric tests of HTTPStreamingGateway, a downloader with a local HTTP server. Without a
 * licence, prepare reports an offline-not-allowed error while the local server still serves files
 * from the download root by byte ranges. With a licence and a StubServer, prepare reads an HLS
 * playlist, start downloads every segment with progress events, and LVMediaPlayer then plays the
 * copy through the local server. Listener calls are recorded as strings and compared in order.
 */
package com.drataza.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.drataza.lvmediaplayer.LVMediaPlayer;
import com.drataza.lvmediaplayer.ShadowLVMediaPlayer;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HTTPStreamingGatewayTest {
    /** The unlicensed downloader refuses the download; its local server serves the download folder by ranges. */
    @Test
    public void downloadIsRefusedAndLocalServerServesRanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // CopyOnWriteArrayList, so adds from any thread and the test's reads need no extra
        // locking.
        List<String> events = new CopyOnWriteArrayList<String>();
        HTTPStreamingGateway gateway = new HTTPStreamingGateway(app);
        gateway.setOnPreparedListener(gw -> events.add("prepared"));
        gateway.setOnInfoListener((gw, what, extra) -> events.add("info " + what));
        gateway.setOnErrorListener((gw, what, extra) -> events.add("error " + what));

        File root = new File(app.getFilesDir(), "downloads");
        root.mkdirs();
        byte[] segment = new byte[100];
        for (int i = 0; i < segment.length; i++) {
            // Each byte equals its index, so a returned range can be checked by its content.
            segment[i] = (byte) i;
        }
        Files.write(new File(root, "segment1.ts").toPath(), segment);
        int port;
        // Port 0 lets the system pick a free port; the probe socket is closed before the gateway
        // binds it.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        gateway.setDownloadRootPath(root.getPath());
        gateway.setLocalServerPort(port);
        gateway.setUri("https://media.example/vod/index.m3u8");
        gateway.asyncPrepare();
        // Runs the callbacks queued on the main looper, so the error has been delivered before the
        // assert.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("error " + HTTPStreamingGateway.DOWNLOADER_ERROR_OFFLINE_NOT_ALLOWED), events);
        assertEquals("http://127.0.0.1:" + port + "/", gateway.getLocalServerUrl());
        HttpURLConnection connection = (HttpURLConnection) new URL(gateway.getLocalServerUrl() + "segment1.ts").openConnection();
        // An open range from byte 40 of 100 covers bytes 40 to 99: the server answers 206 with
        // Content-Range bytes 40-99/100 and 60 bytes of body.
        connection.setRequestProperty("Range", "bytes=40-");
        assertEquals(206, connection.getResponseCode());
        assertEquals("bytes 40-99/100", connection.getHeaderField("Content-Range"));
        try (InputStream in = connection.getInputStream()) {
            assertArrayEquals(Arrays.copyOfRange(segment, 40, 100), in.readAllBytes());
        }
    }

    /**
     * With the downloader's licence, a prepare reads the movie's playlist, start downloads its segments
     * into the download folder with progress and completion, and the local server serves the download, which
     * the player plays from there.
     */
    @Test
    public void licensedDownloadIsServedLocallyForPlayback() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        ShadowHTTPStreamingGateway.grantLicense();
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new CopyOnWriteArrayList<String>();
        HTTPStreamingGateway gateway = new HTTPStreamingGateway(app);
        gateway.setOnPreparedListener(gw -> events.add("prepared"));
        gateway.setOnInfoListener((gw, what, extra) -> events.add("info " + what + "/" + extra));
        gateway.setOnErrorListener((gw, what, extra) -> events.add("error " + what));
        File root = new File(app.getFilesDir(), "downloads");
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        gateway.setDownloadRootPath(root.getPath());
        gateway.setLocalServerPort(port);
        gateway.setUri("http://127.0.0.1:18080/streams/A5/index.m3u8");
        gateway.asyncPrepare();
        waitFor(events, "prepared");
        // 22 minutes in milliseconds, 1,320,000.
        assertEquals(22 * 60000, gateway.getDuration());
        gateway.start();
        String completed = "info " + HTTPStreamingGateway.DOWNLOADER_INFO_DOWNLOAD_COMPLETED + "/0";
        waitFor(events, completed);
        // a progress event per 10 s segment
        assertEquals(Arrays.asList("prepared", "info " + HTTPStreamingGateway.DOWNLOADER_INFO_DOWNLOAD_PROGRESS + "/100", completed),
                Arrays.asList(events.get(0), events.get(22 * 6), events.get(22 * 6 + 1)));
        assertEquals(22 * 6 + 2, events.size());
        assertEquals(22 * 60000, gateway.getDownloadedDuration());
        // 188 bytes is one MPEG transport stream packet.
        assertEquals(188, new File(root, "streams/A5/video131.ts").length());
        // the downloads under the folder, and the opened stream's qualities (its playlist's one video variant)
        assertArrayEquals(new String[] {"http://127.0.0.1:18080/streams/A5/index.m3u8"}, HTTPStreamingGateway.getDownloadedURLs(root.getPath()));
        assertEquals(1, gateway.getNbQualities());

        ShadowLVMediaPlayer.grantLicense();
        List<String> played = new CopyOnWriteArrayList<String>();
        LVMediaPlayer player = new LVMediaPlayer(app);
        player.setOnPreparedListener((LVMediaPlayer.OnPreparedListener) mp -> played.add("prepared"));
        // The player reads the same playlist path from the local server instead of the stub
        // server.
        player.setDataSource(gateway.getLocalServerUrl() + "streams/A5/index.m3u8");
        // Set only around prepare and cleared in finally, so later tests do not see it.
        System.setProperty("drataza.faas.server", "http://127.0.0.1:9");
        try {
            player.prepareAsync();
            waitFor(played, "prepared");
        } finally {
            System.clearProperty("drataza.faas.server");
        }
        assertEquals(22 * 60000, player.getDuration());
        player.release();
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 s, idling the main looper each round so
     * main-thread callbacks run; on timeout it returns quietly and the next assert fails.
     */
    private static void waitFor(List<String> events, String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
