/*
 * Stand-in server for the app's API and its comment API (a stand-in, not the real service).
 * CommentApi: the Disqus-style comment API under /disqus/api/3.0/ — threads/details, threads/create,
 * threads/listPosts, posts/listPopular and posts/create. A thread's identifier is the post id; the
 * commenter comes from the base64 JSON part of remote_auth ("<base64 {id,username,email,avatar}>
 * <hmac> <epochSec>"); api_key, forum and the signature are not checked. Errors answer
 * {"code":n,"response":"message"} as the real API does (code 2 = missing or invalid argument).
 */
package standin.server;

import standin.server.StandInServer.HttpError;
import standin.server.StandInServer.Req;
import standin.server.StandInServer.Res;
import standin.server.Store.Comment;
import standin.server.Store.CommentThread;

import java.nio.charset.*;
import java.time.*;
import java.util.*;

import static standin.server.Store.obj;

final class CommentApi {
    private final Store st;

    CommentApi(Store st) {
        this.st = st;
    }

    Res handle(Req r, String path) {
        switch (r.method + " " + path) {
            case "GET threads/details": return ok(st.threadDetails(thread(r)));
            case "GET threads/listPosts": return listPosts(r);
            case "GET posts/listPopular":
                List<Comment> l = new ArrayList<>(thread(r).comments);
                l.sort(Comparator.comparingLong((Comment c) -> -c.likes).thenComparingLong(c -> -c.createdAt));
                return cursorPage(r, l);
            case "POST threads/create": return createThread(r);
            case "POST posts/create": return createPost(r);
            default: throw error(404, 1, "Endpoint not valid: " + r.method + " " + path);
        }
    }

    private static HttpError error(int status, int code, String message) {
        return new HttpError(status, obj("code", code, "response", message));
    }

    private static Res ok(Object response) {
        return Res.json(200, obj("code", 0, "response", response));
    }

    /** The thread named by thread:ident (the post id) or by thread (the thread id). */
    private CommentThread thread(Req r) {
        String ident = r.param("thread:ident", null), id = r.param("thread", null);
        CommentThread t = ident != null ? st.threadsByIdent.get(ident) : id != null ? st.threadsById.get(id) : null;
        if (t == null) throw error(400, 2, "Invalid argument, 'thread': Unable to find thread "
                + (ident != null ? "'" + ident + "'" : id != null ? "'" + id + "'" : "(none given)"));
        return t;
    }

    /** order=asc|desc by time (default desc); since keeps comments at/after it (asc) or at/before it (desc). */
    private Res listPosts(Req r) {
        CommentThread t = thread(r);
        String order = r.param("order", "desc");
        if (!order.equals("asc") && !order.equals("desc")) throw error(400, 2, "Invalid argument, 'order'");
        boolean asc = order.equals("asc");
        String sinceText = r.param("since", null);
        long since = sinceText == null ? 0 : parseTime(sinceText);
        List<Comment> l = new ArrayList<>();
        for (Comment c : t.comments) {
            if (sinceText == null || (asc ? c.createdAt >= since : c.createdAt <= since)) l.add(c);
        }
        // ties on the second keep creation order (ids grow)
        Comparator<Comment> byTime = Comparator.comparingLong((Comment c) -> c.createdAt)
                .thenComparingLong(c -> Long.parseLong(c.id));
        l.sort(asc ? byTime : byTime.reversed());
        return cursorPage(r, l);
    }

    /** {"cursor":{"hasNext","next"},"response":[...]}; a cursor is the offset of its page. */
    private Res cursorPage(Req r, List<Comment> all) {
        int limit = r.intParam("limit", 25, 1, 100), from;
        try {
            // Disqus hands out cursors shaped like "<n>:0:0"; this stub reads only the part before
            // the first colon and takes it as an offset into the sorted list.
            from = Integer.parseInt(r.param("cursor", "0").split(":")[0]);
            if (from < 0) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            throw error(400, 2, "Invalid argument, 'cursor'");
        }
        List<Object> out = new ArrayList<>();
        for (int i = from; i < Math.min(all.size(), from + limit); i++) out.add(st.comment(all.get(i)));
        boolean hasNext = from + limit < all.size();
        // The cursor here holds only hasNext and next, unlike the Disqus cursor, which also
        // carries prev, hasPrev, total, id and more.
        return Res.json(200, obj("code", 0, "cursor", obj("hasNext", hasNext, "next", hasNext ? String.valueOf(from + limit) : ""),
                "response", out));
    }

    private static long parseTime(String s) {
        try {
            if (s.matches("\\d+")) return Long.parseLong(s);
            if (s.endsWith("Z") || s.matches(".*[+-]\\d\\d:\\d\\d$")) return OffsetDateTime.parse(s).toEpochSecond();
            return LocalDateTime.parse(s).toEpochSecond(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            throw error(400, 2, "Invalid argument, 'since'");
        }
    }

    /** The commenter: the base64 JSON that starts remote_auth. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> author(Req r) {
        String auth = r.param("remote_auth", "").trim();
        Object o = null;
        try {
            o = Store.parse(new String(Base64.getMimeDecoder().decode(auth.split("\\s+")[0]), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException ignored) {
            // not base64: reported below
        }
        if (!(o instanceof Map) || Store.str((Map<String, Object>) o, "id").isEmpty()
                || Store.str((Map<String, Object>) o, "username").isEmpty())
            throw error(400, 4, "You must be authenticated to perform this action (remote_auth with id and username)");
        return (Map<String, Object>) o;
    }

    private Res createThread(Req r) {
        author(r);
        String ident = r.param("identifier", ""), title = r.param("title", "");
        if (ident.isEmpty()) throw error(400, 2, "Invalid argument, 'identifier'");
        if (title.isEmpty()) throw error(400, 2, "Invalid argument, 'title'");
        CommentThread t = st.threadsByIdent.get(ident);
        if (t == null) t = st.addThread(ident, title);
        return ok(st.threadDetails(t));
    }

    private Res createPost(Req r) {
        Map<String, Object> a = author(r);
        CommentThread t = thread(r);
        String message = r.param("message", "").trim(), parent = r.param("parent", null);
        if (message.isEmpty()) throw error(400, 2, "Invalid argument, 'message'");
        if (parent != null) {
            boolean found = false;
            for (Comment c : t.comments) found |= c.id.equals(parent);
            if (!found) throw error(400, 2, "Invalid argument, 'parent': no comment " + parent + " in this thread");
        }
        Comment c = st.addComment(t, parent, message, Store.str(a, "id"), Store.str(a, "username"),
                Store.str(a, "avatar"), Instant.now().getEpochSecond());
        return ok(st.comment(c));
    }
}
