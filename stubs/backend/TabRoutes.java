// Stand-in for the app's backend (REST + chat socket) for runs and tests here: the dashboard tabs'
// endpoints (the address form's countries and states, the milestone feed: birthdays, work
// anniversaries and new hires from the users' dates, social channels and their membership, the
// global search over content and surveys).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.MonthDay;

final class TabRoutes {

    private TabRoutes() {
    }

    static void register(StubBackend b) {
        Store s = b.store;
        for (int type : new int[]{1, 2, 4}) for (JsonElement e : milestones(s, type, 0, null)) stored(s, e.getAsJsonObject());

        b.route("GET", "country", c -> {
            JsonArray found = new JsonArray();
            String search = c.query("search");
            for (JsonElement e : s.list("countries")) {
                JsonObject country = e.getAsJsonObject().deepCopy();
                country.remove("states");
                if (search == null || country.get("name").getAsString().toLowerCase().contains(search.toLowerCase())) found.add(country);
            }
            return found;
        });
        b.route("GET", "country/{countryId}/state", c -> {
            JsonObject country = s.find("countries", "id", c.pathInt("countryId"));
            if (country == null) throw new Call.Refusal(404, "No country " + c.path.get("countryId"));
            return country.get("states");
        });

        // milestones by type (1 birthday, 2 anniversary, 4 new hire); filter 1: today and the next 30 days;
        // milestoneCampaignIds: only the anniversaries of that campaign (its number of years);
        // offset: the page number (the feed counts its pages), 20 a page
        b.route("GET", "milestone/list", c -> {
            JsonArray seen = new JsonArray();
            int campaign = c.queryInt("milestoneCampaignIds", 0);
            for (JsonElement e : milestones(s, c.queryInt("type", 1), c.queryInt("filter", 0), null)) {
                if (campaign == 0 || e.getAsJsonObject().get("anniversaryYears").getAsInt() == campaign) seen.add(seenBy(s, e.getAsJsonObject(), c.userId));
            }
            return new Call.Page(seen, c.queryInt("offset", 0) * 20, 20);
        });
        // the anniversary years on record, as the campaigns the milestone feed filters by
        b.route("GET", "campaign/milestones", c -> {
            java.util.TreeSet<Integer> years = new java.util.TreeSet<>();
            for (JsonElement e : milestones(s, 2, 0, null)) years.add(e.getAsJsonObject().get("anniversaryYears").getAsInt());
            JsonArray campaigns = new JsonArray();
            for (int y : years) campaigns.add(StubBackend.obj("id", y, "name", y + " years"));
            return campaigns;
        });

        // the recognition feed's milestones strip: the birthdays (type 1) and the work anniversaries (2), each with its people;
        // the home tab's (milestone/count, filter 1) only those of today and the next 30 days
        Call.Handler milestoneStrip = c -> {
            JsonArray strip = new JsonArray();
            String[] titles = {"", "Birthdays", "Work anniversaries"};
            for (int type = 1; type <= 2; type++) {
                JsonArray people = new JsonArray();
                for (JsonElement e : milestones(s, type, c.queryInt("filter", 0), null)) people.add(e.getAsJsonObject().getAsJsonArray("users").get(0));
                if (people.size() > 0) strip.add(StubBackend.obj("id", type, "type", type, "title", titles[type], "users", people, "userCount", people.size()));
            }
            return c.page(strip);
        };
        b.route("GET", "feed/milestones", milestoneStrip);
        b.route("GET", "milestone/count", milestoneStrip);

        // the global search: content and surveys whose title or text holds the search text, each as
        // {type, data}; tab 1 (content) leaves surveys out, tab 2 (social) finds no content or surveys
        b.route("POST", "unifiedfeed/search", c -> {
            JsonObject request = c.bodyObject();
            String text = request.has("searchText") ? request.get("searchText").getAsString().toLowerCase() : "";
            int tab = request.has("tabId") && !request.get("tabId").isJsonNull() ? request.get("tabId").getAsInt() : 0;
            JsonArray found = new JsonArray();
            if (tab != 2) {
                for (JsonElement e : s.list("content")) {
                    if (holds(e.getAsJsonObject(), text)) found.add(StubBackend.obj("type", "content", "data", ContentRoutes.view(s, e.getAsJsonObject(), c.userId)));
                }
            }
            if (tab == 0) {
                for (JsonElement e : s.list("forms")) {
                    if (holds(e.getAsJsonObject(), text)) found.add(StubBackend.obj("type", "survey", "data", e));
                }
            }
            int page = request.has("pageNumber") ? request.get("pageNumber").getAsInt() : 0;
            return new Call.Page(found, page * 20, 20);
        });

        // social channels as the caller sees them: member, approved, or waiting for approval
        b.route("GET", "social/channels", c -> {
            JsonArray channels = new JsonArray();
            for (JsonElement e : s.list("channels")) channels.add(channel(e.getAsJsonObject(), c.userId));
            return c.page(channels);
        });
        b.route("GET", "social/channels/{id}", c -> channel(channelOf(s, c.pathInt("id")), c.userId));
        // a public channel takes anyone at once; a private one keeps the request for approval
        b.route("POST", "social/channels/{channel_id}/join", c -> join(s, c, true));
        b.route("POST", "social/channels/{channel_id}/join-request", c -> join(s, c, false));
        b.route("DELETE", "social/channels/{channel_id}/leave-channel", c -> {
            JsonObject channel = channelOf(s, c.pathInt("channel_id"));
            JsonObject member = member(channel, c.userId);
            if (member == null) throw new Call.Refusal(400, "Not a member");
            channel.getAsJsonArray("members").remove(member);
            return channel(channel, c.userId);
        });
    }

