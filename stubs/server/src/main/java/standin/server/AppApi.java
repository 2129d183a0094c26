/*
 * Stand-in server for the app's API and its comment API (a stand-in, not the real service).
 * AppApi: every path the app's API client calls under /api/ — login, feeds, posts, reactions,
 * bookmarks, shares, the viewer's profile and lists, fan clubs, categories and search. Answers are
 * computed from the Store and the request; the viewer is the user of the "Authorization: Bearer"
 * token (none = anonymous: reads allowed, viewer flags false).
 */
package standin.server;

import standin.server.StandInServer.Req;
import standin.server.StandInServer.Res;
import standin.server.Store.Post;
import standin.server.Store.Topic;
import standin.server.Store.User;

import java.util.*;
import java.util.function.Function;

import static standin.server.StandInServer.fail;
import static standin.server.Store.obj;

final class AppApi {
    private final Store st;

    AppApi(Store st) {
        this.st = st;
    }

    Res handle(Req r, String path) {
        String[] s = path.split("/");
        String m = r.method;
        // login and the startup check ignore any (possibly stale) Bearer token
        if (path.equals("startup.json") && m.equals("GET")) {
            return st.upgradeNeeded ? Res.json(426, obj("vcode", 1)) : Res.json(200, obj("vcode", 0));
        }
        if (path.equals("firebaseAuthenticate.json") && m.equals("POST")) return login(r);
        User v = viewer(r);
        String id = s.length > 1 ? s[1].replaceAll("\\.json$", "") : "";
        if (m.equals("GET")) {
            switch (path) {
                case "feed.json": return postPage(r, st.posts.values(), "latest", v);
                case "posts.json": return postPage(r, st.posts.values(), null, v);
                case "categories.json": return topicPage(r);
                case "search.json": return search(r);
                case "fanClubs.json": return fanClubs(r, v);
                case "fanClubs/search.json": return searchFanClubs(r, v);
                case "viewer.json": return Res.json(200, st.user(need(v)));
                case "viewer/bookmarks.json": return userPosts(r, need(v).bookmarks, v);
                case "viewer/reactions.json": return userPosts(r, need(v).likes, v);
                case "viewer/fanClubs.json": return page(r, byId(newestFirst(need(v).follows), "fanClub"), t -> st.fanClub(t, v));
                default:
            }
            if (s.length == 2 && s[0].equals("posts") && s[1].endsWith(".json")) return Res.json(200, st.post(post(id), v, true));
            if (s.length == 2 && s[0].equals("fanClubs") && s[1].endsWith(".json")) return Res.json(200, st.fanClub(topic(id, "fanClub"), v));
            if (s.length == 3 && s[2].equals("posts.json")) {
                String type = s[0].equals("categories") ? "category" : s[0].equals("tags") ? "tag" : s[0].equals("fanClubs") ? "fanClub" : null;
                if (type != null) return postPage(r, postsOf(topic(id, type)), null, v);
            }
        }
        if (path.equals("viewer.json") && m.equals("PATCH")) return editProfile(r, need(v));
        if (m.equals("PUT") && (path.equals("viewer/coverImage.json") || path.equals("viewer/profileImage.json")))
            return upload(r, need(v), path.contains("cover") ? "cover" : "profile");
        boolean add = m.equals("POST"), remove = m.equals("DELETE");
        if (s.length == 4 && s[0].equals("posts") && s[2].equals("reaction") && (add || remove)) {
            if (!s[3].equals("heart.json")) throw fail(400, "unsupported reaction " + s[3]);
            Post p = post(s[1]);
            User u = need(v);
            if (add ? u.likes.add(p.id) : u.likes.remove(p.id)) p.hearts += add ? 1 : -1;
            return Res.noContent();
        }
        if (s.length == 3 && s[0].equals("posts") && s[2].equals("bookmark.json") && (add || remove)) {
            Post p = post(s[1]);
            if (add) need(v).bookmarks.add(p.id); else need(v).bookmarks.remove(p.id);
            return Res.noContent();
        }
        if (s.length == 3 && s[0].equals("posts") && s[2].equals("share.json") && add) {
            Post p = post(s[1]);
            Object type = r.body.length == 0 ? "post" : r.jsonBody().get("shareType");
            if (!"post".equals(type)) throw fail(400, "unsupported shareType " + type);
            p.shares++;
            return Res.noContent();
        }
        if (s.length == 3 && s[0].equals("fanClubs") && s[2].equals("follow.json") && (add || remove)) {
            Topic t = topic(s[1], "fanClub");
            User u = need(v);
            if (add ? u.follows.add(t.id) : u.follows.remove(t.id)) t.followers += add ? 1 : -1;
            return Res.noContent();
        }
        throw fail(404, "no such endpoint: " + m + " " + path);
    }

    // ---- users -------------------------------------------------------------------------------

    private User viewer(Req r) {
        String auth = r.header("Authorization");
        if (auth == null || auth.trim().isEmpty()) return null;
        User u = auth.startsWith("Bearer ") ? st.findUser(true, auth.substring(7).trim()) : null;
        if (u == null) throw fail(401, "unknown token");
        return u;
    }

