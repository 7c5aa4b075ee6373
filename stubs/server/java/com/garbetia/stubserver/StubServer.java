// Stands in for the app's servers (main backend on 8081, learner/pretest server on 8101 and 8102): HTTP plumbing and routing.
package com.garbetia.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One in-memory server for all the app's hosts. Every port serves the same routes; handlers return an object that is
 * sent as JSON with 200, or throw {@link HttpError}. Requests are handled one at a time.
 */
public final class StubServer {

    public static final int[] DEFAULT_PORTS = {80, 8081, 8101, 8102};

    final Gson gson = new Gson();
    final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    interface Handler {
        Object handle(Request request);
    }

    /** An answer other than 200: the status and the object sent as its JSON body. */
    static final class HttpError extends RuntimeException {
        final int status;
        final Object body;

        HttpError(int status, Object body) {
            super("HTTP " + status);
            this.status = status;
            this.body = body;
        }

        HttpError(int status, String error) {
            this(status, Map.of("error", error));
        }
    }

    /** A non-JSON answer (a media file): sent with 200 as the bytes and content type given. */
    static final class Raw {
        final String contentType;
        final byte[] bytes;

        Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final Headers headers;
        final String body;
        /** The path segments matched by "*" in the route. */
        final List<String> params = new ArrayList<>();
        private JsonObject json;

        Request(String method, String path, Map<String, String> query, Headers headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** The body as a JSON object; 400 if it is not one. */
        JsonObject json() {
            if (json == null) {
                try {
                    JsonElement element = JsonParser.parseString(body);
                    if (!element.isJsonObject()) throw new HttpError(400, "Body must be a JSON object");
                    json = element.getAsJsonObject();
                } catch (RuntimeException e) {
                    if (e instanceof HttpError) throw e;
                    throw new HttpError(400, "Body is not valid JSON");
                }
            }
            return json;
        }

        String query(String name) {
            return query.get(name);
        }

        String requireQuery(String name) {
            String value = query.get(name);
            if (value == null || value.isEmpty()) throw new HttpError(422, "Missing query parameter " + name);
            return value;
        }

        /** A string field of the body, null when absent or null. */
        String string(String key) {
            JsonElement e = json().get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        String requireString(String key) {
            String value = string(key);
            if (value == null) throw new HttpError(422, "Missing " + key);
            return value;
        }

        int requireInt(String key) {
            JsonElement e = json().get(key);
            try {
                if (e != null && !e.isJsonNull()) return e.getAsInt();
            } catch (RuntimeException ignored) {
            }
            throw new HttpError(422, "Missing or invalid " + key);
        }

        boolean requireBoolean(String key) {
            JsonElement e = json().get(key);
            if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
            throw new HttpError(422, "Missing or invalid " + key);
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.handler = handler;
        }

        /** Fills request.params when the path matches. */
        boolean matches(String[] path, Request request) {
            if (path.length != segments.length) return false;
            List<String> params = new ArrayList<>();
            for (int i = 0; i < path.length; i++) {
                if (segments[i].equals("*")) params.add(path[i]);
                else if (!segments[i].equals(path[i])) return false;
            }
            request.params.addAll(params);
            return true;
        }
    }

    StubServer(Path dataDir) throws IOException {
        this.store = new Store(dataDir);
        MainApi.register(this);
        AuthApi.register(this);
        VocabularyApi.register(this);
        BookmarkApi.register(this); SpeechApi.register(this);
        ExerciseApi.register(this);
        LessonApi.register(this);
        CourseApi.register(this);
        LearnerApi.register(this);
        PretestApi.register(this);
        MediaApi.register(this);
    }

    /** Adds a route; "*" in the pattern matches one path segment, e.g. "/v1/pretest/has_user_completed/*". */
    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** Starts on 127.0.0.1 on each port (the default ports when none are given), with the data dir of the setting. */
    public static StubServer start(int... ports) throws IOException {
        checkRawOutputAccess();
        StubServer server = new StubServer(Paths.get(System.getProperty("stubserver.data", "stubs/server/data")));
        for (int port : ports.length == 0 ? DEFAULT_PORTS : ports) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", server::serve);
            http.start();
            server.servers.add(http);
        }
        return server;
    }

    public void stop() {
        for (HttpServer http : servers) http.stop(0);
        servers.clear();
    }

    public static void main(String[] args) throws IOException {
        int[] ports = args.length == 0 ? DEFAULT_PORTS : Arrays.stream(args).mapToInt(Integer::parseInt).toArray();
        StubServer server = start(ports);
        System.out.println("StubServer listening on 127.0.0.1 ports " + Arrays.toString(ports) + ", data "
                + server.store.dataDir.toAbsolutePath().normalize());
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getRawPath();
            Request request = new Request(exchange.getRequestMethod(), path,
                    parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(), body);
            int status = 200;
            Object answer;
            synchronized (store) {
                try {
                    answer = dispatch(request);
                } catch (HttpError e) {
                    status = e.status;
                    answer = e.body;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500;
                    answer = Map.of("error", String.valueOf(e));
                }
            }
            System.out.println("[stubserver] " + request.method + " " + path + " -> " + status);
            if (answer instanceof Raw) {
                Raw raw = (Raw) answer;
                exchange.getResponseHeaders().set("Content-Type", raw.contentType);
                exchange.sendResponseHeaders(status, raw.bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(raw.bytes);
                }
                return;
            }
            send(exchange, status, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Object dispatch(Request request) {
        String[] path = split(URLDecoder.decode(request.path, StandardCharsets.UTF_8));
        boolean pathKnown = false;
        for (Route route : routes) {
            if (route.method.equals(request.method) && route.matches(path, request)) return route.handler.handle(request);
            if (route.matches(path, new Request(null, null, null, null, null))) pathKnown = true;
        }
        if (pathKnown) throw new HttpError(405, "Method " + request.method + " not allowed on " + request.path);
        throw new HttpError(404, "Not found: " + request.method + " " + request.path);
    }

    private void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        if (status == 423 || status == 400) {
            sendRaw(exchange, status == 423 ? "423 LOCKED" : "400 BAD REQUEST", bytes);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The app tells a blocked learner by the error message "HTTP 423 LOCKED", i.e. by the reason phrase, and the JDK
     * server writes no reason phrase for 423. So this response is written raw on the connection, then the connection
     * is closed. Reaching the raw stream needs --add-opens jdk.httpserver/sun.net.httpserver=ALL-UNNAMED.
     * Likewise 400: the app tells a phone already in use by "HTTP 400 BAD REQUEST" (the JDK writes "Bad Request").
     */
    private static void sendRaw(HttpExchange exchange, String statusLine, byte[] bytes) throws IOException {
        String head = "HTTP/1.1 " + statusLine + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n";
        OutputStream raw;
        try {
            Object impl = accessible(exchange.getClass(), "impl").get(exchange);
            raw = (OutputStream) accessible(impl.getClass(), "ros").get(impl);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        raw.write(head.getBytes(StandardCharsets.US_ASCII));
        raw.write(bytes);
        raw.flush();
    }

    private static Field accessible(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void checkRawOutputAccess() {
        try {
            accessible(Class.forName("sun.net.httpserver.HttpExchangeImpl"), "impl");
            accessible(Class.forName("sun.net.httpserver.ExchangeImpl"), "ros");
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("StubServer needs the JVM option "
                    + "--add-opens jdk.httpserver/sun.net.httpserver=ALL-UNNAMED (to answer 423 LOCKED)", e);
        }
    }

    private static String[] split(String path) {
        return Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /** A JSON object of the given keys and values, in order. */
    static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
