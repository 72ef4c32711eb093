// Stand-in for the app's backend (REST + chat socket) for runs and tests here. It serves the REST
// endpoints that the app's jobs call and the chat socket.io events over one in-memory state seeded
// from backend/seed.json, on free localhost ports. Start it with StubBackend.start() (tests) or
// `mvn -q compile exec:java -Dexec.mainClass=backend.StubBackend` (runs; prints both URLs and keeps serving).
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StubBackend {

    /** An HTML page answer (the login pages), instead of the JSON envelope. */
    static final class Html {
        final int status;
        final String text;

        Html(int status, String text) {
            this.status = status;
            this.text = text;
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean open;
        final Call.Handler handler;

        Route(String method, String pattern, boolean open, Call.Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.open = open;
            this.handler = handler;
        }

        /** Literal segments matched, or -1 when the path doesn't fit. */
        int match(String[] parts, Map<String, String> params) {
            if (parts.length != segments.length) return -1;
            int literal = 0;
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                } else if (segments[i].equals(parts[i])) {
                    literal++;
                } else {
                    return -1;
                }
            }
            return literal;
        }
    }

    final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ChatServer chat;

    private StubBackend() {
        StartRoutes.register(this);
        ContentRoutes.register(this);
        DashboardRoutes.register(this);
        TabRoutes.register(this);
        CommentRoutes.register(this);
        SurveyRoutes.register(this);
        RecognitionRoutes.register(this);
        DisplayRoutes.register(this);
        UserRoutes.register(this);
        SocialRoutes.register(this);
        MediaRoutes.register(this);
        DocumentRoutes.register(this);
        ChatRoutes.register(this);
    }

    /** Registers a route; pattern is the Retrofit path without a leading "/" or "app/", e.g. "content/{id}". */
    void route(String method, String pattern, Call.Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    /** A route that answers without a signed-in user. */
    void openRoute(String method, String pattern, Call.Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    public static StubBackend start() throws IOException {
        StubBackend backend = new StubBackend();
        backend.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        backend.http.createContext("/", backend::serve);
        backend.http.start();
        backend.chat = new ChatServer(backend.store);
        return backend;
    }

    ChatServer chat() {
        return chat;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String socketUrl() {
        return "http://127.0.0.1:" + chat.port() + "/";
    }

    /** Points the app's REST client and chat socket at this backend. */
    public StubBackend pointApp() {
        System.setProperty("api.base.url", baseUrl());
        System.setProperty("chat.socket.url", socketUrl());
        app.upload.ApiService.reset(); // the app's REST client was built for the previous address
        return this;
    }

    public void stop() {
        http.stop(0);
        chat.stop();
    }

    public static void main(String[] args) throws IOException {
        StubBackend backend = start().pointApp();
        System.out.println("api.base.url=" + backend.baseUrl());
        System.out.println("chat.socket.url=" + backend.socketUrl());
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status;
        String contentType = "application/json; charset=utf-8";
        String text;
        try {
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Call call = new Call(store, exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(), headers, body);
            Object answer;
            synchronized (store) {
                answer = dispatch(call, exchange.getRequestURI().getPath());
            }
            if (answer instanceof Html) {
                status = ((Html) answer).status;
                text = ((Html) answer).text;
                contentType = "text/html; charset=utf-8";
            } else {
                status = 200;
                text = (answer instanceof Call.Page ? Call.success(null, (Call.Page) answer) : Call.success(answer, null)).toString();
            }
        } catch (Call.Refusal refusal) {
            status = refusal.status;
            text = Call.failure(status, refusal.getMessage()).toString();
        } catch (Exception e) {
            status = 500;
            text = Call.failure(500, String.valueOf(e)).toString();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(Call call, String rawPath) throws Exception {
        // "/app/x" (root-relative Retrofit paths) and "x" (relative to the base URL) are the same endpoint
        String p = rawPath.replaceAll("^/+", "").replaceAll("/+$", "");
        if (p.startsWith("app/")) p = p.substring(4);
        String[] parts = p.split("/");
        Route best = null;
        Map<String, String> bestParams = null;
        int bestScore = -1;
        boolean pathKnown = false;
        for (Route r : routes) {
            Map<String, String> params = new HashMap<>();
            int score = r.match(parts, params);
            if (score < 0) continue;
            pathKnown = true;
            if (r.method.equals(call.method) && score > bestScore) {
                best = r;
                bestParams = params;
                bestScore = score;
            }
        }
        if (best == null) throw new Call.Refusal(pathKnown ? 405 : 404, "No endpoint " + call.method + " /" + p);
        call.path.putAll(bestParams);
        if (!best.open) {
            call.userId = store.userOfAccessToken(call.header("Authorization"));
            if (call.userId == null) throw new Call.Refusal(401, "Unauthorized");
        }
        return best.handler.handle(call);
    }

    /** JSON object of the given key/value pairs (a small helper for handlers). */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], Store.GSON.toJsonTree(keyValues[i + 1]));
        }
        return o;
    }
}
