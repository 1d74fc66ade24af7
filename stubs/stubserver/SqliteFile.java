/*
 * Part of the stand-in servers (stubs/stubserver), not of the app. Writes the small SQLite
 * database file that the EPG zips carry (GuideCompilerHandler / EpgDatabaseHelper attach it and
 * read its table "epg"), through the sqlite-jdbc driver.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.List;

final class SqliteFile {

    private SqliteFile() {
    }

    /**
     * Returns the bytes of a database holding one table. Row values are Long, String or null.
     */
    static byte[] singleTable(String table, String createSql, List<Object[]> rows) {
        try {
            File file = File.createTempFile("stub-epg", ".db");
            file.delete();
            try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file.getPath())) {
                db.createStatement().execute(createSql);
                if (!rows.isEmpty()) {
                    String marks = String.join(",", Collections.nCopies(rows.get(0).length, "?"));
                    try (PreparedStatement insert = db.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")")) {
                        for (Object[] row : rows) {
                            for (int i = 0; i < row.length; i++) {
                                insert.setObject(i + 1, row[i]);
                            }
                            insert.executeUpdate();
                        }
                    }
                }
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            file.delete();
            return bytes;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
