package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the product's backend server (BackendProxy's .../vcs/v1), which can't be had here.
 * A small HTTP server on 127.0.0.1 that answers the app's POST requests from the catalogue in
 * stubs/host/backend/catalogue.json: each answer is computed from that data and the request
 * (categories, ids, types, paging, the daily programme schedule against the current time) and sent
 * as {"retcode":0,"data":{…}}. GET /vcs/v1/download/PATH sends the file stubs/host/backend/download/PATH,
 * and every relative asset path ("path", "logo") in an answer becomes that URL. Dates are UTC
 * yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. Any Authorization header is accepted. Only the JDK and org.json are
 * used, so it also runs alone, from the repository root:
 * java -cp ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar stubs/host/host/BackendServer.java [port]
 */
public class BackendServer {

    private static final String DIR = "stubs/host/backend/";
    private static final String PREFIX = "/vcs/v1";
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final long MINUTE = 60_000L;
    private static final long DAY = 1440L;

    private static BackendServer shared;

    /** The base address to give BackendProxy, e.g. http://127.0.0.1:8080/vcs/v1. */
    public final String base;
    private final JSONObject catalogue;
    /** Every item by id: VODs, audiobooks, channels and hero entries. */
    private final Map<String, JSONObject> items = new LinkedHashMap<>();

    /** The one server of this process, on a free port. */
    public static synchronized BackendServer shared() {
        if (shared == null) {
            shared = start(0);
        }
        return shared;
    }

