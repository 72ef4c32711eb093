// Stand-in for the app's backend (REST + chat socket) for runs and tests here: the content-detail
// endpoints beside ContentRoutes (translate a comment, flag content or a comment, approve or reject
// an item) and the lists the content screens page through (categories, recognition types, a user's recognitions).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CommentRoutes {

    private CommentRoutes() {
    }

    static void register(StubBackend b) {
        Store s = b.store;

        // no translation service here: the comment's text comes back marked with the asked language, e.g. "[de] Hello",
        // with its author's language as the source
        b.route("GET", "content/{contentId}/comment/{commentId}/translate", c -> {
            JsonObject comment = s.find("comments", "id", c.path.get("commentId"));
            if (comment == null) throw new Call.Refusal(404, "Comment not found");
            JsonObject author = s.user(comment.get("userId").getAsInt());
            return StubBackend.obj("translatedText", "[" + c.query("langCode") + "] " + StartRoutes.string(comment, "text"), "status", 1,
                    "sourceLanguage", author.has("langCode") ? author.get("langCode") : null);
        });

        // flags: type 2 a comment, 4 a reply, 3 a user, any other a content item; a user flags a thing once
        b.route("POST", "flag/{id}", c -> {
            int type = c.bodyObject().has("type") ? c.bodyObject().get("type").getAsInt() : 0;
            boolean comment = type == 2 || type == 4;
            if (type == 3) return flagUser(s, c);
            JsonObject target = s.find(comment ? "comments" : "content", "id", c.path.get("id"));
            if (target == null) throw new Call.Refusal(404, comment ? "Comment not found" : "Content not found");
            String key = (comment ? "c" : "i") + target.get("id") + ":" + c.userId;
            if (s.find("flags", "key", key) != null) throw new Call.Refusal(409, "Already flagged");
            s.list("flags").add(StubBackend.obj("key", key, "userId", c.userId, "type", type,
                    "comment", c.bodyObject().get("comment")));
            JsonObject v = comment ? target.deepCopy() : ContentRoutes.view(s, target, c.userId);
            v.addProperty("isFlagged", true);
            return v;
        });

        // a reviewer's decision on a submitted item: 1 approved, 2 rejected
        b.route("PATCH", "admin/content/{id}/status", c -> {
            JsonObject item = s.find("content", "id", c.path.get("id"));
            if (item == null) throw new Call.Refusal(404, "Content not found");
            if (!c.user().get("isAdmin").getAsBoolean()) throw new Call.Refusal(403, "Not a reviewer");
            item.add("approvalStatus", c.body());
            item.addProperty("reviewerId", c.userId);
            return ContentRoutes.view(s, item, c.userId);
        });

        b.route("GET", "content-category", c -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("categories")) {
                if (c.query("type") == null || e.getAsJsonObject().get("type").getAsString().equals(c.query("type"))) found.add(e);
            }
            return found;
        });

        // recognition templates: by type (0: all), name search, and whether the caller may give them
        b.route("GET", "recognition-type", c -> {
            JsonArray found = new JsonArray();
            String search = c.query("search") == null ? "" : c.query("search").trim().toLowerCase();
            for (JsonElement e : s.list("recognitionTypes")) {
                JsonObject t = e.getAsJsonObject();
                if ((c.queryInt("type", 0) == 0 || t.get("type").getAsInt() == c.queryInt("type", 0))
                        && t.get("name").getAsString().toLowerCase().contains(search)
                        && (c.queryInt("canSubmit", 0) == 0 || !t.get("isAdminOnly").getAsBoolean() || c.user().get("isAdmin").getAsBoolean())) {
                    found.add(t);
                }
            }
            return c.page(found);
        });
        // one user's recognitions: filter 2 the ones they received, 1 the ones they gave; private ones only to those involved
        b.route("GET", "recognition/user/{userId}", c -> {
            int userId = c.pathInt("userId");
            JsonArray found = new JsonArray();
            for (int i = s.list("content").size() - 1; i >= 0; i--) {
                JsonObject item = s.list("content").get(i).getAsJsonObject();
                if (item.get("type").getAsInt() != 7) continue;
                boolean received = false, seen = item.get("authorId").getAsInt() == c.userId;
                for (JsonElement u : item.getAsJsonArray("recognizedUsers")) {
                    received |= u.getAsJsonObject().get("id").getAsInt() == userId;
                    seen |= u.getAsJsonObject().get("id").getAsInt() == c.userId;
                }
                boolean given = item.get("authorId").getAsInt() == userId;
                if (("1".equals(c.query("filter")) ? given : received) && (seen || !item.get("isPrivate").getAsBoolean()))
                    found.add(ContentRoutes.view(s, item, c.userId));
            }
            return c.page(found);
        });
        b.route("GET", "recognition-type/{id}", c -> {
            JsonObject t = s.find("recognitionTypes", "id", c.path.get("id"));
            if (t == null) throw new Call.Refusal(404, "Recognition type not found");
            return t;
        });
    }

    /** A flagged user: recorded once per flagger, and shown flagged to them. */
    private static JsonObject flagUser(Store s, Call c) {
        JsonObject user = s.find("users", "id", c.path.get("id"));
        if (user == null) throw new Call.Refusal(404, "User not found");
        String key = "u" + user.get("id") + ":" + c.userId;
        if (s.find("flags", "key", key) != null) throw new Call.Refusal(409, "Already flagged");
        s.list("flags").add(StubBackend.obj("key", key, "userId", c.userId, "type", 3, "comment", c.bodyObject().get("comment")));
        JsonObject v = s.publicUser(user);
        v.addProperty("isFlagged", true);
        return v;
    }
}
