/*
 * Part of the stand-in servers (stubs/stubserver), not of the app. Writes the small SQLite
 * database file that the EPG zips carry (GuideCompilerHandler / EpgDatabaseHelper attach it and
 * read its table "epg"). JDK only: the file format is written directly (one table, rows in leaf
 * pages of 4096 bytes under one interior root page when they do not fit in one page).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class SqliteFile {

    private static final int PAGE = 4096;

    private SqliteFile() {
    }

    /**
     * Returns the bytes of a database holding one table. Row values are Long, String or null.
     */
    static byte[] singleTable(String table, String createSql, List<Object[]> rows) {
        // leaf cells
        List<byte[]> cells = new ArrayList<>();
        long rowid = 1;
        for (Object[] row : rows) {
            cells.add(leafCell(rowid++, record(row)));
        }
        // pack the cells into leaf pages
        List<List<byte[]>> leaves = new ArrayList<>();
        List<Long> lastRowids = new ArrayList<>();
        List<byte[]> current = new ArrayList<>();
        int used = 8;
        long id = 0;
        for (byte[] cell : cells) {
            id++;
            if (used + cell.length + 2 > PAGE && !current.isEmpty()) {
                leaves.add(current);
                lastRowids.add(id - 1);
                current = new ArrayList<>();
                used = 8;
            }
            current.add(cell);
            used += cell.length + 2;
        }
        leaves.add(current);
        lastRowids.add(id);

        List<byte[]> pages = new ArrayList<>();
        int rootPage = 2;
        if (leaves.size() == 1) {
            pages.add(btreePage(0x0D, leaves.get(0), 0, 0));
        } else {
            // page 2 is the interior root, leaves follow from page 3
            List<byte[]> interior = new ArrayList<>();
            for (int i = 0; i < leaves.size() - 1; i++) {
                ByteArrayOutputStream c = new ByteArrayOutputStream();
                int child = 3 + i;
                c.write(child >>> 24);
                c.write(child >>> 16);
                c.write(child >>> 8);
                c.write(child);
                writeVarint(c, lastRowids.get(i));
                interior.add(c.toByteArray());
            }
            pages.add(btreePage(0x05, interior, 0, 3 + leaves.size() - 1));
            for (List<byte[]> leaf : leaves) {
                pages.add(btreePage(0x0D, leaf, 0, 0));
            }
        }

        // page 1: header + sqlite_master
        List<byte[]> master = new ArrayList<>();
        master.add(leafCell(1, record(new Object[] {"table", table, table, (long) rootPage, createSql})));
        byte[] page1 = btreePage(0x0D, master, 100, 0);
        int pageCount = 1 + pages.size();
        writeHeader(page1, pageCount);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(page1, 0, PAGE);
        for (byte[] p : pages) {
            out.write(p, 0, PAGE);
        }
        return out.toByteArray();
    }

    private static void writeHeader(byte[] p, int pageCount) {
        byte[] magic = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(magic, 0, p, 0, 16);
        p[16] = (byte) (PAGE >>> 8);
        p[17] = (byte) PAGE;
        p[18] = 1; // write version: legacy
        p[19] = 1; // read version: legacy
        p[20] = 0; // reserved bytes per page
        p[21] = 64;
        p[22] = 32;
        p[23] = 32;
        putInt(p, 24, 1); // change counter
        putInt(p, 28, pageCount);
        putInt(p, 32, 0); // freelist trunk
        putInt(p, 36, 0); // freelist count
        putInt(p, 40, 1); // schema cookie
        putInt(p, 44, 4); // schema format
        putInt(p, 48, 0); // default cache size
        putInt(p, 52, 0); // no auto-vacuum
        putInt(p, 56, 1); // UTF-8
        putInt(p, 60, 0); // user version
        putInt(p, 64, 0);
        putInt(p, 68, 0);
        putInt(p, 92, 1); // version-valid-for
        putInt(p, 96, 3040000);
    }

    /** A b-tree page; headerOffset is 100 on page 1. rightChild is used by interior pages. */
    private static byte[] btreePage(int type, List<byte[]> cells, int headerOffset, int rightChild) {
        byte[] p = new byte[PAGE];
        boolean interior = type == 0x05;
        int headerSize = interior ? 12 : 8;
        int pointer = headerOffset + headerSize;
        int content = PAGE;
        for (byte[] cell : cells) {
            content -= cell.length;
            System.arraycopy(cell, 0, p, content, cell.length);
            p[pointer++] = (byte) (content >>> 8);
            p[pointer++] = (byte) content;
        }
        p[headerOffset] = (byte) type;
        // first freeblock: 0
        p[headerOffset + 3] = (byte) (cells.size() >>> 8);
        p[headerOffset + 4] = (byte) cells.size();
        int start = content == PAGE ? 0 : content;
        p[headerOffset + 5] = (byte) (start >>> 8);
        p[headerOffset + 6] = (byte) start;
        p[headerOffset + 7] = 0;
        if (interior) {
            putInt(p, headerOffset + 8, rightChild);
        }
        return p;
    }

    private static byte[] leafCell(long rowid, byte[] payload) {
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        writeVarint(c, payload.length);
        writeVarint(c, rowid);
        c.write(payload, 0, payload.length);
        return c.toByteArray();
    }

    private static byte[] record(Object[] values) {
        ByteArrayOutputStream types = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object v : values) {
            if (v == null) {
                writeVarint(types, 0);
            } else if (v instanceof Number) {
                long n = ((Number) v).longValue();
                writeVarint(types, 6);
                for (int s = 56; s >= 0; s -= 8) {
                    body.write((int) (n >>> s));
                }
            } else {
                byte[] b = v.toString().getBytes(StandardCharsets.UTF_8);
                writeVarint(types, 13 + 2L * b.length);
                body.write(b, 0, b.length);
            }
        }
        byte[] t = types.toByteArray();
        // header size counts itself; it stays below 128 + 1 byte for these tables
        int headerSize = t.length + 1;
        if (headerSize > 127) {
            headerSize = t.length + 2;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeVarint(out, headerSize);
        out.write(t, 0, t.length);
        byte[] b = body.toByteArray();
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    /** SQLite varint for values below 2^56. */
    private static void writeVarint(ByteArrayOutputStream out, long v) {
        int n = 1;
        while (n < 8 && (v >>> (7 * n)) != 0) {
            n++;
        }
        for (int i = n - 1; i >= 0; i--) {
            int b = (int) ((v >>> (7 * i)) & 0x7F);
            out.write(i > 0 ? (b | 0x80) : b);
        }
    }

    private static void putInt(byte[] p, int at, int v) {
        p[at] = (byte) (v >>> 24);
        p[at + 1] = (byte) (v >>> 16);
        p[at + 2] = (byte) (v >>> 8);
        p[at + 3] = (byte) v;
    }
}
