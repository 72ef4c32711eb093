// Stand-in for the app's backend (REST + chat socket) for runs and tests here: the social feed's
// endpoints (create, edit, read and list posts, channel subscription). A post is kept in the
// content list (type "social"), so likes, shares, bookmarks and flags go through the content routes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SocialRoutes {

    private SocialRoutes() {
    }

    static void register(StubBackend b) {
        Store s = b.store;

        b.route("POST", "social/posts", c -> {
            JsonObject post = c.bodyObject();
            if (!post.has("rawText") || post.get("rawText").getAsString().trim().isEmpty()) throw new Call.Refusal(400, "A post needs text");
            int id = s.newId();
            post.addProperty("id", id);
            post.addProperty("uuid", "s-" + id);
            post.addProperty("type", "social");
            post.addProperty("authorId", c.userId);
            // a post with a schedule waits for its time (status 5, as the post editor reads it); others are published (1)
            post.addProperty("postStatus", post.has("scheduledAt") ? 5 : 1);
            s.list("content").add(post);
            return view(s, post, c.userId);
        });
        b.route("PUT", "social/posts/{id}", c -> {
            JsonObject post = post(s, c.path.get("id"));
            if (post.get("authorId").getAsInt() != c.userId) throw new Call.Refusal(403, "Not your post");
            for (String k : c.bodyObject().keySet()) {
                if (!java.util.Arrays.asList("id", "uuid", "type", "authorId").contains(k)) post.add(k, c.bodyObject().get(k));
            }
            if (post.has("scheduledAt")) post.addProperty("postStatus", 5);
            return view(s, post, c.userId);
        });
        b.route("GET", "social/posts/{id}", c -> view(s, post(s, c.path.get("id")), c.userId));
        // published posts of the channels asked for (socialChannelIds, comma-separated; else all): newest first (sort 3,
        // or none), most liked first (1), featured first (2)
        b.route("GET", "social/posts", c -> {
            String channels = c.query("socialChannelIds");
            java.util.List<JsonObject> posts = new java.util.ArrayList<>();
            for (int i = s.list("content").size() - 1; i >= 0; i--) {
                JsonObject item = s.list("content").get(i).getAsJsonObject();
                if (!"social".equals(item.get("type").getAsString()) || item.get("postStatus").getAsInt() != 1) continue;
                if (channels != null && !java.util.Arrays.asList(channels.split(",")).contains(item.has("socialChannelId") ? item.get("socialChannelId").getAsString() : "")) continue;
                posts.add(view(s, item, c.userId));
            }
            if ("1".equals(c.query("sort"))) posts.sort(java.util.Comparator.comparingInt(p -> -p.get("likeCount").getAsInt()));
            if ("2".equals(c.query("sort"))) posts.sort(java.util.Comparator.comparing(p -> !(p.has("isFeatured") && p.get("isFeatured").getAsBoolean())));
            JsonArray sorted = new JsonArray();
            posts.forEach(sorted::add);
            return c.page(sorted);
        });
        b.route("POST", "social/channels/{channel_id}/subscribe", c -> {
            JsonObject channel = s.find("channels", "id", c.pathInt("channel_id"));
            if (channel == null) throw new Call.Refusal(404, "No channel " + c.path.get("channel_id"));
            JsonObject answer = channel.deepCopy();
            answer.addProperty("subscribed", c.bodyObject().has("subscribe") && c.bodyObject().get("subscribe").getAsBoolean());
            return answer;
        });
    }

    static JsonObject post(Store s, String id) {
        for (JsonElement e : s.list("content")) {
            JsonObject item = e.getAsJsonObject();
            if ("social".equals(item.get("type").getAsString()) && item.get("id").getAsString().equals(id)) return item;
        }
        throw new Call.Refusal(404, "No post " + id);
    }

    /** A post as its reader sees it (likes, bookmarks and counts, as for content), with its channel and whether the reader flagged it. */
    static JsonObject view(Store s, JsonObject post, Integer userId) {
        JsonObject v = ContentRoutes.view(s, post, userId);
        JsonObject channel = post.has("socialChannelId") ? s.find("channels", "id", post.get("socialChannelId")) : null;
        if (channel != null) {
            v.add("socialChannel", channel.deepCopy());
            v.getAsJsonObject("socialChannel").remove("members");
        }
        v.addProperty("isFlagged", s.find("flags", "key", "i" + post.get("id") + ":" + userId) != null);
        return v;
    }
}
