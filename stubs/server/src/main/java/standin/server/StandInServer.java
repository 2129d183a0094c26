/*
 * Stand-in server for the app's API and its comment API (a stand-in, not the real service: those
 * can't be had). It serves on 127.0.0.1 (port 8089 unless --port N or -Dstandin.port=N):
 *   /api/                 the app's API                     (AppApi)
 *   /disqus/api/3.0/      the comment API                   (CommentApi)
 *   /collector/...        the analytics collector: keeps every POSTed body
 *   /awards               the awards page (headers x-app-id, x-token)
 *   /img/...              solid-colour placeholder PNGs and uploaded profile/cover images
 *   /article/{id}         a plain web page for a post (the posts' url.web)
 *   /admin/...            reset, switches and state dumps for tests and manual runs
 * Every answer is computed from the in-memory state (Store, seeded from seed.json) and the request.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

/**
 * Runs an HTTP server on the loopback address, started either from main (port from --port, then
 * the standin.port system property, else 8089) or from ensureRunning, which first tries a 300 ms
 * connect to that port and starts nothing if it succeeds. start creates one Store and sends every
 * request to exchange on a pool of four daemon threads. exchange builds a Req, gunzipping the body
 * when Content-Encoding is gzip and reading query parameters before form-body ones, so a name
 * given in both keeps its query value. It runs route while holding the store's lock, so routed
 * requests change state one at a time, and it turns an HttpError into its status and JSON body and
 * any other exception into a 500. An empty body is sent with length -1, meaning no body, and
 * placeholder PNGs are cached by name plus colour.
 */
public final class StandInServer {
    public static final int DEFAULT_PORT = 8089;
    private static volatile HttpServer inProcess;
    private static boolean verbose;

    private final Store store;
    private final AppApi api;
    private final CommentApi comments;
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();

    private StandInServer(Store store) {
        this.store = store;
        this.api = new AppApi(store);
        this.comments = new CommentApi(store);
    }

