/*
 * Part of the stand-in servers (stubs/stubserver), not of the app. Serves the operator's static
 * files:
 *  /web/version.txt, /web/1/xml/out_languages.xml, /web/1/xml/out_<kind>_<dpi>_<lang>.zip
 *      (iview.web_root; the zip is made on the fly from data/operator.xml with the language's UI
 *      strings, data/strings_<lang>.xml or else the English ones, put in)
 *  /web/1/html/<name>.html  (the web pages of the operator's apps, data/html)
 *  /messages/version.txt, /messages/1/messages/<uuid>.xml  (iview.web_messages)
 *  /guide/epg/version.txt, /guide/1/bin/service_<lang>.txt, /guide/1/bin/[<ch>/]twintv_*.zip,
 *  /guide/1/bin/<ch>/exteventinfo_<event>.xml  (iview.epg_root)
 *  /vod/version.txt, /vod/1/vodnode_|voditem_|vodproduct_<id>_<lang>.txt  (iview.vod_root)
 *  <featuresDir>/files/...-lormenoModuleLicense.txt  (the licensed-features file: only while a
 *      test has granted a feature, with "<feature>.status=enabled" for each one granted)
 * Anything else is 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class FileApi {

    static final String VERSION = "1";

    private static final String EPG_TABLE = "CREATE TABLE epg (title TEXT, start INTEGER, duration INTEGER, "
            + "genre TEXT, rating INTEGER, csi INTEGER, eventId TEXT, flags INTEGER, seriesInfo TEXT, "
            + "assetId TEXT, overviewImage TEXT)";

    private final StubData data;
    /** Features a test granted: the licensed-features file names them as enabled. */
    final Set<String> features = Collections.synchronizedSet(new LinkedHashSet<String>());

    FileApi(StubData data) {
        this.data = data;
    }

    void handle(HttpExchange ex, String path) throws IOException {
        StubServer.drain(ex);
        byte[] body = file(path);
        if (body == null) {
            StubServer.send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(ex, 200, type(path), body);
        }
    }

    private static String type(String path) {
        if (path.endsWith(".zip")) {
            return "application/zip";
        }
        if (path.endsWith(".html")) {
            return "text/html; charset=UTF-8";
        }
        if (path.endsWith(".xml")) {
            return "text/xml; charset=UTF-8";
        }
        if (path.contains("/bin/service_")) {
            return "application/octet-stream";
        }
        return "text/plain; charset=UTF-8";
    }

    private byte[] file(String path) throws IOException {
        // operator web root
        if (path.equals("/web/version.txt") || path.equals("/messages/version.txt")) {
            return utf8(VERSION); // read untrimmed by the app: no newline
        }
        if (path.equals("/web/" + VERSION + "/xml/out_languages.xml")) {
            return data.languagesXml;
        }
        if (path.matches("/web/" + VERSION + "/html/[A-Za-z0-9_-]+\\.html")) {
            Path p = data.dir.resolve("html").resolve(path.substring(path.lastIndexOf('/') + 1));
            return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
        }
        Matcher m = Pattern.compile("/web/" + VERSION + "/xml/out_(tablet|phone)_[^/]+_([a-z]+)\\.zip").matcher(path);
        if (m.matches()) {
            return zip("out.xml", data.operatorXml(m.group(2)));
        }
        if (path.endsWith("-lormenoModuleLicense.txt")) {
            if (features.isEmpty()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            synchronized (features) {
                for (String feature : features) {
                    sb.append(feature).append(".status=enabled\n");
                }
            }
            return utf8(sb.toString());
        }
        m = Pattern.compile("/messages/" + VERSION + "/messages/([^/]+)\\.xml").matcher(path);
        if (m.matches()) {
            Path p = data.dir.resolve("messages").resolve(m.group(1) + ".xml");
            return m.group(1).matches("[A-Za-z0-9_-]+") && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
        }
        // EPG
        if (path.equals("/guide/epg/version.txt")) {
            return utf8("version=" + VERSION + "\n");
        }
        if (path.matches("/guide/" + VERSION + "/bin/service_[a-z]+\\.txt")) {
            return serviceTable();
        }
        m = Pattern.compile("/guide/" + VERSION + "/bin/(?:([^/]+)/)?twintv_[^/]*\\.zip").matcher(path);
        if (m.matches()) {
            return zip("twintv.db", epgDatabase(m.group(1)));
        }
        m = Pattern.compile("/guide/" + VERSION + "/bin/([^/]+)/exteventinfo_([^/]+)\\.xml").matcher(path);
        if (m.matches()) {
            return eventInfo(m.group(2));
        }
        // VOD
        if (path.equals("/vod/version.txt")) {
            return utf8("version=" + VERSION + "\n");
        }
        m = Pattern.compile("/vod/" + VERSION + "/(vodnode|voditem|vodproduct)_(.+)_([a-z]+)\\.txt").matcher(path);
        if (m.matches()) {
            switch (m.group(1)) {
                case "vodnode":
                    return vodNode(m.group(2));
                case "voditem":
                    return vodItem(m.group(2));
                default:
                    return vodProduct(m.group(2));
            }
        }
        return null;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] zip(String entry, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /**
     * The channel table (OffsetTable, binary mode): int rows, int columns, rows+1 int offsets, then
     * per row its columns, each ended by '\n': name, title, id. The row number is the channel's csi.
     */
    private byte[] serviceTable() throws IOException {
        List<byte[]> rows = new ArrayList<>();
        for (StubData.Channel c : data.channels) {
            rows.add(utf8(c.name + "\n" + c.title + "\n" + c.id + "\n"));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.writeInt(rows.size());
        out.writeInt(3);
        int offset = 0;
        out.writeInt(offset);
        for (byte[] r : rows) {
            offset += r.length;
            out.writeInt(offset);
        }
        for (byte[] r : rows) {
            out.write(r);
        }
        out.flush();
        return buf.toByteArray();
    }

    /** The EPG database: every event, or the events of one channel. */
    private byte[] epgDatabase(String channelId) {
        StubData.Channel only = channelId != null ? data.channel(channelId) : null;
        List<Object[]> rows = new ArrayList<>();
        for (StubData.Event e : data.events) {
            if (only != null && e.channel != only) {
                continue;
            }
            rows.add(new Object[] {e.title, e.start, (long) e.minutes, e.genre, (long) e.rating,
                    (long) e.channel.csi, e.id, 0L, e.seriesId, e.id, e.id + ".jpg"});
        }
        return SqliteFile.singleTable("epg", EPG_TABLE, rows);
    }

    private byte[] eventInfo(String eventId) {
        StubData.Event e = data.event(eventId);
        if (e == null) {
            return null;
        }
        String x = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><EVENT>"
                + "<DESCRIPTION lang=\"eng\">" + StubServer.xml(e.description) + "</DESCRIPTION>"
                + "<DESCRIPTION lang=\"nld\">" + StubServer.xml(e.description) + "</DESCRIPTION>"
                + "<ACTORS>A. Standin, B. Double</ACTORS><DIRECTORS>C. Director</DIRECTORS>"
                + "<PRODUCTIONINFO>2020, NL</PRODUCTIONINFO></EVENT>";
        return utf8(x);
    }

    /**
     * ItemListParser text: row count, column count, then each row as lines, its first line
     * starting with '|'; a last '|' line ends the list. Row 0 describes the node itself.
     */
    private static byte[] itemList(List<String[]> rows) {
        int columns = 0;
        StringBuilder sb = new StringBuilder();
        for (String[] r : rows) {
            columns = Math.max(columns, r.length);
        }
        sb.append(rows.size()).append('\n').append(columns).append('\n');
        for (String[] r : rows) {
            for (int i = 0; i < r.length; i++) {
                sb.append(i == 0 ? "|" : "").append(r[i].replace('\n', '\u00a7')).append('\n');
            }
        }
        sb.append("|\n");
        return utf8(sb.toString());
    }

    private static String[] assetRow(StubData.VodAsset a) {
        return new String[] {a.title, "0", a.id + ".png", a.id, "0", a.products};
    }

    private byte[] vodNode(String id) {
        StubData.Node node = data.nodes.get(id);
        if (node == null) {
            return null;
        }
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[] {node.title, "0", node.id + ".png", node.title, "true"});
        for (StubData.Node child : data.nodes.values()) {
            if (id.equals(child.parent)) {
                rows.add(new String[] {child.title, "0", child.id + ".png", child.id, "1", "false"});
            }
        }
        for (StubData.VodAsset a : data.assets.values()) {
            if (id.equals(a.parent)) {
                rows.add(assetRow(a));
            }
        }
        return itemList(rows);
    }

    /**
     * One asset: title, age rating, image, description, code, actors, directors (their names from
     * data/persons.txt), duration (seconds), device override, stream, related, -, provider
     * (AssetProvider id), group, target group.
     */
    private byte[] vodItem(String id) throws IOException {
        StubData.VodAsset a = data.assets.get(id);
        if (a == null) {
            return null;
        }
        String[] cast = {id, "", ""};
        for (String[] f : data.lines("persons.txt")) {
            cast = f[0].equals(id) ? f : cast;
        }
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[] {a.title, String.valueOf(a.age), a.id + ".png", a.description, a.id, cast[1].replaceAll(" as [^;]*", "").replace(";", ", "),
                cast[2].replace(";", ", "), String.valueOf(a.minutes * 60), "", a.stream, "", "", "AP1", "", ""});
        return itemList(rows);
    }

    /** A product: title, subtitle, type index (transaction, free, subscription), -, -, image; then its assets. */
    private byte[] vodProduct(String id) {
        StubData.Product p = data.products.get(id);
        if (p == null) {
            return null;
        }
        String typeIndex = "transaction".equals(p.type) ? "0" : "free".equals(p.type) ? "1"
                : "subscription".equals(p.type) ? "2" : "3";
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[] {p.title, p.subtitle, typeIndex, "", "", p.id + ".png"});
        for (StubData.VodAsset a : data.assets.values()) {
            for (String pid : a.products.split(";")) {
                if (pid.equals(id)) {
                    rows.add(assetRow(a));
                }
            }
        }
        return itemList(rows);
    }
}
