// Stand-in for the app's backend (REST + chat socket) for runs and tests here: the profile and
// users endpoints (leaderboard ranking, its periods and the activities that earn its points;
// user groups).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class UserRoutes {

    private UserRoutes() {
    }

    static void register(StubBackend b) {
        Store s = b.store;

        // the hub's key for the personal profile values a profile save encrypts (one per hub)
        b.route("GET", "hub/encryption", c -> StubBackend.obj("key", s.hub().get("key").getAsString() + "-" + s.hub().get("id").getAsInt()));

        // a leaderboard ranks everyone by points, a page at a time; a period (cycle) ranks the same way
        b.route("GET", "leaderboard/{id}", c -> StubBackend.obj("items", c.page(ranking(s, board(s, c.pathInt("id")))).items));
        b.route("GET", "leaderboard/{id}/list/{cycle}", c -> StubBackend.obj("items", c.page(ranking(s, period(s, c.pathInt("id"), c.pathInt("cycle")))).items));
        b.route("GET", "leaderboard/{id}/list", c -> StubBackend.obj("periods", c.page(board(s, c.pathInt("id")).getAsJsonArray("periods")).items));
        // the ways to earn points on it; a board of type 1 counts no points
        b.route("GET", "leaderboard/{id}/activities", c -> StubBackend.obj("type", board(s, c.pathInt("id")).get("type"), "activities", s.list("pointActivities")));

        // the user groups whose name holds the search text, a page at a time
        b.route("GET", "usergroup", c -> {
            String search = c.query("search") == null ? "" : c.query("search").toLowerCase();
            JsonArray groups = new JsonArray();
            for (JsonElement e : s.list("userGroups")) {
                if (e.getAsJsonObject().get("name").getAsString().toLowerCase().contains(search)) groups.add(e);
            }
            return c.page(groups);
        });

        // a user's ("userId", else the caller's) posts as feed rows, a page ("page", from 0) at a time; "year" and "month" (1-12) narrow them to one month
        b.route("GET", "feed/user", c -> {
            JsonArray rows = new JsonArray();
            int author = c.queryInt("userId", c.userId);
            String month = c.query("year") == null ? "" : c.query("year") + "-" + String.format("%02d", c.queryInt("month", 0));
            for (JsonElement e : s.list("content")) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("authorId").getAsInt() == author && item.get("postedDate").getAsString().startsWith(month)) {
                    rows.add(StubBackend.obj("type", item.get("type").getAsString(), "data", ContentRoutes.view(s, item, c.userId)));
                }
            }
            return new Call.Page(rows, c.queryInt("page", 0) * 20, 20);
        });
    }

    static JsonObject board(Store s, int id) {
        JsonObject board = s.find("leaderboards", "id", id);
        if (board == null) throw new Call.Refusal(404, "No leaderboard " + id);
        return board;
    }

    static JsonObject period(Store s, int id, int cycle) {
        for (JsonElement e : board(s, id).getAsJsonArray("periods")) {
            if (e.getAsJsonObject().get("id").getAsInt() == cycle) return e.getAsJsonObject();
        }
        throw new Call.Refusal(404, "No period " + cycle);
    }

    /** Users by points, highest first, each with its rank. */
    static JsonArray ranking(Store s, JsonObject boardOrPeriod) {
        java.util.List<JsonObject> users = new java.util.ArrayList<>();
        for (JsonElement e : s.list("users")) users.add(s.publicUser(e.getAsJsonObject()));
        users.sort((a, b2) -> b2.get("points").getAsInt() - a.get("points").getAsInt());
        JsonArray ranked = new JsonArray();
        for (JsonObject u : users) {
            u.addProperty("rank", ranked.size() + 1);
            ranked.add(u);
        }
        return ranked;
    }
}
