// Stand-in for the app's backend, used for development and tests only. It answers the data
// actions, the auth actions and the billing pages from in-memory state seeded from data.json.
package kholood.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usage from a test: {@code StubServer server = StubServer.start(0);} then point the app at
 * {@code server.baseUrl()}; {@code server.state()} shows what was stored (a test that stands in
 * for a finished payment sets an obituary's paid flag there itself: nothing here sets it);
 * {@code server.stop()} at the end.
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final State state;
    private final ExecutorService pool;
    private final HttpServer http;
    private final FrontDoor front;
    private final Api api;

    private StubServer(int port, State state) throws IOException {
        this.state = state;
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "kholood-stub");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        this.http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        this.http.createContext("/", this::handle);
        this.http.setExecutor(pool);
        this.http.start();
        this.front = new FrontDoor(port, http.getAddress().getPort(), pool);
        this.api = new Api(state, baseUrl());
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with the data file from {@link #dataFile()}. */
    public static StubServer start(int port) throws IOException {
        return start(port, dataFile());
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        return new StubServer(port, State.load(dataFile));
    }

    /** System property kholood.server.data if set, else stubs/server/data.json under the working directory. */
    public static Path dataFile() {
        return Paths.get(System.getProperty("kholood.server.data", "stubs/server/data.json"));
    }

    public int port() { return front.port(); }

    /** For example http://127.0.0.1:8080/ (the app's BASE_URL form, with the trailing slash). */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** The auth base URL form: http://127.0.0.1:PORT/en-lb/v2/api */
    public String apiUrl() { return baseUrl() + "en-lb/v2/api"; }

    public State state() { return state; }

    public void stop() {
        front.close();
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println(server.baseUrl());
        Thread.currentThread().join(); // the server threads are daemons; keep the process alive
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            URI uri = ex.getRequestURI();
            String path = (uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
            if (path.startsWith("/uploads/")) {
                serveUpload(ex, path.substring("/uploads/".length()));
                return;
            }
            if (!path.replaceAll("/+", "/").endsWith("/v2/api")) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = readRequest(uri, body, ex.getRequestHeaders().getFirst("Content-Type"));
            String action = req.get("action");
            if (action.equals("buy") || action.equals("buy_process")) {
                send(ex, 200, "text/html; charset=utf-8", page(action, req).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply;
            synchronized (state) {
                reply = api.handle(action, req);
            }
            sendJson(ex, reply);
        } catch (RuntimeException e) {
            sendJson(ex, Api.error("SERVER_ERROR " + e));
        }
    }

    private static Req readRequest(URI uri, byte[] body, String contentType) {
        Req req = new Req();
        req.addQuery(uri.getRawQuery());
        String boundary = Multipart.boundary(contentType);
        if (boundary != null) {
            for (Multipart.Part part : Multipart.parse(body, boundary)) {
                if (part.isFile()) req.addFile(part);
                else req.add(part.name, part.text().replaceAll("[\r\n]+$", "")); // some clients end the last field with an extra line end
            }
        } else if (body.length > 0) {
            req.addQuery(new String(body, StandardCharsets.UTF_8).trim());
        }
        return req;
    }

    /**
     * The billing stand-in. The buy page links to the buy_process URL exactly as the app's
     * Configuration.PAYMENT_PROCESSED_URL names it (no further parameters: the app compares the
     * whole URL). Neither page marks anything paid; only a test's own code does.
     */
    private String page(String action, Req req) {
        String id = req.get("id").replaceAll("[^0-9]", "");
        if (action.equals("buy")) {
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment</title></head><body>"
                    + "<h1>Payment</h1><p>Stand-in payment page for obituary " + id + ".</p>"
                    + "<p><a id=\"pay\" href=\"" + apiUrl() + "?action=buy_process\">Pay</a></p></body></html>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment processed</title></head><body>"
                + "<h1>Payment processed</h1><p>The server answers buy_check from its own records.</p></body></html>";
    }

    private void serveUpload(HttpExchange ex, String name) throws IOException {
        State.Upload upload;
        synchronized (state) {
            upload = state.uploads.get(name);
        }
        if (upload == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, upload.contentType, upload.bytes);
        }
    }

    private static void sendJson(HttpExchange ex, JsonObject reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
