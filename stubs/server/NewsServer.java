/*
 * A stand-in for the app's news server, which cannot be had: a JDK-only HTTP server
 * (com.sun.net.httpserver + javax.imageio) on loopback, seeded from stubs/seed.json, keeping
 * likes, dislikes, comments, answers and logs in memory. It answers the calls of
 * /work/spec/PROTOCOL.md and nothing more. Start: java server.NewsServer [port [seed]].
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
    private final Map<String, Integer> views = new HashMap<>();
    private final Map<String, Integer> shares = new HashMap<>();
    private final Map<String, Long> readTimes = new HashMap<>();
    /** "questionId/userid" -> action; asked holds the same keys for questions sent or answered. */
    private final Map<String, String> answers = new HashMap<>();
    private final Set<String> asked = new HashSet<>();
    private int nextComment = 1;
    private HttpServer http;
    private int port;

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
        http.createContext("/", this::handle);
        http.start();
        this.port = http.getAddress().getPort();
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
        return views.getOrDefault(docId, 0);
    }

    public synchronized int shareCount(String docId) {
        return shares.getOrDefault(docId, 0);
    }

    public synchronized long readTime(String docId) {
        return readTimes.getOrDefault(docId, 0L);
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
            int status = 200;
            Map<String, Object> body;
            try {
                body = call(path, query(ex.getRequestURI().getRawQuery()));
                if (body == null) {
                    status = 404;
                    body = error(404, "unknown call");
                }
            } catch (Fail f) {
                body = error(f.code, f.getMessage());
            }
            send(ex, status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
        }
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

    /** The answer to one call, null for an unknown path. */
    private synchronized Map<String, Object> call(String path, Map<String, String> q) {
        if (!CALLS.contains(path)) {
            return null;
        }
        int user = integer(q, "userid");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 0);
        switch (path) {
            case "/channel/news-list" -> {
                String channel = need(q, "channel");
                int start = integer(q, "start");
                int count = integer(q, "count");
                List<String> ids = channels.get(channel);
                if (ids == null) {
                    throw new Fail(2, "unknown channel " + channel);
                }
                int from = Math.max(0, Math.min(start, ids.size()));
                List<String> page = ids.subList(from, Math.max(from, Math.min(start + count, ids.size())));
                int last = ids.indexOf(q.get("last_docid"));
                r.put("result", page.stream().map(id -> docJson(id, user, false)).toList());
                r.put("total", ids.size());
                r.put("new_count", start != 0 ? 0 : last >= 0 ? last : page.size());
            }
            case "/contents/content" -> r.put("documents", Arrays.stream(need(q, "docids").split(","))
                    .map(String::trim).filter(docs::containsKey).map(id -> docJson(id, user, true)).toList());
            case "/interact/like" -> {
                String id = doc(q);
                Set<Integer> users = likes.computeIfAbsent(id, k -> new HashSet<>());
                boolean liked = users.add(user);
                if (!liked) {
                    users.remove(user);
                }
                r.put("liked", liked);
                r.put("likeCount", likeCount(id));
                Map<String, Object> question = cast(docs.get(id).get("question"));
                if (liked && question != null && asked.add(question.get("id") + "/" + user)) {
                    r.put("question", question);
                }
            }
            case "/interact/dislike" -> {
                String id = doc(q);
                dislikes.computeIfAbsent(id, k -> new HashMap<>()).put(user, integer(q, "option"));
                r.put("dislikeCount", dislikeCount(id));
            }
            case "/interact/answer" -> {
                String question = need(q, "question");
                String action = need(q, "action");
                if (!questions.containsKey(question)) {
                    throw new Fail(2, "unknown question " + question);
                }
                if (!Set.of("yes", "no", "ignore").contains(action)) {
                    throw new Fail(1, "bad action");
                }
                answers.put(question + "/" + user, action);
                asked.add(question + "/" + user);
            }
            case "/contents/comments" -> {
                List<Map<String, Object>> list = comments.get(doc(q));
                int count = integer(q, "count");
                String last = q.get("last_comment_id");
                int from = 0;
                if (last != null && !last.isEmpty()) {
                    from = list.indexOf(commentById.get(last)) + 1;
                    if (from == 0) {
                        throw new Fail(2, "unknown comment " + last);
                    }
                }
                r.put("total", list.size());
                r.put("comments", list.subList(from, Math.max(from, Math.min(from + count, list.size())))
                        .stream().map(c -> commentJson(c, user)).toList());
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
                String cid;
                do {
                    cid = "c" + nextComment++;
                } while (commentById.containsKey(cid));
                Map<String, Object> c = comment(cid, id, user, q.getOrDefault("nickname", ""), text,
                        LocalDateTime.now().format(TIME), 0);
                comments.get(id).add(0, c);
                r.put("comment", commentJson(c, user));
                r.put("total", comments.get(id).size());
            }
            case "/interact/delete-comment" -> {
                Map<String, Object> c = comment(q);
                if ((int) c.get("userId") != user) {
                    throw new Fail(3, "not your comment");
                }
                List<Map<String, Object>> list = comments.get((String) c.get("docId"));
                list.remove(c);
                commentById.remove((String) c.get("id"));
                commentLikes.remove((String) c.get("id"));
                r.put("total", list.size());
            }
            case "/interact/like-comment" -> {
                Map<String, Object> c = comment(q);
                commentLikes.computeIfAbsent((String) c.get("id"), k -> new HashSet<>()).add(user);
                r.put("likeCount", commentLikes((String) c.get("id")));
            }
            case "/log/view" -> views.merge(doc(q), 1, Integer::sum);
            case "/log/share" -> shares.merge(doc(q), 1, Integer::sum);
            case "/log/read-time" -> {
                String id = doc(q);
                try {
                    readTimes.merge(id, Long.parseLong(need(q, "time").trim()), Long::sum);
                } catch (NumberFormatException e) {
                    throw new Fail(1, "bad time");
                }
            }
            default -> throw new IllegalStateException(path);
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

    private static int integer(Map<String, String> q, String name) {
        try {
            return Integer.parseInt(need(q, name).trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "bad " + name);
        }
    }

    /** The known docid of the call. */
    private String doc(Map<String, String> q) {
        String id = need(q, "docid");
        if (!docs.containsKey(id)) {
            throw new Fail(2, "unknown doc " + id);
        }
        return id;
    }

    /** The known comment of comment_id. */
    private Map<String, Object> comment(Map<String, String> q) {
        String id = need(q, "comment_id");
        Map<String, Object> c = commentById.get(id);
        if (c == null) {
            throw new Fail(2, "unknown comment " + id);
        }
        return c;
    }

    // ---- JSON answers ----

    private static Map<String, Object> error(int code, String reason) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("reason", reason);
        return m;
    }

    private Map<String, Object> docJson(String id, int user, boolean withContent) {
        Map<String, Object> s = docs.get(id);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("docId", id);
        d.put("title", s.getOrDefault("title", ""));
        d.put("source", s.getOrDefault("source", ""));
        d.put("publishTime", s.get("publishTime"));
        d.put("likeCount", likeCount(id));
        d.put("commentCount", comments.get(id).size());
        d.put("liked", isLiked(id, user));
        d.put("contentType", s.getOrDefault("contentType", 0L));
        d.put("displayType", s.getOrDefault("displayType", 0L));
        d.put("imageUrl", image(s.get("imageUrl")));
        d.put("imageUrls", image(s.getOrDefault("imageUrls", List.of())));
        d.put("url", s.getOrDefault("url", "https://news.example.com/doc/" + id));
        d.put("category", s.getOrDefault("category", ""));
        d.put("impressionId", "imp-" + id);
        d.put("site", s.getOrDefault("site", "news.example.com"));
        d.put("badge", s.getOrDefault("badge", 0L));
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
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", id);
        c.put("docId", docId);
        c.put("userId", userId);
        c.put("nickname", nickname);
        c.put("text", text);
        c.put("time", time);
        c.put("base", base);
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

    /** "yyyy-MM-dd HH:mm:ss" of a seed entry's daysAgo and time ("08:30"), counted from today. */
    private static String when(Map<String, Object> m) {
        return LocalDate.now().minusDays(num(m.getOrDefault("daysAgo", 0L))) + " " + m.get("time") + ":00";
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
