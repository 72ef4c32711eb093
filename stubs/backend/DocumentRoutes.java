// Stand-in for the app's backend (REST + chat socket) for runs and tests here: the document
// library. Folders and files of seed.json's "documents" list: general ones (no userId) under the
// root folder 0 and each user's personal ones (userId set); a folder holds the items whose
// folderId is its id. Attachments are served as one-page PDFs from this stand-in (files/{name}).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class DocumentRoutes {

    private DocumentRoutes() {
    }

    static void register(StubBackend b) {
        Store s = b.store;

        // a folder's items (0: the general root); a personal folder only for its owner
        b.route("GET", "folder/{id}", c -> {
            int id = c.pathInt("id");
            if (id == 0) return listing(b, c, 0, null);
            JsonObject folder = visible(s, c, s.find("documents", "id", id));
            if (folder == null || !folder.get("isFolder").getAsBoolean()) throw new Call.Refusal(404, "Folder not found");
            return listing(b, c, id, owner(folder));
        });
        b.route("GET", "folder/uuid/{uuid}", c -> {
            JsonObject folder = visible(s, c, s.find("documents", "uuid", c.path.get("uuid")));
            if (folder == null || !folder.get("isFolder").getAsBoolean()) throw new Call.Refusal(404, "Folder not found");
            return listing(b, c, folder.get("id").getAsInt(), owner(folder));
        });
        // a user's personal documents (an id below 1: the signed-in user's); others' only for an admin
        b.route("GET", "userdocument/user/{id}", c -> {
            int id = c.pathInt("id") > 0 ? c.pathInt("id") : c.userId;
            if (s.user(id) == null) throw new Call.Refusal(404, "User not found");
            if (id != c.userId && !c.user().get("isAdmin").getAsBoolean()) throw new Call.Refusal(403, "Not allowed");
            return listing(b, c, 0, id);
        });
        b.route("GET", "document/{uuid}", c -> {
            JsonObject document = visible(s, c, s.find("documents", "uuid", c.path.get("uuid")));
            if (document == null || document.get("isFolder").getAsBoolean()) throw new Call.Refusal(404, "Document not found");
            return served(b, document);
        });
        // an attachment's file by its name: a one-page PDF that shows the document's name
        b.openRoute("GET", "files/{name}", c -> {
            for (JsonElement e : s.list("documents")) {
                for (JsonElement a : e.getAsJsonObject().getAsJsonArray("attachments")) {
                    if (a.getAsJsonObject().get("name").getAsString().equals(c.path.get("name")))
                        return new StubBackend.Html(200, pdf(e.getAsJsonObject().get("name").getAsString()));
                }
            }
            throw new Call.Refusal(404, "File not found");
        });
    }

    private static Integer owner(JsonObject item) {
        return item.has("userId") && !item.get("userId").isJsonNull() ? item.get("userId").getAsInt() : null;
    }

    /** The item if the caller may see it: general ones, personal ones of the caller, or any for an admin. */
    private static JsonObject visible(Store s, Call c, JsonObject item) {
        if (item == null) return null;
        Integer owner = owner(item);
        return owner == null || owner.equals(c.userId) || c.user().get("isAdmin").getAsBoolean() ? item : null;
    }

    /**
     * The items in folder (of owner; null: general), or with isSearchRecursive=1 those anywhere
     * below it, by "search" (in the name), "filter" (all, folder, file) and "sort" (0 newest, 1 name).
     */
    private static JsonObject listing(StubBackend b, Call c, int folder, Integer owner) {
        Store s = b.store;
        boolean recursive = "1".equals(c.query("isSearchRecursive"));
        String search = c.query("search") == null ? "" : c.query("search").trim().toLowerCase(Locale.ROOT);
        String filter = c.query("filter") == null ? "all" : c.query("filter");
        List<JsonObject> found = new ArrayList<>();
        collect(s, folder, owner, recursive, found);
        found.removeIf(d -> !d.get("name").getAsString().toLowerCase(Locale.ROOT).contains(search)
                || ("folder".equals(filter) && !d.get("isFolder").getAsBoolean())
                || ("file".equals(filter) && d.get("isFolder").getAsBoolean()));
        if ("1".equals(c.query("sort"))) {
            found.sort(Comparator.comparing(d -> d.get("name").getAsString().toLowerCase(Locale.ROOT)));
        } else {
            found.sort(Comparator.comparing((JsonObject d) -> d.get("createdAt").getAsString()).reversed());
        }
        JsonArray list = new JsonArray();
        found.forEach(d -> list.add(served(b, d)));
        return StubBackend.obj("documentList", list);
    }

    private static void collect(Store s, int folder, Integer owner, boolean recursive, List<JsonObject> into) {
        for (JsonElement e : s.list("documents")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("folderId").getAsInt() != folder || !java.util.Objects.equals(owner(d), owner)) continue;
            into.add(d);
            if (recursive && d.get("isFolder").getAsBoolean()) collect(s, d.get("id").getAsInt(), owner, true, into);
        }
    }

    /** The item as the app gets it: its attachments' urls point at this stand-in's files route. */
    private static JsonObject served(StubBackend b, JsonObject item) {
        JsonObject copy = item.deepCopy();
        for (JsonElement a : copy.getAsJsonArray("attachments"))
            a.getAsJsonObject().addProperty("url", b.baseUrl() + "files/" + a.getAsJsonObject().get("name").getAsString());
        return copy;
    }

    private static String pdf(String text) {
        String page = "BT /F1 18 Tf 20 50 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        return "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 100]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>endobj\n"
                + "4 0 obj<</Length " + page.length() + ">>stream\n" + page + "\nendstream endobj\n"
                + "5 0 obj<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
    }
}