    private static boolean holds(JsonObject item, String text) {
        for (String field : new String[]{"title", "description", "text"}) {
            if (item.has(field) && !item.get(field).isJsonNull() && item.get(field).getAsString().toLowerCase().contains(text)) return true;
        }
        return false;
    }

    private static JsonObject channelOf(Store s, int id) {
        JsonObject channel = s.find("channels", "id", id);
        if (channel == null) throw new Call.Refusal(404, "Channel not found");
        return channel;
    }

    private static JsonObject member(JsonObject channel, int userId) {
        for (JsonElement e : channel.getAsJsonArray("members")) {
            if (e.getAsJsonObject().get("userId").getAsInt() == userId) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject join(Store s, Call c, boolean open) {
        JsonObject channel = channelOf(s, c.pathInt("channel_id"));
        boolean isPrivate = channel.get("isPrivate").getAsBoolean();
        if (open == isPrivate) throw new Call.Refusal(400, isPrivate ? "A private channel takes join requests" : "A public channel needs no request");
        if (member(channel, c.userId) == null) {
            channel.getAsJsonArray("members").add(StubBackend.obj("userId", c.userId, "isApproved", open));
        }
        return channel(channel, c.userId);
    }

    private static JsonObject channel(JsonObject channel, int userId) {
        JsonObject view = channel.deepCopy();
        view.remove("members");
        JsonObject member = member(channel, userId);
        view.addProperty("isMember", member != null);
        view.addProperty("isApproved", member != null && member.get("isApproved").getAsBoolean());
        view.addProperty("isSubscriptionPending", member != null && !member.get("isApproved").getAsBoolean());
        return view;
    }

    private static JsonArray users(JsonObject user) {
        JsonArray users = new JsonArray();
        users.add(user);
        return users;
    }

    /** The milestone search of the milestone feed (DashboardRoutes' feed/milestones/search hands it on), its rows as the feed's. */
    static Call.Page searchMilestones(Store s, JsonObject request, Integer userId) {
        int type = request.has("type") ? request.get("type").getAsInt() : 1;
        String text = request.has("searchText") ? request.get("searchText").getAsString() : "";
        int offset = request.has("offset") ? request.get("offset").getAsInt() : 0;
        JsonArray seen = new JsonArray();
        for (JsonElement e : milestones(s, type, 0, text)) seen.add(seenBy(s, e.getAsJsonObject(), userId));
        return new Call.Page(seen, offset * 20, 20); // the offset is a page number, as on milestone/list
    }

    /** The milestone entries of a type this year, by date; with a search text, only users whose name holds it. */
    private static JsonArray milestones(Store s, int type, int filter, String search) {
        LocalDate today = LocalDate.now();
        java.util.TreeMap<String, JsonObject> byDate = new java.util.TreeMap<>();
        for (JsonElement e : s.list("milestoneDates")) {
            JsonObject dates = e.getAsJsonObject();
            JsonObject user = s.publicUser(dates.get("userId").getAsInt());
            user.add("userId", user.get("id")); // a milestone's people carry their user id under both names
            LocalDate hired = LocalDate.parse(dates.get("hireDate").getAsString());
            LocalDate day;
            int years = today.getYear() - hired.getYear();
            if (type == 1) day = MonthDay.parse("--" + dates.get("birthday").getAsString()).atYear(today.getYear());
            else if (type == 2 && years > 0) day = hired.withYear(today.getYear());
            else if (type == 4 && !hired.isBefore(today.minusDays(90))) day = hired;
            else continue;
            if (filter == 1 && (day.isBefore(today) || day.isAfter(today.plusDays(30)))) continue;
            String name = (user.get("firstName").getAsString() + " " + user.get("lastName").getAsString()).toLowerCase();
            if (search != null && !name.contains(search.toLowerCase())) continue;
            byDate.put(day + "-" + user.get("id"), StubBackend.obj("id", type * 100000 + user.get("id").getAsInt(),
                    "uuid", "milestone-" + type + "-" + user.get("id"), "type", type, "users", users(user),
                    "recognizedDate", day.toString(), "milestoneDate", day.toString(), "anniversaryYears", years));
        }
        JsonArray found = new JsonArray();
        byDate.values().forEach(found::add);
        return found;
    }

    /**
     * The stored item of a milestone entry, which content routes find by id: its likes are its
     * celebrations, its comments the wishes. The items of this year's entries are there from the start;
     * each request brings an item's people and days up to its entry's.
     */
    private static JsonObject stored(Store s, JsonObject entry) {
        JsonObject item = s.find("milestoneItems", "id", entry.get("id"));
        if (item == null) {
            item = StubBackend.obj("authorId", entry.getAsJsonArray("users").get(0).getAsJsonObject().get("id"),
                    "interactionSettings", StubBackend.obj("celebrateEnabled", true, "wishEnabled", true));
            s.list("milestoneItems").add(item);
        }
        for (String field : entry.keySet()) item.add(field, entry.get(field));
        return item;
    }

    /** A milestone entry's stored item as the caller sees it. */
    private static JsonObject seenBy(Store s, JsonObject entry, Integer userId) {
        JsonObject item = stored(s, entry);
        JsonObject v = ContentRoutes.view(s, item, userId);
        v.add("celebrated", v.get("isLiked"));
        v.add("celebrateCount", v.get("likeCount"));
        v.add("wishCount", v.get("commentCount"));
        // the newest wish first, as the row shows it, its writer with the user id under both names
        JsonArray comments = new JsonArray();
        for (int i = s.list("comments").size() - 1; i >= 0; i--) {
            JsonObject comment = s.list("comments").get(i).getAsJsonObject();
            if (comment.get("contentId").equals(item.get("id")) && !comment.has("parentId")) {
                comments.add(ContentRoutes.comment(s, comment, userId));
            }
        }
        v.add("comments", comments);
        return v;
    }
}
