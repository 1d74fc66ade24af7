/*
 * Part of the stand-in servers (stubs/stubserver), not of the app. Stands in for the operator's
 * IM XML API that IViewHandler, LicenseHandler and BookmarkHandler call:
 * /im/<module>/<model root>/<handler>?ACTION=...  (iview.im_root_http / _https),
 * /im/LoggingModule/<model root>?ACTION=...       (logging),
 * /im/location?ACTION=getClientIPAddress          (iview.im_location_root).
 * Answers are <ClientResponseHolder> documents without whitespace between tags (the app's pull
 * parser stops at text between tags); errors are HTTP 500 with the IM error text as body.
 * It keeps the household, its devices, sessions, recordings, bookmarks and messages. Licences and
 * purchases exist only when a test grants them.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

final class ImApi {

    /** An IM error: the body text the app maps to its ErrorCode. */
    static final class ImError extends RuntimeException {
        ImError(String message) {
            super(message);
        }
    }

    static final String AUTH_FAILED = "PlatformSecurityException: AuthenticationFailed";
    static final String NOT_REGISTERED = "OperatorModuleException: DeviceNotRegistered";
    static final String MAX_DEVICES = "OperatorModuleException: MaxNumberOfDevicesRegistered";
    static final String QUOTA = "OperatorModuleException: QuotaExceeded";
    static final String NO_ITEM = "OperatorModuleException: ItemDoesntExist";

    private final StubData data;
    final Properties household = new Properties();
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Map<String, String>> recordings = new ArrayList<>();
    private final Map<String, String> bookmarks = new LinkedHashMap<>();
    private final Set<String> licences = new LinkedHashSet<>();
    private final List<Map<String, String>> purchases = new ArrayList<>();
    private final List<Map<String, String>> logEvents = new ArrayList<>();
    private int counter = 1000;

    ImApi(StubData data) {
        this.data = data;
        household.putAll(data.household);
        resetDevices();
        for (String key : data.household.stringPropertyNames()) {
            if (key.startsWith("recording.")) {
                String[] f = data.household.getProperty(key).split("\\|");
                Map<String, String> p = new HashMap<>();
                p.put("eventId", f[0] + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + f[1].replace(":", ""));
                createRecording(p);
            }
        }
    }

    /** The household's devices back to those of the data (the ones already registered there). */
    synchronized void resetDevices() {
        devices.clear();
        for (String key : data.household.stringPropertyNames()) {
            if (key.startsWith("device.")) {
                String[] f = data.household.getProperty(key).split("\\|", -1);
                Map<String, String> d = new LinkedHashMap<>();
                d.put("uuid", f[0]);
                d.put("type", f[1]);
                d.put("title", f[2]);
                d.put("name", f[2]);
                d.put("brand", f[3]);
                d.put("model", f[4]);
                d.put("token", "dev-token-" + f[0]);
                devices.put(f[0], d);
            }
        }
    }

    // ---- test calls ----

    synchronized void grantLicense(String id) {
        licences.add(id);
    }

    synchronized void grantPurchase(String productId, String itemId) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("uuid", "PU-" + (++counter));
        p.put("productId", productId);
        p.put("status", "CMP");
        p.put("orderTime", String.valueOf(System.currentTimeMillis()));
        StubData.Product product = data.products.get(productId);
        p.put("productName", product != null ? product.title : productId);
        if (itemId != null) {
            p.put("itemId", itemId);
            StubData.VodAsset a = data.assets.get(itemId);
            p.put("itemName", a != null ? a.title : itemId);
        }
        purchases.add(p);
        licences.add(productId);
    }

    synchronized void expireSessions() {
        sessions.clear();
    }

    synchronized List<Map<String, String>> logEvents() {
        return new ArrayList<>(logEvents);
    }

    synchronized List<Map<String, String>> recordings() {
        return new ArrayList<>(recordings);
    }

    synchronized List<String> deviceIds() {
        return new ArrayList<>(devices.keySet());
    }

    // ---- dispatch ----

    void handle(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        StubServer.drain(ex);
        String action = p.getOrDefault("ACTION", "");
        String[] seg = path.split("/");
        String handler = seg[seg.length - 1];
        try {
            if ("getImage".equals(action)) {
                StubServer.send(ex, 200, "image/png", StubServer.png());
                return;
            }
            String answer;
            synchronized (this) {
                answer = answer(action, handler, p);
            }
            StubServer.send(ex, 200, "text/xml; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (ImError e) {
            StubServer.send(ex, 500, "text/plain; charset=UTF-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String action, String handler, Map<String, String> p) {
        String sid = p.get("PLATFORM_SESSION");
        switch (action) {
            // Household
            case "authenticateHousehold": {
                String user = p.get("userName");
                String password = p.get("password");
                boolean byPassword = user != null && user.equals(hh("userName")) && password != null
                        && password.equals(hh("password"));
                boolean byToken = p.get("householdId") != null && p.get("householdId").equals(hh("uuid"))
                        && p.get("token") != null && p.get("token").equals(hh("token"))
                        && data.when(hh("tokenExpirationTime")) > System.currentTimeMillis();
                if (!byPassword && !byToken) {
                    throw new ImError(AUTH_FAILED);
                }
                String session = newSession(null);
                // the household answers with its devices: the app offers them for deregistration
                // when its own device finds the household full
                return holder(session, householdItem(true, p, flag(p, "includeCommunities"), true));
            }
            case "setMasterPin": {
                session(sid);
                String old = p.get("oldPinCode");
                String pin = hh("pinCode");
                if (old != null && pin != null && !pin.isEmpty() && !old.equals(pin)) {
                    throw new ImError(AUTH_FAILED);
                }
                household.setProperty("pinCode", p.getOrDefault("newPinCode", ""));
                return holder(sid, string("true"));
            }
            case "setAgeRating":
                session(sid);
                household.setProperty("ageRating", p.getOrDefault("ageRating", "18"));
                return holder(sid, string("true"));

            // Device
            case "authenticateDevice": {
                session(sid);
                Map<String, String> d = devices.get(p.get("deviceUdid"));
                if (d == null) {
                    throw new ImError(NOT_REGISTERED);
                }
                sessions.put(sid, d.get("uuid"));
                return holder(sid, deviceItem(d, p, false));
            }
            case "registerDevice": {
                String code = p.get("pairingCode");
                if (code != null) {
                    if (!code.equals(hh("pairingCode"))) {
                        throw new ImError(AUTH_FAILED);
                    }
                } else {
                    session(sid);
                }
                String udid = p.get("deviceUdid");
                if (udid == null || udid.isEmpty()) {
                    throw new ImError(NO_ITEM);
                }
                Map<String, String> d = devices.get(udid);
                if (d == null) {
                    if (devices.size() >= Integer.parseInt(hh("maxDevices"))) {
                        throw new ImError(MAX_DEVICES);
                    }
                    d = new LinkedHashMap<>();
                    d.put("uuid", udid);
                    d.put("token", "dev-token-" + (++counter));
                    devices.put(udid, d);
                }
                d.put("type", p.getOrDefault("type", "AndroidMobile"));
                copy(p, d, "title", "osVersion", "applicationVersion", "brand", "model");
                d.put("name", d.getOrDefault("title", udid));
                String session = code != null ? newSession(udid) : sid;
                sessions.put(session, udid);
                return holder(session, deviceItem(d, p, true));
            }
            case "authenticateUniqueDevice": {
                Map<String, String> found = null;
                for (Map<String, String> d : devices.values()) {
                    if (d.get("token").equals(p.get("deviceToken"))) {
                        found = d;
                    }
                }
                if (found == null) {
                    throw new ImError(AUTH_FAILED);
                }
                String session = newSession(found.get("uuid"));
                return holder(session, deviceItem(found, p, false));
            }
            case "updateDevice": {
                session(sid);
                Map<String, String> d = devices.get(p.get("deviceUdid"));
                if (d == null) {
                    throw new ImError(NOT_REGISTERED);
                }
                copy(p, d, "title", "osVersion", "applicationVersion", "brand", "model");
                return holder(sid, string("true"));
            }
            case "unregisterDevice": {
                String own = session(sid);
                String id = p.get("deviceId") != null ? p.get("deviceId") : own;
                if (id == null || devices.remove(id) == null) {
                    throw new ImError(NOT_REGISTERED);
                }
                return holder(sid, string("true"));
            }

            // Operator, community, location
            case "keepSessionAlive":
                session(sid);
                return holder(sid, string("true"));
            case "logout":
                if (sid != null) {
                    sessions.remove(sid);
                }
                return holder(null, string("true"));
            case "getClientIPAddress":
                return holder(sid, string("127.0.0.1"));
            case "getCurrentLocationCommunities": {
                StringBuilder sb = new StringBuilder();
                for (String c : hh("communities").split(",")) {
                    if (!c.isBlank()) sb.append(item("Community", communityAttributes(c.trim()), ""));
                }
                return holder(sid, sb.toString());
            }

            // PlaybackSession
            case "getPlaybackURL": {
                session(sid);
                Map<String, String> a = new LinkedHashMap<>();
                a.put("playbackURL", p.getOrDefault("playbackURL", ""));
                a.put("playbackTokenExpiry", "3600");
                return holder(sid, item("PlaybackURL", a, ""));
            }
            case "startPlaybackSession": {
                session(sid);
                Map<String, String> a = new LinkedHashMap<>();
                a.put("uuid", "PS-" + (++counter));
                a.put("timeOut", "5");
                return holder(sid, item("PlaybackSession", a, ""));
            }
            case "keepPlaybackSessionAlive":
            case "stopPlaybackSession":
                session(sid);
                return holder(sid, string("true"));

            // Recording
            case "listRecordings": {
                session(sid);
                StringBuilder sb = new StringBuilder();
                for (Map<String, String> r : recordings) {
                    sb.append(item("Recording", recordingAttributes(r), ""));
                }
                return holder(sid, sb.toString());
            }
            case "createRecording":
                session(sid);
                return holder(sid, string(createRecording(p)));
            case "deleteRecording": {
                session(sid);
                String id = p.get("recordingId");
                boolean removed = recordings.removeIf(r -> r.get("uuid").equals(id));
                if (!removed) {
                    throw new ImError(NO_ITEM);
                }
                return holder(sid, string("true"));
            }
            case "getAvailableQuota":
                session(sid);
                return holder(sid, string(hh("quotaMinutes")));
            case "getQuotaOfRecordings":
                session(sid);
                return holder(sid, string(String.valueOf(usedMinutes())));

            // Bookmarks (Recording and Bookmark handlers)
            case "getBookmark": {
                session(sid);
                String key = "Recording".equals(handler) ? "Recording:" + p.get("id")
                        : p.get("itemType") + ":" + p.get("itemId");
                return holder(sid, string(bookmarks.getOrDefault(key, "0")));
            }
            case "setBookmark": {
                session(sid);
                if ("Recording".equals(handler)) {
                    String id = p.containsKey("id") ? p.get("id") : p.get("");
                    bookmarks.put("Recording:" + id, p.getOrDefault("bookmark", "0"));
                } else {
                    bookmarks.put(p.get("itemType") + ":" + p.get("itemId"), p.getOrDefault("position", "0"));
                }
                return holder(sid, string("true"));
            }
            case "getBookmarks": {
                session(sid);
                String types = p.get("itemTypes");
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : bookmarks.entrySet()) {
                    String type = e.getKey().substring(0, e.getKey().indexOf(':'));
                    if (types == null || types.contains(type)) {
                        Map<String, String> a = new LinkedHashMap<>();
                        a.put("itemRef", e.getKey().substring(e.getKey().indexOf(':') + 1));
                        a.put("itemType", type);
                        a.put("position", e.getValue());
                        sb.append(item("Bookmark", a, ""));
                    }
                }
                return holder(sid, sb.toString());
            }

            // License and Purchase: only what a test granted
            case "getLicensesOfSubscriber": {
                session(sid);
                StringBuilder sb = new StringBuilder();
                for (String id : licences) {
                    if (p.get("productId") == null || p.get("productId").equals(id)) {
                        sb.append(licenceItem("productId", id));
                    }
                }
                return holder(sid, sb.toString());
            }
            case "getLicensesForItem": {
                session(sid);
                String id = p.get("productId") != null ? p.get("productId") : p.get("itemId");
                return holder(sid, licences.contains(id)
                        ? licenceItem(p.get("productId") != null ? "productId" : "itemId", id) : "");
            }
            case "getLicenses": {
                session(sid);
                StringBuilder sb = new StringBuilder();
                for (String id : licences) {
                    sb.append(licenceItem("itemId", id));
                }
                return holder(sid, sb.toString());
            }
            case "getPurchasesOfSubscriber": {
                session(sid);
                SimpleDateFormat f = dateFormat(p);
                StringBuilder sb = new StringBuilder();
                for (Map<String, String> pu : purchases) {
                    if (p.get("status") == null || p.get("status").equals(pu.get("status"))) {
                        Map<String, String> a = new LinkedHashMap<>(pu);
                        a.put("orderTime", f.format(new Date(Long.parseLong(pu.get("orderTime")))));
                        sb.append(item("Purchase", a, ""));
                    }
                }
                return holder(sid, sb.toString());
            }

            // Message
            case "getMessagesOfSubscriber": {
                session(sid);
                SimpleDateFormat f = dateFormat(p);
                StringBuilder sb = new StringBuilder();
                for (StubData.Message m : data.messages) {
                    Map<String, String> a = new LinkedHashMap<>();
                    a.put("uuid", m.uuid);
                    a.put("validFrom", f.format(new Date(m.validFrom)));
                    a.put("validUntil", f.format(new Date(m.validUntil)));
                    a.put("lastModified", f.format(new Date(m.lastModified)));
                    sb.append(item("Message", a, ""));
                }
                return holder(sid, sb.toString());
            }

            // SearchModule
            case "findByKeyword":
                session(sid);
                return holder(sid, search(p));
            case "findKeywords": {
                session(sid);
                String prefix = p.getOrDefault("prefix", "").toLowerCase();
                Set<String> words = new LinkedHashSet<>();
                for (StubData.Event e : data.events) {
                    if (e.title.toLowerCase().startsWith(prefix)) {
                        words.add(e.title);
                    }
                }
                for (StubData.VodAsset a : data.assets.values()) {
                    if (a.title.toLowerCase().startsWith(prefix)) {
                        words.add(a.title);
                    }
                }
                StringBuilder sb = new StringBuilder();
                for (String w : words) {
                    Map<String, String> a = new LinkedHashMap<>();
                    a.put("word", w);
                    sb.append(keywordItem("Keyword", a));
                }
                return holder(sid, sb.toString());
            }

            // LoggingModule, ClientTransaction, FacebookModule
            case "createLogEvent":
                logEvents.add(new LinkedHashMap<>(p));
                return holder(sid, string("3600"));
            case "shouldClientLog":
                return holder(sid, string("3600"));
            case "startTransaction":
                session(sid);
                return holder(sid, string(String.valueOf(++counter)));
            case "endTransaction":
                session(sid);
                return holder(sid, string("true"));
            case "createObject":
                session(sid);
                return holder(sid, string("fb-object-" + (++counter)));
            default:
                throw new ImError("OperatorModuleException: UnknownAction " + action);
        }
    }

    // ---- state helpers ----

    private String hh(String key) {
        return household.getProperty(key, "");
    }

    private static boolean flag(Map<String, String> p, String name) {
        return "true".equals(p.get(name));
    }

    private static void copy(Map<String, String> from, Map<String, String> to, String... keys) {
        for (String k : keys) {
            if (from.get(k) != null) {
                to.put(k, from.get(k));
            }
        }
    }

    private String newSession(String udid) {
        String s = "SESSION-" + (++counter);
        sessions.put(s, udid);
        return s;
    }

    /** The device of a valid session (may be null), or the IM's invalid-session error. */
    private String session(String sid) {
        if (sid == null || !sessions.containsKey(sid)) {
            throw new ImError("SecurityServiceException: The session with id " + sid + " doesn't exist.");
        }
        return sessions.get(sid);
    }

    private static SimpleDateFormat dateFormat(Map<String, String> p) {
        return new SimpleDateFormat(p.getOrDefault("DATE_FORMAT_PATTERN", StubData.IM_DATE));
    }

    private String createRecording(Map<String, String> p) {
        String eventId = p.get("eventId");
        for (Map<String, String> r : recordings) {
            if (eventId != null && eventId.equals(r.get("eventId"))) {
                return r.get("uuid");
            }
        }
        StubData.Event e = eventId != null ? data.event(eventId) : null;
        Map<String, String> r = new LinkedHashMap<>();
        long start;
        long end;
        if (e != null) {
            start = e.start;
            end = e.end();
            r.put("title", e.title);
            r.put("longDescription", e.description);
            r.put("genre", e.genre);
            r.put("channelId", e.channel.id);
            r.put("rating", String.valueOf(e.rating));
            r.put("seriesInfo", e.seriesId);
        } else {
            start = System.currentTimeMillis() / 1000L;
            end = start + 3600L;
            copy(p, r, "title", "longDescription", "genre", "channelId", "rating");
        }
        copy(p, r, "actors", "directors", "year", "countryOfOrigin", "audioLanguages", "subtitleLanguages",
                "screenFormat", "audioType");
        long minutes = (end - start) / 60L;
        if (usedMinutes() + minutes > Long.parseLong(hh("quotaMinutes"))) {
            throw new ImError(QUOTA);
        }
        r.put("uuid", "REC-" + (++counter));
        r.put("eventId", eventId != null ? eventId : r.get("uuid"));
        r.put("assetId", r.get("eventId"));
        r.put("startEpoch", String.valueOf(start));
        r.put("endEpoch", String.valueOf(end));
        recordings.add(r);
        return r.get("uuid");
    }

    private long usedMinutes() {
        long used = 0;
        for (Map<String, String> r : recordings) {
            used += (Long.parseLong(r.get("endEpoch")) - Long.parseLong(r.get("startEpoch"))) / 60L;
        }
        return used;
    }

    private static Map<String, String> recordingAttributes(Map<String, String> r) {
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        long start = Long.parseLong(r.get("startEpoch"));
        long end = Long.parseLong(r.get("endEpoch"));
        long now = System.currentTimeMillis() / 1000L;
        Map<String, String> a = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : r.entrySet()) {
            if (!e.getKey().endsWith("Epoch")) {
                a.put(e.getKey(), e.getValue());
            }
        }
        a.put("start", f.format(new Date(start * 1000L)));
        a.put("end", f.format(new Date(end * 1000L)));
        a.put("duration", String.valueOf((end - start) / 60L));
        a.put("recordingState", now < start ? "Planned" : now < end ? "Progress" : "Completed");
        a.putIfAbsent("audioLanguages", "1");
        a.putIfAbsent("subtitleLanguages", "0");
        a.putIfAbsent("screenFormat", "16:9");
        a.putIfAbsent("audioType", "Stereo");
        return a;
    }

    /** findByKeyword: events (type EPG, or CUTV for past ones), assets (VOD); apps: none. */
    private String search(Map<String, String> p) {
        String keyword = p.getOrDefault("keyword", "").toLowerCase();
        if (keyword.endsWith("*")) {
            keyword = keyword.substring(0, keyword.length() - 1);
        }
        String type = p.getOrDefault("type", "");
        int max = 100;
        long now = System.currentTimeMillis() / 1000L;
        StringBuilder sb = new StringBuilder();
        int n = 0;
        if (type.isEmpty() || "CUTV".equals(type)) {
            for (StubData.Event e : data.events) {
                boolean past = e.end() <= now;
                if (n >= max || !e.title.toLowerCase().contains(keyword) || ("CUTV".equals(type) && !past)) {
                    continue;
                }
                Map<String, String> a = new LinkedHashMap<>();
                a.put("type", "CUTV".equals(type) ? "CUTV" : "EPG");
                a.put("eventId", e.id);
                a.put("title", e.title);
                a.put("channelId", e.channel.id);
                a.put("channel", e.channel.id);
                a.put("start", String.valueOf(e.start));
                a.put("duration", String.valueOf(e.minutes * 60L));
                a.put("flags", "0");
                a.put("rating", String.valueOf(e.rating));
                a.put("seriesInfo", e.seriesId);
                a.put("genre", e.genre);
                a.put("description", e.description);
                a.put("image", e.id + ".jpg");
                sb.append(keywordItem("DynamicFieldsItem", a));
                n++;
            }
        }
        if (type.isEmpty()) {
            for (StubData.VodAsset v : data.assets.values()) {
                if (n >= max || !v.title.toLowerCase().contains(keyword)) {
                    continue;
                }
                Map<String, String> a = new LinkedHashMap<>();
                a.put("type", "VOD");
                a.put("assetId", v.id);
                a.put("title", v.title);
                a.put("productIdList", v.products);
                a.put("image", v.id + ".png");
                a.put("genre", data.nodes.containsKey(v.parent) ? data.nodes.get(v.parent).title : "");
                a.put("description", v.description);
                a.put("duration", String.valueOf(v.minutes * 60L));
                a.put("url", v.stream);
                a.put("rating", "0");
                sb.append(keywordItem("DynamicFieldsItem", a));
                n++;
            }
        }
        return sb.toString();
    }

    // ---- XML ----

    private String holder(String session, String content) {
        return "<ClientResponseHolder cacheTime=\"5000\" serverTime=\"" + System.currentTimeMillis() + "\""
                + (session != null ? " sessionId=\"" + StubServer.xml(session) + "\"" : "") + ">" + content
                + "</ClientResponseHolder>";
    }

    private static String string(String value) {
        return "<STRING>" + StubServer.xml(value) + "</STRING>";
    }

    private static String attributes(Map<String, String> a) {
        StringBuilder sb = new StringBuilder("<ATTRIBUTES>");
        for (Map.Entry<String, String> e : a.entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append('<').append(e.getKey()).append('>').append(StubServer.xml(e.getValue()))
                        .append("</").append(e.getKey()).append('>');
            }
        }
        return sb.append("</ATTRIBUTES>").toString();
    }

    /**
     * A top-level item: it always carries RELATIONSHIPS (empty when it has none), as the app's
     * parser reads one element after the attributes of every such item.
     */
    private static String item(String name, Map<String, String> a, String relations) {
        return "<" + name + ">" + attributes(a)
                + (relations.isEmpty() ? "<RELATIONSHIPS/>" : "<RELATIONSHIPS>" + relations + "</RELATIONSHIPS>")
                + "</" + name + ">";
    }

    /**
     * An item inside a relation: RELATIONSHIPS only when it has relations (the parser skips the
     * rest of a relation up to the first closing RELATIONSHIPS tag).
     */
    private static String nested(String name, Map<String, String> a, String relations) {
        return "<" + name + ">" + attributes(a)
                + (relations.isEmpty() ? "" : "<RELATIONSHIPS>" + relations + "</RELATIONSHIPS>")
                + "</" + name + ">";
    }

    /** Keyword and DynamicFieldsItem entries carry attributes only. */
    private static String keywordItem(String name, Map<String, String> a) {
        return "<" + name + ">" + attributes(a) + "</" + name + ">";
    }

    private static String relation(String name, List<String> items) {
        StringBuilder sb = new StringBuilder("<" + name + " size=\"" + items.size() + "\">");
        for (String i : items) {
            sb.append(i);
        }
        return sb.append("</").append(name).append('>').toString();
    }

    private String licenceItem(String key, String id) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("uuid", "LIC-" + id);
        a.put(key, id);
        a.put("timeRestricted", "false");
        return item("License", a, "");
    }

    private static Map<String, String> communityAttributes(String id) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("uuid", id);
        a.put("name", id);
        a.put("title", id);
        return a;
    }

    private Map<String, String> householdAttributes(Map<String, String> p) {
        SimpleDateFormat f = dateFormat(p);
        Map<String, String> a = new LinkedHashMap<>();
        for (String k : new String[] {"uuid", "title", "userName", "password", "pinCode", "ageRating",
                "disableGeoBlocking", "token", "trialMode", "thirdPartyToken", "termsAndConditionsAgreed",
                "diagnosticsAndAnalyticsAgreed"}) {
            if (!hh(k).isEmpty()) {
                a.put(k, hh(k));
            }
        }
        for (String k : new String[] {"tokenExpirationTime", "validFrom", "validUntil"}) {
            if (!hh(k).isEmpty()) {
                a.put(k, f.format(new Date(data.when(hh(k)))));
            }
        }
        if (!hh("termsAndConditionsAgreedDate").isEmpty()) {
            a.put("termsAndConditionsAgreedDate", String.valueOf(data.when(hh("termsAndConditionsAgreedDate")) / 1000L));
        }
        return a;
    }

    /**
     * The household with the relations asked for. Communities come first: the app reads the
     * first relation of an item.
     */
    private String householdItem(boolean topLevel, Map<String, String> p, boolean communities, boolean withDevices) {
        StringBuilder rel = new StringBuilder();
        if (communities) {
            List<String> items = new ArrayList<>();
            for (String c : hh("communities").split(",")) {
                if (!c.isBlank()) items.add(nested("Community", communityAttributes(c.trim()), ""));
            }
            // a household of no community sends no community relation
            if (!items.isEmpty()) rel.append(relation("communities", items));
        }
        if (withDevices) {
            List<String> items = new ArrayList<>();
            for (Map<String, String> d : devices.values()) {
                items.add(nested("Device", deviceAttributes(d, false), ""));
            }
            rel.append(relation("devices", items));
        }
        return topLevel ? item("Household", householdAttributes(p), rel.toString())
                : nested("Household", householdAttributes(p), rel.toString());
    }

    private static Map<String, String> deviceAttributes(Map<String, String> d, boolean withToken) {
        Map<String, String> a = new LinkedHashMap<>();
        for (String k : new String[] {"uuid", "type", "name", "title", "brand", "model", "osVersion",
                "applicationVersion"}) {
            a.put(k, d.get(k));
        }
        a.put("ipAddress", "127.0.0.1");
        a.put("logging", "false");
        if (withToken) {
            a.put("token", d.get("token"));
        }
        return a;
    }

    /** A device with its household when asked (includeHousehold, -Communities, -Devices). */
    private String deviceItem(Map<String, String> d, Map<String, String> p, boolean withToken) {
        String rel = "";
        if (flag(p, "includeHousehold")) {
            List<String> hhItems = new ArrayList<>();
            hhItems.add(householdItem(false, p, flag(p, "includeHouseholdCommunities"),
                    flag(p, "includeHouseholdDevices")));
            rel = relation("household", hhItems);
        }
        return item("Device", deviceAttributes(d, withToken || p.get("deviceToken") != null), rel);
    }
}
