// Stand-in for the app's backend (REST + chat socket) for runs and tests here: the dashboard tabs'
// endpoints (the approvals menu's pending counts, the address form's countries and states).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class TabRoutes {

    private TabRoutes() {
    }

    static void register(StubBackend b) {
        Store s = b.store;

        // items waiting for a reviewer (approvalStatus 0), by kind: social posts (4), recognitions (7), forms (9)
        b.route("GET", "approvals/count", c -> {
            int posts = 0, recognitions = 0, forms = 0;
            if (c.user().get("isAdmin").getAsBoolean()) {
                for (String list : new String[]{"content", "forms"}) {
                    for (JsonElement e : s.list(list)) {
                        JsonObject item = e.getAsJsonObject();
                        if (!item.has("approvalStatus") || item.get("approvalStatus").getAsInt() != 0) continue;
                        int type = list.equals("forms") ? 9 : item.get("type").getAsInt();
                        if (type == 4) posts++;
                        else if (type == 7) recognitions++;
                        else if (type == 9) forms++;
                    }
                }
            }
            return StubBackend.obj("count", posts + recognitions + forms, "postCount", posts,
                    "recognitionCount", recognitions, "formCount", forms);
        });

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
    }
}