    public static BackendServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendServer backend = new BackendServer(server.getAddress().getPort());
            server.createContext(PREFIX + "/", backend::handle);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "backend stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            return backend;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("the backend stand-in did not start", e);
        }
    }

    public static void main(String[] args) {
        System.out.println("backend stand-in: " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).base);
    }

    private BackendServer(int port) throws IOException, JSONException {
        base = "http://127.0.0.1:" + port + PREFIX;
        catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "catalogue.json")), StandardCharsets.UTF_8));
        for (String kind : new String[]{"vods", "audiobooks", "channels", "hero"}) {
            for (JSONObject item : each(catalogue.getJSONArray(kind))) {
                items.put(item.getString("id"), item);
            }
        }
    }

    /**
     * Adds an item to the catalogue, as the operator publishes one (a PROGRAM item joins the
     * searchable content only): the searchable content's version goes up.
     */
    public synchronized void publish(JSONObject item) throws JSONException {
        items.put(item.getString("id"), item);
        catalogue.put("searchVersion", catalogue.getInt("searchVersion") + 1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            if (exchange.getRequestMethod().equals("GET") && path.startsWith("/download/")) {
                Path file = Paths.get(DIR + "download", path.substring("/download/".length()));
                body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
                type = URLConnection.guessContentTypeFromName(file.toString());
            } else {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject data = answer(path, text.isBlank() ? new JSONObject() : new JSONObject(text), Instant.now());
                body = data == null ? null : resolve(new JSONObject().put("retcode", 0).put("data", data))
                        .toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 400;
            body = new byte[0];
        }
        if (body == null) {
            status = 404;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The data of the answer to a request, or null for a path this backend doesn't serve. */
    private synchronized JSONObject answer(String path, JSONObject request, Instant now) throws JSONException {
        switch (path) {
            case "/rows":
                return rows();
            case "/content":
                return content(request);
            case "/content/details/list":
                return list("list", byIds(request.opt("id"), request.optString("contentType")));
            case "/content/details":
                return details(request);
            case "/content/vod/list":
                return vodList(request);
            case "/videoOnDemand":
                return videoOnDemand(request);
            case "/audiobooks/all":
                return page(request, present(ofType("AUDIOBOOK"), false), new JSONObject());
            case "/recommendations":
                return recommendations(request, now);
            case "/programs/current":
                return programsCurrent(request, now);
            case "/categories":
                return categories(request);
            case "/getTypologies":
                return typologies();
            case "/search/content":
                List<JSONObject> searchable = ofType("VOD");
                searchable.addAll(ofType("AUDIOBOOK"));
                searchable.addAll(ofType("CHANNEL"));
                searchable.addAll(ofType("PROGRAM"));
                JSONObject data = page(request, present(searchable, false), new JSONObject());
                return data.put("version", catalogue.getInt("searchVersion"))
                        .put("count", data.getJSONArray("list").length())
                        .put("offset", request.optInt("offset"));
            default:
                return null;
        }
    }

    /** Home rows as the catalogue lists them, each row's contentType and isFixed carried in extendedInfo. */
    private JSONObject rows() throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject row : each(copy(catalogue.getJSONArray("rows")))) {
            JSONObject info = new JSONObject().put("contentType", row.remove("contentType")).put("isFixed", row.remove("isFixed"));
            rows.put(row.put("extendedInfo", new JSONArray().put(new JSONObject().put("value", info.toString()))));
        }
        return new JSONObject().put("home_section", rows);
    }

    /** A category's items (hero entries for "hero_content"), with the providers of those items. */
    private JSONObject content(JSONObject request) throws JSONException {
        String categoryId = request.optString("categoryId");
        Object extended = request.opt("includeExtendedInfo");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items.values()) {
            if (rank(item, categoryId) != null) {
                found.add(item);
            }
        }
        JSONArray providers = new JSONArray();
        Set<String> seen = new HashSet<>();
        for (JSONObject item : found) {
            String providerId = item.optString("providerId");
            if (!providerId.isEmpty() && seen.add(providerId)) {
                providers.put(category(providerId));
            }
        }
        boolean withInfo = extended != null && !extended.toString().matches("false|0|");
        return page(request, present(found, withInfo), new JSONObject().put("providers", providers));
    }

    /** {"content":[{"contentId","contentType"}]}: contentType 1 asks for a VOD. */
    private JSONObject details(JSONObject request) throws JSONException {
        JSONArray vods = new JSONArray();
        for (JSONObject wanted : each(request.optJSONArray("content"))) {
            JSONObject item = items.get(wanted.optString("contentId"));
            if (item != null && (wanted.optInt("contentType") != 1 || item.getString("contentType").equals("VOD"))) {
                vods.put(present(item, false));
            }
        }
        return new JSONObject().put("vods", vods);
    }

    /** One entry per filter: the VODs of that provider (or category). */
    private JSONObject vodList(JSONObject request) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject filter : each(request.optJSONArray("filters"))) {
            String categoryId = filter.optString("categoryId");
            List<JSONObject> vods = new ArrayList<>();
            for (JSONObject vod : ofType("VOD")) {
                if (vod.optString("providerId").equals(categoryId) || rank(vod, categoryId) != null) {
                    vods.add(vod);
                }
            }
            list.put(new JSONObject().put("categoryId", categoryId).put("list", present(vods, false)));
        }
        return new JSONObject().put("list", list);
    }

    /** VODs of the asked vodTypes ("vodType" or "filters":{"vodType"}), paged. */
    private JSONObject videoOnDemand(JSONObject request) throws JSONException {
        JSONObject filters = request.optJSONObject("filters");
        JSONArray types = request.has("vodType") ? request.optJSONArray("vodType")
                : filters != null ? filters.optJSONArray("vodType") : null;
        Set<Integer> wanted = new HashSet<>();
        for (int i = 0; types != null && i < types.length(); i++) {
            wanted.add(types.getInt(i));
        }
        List<JSONObject> vods = new ArrayList<>();
        for (JSONObject vod : ofType("VOD")) {
            if (wanted.isEmpty() || wanted.contains(vod.getInt("vodType"))) {
                vods.add(vod);
            }
        }
        return page(request, present(vods, false), new JSONObject());
    }

    /** VOD: the recommended VODs; PROGRAM: the next airing (on now or coming) of each recommended programme. */
    private JSONObject recommendations(JSONObject request, Instant now) throws JSONException {
        String type = request.optString("contentType");
        JSONArray ids = catalogue.getJSONObject("recommendations").optJSONArray(type);
        if (!type.equals("PROGRAM")) {
            return list("list", byIds(ids, ""));
        }
        JSONArray list = new JSONArray();
        for (String id : strings(ids)) {
            for (String channelId : keys(catalogue.getJSONObject("schedule"))) {
                List<JSONObject> slots = slots(channelId);
                for (int slot = 0; slot < slots.size(); slot++) {
                    if (slots.get(slot).optString("programId").equals(id)) {
                        long n = airingAt(slots, now);
                        list.put(airing(channelId, n + Math.floorMod(slot - n, (long) slots.size())));
                    }
                }
            }
        }
        return new JSONObject().put("list", list);
    }

    /**
     * Per asked channel: the programme on air at relativeTime (else now), or null when it has no
     * schedule, with "next" programmes after it and "prev" ones before it.
     */
    private JSONObject programsCurrent(JSONObject request, Instant now) throws JSONException {
        String relative = request.optString("relativeTime");
        Instant at = relative.isEmpty() ? now : Instant.from(DATE.parse(relative));
        int next = request.optInt("next");
        int prev = request.optInt("prev");
        JSONObject data = new JSONObject();
        for (String channelId : strings(request.optJSONArray("channelIdList"))) {
            JSONObject channel = items.get(channelId);
            if (channel == null || !channel.getString("contentType").equals("CHANNEL")) {
                continue;
            }
            JSONObject entry = new JSONObject().put("current", JSONObject.NULL)
                    .put("next", new JSONArray()).put("prev", new JSONArray());
            if (!slots(channelId).isEmpty()) {
                long n = airingAt(slots(channelId), at);
                entry.put("current", airing(channelId, n));
                for (int i = 1; i <= next; i++) {
                    entry.getJSONArray("next").put(airing(channelId, n + i));
                }
                for (int i = prev; i >= 1; i--) {
                    entry.getJSONArray("prev").put(airing(channelId, n - i));
                }
            }
            data.put(channelId, entry);
        }
        return data;
    }

    private JSONObject categories(JSONObject request) throws JSONException {
        Set<Integer> types = new HashSet<>();
        JSONArray asked = request.optJSONArray("categoryType");
        for (int i = 0; asked != null && i < asked.length(); i++) {
            types.add(asked.getInt(i));
        }
        JSONArray list = new JSONArray();
        for (JSONObject category : each(copy(catalogue.getJSONArray("categories")))) {
            if (types.isEmpty() || types.contains(category.getInt("categoryType"))) {
                list.put(category);
            }
        }
        return new JSONObject().put("list", list);
    }

    /** VOD menu sections; each row's "list" holds the ids of its category's VODs by their rank there. */
    private JSONObject typologies() throws JSONException {
        JSONArray sections = copy(catalogue.getJSONArray("typologies"));
        for (JSONObject section : each(sections)) {
            for (JSONObject row : each(section.getJSONArray("rows"))) {
                String categoryId = row.getString("categoryId");
                List<JSONObject> vods = new ArrayList<>();
                for (JSONObject vod : ofType("VOD")) {
                    if (rank(vod, categoryId) != null) {
                        vods.add(vod);
                    }
                }
                vods.sort(Comparator.comparing(vod -> rank(vod, categoryId)));
                JSONArray ids = new JSONArray();
                vods.forEach(vod -> ids.put(vod.optString("id")));
                row.put("list", ids);
            }
        }
        return new JSONObject().put("list", sections);
    }

    // ---- programme schedule: each channel's slots repeat daily (UTC); airing n is slot n mod k of day n / k

    private List<JSONObject> slots(String channelId) throws JSONException {
        List<JSONObject> slots = each(catalogue.getJSONObject("schedule").optJSONArray(channelId));
        slots.sort(Comparator.comparing(slot -> slot.optString("start")));
        return slots;
    }

    private static long minuteOfDay(JSONObject slot) {
        String[] start = slot.optString("start").split(":");
        return Long.parseLong(start[0]) * 60 + Long.parseLong(start[1]);
    }

    /** Minutes since the epoch at which airing n of these slots starts. */
    private static long startOf(List<JSONObject> slots, long n) {
        int k = slots.size();
        return Math.floorDiv(n, k) * DAY + minuteOfDay(slots.get((int) Math.floorMod(n, (long) k)));
    }

    /** The airing on at a time: the last one that started at or before it. */
    private static long airingAt(List<JSONObject> slots, Instant at) {
        long minute = Math.floorDiv(at.toEpochMilli(), MINUTE);
        long n = Math.floorDiv(minute, DAY) * slots.size() - 1;
        while (startOf(slots, n + 1) <= minute) {
            n++;
        }
        return n;
    }

    private JSONObject airing(String channelId, long n) throws JSONException {
        List<JSONObject> slots = slots(channelId);
        JSONObject program = copy(slots.get((int) Math.floorMod(n, (long) slots.size())));
        Instant start = Instant.ofEpochMilli(startOf(slots, n) * MINUTE);
        String id = program.remove("programId") + "_" + DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneOffset.UTC).format(start);
        program.remove("start");
        return program.put("id", id).put("programId", id).put("contentType", "PROGRAM").put("channelId", channelId)
                .put("epgChannelId", items.get(channelId).optString("epgChannelId"))
                .put("startTime", DATE.format(start))
                .put("endTime", DATE.format(Instant.ofEpochMilli(startOf(slots, n + 1) * MINUTE)));
    }

    // ---- items

    private List<JSONObject> ofType(String contentType) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items.values()) {
            if (item.getString("contentType").equals(contentType)) {
                found.add(item);
            }
        }
        return found;
    }

    /** The items of the ids (a list or one id) in that order, of the given contentType if one is given. */
    private List<JSONObject> byIds(Object ids, String contentType) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String id : ids instanceof JSONArray ? strings((JSONArray) ids) : List.of(String.valueOf(ids))) {
            JSONObject item = items.get(id);
            if (item != null && (contentType.isEmpty() || item.getString("contentType").equalsIgnoreCase(contentType))) {
                found.add(present(item, false));
            }
        }
        return found;
    }

    /** The item's rank in a category, or null when it isn't in it. */
    private static Integer rank(JSONObject item, String categoryId) {
        for (JSONObject category : each(item.optJSONArray("categories"))) {
            if (category.optString("categoryId").equals(categoryId)) {
                return category.optInt("rank");
            }
        }
        return null;
    }

    private JSONObject category(String categoryId) throws JSONException {
        for (JSONObject category : each(catalogue.getJSONArray("categories"))) {
            if (category.getString("categoryId").equals(categoryId)) {
                return copy(category);
            }
        }
        return null;
    }

    private JSONArray present(List<JSONObject> found, boolean withInfo) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject item : found) {
            list.put(present(item, withInfo));
        }
        return list;
    }

    /**
     * An item as answered: its provider category joined in, and with extendedInfo on request the
     * single entry whose value is the JSON text of what it stands for (a hero entry's target, else
     * the item itself).
     */
    private JSONObject present(JSONObject item, boolean withInfo) throws JSONException {
        JSONObject copy = copy(item);
        Object target = copy.remove("target");
        if (copy.has("providerId")) {
            copy.put("provider", category(copy.getString("providerId")));
        }
        if (withInfo) {
            if (target == null) {
                String type = item.getString("contentType");
                target = new JSONObject().put("contentId", item.getString("id")).put("vodType", item.opt("vodType"))
                        .put("contentType", type.equals("CHANNEL") ? "tv_channel"
                                : type.equals("VOD") && item.optInt("isSVOD") == 1 ? "svod" : type.toLowerCase());
            }
            copy.put("extendedInfo", new JSONArray().put(new JSONObject().put("value", target.toString())));
        }
        return copy;
    }

    /** data.list and data.total of the items from "offset", at most "count" of them. */
    private static JSONObject page(JSONObject request, JSONArray all, JSONObject data) throws JSONException {
        int offset = Math.max(0, request.optInt("offset"));
        int end = request.has("count") ? Math.min(all.length(), offset + Math.max(0, request.optInt("count"))) : all.length();
        JSONArray list = new JSONArray();
        for (int i = offset; i < end; i++) {
            list.put(all.get(i));
        }
        return data.put("list", list).put("total", all.length());
    }

    private static JSONObject list(String name, List<JSONObject> found) throws JSONException {
        return new JSONObject().put(name, new JSONArray(found));
    }

    /** Turns each relative "path" and "logo" into its download URL on this server. */
    private Object resolve(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (String key : keys(object)) {
                Object inner = object.get(key);
                if ((key.equals("path") || key.equals("logo")) && inner instanceof String
                        && !((String) inner).isEmpty() && !((String) inner).startsWith("http")) {
                    object.put(key, base + "/download/" + inner);
                } else {
                    resolve(inner);
                }
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                resolve(((JSONArray) value).get(i));
            }
        }
        return value;
    }

    // ---- org.json helpers

    private static List<JSONObject> each(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static JSONObject copy(JSONObject object) throws JSONException {
        return new JSONObject(object.toString());
    }

    private static JSONArray copy(JSONArray array) throws JSONException {
        return new JSONArray(array.toString());
    }
}
