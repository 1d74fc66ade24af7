/*
 * Part of the stand-in servers (stubs/stubserver), not of the app. Reads the data files under
 * stubs/stubserver/data: the operator XML (its channels), the EPG day, the VOD tree, the
 * household and the messages.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class StubData {

    static final String IM_DATE = "yyyy/MM/dd'T'HH:mm:ssZ";

    static final class Channel {
        String id;
        String name;
        String title;
        int csi;
    }

    static final class Event {
        String id;
        Channel channel;
        long start; // epoch seconds
        int minutes;
        String title;
        String genre;
        int rating;
        String description;
        String seriesId;

        long end() {
            return start + minutes * 60L;
        }
    }

    static final class Node {
        String id;
        String parent;
        String title;
    }

    static final class VodAsset {
        String id;
        String parent;
        String title;
        int minutes;
        String products;
        String stream;
        String description;
        int age;
    }

    static final class Product {
        String id;
        String title;
        String subtitle;
        String type;
    }

    static final class Message {
        String uuid;
        long validFrom;
        long validUntil;
        long lastModified;
    }

    final Path dir;
    final long startMillis = System.currentTimeMillis();
    volatile byte[] operatorXml;
    volatile byte[] languagesXml;
    final List<Channel> channels = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final Map<String, Node> nodes = new LinkedHashMap<>();
    final Map<String, VodAsset> assets = new LinkedHashMap<>();
    /** Streams outside the VOD tree (vod.txt's stream lines), with their length. */
    final Map<String, VodAsset> streams = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Properties household = new Properties();

    StubData(Path dir) throws IOException {
        this.dir = dir;
        operatorXml = Files.readAllBytes(dir.resolve("operator.xml"));
        languagesXml = Files.readAllBytes(dir.resolve("languages.xml"));
        readChannels();
        readEpg();
        readVod();
        try (InputStream in = Files.newInputStream(dir.resolve("household.properties"))) {
            household.load(in);
        }
        for (String[] f : lines("messages.txt")) {
            Message m = new Message();
            m.uuid = f[0];
            m.validFrom = when(f[1]);
            m.validUntil = when(f[2]);
            m.lastModified = when(f[3]);
            messages.add(m);
        }
    }

    /**
     * The operator file of a language: operator.xml with that language's UI strings (the element of
     * data/strings_<lang>.xml; the English ones for a language that has no file) as its first element.
     */
    byte[] operatorXml(String lang) throws IOException {
        Path strings = dir.resolve("strings_" + lang + ".xml");
        if (!Files.isRegularFile(strings)) {
            strings = dir.resolve("strings_eng.xml");
        }
        String xml = new String(operatorXml, StandardCharsets.UTF_8);
        int at = xml.indexOf('>', xml.indexOf("<TwinTV-Operator")) + 1;
        return (xml.substring(0, at) + "\n" + new String(Files.readAllBytes(strings), StandardCharsets.UTF_8)
                + xml.substring(at)).getBytes(StandardCharsets.UTF_8);
    }

    /** The data folder: -Dstubserver.data, else stubs/stubserver/data under the working folder or a parent. */
    static Path findDataDir() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) {
            return Paths.get(prop);
        }
        Path p = Paths.get(System.getProperty("user.dir")).toAbsolutePath();
        while (p != null) {
            Path candidate = p.resolve("stubs/stubserver/data");
            if (Files.isDirectory(candidate)) {
                return candidate;
            }
            p = p.getParent();
        }
        throw new IllegalStateException("stubs/stubserver/data not found; set -Dstubserver.data");
    }

    private void readChannels() throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setExpandEntityReferences(false);
            Document doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(operatorXml));
            NodeList list = doc.getElementsByTagName("Channel");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                if (!e.hasAttribute("id")) {
                    continue; // a reference tag inside another element
                }
                Channel c = new Channel();
                c.id = e.getAttribute("id");
                c.name = e.getAttribute("name");
                c.title = e.getAttribute("title");
                c.csi = channels.size();
                channels.add(c);
            }
        } catch (Exception e) {
            throw new IOException("operator.xml: " + e.getMessage(), e);
        }
    }

    Channel channel(String id) {
        for (Channel c : channels) {
            if (c.id.equals(id) || c.name.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The day schedule, repeated from yesterday to three days ahead (local time zone). */
    private void readEpg() throws IOException {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(startMillis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -1);
        List<String[]> schedule = lines("epg.txt");
        SimpleDateFormat idDate = new SimpleDateFormat("yyyyMMddHHmm");
        for (int d = 0; d < 5; d++) {
            for (String[] f : schedule) {
                Channel c = channel(f[0]);
                if (c == null) {
                    continue;
                }
                String[] hm = f[1].split(":");
                Calendar at = (Calendar) day.clone();
                at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                at.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                Event e = new Event();
                e.channel = c;
                e.start = at.getTimeInMillis() / 1000L;
                e.minutes = Integer.parseInt(f[2]);
                e.title = f[3];
                e.genre = f[4];
                e.rating = Integer.parseInt(f[5]);
                e.description = f[6];
                e.id = c.id + "_" + idDate.format(at.getTime());
                e.seriesId = c.id + "S" + Math.abs(e.title.hashCode());
                events.add(e);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    Event event(String id) {
        for (Event e : events) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    private void readVod() throws IOException {
        for (String[] f : lines("vod.txt")) {
            if ("node".equals(f[0])) {
                Node n = new Node();
                n.id = f[1];
                n.parent = f[2];
                n.title = f[3];
                nodes.put(n.id, n);
            } else if ("asset".equals(f[0])) {
                VodAsset a = new VodAsset();
                a.id = f[1];
                a.parent = f[2];
                a.title = f[3];
                a.minutes = Integer.parseInt(f[4]);
                a.products = f[5];
                a.stream = f[6];
                a.description = f[7];
                a.age = Integer.parseInt(f[8]);
                assets.put(a.id, a);
            } else if ("stream".equals(f[0])) {
                VodAsset a = new VodAsset();
                a.id = f[1];
                a.minutes = Integer.parseInt(f[2]);
                streams.put(a.id, a);
            } else if ("product".equals(f[0])) {
                Product p = new Product();
                p.id = f[1];
                p.title = f[2];
                p.subtitle = f[3];
                p.type = f[4];
                products.put(p.id, p);
            }
        }
    }

    /** Lines of a data file split on '|', without comments and blank lines. */
    List<String[]> lines(String name) throws IOException {
        List<String[]> result = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            result.add(line.split("\\|", -1));
        }
        return result;
    }

    /** "+30d", "-1d", "+2h", "+10m" relative to the server start, or an IM date; epoch millis. */
    long when(String value) {
        String v = value.trim();
        if (v.matches("[+-]\\d+[dhm]")) {
            long n = Long.parseLong(v.substring(0, v.length() - 1));
            char unit = v.charAt(v.length() - 1);
            long factor = unit == 'd' ? 86400000L : unit == 'h' ? 3600000L : 60000L;
            return startMillis + n * factor;
        }
        try {
            return new SimpleDateFormat(IM_DATE).parse(v).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("date: " + value);
        }
    }
}
