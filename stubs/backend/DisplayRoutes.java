// Stand-in for the app's backend (REST + chat socket) for runs and tests here: the hub displays'
// endpoints (creating a display, the filtered, paged display list, re-enabling, pairing with the
// token a display shows, and the socket logout and re-login of a display).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class DisplayRoutes {

    private DisplayRoutes() {
    }

    static void register(StubBackend b) {
        Store s = b.store;

        // a new display waits to be paired with the token its screen will show
        b.route("POST", "display", c -> {
            JsonObject request = c.bodyObject();
            JsonObject location = s.find("locations", "id", request.get("locationId"));
            if (location == null || s.find("displaySettings", "id", request.get("hubDisplaySettingId")) == null) {
                throw new Call.Refusal(400, "Unknown location or display setting");
            }
            int id = s.newId();
            JsonObject display = StubBackend.obj("id", id, "name", request.get("displayName"), "deviceId", "dev-" + id,
                    "deviceType", "d", "loginToken", "PAIR" + id, "status", "VERIFY_AUTHENTICATION", "connected", false,
                    "enabled", request.has("isEnabled") && request.get("isEnabled").getAsBoolean(), "requiresAuth", false,
                    "locationId", location.get("id"), "locationName", location.get("name"),
                    "settingId", request.get("hubDisplaySettingId"), "groupIds", request.get("hubDisplayGroupIds"),
                    "timezone", request.get("timeZone"));
            s.list("displays").add(display);
            return shown(display);
        });

        // the body's offset counts pages of "limit" displays
        b.route("POST", "display/list", c -> {
            JsonObject filter = c.bodyObject();
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("displays")) {
                if (matches(e.getAsJsonObject(), filter)) found.add(shown(e.getAsJsonObject()));
            }
            // no display found is an unsuccessful answer, which the app shows as its empty message
            if (found.size() == 0) return new StubBackend.Html(200, Call.failure(200, "No displays found").toString());
            int limit = has(filter, "limit") ? filter.get("limit").getAsInt() : 25;
            int page = has(filter, "offset") ? filter.get("offset").getAsInt() : 0;
            return new Call.Page(found, page * limit, limit);
        });

        b.route("PUT", "display/enabled", c -> {
            JsonObject request = c.bodyObject();
            JsonArray changed = new JsonArray();
            for (JsonElement id : request.getAsJsonArray("ids")) {
                JsonObject display = display(s, id.getAsInt());
                display.addProperty("enabled", request.get("isEnabled").getAsBoolean());
                changed.add(shown(display));
            }
            return changed;
        });

        // pairing: the token must be the one the display shows; re-pairing a paired display wants a confirmation
        b.route("POST", "display/token/{id}", c -> {
            JsonObject display = display(s, c.pathInt("id"));
            JsonObject request = c.bodyObject();
            if (!display.get("loginToken").getAsString().equalsIgnoreCase(request.get("loginToken").getAsString())) {
                throw new Call.Refusal(400, "Invalid login token");
            }
            if ("AUTHENTICATED".equals(display.get("status").getAsString()) && request.get("showWarning").getAsBoolean()) {
                // error code 105: the app asks the user and sends again with showWarning false
                JsonObject warning = Call.failure(409, display.get("name").getAsString() + " is already authenticated. Authenticate it again?");
                warning.addProperty("errorCode", 105);
                return new StubBackend.Html(409, warning.toString());
            }
            display.addProperty("status", "AUTHENTICATED");
            return shown(display);
        });

        b.route("POST", "display/socket/logout", c -> socketLogin(s, c.bodyObject(), "NOT_AUTHENTICATED"));
        b.route("POST", "display/socket/relogin", c -> socketLogin(s, c.bodyObject(), "AUTHENTICATED"));
    }

    /** A logout or re-login reaches a connected display of that id and device; the answer acknowledges it. */
    private static JsonObject socketLogin(Store s, JsonObject request, String status) {
        JsonObject display = display(s, request.get("id").getAsInt());
        if (!display.get("deviceId").getAsString().equals(request.get("deviceId").getAsString())
                || !display.get("connected").getAsBoolean()) {
            throw new Call.Refusal(409, display.get("name").getAsString() + " is not connected");
        }
        display.addProperty("status", status);
        return StubBackend.obj("id", display.get("id"), "status", status);
    }

    private static JsonObject display(Store s, int id) {
        JsonObject display = s.find("displays", "id", id);
        if (display == null) throw new Call.Refusal(404, "No display " + id);
        return display;
    }

    /** A display as the app sees it: without the token it shows on its screen. */
    private static JsonObject shown(JsonObject display) {
        JsonObject copy = display.deepCopy();
        copy.remove("loginToken");
        return copy;
    }

    private static boolean matches(JsonObject d, JsonObject f) {
        if (has(f, "search") && !d.get("name").getAsString().toLowerCase().contains(f.get("search").getAsString().toLowerCase())) return false;
        if (has(f, "authenticated") && f.get("authenticated").getAsBoolean() != "AUTHENTICATED".equals(d.get("status").getAsString())) return false;
        if (has(f, "connected") && f.get("connected").getAsBoolean() != d.get("connected").getAsBoolean()) return false;
        if (has(f, "enabled") && f.get("enabled").getAsBoolean() != d.get("enabled").getAsBoolean()) return false;
        if (has(f, "locationIds") && !f.getAsJsonArray("locationIds").contains(d.get("locationId"))) return false;
        return !has(f, "settingIds") || f.getAsJsonArray("settingIds").contains(d.get("settingId"));
    }

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }
}
