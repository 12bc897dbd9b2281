// Stand-in for the app's servers, which cannot be had here: one small in-process HTTP server
// (JDK com.sun.net.httpserver, 127.0.0.1, a free port) that answers the calls the app makes from
// its own state. start() sets the system property "elnoren.server" to its address; every HTTP
// client of the app sends its requests there, keeping their path and query.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Picks a route by the request path alone, so the host, port and method the app meant have no
 * effect. An unknown path gets a 404, and any exception a route throws becomes a 500 whose body is
 * the exception's text. There are no timeouts and no authentication, and every route registered
 * here shares one port on the loopback address.
 */
public class StubServer {
    public static final String PROPERTY = "elnoren.server";
    static final Gson GSON = new Gson();

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private static StubServer running;

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
    }

    /** Starts the server once per process (or returns the running one) and points the app at it. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer();
            AccountRoutes.register(running);
            NoticeRoutes.register(running);
            AppRoutes.register(running);
            HomeRoutes.register(running);
            CourseRoutes.register(running);
            ReaderRoutes.register(running);
            MeRoutes.register(running);
            ChatRoutes.register(running);
            NoteRoutes.register(running);
            EditorRoutes.register(running);
            WebAppRoutes.register(running);
            running.server.start();
        }
        // The property is set again on every call, even when the server is already running, so a
        // caller that cleared it gets it back.
        System.setProperty(PROPERTY, running.url());
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Answers requests whose path is {@code path}, whatever the host they were meant for; returns
     * the route that this one replaces, or null.
     */
    public Route route(String path, Route route) {
        return routes.put(path, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        Route route = routes.get(exchange.getRequestURI().getPath());
        try {
            response = route == null ? new Response(404, "text/plain", "no route")
                    : route.handle(new Request(exchange));
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e));
        }
        byte[] body = response.body;
        exchange.getResponseHeaders().add("Content-Type", response.contentType + "; charset=utf-8");
        for (String cookie : response.cookies) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static class Request {
        public final String method;
        public final String path;
        public final String body;
        /** The body as sent (a multipart upload keeps its bytes here). */
        public final byte[] raw;
        public final Map<String, String> params = new LinkedHashMap<>();
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            raw = read(exchange.getRequestBody());
            body = new String(raw, StandardCharsets.UTF_8);
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // Form fields are parsed after the query, so a form field overwrites a query parameter
            // that has the same name.
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
        }

        /** A query or form parameter, or null. */
        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The value of the named cookie the client sent, or null. */
        public String cookie(String name) {
            List<String> headers = exchange.getRequestHeaders().get("Cookie");
            if (headers != null) {
                for (String header : headers) {
                    for (String part : header.split(";")) {
                        String[] kv = part.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals(name)) {
                            return kv[1];
                        }
                    }
                }
            }
            return null;
        }

        private void parse(String raw) throws IOException {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        private static byte[] read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final List<String> cookies = new ArrayList<>();

        public Response(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        /** An answer whose body is bytes, such as a file. */
        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /** A 200 answer with {@code value} as JSON (a Map, a List or a bean). */
        public static Response json(Object value) {
            return new Response(200, "application/json", GSON.toJson(value));
        }

        /** A 200 answer with the bytes of a file. */
        public static Response bytes(String contentType, byte[] bytes) {
            return new Response(200, contentType, bytes);
        }

        public Response setCookie(String cookie) {
            cookies.add(cookie);
            return this;
        }
    }
}
