// Stand-in for the app's backend (REST + chat socket) for runs and tests here: the in-memory state
// that both servers read and change, loaded from seed.json on the classpath.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Store {

    static final Gson GSON = new Gson();

    /** hub, style, menus, permissions, tos, referral and the lists users, content, ... of seed.json. */
    final JsonObject data;
    private final Map<String, Integer> accessTokens = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private final byte[] secret = new byte[32];
    private int nextId = 1000;

    Store() {
        try (InputStreamReader in = new InputStreamReader(
                Store.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, JsonObject.class);
        } catch (Exception e) {
            throw new IllegalStateException("backend/seed.json not on the classpath", e);
        }
        new SecureRandom().nextBytes(secret);
    }

    int newId() {
        return nextId++;
    }

    /** Now as the seed and the app write times: UTC with milliseconds, e.g. 2026-12-14T09:43:04.876Z. */
    static String now() {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.now());
    }

    JsonObject hub() {
        return data.getAsJsonObject("hub");
    }

    JsonArray list(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** The item of list name whose field equals value (compared as text; value may be a JSON primitive), or null. */
    JsonObject find(String name, String field, Object value) {
        String wanted = value instanceof JsonElement ? ((JsonElement) value).getAsString() : String.valueOf(value);
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(wanted)) return o;
        }
        return null;
    }

    JsonObject user(int id) {
        return find("users", "id", id);
    }

    /** A user as clients see it: without the password. */
    JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("lastLogin");
        return copy;
    }

    JsonObject publicUser(int id) {
        JsonObject user = user(id);
        return user == null ? null : publicUser(user);
    }

    /** A user as the chat and the form approvals read it: the public user with its id also under "userId". */
    JsonObject userWithId(int id) {
        JsonObject u = publicUser(id);
        if (u != null) u.addProperty("userId", id);
        return u;
    }

    /** A signed JWT access token and a refresh token for the user, as the login page and refresh-token hand them out. */
    JsonObject issueTokens(JsonObject user) {
        JsonObject claims = new JsonObject();
        for (String k : new String[]{"id", "email", "firstName", "lastName", "preferredName", "langCode", "isAdmin"}) {
            if (user.has(k)) claims.add(k, user.get(k));
        }
        claims.addProperty("sub", user.get("uuid").getAsString());
        claims.addProperty("isFirstLogin", !user.has("lastLogin"));
        claims.addProperty("exp", System.currentTimeMillis() / 1000 + 24 * 3600);
        user.addProperty("lastLogin", System.currentTimeMillis());
        String access = jwt(claims);
        String refresh = randomToken();
        accessTokens.put(access, user.get("id").getAsInt());
        refreshTokens.put(refresh, user.get("id").getAsInt());
        JsonObject tokens = new JsonObject();
        tokens.addProperty("accessToken", access);
        tokens.addProperty("refreshToken", refresh);
        return tokens;
    }

    /** The user id of a live access token ("Bearer " prefix allowed), or null. */
    Integer userOfAccessToken(String token) {
        if (token == null) return null;
        if (token.startsWith("Bearer ")) token = token.substring(7);
        return accessTokens.get(token.trim());
    }

    /** Spends a refresh token: its user id, or null for an unknown one. */
    Integer spendRefreshToken(String token) {
        return token == null ? null : refreshTokens.remove(token);
    }

    void revoke(String accessToken) {
        if (accessToken != null) accessTokens.remove(accessToken.replaceFirst("^Bearer ", "").trim());
    }

    private String jwt(JsonObject claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return head + "." + b64.encodeToString(mac.doFinal(head.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomToken() {
        byte[] b = new byte[24];
        new SecureRandom().nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
