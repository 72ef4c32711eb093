// Stand-in for the app's backend (REST + chat socket) for runs and tests here: the dashboard
// shell's endpoints (deep-link resolution, "earn points" activities, hub languages, support
// requests, the people pickers, new-content polling, the org chart, campaigns, leaderboards,
// birthday and anniversary milestones, display settings and the display locations).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class DashboardRoutes {

    private DashboardRoutes() {
    }

    static void register(StubBackend b) {
        Store s = b.store;

        // a legacy link (type name, numeric id) resolves to the item's uuid and content kind
        b.route("GET", "content/legacy", c -> {
            String type = c.query("type");
            int id = c.queryInt("id", -1);
            JsonObject item = "user".equals(type) ? s.user(id)
                    : s.find(LEGACY_LISTS.getOrDefault(type, "content"), "id", id);
            if (item == null) throw new Call.Refusal(404, "No " + type + " " + id);
            return StubBackend.obj("uuid", item.get("uuid"), "type", kind(type, item));
        });

        b.route("GET", "user/activity", c -> s.list("pointActivities"));
        b.route("GET", "hub-language", c -> s.data.getAsJsonObject("style").get("languages"));

        // an account-termination (or access) request is kept for the support team
        b.route("POST", "support", c -> {
            JsonObject request = c.bodyObject();
            request.addProperty("id", s.newId());
            request.addProperty("userId", c.userId);
            s.list("supportRequests").add(request);
            return null;
        });

        // the people pickers: everyone but me that matches the search, paged
        for (String path : new String[]{"forms/user", "social/posts/user", "recognition/user"}) {
            b.route("GET", path, c -> c.page(people(s, c, null)));
        }
        b.route("GET", "user/{id}/reportees", c -> {
            JsonArray reportees = people(s, c, c.pathInt("id"));
            // the reportee flow reads each person's userId
            for (JsonElement u : reportees) u.getAsJsonObject().add("userId", u.getAsJsonObject().get("id"));
            return c.page(reportees);
        });

        // polling: a feed or chat is "ready" when it holds nothing the caller has not seen
        b.route("POST", "unifiedfeed/poll", c -> {
            boolean feedSeen = true;
            for (JsonElement e : s.list("notifications")) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("userId").getAsInt() == c.userId && !n.get("isRead").getAsBoolean()) feedSeen = false;
            }
            boolean chatSeen = true;
            for (JsonElement e : s.list("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (!m.getAsJsonArray("readBy").contains(new JsonPrimitive(c.userId)) && inRoom(s, m, c.userId)) chatSeen = false;
            }
            return StubBackend.obj("feedStatus", StubBackend.obj("isReady", feedSeen), "chatStatus", StubBackend.obj("isReady", chatSeen),
                    "recognitionPoll", RecognitionRoutes.poll(s, c.bodyObject(), c.userId));
        });

        // the org chart is a page of the caller's manager chain and reports
        b.route("GET", "user/orgchart", c -> StubBackend.obj("url", b.baseUrl() + "orgchart/" + c.userId));
        b.openRoute("GET", "orgchart/{userId}", c -> new StubBackend.Html(200, orgChart(s, c.pathInt("userId"))));
        // a campaign opens its actions and the content items it points at, a page at a time
        b.route("GET", "campaign/{uuid}", c -> {
            JsonObject campaign = s.find("campaigns", "uuid", c.path.get("uuid"));
            if (campaign == null) throw new Call.Refusal(404, "No campaign " + c.path.get("uuid"));
            JsonArray items = new JsonArray();
            for (JsonElement id : campaign.getAsJsonArray("contentIds")) {
                JsonObject content = s.find("content", "id", id);
                if (content != null) items.add(StubBackend.obj("id", content.get("id"), "type", "content", "data", content));
            }
            Call.Page page = c.page(items);
            boolean more = page.offset + page.items.size() < page.total;
            return StubBackend.obj("actions", campaign.get("actions"), "items", page.items,
                    "cursor", more ? String.valueOf(page.offset + page.items.size()) : "");
        });

        // the leaderboards, each with the caller's rank by points
        b.route("GET", "leaderboard", c -> {
            int rank = 1;
            int mine = c.user().get("points").getAsInt();
            for (JsonElement e : s.list("users")) {
                if (e.getAsJsonObject().get("points").getAsInt() > mine) rank++;
            }
            JsonArray boards = new JsonArray();
            for (JsonElement e : s.list("leaderboards")) {
                JsonObject board = e.getAsJsonObject().deepCopy();
                board.addProperty("rank", rank);
                boards.add(board);
            }
            return boards;
        });

        b.route("POST", "display/setting/list", c -> {
            JsonObject request = c.bodyObject();
            String search = request.has("search") ? request.get("search").getAsString().toLowerCase() : "";
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("displaySettings")) {
                if (e.getAsJsonObject().get("name").getAsString().toLowerCase().contains(search)) found.add(e);
            }
            int offset = request.has("offset") ? request.get("offset").getAsInt() : 0;
            return new Call.Page(found, offset, request.has("limit") && request.get("limit").getAsInt() > 0 ? request.get("limit").getAsInt() : 20);
        });

        // birthday (kind 1) and anniversary (kind 2) milestones: all of them, or searched by kind
        b.route("GET", "milestone/anniversary", c -> c.page(s.list("milestones")));
        b.route("POST", "feed/milestones/search", c -> {
            JsonObject request = c.bodyObject();
            // the milestone feed's search (type and search text, no page size) is TabRoutes'
            if (!request.has("pageSize") || request.get("pageSize").getAsInt() == 0) return TabRoutes.searchMilestones(s, request, c.userId);
            int kind = request.has("milestoneType") ? request.get("milestoneType").getAsInt() : 0;
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("milestones")) {
                if (kind == 0 || e.getAsJsonObject().get("kind").getAsInt() == kind) found.add(e);
            }
            int size = request.has("pageSize") && request.get("pageSize").getAsInt() > 0 ? request.get("pageSize").getAsInt() : 20;
            return new Call.Page(found, request.has("offset") ? request.get("offset").getAsInt() : 0, size);
        });

        // the signed-in user's milestones today (birthday, work anniversary): the wishes the dashboard shows once
        b.route("GET", "milestone/wish", c -> {
            java.time.LocalDate today = java.time.LocalDate.now();
            JsonArray wishes = new JsonArray();
            for (JsonElement e : s.list("milestoneDates")) {
                JsonObject dates = e.getAsJsonObject();
                if (c.userId == null || dates.get("userId").getAsInt() != c.userId) continue;
                JsonArray users = new JsonArray();
                users.add(s.publicUser(c.userId));
                java.time.LocalDate hired = java.time.LocalDate.parse(dates.get("hireDate").getAsString());
                if (java.time.MonthDay.parse("--" + dates.get("birthday").getAsString()).equals(java.time.MonthDay.from(today))) {
                    wishes.add(StubBackend.obj("id", 100000 + c.userId, "kind", 1, "celebrationType", 1, "title", "Happy birthday", "users", users, "milestoneDate", today.toString()));
                }
                if (hired.getYear() < today.getYear() && java.time.MonthDay.from(hired).equals(java.time.MonthDay.from(today))) {
                    wishes.add(StubBackend.obj("id", 200000 + c.userId, "kind", 2, "celebrationType", 2, "title", "Happy work anniversary",
                            "users", users, "anniversaryYears", today.getYear() - hired.getYear(), "milestoneDate", today.toString()));
                }
            }
            return wishes;
        });

        b.route("GET", "display/location", c -> {
            JsonArray found = new JsonArray();
            String search = c.query("search");
            for (JsonElement e : s.list("locations")) {
                String name = e.getAsJsonObject().get("name").getAsString();
                if (search == null || name.toLowerCase().contains(search.toLowerCase())) found.add(e);
            }
            return c.page(found);
        });
    }

    private static final java.util.Map<String, String> LEGACY_LISTS = java.util.Map.of(
            "form", "forms", "feedback", "forms", "quiz", "forms", "what-am-i", "forms", "reward", "rewards");

    /** The content kind the app routes on: the item's own type, else the kind of the link type. */
    private static int kind(String type, JsonObject item) {
        switch (type) {
            case "user": return 16;
            case "reward": return 15;
            case "form": return 11;
            case "feedback": return 12;
            case "quiz": return 13;
            case "what-am-i": return 14;
            default: return item.get("type").getAsInt();
        }
    }

    /** Users other than the caller matching the "search" text; with a manager id, only that manager's reports. */
    private static JsonArray people(Store s, Call c, Integer managerId) {
        JsonArray found = new JsonArray();
        String search = c.query("search");
        for (JsonElement e : s.list("users")) {
            JsonObject u = e.getAsJsonObject();
            String name = (u.get("firstName").getAsString() + " " + u.get("lastName").getAsString()).toLowerCase();
            boolean reports = managerId == null || (u.has("managerId") && u.get("managerId").getAsInt() == managerId);
            if (u.get("id").getAsInt() != c.userId && reports && (search == null || name.contains(search.toLowerCase()))) {
                found.add(s.publicUser(u));
            }
        }
        return found;
    }

    private static boolean inRoom(Store s, JsonObject message, int userId) {
        JsonObject room = s.find("rooms", "roomId", message.get("roomId"));
        return room != null && room.getAsJsonArray("participants").contains(new JsonPrimitive(userId));
    }

    private static String orgChart(Store s, int userId) {
        JsonObject user = s.user(userId);
        if (user == null) throw new Call.Refusal(404, "No user " + userId);
        StringBuilder html = new StringBuilder("<html><body><h1>").append(name(user)).append("</h1>");
        JsonObject manager = user.has("managerId") ? s.user(user.get("managerId").getAsInt()) : null;
        html.append("<p>Manager: ").append(manager == null ? "-" : name(manager)).append("</p><ul>");
        for (JsonElement e : s.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("managerId") && u.get("managerId").getAsInt() == userId) html.append("<li>").append(name(u)).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static String name(JsonObject user) {
        return user.get("firstName").getAsString() + " " + user.get("lastName").getAsString();
    }
}
