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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HTTPStreamingGatewayTest {
    /** J43: the unlicensed downloader refuses the download; its local server serves the download folder by ranges. */
    @Test
    public void downloadIsRefusedAndLocalServerServesRanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new CopyOnWriteArrayList<String>();
        HTTPStreamingGateway gateway = new HTTPStreamingGateway(app);
        gateway.setOnPreparedListener(gw -> events.add("prepared"));
        gateway.setOnInfoListener((gw, what, extra) -> events.add("info " + what));
        gateway.setOnErrorListener((gw, what, extra) -> events.add("error " + what));

        File root = new File(app.getFilesDir(), "downloads");
        root.mkdirs();
        byte[] segment = new byte[100];
        for (int i = 0; i < segment.length; i++) {
            segment[i] = (byte) i;
        }
        Files.write(new File(root, "segment1.ts").toPath(), segment);
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        gateway.setDownloadRootPath(root.getPath());
        gateway.setLocalServerPort(port);
        gateway.setUri("https://media.example/vod/index.m3u8");
        gateway.asyncPrepare();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("error " + HTTPStreamingGateway.DOWNLOADER_ERROR_OFFLINE_NOT_ALLOWED), events);
        assertEquals("http://127.0.0.1:" + port + "/", gateway.getLocalServerUrl());
        HttpURLConnection connection = (HttpURLConnection) new URL(gateway.getLocalServerUrl() + "segment1.ts").openConnection();
        connection.setRequestProperty("Range", "bytes=40-");
        assertEquals(206, connection.getResponseCode());
        assertEquals("bytes 40-99/100", connection.getHeaderField("Content-Range"));
        try (InputStream in = connection.getInputStream()) {
            assertArrayEquals(Arrays.copyOfRange(segment, 40, 100), in.readAllBytes());
        }
    }
}
