// Stand-in for the app's API server (api.mallguide.example and api.retail-directory.example, served as one server here), used by tests and by the app's start under Robolectric.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Serves the app's /api/v1 endpoints from a normalised data file (see stubs/data.json).
 * Every list endpoint also honours {@code search} (substring of the record's name, any case)
 * and {@code page} (1-based, 10 per page); an empty list answers 204 without a body.
 */
public final class ApiServer {
    private static final int PAGE_SIZE = 10;
    private static final String[] TABLES = {"cities", "malls", "categories", "stores", "offers", "events"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> byId = new HashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>(); // keyed by gcm_reg

    private ApiServer(HttpServer http, JsonObject data) {
        this.http = http;
        for (String table : TABLES) {
            List<JsonObject> rows = new ArrayList<>();
            Map<String, JsonObject> index = new HashMap<>();
            for (JsonElement e : data.getAsJsonArray(table)) {
                rows.add(e.getAsJsonObject());
                index.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
            }
            tables.put(table, rows);
            byId.put(table, index);
        }
    }

    public static ApiServer start(int port) throws IOException {
        JsonObject data;
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ApiServer server = new ApiServer(http, data);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub API server on http://127.0.0.1:" + server.getPort());
        // The server's dispatcher thread is not a daemon, so the JVM keeps running.
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String body;
        try {
            // The raw request target: URI.getRawPath() would read a leading "//api" as a host name.
            String target = exchange.getRequestURI().toString();
            int mark = target.indexOf('?');
            String path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("/+", "/");
            Map<String, String> query = parseForm(mark < 0 ? null : target.substring(mark + 1));
            String method = exchange.getRequestMethod();
            List<String> parts = Arrays.asList(path.replaceFirst("^/", "").split("/"));
            boolean api = parts.size() > 2 && parts.get(0).equals("api") && parts.get(1).equals("v1");
            List<String> p = api ? parts.subList(2, parts.size()) : Collections.<String>emptyList();
            List<JsonObject> list = null;
            JsonObject device = null;
            if (method.equals("POST") && p.equals(Collections.singletonList("devices"))) {
                device = registerDevice(parseForm(readBody(exchange)));
            } else if (method.equals("GET") && !p.isEmpty()) {
                list = route(p, query);
            }
            if (device != null) {
                status = device.has("error") ? 422 : 201;
                body = GSON.toJson(device);
            } else if (list == null) {
                status = 404;
                body = "{\"error\":\"not found\"}";
            } else {
                list = page(search(list, query.get("search")), query.get("page"));
                status = list.isEmpty() ? 204 : 200;
                body = list.isEmpty() ? null : GSON.toJson(list);
            }
        } catch (IllegalArgumentException e) { // malformed %-escape or page number
            status = 400;
            body = "{\"error\":\"bad request\"}";
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = "{\"error\":\"server error\"}";
        }
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JsonObject> search(List<JsonObject> list, String term) {
        if (term == null) {
            return list;
        }
        String needle = term.toLowerCase(Locale.ROOT);
        return filter(list, o -> str(o, "name").toLowerCase(Locale.ROOT).contains(needle));
    }

    private static List<JsonObject> page(List<JsonObject> list, String page) {
        if (page == null) {
            return list;
        }
        int n = Integer.parseInt(page.trim());
        if (n < 1) {
            return Collections.emptyList();
        }
        int from = (int) Math.min(list.size(), (n - 1L) * PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    // ---- routing: p is the path after /api/v1; null means not found ----

    private List<JsonObject> route(List<String> p, Map<String, String> q) {
        String cityId = q.get("city_id");
        if (p.size() == 1) {
            switch (p.get(0)) {
                case "cities": return map(rows("cities"), c -> pick(c, new JsonObject(), "id", "name"));
                case "malls":
                    return map(filter(rows("malls"), m -> cityId == null || cityId.equals(str(m, "city_id"))),
                            this::mallRecord);
                case "stores": return map(rows("stores"), this::storeRecord);
                case "categories": return categoryRecords(filter(rows("stores"), inCity(cityId)), cityId != null);
                case "events": return map(filter(rows("events"), inCity(cityId)), this::eventRecord);
                case "offers":
                    return map(offersWithStores(inCity(cityId)), o -> cityOfferRecord(o, inCity(cityId)));
                default: return null;
            }
        }
        if (p.size() == 3 && p.get(0).equals("categories") && p.get(2).equals("stores")) {
            return find("categories", p.get(1)) == null ? null
                    : map(filter(rows("stores"), inCity(cityId).and(withCategory(p.get(1)))), this::storeRecord);
        }
        if (p.size() < 3 || !p.get(0).equals("malls") || find("malls", p.get(1)) == null) {
            return null;
        }
        Predicate<JsonObject> inMall = inMall(p.get(1));
        String sub = p.get(2);
        if (p.size() == 3 && sub.equals("stores")) {
            String floor = q.get("floor_no");
            Predicate<JsonObject> onFloor = s -> floor == null || floor.trim().equals(str(s, "floor_no"));
            return map(filter(rows("stores"), inMall.and(onFloor)), this::storeRecord);
        } else if (p.size() == 3 && sub.equals("categories")) {
            return categoryRecords(filter(rows("stores"), inMall), true);
        } else if (p.size() == 3 && sub.equals("events")) {
            return map(filter(rows("events"), inMall), this::eventRecord);
        } else if (p.size() == 3 && sub.equals("offers")) {
            return map(offersWithStores(inMall), o -> mallOfferRecord(o, inMall));
        } else if (p.size() == 4 && sub.equals("categories")) {
            return find("categories", p.get(3)) == null ? null
                    : map(filter(rows("stores"), inMall.and(withCategory(p.get(3)))), this::storeRecord);
        } else if (p.size() == 5 && sub.equals("stores") && p.get(4).equals("offers")) {
            JsonObject store = find("stores", p.get(3));
            if (store == null || !inMall.test(store)) {
                return null;
            }
            return map(offersWithStores(s -> s == store), o -> pick(o, new JsonObject(),
                    "id", "name", "description", "coupon_code", "start_date", "end_date", "image"));
        }
        return null;
    }

    private JsonObject registerDevice(Map<String, String> form) {
        String gcmReg = form.get("gcm_reg");
        JsonObject reply = new JsonObject();
        synchronized (devices) {
            if (gcmReg == null || gcmReg.isEmpty()) {
                reply.add("error", messages("Gcm reg can't be blank"));
            } else if (devices.containsKey(gcmReg)) {
                reply.add("error", messages("Gcm reg has already been taken"));
            } else {
                reply.addProperty("id", String.valueOf(devices.size() + 1));
                reply.addProperty("android_id", form.containsKey("android_id") ? form.get("android_id") : "");
                reply.addProperty("gcm_reg", gcmReg);
                devices.put(gcmReg, reply);
            }
        }
        return reply;
    }

    // ---- output records ----

    private JsonObject mallRecord(JsonObject mall) {
        Predicate<JsonObject> inMall = inMall(str(mall, "id"));
        List<JsonObject> stores = filter(rows("stores"), inMall);
        JsonObject out = new JsonObject();
        out.addProperty("city_id", str(mall, "city_id"));
        out.addProperty("city", str(find("cities", str(mall, "city_id")), "name"));
        pick(mall, out, "id", "name", "no_of_floor", "latitude", "longitude", "location", "logo");
        out.addProperty("store_count", String.valueOf(stores.size()));
        out.addProperty("offer_count", String.valueOf(offersWithStores(inMall).size()));
        out.addProperty("event_count", String.valueOf(filter(rows("events"), inMall).size()));
        out.addProperty("category_count", String.valueOf(categoryIds(stores).size()));
        return out;
    }

    private JsonObject storeRecord(JsonObject store) {
        JsonObject out = mallFields(store, new JsonObject(), "mall_id", "mall_name", "mall_location");
        return pick(store, out,
                "id", "name", "description", "latitude", "longitude", "email", "floor_no", "phone", "mobile", "logo");
    }

    private JsonObject eventRecord(JsonObject event) {
        JsonObject out = pick(event, new JsonObject(), "id", "name", "description", "start_date", "end_date");
        mallFields(event, out, "mall_id", "mall_name");
        return pick(event, out, "start_time", "end_time", "event_time", "photo", "phone", "mobile");
    }

    private JsonObject cityOfferRecord(JsonObject offer, Predicate<JsonObject> storeFilter) {
        JsonObject out = pick(offer, new JsonObject(),
                "id", "name", "description", "start_date", "end_date", "image", "coupon_code");
        JsonArray stores = new JsonArray();
        for (JsonObject s : filter(storesOf(offer), storeFilter)) {
            JsonObject store = pick(s, new JsonObject(), "id", "name", "latitude", "longitude", "floor_no");
            stores.add(pick(s, mallFields(s, store, "mall_name", "mall_location"), "logo", "phone"));
        }
        out.add("stores", stores);
        return out;
    }

    private JsonObject mallOfferRecord(JsonObject offer, Predicate<JsonObject> storeFilter) {
        JsonObject out = pick(offer, new JsonObject(),
                "id", "name", "description", "coupon_code", "start_date", "end_date", "image");
        JsonArray stores = new JsonArray();
        for (JsonObject s : filter(storesOf(offer), storeFilter)) {
            JsonObject store = pick(s, new JsonObject(),
                    "id", "name", "latitude", "longitude", "floor_no", "phone", "mobile");
            stores.add(mallFields(s, store, "mall_id", "mall_name"));
        }
        out.add("store", stores);
        return out;
    }

    /** Adds the asked ones of mall_id, mall_name, mall_location; name and location come from the record's mall. */
    private JsonObject mallFields(JsonObject record, JsonObject out, String... keys) {
        JsonObject mall = mallOf(record);
        for (String key : keys) {
            String value = key.equals("mall_id") ? str(record, key) : str(mall, key.substring("mall_".length()));
            out.addProperty(key, value);
        }
        return out;
    }

    private List<JsonObject> categoryRecords(List<JsonObject> stores, boolean onlyUsed) {
        Set<String> used = categoryIds(stores);
        return map(filter(rows("categories"), c -> !onlyUsed || used.contains(str(c, "id"))), c -> {
            JsonObject out = new JsonObject();
            out.addProperty("category_id", str(c, "id"));
            return pick(c, out, "name", "logo");
        });
    }

    // ---- data helpers ----

    private List<JsonObject> rows(String table) {
        return tables.get(table);
    }

    private JsonObject find(String table, String id) {
        return byId.get(table).get(id);
    }

    private JsonObject mallOf(JsonObject record) {
        return find("malls", str(record, "mall_id"));
    }

    /** Records (stores, events) whose mall is in the city; everything when cityId is null. */
    private Predicate<JsonObject> inCity(String cityId) {
        return r -> cityId == null || cityId.equals(str(mallOf(r), "city_id"));
    }

    private static Predicate<JsonObject> inMall(String mallId) {
        return r -> mallId.equals(str(r, "mall_id"));
    }

    private static Predicate<JsonObject> withCategory(String categoryId) {
        return s -> categoryId.equals(str(s, "category_id"));
    }

    private List<JsonObject> storesOf(JsonObject offer) {
        List<JsonObject> stores = new ArrayList<>();
        for (JsonElement id : offer.getAsJsonArray("store_ids")) {
            stores.add(find("stores", id.getAsString()));
        }
        return stores;
    }

    private List<JsonObject> offersWithStores(Predicate<JsonObject> storeFilter) {
        return filter(rows("offers"), o -> storesOf(o).stream().anyMatch(storeFilter));
    }

    private static Set<String> categoryIds(List<JsonObject> stores) {
        return stores.stream().map(s -> str(s, "category_id")).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private static JsonArray messages(String message) {
        JsonArray array = new JsonArray();
        array.add(message);
        return array;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> keep) {
        return list.stream().filter(keep).collect(Collectors.toList());
    }

    private static List<JsonObject> map(List<JsonObject> list, Function<JsonObject, JsonObject> f) {
        return list.stream().map(f).collect(Collectors.toList());
    }

    /** Copies the given fields of src into out as strings ("" when absent). */
    private static JsonObject pick(JsonObject src, JsonObject out, String... keys) {
        for (String key : keys) {
            out.addProperty(key, str(src, key));
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
