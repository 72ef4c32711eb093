// Stand-in for the app's backend (REST + chat socket) for runs and tests here: the chat's REST
// endpoints (a room's shared media, documents and links, read from the messages of its room).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ChatRoutes {

    private static final Pattern URL = Pattern.compile("https?://[^\\s)\\]]+");

    private ChatRoutes() {
    }

    static void register(StubBackend b) {
        Store s = b.store;

        // type "media" (image, video, giphy messages), "document" or "link" (links in text messages), newest first
        b.route("GET", "rooms/{roomId}/{type}", c -> {
            JsonObject room = s.find("rooms", "roomId", c.path.get("roomId"));
            if (room == null) throw new Call.Refusal(404, "Room not found");
            if (!room.getAsJsonArray("participants").contains(new JsonPrimitive(c.userId))) throw new Call.Refusal(403, "Not Authorized: Not participant");
            String type = c.path.get("type");
            if (!Arrays.asList("media", "document", "link").contains(type)) throw new Call.Refusal(400, "Unknown type " + type);
            JsonArray items = new JsonArray();
            JsonArray messages = s.list("messages");
            for (int i = messages.size() - 1; i >= 0; i--) {
                JsonObject m = messages.get(i).getAsJsonObject();
                if (!m.get("roomId").equals(room.get("roomId")) || m.has("isDeleted")) continue;
                String kind = m.get("type").getAsString(), text = m.has("message") ? m.get("message").getAsString() : "";
                String url;
                if (type.equals("link")) {
                    Matcher link = URL.matcher(text);
                    if (!kind.equals("text") || !link.find()) continue;
                    url = link.group();
                } else if (type.equals("media") ? Arrays.asList("image", "video", "giphy").contains(kind) : type.equals(kind)) {
                    url = fileUrl(text);
                } else {
                    continue;
                }
                JsonObject media = StubBackend.obj("url", url, "type", kind, "name", m.get("fileName"),
                        "thumbnail", m.has("thumbnail") ? fileUrl(m.get("thumbnail").getAsString()) : null, "giphyId", m.get("mediaId"));
                items.add(StubBackend.obj("id", i + 1, "media", media,
                        "detail", StubBackend.obj("userData", s.publicUser(m.get("fromId").getAsInt()), "sentDate", m.get("sentDate"))));
            }
            return c.page(items);
        });
    }

    /** The file of an attachment message ("app:///?image=<url>?aspectRatio=1.5" gives the url). */
    static String fileUrl(String message) {
        String url = message.startsWith("app:///?") ? message.substring(message.indexOf('=') + 1) : message;
        int suffix = url.indexOf("?aspectRatio=") >= 0 ? url.indexOf("?aspectRatio=") : url.indexOf("?audioTime=");
        return suffix >= 0 ? url.substring(0, suffix) : url;
    }
}
