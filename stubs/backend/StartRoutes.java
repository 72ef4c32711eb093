// Stand-in for the app's backend (REST + chat socket) for runs and tests here: the endpoints of
// the app's start (access key, web login and tokens, hub, style, permissions, terms, menus, device
// registration, time zone, password, key request, referral, public content).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class StartRoutes {

    private StartRoutes() {
    }

    static void register(StubBackend b) {
        Store s = b.store;

        // access key: the domain lookup of the key entry screen and of a legacy key
        b.openRoute("GET", "hub/domain", c -> domain(b, c.query("search")));
        b.openRoute("POST", "update-legacy-appkey", c -> domain(b, string(c.bodyObject(), "appKey")));

        // web login page (loginUrl), super-user token login, token refresh
        b.openRoute("GET", "auth/login", c -> loginPage(c, 200, ""));
        b.openRoute("POST", "auth/login", StartRoutes::login);
        b.openRoute("GET", "auth/supass", StartRoutes::superUserLogin);
        b.openRoute("POST", "refresh-token", c -> refresh(s, string(c.bodyObject(), "refreshToken")));
        b.openRoute("POST", "update-legacy-token", c -> StubBackend.obj("tokenModel",
                refresh(s, string(c.bodyObject(), "refreshToken"))));
        b.route("GET", "logout", c -> {
            s.revoke(c.header("Authorization"));
            s.list("devices").remove(s.find("devices", "deviceId", c.header("deviceId")));
            return null;
        });

        // hub, style, permissions, menus, terms
        b.route("GET", "hub", c -> s.hub());
        b.route("GET", "ui", c -> s.data.get("style"));
        b.route("GET", "user/apppermission", c -> {
            // the seed's permissions; a seed user's deniedPermissions are not allowed to that user
            JsonObject permissions = s.data.getAsJsonObject("permissions").deepCopy();
            JsonObject user = s.user(c.userId);
            if (user != null && user.has("deniedPermissions"))
                for (JsonElement key : user.getAsJsonArray("deniedPermissions")) permissions.getAsJsonObject(key.getAsString()).addProperty("isAllowed", false);
            return permissions;
        });
        b.route("GET", "menu", c -> s.list("menus"));
        b.route("GET", "menu/details/{uuid}", c -> {
            JsonObject menu = s.find("menus", "uuid", c.path.get("uuid"));
            if (menu == null) throw new Call.Refusal(404, "Menu not found");
            return menu;
        });
        b.route("GET", "menu/badges", c -> {
            // unread notifications count on each menu that lists their content's type
            JsonArray badges = new JsonArray();
            for (JsonElement m : s.list("menus")) {
                int count = 0;
                for (JsonElement n : s.list("notifications")) {
                    JsonObject item = s.find("content", "id", n.getAsJsonObject().get("contentId"));
                    if (n.getAsJsonObject().get("userId").getAsInt() == c.userId && !n.getAsJsonObject().get("isRead").getAsBoolean()
                            && item != null && item.get("type").equals(m.getAsJsonObject().get("type"))) count++;
                }
                badges.add(StubBackend.obj("menuId", m.getAsJsonObject().get("id"), "count", count));
            }
            return badges;
        });
        b.route("GET", "tos", c -> terms(s, c.userId));
        b.route("POST", "tos/{id}", c -> {
            if (c.pathInt("id") != s.data.getAsJsonObject("tos").get("id").getAsInt())
                throw new Call.Refusal(409, "These terms of service are no longer current");
            if (!s.list("tosAcceptedBy").contains(new JsonPrimitive(c.userId))) s.list("tosAcceptedBy").add(c.userId);
            return terms(s, c.userId);
        });
        b.route("GET", "hub/app-referral", c -> s.data.get("referral"));
        b.openRoute("GET", "hub/app-update", c -> {
            JsonObject hub = s.hub();
            String domain = c.query("domain");
            if (domain == null || !(domain.equalsIgnoreCase(hub.get("key").getAsString()) || domain.equalsIgnoreCase(hub.get("tenantSubdomain").getAsString())))
                throw new Call.Refusal(404, "Unknown hub");
            return s.data.get("appUpdate");
        });
        b.openRoute("GET", "hub-language", c -> s.data.getAsJsonObject("style").get("languages"));

        // device, time zone, language, password, activity, key request
        b.route("POST", "hub/user/register-device", c -> {
            JsonObject device = c.bodyObject();
            if (string(device, "token") == null || string(device, "deviceId") == null)
                throw new Call.Refusal(400, "deviceId and token are required");
            s.list("devices").remove(s.find("devices", "deviceId", string(device, "deviceId")));
            device.addProperty("userId", c.userId);
            s.list("devices").add(device);
            return device;
        });
        b.route("DELETE", "hub/user/device", c -> {
            JsonObject device = s.find("devices", "deviceId", string(c.bodyObject(), "deviceId"));
            if (device == null) throw new Call.Refusal(404, "Device not registered");
            s.list("devices").remove(device);
            return device;
        });
        b.route("PATCH", "user/timezone", c -> {
            String zone = string(c.bodyObject(), "timeZone");
            if (zone == null) throw new Call.Refusal(400, "timeZone is required");
            c.user().addProperty("timeZone", zone);
            return s.publicUser(c.userId);
        });
        b.route("PUT", "user/reset-password", c -> {
            JsonObject body = c.bodyObject();
            String next = string(body, "newPassword");
            if (!c.user().get("password").getAsString().equals(string(body, "oldPassword")))
                throw new Call.Refusal(400, "The old password is wrong");
            if (next == null || next.length() < 6) throw new Call.Refusal(400, "The new password needs at least 6 characters");
            if (!next.equals(string(body, "confirmPassword"))) throw new Call.Refusal(400, "The passwords don't match");
            c.user().addProperty("password", next);
            return null;
        });
        b.openRoute("POST", "support", c -> {
            JsonObject request = c.bodyObject();
            String email = string(request, "email");
            if (email == null || !email.contains("@")) throw new Call.Refusal(400, "A valid email is required");
            s.list("keyRequests").add(request);
            return null;
        });
        b.route("POST", "user/activity", c -> {
            JsonArray records = c.body().isJsonArray() ? c.body().getAsJsonArray() : new JsonArray();
            for (JsonElement r : records) {
                r.getAsJsonObject().addProperty("userId", c.userId);
                s.list("activities").add(r);
            }
            return records;
        });
        b.route("GET", "user/notification-permission", c -> c.user().has("notificationPermission")
                ? c.user().get("notificationPermission") : new JsonObject());
        b.route("POST", "user/notification-permission", c -> {
            c.user().add("notificationPermission", c.bodyObject());
            return c.bodyObject();
        });
        b.route("PATCH", "user/{langCode}", c -> {
            c.user().addProperty("langCode", c.path.get("langCode"));
            c.user().addProperty("language", c.path.get("langCode"));
            return s.publicUser(c.userId);
        });
        b.route("GET", "user/{userId}", c -> {
            JsonObject user = s.find("users", "id", c.path.get("userId"));
            if (user == null) user = s.find("users", "uuid", c.path.get("userId"));
            if (user == null) throw new Call.Refusal(404, "User not found");
            JsonObject profile = s.publicUser(user);
            profile.add("userId", user.get("id"));
            // the profile shows the user's fields as attributes: the email, and the badge barcode of the user's uuid
            JsonArray attributes = new JsonArray();
            attributes.add(StubBackend.obj("id", 1, "key", "email", "label", "Email", "type", "EMAIL", "value", user.get("email").getAsString()));
            attributes.add(StubBackend.obj("id", 2, "key", "badge", "label", "Badge", "type", "BARCODE", "value", user.get("uuid").getAsString()));
            profile.add("profileAttributes", attributes);
            // which of the user's posts, people and recognitions others see on the profile: the features the hub's permissions show
            JsonObject shown = s.data.getAsJsonObject("permissions"), visible = new JsonObject();
            for (String[] f : new String[][]{{"isPostsVisible", "postsPermission"}, {"isPeopleVisible", "peoplePermission"}, {"isRecognitionVisible", "recognitionPermission"}})
                visible.addProperty(f[0], shown.has(f[1]) && shown.getAsJsonObject(f[1]).get("isVisible").getAsBoolean());
            profile.add("permissions", visible);
            return profile;
        });

        // public (signed-out) hub style, terms and news, for the hub named by the tenant header
        b.openRoute("GET", "pub/hub", c -> {
            tenant(s, c);
            JsonObject style = s.data.getAsJsonObject("style");
            JsonObject colors = new JsonObject();
            for (Map.Entry<String, JsonElement> e : style.entrySet()) {
                if (e.getKey().endsWith("Color")) colors.add(e.getKey(), e.getValue());
            }
            return StubBackend.obj("name", s.hub().get("name"), "logo", style.get("logo"), "colors", colors,
                    "background", StubBackend.obj("images", style.get("backgroundImages")),
                    "languages", style.get("languages"), "about", style.get("about"));
        });
        b.openRoute("GET", "pub/tos", c -> {
            tenant(s, c);
            return s.data.get("tos");
        });
        b.openRoute("GET", "pub/content/posts", c -> {
            tenant(s, c);
            JsonArray posts = new JsonArray();
            for (JsonElement e : s.list("content")) {
                if (e.getAsJsonObject().get("isPublic").getAsBoolean()) posts.add(ContentRoutes.view(s, e.getAsJsonObject(), null));
            }
            return c.page(posts);
        });
        b.openRoute("GET", "pub/content/posts/{uuid}", c -> {
            tenant(s, c);
            JsonObject item = s.find("content", "uuid", c.path.get("uuid"));
            if (item == null || !item.get("isPublic").getAsBoolean()) throw new Call.Refusal(404, "Content not found");
            return ContentRoutes.view(s, item, null);
        });
    }

    /** The hub's domain settings for its access key (case-insensitive), or a refusal. */
    private static JsonObject domain(StubBackend b, String key) {
        JsonObject hub = b.store.hub();
        if (key == null || !hub.get("key").getAsString().equalsIgnoreCase(key.trim()))
            throw new Call.Refusal(404, "Invalid access key");
        String host = b.baseUrl().replaceFirst("^http://", "").replaceAll("/$", "");
        String chatHost = b.socketUrl().replaceFirst("^http://", "").replaceAll("/$", "");
        return StubBackend.obj("key", hub.get("key"), "tenant", hub.get("tenantSubdomain"), "tenantSubdomain", hub.get("tenantSubdomain"),
                "apiDomain", host, "chatDomain", chatHost, "loginUrl", b.baseUrl() + "auth/login");
    }

    private static void tenant(Store s, Call c) {
        if (!s.hub().get("tenantSubdomain").getAsString().equals(c.header("tenant")))
            throw new Call.Refusal(404, "Unknown tenant");
    }

    private static JsonObject terms(Store s, int userId) {
        JsonObject tos = s.data.getAsJsonObject("tos");
        return StubBackend.obj("id", tos.get("id"), "content", tos.get("content"),
                "updatedOn", tos.get("updatedOn"), "isAccepted", s.list("tosAcceptedBy").contains(new JsonPrimitive(userId)));
    }

    private static JsonObject refresh(Store s, String refreshToken) {
        Integer userId = s.spendRefreshToken(refreshToken);
        if (userId == null) throw new Call.Refusal(401, "Invalid refresh token");
        return s.issueTokens(s.user(userId));
    }

    /** Checks the form's email and password against the users; success hands the tokens to the app's bridge. */
    private static Object login(Call c) {
        Map<String, List<String>> form = new HashMap<>();
        Call.parseForm(c.rawBody, form);
        String email = form.getOrDefault("email", new ArrayList<>(List.of(""))).get(0).trim();
        String password = form.getOrDefault("password", new ArrayList<>(List.of(""))).get(0);
        JsonObject user = null;
        for (JsonElement e : c.store.list("users")) {
            if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) user = e.getAsJsonObject();
        }
        if (user == null || !user.get("password").getAsString().equals(password)) {
            return loginPage(c, 401, "Invalid email or password");
        }
        return tokenPage(c.store.issueTokens(user));
    }

    /** The super-user form: a live access token of a user signs that user in on this device. */
    private static Object superUserLogin(Call c) {
        Integer userId = c.store.userOfAccessToken(c.query("token"));
        if (userId == null) return new StubBackend.Html(401, page("<p class=error>Invalid or expired token</p>"));
        return tokenPage(c.store.issueTokens(c.store.user(userId)));
    }

    private static StubBackend.Html tokenPage(JsonObject tokens) {
        return new StubBackend.Html(200, page("<p>Signed in.</p><script>postMessage.postMessage('"
                + tokens.toString().replace("'", "\\'") + "');</script>"));
    }

    private static StubBackend.Html loginPage(Call c, int status, String error) {
        String action = "login" + (c.query.isEmpty() ? "" : "?" + queryString(c));
        String close = "true".equals(c.query("showClose"))
                ? "<button type=button onclick=\"postMessage.postMessage('{&quot;close&quot;:true}')\">Close</button>" : "";
        return new StubBackend.Html(status, page("<h3>Sign in</h3>"
                + (error.isEmpty() ? "" : "<p class=error>" + error + "</p>")
                + "<form method=post action=\"" + action + "\">"
                + "<input name=email type=email placeholder=Email><input name=password type=password placeholder=Password>"
                + "<button type=submit>Sign in</button>" + close + "</form>"));
    }

    private static String queryString(Call c) {
        StringBuilder q = new StringBuilder();
        c.query.forEach((k, vs) -> vs.forEach(v -> q.append(q.length() == 0 ? "" : "&")
                .append(java.net.URLEncoder.encode(k, java.nio.charset.StandardCharsets.UTF_8)).append('=')
                .append(java.net.URLEncoder.encode(v, java.nio.charset.StandardCharsets.UTF_8))));
        return q.toString().replace("\"", "&quot;");
    }

    private static String page(String body) {
        return "<!DOCTYPE html><html><head><meta name=viewport content=\"width=device-width\">"
                + "<style>input,button{display:block;margin:8px 0;width:100%}.error{color:#C62828}</style></head><body>"
                + body + "</body></html>";
    }

    static String string(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }
}