    private static User need(User v) {
        if (v == null) throw fail(401, "sign in first");
        return v;
    }

    /** idToken is "<providerId>:<subject>" (what the stand-in Firebase Auth hands out); it names the user. */
    private Res login(Req r) {
        if (st.loginDown) throw fail(500, "login is down");
        String idToken = r.param("idToken", "");
        int colon = idToken.indexOf(':');
        if (colon <= 0 || colon == idToken.length() - 1) throw fail(401, "invalid idToken");
        User u = st.findUser(false, idToken);
        boolean created = u == null;
        if (created) u = st.createUser(idToken, idToken.substring(colon + 1));
        else u.isNew = false;
        return Res.json(200, obj("token", u.token, "isNew", created, "email", u.email));
    }

    private Res editProfile(Req r, User u) {
        Map<String, Object> b = r.jsonBody();
        if (b.containsKey("displayName")) {
            String name = b.get("displayName") == null ? "" : b.get("displayName").toString().trim();
            if (name.isEmpty()) throw fail(400, "Username can't be blank");
            if (name.length() > 25) throw fail(400, "Username can't be longer than 25 characters");
            for (User o : st.users.values()) {
                if (o != u && o.displayName.equalsIgnoreCase(name))
                    throw fail(400, "Username \"" + name + "\" is already taken");
            }
            u.displayName = name;
        }
        if (b.containsKey("description")) u.description = b.get("description") == null ? "" : b.get("description").toString();
        u.isNew = false;
        return Res.noContent();
    }

    private Res upload(Req r, User u, String kind) {
        Object image = r.jsonBody().get("image");
        byte[] bytes;
        try {
            bytes = image instanceof String ? Base64.getMimeDecoder().decode((String) image) : new byte[0];
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) throw fail(400, "image must be non-empty Base64");
        String name = u.id + "-" + kind + "-" + (++st.nextUpload) + ".jpg";
        st.uploads.put(name, bytes);
        String url = st.base + "img/upload/" + name;
        if (kind.equals("cover")) u.coverImage = url; else u.profileImage = url;
        return Res.noContent();
    }

    // ---- lookups -----------------------------------------------------------------------------

    private Post post(String id) {
        Post p = st.posts.get(id);
        if (p == null) throw fail(404, "no post " + id);
        return p;
    }

    private Topic topic(String id, String type) {
        Topic t = st.topics.get(id);
        if (t == null || !t.type.equals(type)) throw fail(404, "no " + type + " " + id);
        return t;
    }

    private List<Post> postsOf(Topic t) {
        List<Post> out = new ArrayList<>();
        for (Post p : st.posts.values()) if (p.topics.contains(t.id)) out.add(p);
        return out;
    }

    private List<Topic> byId(List<String> ids, String type) {
        List<Topic> out = new ArrayList<>();
        for (String id : ids) out.add(topic(id, type));
        return out;
    }

    private static List<String> newestFirst(Collection<String> ids) {
        List<String> l = new ArrayList<>(ids);
        Collections.reverse(l);
        return l;
    }

    // ---- lists -------------------------------------------------------------------------------

    /** {"pageInfo":{...},"results":[...]} for ?page (from 1) and ?perPage. */
    private static <T> Res page(Req r, List<T> all, Function<T, Object> render) {
        int perPage = r.intParam("perPage", 20, 1, 100), page = r.intParam("page", 1, 1, 100000);
        List<Object> results = new ArrayList<>();
        int from = (page - 1) * perPage;
        for (int i = from; i < Math.min(all.size(), from + perPage); i++) results.add(render.apply(all.get(i)));
        return Res.json(200, obj("pageInfo", obj("hasPreviousPage", page > 1, "hasNextPage", from + perPage < all.size()),
                "results", results));
    }

    private static String sort(Req r, String fallback) {
        String s = r.param("sort", fallback).toLowerCase(Locale.ENGLISH);
        if (!Arrays.asList("latest", "trending", "popularity", "name").contains(s))
            throw fail(400, "unknown sort " + s);
        return s;
    }

    private Res postPage(Req r, Collection<Post> posts, String fixedSort, User v) {
        List<Post> l = new ArrayList<>(posts);
        l.sort(postOrder(fixedSort != null ? fixedSort : sort(r, "latest")));
        return page(r, l, p -> st.post(p, v, false));
    }

    private Comparator<Post> postOrder(String sort) {
        Comparator<Post> latest = Comparator.comparingLong((Post p) -> -p.createdAt).thenComparing(p -> p.id);
        switch (sort) {
            case "popularity": return Comparator.comparingInt((Post p) -> -p.hearts).thenComparing(latest);
            case "name": return Comparator.comparing((Post p) -> p.title.toLowerCase(Locale.ROOT)).thenComparing(latest);
            case "trending":
                final long newest = newest();
                // engagement per age: hearts, shares and comments, decaying with hours since posting
                return Comparator.comparingDouble((Post p) -> -(p.hearts + 2.0 * p.shares + 3.0 * st.commentCount(p.id))
                        / Math.pow((newest - p.createdAt) / 3600.0 + 2, 1.5)).thenComparing(latest);
            default: return latest;
        }
    }

