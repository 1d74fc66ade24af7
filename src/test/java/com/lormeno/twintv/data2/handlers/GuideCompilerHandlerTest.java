/*
 * Tests drive the guide handler after an app start-up against the stub server. They cover the EPG
 * version and channel table it reads, a preload whose outcome is kept in loadedEvents under the
 * source name, a newer guide database imported over an older one in period mode, and a version
 * fetch that fails and then succeeds. Tests that change shared state (the helper's databasePath,
 * the static providerMode, the running stub server) restore it in a finally block, so later tests
 * see the defaults.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.format.Time;
import com.lormeno.twintv.AppDriver;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/**
 * After start-up the guide handler has read the EPG version and the channel table from the
 * stand-in; a preload (as the guide's rows ask) downloads the events zip. The provider's query
 * names a table the code hides (blank), so it gives no cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideCompilerHandlerTest {

    @Test
    public void guideDataIsDownloadedAndTheProviderAnswers() throws Exception {
        AppDriver app = new AppDriver();
        app.startUp();
        GuideCompilerHandler guide = GuideCompilerHandler.getInstance();
        assertEquals("1", guide.getEpgVersion());
        assertEquals(4, guide.offsetTable.getRowCount());

        Time now = new Time();
        now.set(System.currentTimeMillis());
        // The download runs in the background, so the checks below pump the app for up to 10 s
        // until the zip request shows on the stub server.
        guide.preload(null, "ch1", now);
        assertTrue(app.pumpUntil(() -> app.server.getRequests().contains("GET /guide/1/bin/twintv_eng.zip"), 10000));
        // the downloaded events count as loaded, not as failed
        assertTrue(app.pumpUntil(() -> "loaded".equals(guide.loadedEvents.get("twintv_eng")), 10000));

        // The query asks the default table for csi 0 and gets a null cursor back instead of an
        // empty one.
        assertNull(RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse(SqlDbProvider.contentUri + "/default"), null, "csi=?", new String[] {"0"}, null));
    }

    @Test
    public void aGuideCopyThatCannotBeWrittenCountsAsFailed() throws Exception {
        AppDriver app = new AppDriver();
        app.startUp();
        GuideCompilerHandler guide = GuideCompilerHandler.getInstance();
        // The helper is looked up by the guide's own source name, so this is the instance the
        // preload writes through.
        EpgDatabaseHelper db = EpgDatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), guide.sourceName);
        String path = db.databasePath;
        // A path under a directory that does not exist means the downloaded guide cannot be
        // written.
        db.databasePath = path + "_missing/db";
        try {
            // Removing the earlier outcome means the result awaited below comes from this preload.
            guide.loadedEvents.remove("twintv_eng");
            Time now = new Time();
            now.set(System.currentTimeMillis());
            guide.preload(null, "ch1", now);
            assertTrue(app.pumpUntil(() -> String.valueOf(guide.loadedEvents.get("twintv_eng")).startsWith("failed_"), 10000));
        } finally {
            db.databasePath = path;
        }
    }

    @Test
    public void anImportedPeriodRemovesTheOldEventsItOverlaps() throws Exception {
        // an old hour-long event that starts half an hour into the new file's only (hour-long) event
        String table = "CREATE TABLE epg (title TEXT, start INTEGER, duration INTEGER, genre TEXT, rating INTEGER,"
                + " csi INTEGER, eventId TEXT, flags INTEGER, seriesInfo TEXT, assetId TEXT, overviewImage TEXT)";
        String insert = "INSERT INTO epg (title, start, duration, csi, eventId) VALUES (?, ?, 60, 0, ?)";
        EpgDatabaseHelper db = EpgDatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), "period");
        db.getWritableDatabase().execSQL(table);
        // Old starts at 1001800, which is 1800 after New's start of 1000000 and inside New's
        // 60-unit span, so the two events overlap.
        db.getWritableDatabase().execSQL(insert, new Object[] {"Old", 1001800, "old"});
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "period.db");
        SQLiteDatabase newer = SQLiteDatabase.openOrCreateDatabase(file, null);
        newer.execSQL(table);
        newer.execSQL(insert, new Object[] {"New", 1000000, "new"});
        newer.close();
        // providerMode is static, so it is reset in the finally block for later tests.
        GuideCompilerHandler.providerMode = GuideState.PERIOD;
        try {
            assertTrue(db.importEpgFrom(file.getPath(), 0));
        } finally {
            GuideCompilerHandler.providerMode = GuideState.DEFAULT_MODE;
        }
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "epg", "eventId = 'old'"));
    }

    @Test
    public void aFailedVersionFetchIsTriedAgain() throws Exception {
        AppDriver app = new AppDriver();
        app.startUp();
        GuideCompilerHandler guide = GuideCompilerHandler.getInstance();
        // Clearing the cached version makes the next call fetch it again.
        guide.epgVersion = null;
        app.server.stop();
        try {
            // With the server stopped, the fetch fails and the call returns "" rather than
            // throwing.
            assertEquals("", guide.getEpgVersion());
        } finally {
            StubServer.start(StubServer.DEFAULT_PORT);
        }
        // After the restart, the fetch succeeds, so the failed attempt was not cached.
        assertEquals("1", guide.getEpgVersion());
    }
}
