/*
 * Stand-in server for the app's API and its comment API (a stand-in, not the real service).
 * Store: the whole in-memory state, loaded from seed.json and changed by the requests, plus the JSON
 * shapes the app reads (built as Maps/Lists for Moshi's Object adapter).
 */
package standin.server;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.*;
import java.math.BigInteger;
import java.nio.charset.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.*;
import java.util.*;

/**
 * Keeps all mutable server state in insertion-ordered maps and has no locking of its own;
 * StandInServer holds this object's monitor around each routed request. The constructor and reset
 * clear everything and rebuild it from the seed.json resource, so after each reset thread ids
 * start at 7001, comment ids at 5001 and user ids at u1. Seed entities get image URLs under img/,
 * and a colour is recorded only when the seed gives one. The shape methods turn entities into
 * nested Maps built with obj, which JSON serialises with nulls kept. Per-viewer flags such as
 * hearts, bookmarks and the top fan club come from the User passed in, and they are false when
 * that User is null. str and num read seed values leniently, giving an empty string or zero for a
 * missing value.
 */
final class Store {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class).serializeNulls();

    static final class Topic {          // a category, a tag or a fan club
        String id, type, name, description = "", image;
        String slug = "", fanClubType = "", descriptionHTML = "";
        List<String> knownAs = new ArrayList<>();
        int followers;
    }

    static final class Post {
        String id, title, authorId, bodyHTML, image;
        long createdAt;
        List<String> topics = new ArrayList<>();
        int hearts, shares;
    }

    static final class User {
        String id, identity, token, displayName, description = "", email, profileImage, coverImage;
        boolean isNew = true;
        // insertion order = action order; newest last
        final LinkedHashSet<String> likes = new LinkedHashSet<>(), bookmarks = new LinkedHashSet<>(),
                follows = new LinkedHashSet<>();
    }

    static final class CommentThread {
        String id, ident, title;
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        String id, threadId, parent, message, authorId, username, avatar;
        long createdAt, likes;
    }

    final String base;                   // http://127.0.0.1:<port>/
    final Map<String, String> colours = new LinkedHashMap<>();      // image name -> #rrggbb
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> authors = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, CommentThread> threadsByIdent = new LinkedHashMap<>(), threadsById = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    final List<String> collected = new ArrayList<>();     // JSON texts of the collector's bodies
    boolean upgradeNeeded, loginDown;
    int nextThread, nextComment, nextUpload;
    private final SecureRandom random = new SecureRandom();

    Store(String base) {
        this.base = base;
        reset();
    }

    /** Drops everything and loads seed.json again. */
    @SuppressWarnings("unchecked")
    void reset() {
        colours.clear(); topics.clear(); posts.clear(); authors.clear(); users.clear();
        threadsByIdent.clear(); threadsById.clear(); uploads.clear(); collected.clear();
        upgradeNeeded = loginDown = false;
        nextThread = 7000; nextComment = 5000; nextUpload = 0;
        Map<String, Object> seed = (Map<String, Object>) parse(readSeed());
        for (String kind : new String[]{"category", "tag", "fanClub"}) {
            for (Map<String, Object> m : list(seed.get(kind.equals("category") ? "categories" : kind + "s"))) {
                Topic t = new Topic();
                t.id = str(m, "id"); t.type = kind; t.name = str(m, "name");
                t.description = str(m, "description");
                t.image = image(kind.equals("fanClub") ? "club-" + t.id : "topic-" + t.id, m);
                t.slug = str(m, "slug"); t.fanClubType = str(m, "fanClubType");
                t.descriptionHTML = str(m, "descriptionHTML");
                if (m.get("knownAs") != null) t.knownAs.addAll((List<String>) m.get("knownAs"));
                t.followers = (int) num(m, "followers");
                topics.put(t.id, t);
            }
        }
        for (Map<String, Object> m : list(seed.get("authors"))) {
            authors.put(str(m, "id"), obj("id", str(m, "id"), "displayName", str(m, "displayName"),
                    "images", images(image("author-" + str(m, "id"), m))));
        }
        for (Map<String, Object> m : list(seed.get("posts"))) {
            Post p = new Post();
            p.id = str(m, "id"); p.title = str(m, "title"); p.authorId = str(m, "author");
            p.bodyHTML = str(m, "bodyHTML"); p.image = image("post-" + p.id, m);
            p.createdAt = num(m, "createdAt");
            p.topics.addAll((List<String>) m.get("associatedWith"));
            p.hearts = (int) num(m, "hearts"); p.shares = (int) num(m, "shares");
            posts.put(p.id, p);
        }
        for (Map<String, Object> m : list(seed.get("threads"))) {
            CommentThread t = addThread(str(m, "post"), posts.get(str(m, "post")).title);
            for (Map<String, Object> c : list(m.get("comments"))) {
                // a seed reply names its parent by the parent's index inside the same thread
                String parent = c.containsKey("parent") ? t.comments.get((int) num(c, "parent")).id : null;
                Comment k = addComment(t, parent, str(c, "message"), "d-" + str(c, "username"), str(c, "username"),
                        null, LocalDateTime.parse(str(c, "createdAt")).toEpochSecond(ZoneOffset.UTC));
                k.likes = num(c, "likes");
            }
        }
    }

    private static String readSeed() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the classpath");
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers the entity's image colour (seed "color", else derived from the name) and returns its URL. */
    private String image(String name, Map<String, Object> m) {
        if (m.get("color") != null) colours.put(name, str(m, "color"));
        return base + "img/" + name + ".png";
    }

    // ---- users -------------------------------------------------------------------------------

    /** The user with this session token (byToken) or this login identity. */
    User findUser(boolean byToken, String key) {
        for (User u : users.values()) if ((byToken ? u.token : u.identity).equals(key)) return u;
        return null;
    }

    User createUser(String identity, String subject) {
        User u = new User();
        u.id = "u" + (users.size() + 1);
        u.identity = identity;
        u.displayName = subject;
        u.email = subject + "@example.com";
        u.token = new BigInteger(128, random).toString(16);
        u.profileImage = u.coverImage = base + "img/user-" + u.id + ".png";
        users.put(u.id, u);
        return u;
    }

    int commentCount(String postId) {
        CommentThread t = threadsByIdent.get(postId);
        return t == null ? 0 : t.comments.size();
    }

    // ---- comment threads ---------------------------------------------------------------------

    CommentThread addThread(String ident, String title) {
        CommentThread t = new CommentThread();
        t.id = String.valueOf(++nextThread);
        t.ident = ident;
        t.title = title;
        threadsByIdent.put(ident, t);
        threadsById.put(t.id, t);
        return t;
    }

    Comment addComment(CommentThread t, String parent, String message, String authorId, String username,
                       String avatar, long createdAt) {
        Comment c = new Comment();
        c.id = String.valueOf(++nextComment);
        c.threadId = t.id; c.parent = parent; c.message = message;
        c.authorId = authorId; c.username = username;
        c.avatar = avatar == null || avatar.isEmpty() ? base + "img/commenter-" + authorId.replaceAll("[^A-Za-z0-9_-]", "_") + ".png" : avatar;
        c.createdAt = createdAt;
        t.comments.add(c);
        return c;
    }

    // ---- JSON shapes -------------------------------------------------------------------------

    Map<String, Object> images(String url) {
        Map<String, Object> e = obj("url", url);
        return obj("header", e, "profile", e, "cover", e, "thumb", e, "icon", e);
    }

    Map<String, Object> topic(Topic t) {
        return obj("id", t.id, "name", t.name, "type", t.type, "description", t.description, "images", images(t.image));
    }

    Map<String, Object> fanClub(Topic t, User viewer) {
        return obj("id", t.id, "name", t.name, "slug", t.slug, "knownAs", t.knownAs,
                "descriptionHTML", t.descriptionHTML, "images", images(t.image), "fanClubType", t.fanClubType,
                "type", "fanClub", "followers", obj("count", t.followers),
                "viewerIsFollowing", viewer != null && viewer.follows.contains(t.id),
                "isViewerTopGroup", viewer != null && t.id.equals(topGroupOf(viewer)));
    }

    /** The fan club whose posts the viewer has hearted most (none when no hearted post names a club). */
    String topGroupOf(User u) {
        Map<String, Integer> n = new LinkedHashMap<>();
        for (String id : u.likes) {
            for (String t : posts.get(id).topics) if (topics.get(t).type.equals("fanClub")) n.merge(t, 1, Integer::sum);
        }
        String best = null;
        for (Map.Entry<String, Integer> e : n.entrySet()) if (best == null || e.getValue() > n.get(best)) best = e.getKey();
        return best;
    }

    Map<String, Object> post(Post p, User viewer, boolean withContent) {
        List<Object> topicList = new ArrayList<>();
        for (String t : p.topics) topicList.add(topic(topics.get(t)));
        Map<String, Object> m = obj("id", p.id, "author", authors.get(p.authorId), "images", images(p.image),
                "title", obj("text", p.title), "type", "post", "updatedAt", p.createdAt, "createdAt", p.createdAt,
                "viewerCanComment", true, "viewerCanReact", true, "viewerCanShare", true,
                "viewerHasBookmarked", viewer != null && viewer.bookmarks.contains(p.id),
                "associatedWith", topicList, "url", obj("web", base + "article/" + p.id),
                "shares", obj("count", p.shares), "comments", obj("count", commentCount(p.id)),
                "reactions", Collections.singletonList(obj("type", "heart", "count", p.hearts,
                        "viewerHasReacted", viewer != null && viewer.likes.contains(p.id))),
                "videos", obj("header", obj("url", "")));
        if (withContent) m.put("content", obj("previewTextHTML", preview(p.bodyHTML), "bodyHTML", p.bodyHTML));
        return m;
    }

    /** The first paragraph as plain text, cut to 140 characters. */
    static String preview(String html) {
        int end = html.indexOf("</p>");
        String text = plain(end < 0 ? html : html.substring(0, end));
        return "<p>" + (text.length() > 140 ? text.substring(0, 137).trim() + "..." : text) + "</p>";
    }

    static String plain(String html) {
        return html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    Map<String, Object> user(User u) {
        Map<String, Object> img = images(u.profileImage);
        img.put("cover", obj("url", u.coverImage));
        img.put("header", obj("url", u.coverImage));
        return obj("id", u.id, "displayName", u.displayName, "description", u.description, "images", img,
                "bookmarkedCount", u.bookmarks.size(), "followedCount", u.follows.size(), "reactedCount", u.likes.size());
    }

    Map<String, Object> comment(Comment c) {
        return obj("id", c.id, "thread", c.threadId, "parent", c.parent, "raw_message", c.message,
                "message", "<p>" + StandInServer.escape(c.message) + "</p>", "createdAt", ISO.format(Instant.ofEpochSecond(c.createdAt)),
                "likes", c.likes, "sb", false,
                "author", obj("id", c.authorId, "username", c.username, "name", c.username,
                        "avatar", obj("permalink", c.avatar)));
    }

    Map<String, Object> threadDetails(CommentThread t) {
        return obj("id", t.id, "posts", t.comments.size(), "title", t.title, "identifiers", Collections.singletonList(t.ident));
    }

    /** What GET /admin/state shows. */
    Map<String, Object> dump() {
        List<Object> us = new ArrayList<>();
        for (User u : users.values()) {
            Map<String, Object> m = user(u);
            m.putAll(obj("identity", u.identity, "token", u.token, "email", u.email, "isNew", u.isNew,
                    "likes", u.likes, "bookmarks", u.bookmarks, "follows", u.follows));
            us.add(m);
        }
        Map<String, Object> ps = new LinkedHashMap<>(), clubs = new LinkedHashMap<>(), threads = new LinkedHashMap<>();
        for (Post p : posts.values()) ps.put(p.id, obj("hearts", p.hearts, "shares", p.shares, "comments", commentCount(p.id)));
        for (Topic t : topics.values()) if (t.type.equals("fanClub")) clubs.put(t.id, obj("followers", t.followers));
        for (CommentThread t : threadsById.values()) threads.put(t.ident, obj("id", t.id, "posts", t.comments.size()));
        return obj("users", us, "posts", ps, "fanClubs", clubs, "threads", threads, "uploads", new ArrayList<>(uploads.keySet()),
                "upgradeNeeded", upgradeNeeded, "loginDown", loginDown, "collected", collected.size());
    }

    // ---- small helpers -----------------------------------------------------------------------

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        return o == null ? Collections.<Map<String, Object>>emptyList() : (List<Map<String, Object>>) o;
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : v.toString();
    }

    static long num(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    static Object parse(String json) {
        try {
            return JSON.fromJson(json);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