    /** Runs the server until the process is killed. */
    public static void main(String[] args) throws Exception {
        int port = port(args);
        verbose = true;
        start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    /**
     * For tests: returns at once when something already accepts on the port, else starts the server in
     * this process on daemon threads and returns once it is bound.
     */
    public static synchronized void ensureRunning() {
        final int port = port(new String[0]);
        if (inProcess != null || accepting(port)) return;
        final IOException[] failure = new IOException[1];
        // HttpServer's dispatcher thread inherits the daemon flag of the thread that starts it, so
        // starting from a daemon thread keeps the server from holding the test JVM open.
        Thread starter = new Thread(() -> {
            try {
                inProcess = start(port);
            } catch (BindException e) {
                // another JVM or class loader bound the port meanwhile: it serves the same API
            } catch (IOException e) {
                failure[0] = e;
            }
        }, "stand-in-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) throw new IllegalStateException("stand-in server did not start", failure[0]);
    }

    static int port(String[] args) {
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--port")) return Integer.parseInt(args[i + 1]);
        return Integer.getInteger("standin.port", DEFAULT_PORT);
    }

    private static boolean accepting(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static HttpServer start(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        StandInServer server = new StandInServer(new Store("http://127.0.0.1:" + port + "/"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        http.createContext("/", server::exchange);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return http;
    }

    // ---- one exchange ------------------------------------------------------------------------

    private void exchange(HttpExchange ex) {
        Res res;
        try {
            Req req = new Req(ex);
            synchronized (store) {
                res = route(req);
            }
        } catch (HttpError e) {
            res = Res.json(e.status, e.body);
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, Store.obj("error", String.valueOf(e)));
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.status);
        try {
            ex.getResponseHeaders().set("Content-Type", res.type);
            if (res.noStore) ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            if (res.body.length > 0) try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Res route(Req r) {
        String p = r.path;
        if (p.startsWith("/api/")) return api.handle(r, p.substring(5));
        if (p.startsWith("/disqus/api/3.0/")) return comments.handle(r, p.substring(16).replaceAll("\\.json$", ""));
        if (p.equals("/collector") || p.startsWith("/collector/")) return collect(r);
        if (p.equals("/awards") || p.startsWith("/awards/")) return awards(r);
        if (p.startsWith("/img/")) return image(p.substring(5));
        if (p.startsWith("/article/")) return article(p.substring(9));
        if (p.equals("/terms") || p.equals("/privacy")) // what the app's settings link to
            return Res.html("<!DOCTYPE html><html><body><h1>" + (p.equals("/terms") ? "Terms of Use" : "Privacy Policy") + "</h1></body></html>");
        if (p.startsWith("/admin/")) return admin(r, p.substring(7));
        throw fail(404, "no such path: " + p);
    }

    /** Keeps each body as JSON text: JSON bodies as sent, form bodies as an object, anything else as a string. */
    private Res collect(Req r) {
        if (!r.method.equals("POST")) throw fail(405, "the collector takes POSTs");
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        store.collected.add(Store.parse(text) != null ? text : Store.JSON.toJson(r.isForm() ? r.params : text));
        return Res.json(200, Store.obj("received", store.collected.size()));
    }

    private Res admin(Req r, String what) {
        switch (r.method + " " + what) {
            case "POST reset": store.reset(); return Res.json(200, Store.obj("reset", true));
            case "POST upgrade":
                store.upgradeNeeded = Boolean.parseBoolean(r.param("needed", "true"));
                return Res.json(200, Store.obj("upgradeNeeded", store.upgradeNeeded));
            case "POST loginDown":
                store.loginDown = Boolean.parseBoolean(r.param("down", "true"));
                return Res.json(200, Store.obj("loginDown", store.loginDown));
            case "GET collector":
                return new Res(200, "application/json; charset=utf-8",
                        ("[" + String.join(",\n", store.collected) + "]").getBytes(StandardCharsets.UTF_8), true);
            case "GET state": return Res.json(200, store.dump());
            default: throw fail(404, "no such admin endpoint: " + r.method + " " + what);
        }
    }

    /** The awards page: whose page it is comes from the x-token header (the app's session token). */
    private Res awards(Req r) {
        String appId = r.header("x-app-id"), token = r.header("x-token");
        Store.User u = token == null || token.isEmpty() ? null : store.findUser(true, token);
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Fan Awards</title>"
                + "</head><body><h1>Fan Awards</h1>");
        if (u == null) {
            h.append("<p id=\"viewer\">You are not signed in.</p>");
        } else {
            int comments = 0;
            for (Store.CommentThread t : store.threadsById.values())
                for (Store.Comment c : t.comments) if (u.id.equals(c.authorId)) comments++;
            h.append("<p id=\"viewer\">Awards of ").append(escape(u.displayName)).append("</p><ul><li>Hearts given: ")
                    .append(u.likes.size()).append("</li><li>Fan clubs followed: ").append(u.follows.size())
                    .append("</li><li>Comments written: ").append(comments).append("</li></ul>");
        }
        h.append("<p id=\"app\">App id: ").append(escape(appId == null ? "(none)" : appId)).append("</p></body></html>");
        return Res.html(h.toString());
    }

    private Res article(String id) {
        Store.Post p = store.posts.get(id);
        if (p == null) throw fail(404, "no such post");
        return Res.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(p.title)
                + "</title></head><body><h1>" + escape(p.title) + "</h1>" + p.bodyHTML + "</body></html>");
    }

    /** /img/upload/<file> are uploaded bytes; any other /img/<name>.png is a solid-colour PNG. */
    private Res image(String name) {
        if (name.startsWith("upload/")) {
            byte[] b = store.uploads.get(name.substring(7));
            if (b == null) throw fail(404, "no such upload");
            return new Res(200, b.length > 1 && b[1] == 'P' ? "image/png" : "image/jpeg", b, false);
        }
        if (!name.endsWith(".png") || name.contains("/")) throw fail(404, "no such image");
        final String key = name.substring(0, name.length() - 4);
        final String colour = store.colours.get(key);
        byte[] png = pngs.computeIfAbsent(key + colour, k -> solidPng(colour != null
                ? Integer.parseInt(colour.substring(1), 16)
                : Color.HSBtoRGB((key.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f)));
        return new Res(200, "image/png", png, false);
    }

    private static byte[] solidPng(int rgb) {
        int w = 320, h = 240;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        Arrays.fill(px, rgb);
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- request / answer --------------------------------------------------------------------

    /** An HTTP answer other than 2xx, with its JSON body. */
    static final class HttpError extends RuntimeException {
        final int status;
        final Object body;

        HttpError(int status, Object body) {
            super(String.valueOf(body), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /** An error answer with body {"error": message}. */
    static HttpError fail(int status, String message) {
        return new HttpError(status, Store.obj("error", message));
    }

    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        final boolean noStore;

        Res(int status, String type, byte[] body, boolean noStore) {
            this.status = status; this.type = type; this.body = body; this.noStore = noStore;
        }

        static Res json(int status, Object body) {
            return new Res(status, "application/json; charset=utf-8",
                    Store.JSON.toJson(body).getBytes(StandardCharsets.UTF_8), true);
        }

        static Res noContent() {
            return new Res(204, "application/json; charset=utf-8", new byte[0], true);
        }

        static Res html(String html) {
            return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), true);
        }
    }

    static final class Req {
        final String method, path;
        final Map<String, String> params = new LinkedHashMap<>();
        final byte[] body;
        private final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            byte[] raw = Store.readAll(ex.getRequestBody());
            if ("gzip".equalsIgnoreCase(header("Content-Encoding")))
                raw = Store.readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
            body = raw;
            parseParams(ex.getRequestURI().getRawQuery());
            if (isForm()) parseParams(new String(body, StandardCharsets.UTF_8));
        }

        private void parseParams(String q) throws UnsupportedEncodingException {
            if (q == null || q.isEmpty()) return;
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (!k.isEmpty()) params.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        boolean isForm() {
            String t = header("Content-Type");
            return t != null && t.startsWith("application/x-www-form-urlencoded");
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String param(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        int intParam(String name, int fallback, int min, int max) {
            String v = param(name, null);
            try {
                int n = v == null ? fallback : Integer.parseInt(v.trim());
                if (n < min || n > max) throw new NumberFormatException();
                return n;
            } catch (NumberFormatException e) {
                throw fail(400, name + " must be a number from " + min + " to " + max);
            }
        }

        /** The body as a JSON object (400 when it is not one). */
        @SuppressWarnings("unchecked")
        Map<String, Object> jsonBody() {
            Object o = Store.parse(new String(body, StandardCharsets.UTF_8));
            if (!(o instanceof Map)) throw fail(400, "the body must be a JSON object");
            return (Map<String, Object>) o;
        }
    }
}
