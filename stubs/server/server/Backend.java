/*
 * Stand-in for the app's REST backend (R.string.an_player_api = http://127.0.0.1:8089/api/) and for the hosts of its
 * media, images and feeds: the real servers can't be had. A small working server on the JDK's HttpServer: it answers
 * the endpoints of com.fenvitor.playerlibrary.api and of the managers' Retrofit services from the data files in
 * stubs/server/data, keeps what the app posts (in memory, for as long as it runs) and shows it in later reads, and
 * serves a live PCM (WAV) stream with ICY metadata, short episode WAVs, generated PNG images and simple web pages.
 * Start: Backend.start(8089) / Backend.stop(), or `main [port]`.
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    public static final int PORT = 8089;
    static final String DATA_BASE = "http://127.0.0.1:8089/";
    static final int META_INT = 16000, TRACK_SECONDS = 20;

    static final ObjectMapper M = new ObjectMapper();
    static HttpServer server;
    static ExecutorService executor;
    static String base;
    static ObjectNode app, strings, press, chat, feeds;
    static ArrayNode restrictions;
    static final Map<String, ObjectNode> stations = new LinkedHashMap<>();
    static final Map<String, ObjectNode> users = new HashMap<>();
    static final Map<String, byte[]> attachments = new HashMap<>();
    static final ArrayNode statistics = M.createArrayNode(), reports = M.createArrayNode(), adTags = M.createArrayNode();
    static final Set<String> streamTokens = new HashSet<>();
    static final List<Route> routes = new ArrayList<>();
    static long nextCommentId;
    /** The moment the data was loaded: its ages count from here, so a date stays the same in every read. */
    static long loadedAt;

    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        base = "http://127.0.0.1:" + port + "/";
        load(dataDir());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", Backend::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("backend stand-in on " + base + "api/");
    }

    // ---------------------------------------------------------------- data

    /** -Dbackend.data, else stubs/server/data of the working folder, else of the project the classes were built in. */
    static File dataDir() {
        File dir = new File(System.getProperty("backend.data", "stubs/server/data"));
        if (dir.isDirectory()) return dir;
        try {
            File classes = new File(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return new File(classes.getParentFile().getParentFile(), "stubs/server/data");
        } catch (Exception e) {
            return dir;
        }
    }

    static JsonNode read(File dir, String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
        return M.readTree(text.replace(DATA_BASE, base));
    }

    static synchronized void load(File dir) throws IOException {
        loadedAt = System.currentTimeMillis();
        app = (ObjectNode) read(dir, "application.json");
        strings = (ObjectNode) app.remove("strings");
        restrictions = (ArrayNode) app.remove("restrictions");
        press = (ObjectNode) read(dir, "press.json");
        chat = (ObjectNode) read(dir, "chat.json");
        dateAll(chat, "date");
        feeds = (ObjectNode) read(dir, "feeds.json");
        stations.clear();
        users.clear(); attachments.clear(); streamTokens.clear();
        statistics.removeAll(); reports.removeAll(); adTags.removeAll();
        for (JsonNode id : app.remove("stationIds")) {
            ObjectNode s = (ObjectNode) read(dir, id.asText() + ".json");
            s.set("layout", read(dir, id.asText() + "-layout.json"));
            for (JsonNode ch : s.get("channels")) expandEpisodes((ObjectNode) ch);
            stations.put(id.asText(), s);
        }
        nextCommentId = 1;
        for (JsonNode list : chat.get("comments")) for (JsonNode c : list) nextCommentId = Math.max(nextCommentId, c.get("id").asLong() + 1);
    }

    /** A channel's "episodes" template becomes its podcast streams, newest first, one every "everyHours". */
    static void expandEpisodes(ObjectNode ch) {
        JsonNode t = ch.remove("episodes");
        if (t == null) return;
        ArrayNode streams = (ArrayNode) ch.get("streams");
        int count = t.get("count").asInt();
        for (int n = count; n >= 1; n--) {
            String id = ch.get("id").asText() + "-e" + n;
            ObjectNode s = streams.addObject();
            s.put("id", id).put("name", String.format(t.get("name").asText(), n))
                    .put("description", String.format(t.get("description").asText(), n))
                    .put("image", base + "img/" + id + ".png").put("url", base + "media/episodes/" + id)
                    .put("type", "mp3").put("live", false).put("isSeekable", true).put("needsAuth", false)
                    .put("showArtWork", false).put("duration", t.get("duration").asLong())
                    .put("ageMinutes", (count - n) * t.get("everyHours").asInt() * 60 + 30).put("priority", n);
        }
    }

    static ObjectNode station(String id) {
        ObjectNode s = stations.get(id);
        if (s == null) throw new Http(404, "no station " + id);
        return s;
    }

    static ObjectNode find(JsonNode list, String field, String value) {
        if (list != null) for (JsonNode n : list) if (value.equals(n.path(field).asText(null))) return (ObjectNode) n;
        throw new Http(404, "no " + field + " " + value);
    }

    static ObjectNode user(String uid) {
        return users.computeIfAbsent(uid, k -> {
            ObjectNode u = M.createObjectNode();
            u.putObject("profile").put("id", k);
            u.putArray("topics"); u.putObject("notifications"); u.putObject("downloads"); u.putArray("pushTokens");
            u.putArray("ctl"); u.putArray("purchases"); u.putObject("votes");
            return u;
        });
    }

    /** Copies a node, turning each "ageMinutes" into the given date field (epoch millis, relative to the load). */
    static JsonNode dated(JsonNode n, String dateField) {
        JsonNode c = n.deepCopy();
        dateAll(c, dateField);
        return c;
    }

    static void dateAll(JsonNode n, String dateField) {
        if (n instanceof ObjectNode) {
            ObjectNode o = (ObjectNode) n;
            JsonNode age = o.remove("ageMinutes");
            if (age != null) o.put(dateField, loadedAt - age.asLong() * 60000L);
        }
        for (JsonNode c : n) dateAll(c, dateField);
    }

    static ArrayNode page(JsonNode list, Integer page, Integer size) {
        ArrayNode out = M.createArrayNode();
        int from = page == null || size == null ? 0 : page * size;
        int to = size == null ? list.size() : Math.min(list.size(), from + size);
        for (int i = from; i < to; i++) out.add(list.get(i));
        return out;
    }

    static ArrayNode limit(ArrayNode list, Integer limit) {
        if (limit == null || limit >= list.size()) return list;
        ArrayNode out = M.createArrayNode();
        for (int i = list.size() - limit; i < list.size(); i++) out.add(list.get(i));
        return out;
    }

    static ObjectNode channelOut(ObjectNode ch, String quality) {
        ObjectNode c = (ObjectNode) dated(ch, "creationTime");
        String q = quality == null ? "High" : quality;
        c.put("quality", q).put("streamCount", c.get("streams").size());
        for (JsonNode s : c.get("streams"))
            if (s.path("live").asBoolean()) ((ObjectNode) s).put("url", s.get("url").asText() + "?quality=" + q);
        return c;
    }

    static ObjectNode stream(String streamId) {
        for (ObjectNode st : stations.values())
            for (JsonNode ch : st.get("channels"))
                for (JsonNode s : ch.get("streams")) if (streamId.equals(s.get("id").asText())) return (ObjectNode) s;
        throw new Http(404, "no stream " + streamId);
    }

    static ObjectNode postOut(JsonNode p) {
        ObjectNode o = M.createObjectNode();
        for (String f : new String[]{"id", "title", "description", "image"}) o.set(f, p.get(f));
        o.put("publishDate", System.currentTimeMillis() - p.get("ageMinutes").asLong() * 60000L);
        o.putObject("author").put("name", find(press.get("users"), "id", p.get("authorId").asText()).get("name").asText());
        ArrayNode cats = o.putArray("categories");
        for (JsonNode c : p.get("categoryIds")) cats.add(find(press.get("categories"), "id", c.asText()));
        return o;
    }

    static ArrayNode posts(String field, String value, Integer page, Integer size) {
        ArrayNode out = M.createArrayNode();
        List<JsonNode> all = new ArrayList<>();
        press.get("posts").forEach(all::add);
        all.sort(Comparator.comparingLong(p -> p.get("ageMinutes").asLong()));
        for (JsonNode p : all) {
            JsonNode f = p.get(field);
            boolean match = f.isArray() ? f.toString().contains("\"" + value + "\"") : value.equals(f.asText());
            if (match) out.add(postOut(p));
        }
        return page(out, page, size);
    }

    /** The schedule-table: the station's weekly shows laid out over startDate..endDate (default: today). */
    static ArrayNode scheduleTable(ObjectNode st, String startDate, String endDate, String timezone) {
        ZoneId zone = timezone == null ? ZoneId.systemDefault() : ZoneId.of(timezone);
        LocalDate from = startDate == null ? LocalDate.now(zone) : LocalDate.parse(startDate.substring(0, 10));
        LocalDate to = endDate == null ? from : LocalDate.parse(endDate.substring(0, 10));
        ArrayNode out = M.createArrayNode();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
            for (JsonNode show : st.get("schedule")) {
                if (!show.get("days").toString().contains(String.valueOf(d.getDayOfWeek().getValue()))) continue;
                ObjectNode o = out.addObject();
                for (String f : new String[]{"showTitle", "episodeTitle", "episodeSubtitle", "imageURL"}) o.set(f, show.get(f));
                long start = d.atTime(LocalTime.parse(show.get("start").asText())).atZone(zone).toInstant().toEpochMilli();
                LocalTime endTime = LocalTime.parse(show.get("end").asText());
                LocalDate endDay = endTime.equals(LocalTime.MIDNIGHT) ? d.plusDays(1) : d;
                o.put("startTime", start).put("endTime", endDay.atTime(endTime).atZone(zone).toInstant().toEpochMilli());
            }
        return out;
    }

    /** What the live stream of a station plays now (and played before): its tracks, one every TRACK_SECONDS. */
    static String trackAt(ObjectNode st, long epochSecond) {
        JsonNode tracks = st.get("tracks");
        return tracks.get((int) ((epochSecond / TRACK_SECONDS) % tracks.size())).asText();
    }

    static ObjectNode stationOfStream(String streamId) {
        for (ObjectNode st : stations.values())
            for (JsonNode ch : st.get("channels"))
                for (JsonNode s : ch.get("streams")) if (streamId.equals(s.get("id").asText())) return st;
        throw new Http(404, "no stream " + streamId);
    }

    // ---------------------------------------------------------------- routes

    interface H { Object run(Req r) throws Exception; }

    static class Route {
        final String method; final String[] parts; final H h;
        Route(String method, String pattern, H h) { this.method = method; this.parts = pattern.split("/"); this.h = h; }
    }

    static void on(String method, String pattern, H h) { routes.add(new Route(method, pattern, h)); }

    static class Http extends RuntimeException { final int code; Http(int code, String m) { super(m); this.code = code; } }

    static class Raw { final String type; final byte[] bytes; Raw(String type, byte[] bytes) { this.type = type; this.bytes = bytes; } }

    static class Req {
        HttpExchange ex; String method; Map<String, String> path = new HashMap<>(); Map<String, List<String>> query = new HashMap<>();
        byte[] body;
        String p(String k) { return path.get(k); }
        String q(String k) { List<String> v = query.get(k); return v == null || v.isEmpty() || v.get(0).isEmpty() ? null : v.get(0); }
        Integer qi(String k) { String v = q(k); return v == null ? null : Integer.valueOf(v); }
        String uid() { String u = ex.getRequestHeaders().getFirst("Accept-User"); return u == null || u.isEmpty() ? "anonymous" : u; }
        ObjectNode me() { return user(uid()); }
        JsonNode json() throws IOException { return body.length == 0 ? M.createObjectNode() : M.readTree(body); }
    }

    static {
        // auth
        on("POST", "auth/register/anonymous", r -> {
            String uid = "u-" + UUID.randomUUID().toString().substring(0, 13);
            ObjectNode p = (ObjectNode) user(uid).get("profile");
            if (r.q("advertisingIdentifier") != null) p.put("advertisingIdentifier", r.q("advertisingIdentifier"));
            return p;
        });
        on("POST", "auth/register", r -> { r.me(); return null; });
        on("GET", "auth/profile", r -> {
            if (!users.containsKey(r.uid())) throw new Http(404, "no user " + r.uid());
            return r.me().get("profile");
        });
        on("POST", "auth/profile", r -> {
            JsonNode body = r.json();
            String uid = body.hasNonNull("id") ? body.get("id").asText() : r.uid();
            ObjectNode p = (ObjectNode) user(uid).get("profile");
            body.fields().forEachRemaining(e -> { if (!e.getValue().isNull()) p.set(e.getKey(), e.getValue()); });
            return p.put("id", uid);
        });
        on("POST", "auth/streams/{id}", r -> {
            JsonNode s = stream(r.p("id"));
            if (!s.path("needsAuth").asBoolean()) throw new Http(404, "stream needs no token");
            String token = UUID.randomUUID().toString();
            streamTokens.add(token);
            return M.createObjectNode().put("type", s.path("tokenType").asText("query")).put("name", "token").put("value", token);
        });
        on("GET", "auth/payfone/authenticate", r -> { r.me().put("payfone", true); return null; });
        on("POST", "auth/ctl", r -> { ((ArrayNode) r.me().get("ctl")).add(r.json()); return null; });
        on("GET", "auth/ctl", r -> r.me().get("ctl"));
        on("POST", "auth/purchases", r -> { ((ArrayNode) r.me().get("purchases")).add(r.json()); return null; });
        on("GET", "auth/purchases", r -> r.me().get("purchases"));

        // applications
        on("GET", "applications/{name}", r -> {
            checkApp(r.p("name"));
            ObjectNode a = app.deepCopy();
            ArrayNode list = a.putArray("stations");
            for (ObjectNode st : stations.values()) list.add(st.get("station"));
            a.put("gdprUserConsent", r.me().path("gdprConsent").asBoolean(false));
            return a;
        });
        on("GET", "applications/{name}/strings/{locale}", r -> {
            checkApp(r.p("name"));
            JsonNode s = strings.get(r.p("locale").toLowerCase());
            if (s == null) throw new Http(404, "no strings for " + r.p("locale"));
            return s;
        });
        on("PUT", "applications/{name}/gdpr-consent/{consent}", r -> {
            checkApp(r.p("name"));
            r.me().put("gdprConsent", Boolean.parseBoolean(r.p("consent")));
            return null;
        });
        on("GET", "applications/{name}/restrictions", r -> { checkApp(r.p("name")); return restrictions; });

        // stations
        on("GET", "stations/{id}", r -> station(r.p("id")).get("station"));
        on("GET", "stations/{id}/layout", r -> station(r.p("id")).get("layout"));
        on("GET", "stations/{id}/schedule", r -> station(r.p("id")).get("schedule"));
        on("GET", "stations/{id}/schedule-table", r -> scheduleTable(station(r.p("id")), r.q("startDate"), r.q("endDate"), r.q("timezone")));
        on("GET", "stations/{id}/channels", r -> {
            ArrayNode out = M.createArrayNode();
            for (JsonNode ch : station(r.p("id")).get("channels")) out.add(channelOut((ObjectNode) ch, r.q("quality")));
            return out;
        });
        on("GET", "stations/{id}/channels/{cid}", r -> {
            ObjectNode c = channelOut(find(station(r.p("id")).get("channels"), "id", r.p("cid")), r.q("quality"));
            c.set("streams", page(c.get("streams"), r.qi("page"), r.qi("size")));
            return c;
        });
        on("GET", "stations/{id}/social", r -> station(r.p("id")).get("social"));
        on("GET", "stations/{id}/galleries", r -> {
            ArrayNode out = M.createArrayNode();
            for (JsonNode g : station(r.p("id")).get("galleries")) { ObjectNode c = (ObjectNode) dated(g, "date"); c.remove("photos"); out.add(c); }
            return out;
        });
        on("GET", "stations/{id}/galleries/{gid}/photos", r -> find(station(r.p("id")).get("galleries"), "id", r.p("gid")).get("photos"));
        on("GET", "stations/{id}/dayTopic", r -> {
            String topic = station(r.p("id")).get("station").path("chatTopic").asText(null);
            if (topic == null) throw new Http(404, "no chat topic");
            return find(chat.get("topics"), "id", topic);
        });
        on("GET", "stations/{id}/news", r -> {
            List<String> networks = r.query.getOrDefault("networks", Collections.emptyList());
            ArrayNode out = M.createArrayNode();
            for (JsonNode n : station(r.p("id")).get("news"))
                if (networks.isEmpty() || networks.contains(n.get("type").asText())) out.add(n);
            return out;
        });
        on("PUT", "stations/{id}/downloads/{podcastId}", r -> {
            station(r.p("id")); stream(r.p("podcastId"));
            ObjectNode d = (ObjectNode) r.me().get("downloads");
            ArrayNode list = d.has(r.p("id")) ? (ArrayNode) d.get(r.p("id")) : d.putArray(r.p("id"));
            if (!list.toString().contains("\"" + r.p("podcastId") + "\"")) list.add(r.p("podcastId"));
            return null;
        });
        on("DELETE", "stations/{id}/downloads/{podcastId}", r -> {
            station(r.p("id"));
            ArrayNode list = (ArrayNode) r.me().get("downloads").get(r.p("id"));
            for (int i = 0; list != null && i < list.size(); i++) if (list.get(i).asText().equals(r.p("podcastId"))) { list.remove(i); return null; }
            throw new Http(404, "not downloaded " + r.p("podcastId"));
        });
        on("GET", "stations/{id}/downloads", r -> { station(r.p("id")); return r.me().get("downloads").path(r.p("id")); });

        // ads
        on("GET", "ads/stations/{id}", r -> station(r.p("id")).get("ads"));
        on("GET", "ads/stations/{id}/tag/{adConfigId}", r -> {
            if (!station(r.p("id")).get("ads").toString().contains("\"id\":\"" + r.p("adConfigId") + "\"")) throw new Http(404, "no ad config");
            adTags.addObject().put("stationId", r.p("id")).put("adConfigId", r.p("adConfigId")).put("video", r.q("video"))
                    .put("buyerName", r.q("buyerName")).put("buyerPrice", r.q("buyerPrice")).put("adViewId", r.q("adViewId"));
            return null;
        });

        // press (news CMS)
        on("GET", "news/sources", r -> press.get("sources"));
        on("GET", "news/sources/{id}", r -> find(press.get("sources"), "id", r.p("id")));
        on("GET", "news/sources/{id}/users", r -> {
            find(press.get("sources"), "id", r.p("id"));
            return press.get("users");
        });
        on("GET", "news/users/{id}", r -> find(press.get("users"), "id", r.p("id")));
        on("GET", "news/sources/{id}/categories", r -> {
            find(press.get("sources"), "id", r.p("id"));
            ArrayNode out = M.createArrayNode();
            for (JsonNode c : press.get("categories"))
                if (r.q("recommended") == null || c.get("recommended").asBoolean() == Boolean.parseBoolean(r.q("recommended"))) out.add(c);
            return out;
        });
        on("GET", "news/categories/{id}", r -> find(press.get("categories"), "id", r.p("id")));
        on("GET", "news/sources/{id}/posts", r -> { find(press.get("sources"), "id", r.p("id")); return posts("sourceId", r.p("id"), r.qi("page"), r.qi("size")); });
        on("GET", "news/users/{id}/posts", r -> { find(press.get("users"), "id", r.p("id")); return posts("authorId", r.p("id"), r.qi("page"), r.qi("size")); });
        on("GET", "news/categories/{id}/posts", r -> { find(press.get("categories"), "id", r.p("id")); return posts("categoryIds", r.p("id"), r.qi("page"), r.qi("size")); });
        on("GET", "news/posts/{id}", r -> postOut(find(press.get("posts"), "id", r.p("id"))));
        on("GET", "news/posts/{id}/content", r -> new TextNode(find(press.get("posts"), "id", r.p("id")).get("content").asText()));
        on("GET", "news/posts/{id}/media", r -> { find(press.get("posts"), "id", r.p("id")); return M.createArrayNode(); });
        on("POST", "news/posts/{id}/splitcontent", r -> splitContent(find(press.get("posts"), "id", r.p("id")), r.json()));

        // chat
        on("GET", "chat/topic/{id}", r -> find(chat.get("topics"), "id", r.p("id")));
        on("GET", "chat/topic/{id}/comments", r -> {
            find(chat.get("topics"), "id", r.p("id"));
            return limit((ArrayNode) chat.get("comments").path(r.p("id")), r.qi("limit"));
        });
        on("POST", "chat/topic/{id}/comments", r -> postComment(r.p("id"), r.json(), r.uid()));
        on("PUT", "chat/report/comment/{id}", r -> {
            for (JsonNode list : chat.get("comments")) for (JsonNode c : list)
                if (c.get("id").asText().equals(r.p("id"))) {
                    chat.withArray("reports").addObject().put("commentId", c.get("id").asLong())
                            .put("reason", r.q("reason")).put("by", r.uid());
                    return null;
                }
            throw new Http(404, "no comment " + r.p("id"));
        });
        on("GET", "chat/reports", r -> chat.withArray("reports"));

        // topics
        on("GET", "topics", r -> r.me().get("topics"));
        on("POST", "topics/{topic}", r -> {
            ArrayNode t = (ArrayNode) r.me().get("topics");
            if (!t.toString().contains("\"" + r.p("topic") + "\"")) t.add(r.p("topic"));
            return null;
        });
        on("DELETE", "topics/{topic}", r -> {
            ArrayNode t = (ArrayNode) r.me().get("topics");
            for (int i = 0; i < t.size(); i++) if (t.get(i).asText().equals(r.p("topic"))) { t.remove(i); return null; }
            throw new Http(404, "not subscribed " + r.p("topic"));
        });

        // notifications
        on("POST", "notifications/development/{token}", r -> { ((ArrayNode) r.me().get("pushTokens")).add(r.p("token")); return null; });
        on("PUT", "notifications/silent/{status}", r -> { r.me().put("silentNotifications", Boolean.parseBoolean(r.p("status"))); return null; });
        on("POST", "notifications/{token}", r -> {
            ArrayNode t = (ArrayNode) r.me().get("pushTokens");
            if (!t.toString().contains("\"" + r.p("token") + "\"")) t.add(r.p("token"));
            return null;
        });
        on("PUT", "notifications/{id}/{status}", r -> {
            station(r.p("id"));
            ((ObjectNode) r.me().get("notifications")).put(r.p("id"), Boolean.parseBoolean(r.p("status")));
            return null;
        });
        on("GET", "notifications", r -> {
            ArrayNode out = M.createArrayNode();
            for (String id : stations.keySet())
                out.addObject().put("stationId", id).put("enabled", r.me().get("notifications").path(id).asBoolean(true));
            return out;
        });
        on("GET", "notifications/{id}", r -> dated(station(r.p("id")).get("notifications"), "date"));

        // polls
        on("GET", "polls/station/{id}/active", r -> {
            ArrayNode out = M.createArrayNode();
            for (JsonNode p : station(r.p("id")).get("polls")) if (p.get("active").asBoolean()) out.add(pollOut(p, false, r.uid()));
            return out;
        });
        on("GET", "polls/station/{id}", r -> {
            ArrayNode out = M.createArrayNode();
            for (JsonNode p : station(r.p("id")).get("polls")) out.add(pollOut(p, false, r.uid()));
            return out;
        });
        on("GET", "polls/station/{id}/stats", r -> {
            ArrayNode out = M.createArrayNode();
            for (JsonNode p : station(r.p("id")).get("polls")) out.add(pollOut(p, true, r.uid()));
            return out;
        });
        on("GET", "polls/{id}", r -> pollOut(poll(r.p("id")), false, r.uid()));
        on("GET", "polls/{id}/stats", r -> pollOut(poll(r.p("id")), true, r.uid()));
        on("POST", "polls/{id}/answer/{answerId}", r -> {
            ObjectNode p = poll(r.p("id"));
            if (!p.get("active").asBoolean()) throw new Http(409, "poll closed");
            ObjectNode answer = find(p.get("answers"), "id", r.p("answerId"));
            ObjectNode votes = (ObjectNode) r.me().get("votes");
            JsonNode before = votes.get(r.p("id"));
            if (before != null) { ObjectNode old = find(p.get("answers"), "id", before.asText()); old.put("votes", old.get("votes").asInt() - 1); }
            answer.put("votes", answer.get("votes").asInt() + 1);
            votes.put(r.p("id"), r.p("answerId"));
            return null;
        });

        // reports (citizen reporter)
        on("POST", "reports/{id}", r -> {
            station(r.p("id"));
            ObjectNode rep = reports.addObject().put("id", UUID.randomUUID().toString()).put("stationId", r.p("id")).put("uid", r.uid())
                    .put("date", System.currentTimeMillis());
            parseMultipart(r, rep);
            return null;
        });
        on("GET", "reports/{id}", r -> {
            if (stations.containsKey(r.p("id"))) {
                ArrayNode out = M.createArrayNode();
                for (JsonNode rep : reports) if (rep.get("stationId").asText().equals(r.p("id"))) out.add(rep);
                return out;
            }
            for (JsonNode rep : reports)
                if (r.p("id").equals(rep.path("attachment").asText(null)))
                    return new Raw(rep.path("attachmentType").asText("application/octet-stream"), attachments.get(r.p("id")));
            throw new Http(404, "no report document " + r.p("id"));
        });

        // statistics
        on("POST", "statistics/events", r -> {
            JsonNode s = r.json();
            if (!s.path("events").isArray()) throw new Http(400, "no events");
            ((ObjectNode) s).put("uid", r.uid()).put("received", System.currentTimeMillis());
            statistics.add(s);
            return null;
        });
        on("POST", "statistics", r -> {
            ObjectNode s = statistics.addObject().put("uid", r.uid()).put("received", System.currentTimeMillis());
            parseMultipart(r, s);
            return null;
        });
        on("GET", "statistics/events", r -> statistics);

        // streams
        on("GET", "streams/{id}/tracks", r -> {
            ObjectNode st = stationOfStream(r.p("id"));
            if (!stream(r.p("id")).path("live").asBoolean()) throw new Http(404, "not a live stream");
            int page = r.qi("page") == null ? 0 : r.qi("page"), size = r.qi("size") == null ? 20 : r.qi("size");
            long slot = System.currentTimeMillis() / 1000 / TRACK_SECONDS;
            ArrayNode out = M.createArrayNode();
            for (long i = slot - (long) page * size; i > slot - (long) (page + 1) * size && i >= 0; i--) {
                String title = trackAt(st, i * TRACK_SECONDS);
                out.addObject().put("title", title).put("startTime", i * TRACK_SECONDS * 1000)
                        .put("image", base + "img/art/" + Integer.toHexString(title.hashCode()) + ".png");
            }
            return out;
        });

        // utils (feeds, artwork, smart news)
        on("GET", "utils/facebook/{page}", r -> feed("facebook", r.p("page")));
        on("GET", "utils/twitter/{user}", r -> feed("twitter", r.p("user")));
        on("GET", "utils/rss", r -> {
            if (r.q("rssUrl") == null) throw new Http(400, "rssUrl missing");
            return feed("rss", r.q("rssUrl"));
        });
        on("GET", "utils/artwork", r -> {
            String meta = r.q("metadata");
            for (ObjectNode st : stations.values())
                for (JsonNode t : st.get("tracks"))
                    if (meta != null && meta.contains(t.asText()))
                        return M.createObjectNode().put("imageUrl", base + "img/art/" + Integer.toHexString(t.asText().hashCode()) + ".png");
            throw new Http(404, "no artwork for " + meta);
        });
        on("GET", "utils/news/{id}", r -> dated(station(r.p("id")).get("smartNews"), "date"));
    }

    static void checkApp(String name) {
        if (!name.equals(app.get("name").asText())) throw new Http(404, "no application " + name);
    }

    static JsonNode feed(String network, String key) {
        JsonNode f = feeds.path(network).get(key);
        if (f == null) throw new Http(404, "no " + network + " feed " + key);
        return dated(f, "createdTime");
    }

    static ObjectNode poll(String id) {
        for (ObjectNode st : stations.values()) for (JsonNode p : st.get("polls")) if (p.get("id").asText().equals(id)) return (ObjectNode) p;
        throw new Http(404, "no poll " + id);
    }

    static JsonNode pollOut(JsonNode p, boolean stats, String uid) {
        ObjectNode o = p.deepCopy();
        int total = 0;
        for (JsonNode a : o.get("answers")) { total += a.get("votes").asInt(); if (!stats) ((ObjectNode) a).remove("votes"); }
        if (stats) o.put("totalVotes", total);
        JsonNode mine = user(uid).get("votes").get(p.get("id").asText());
        if (mine != null) o.set("votedAnswerId", mine);
        return o;
    }

    static JsonNode postComment(String topicId, JsonNode body, String uid) {
        find(chat.get("topics"), "id", topicId);
        String text = body.path("comment").asText("").trim();
        if (text.isEmpty()) throw new Http(400, "empty comment");
        String code = body.path("user").path("code").asText(null);
        for (JsonNode b : chat.get("blockedUsers")) if (b.asText().equals(code)) throw new Http(423, "user blocked");
        for (JsonNode w : chat.get("blockedWords")) if (text.toLowerCase().contains(w.asText())) throw new Http(422, "word blocked");
        ObjectNode c = M.createObjectNode().put("id", nextCommentId++).put("comment", text).put("date", System.currentTimeMillis());
        ObjectNode user = c.putObject("user");
        for (String f : new String[]{"name", "avatar", "code"}) if (body.path("user").hasNonNull(f)) user.set(f, body.path("user").get(f));
        ObjectNode all = (ObjectNode) chat.get("comments");
        (all.has(topicId) ? (ArrayNode) all.get(topicId) : all.putArray(topicId)).add(c);
        return c;
    }

    /** An article as a layout: its paragraphs as text components, with an ad view after each asked position. */
    static JsonNode splitContent(JsonNode post, JsonNode ads) {
        ObjectNode root = M.createObjectNode().put("typename", "list");
        root.putObject("params");
        ObjectNode pp = root.putObject("private_params").put("orientation", "vertical");
        ArrayNode content = pp.putArray("content");
        String[] paragraphs = post.get("content").asText().split("(?=<p>)");
        List<String> positions = new ArrayList<>();
        ads.path("adPositions").forEach(p -> positions.add(p.asText()));
        text(content, post.get("title").asText()).put("bold", true).put("text_size", 20);
        for (int i = 0; i < paragraphs.length; i++) {
            text(content, paragraphs[i]);
            int at = positions.indexOf(String.valueOf(i));
            if (at >= 0 && ads.path("adUnits").size() > at) {
                ObjectNode ad = content.addObject().put("typename", "ads_preview");
                ad.putObject("params");
                ad.putObject("private_params").put("ad_unit", ads.get("adUnits").get(at).asText()).put("height", "wrap");
            }
        }
        return root;
    }

    static ObjectNode text(ArrayNode content, String html) {
        ObjectNode t = content.addObject().put("typename", "text");
        t.putObject("params");
        return t.putObject("private_params").put("text", html.replaceAll("<[^>]+>", "").trim()).put("height", "wrap").put("padding", 8);
    }

    /** Multipart form: text parts become fields (JSON strings unquoted), a file part is kept as an attachment. */
    static void parseMultipart(Req r, ObjectNode into) throws IOException {
        String ct = r.ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
        if (!bm.find()) throw new Http(400, "not multipart");
        byte[] sep = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        int pos = indexOf(b, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 2 <= b.length && b[start] == '-' && b[start + 1] == '-') break;
            int next = indexOf(b, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, next - 2);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            String name = nm.find() ? nm.group(1) : "part";
            Matcher tm = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            if (head.contains("filename=") || (tm.find() && !tm.group(1).startsWith("application/json") && !tm.group(1).startsWith("text/"))) {
                String guid = UUID.randomUUID().toString();
                attachments.put(guid, data);
                into.put("attachment", guid).put("attachmentName", name).put("attachmentSize", data.length)
                        .put("attachmentType", tm.reset().find() ? tm.group(1) : "application/octet-stream");
            } else {
                String v = new String(data, StandardCharsets.UTF_8);
                if (v.startsWith("\"")) v = M.readTree(v).asText();
                if (!v.equals("null")) into.put(name, v);
            }
            pos = next;
        }
    }

    static int indexOf(byte[] b, byte[] s, int from) {
        outer:
        for (int i = from; i <= b.length - s.length; i++) {
            for (int j = 0; j < s.length; j++) if (b[i + j] != s[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/api/")) api(ex, path.substring(5));
            else if (path.startsWith("/media/live/")) live(ex, path.substring(12));
            else if (path.startsWith("/media/episodes/")) episode(ex, path.substring(16));
            else if (path.startsWith("/img/") && path.matches(".*\\.png(_active)?")) send(ex, 200, "image/png", png(path), true);
            else if (path.startsWith("/feeds/")) send(ex, 200, "application/rss+xml; charset=utf-8", rss(base + path.substring(1)), false);
            else if (path.startsWith("/web/")) send(ex, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8), false);
            else send(ex, 404, "text/plain", "not found".getBytes(), false);
        } catch (Http e) {
            send(ex, e.code, "application/json", M.writeValueAsBytes(M.createObjectNode().put("error", e.getMessage())), false);
        } catch (IOException e) {
            // the client went away
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), false);
        } finally {
            ex.close();
        }
    }

    static void api(HttpExchange ex, String path) throws Exception {
        String[] segs = path.split("/");
        String method = ex.getRequestMethod();
        if (segs[0].equals("swagger")) { send(ex, 200, "application/json", "{\"swagger\":\"2.0\"}".getBytes(), false); return; }
        Req r = new Req();
        r.ex = ex; r.method = method;
        r.body = ex.getRequestBody().readAllBytes();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            r.query.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            if (route.parts.length != segs.length) continue;
            Map<String, String> vars = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++) {
                if (route.parts[i].startsWith("{")) vars.put(route.parts[i].substring(1, route.parts[i].length() - 1), URLDecoder.decode(segs[i], "UTF-8"));
                else ok = route.parts[i].equals(segs[i]);
            }
            if (!ok) continue;
            pathKnown = true;
            if (!route.method.equals(method) && !(method.equals("HEAD") && route.method.equals("GET"))) continue;
            r.path = vars;
            Object out;
            synchronized (Backend.class) { out = route.h.run(r); }
            if (out == null) send(ex, 204, null, null, false);
            else if (out instanceof Raw) send(ex, 200, ((Raw) out).type, ((Raw) out).bytes, false);
            else send(ex, 200, "application/json; charset=utf-8", M.writeValueAsBytes(out), false);
            return;
        }
        throw new Http(pathKnown ? 405 : 404, method + " " + path);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body, boolean ranges) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (body == null || ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        int from = 0, to = body.length - 1;
        String range = ranges ? ex.getRequestHeaders().getFirst("Range") : null;
        if (ranges) ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            // Only a single "bytes=first-" or "bytes=first-last" range is read. HTTP also allows a
            // suffix form such as bytes=-500 and lists of ranges, which this stub does not handle.
            String[] fr = range.substring(6).split("-", -1);
            from = Integer.parseInt(fr[0]);
            if (!fr[1].isEmpty()) to = Math.min(to, Integer.parseInt(fr[1]));
            if (from > to) { ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length); ex.sendResponseHeaders(416, -1); return; }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            code = 206;
        }
        ex.sendResponseHeaders(code, to - from + 1 == 0 ? -1 : to - from + 1);
        try (OutputStream os = ex.getResponseBody()) { os.write(body, from, to - from + 1); }
    }

    // ---------------------------------------------------------------- media

    static byte[] wavHeader(int rate, int dataBytes) {
        java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(dataBytes + 36).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataBytes);
        return h.array();
    }

    /** 16-bit mono sine samples at frequency f, continuing the phase from sample index n0. */
    static byte[] tone(int rate, double f, long n0, int samples) {
        byte[] out = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short v = (short) (Math.sin(2 * Math.PI * f * (n0 + i) / rate) * 6000);
            out[2 * i] = (byte) v; out[2 * i + 1] = (byte) (v >> 8);
        }
        return out;
    }

    static void episode(HttpExchange ex, String id) throws IOException {
        ObjectNode s;
        synchronized (Backend.class) { s = stream(id); }
        if (s.path("live").asBoolean()) throw new Http(404, "live stream " + id);
        int rate = 11025, samples = rate * Math.max(1, s.get("duration").asInt());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(wavHeader(rate, samples * 2));
        b.write(tone(rate, 300 + Math.abs(id.hashCode() % 500), 0, samples));
        send(ex, 200, "audio/wav", b.toByteArray(), true);
    }

    /** The live stream: endless WAV paced in real time; with Icy-MetaData: 1, StreamTitle blocks every META_INT bytes. */
    static void live(HttpExchange ex, String id) throws IOException {
        ObjectNode st, s;
        synchronized (Backend.class) {
            s = stream(id);
            st = stationOfStream(id);
        }
        if (!s.path("live").asBoolean()) throw new Http(404, "not live " + id);
        String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
        if (s.path("needsAuth").asBoolean()) {
            Matcher m = Pattern.compile("(?:^|&)token=([^&]+)").matcher(query);
            String token = m.find() ? m.group(1) : ex.getRequestHeaders().getFirst("token"); // a query token, or a header one
            synchronized (Backend.class) { if (token == null || !streamTokens.contains(token)) throw new Http(403, "token needed"); }
        }
        int rate = query.contains("quality=Low") ? 8000 : query.contains("quality=Med") ? 16000 : 22050;
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.getResponseHeaders().set("icy-name", st.get("station").get("name").asText());
        ex.getResponseHeaders().set("icy-br", String.valueOf(rate * 16 / 1000));
        if (icy) ex.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        if (ex.getRequestMethod().equals("HEAD")) { ex.sendResponseHeaders(200, -1); return; }
        ex.sendResponseHeaders(200, 0);
        IcyOut out = new IcyOut(ex.getResponseBody(), icy);
        out.write(wavHeader(rate, Integer.MAX_VALUE - 1024), trackAt(st, System.currentTimeMillis() / 1000));
        long start = System.currentTimeMillis(), n = 0;
        int chunk = rate / 10;
        while (!Thread.currentThread().isInterrupted()) {
            String title = trackAt(st, System.currentTimeMillis() / 1000);
            out.write(tone(rate, 220 + Math.abs(title.hashCode() % 660), n, chunk), title);
            n += chunk;
            // two seconds ahead of real time, then paced
            long aheadMs = n * 1000 / rate - (System.currentTimeMillis() - start) - 2000;
            if (aheadMs > 0) try { Thread.sleep(aheadMs); } catch (InterruptedException e) { break; }
        }
    }

    /** Writes audio bytes; with ICY on, a metadata block after every META_INT of them (the title only when it changed). */
    static class IcyOut {
        final OutputStream os; final boolean icy; int untilMeta = META_INT; String last;
        IcyOut(OutputStream os, boolean icy) { this.os = os; this.icy = icy; }

        void write(byte[] audio, String title) throws IOException {
            int off = 0;
            while (off < audio.length) {
                int len = icy ? Math.min(untilMeta, audio.length - off) : audio.length - off;
                os.write(audio, off, len);
                off += len;
                untilMeta -= len;
                if (icy && untilMeta == 0) {
                    byte[] meta = title.equals(last) ? new byte[0] : ("StreamTitle='" + title.replace("'", "`") + "';").getBytes(StandardCharsets.UTF_8);
                    int blocks = (meta.length + 15) / 16;
                    os.write(blocks);
                    os.write(Arrays.copyOf(meta, blocks * 16));
                    last = title;
                    untilMeta = META_INT;
                }
            }
            os.flush();
        }
    }

    static byte[] png(String path) throws IOException {
        int h = path.hashCode();
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((h & 0xff) / 255f, 0.6f, 0.8f)));
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(Color.HSBtoRGB(((h >> 8) & 0xff) / 255f, 0.5f, 0.4f)));
        g.fillOval(16, 16, 32, 32);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** The RSS document behind a feed URL of the data (the same items that utils/rss gives). */
    static byte[] rss(String url) {
        JsonNode items;
        synchronized (Backend.class) { items = feed("rss", url); }
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>")
                .append(url).append("</title><link>").append(url).append("</link>");
        for (JsonNode i : items)
            b.append("<item><guid>").append(i.get("id").asText()).append("</guid><title>").append(i.path("name").asText())
                    .append("</title><link>").append(i.path("link").asText()).append("</link><description>")
                    .append(i.path("description").asText()).append("</description><pubDate>")
                    .append(java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.Instant.ofEpochMilli(i.get("createdTime").asLong()).atZone(ZoneId.of("UTC"))))
                    .append("</pubDate></item>");
        return b.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8);
    }

    static String page(String path) {
        String name = path.substring(5).replaceAll("[^A-Za-z0-9 _-]", " ");
        return "<!DOCTYPE html><html><head><title>" + name + "</title></head><body><h1>" + name + "</h1>"
                + "<p>Radio ESPN 980 page served by the backend stand-in.</p></body></html>";
    }
}
