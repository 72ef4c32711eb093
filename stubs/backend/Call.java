// Stand-in for the app's backend (REST + chat socket) for runs and tests here: one REST request as
// a handler sees it (path parameters, query, JSON body, signed-in user) and the answer shapes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Call {

    /** Answers a request: the returned value becomes the "data" of a success answer. */
    interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** Thrown by a handler to refuse a request with an HTTP status and a message. */
    static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A page of a list: the answer carries it as "data" and a "pagination" beside it. */
    static final class Page {
        final JsonArray items;
        final int offset;
        final int limit;
        final int total;

        Page(JsonArray all, int offset, int limit) {
            this.items = new JsonArray();
            for (int i = offset; i < Math.min(all.size(), offset + limit); i++) items.add(all.get(i));
            this.offset = offset;
            this.limit = limit;
            this.total = all.size();
        }
    }

    final Store store;
    final String method;
    final Map<String, String> path = new HashMap<>();
    final Map<String, List<String>> query = new HashMap<>();
    final Map<String, String> headers;
    final String rawBody;
    /** The signed-in user's id, or null on an open route. */
    Integer userId;

    Call(Store store, String method, String rawQuery, Map<String, String> headers, String rawBody) {
        this.store = store;
        this.method = method;
        this.headers = headers;
        this.rawBody = rawBody;
        parseForm(rawQuery, query);
    }

    static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    String query(String name) {
        List<String> v = query.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    int queryInt(String name, int fallback) {
        String v = query(name);
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
    }

    String header(String name) {
        return headers.get(name.toLowerCase());
    }

    int pathInt(String name) {
        try {
            return Integer.parseInt(path.get(name));
        } catch (NumberFormatException e) {
            throw new Refusal(400, "Invalid " + name);
        }
    }

    JsonElement body() {
        if (rawBody == null || rawBody.isEmpty()) return JsonNull.INSTANCE;
        try {
            return JsonParser.parseString(rawBody);
        } catch (Exception e) {
            throw new Refusal(400, "Malformed JSON body");
        }
    }

    JsonObject bodyObject() {
        JsonElement b = body();
        return b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
    }

    JsonObject user() {
        return userId == null ? null : store.user(userId);
    }

    /** Page of a list by the "offset" (and "limit") query parameters. */
    Page page(JsonArray all) {
        return new Page(all, queryInt("offset", 0), queryInt("limit", 20));
    }

    static JsonObject success(Object data, Page page) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("statusCode", 200);
        answer.addProperty("message", "OK");
        answer.add("data", page != null ? page.items : Store.GSON.toJsonTree(data));
        if (page != null) {
            JsonObject p = new JsonObject();
            p.addProperty("offset", page.offset);
            p.addProperty("limit", page.limit);
            p.addProperty("totalRecords", page.total);
            p.addProperty("currentPage", page.limit == 0 ? 0 : page.offset / page.limit + 1);
            p.addProperty("next", page.offset + page.items.size() < page.total);
            answer.add("pagination", p);
        }
        return answer;
    }

    /** The error body: success false, the status, the message, and the message again in "errors". */
    static JsonObject failure(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("statusCode", status);
        answer.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(message);
        answer.add("errors", errors);
        answer.add("data", JsonNull.INSTANCE);
        return answer;
    }
}
