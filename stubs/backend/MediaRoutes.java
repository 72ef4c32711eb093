// Stand-in for the app's backend (REST + chat socket) for runs and tests here: the media
// endpoints (a file PUT to the upload slot that getSignedUrl handed out, and the host starting a
// live event's stream).
package backend;

import com.google.gson.JsonObject;

final class MediaRoutes {

    private MediaRoutes() {
    }

    static void register(StubBackend b) {
        Store s = b.store;

        // the slot's URL is the credential: the bytes are kept with their media id and name
        b.openRoute("PUT", "media/{id}/{name}", c -> {
            JsonObject media = StubBackend.obj("id", c.pathInt("id"), "fileName", c.path.get("name"),
                    "size", c.rawBody == null ? 0 : c.rawBody.length(), "contentType", c.header("Content-Type"));
            s.list("media").add(media);
            return media;
        });

        // the host went live: the event's content is now a live stream
        b.route("POST", "content/{id}/start", c -> {
            JsonObject content = s.find("content", "id", c.path.get("id"));
            if (content == null) throw new Call.Refusal(404, "Content not found");
            content.addProperty("isLiveStream", true);
            return content;
        });
    }
}
