/*
 * Part of the stand-in servers (stubs/stubserver), not of the app. Stands in for the Espial JSON
 * middleware that EspialHandler calls (espial.root, /espial/?cmd=...) and its REST services
 * (tele2.authroot: /tele2/auth/AuthenticationService/Authenticate; tele2.root + tele2.ottservice:
 * /tele2/ott/users/..., /tele2/ott/devices/...). Answers are JSON objects with "status" (0 = ok).
 * The account is the stand-in household's user name and password. Nothing is subscribed,
 * purchased or leased unless a test grants it (free, zero-price media can be "bought" for 0).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class EspialApi {

    /** Status of a refused lease, purchase or play request (not entitled / not paid). */
    static final int NOT_ENTITLED = 1300;
    static final int WRONG_CREDENTIALS = 1001;
    static final int MAX_DEVICES = 1912;
    static final int UNKNOWN_DEVICE = 1909;
    static final int EXISTING_PURCHASE = 1316;

    private final StubData data;
    private final Set<String> devices = new LinkedHashSet<>();
    private final Set<String> subscriptions = new LinkedHashSet<>();
    private final Set<String> leases = new LinkedHashSet<>();
    private final Map<String, String> purchases = new LinkedHashMap<>(); // media or product id -> purchase id
    private final Map<String, String> properties = new HashMap<>();
    private final Map<String, String> deviceNames = new HashMap<>();
    private boolean allowDataUsage = true;
    private int counter = 5000;

    EspialApi(StubData data) {
        this.data = data;
        for (String key : data.household.stringPropertyNames()) {
            if (key.startsWith("device.")) {
                devices.add(data.household.getProperty(key).split("\\|")[0]);
            }
        }
        properties.put("pincode", data.household.getProperty("pinCode", ""));
        properties.put("parconRating", data.household.getProperty("ageRating", "18"));
    }

    synchronized void grantSubscription(String channelId) {
        subscriptions.add(channelId);
    }

    synchronized void grantLease(String id) {
        leases.add(id);
    }

    synchronized void grantPurchase(String productId, String itemId) {
        purchases.put(itemId != null ? itemId : productId, "PU-" + (++counter));
        if (productId != null) {
            purchases.put(productId, "PU-" + (++counter));
        }
    }

    void handle(HttpExchange ex, String path, String rawQuery) throws IOException {
        String body = StubServer.body(ex);
        String answer;
        synchronized (this) {
            if (path.startsWith("/tele2/")) {
                answer = rest(ex.getRequestMethod(), path, StubServer.params(rawQuery), body);
            } else {
                // a request without "?" carries its parameters in the path: /espial/&device=...
                String tail = path.replaceFirst("^/espial/?", "");
                String q = rawQuery != null ? rawQuery : tail;
                answer = command(pairs(q));
            }
        }
        StubServer.send(ex, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String[]> pairs(String q) {
        List<String[]> result = new ArrayList<>();
        if (q == null) {
            return result;
        }
        for (String part : q.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            result.add(new String[] {StubServer.decode(eq < 0 ? part : part.substring(0, eq)),
                    StubServer.decode(eq < 0 ? "" : part.substring(eq + 1))});
        }
        return result;
    }

    private static String get(List<String[]> p, String name) {
        for (String[] kv : p) {
            if (kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    /** Values of the parameters sent without a name ("&=value"), in order. */
    private static List<String> unnamed(List<String[]> p) {
        List<String> result = new ArrayList<>();
        for (String[] kv : p) {
            if (kv[0].isEmpty()) {
                result.add(kv[1]);
            }
        }
        return result;
    }

    private static String status(int code) {
        return "{\"status\":" + code + (code == 0 ? "" : ",\"message\":\"error " + code + "\"") + "}";
    }

    private String user() {
        return data.household.getProperty("userName");
    }

    private boolean credentials(String uid, String password) {
        return user().equals(uid) && data.household.getProperty("password").equals(password);
    }

    private static boolean free(StubData.VodAsset a) {
        return a != null && a.products.contains("FVOD_PRODUCT");
    }

    private String lease(String id) {
        long now = System.currentTimeMillis();
        return "{\"status\":0,\"servertime\":" + now + ",\"mediaPlayLease\":{\"lease\":"
                + StubServer.json("L-" + (++counter) + "-" + id) + ",\"expiry\":" + (now + 600000L) + "}}";
    }

    private String command(List<String[]> p) {
        String cmd = get(p, "cmd");
        List<String> blanks = unnamed(p);
        long now = System.currentTimeMillis();
        if (cmd == null) {
            // device registration (with devname) or removal (device only)
            String device = get(p, "device");
            if (get(p, "devname") != null) {
                if (devices.contains(device)) {
                    return status(0);
                }
                if (devices.size() >= Integer.parseInt(data.household.getProperty("maxDevices", "3"))) {
                    return status(MAX_DEVICES);
                }
                devices.add(device);
                deviceNames.put(device, get(p, "devname"));
                return status(0);
            }
            return devices.remove(device) ? status(0) : status(UNKNOWN_DEVICE);
        }
        switch (cmd) {
            case "login": {
                String password = blanks.isEmpty() ? null : blanks.get(0);
                if (!credentials(get(p, "uid"), password)) {
                    return status(WRONG_CREDENTIALS);
                }
                return "{\"status\":0,\"deviceAuthorized\":" + devices.contains(get(p, "device")) + "}";
            }
            case "auth_token":
                return "{\"status\":0,\"auth\":{\"token\":\"ESP-TOKEN-" + (++counter) + "\",\"expiry\":"
                        + (now + 3600000L) + "}}";
            case "act_adm_verify_enter":
                return credentials(get(p, "uid"), blanks.isEmpty() ? null : blanks.get(0)) ? status(0)
                        : status(WRONG_CREDENTIALS);
            case "act_adm_set_user_settings":
                if (get(p, "set_maxpcrtg") != null) {
                    properties.put("parconRating", get(p, "set_maxpcrtg"));
                }
                return status(0);
            case "logout":
                return status(0);
            case "tv_get_channels": {
                StringBuilder sb = new StringBuilder("{\"status\":0,\"channels\":[");
                for (int i = 0; i < data.channels.size(); i++) {
                    StubData.Channel c = data.channels.get(i);
                    sb.append(i > 0 ? "," : "").append("{\"id\":").append(StubServer.json(c.id))
                            .append(",\"name\":").append(StubServer.json(c.title)).append(",\"subscribed\":[")
                            .append(subscriptions.contains(c.id) ? "\"SUBSCRIBED\"" : "").append("]}");
                }
                return sb.append("]}").toString();
            }
            case "tv_get_channel_url": {
                String id = blanks.isEmpty() ? "" : blanks.get(0);
                if (!subscriptions.contains(id)) {
                    return status(NOT_ENTITLED);
                }
                return "{\"status\":0,\"channelUrls\":[{\"url\":"
                        + StubServer.json("http://127.0.0.1:18080/streams/" + id + "/index.m3u8") + "}]}";
            }
            case "tv_play_lease_new": {
                String id = blanks.isEmpty() ? "" : blanks.get(0);
                return subscriptions.contains(id) || leases.contains(id) ? lease(id) : status(NOT_ENTITLED);
            }
            case "vod_play_lease_new": {
                String id = blanks.isEmpty() ? "" : blanks.get(0);
                return purchases.containsKey(id) || leases.contains(id) || free(data.assets.get(id)) ? lease(id)
                        : status(NOT_ENTITLED);
            }
            case "tv_play_lease_renew":
            case "vod_play_lease_renew":
                return lease(String.valueOf(get(p, "lease")));
            case "tv_play_lease_cancel":
            case "vod_play_lease_cancel":
                return status(0);
            case "vod_purchase_media": {
                // unnamed: password, media id, vendor id
                String id = blanks.size() > 1 ? blanks.get(1) : "";
                if (purchases.containsKey(id)) {
                    return "{\"status\":" + EXISTING_PURCHASE + ",\"existVodPurchase\":"
                            + StubServer.json(purchases.get(id)) + "}";
                }
                if (free(data.assets.get(id))) {
                    return "{\"status\":0,\"vodMedia\":[{\"vodPurchase\":"
                            + StubServer.json("PU-FREE-" + (++counter)) + "}]}";
                }
                return status(NOT_ENTITLED);
            }
            case "vod_vendors":
                return "{\"status\":0,\"vendor_list\":[{\"id\":" + StubServer.json("VENDOR1") + "}]}";
            case "vod_purchased_media": {
                StringBuilder sb = new StringBuilder("{\"status\":0,\"vodMedia\":[");
                boolean first = true;
                for (Map.Entry<String, String> e : purchases.entrySet()) {
                    if (!data.assets.containsKey(e.getKey())) {
                        continue;
                    }
                    sb.append(first ? "" : ",").append("{\"id\":").append(StubServer.json(e.getKey()))
                            .append(",\"purchased\":{\"purchaseID\":").append(StubServer.json(e.getValue()))
                            .append(",\"when\":").append(now - 60000L)
                            .append(",\"licenseWindow\":172800,\"cancelWindow\":0}}");
                    first = false;
                }
                return sb.append("]}").toString();
            }
            case "vod_media_prices": {
                // unnamed: media ids, then the vendor id
                StringBuilder sb = new StringBuilder("{\"status\":0,\"vodMediaPrices\":{");
                int count = blanks.size() > 1 ? blanks.size() - 1 : blanks.size();
                for (int i = 0; i < count; i++) {
                    String id = blanks.get(i);
                    sb.append(i > 0 ? "," : "").append(StubServer.json(id)).append(":{\"price\":")
                            .append(StubServer.json(free(data.assets.get(id)) ? "0,00" : "2,99")).append('}');
                }
                return sb.append("}}").toString();
            }
            case "vod_play_url": {
                String id = blanks.isEmpty() ? "" : blanks.get(0);
                StubData.VodAsset a = data.assets.get(id);
                if (a == null || !(purchases.containsKey(id) || free(a))) {
                    return status(NOT_ENTITLED);
                }
                return "{\"status\":0,\"vodMedia\":{\"urls\":[{\"url\":" + StubServer.json(a.stream) + "}]}}";
            }
            case "tv_search_events": {
                String title = blanks.isEmpty() ? "" : blanks.get(0).toLowerCase();
                StringBuilder sb = new StringBuilder("{\"status\":0,\"events\":[");
                boolean first = true;
                for (StubData.Event e : data.events) {
                    if (!e.title.toLowerCase().contains(title)) {
                        continue;
                    }
                    sb.append(first ? "" : ",").append("{\"id\":").append(StubServer.json(e.id))
                            .append(",\"title\":").append(StubServer.json(e.title))
                            .append(",\"channelID\":").append(StubServer.json(e.channel.id))
                            .append(",\"startDateTime\":").append(e.start * 1000L)
                            .append(",\"endDateTime\":").append(e.end() * 1000L)
                            .append(",\"shortDesc\":").append(StubServer.json(e.description)).append('}');
                    first = false;
                }
                return sb.append("]}").toString();
            }
            default:
                return "{\"status\":9999,\"message\":" + StubServer.json("unknown cmd " + cmd) + "}";
        }
    }

    /** The REST services: authentication, account and device properties, purchases, data usage. */
    private String rest(String method, String path, Map<String, String> p, String body) {
        if (path.startsWith("/tele2/auth/AuthenticationService/Authenticate")) {
            if (!credentials(p.get("username"), p.get("password"))) {
                return status(WRONG_CREDENTIALS);
            }
            return "{\"status\":0,\"uid\":" + StubServer.json(user()) + ",\"displayName\":"
                    + StubServer.json(data.household.getProperty("title")) + "}";
        }
        Matcher m = Pattern.compile("/tele2/ott/users/([^/]+)/(account/properties|devices/properties|account/purchases)/?")
                .matcher(path);
        if (m.matches()) {
            switch (m.group(2)) {
                case "account/properties":
                    if ("POST".equals(method) || "PUT".equals(method)) {
                        putJson(body, "pincode", properties);
                        putJson(body, "parconRating", properties);
                        return status(0);
                    }
                    return "{\"status\":0,\"properties\":{\"pincode\":" + StubServer.json(properties.get("pincode"))
                            + ",\"parconRating\":" + StubServer.json(properties.get("parconRating")) + "}}";
                case "devices/properties": {
                    StringBuilder sb = new StringBuilder("{\"status\":0,\"properties\":[");
                    boolean first = true;
                    for (String d : devices) {
                        sb.append(first ? "" : ",").append("{\"id\":").append(StubServer.json(d))
                                .append(",\"name\":").append(StubServer.json(deviceNames.getOrDefault(d, d)))
                                .append(",\"model\":\"StandIn\",\"type\":\"SMART_PHONE\",\"canDeregisterAfter\":0}");
                        first = false;
                    }
                    return sb.append("]}").toString();
                }
                default: {
                    StringBuilder sb = new StringBuilder("{\"status\":0,\"purchases\":[");
                    boolean first = true;
                    long now = System.currentTimeMillis();
                    for (Map.Entry<String, String> e : purchases.entrySet()) {
                        if (!data.products.containsKey(e.getKey())) {
                            continue;
                        }
                        sb.append(first ? "" : ",").append("{\"productId\":").append(StubServer.json(e.getKey()))
                                .append(",\"activateDateTime\":").append(now - 60000L)
                                .append(",\"expiryDateTime\":").append(now + 86400000L).append('}');
                        first = false;
                    }
                    return sb.append("]}").toString();
                }
            }
        }
        m = Pattern.compile("/tele2/ott/devices/([^/]+)/properties/?").matcher(path);
        if (m.matches()) {
            if ("POST".equals(method) || "PUT".equals(method)) {
                Map<String, String> values = new HashMap<>();
                putJson(body, "name", values);
                if (values.containsKey("name")) {
                    deviceNames.put(m.group(1), values.get("name"));
                }
                return status(0);
            }
            return "{\"status\":0,\"properties\":{\"id\":" + StubServer.json(m.group(1)) + ",\"name\":"
                    + StubServer.json(deviceNames.getOrDefault(m.group(1), m.group(1)))
                    + ",\"model\":\"StandIn\",\"type\":\"SMART_PHONE\"}}";
        }
        // data usage setting: <ott service><user name>/
        if (path.startsWith("/tele2/ott/")) {
            if ("POST".equals(method) || "PUT".equals(method)) {
                allowDataUsage = body.replace(" ", "").contains("\"allowDataUsage\":true");
                return status(0);
            }
            return "{\"status\":0,\"settings\":{\"allowDataUsage\":" + allowDataUsage + "}}";
        }
        return status(404);
    }

    /** Copies a string or number member of a flat JSON object. */
    private static void putJson(String body, String key, Map<String, String> into) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-0-9.]+)").matcher(body);
        if (m.find()) {
            into.put(key, m.group(2) != null ? m.group(2) : m.group(1));
        }
    }
}
