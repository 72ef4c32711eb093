// Stand-in for the app's backend (REST + chat socket) for runs and tests here: the dashboard's
// endpoints (content and feed, likes, comments, bookmarks, events, notifications, rewards, surveys,
// a product by its barcode).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class ContentRoutes {

    private ContentRoutes() {
    }

    static void register(StubBackend b) {
        Store s = b.store;

        // content lists, details and the feeds
        b.route("GET", "content", c -> c.page(contentOfType(s, c, listed(c.query("type")))));
        b.route("POST", "content", c -> {
            // a post of the content composer: its text and categories, published at once
            JsonObject body = c.bodyObject();
            int id = s.newId();
            JsonObject item = StubBackend.obj("id", id, "uuid", "c-" + id, "type", body.get("contentType"), "title", "",
                    "description", body.get("description"), "authorId", c.userId, "postedDate", Store.now(),
                    "isPublic", !(body.has("isPrivate") && body.get("isPrivate").getAsBoolean()), "categoryIds", body.get("categoryIds"));
            s.list("content").add(item);
            return view(s, item, c.userId);
        });
        b.route("GET", "events", c -> {
            // the calendar asks for the events starting between startedOn and endedOn (ISO dates)
            JsonArray events = new JsonArray();
            for (JsonElement e : contentOfType(s, c, "2")) {
                String start = e.getAsJsonObject().get("startDate").getAsString();
                if ((c.query("startedOn") == null || start.compareTo(c.query("startedOn")) >= 0)
                        && (c.query("endedOn") == null || start.compareTo(c.query("endedOn")) <= 0)) events.add(e);
            }
            return c.page(events);
        });
        b.route("GET", "content/{contentId}", c -> view(s, item(s, c.path.get("contentId")), c.userId));
        b.route("GET", "unifiedfeed", c -> c.page(feed(contentOfType(s, c, null))));
        b.route("GET", "feed/content", c -> c.page(feed(contentOfType(s, c, null))));

        b.route("GET", "content/featured", c -> featured(s, c, listed(c.query("type"))));
        // a scanned code names a product by its barcode
        b.route("GET", "product/barcode/{code}", c -> {
            JsonObject product = s.find("products", "barcode", c.path.get("code"));
            if (product == null) throw new Call.Refusal(404, "No product with barcode " + c.path.get("code"));
            return view(s, product, c.userId);
        });
        b.route("GET", "feed/content/featured", c -> featured(s, c, null));

        // people: search, chat partners, own profile
        b.route("GET", "user", c -> {
            String ids = c.query("userIds");
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (matches(u, c.query("search")) && (ids == null || ("," + ids + ",").contains("," + u.get("id") + ","))) {
                    JsonObject v = s.publicUser(u);
                    v.add("userId", u.get("id")); // a picked user's id under the name the group requests send
                    found.add(v);
                }
            }
            return c.page(found);
        });
        b.route("GET", "chat/user", c -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("id").getAsInt() != c.userId && matches(u, c.query("search"))) {
                    JsonObject v = s.publicUser(u);
                    // the room of our 1:1 chat, when there is one
                    for (JsonElement r : s.list("rooms")) {
                        JsonObject room = r.getAsJsonObject();
                        JsonArray members = room.getAsJsonArray("participants");
                        if ("individual".equals(room.get("roomType").getAsString()) && members.contains(new JsonPrimitive(c.userId))
                                && members.contains(u.get("id"))) v.add("roomId", room.get("roomId"));
                    }
                    found.add(v);
                }
            }
            return c.page(found);
        });
        b.route("GET", "chat/list", c -> {
            // my chat partners, each with the room of our 1:1 chat
            JsonArray found = new JsonArray();
            for (JsonElement r : s.list("rooms")) {
                JsonObject room = r.getAsJsonObject();
                JsonArray members = room.getAsJsonArray("participants");
                if (!"individual".equals(room.get("roomType").getAsString()) || !members.contains(new JsonPrimitive(c.userId))) continue;
                for (JsonElement m : members) {
                    JsonObject u = s.user(m.getAsInt());
                    if (m.getAsInt() != c.userId && matches(u, c.query("search"))) {
                        JsonObject v = s.publicUser(u);
                        v.add("roomId", room.get("roomId"));
                        found.add(v);
                    }
                }
            }
            return c.page(found);
        });
        b.route("POST", "sendMessage", c -> b.chat().send(c.bodyObject(), c.userId));
        b.route("GET", "user/edit", c -> s.publicUser(c.userId));
        b.route("PUT", "user/edit", c -> {
            JsonObject user = c.user();
            for (String k : c.bodyObject().keySet()) {
                // the profile's own fields only: not id, login or points; the settings (birthday, anniversary) are kept on the user, where its profile reads them
                if (k.equals("settings")) c.bodyObject().getAsJsonObject(k).entrySet().forEach(e -> user.add(e.getKey(), e.getValue()));
                else if (!java.util.Arrays.asList("id", "uuid", "email", "password", "isAdmin", "points").contains(k)) user.add(k, c.bodyObject().get(k));
            }
            // the values sent for an attribute (one entry each) become the profile attribute's value, and its options with those value ids the selected ones
            for (JsonElement a : user.has("profileAttributes") && c.bodyObject().has("attributes") ? user.getAsJsonArray("profileAttributes") : new JsonArray()) {
                JsonArray values = new JsonArray();
                for (JsonElement e : c.bodyObject().getAsJsonArray("attributes")) {
                    if (e.getAsJsonObject().get("id").equals(a.getAsJsonObject().get("id"))) values.add(e.getAsJsonObject().get("value"));
                }
                if (values.isEmpty()) continue;
                a.getAsJsonObject().add("value", values.size() == 1 ? values.get(0) : values);
                for (JsonElement o : a.getAsJsonObject().has("options") ? a.getAsJsonObject().getAsJsonArray("options") : new JsonArray()) {
                    o.getAsJsonObject().addProperty("selected", values.contains(o.getAsJsonObject().get("valueId")));
                }
            }
            return s.publicUser(user);
        });

        // likes, acknowledgements, shares, bookmarks
        b.route("POST", "content/action/{id}/like", c -> {
            JsonObject item = item(s, c.path.get("id"));
            setMember(s.list("likes"), item.get("id").getAsInt(), c.userId, flag(c.bodyObject(), "isLiked", "liked", "like"));
            return view(s, item, c.userId);
        });
        b.route("GET", "content/action/{id}/like", c -> {
            JsonArray users = new JsonArray();
            for (int userId : members(s.list("likes"), item(s, c.path.get("id")).get("id").getAsInt())) users.add(s.publicUser(userId));
            return c.page(users);
        });
        b.route("POST", "content/action/{id}/acknowledge", c -> {
            JsonObject item = item(s, c.path.get("id"));
            setMember(s.list("acknowledgements"), item.get("id").getAsInt(), c.userId, true);
            return view(s, item, c.userId);
        });
        b.route("POST", "content/action/{id}/share", c -> {
            // a survey (form) is shared by its id as well: the Surveys list's share, with the form's public link
            JsonObject form = s.find("content", "id", c.path.get("id")) == null ? s.find("forms", "id", c.path.get("id")) : null;
            JsonObject item = form != null ? form : item(s, c.path.get("id"));
            item.addProperty("shareCount", (item.has("shareCount") ? item.get("shareCount").getAsInt() : 0) + 1);
            return StubBackend.obj("id", item.get("id"), "contentId", item.get("id"), "url", b.baseUrl() + (form != null ? "pub/forms/" : "pub/content/posts/") + item.get("uuid").getAsString(),
                    "shareCount", item.get("shareCount"));
        });
        b.route("POST", "bookmark/{id}", c -> {
            // a survey (form) is bookmarked by its id as well: the welcome screen's bookmark item
            if (s.find("content", "id", c.path.get("id")) == null && s.find("forms", "id", c.path.get("id")) != null) {
                setMember(s.list("bookmarks"), c.pathInt("id"), c.userId, flag(c.bodyObject(), "isBookmarked", "bookmarked"));
                return form(s, c.path.get("id"), c.userId);
            }
            JsonObject item = item(s, c.path.get("id"));
            setMember(s.list("bookmarks"), item.get("id").getAsInt(), c.userId, flag(c.bodyObject(), "isBookmarked", "bookmarked"));
            return view(s, item, c.userId);
        });
        b.route("GET", "bookmark", c -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : s.list("content")) {
                if (members(s.list("bookmarks"), e.getAsJsonObject().get("id").getAsInt()).contains(c.userId))
                    items.add(view(s, e.getAsJsonObject(), c.userId));
            }
            return c.page(feed(items));
        });

        // comments and replies
        b.route("GET", "content/action/{id}/comment", c -> c.page(comments(s, item(s, c.path.get("id")).get("id").getAsInt(), c.userId)));
        b.route("POST", "content/action/{id}/comment", c -> comment(s, addComment(s, c, item(s, c.path.get("id")).get("id").getAsInt(), null), c.userId));
        b.route("POST", "content/action/{contentId}/comment/{commentId}/reply", c ->
                withParent(s, comment(s, addComment(s, c, c.pathInt("contentId"), ownComment(s, c, "commentId", false).get("id").getAsInt()), c.userId), c.userId));
        b.route("PATCH", "content/action/{id}/comment/{commentId}", c -> editComment(s, c, "commentId"));
        b.route("PUT", "content/action/{contentId}/comment/{commentId}/reply/{replyId}", c -> withParent(s, editComment(s, c, "replyId"), c.userId));
        b.route("DELETE", "content/action/{id}/comment", c -> deleteComment(s, ownComment(s, c, "id", true)));
        b.route("DELETE", "content/action/comment/{commentId}/reply/{replyId}", c -> deleteComment(s, ownComment(s, c, "replyId", true)));
        b.route("GET", "content/action/comment/{commentId}/replies", c -> comment(s, ownComment(s, c, "commentId", false), c.userId));
        b.route("POST", "content/action/{contentId}/comment/{commentId}/like", c -> {
            JsonObject comment = ownComment(s, c, "commentId", false);
            setMember(s.list("commentLikes"), comment.get("id").getAsInt(), c.userId, flag(c.bodyObject(), "isLiked", "liked", "like"));
            return comment(s, comment, c.userId);
        });
        b.route("GET", "content/action/{contentId}/comment/{commentId}/like", c -> {
            JsonArray users = new JsonArray();
            for (int userId : members(s.list("commentLikes"), c.pathInt("commentId"))) users.add(s.publicUser(userId));
            return c.page(users);
        });

        // events
        b.route("POST", "content/event/{id}/rsvp", c -> {
            JsonObject event = item(s, c.path.get("id"));
            JsonObject rsvp = s.find("rsvps", "key", event.get("id") + ":" + c.userId);
            if (rsvp == null) s.list("rsvps").add(rsvp = StubBackend.obj("key", event.get("id") + ":" + c.userId,
                    "contentId", event.get("id"), "user", s.publicUser(c.userId)));
            rsvp.add("status", c.bodyObject().has("sessionState") ? c.bodyObject().get("sessionState") : c.bodyObject().has("status") ? c.bodyObject().get("status") : new JsonPrimitive(1));
            return rsvp;
        });
        b.route("GET", "content/event/{id}/rsvp", c -> {
            JsonArray attendees = new JsonArray();
            for (JsonElement e : s.list("rsvps")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("contentId").getAsInt() == c.pathInt("id") && r.get("status").getAsString().equals(String.valueOf(c.queryInt("status", 1))))
                    attendees.add(r);
            }
            return c.page(attendees);
        });

        // notifications
        b.route("GET", "notification", c -> c.page(notifications(s, c.userId)));
        b.route("GET", "notification/count", c -> {
            int unread = 0;
            for (JsonElement n : notifications(s, c.userId)) if (!n.getAsJsonObject().get("isRead").getAsBoolean()) unread++;
            return StubBackend.obj("notificationCount", unread, "chatCount", ChatServer.unreadCount(s, c.userId));
        });
        b.route("GET", "notification/{id}/feed", c -> {
            JsonObject n = s.find("notifications", "id", c.path.get("id"));
            if (n == null || n.get("userId").getAsInt() != c.userId) throw new Call.Refusal(404, "Notification not found");
            n.addProperty("isRead", true);
            // what the notification opens, as a campaign's details: no actions, its content item
            JsonArray items = new JsonArray();
            JsonObject item = s.find("content", "id", n.get("contentId"));
            if (item != null) items.add(StubBackend.obj("id", item.get("id"), "type", "content", "data", view(s, item, c.userId)));
            return StubBackend.obj("actions", new JsonArray(), "items", items, "cursor", "");
        });
        b.route("PATCH", "notification/multiple-view", c -> {
            JsonArray seen = c.body().isJsonArray() ? c.body().getAsJsonArray() : new JsonArray();
            for (JsonElement e : seen) {
                JsonObject n = s.find("notifications", "id", e.getAsJsonObject().get(
                        e.getAsJsonObject().has("notificationId") ? "notificationId" : "id"));
                if (n != null && n.get("userId").getAsInt() == c.userId) n.addProperty("isRead", true);
            }
            return seen;
        });
        b.route("DELETE", "notification/delete-all", c -> {
            JsonArray ids = c.bodyObject().has("ids") ? c.bodyObject().getAsJsonArray("ids") : null;
            JsonArray deleted = new JsonArray();
            for (JsonElement n : notifications(s, c.userId)) {
                // no ids: all of the user's notifications
                if (ids == null || ids.size() == 0 || ids.contains(n.getAsJsonObject().get("id"))) {
                    s.list("notifications").remove(n);
                    deleted.add(n.getAsJsonObject().get("id"));
                }
            }
            return StubBackend.obj("ids", deleted, "count", deleted.size());
        });

        // rewards
        b.route("GET", "reward", c -> {
            JsonArray rewards = new JsonArray();
            for (JsonElement r : s.list("rewards")) rewards.add(reward(s, r.getAsJsonObject(), c.userId));
            return c.page(rewards);
        });
        b.route("GET", "reward/{id}", c -> reward(s, rewardOf(s, c.path.get("id")), c.userId));
        b.route("POST", "reward/claim", c -> {
            JsonObject body = c.bodyObject();
            JsonObject reward = rewardOf(s, StartRoutes.string(body, "rewardId"));
            int quantity = body.has("quantity") ? body.get("quantity").getAsInt() : 1;
            int cost = reward.get("points").getAsInt() * quantity;
            JsonObject user = c.user();
            if (quantity < 1 || quantity > reward.get("maxClaimQuantity").getAsInt()) throw new Call.Refusal(400, "Invalid quantity");
            if (!reward.get("isMultipleClaimAllowed").getAsBoolean() && reward(s, reward, c.userId).get("isClaimed").getAsBoolean())
                throw new Call.Refusal(409, "Reward already claimed");
            if (quantity > reward.get("availableQuantity").getAsInt()) throw new Call.Refusal(409, "Not enough rewards left");
            if (cost > user.get("points").getAsInt()) throw new Call.Refusal(409, "Not enough points");
            reward.addProperty("availableQuantity", reward.get("availableQuantity").getAsInt() - quantity);
            user.addProperty("points", user.get("points").getAsInt() - cost);
            s.list("rewardClaims").add(StubBackend.obj("id", s.newId(), "rewardId", reward.get("id"), "userId", c.userId,
                    "quantity", quantity, "points", cost, "claimStatus", 1, "claimedDate", Store.now(),
                    "rewardName", reward.get("title"), "description", reward.get("description")));
            JsonObject claimed = reward(s, reward, c.userId); // the claimed reward, named by rewardId as the list matches it
            claimed.add("rewardId", reward.get("id"));
            claimed.addProperty("claimStatus", 1);
            return claimed;
        });
        b.route("GET", "reward/claim", c -> c.page(claims(s, c.userId)));
        b.route("GET", "reward/claim/{id}", c -> {
            JsonObject claim = s.find("rewardClaims", "id", c.path.get("id"));
            if (claim == null || claim.get("userId").getAsInt() != c.userId) throw new Call.Refusal(404, "Claim not found");
            return claim;
        });

        // surveys (forms)
        b.route("GET", "forms", c -> c.page(s.list("forms")));
        b.route("GET", "forms/{surveyId}", c -> {
            JsonObject form = form(s, c.path.get("surveyId"), c.userId);
            // taken about another person (the reportee flow): that person is the survey's user
            if (c.query("submissionFor") != null) form.add("userData", s.publicUser(Integer.parseInt(c.query("submissionFor"))));
            return form;
        });
        b.route("POST", "forms/{surveyId}", c -> {
            JsonObject form = formOf(s, c.path.get("surveyId"));
            if (s.find("submissions", "key", form.get("id") + ":" + c.userId) != null)
                throw new Call.Refusal(409, "Already submitted");
            JsonObject submission = StubBackend.obj("key", form.get("id") + ":" + c.userId, "id", s.newId(),
                    "formId", form.get("id"), "userId", c.userId, "answers", c.body(), "submittedOn", Store.now());
            s.list("submissions").add(submission);
            return StubBackend.obj("id", submission.get("id"), "formId", form.get("id"), "isSuccess", true);
        });
    }

    /** A content item as the app reads it: the stored fields plus author, counts and the caller's own marks. */
    static JsonObject view(Store s, JsonObject item, Integer userId) {
        JsonObject v = item.deepCopy();
        int id = item.get("id").getAsInt();
        v.add("author", s.publicUser(item.get("authorId").getAsInt()));
        v.add("postedBy", v.get("author"));
        if (!v.has("taggedUsers")) v.add("taggedUsers", new JsonArray());
        v.addProperty("likeCount", members(s.list("likes"), id).size());
        v.addProperty("isLiked", userId != null && members(s.list("likes"), id).contains(userId));
        v.addProperty("isBookmarked", userId != null && members(s.list("bookmarks"), id).contains(userId));
        v.addProperty("isAcknowledged", userId != null && members(s.list("acknowledgements"), id).contains(userId));
        int comments = 0;
        for (JsonElement e : s.list("comments")) if (e.getAsJsonObject().get("contentId").getAsInt() == id) comments++;
        v.addProperty("commentCount", comments);
        if (userId != null) v.add("permissions", StubBackend.obj("canComment", true, "canLike", true, "canFlag", true, "canViewComments", true));
        // status 1: published (an item unless marked otherwise), else waiting for a reviewer; the review state
        // (DeepLinkHelper.ApprovalStatus) is a reviewer's decision once given, else 1 (approved) when published, 0 (needs approval)
        if (!item.has("status")) v.addProperty("status", 1);
        if (!item.has("approvalStatus")) v.addProperty("approvalStatus", v.get("status").getAsInt() == 1 ? 1 : 0);
        if (item.has("reviewerId")) v.add("reviewer", s.publicUser(item.get("reviewerId").getAsInt()));
        return v;
    }

    private static JsonArray contentOfType(Store s, Call c, String type) {
        JsonArray items = new JsonArray();
        for (JsonElement e : s.list("content")) {
            JsonObject item = e.getAsJsonObject();
            if (type == null || type.isEmpty() || "0".equals(type) || item.get("type").getAsString().equals(type)) items.add(view(s, item, c.userId));
        }
        return items;
    }

    /** The content kind a list asks for: its request type, but 1 (the News menu's) asks for news (kind 5). */
    private static String listed(String type) {
        return "1".equals(type) ? "5" : type;
    }

    /** The items marked featured in the seed, of a type (all types when none). */
    private static JsonArray featured(Store s, Call c, String type) {
        JsonArray found = new JsonArray();
        for (JsonElement e : contentOfType(s, c, type)) {
            if (e.getAsJsonObject().has("isFeatured") && e.getAsJsonObject().get("isFeatured").getAsBoolean()) found.add(e);
        }
        return found;
    }

    /** Whether a user's name or email holds the search text (case-insensitive); no text: all. */
    private static boolean matches(JsonObject user, String search) {
        if (search == null || search.trim().isEmpty()) return true;
        String text = (user.get("firstName").getAsString() + " " + user.get("lastName").getAsString() + " " + user.get("email").getAsString()).toLowerCase();
        return text.contains(search.trim().toLowerCase());
    }

    /** Feed rows: each item wrapped as {type, data}. */
    private static JsonArray feed(JsonArray items) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : items) rows.add(StubBackend.obj("type", e.getAsJsonObject().get("type"), "data", e));
        return rows;
    }

    private static JsonObject item(Store s, String idOrUuid) {
        JsonObject item = s.find("content", "id", idOrUuid);
        if (item == null) item = s.find("content", "uuid", idOrUuid);
        if (item == null) item = s.find("milestoneItems", "id", idOrUuid); // the milestone feed's entries (TabRoutes)
        if (item == null) item = s.find("products", "id", idOrUuid);
        if (item == null) throw new Call.Refusal(404, "Content not found");
        return item;
    }

    /** First of the named boolean body fields that is present; none: null (toggle). */
    private static Boolean flag(JsonObject body, String... names) {
        for (String n : names) if (body.has(n) && !body.get(n).isJsonNull()) return body.get(n).getAsBoolean();
        return null;
    }

    /** Pairs {of, userId} in list: adds or removes the caller's pair; a null want toggles it. */
    private static void setMember(JsonArray list, int of, int userId, Boolean want) {
        JsonObject pair = StubBackend.obj("of", of, "userId", userId);
        boolean has = list.contains(pair);
        if (want == null) want = !has;
        if (want && !has) list.add(pair);
        if (!want) list.remove(pair);
    }

    private static java.util.List<Integer> members(JsonArray list, int of) {
        java.util.List<Integer> users = new java.util.ArrayList<>();
        for (JsonElement e : list) if (e.getAsJsonObject().get("of").getAsInt() == of) users.add(e.getAsJsonObject().get("userId").getAsInt());
        return users;
    }

    private static JsonObject addComment(Store s, Call c, int contentId, Integer parentId) {
        String text = StartRoutes.string(c.bodyObject(), "comment");
        if ((text == null || text.trim().isEmpty()) && !c.bodyObject().has("giphy") && !c.bodyObject().has("mediaIds"))
            throw new Call.Refusal(400, "A comment can't be empty");
        JsonObject comment = StubBackend.obj("id", s.newId(), "contentId", contentId, "userId", c.userId,
                "text", text, "createdAt", Store.now(), "isEdited", false);
        if (parentId != null) comment.addProperty("parentId", parentId);
        if (c.bodyObject().has("giphy")) comment.add("giphy", c.bodyObject().get("giphy"));
        s.list("comments").add(comment);
        return comment;
    }

    /** The comment named by the path parameter; mine: only the caller's own. */
    private static JsonObject ownComment(Store s, Call c, String param, boolean mine) {
        JsonObject comment = s.find("comments", "id", c.path.get(param));
        if (comment == null) throw new Call.Refusal(404, "Comment not found");
        if (mine && comment.get("userId").getAsInt() != c.userId) throw new Call.Refusal(403, "Not your comment");
        return comment;
    }

    private static JsonObject editComment(Store s, Call c, String param) {
        JsonObject comment = ownComment(s, c, param, true);
        String text = StartRoutes.string(c.bodyObject(), "comment");
        if (text == null || text.trim().isEmpty()) throw new Call.Refusal(400, "A comment can't be empty");
        comment.addProperty("text", text);
        comment.addProperty("isEdited", true);
        return comment(s, comment, c.userId);
    }

    private static JsonObject deleteComment(Store s, JsonObject comment) {
        JsonArray gone = new JsonArray();
        for (JsonElement e : s.list("comments").deepCopy()) {
            JsonObject o = e.getAsJsonObject();
            if (o.equals(comment) || (o.has("parentId") && o.get("parentId").equals(comment.get("id")))) {
                s.list("comments").remove(o);
                gone.add(o.get("id"));
            }
        }
        return StubBackend.obj("id", comment.get("id"), "commentId", comment.get("id"), "contentId", comment.get("contentId"), "deletedIds", gone, "status", 1, "isSuccess", true);
    }

    /** A posted or edited reply carries its parent comment (with its reply count). */
    private static JsonObject withParent(Store s, JsonObject reply, Integer userId) {
        reply.add("parent", comment(s, s.find("comments", "id", reply.get("parentId").getAsString()), userId));
        return reply;
    }

    /** The comments on a content item (not the replies), as the user sees them. */
    static JsonArray comments(Store s, int contentId, Integer userId) {
        JsonArray comments = new JsonArray();
        for (JsonElement e : s.list("comments")) {
            JsonObject comment = e.getAsJsonObject();
            if (comment.get("contentId").getAsInt() == contentId && !comment.has("parentId")) comments.add(comment(s, comment, userId));
        }
        return comments;
    }

    static JsonObject comment(Store s, JsonObject comment, Integer userId) {
        JsonObject v = comment.deepCopy();
        int id = comment.get("id").getAsInt();
        v.add("user", s.publicUser(comment.get("userId").getAsInt()));
        v.getAsJsonObject("user").add("userId", comment.get("userId")); // the writer's id under both names, as the rows read it
        v.addProperty("likeCount", members(s.list("commentLikes"), id).size());
        v.addProperty("isLiked", userId != null && members(s.list("commentLikes"), id).contains(userId));
        JsonArray replies = new JsonArray();
        for (JsonElement e : s.list("comments")) {
            JsonObject r = e.getAsJsonObject();
            if (r.has("parentId") && r.get("parentId").getAsInt() == id) replies.add(comment(s, r, userId));
        }
        v.add("replies", replies);
        v.addProperty("commentCount", replies.size());
        v.addProperty("replyCount", replies.size());
        return v;
    }

    private static JsonArray notifications(Store s, int userId) {
        JsonArray mine = new JsonArray();
        for (JsonElement n : s.list("notifications")) if (n.getAsJsonObject().get("userId").getAsInt() == userId) mine.add(n);
        return mine;
    }

    private static JsonObject rewardOf(Store s, String idOrUuid) {
        JsonObject reward = s.find("rewards", "id", idOrUuid);
        if (reward == null) reward = s.find("rewards", "uuid", idOrUuid);
        if (reward == null) throw new Call.Refusal(404, "Reward not found");
        return reward;
    }

    private static JsonArray claims(Store s, int userId) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : s.list("rewardClaims")) if (e.getAsJsonObject().get("userId").getAsInt() == userId) mine.add(e);
        return mine;
    }

    /** A reward with the caller's claims: how many, and whether any. */
    private static JsonObject reward(Store s, JsonObject reward, int userId) {
        JsonObject v = reward.deepCopy();
        int claimed = 0;
        for (JsonElement e : claims(s, userId)) {
            if (e.getAsJsonObject().get("rewardId").equals(reward.get("id"))) claimed += e.getAsJsonObject().get("quantity").getAsInt();
        }
        v.addProperty("claimedQuantity", claimed);
        v.addProperty("isClaimed", claimed > 0);
        v.addProperty("userPoints", s.user(userId).get("points").getAsInt());
        return v;
    }

    private static JsonObject formOf(Store s, String idOrUuid) {
        JsonObject form = s.find("forms", "id", idOrUuid);
        if (form == null) form = s.find("forms", "uuid", idOrUuid);
        if (form == null) throw new Call.Refusal(404, "Survey not found");
        return form;
    }

    private static JsonObject form(Store s, String idOrUuid, int userId) {
        JsonObject v = formOf(s, idOrUuid).deepCopy();
        v.addProperty("isSubmitted", s.find("submissions", "key", v.get("id") + ":" + userId) != null);
        v.addProperty("isBookmarked", members(s.list("bookmarks"), v.get("id").getAsInt()).contains(userId));
        return v;
    }
}
