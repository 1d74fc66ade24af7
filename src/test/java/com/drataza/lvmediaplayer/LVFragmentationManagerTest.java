/*
 * Checks the codec lookup and the device report against local HTTP servers. The lookup answer for
 * the device model is returned and kept in the benchmark preferences, and a second model gets 0.
 * The report is sent once and is then no longer required. An answer whose Payload-Hash header does
 * not fit its body is refused with -1 and not stored. The server address comes from a system
 * property that each test sets and the After hook clears.
 */
package com.drataza.lvmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LVFragmentationManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearServer() {
        // Cleared after every test, so a later test in the same process does not inherit an
        // address whose server has stopped.
        System.clearProperty("drataza.faas.server");
    }

    /**
     * The codec type comes from the lookup server for the device's model and Android version and is kept;
     * another device gets none. The device report goes to the report server.
     */
    @Test
    public void codecLookupAndDeviceReportGoToTheServer() throws Exception {
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        // Drops requests recorded by earlier tests, so the first recorded request is this test's
        // lookup.
        server.reset();
        System.setProperty("drataza.faas.server", "http://127.0.0.1:" + server.getPort());
        ShadowBuild.setModel("MIBOX4");
        assertEquals(5, LVFragmentationManager.getCodecTypeException(app, true));
        // The call with false also answers 5, the value the first call got from the server.
        assertEquals(5, LVFragmentationManager.getCodecTypeException(app, false));
        assertTrue(server.getRequests().get(0).startsWith("GET /v1.2/0_0_0/35/MIBOX4/"));
        // a model listed for another Android version, on a device that has not looked up yet
        ShadowBuild.setModel("BRAVIA 4K GB");
        // Empties the preferences where the first lookup's answer was kept, so this model starts
        // as a device that has not looked up yet.
        app.getSharedPreferences("quickplayerBenchmarkPrefs", 0).edit().clear().commit();
        assertEquals(0, LVFragmentationManager.getCodecTypeException(app, true));

        assertTrue(LVFragmentationManager.isFragmentationReportRequired(app, "0_0_0"));
        LVFragmentationManager.sendFragmentationReport(app, "0_0_0");
        // Polls up to 250 times 20 ms, about 5 s, because the report may finish after
        // sendFragmentationReport returns; the flag turns false once it has gone through.
        for (int i = 0; i < 250 && LVFragmentationManager.isFragmentationReportRequired(app, "0_0_0"); i++) {
            Thread.sleep(20);
        }
        assertFalse(LVFragmentationManager.isFragmentationReportRequired(app, "0_0_0"));
        // The model's spaces appear as underscores in the report path: BRAVIA 4K GB becomes
        // BRAVIA_4K_GB.
        assertTrue(server.getRequests().contains("PUT /v1/market_info/0_0_0/BRAVIA_4K_GB/35/"));
    }

    /** A lookup answer whose signature does not match is refused and not kept. */
    @Test
    public void unsignedLookupAnswerIsRefused() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"codecException\":5}".getBytes(StandardCharsets.UTF_8);
            // The body asks for codec type 5, but this header does not match the body, so the
            // client must not use the value.
            exchange.getResponseHeaders().add("Payload-Hash", "00");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("drataza.faas.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // The result is -1 rather than 5 because the answer was refused, and the preferences
            // check below shows nothing was stored.
            assertEquals(-1, LVFragmentationManager.getCodecTypeException(app, true));
            SharedPreferences prefs = app.getSharedPreferences("quickplayerBenchmarkPrefs", 0);
            assertFalse(prefs.contains("lastCodecExceptionType"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port bound for
            // later tests.
            server.stop(0);
        }
    }
}