    /** Bookmarked or hearted posts; sort=latest means most recently bookmarked/hearted first. */
    private Res userPosts(Req r, Collection<String> ids, User v) {
        String type = r.param("type", "post"), sort = sort(r, "latest");
        List<Post> l = new ArrayList<>();
        if (type.equals("post")) for (String id : newestFirst(ids)) l.add(post(id));
        if (!sort.equals("latest")) l.sort(postOrder(sort));
        return page(r, l, p -> st.post(p, v, false));
    }

    private Res topicPage(Req r) {
        List<Topic> cats = topicsOf("category");
        cats.sort(topicOrder(sort(r, "popularity")));
        return page(r, cats, st::topic);
    }

    /** Orders categories or fan clubs by their posts (popularity: posts for categories, followers for clubs). */
    private Comparator<Topic> topicOrder(String sort) {
        Comparator<Topic> byName = Comparator.comparing((Topic t) -> t.name.toLowerCase(Locale.ROOT));
        switch (sort) {
            case "name": return byName;
            case "latest": // newest post first
                return Comparator.comparingLong((Topic t) -> -postsOf(t).stream().mapToLong(p -> p.createdAt).max().orElse(0))
                        .thenComparing(byName);
            case "popularity": return Comparator.comparingInt((Topic t) -> t.type.equals("fanClub") ? -t.followers
                    : -postsOf(t).size()).thenComparing(byName);
            default: // trending: hearts of the topic's posts from the last two weeks
                final long since = newest() - 14 * 86400L;
                return Comparator.comparingInt((Topic t) -> -postsOf(t).stream()
                        .filter(p -> p.createdAt >= since).mapToInt(p -> p.hearts + 1).sum())
                        .thenComparingInt(t -> -t.followers).thenComparing(byName);
        }
    }

    private List<Topic> topicsOf(String type) {
        List<Topic> l = new ArrayList<>();
        for (Topic t : st.topics.values()) if (t.type.equals(type)) l.add(t);
        return l;
    }

    /** "Now" for trending: the newest post's time, so orders don't drift with the clock. */
    private long newest() {
        long now = 0;
        for (Post p : st.posts.values()) now = Math.max(now, p.createdAt);
        return now;
    }

    private Res fanClubs(Req r, User v) {
        String slug = r.param("slug", null);
        if (slug != null) {
            for (Topic t : topicsOf("fanClub")) {
                if (t.slug.equalsIgnoreCase(slug)) return page(r, Collections.singletonList(t), c -> st.fanClub(c, v));
            }
            throw fail(404, "no fan club with slug " + slug);
        }
        List<Topic> l = topicsOf("fanClub");
        l.sort(topicOrder(sort(r, "latest")));
        return page(r, l, t -> st.fanClub(t, v));
    }

    private Res searchFanClubs(Req r, User v) {
        final String q = r.param("query", "").trim().toLowerCase(Locale.ROOT);
        List<Topic> l = new ArrayList<>();
        for (Topic t : topicsOf("fanClub")) {
            StringBuilder hay = new StringBuilder(t.name).append(' ').append(t.slug);
            for (String k : t.knownAs) hay.append(' ').append(k);
            if (!q.isEmpty() && hay.toString().toLowerCase(Locale.ROOT).contains(q)) l.add(t);
        }
        l.sort(Comparator.comparing((Topic t) -> !t.name.toLowerCase(Locale.ROOT).startsWith(q))
                .thenComparing(t -> t.name.toLowerCase(Locale.ROOT)));
        return page(r, l, t -> st.fanClub(t, v));
    }

    /** Posts whose title, text, author or topics hold every word of the query; title hits first, then newest. */
    private Res search(Req r) {
        String[] words = r.param("query", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<Post> hits = new ArrayList<>();
        for (Post p : st.posts.values()) {
            StringBuilder hay = new StringBuilder(p.title).append(' ').append(Store.plain(p.bodyHTML))
                    .append(' ').append(st.authors.get(p.authorId).get("displayName"));
            for (String t : p.topics) hay.append(' ').append(st.topics.get(t).name);
            String text = hay.toString().toLowerCase(Locale.ROOT);
            boolean all = !words[0].isEmpty();
            for (String w : words) all &= text.contains(w);
            if (all) hits.add(p);
        }
        hits.sort(Comparator.comparingInt((Post p) -> -titleHits(p, words)).thenComparing(postOrder("latest")));
        return page(r, hits, p -> {
            String sub = "";
            for (String t : p.topics) if (sub.isEmpty() && st.topics.get(t).type.equals("category")) sub = st.topics.get(t).name;
            return obj("id", p.id, "title", p.title, "image", p.image, "type", "post", "subType", sub, "createdAt", p.createdAt);
        });
    }

    private static int titleHits(Post p, String[] words) {
        int n = 0;
        for (String w : words) if (p.title.toLowerCase(Locale.ROOT).contains(w)) n++;
        return n;
    }
}
