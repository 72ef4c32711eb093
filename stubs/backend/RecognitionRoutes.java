// Stand-in for the app's backend (REST + chat socket) for runs and tests here: giving a
// recognition (the giver's budget, the post itself, which then
// stands in the content lists and feeds) and the audience pickers of the admin post options
// (user segments, display groups).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;

final class RecognitionRoutes {

    private RecognitionRoutes() {
    }

    static void register(StubBackend b) {
        Store s = b.store;

        // the hub's recognition rules, with the caller's own points as the budget
        b.route("GET", "recognition/user/config", c -> {
            JsonObject config = s.data.getAsJsonObject("recognitionConfig").deepCopy();
            config.addProperty("availablePoints", c.user().get("points").getAsInt());
            return config;
        });

        // a recognition: recipients, a type, points within the giver's budget; it becomes a feed item
        b.route("POST", "recognition", c -> {
            JsonObject body = c.bodyObject();
            JsonObject giver = c.user();
            JsonArray userIds = body.has("userIds") ? body.getAsJsonArray("userIds") : new JsonArray();
            if (userIds.size() == 0) throw new Call.Refusal(422, "Pick at least one person to recognize");
            JsonObject type = s.find("recognitionTypes", "id", body.has("recognitionId") ? body.get("recognitionId") : "");
            if (type == null) throw new Call.Refusal(404, "Recognition type not found");
            int points = body.has("points") ? body.get("points").getAsInt() : 0;
            int cost = points * userIds.size();
            if (cost > giver.get("points").getAsInt()) throw new Call.Refusal(422, "Not enough points");
            JsonArray recipients = new JsonArray();
            for (JsonElement id : userIds) {
                JsonObject user = s.find("users", "id", id);
                if (user == null) throw new Call.Refusal(404, "User not found");
                recipients.add(user);
            }
            giver.addProperty("points", giver.get("points").getAsInt() - cost);
            JsonArray shown = new JsonArray();
            for (JsonElement e : recipients) {
                JsonObject user = e.getAsJsonObject();
                user.addProperty("points", user.get("points").getAsInt() + points);
                shown.add(s.publicUser(user));
            }
            boolean isPrivate = body.has("isPrivate") && body.get("isPrivate").getAsBoolean();
            int id = s.newId();
            JsonObject item = StubBackend.obj("id", id, "uuid", "r-" + id, "type", 7,
                    "title", type.get("name"), "description", body.get("description"), "authorId", c.userId,
                    "postedDate", Store.now(), "isPublic", !isPrivate, "isPrivate", isPrivate,
                    "recognitionTypeId", type.get("id"), "points", points, "recognizedUsers", shown,
                    "categoryIds", body.get("categoryIds"), "mediaIds", body.get("mediaIds"),
                    "imageId", body.get("imageId"), "videoId", body.get("videoId"));
            s.list("content").add(item);
            return ContentRoutes.view(s, item, c.userId);
        });

        // the recognitions the caller may see (public ones, and private ones they gave or got), newest
        // first: as content and as feed rows, the rows narrowed to the given recognition types
        b.route("GET", "recognition", c -> c.page(recognitions(s, c.userId, null)));
        b.route("GET", "feed/recognitions", c -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : recognitions(s, c.userId, c.query.get("recognitionTypeIds"))) {
                rows.add(StubBackend.obj("type", 7, "data", e));
            }
            return c.page(rows);
        });

        // user segments: active ones (status=1) or all, name search, paged
        b.route("GET", "usersegment", c -> {
            String search = c.query("search") == null ? "" : c.query("search").trim().toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("userSegments")) {
                JsonObject segment = e.getAsJsonObject();
                if (segment.get("name").getAsString().toLowerCase().contains(search)
                        && (c.query("status") == null || segment.get("status").getAsBoolean() == "1".equals(c.query("status")))) {
                    found.add(segment);
                }
            }
            return c.page(found);
        });

        // display groups: name search from the body, paged by the query's offset and limit
        b.route("POST", "display/group/list", c -> {
            JsonElement text = c.bodyObject().get("search");
            String search = text == null || text.isJsonNull() ? "" : text.getAsString().trim().toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("displayGroups")) {
                if (e.getAsJsonObject().get("name").getAsString().toLowerCase().contains(search)) found.add(e);
            }
            return c.page(found);
        });
    }

    /** The recognition part of the feeds' poll: how many recognitions the caller may see were posted after the request's date (the newest the tab shows). */
    static JsonObject poll(Store s, JsonObject request, int userId) {
        if (!request.has("recognition") || request.get("recognition").isJsonNull()) return null;
        JsonObject asked = request.getAsJsonObject("recognition");
        Instant since = asked.has("date") ? Instant.parse(asked.get("date").getAsString()) : Instant.now();
        int count = 0;
        for (JsonElement e : recognitions(s, userId, null)) {
            if (Instant.parse(e.getAsJsonObject().get("postedDate").getAsString()).isAfter(since)) count++;
        }
        return StubBackend.obj("newItems", count > 0, "changes", false, "count", count);
    }

    private static JsonArray recognitions(Store s, int userId, java.util.List<String> typeIds) {
        JsonArray found = new JsonArray();
        for (int i = s.list("content").size() - 1; i >= 0; i--) {
            JsonObject item = s.list("content").get(i).getAsJsonObject();
            if (!"7".equals(item.get("type").getAsString())) continue; // social posts are typed "social"
            boolean mine = item.get("authorId").getAsInt() == userId;
            for (JsonElement u : item.getAsJsonArray("recognizedUsers")) mine |= u.getAsJsonObject().get("id").getAsInt() == userId;
            if (!item.get("isPrivate").getAsBoolean() || mine) {
                if (typeIds == null || typeIds.isEmpty() || typeIds.contains(item.get("recognitionTypeId").getAsString())) {
                    // a feed row carries its comments: tapping them opens the thread at the first
                    JsonObject row = ContentRoutes.view(s, item, userId);
                    row.add("comments", ContentRoutes.comments(s, item.get("id").getAsInt(), userId));
                    found.add(row);
                }
            }
        }
        return found;
    }
}
