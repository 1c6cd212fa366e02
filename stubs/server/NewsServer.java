/*
 * A stand-in for the app's news server, which cannot be had: a JDK-only HTTP server
 * (com.sun.net.httpserver + javax.imageio) on loopback, seeded from stubs/seed.json, keeping
 * likes, dislikes, comments, answers and logs in memory. It answers the calls that the app's
 * requests (the subclasses of unnamed.BaseRequest) make, listed in CALLS, and nothing more.
 * Start: java server.NewsServer [port [seed]].
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import javax.imageio.ImageIO;

public class NewsServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Set<String> CALLS = Set.of("/channel/news-list", "/contents/content",
            "/interact/like", "/interact/dislike", "/interact/answer", "/contents/comments",
            "/interact/add-comment", "/interact/delete-comment", "/interact/like-comment",
            "/log/view", "/log/share", "/log/read-time");
    private static final Set<Long> EXTRA_TYPES = Set.of(1L, 2L, 5L, 6L, 7L);

    private final Map<String, Map<String, Object>> docs = new HashMap<>();
    private final Map<String, List<String>> channels = new HashMap<>();
    private final Map<String, Map<String, Object>> questions = new HashMap<>();
    /** docId -> its comments, newest first; a comment is {id, docId, userId, nickname, text, time, base}. */
    private final Map<String, List<Map<String, Object>>> comments = new HashMap<>();
    private final Map<String, Map<String, Object>> commentById = new HashMap<>();
    private final Map<String, Set<Integer>> likes = new HashMap<>();
    private final Map<String, Set<Integer>> commentLikes = new HashMap<>();
    private final Map<String, Map<Integer, Integer>> dislikes = new HashMap<>();
    /** "view docId", "share docId", "read docId" -> views, shares, read time in ms. */
    private final Map<String, Long> logs = new HashMap<>();
    /** "questionId/userid" -> action; asked holds the same keys for questions sent or answered. */
    private final Map<String, String> answers = new HashMap<>();
    private final Set<String> asked = new HashSet<>();
    private int nextComment = 1; // comments the app adds are a1, a2...
    private HttpServer http;
    private volatile int port;

    /** A failed call: {"code":code,"reason":reason}. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    public NewsServer(Path seedFile) {
        Map<String, Object> seed;
        try {
            seed = cast(Json.parse(Files.readString(seedFile)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, Object> user = cast(seed.get("seedUser"));
        Map<String, Object> chans = cast(seed.get("channels"));
        chans.forEach((name, ids) -> channels.put(name, cast(ids)));
        for (Object o : (List<?>) seed.get("docs")) {
            Map<String, Object> d = cast(o);
            String id = (String) d.get("docId");
            d.put("publishTime", when(d));
            docs.put(id, d);
            Map<String, Object> q = cast(d.get("question"));
            if (q != null) {
                questions.put((String) q.get("id"), q);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object co : (List<?>) d.getOrDefault("comments", List.of())) {
                Map<String, Object> c = cast(co);
                list.add(comment((String) c.get("id"), id, num(user.get("userId")), (String) user.get("nickname"),
                        (String) c.get("text"), when(c), num(c.getOrDefault("likeCount", 0L))));
            }
            list.sort(Comparator.comparing((Map<String, Object> c) -> (String) c.get("time")).reversed());
            comments.put(id, list);
        }
    }

    public int start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.port = http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.start();
        return this.port;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public static void main(String[] args) {
        NewsServer server = new NewsServer(Path.of(args.length > 1 ? args[1] : "stubs/seed.json"));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(server.baseUrl());
    }

    // ---- what the server holds, for tests ----

    public synchronized int likeCount(String docId) {
        Map<String, Object> d = docs.get(docId);
        return d == null ? 0 : num(d.getOrDefault("likeCount", 0L)) + likes.getOrDefault(docId, Set.of()).size();
    }

    public synchronized boolean isLiked(String docId, int userId) {
        return likes.getOrDefault(docId, Set.of()).contains(userId);
    }

    public synchronized int dislikeCount(String docId) {
        return dislikes.getOrDefault(docId, Map.of()).size();
    }

    public synchronized Integer dislikeOption(String docId, int userId) {
        return dislikes.getOrDefault(docId, Map.of()).get(userId);
    }

    /** The doc's current comments as comment JSON without "isOwn", newest first. */
    public synchronized List<Map<String, Object>> comments(String docId) {
        return comments.getOrDefault(docId, List.of()).stream().map(c -> commentJson(c, null)).toList();
    }

    public synchronized int commentLikes(String commentId) {
        Map<String, Object> c = commentById.get(commentId);
        return c == null ? 0 : (int) c.get("base") + commentLikes.getOrDefault(commentId, Set.of()).size();
    }

    public synchronized int viewCount(String docId) {
        return logs.getOrDefault("view " + docId, 0L).intValue();
    }

    public synchronized int shareCount(String docId) {
        return logs.getOrDefault("share " + docId, 0L).intValue();
    }

    public synchronized long readTime(String docId) {
        return logs.getOrDefault("read " + docId, 0L);
    }

    public synchronized String answer(String questionId, int userId) {
        return answers.get(questionId + "/" + userId);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.matches("/image/[\\w-]+\\.png")) {
                send(ex, 200, "image/png", png(path.substring(7, path.length() - 4)));
                return;
            }
            if (path.equals("/news")) {
                send(ex, 200, "text/html; charset=utf-8", page(query(ex.getRequestURI().getRawQuery()).get("docid")));
                return;
            }
            Map<String, Object> body;
            try {
                body = call(path, query(ex.getRequestURI().getRawQuery()));
            } catch (Fail f) {
                body = map("code", f.code, "reason", f.getMessage());
            }
            send(ex, body.get("code").equals(404) ? 404 : 200, "application/json; charset=utf-8",
                    Json.write(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A doc's web page: the link the app shares and opens. */
    private synchronized byte[] page(String id) {
        Map<String, Object> s = docs.getOrDefault(id, Map.of());
        return ("<html><body><h1>" + s.getOrDefault("title", "") + "</h1><p>" + s.getOrDefault("content", "")
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        try {
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                int eq = kv.indexOf('=');
                q.putIfAbsent(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            throw new Fail(1, "bad query");
        }
        return q;
    }

    private synchronized Map<String, Object> call(String path, Map<String, String> q) {
        if (!CALLS.contains(path)) {
            throw new Fail(404, "unknown call");
        }
        int user = number(q, "userid", Integer::valueOf);
        Map<String, Object> r = map("code", 0);
        switch (path) {
            case "/channel/news-list" -> {
                String channel = need(q, "channel");
                int start = number(q, "start", Integer::valueOf);
                int count = number(q, "count", Integer::valueOf);
                List<String> ids = channels.get(channel);
                if (ids == null) {
                    throw new Fail(2, "unknown channel " + channel);
                }
                ids = ids.stream().filter(id -> dislikeOption(id, user) == null).toList(); // none the user disliked
                List<String> page = slice(ids, start, count);
                int last = ids.indexOf(q.get("last_docid"));
                r.put("result", page.stream().map(id -> docJson(id, user, true)).toList());
                r.put("total", ids.size());
                r.put("new_count", start != 0 ? 0 : last >= 0 ? last : page.size());
            }
            case "/contents/content" -> r.put("documents", Arrays.stream(need(q, "docids").split(","))
                    .map(String::trim).filter(docs::containsKey).map(id -> docJson(id, user, true)).toList());
            case "/interact/like" -> {
                String id = doc(q);
                Set<Integer> users = likes.computeIfAbsent(id, k -> new HashSet<>());
                boolean liked = users.add(user) || !users.remove(user); // toggle
                r.put("liked", liked);
                r.put("likeCount", likeCount(id));
                Map<String, Object> question = cast(docs.get(id).get("question"));
                if (liked && question != null && asked.add(question.get("id") + "/" + user)) {
                    r.put("question", question);
                }
            }
            case "/interact/dislike" -> {
                String id = doc(q);
                dislikes.computeIfAbsent(id, k -> new HashMap<>()).put(user, number(q, "option", Integer::valueOf));
                r.put("dislikeCount", dislikeCount(id));
            }
            case "/interact/answer" -> {
                Object question = known(questions, q, "question").get("id");
                String action = need(q, "action");
                if (!Set.of("yes", "no", "ignore").contains(action)) {
                    throw new Fail(1, "bad action");
                }
                answers.put(question + "/" + user, action);
                asked.add(question + "/" + user);
            }
            case "/contents/comments" -> {
                List<Map<String, Object>> list = comments.get(doc(q));
                int count = number(q, "count", Integer::valueOf);
                String last = q.getOrDefault("last_comment_id", "");
                int from = last.isEmpty() ? 0 : list.indexOf(commentById.get(last)) + 1;
                if (from == 0 && !last.isEmpty()) {
                    throw new Fail(2, "unknown last_comment_id " + last);
                }
                r.put("total", list.size());
                r.put("comments", slice(list, from, count).stream().map(c -> commentJson(c, user)).toList());
                r.put("hot_comments", from > 0 ? List.of() : list.stream().map(c -> commentJson(c, user))
                        .filter(c -> (int) c.get("likeCount") >= 1)
                        .sorted(Comparator.comparing((Map<String, Object> c) -> (int) c.get("likeCount")).reversed())
                        .limit(3).toList());
            }
            case "/interact/add-comment" -> {
                String id = doc(q);
                String text = need(q, "comment");
                if (text.isBlank()) {
                    throw new Fail(1, "missing comment");
                }
                Map<String, Object> c = comment("a" + nextComment++, id, user, q.getOrDefault("nickname", ""), text,
                        LocalDateTime.now().format(TIME), 0);
                comments.get(id).add(0, c);
                r.put("comment", commentJson(c, user));
                r.put("total", comments.get(id).size());
            }
            case "/interact/delete-comment" -> {
                Map<String, Object> c = known(commentById, q, "comment_id");
                if ((int) c.get("userId") != user) {
                    throw new Fail(3, "not your comment");
                }
                List<Map<String, Object>> list = comments.get(c.get("docId"));
                list.remove(c);
                commentById.remove(c.get("id"));
                commentLikes.remove(c.get("id"));
                r.put("total", list.size());
            }
            case "/interact/like-comment" -> {
                Map<String, Object> c = known(commentById, q, "comment_id");
                commentLikes.computeIfAbsent((String) c.get("id"), k -> new HashSet<>()).add(user);
                r.put("likeCount", commentLikes((String) c.get("id")));
            }
            case "/log/view" -> logs.merge("view " + doc(q), 1L, Long::sum);
            case "/log/share" -> logs.merge("share " + doc(q), 1L, Long::sum);
            case "/log/read-time" -> logs.merge("read " + doc(q), number(q, "time", Long::valueOf), Long::sum);
        }
        return r;
    }

    // ---- parameters ----

    private static String need(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null || v.isEmpty()) {
            throw new Fail(1, "missing " + name);
        }
        return v;
    }

    private static <T> T number(Map<String, String> q, String name, Function<String, T> parse) {
        try {
            return parse.apply(need(q, name).trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "bad " + name);
        }
    }

    /** l[start, start + count), cut to l's bounds. */
    private static <T> List<T> slice(List<T> l, int start, int count) {
        int from = Math.max(0, Math.min(start, l.size()));
        return l.subList(from, Math.max(from, Math.min(start + count, l.size())));
    }

    /** What m holds for the id in parameter name; code 2 when it holds nothing. */
    private static <V> V known(Map<String, V> m, Map<String, String> q, String name) {
        V v = m.get(need(q, name));
        if (v == null) {
            throw new Fail(2, "unknown " + name + " " + q.get(name));
        }
        return v;
    }

    /** The known docid of the call. */
    private String doc(Map<String, String> q) {
        return (String) known(docs, q, "docid").get("docId");
    }

    // ---- JSON answers ----

    /** A map of key, value, key, value... in that order. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    private Map<String, Object> docJson(String id, int user, boolean withContent) {
        Map<String, Object> s = docs.get(id);
        Map<String, Object> d = map("docId", id, "title", s.getOrDefault("title", ""),
                "source", s.getOrDefault("source", ""), "publishTime", s.get("publishTime"),
                "likeCount", likeCount(id), "commentCount", comments.get(id).size(), "liked", isLiked(id, user),
                "contentType", s.getOrDefault("contentType", 0L), "displayType", s.getOrDefault("displayType", 0L),
                "imageUrl", image(s.get("imageUrl")), "imageUrls", image(s.getOrDefault("imageUrls", List.of())),
                "url", s.getOrDefault("url", baseUrl() + "/news?docid=" + id),
                "category", s.getOrDefault("category", ""), "impressionId", "imp-" + id,
                "site", s.getOrDefault("site", "news.example.com"), "badge", s.getOrDefault("badge", 0L));
        if (s.containsKey("relatedTags")) {
            d.put("relatedTags", s.get("relatedTags"));
        }
        if (withContent) {
            d.put("content", s.getOrDefault("content", ""));
        }
        if (EXTRA_TYPES.contains(d.get("contentType")) && s.get("extra") != null) {
            Map<String, Object> extra = cast(image(s.get("extra")));
            if (extra.get("news") instanceof List<?> members) {
                extra.put("news", members.stream().map(m -> docJson((String) m, user, false)).toList());
            }
            d.put("extra", extra);
        }
        return d;
    }

    /** Seed value with each "img:name" turned into this server's image URL (copies maps and lists). */
    private Object image(Object v) {
        if (v instanceof String s && s.startsWith("img:")) {
            return baseUrl() + "/image/" + s.substring(4) + ".png";
        }
        if (v instanceof List<?> l) {
            return l.stream().map(this::image).toList();
        }
        if (v instanceof Map<?, ?> m) {
            Map<String, Object> copy = new LinkedHashMap<>();
            m.forEach((k, x) -> copy.put((String) k, image(x)));
            return copy;
        }
        return v;
    }

    private Map<String, Object> comment(String id, String docId, int userId, String nickname, String text,
            String time, int base) {
        Map<String, Object> c = map("id", id, "docId", docId, "userId", userId, "nickname", nickname, "text", text,
                "time", time, "base", base);
        commentById.put(id, c);
        return c;
    }

    /** Comment JSON for the asking user (no "isOwn" when user is null). */
    private Map<String, Object> commentJson(Map<String, Object> c, Integer user) {
        Map<String, Object> j = new LinkedHashMap<>(c);
        j.remove("base");
        j.put("likeCount", commentLikes((String) c.get("id")));
        if (user != null) {
            j.put("isOwn", user.equals(c.get("userId")));
        }
        return j;
    }

    // ---- seed helpers ----

    /**
     * "yyyy-MM-dd HH:mm:ss" of a seed entry's daysAgo and time ("08:30"), counted from today; a time
     * of today still to come is scaled into the part of the day gone by, keeping the order.
     */
    private static String when(Map<String, Object> m) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime t = LocalDate.now().minusDays(num(m.getOrDefault("daysAgo", 0L)))
                .atTime(java.time.LocalTime.parse((String) m.get("time")));
        if (t.isAfter(now)) {
            t = now.toLocalDate().atStartOfDay().plusSeconds(
                    t.toLocalTime().toSecondOfDay() * (long) now.toLocalTime().toSecondOfDay() / 86400);
        }
        return t.format(TIME);
    }

    private static int num(Object o) {
        return ((Number) o).intValue();
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    /** A small solid PNG whose colour comes from the name's hash. */
    private static byte[] png(String name) throws IOException {
        BufferedImage im = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[120 * 90];
        Arrays.fill(px, name.hashCode() & 0xFFFFFF);
        im.setRGB(0, 0, 120, 90, px, 0, 120);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }
}
