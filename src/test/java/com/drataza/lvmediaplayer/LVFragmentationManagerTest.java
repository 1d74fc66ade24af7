package com.drataza.lvmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.drataza.LVUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LVFragmentationManagerTest {
    /** Stand-in of the lookup and report server: answers the codec lookup, signed unless told not to. */
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private volatile boolean signAnswers = true;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = new byte[0];
            if (path.startsWith("/v1.2/")) {
                String answer = "{\"codecException\":5}";
                String signed = path.substring(1) + answer;
                signed += signed.length() + "SIGNING_SALT_PLACEHOLDER";
                exchange.getResponseHeaders().add("Payload-Hash", signAnswers ? LVUtils.bytesToHex(LVUtils.getSHA256Hash(signed)) : "00");
                body = answer.getBytes(StandardCharsets.UTF_8);
            }
            requests.add(exchange.getRequestMethod() + " " + path + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replace('\n', ';'));
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("drataza.faas.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty("drataza.faas.server");
        server.stop(0);
    }

    /** J41: the codec type comes from the lookup server and is kept; the device report goes to the report server. */
    @Test
    public void codecLookupAndDeviceReportGoToTheServer() throws Exception {
        assertEquals(5, LVFragmentationManager.getCodecTypeException(app, true));
        assertEquals(5, LVFragmentationManager.getCodecTypeException(app, false));
        assertTrue(requests.get(0).startsWith("GET /v1.2/0_0_0/35/robolectric/"));

        assertTrue(LVFragmentationManager.isFragmentationReportRequired(app, "0_0_0"));
        LVFragmentationManager.sendFragmentationReport(app, "0_0_0");
        for (int i = 0; i < 250 && LVFragmentationManager.isFragmentationReportRequired(app, "0_0_0"); i++) {
            Thread.sleep(20);
        }
        assertFalse(LVFragmentationManager.isFragmentationReportRequired(app, "0_0_0"));
        assertTrue(requests.get(1).startsWith("PUT /v1/market_info/0_0_0/robolectric/35/ ColorFormat=0x0;CodecName="));
    }

    /** A lookup answer whose signature does not match is refused and not kept. */
    @Test
    public void unsignedLookupAnswerIsRefused() {
        signAnswers = false;
        assertEquals(-1, LVFragmentationManager.getCodecTypeException(app, true));
        SharedPreferences prefs = app.getSharedPreferences("quickplayerBenchmarkPrefs", 0);
        assertFalse(prefs.contains("lastCodecExceptionType"));
    }
}
