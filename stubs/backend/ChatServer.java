// Stand-in for the app's backend (REST + chat socket) for runs and tests here: the chat socket.io
// server (netty-socketio). A client signs in with its access token (handshake query "token" or
// "Authorization" header). Every event is answered by an ack {success, message, errors, data}; a
// change is also sent to the room's other participants under the same event name as {data: ...}.
package backend;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ChatServer {

    /** Answers one event: the returned value is the ack's data. */
    private interface Event {
        Object handle(JsonObject data, int userId, SocketIOClient client) throws Exception;
    }

    private static final ObjectMapper JACKSON = new ObjectMapper();
    private static final String NOT_PARTICIPANT = "Not Authorized: Not participant";

    private final Store store;
    private final SocketIOServer server;
    private final int port;

    ChatServer(Store store) throws IOException {
        this.store = store;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setAuthorizationListener(handshake -> userOf(handshake) != null);
        // polling only: the upgrade to websocket between the app's engine.io client and this server
        // can hang (the upgrade's noop is sent once), and every emit then waits until the session drops
        config.setTransports(Transport.POLLING);
        server = new SocketIOServer(config);
        server.addConnectListener(client -> client.set("userId", userOf(client.getHandshakeData())));
        registerEvents();
        server.start();
    }

    int port() {
        return port;
    }

    void stop() {
        // netty's graceful shutdown can wait on a client that keeps reconnecting: stop in the
        // background and go on after a bounded wait
        Thread stopping = new Thread(server::stop, "chat-server-stop");
        stopping.setDaemon(true);
        stopping.start();
        try {
            stopping.join(10_000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private Integer userOf(HandshakeData handshake) {
        String token = handshake.getSingleUrlParam("token");
        if (token == null) token = handshake.getHttpHeaders().get("Authorization");
        synchronized (store) {
            return store.userOfAccessToken(token);
        }
    }

    private void on(String name, Event event) {
        server.addEventListener(name, Map.class, (client, data, ack) -> {
            JsonObject answer;
            try {
                Object result;
                synchronized (store) {
                    JsonElement tree = Store.GSON.toJsonTree(data);
                    result = event.handle(tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject(), client.get("userId"), client);
                }
                // "_top": members an event answers beside data (the chat search's page and term)
                JsonObject top = result instanceof JsonObject && ((JsonObject) result).has("_top") ? ((JsonObject) result).remove("_top").getAsJsonObject() : new JsonObject();
                answer = StubBackend.obj("success", true, "message", "OK", "errors", new JsonArray(), "data", result);
                for (String k : top.keySet()) answer.add(k, top.get(k));
            } catch (Call.Refusal refusal) {
                answer = Call.failure(refusal.status, refusal.getMessage());
            }
            if (ack.isAckRequested()) ack.sendAckData(toMap(answer));
        });
    }

    /** Sends {data} under event to the connected clients of the room's participants other than the sender. */
    private void broadcast(JsonObject room, int fromUserId, String event, Object data) throws IOException {
        Map<?, ?> payload = toMap(StubBackend.obj("data", data));
        for (SocketIOClient client : server.getAllClients()) {
            Integer userId = client.get("userId");
            if (userId != null && userId != fromUserId && participants(room).contains(userId)) client.sendEvent(event, payload);
        }
    }

    private static Map<?, ?> toMap(JsonObject o) throws IOException {
        return JACKSON.readValue(o.toString(), Map.class);
    }

    private void registerEvents() {
        on("get-room", (d, me, client) -> {
            List<Integer> others = ints(d.get("userId"));
            if (others.isEmpty()) throw new Call.Refusal(400, "userId is required");
            for (JsonElement e : store.list("rooms")) {
                List<Integer> members = participants(e.getAsJsonObject());
                if ("individual".equals(e.getAsJsonObject().get("roomType").getAsString()) && members.size() == 2
                        && members.contains(me) && members.contains(others.get(0))) return list(room(e.getAsJsonObject(), me));
            }
            JsonObject room = newRoom("individual", "", me, others);
            return list(room(room, me));
        });
        on("group-info", (d, me, client) -> room(participantRoom(d, me), me));
        on("chat-list", (d, me, client) -> {
            // my rooms not hidden from me, each as a chat-list row with its last message, newest first
            JsonArray rows = new JsonArray();
            for (JsonElement e : store.list("rooms")) {
                JsonObject room = e.getAsJsonObject();
                if (!participants(room).contains(me) || room.getAsJsonArray("hiddenFor").contains(new JsonPrimitive(me))) continue;
                JsonObject v = room(room, me), row = StubBackend.obj("roomId", v.get("roomId"), "roomType", v.get("roomType"),
                        "roomName", v.get("roomName"), "roomImage", v.get("roomImage"), "unreadCount", v.get("badgeCount"), "canSend", true);
                if (v.has("otherUserId")) {
                    JsonObject other = store.userWithId(v.get("otherUserId").getAsInt());
                    row.add("userId", other.get("id"));
                    row.add("firstName", other.get("firstName"));
                    row.add("lastName", other.get("lastName"));
                }
                JsonArray messages = roomMessages(room);
                if (messages.size() > 0) {
                    JsonObject last = messageView(messages.get(messages.size() - 1).getAsJsonObject());
                    for (String k : new String[]{"type", "message", "sentDate"}) row.add(k, last.get(k));
                    row.add("messageId", last.get("id"));
                    row.add("sender", last.get("from"));
                    row.addProperty("deleted", last.has("isDeleted"));
                }
                rows.add(row);
            }
            List<JsonElement> sorted = new ArrayList<>();
            rows.forEach(sorted::add);
            sorted.sort((a, b) -> String.valueOf(b.getAsJsonObject().get("sentDate")).compareTo(String.valueOf(a.getAsJsonObject().get("sentDate"))));
            int offset = d.has("offset") ? d.get("offset").getAsInt() : 0;
            JsonArray page = new JsonArray();
            sorted.subList(Math.min(offset, sorted.size()), sorted.size()).forEach(page::add);
            return page;
        });
        on("online-users", (d, me, client) -> {
            JsonArray statuses = new JsonArray();
            for (int id : ints(d.get("userIds"))) {
                boolean online = false;
                for (SocketIOClient c : server.getAllClients()) online |= Integer.valueOf(id).equals(c.get("userId"));
                JsonObject status = StubBackend.obj("userId", id, "status", online ? "online" : "offline");
                // the 1:1 room with that user, so the chat list can mark its row
                for (JsonElement e : store.list("rooms")) {
                    List<Integer> members = participants(e.getAsJsonObject());
                    if ("individual".equals(e.getAsJsonObject().get("roomType").getAsString()) && members.size() == 2
                            && members.contains(me) && members.contains(id)) status.add("roomId", e.getAsJsonObject().get("roomId"));
                }
                statuses.add(status);
            }
            return statuses;
        });
        on("hide-chat-thread", (d, me, client) -> {
            JsonObject room = participantRoom(d, me);
            room.getAsJsonArray("hiddenFor").add(me);
            return StubBackend.obj("roomId", room.get("roomId"));
        });
        on("send-message", (d, me, client) -> send(d, me));
        on("edit-message", (d, me, client) -> {
            JsonObject message = ownMessage(d.get("messageId"), me);
            String text = d.has("updatedText") ? d.get("updatedText").getAsString() : StartRoutes.string(d, "message");
            if (text != null) message.addProperty("message", text);
            for (String k : new String[]{"rawMessage", "caption", "rawCaption", "mentionUsers", "urlPreview"}) {
                if (d.has(k)) message.add(k, d.get(k));
            }
            message.addProperty("editDate", Store.now());
            JsonObject view = messageView(message);
            broadcast(room(message), me, "edit-message", view);
            return view;
        });
        on("delete-message", (d, me, client) -> {
            JsonArray ids = new JsonArray();
            JsonObject room = null;
            for (JsonElement id : array(d.get("messageIds"), d.get("messageId"))) {
                JsonObject message = ownMessage(id, me);
                message.addProperty("isDeleted", true);
                ids.add(message.get("id"));
                room = room(message);
            }
            if (room != null) broadcast(room, me, "delete-message", StubBackend.obj("roomId", room.get("roomId"), "messageIds", ids));
            return StubBackend.obj("messageIds", ids);
        });
        on("deleted-messages", (d, me, client) -> {
            JsonArray ids = new JsonArray();
            for (JsonElement e : roomMessages(participantRoom(d, me))) {
                if (e.getAsJsonObject().has("isDeleted")) ids.add(e.getAsJsonObject().get("id"));
            }
            return StubBackend.obj("messageIds", ids);
        });
        on("read-message", (d, me, client) -> {
            // the app's receipt names the last message it shows (messageId): its room's messages up to that one are read
            JsonObject last = d.has("messageId") ? store.find("messages", "id", d.get("messageId")) : null;
            if (last != null) d.add("roomId", last.get("roomId"));
            JsonObject room = participantRoom(d, me);
            JsonArray wanted = array(d.get("messageIds"), null);
            JsonArray read = new JsonArray();
            for (JsonElement e : roomMessages(room)) {
                JsonObject m = e.getAsJsonObject();
                if ((wanted.size() == 0 || wanted.contains(m.get("id"))) && !m.getAsJsonArray("readBy").contains(new JsonPrimitive(me))) {
                    m.getAsJsonArray("readBy").add(me);
                    // status as the app reads it: 0 sent, 1 read (by all)
                    if (m.getAsJsonArray("readBy").size() >= participants(room).size()) m.addProperty("status", 1);
                    read.add(m.get("id"));
                }
                if (m == last) break;
            }
            JsonObject answer = StubBackend.obj("roomId", room.get("roomId"), "messageIds", read, "userId", me);
            if (read.size() > 0) broadcast(room, me, "read-message", answer);
            return answer;
        });
        on("message-status", (d, me, client) -> {
            JsonArray statuses = new JsonArray();
            for (JsonElement id : array(d.get("messageIds"), d.get("messageId"))) {
                JsonObject m = store.find("messages", "id", id.getAsString());
                if (m != null && participants(room(m)).contains(me))
                    statuses.add(StubBackend.obj("messageId", m.get("id"), "status", m.get("status")));
            }
            return statuses;
        });
        on("message-status-group", (d, me, client) -> {
            JsonObject m = store.find("messages", "id", StartRoutes.string(d, "messageId"));
            if (m == null || !participants(room(m)).contains(me)) throw new Call.Refusal(404, "Message not found");
            // the other participants who read it
            JsonArray readBy = new JsonArray();
            for (int id : participants(room(m))) {
                if (id != m.get("fromId").getAsInt() && m.getAsJsonArray("readBy").contains(new JsonPrimitive(id))) readBy.add(store.userWithId(id));
            }
            return readBy;
        });
        on("history", (d, me, client) -> {
            // messages before endDate (all when empty), newest 50, oldest first
            String before = StartRoutes.string(d, "endDate");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : roomMessages(participantRoom(d, me))) {
                String sent = e.getAsJsonObject().get("sentDate").getAsString();
                if (before == null || before.isEmpty() || sent.compareTo(before) < 0) found.add(messageView(e.getAsJsonObject()));
            }
            JsonArray page = new JsonArray();
            found.subList(Math.max(0, found.size() - 50), found.size()).forEach(page::add);
            return page;
        });
        on("search-message", (d, me, client) -> {
            // in one room, or (no roomId) in all of mine
            String asked = String.valueOf(StartRoutes.string(d, "searchTerm")), term = asked.toLowerCase();
            int page = d.has("page") ? Math.max(1, d.get("page").getAsInt()) : 1;
            int size = d.has("size") ? d.get("size").getAsInt() : 100;
            JsonArray rooms = new JsonArray();
            if (d.has("roomId")) rooms.add(participantRoom(d, me));
            else for (JsonElement r : store.list("rooms")) if (participants(r.getAsJsonObject()).contains(me)) rooms.add(r);
            JsonArray hits = new JsonArray();
            for (JsonElement r : rooms) {
                for (JsonElement e : roomMessages(r.getAsJsonObject())) {
                    JsonObject m = e.getAsJsonObject();
                    if (!m.has("isDeleted") && m.has("message") && m.get("message").getAsString().toLowerCase().contains(term)) hits.add(messageView(m));
                }
            }
            JsonArray slice = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) slice.add(hits.get(i));
            JsonObject pagination = StubBackend.obj("page", page, "size", size, "totalRecords", hits.size(), "next", page * size < hits.size());
            return StubBackend.obj("searchTerm", asked, "rooms", new JsonArray(), "messages", slice, "pagination", pagination,
                    "_top", StubBackend.obj("page", pagination, "searchTerm", asked));
        });
        on("get-meet-link", (d, me, client) -> {
            JsonObject room = participantRoom(d, me);
            if (!room.has("meetLink")) {
                String code = UUID.randomUUID().toString().replace("-", "");
                room.addProperty("meetLink", "https://meet.google.com/" + code.substring(0, 3) + "-" + code.substring(3, 7) + "-" + code.substring(7, 10));
            }
            return StubBackend.obj("roomId", room.get("roomId"), "link", room.get("meetLink"));
        });
        on("type-start", (d, me, client) -> typing(d, me, "type-start"));
        on("type-end", (d, me, client) -> typing(d, me, "type-end"));

        // groups
        on("create-group", (d, me, client) -> {
            String name = StartRoutes.string(d, "name");
            if (name == null || name.trim().isEmpty()) throw new Call.Refusal(400, "A group needs a name");
            JsonObject room = newRoom("group", name, me, ints(d.get("participants")));
            room.add("admins", list(new JsonPrimitive(me)));
            if (d.has("image")) room.add("roomImage", d.get("image"));
            if (d.has("isHistoryEnabled")) room.addProperty("isHistoryEnabled", d.get("isHistoryEnabled").getAsBoolean() ? 1 : 0);
            return room(room, me);
        });
        on("update-group", (d, me, client) -> {
            JsonObject room = adminRoom(d, me);
            if (d.has("name")) room.add("roomName", d.get("name"));
            if (d.has("image")) room.add("roomImage", d.get("image"));
            if (d.has("isHistoryEnabled")) room.addProperty("isHistoryEnabled", d.get("isHistoryEnabled").getAsBoolean() ? 1 : 0);
            return changedGroup(room, me);
        });
        on("add-participant", (d, me, client) -> {
            JsonObject room = adminRoom(d, me);
            for (int id : ints(d.get("addUsers"))) {
                if (store.user(id) != null && !participants(room).contains(id)) room.getAsJsonArray("participants").add(id);
            }
            return changedGroup(room, me);
        });
        on("remove-participant", (d, me, client) -> {
            JsonObject room = adminRoom(d, me);
            for (int id : ints(d.get("removeUsers"))) {
                room.getAsJsonArray("participants").remove(new JsonPrimitive(id));
                room.getAsJsonArray("admins").remove(new JsonPrimitive(id));
            }
            return changedGroup(room, me);
        });
        on("make-admin", (d, me, client) -> {
            JsonObject room = adminRoom(d, me);
            for (int id : ints(d.get("makeAdmin"))) {
                if (participants(room).contains(id) && !room.getAsJsonArray("admins").contains(new JsonPrimitive(id))) room.getAsJsonArray("admins").add(id);
            }
            return changedGroup(room, me);
        });
        on("remove-admin", (d, me, client) -> {
            JsonObject room = adminRoom(d, me);
            for (int id : ints(d.get("removeAdmin"))) room.getAsJsonArray("admins").remove(new JsonPrimitive(id));
            return changedGroup(room, me);
        });
        on("leave-group", (d, me, client) -> {
            JsonObject room = participantRoom(d, me);
            room.getAsJsonArray("participants").remove(new JsonPrimitive(me));
            room.getAsJsonArray("admins").remove(new JsonPrimitive(me));
            broadcast(room, me, "refresh-chat-list", StubBackend.obj("type", 1, "roomId", room.get("roomId")));
            return StubBackend.obj("roomId", room.get("roomId"), "isLeft", true);
        });
        on("delete-group", (d, me, client) -> {
            JsonObject room = adminRoom(d, me);
            store.list("rooms").remove(room);
            // type 2: the room is gone
            broadcast(room, me, "refresh-chat-list", StubBackend.obj("type", 2, "roomId", room.get("roomId")));
            return StubBackend.obj("roomId", room.get("roomId"), "isDeleted", true);
        });
    }

    /** Stores a message from a participant of its room and sends it to the others (the socket event and the REST fallback). */
    JsonObject send(JsonObject d, int me) throws IOException {
        JsonObject room = participantRoom(d, me);
        JsonObject message = d.deepCopy();
        message.addProperty("id", UUID.randomUUID().toString());
        message.addProperty("fromId", me);
        message.addProperty("sentDate", Store.now());
        message.addProperty("status", 0);
        if (!message.has("type")) message.addProperty("type", "text");
        message.add("readBy", list(new JsonPrimitive(me)));
        if (d.has("quotedMessageId")) message.add("quotedMessage", messageView(store.find("messages", "id", d.get("quotedMessageId"))));
        store.list("messages").add(message);
        room.add("hiddenFor", new JsonArray());
        JsonObject view = messageView(message);
        broadcast(room, me, "send-message", view);
        return view;
    }

    private Object typing(JsonObject d, int me, String event) throws IOException {
        JsonObject room = participantRoom(d, me);
        JsonObject user = store.user(me);
        broadcast(room, me, event, StubBackend.obj("roomId", room.get("roomId"), "userId", me,
                "userName", user.get("firstName").getAsString() + " " + user.get("lastName").getAsString()));
        return StubBackend.obj("roomId", room.get("roomId"));
    }

    private JsonObject changedGroup(JsonObject room, int me) throws IOException {
        JsonObject view = room(room, me);
        broadcast(room, me, "refresh-chat-list", StubBackend.obj("type", 1, "roomId", room.get("roomId")));
        return view;
    }

    private JsonObject newRoom(String type, String name, int me, List<Integer> others) {
        JsonArray members = list(new JsonPrimitive(me));
        for (int id : others) {
            if (store.user(id) == null) throw new Call.Refusal(404, "User " + id + " not found");
            if (!members.contains(new JsonPrimitive(id))) members.add(id);
        }
        JsonObject room = StubBackend.obj("roomId", "room-" + store.newId(), "roomType", type, "roomName", name,
                "participants", members, "admins", new JsonArray(), "hiddenFor", new JsonArray());
        store.list("rooms").add(room);
        return room;
    }

    private JsonObject participantRoom(JsonObject d, int me) {
        JsonObject room = store.find("rooms", "roomId", StartRoutes.string(d, "roomId"));
        if (room == null) throw new Call.Refusal(404, "Room not found");
        if (!participants(room).contains(me)) throw new Call.Refusal(403, NOT_PARTICIPANT);
        return room;
    }

    private JsonObject adminRoom(JsonObject d, int me) {
        JsonObject room = participantRoom(d, me);
        if (!room.getAsJsonArray("admins").contains(new JsonPrimitive(me))) throw new Call.Refusal(403, "Not Authorized: Not admin");
        return room;
    }

    private JsonObject ownMessage(JsonElement id, int me) {
        JsonObject m = id == null ? null : store.find("messages", "id", id.getAsString());
        if (m == null) throw new Call.Refusal(404, "Message not found");
        if (m.get("fromId").getAsInt() != me) throw new Call.Refusal(403, "Not your message");
        return m;
    }

    private JsonObject room(JsonObject message) {
        return store.find("rooms", "roomId", message.get("roomId"));
    }

    private JsonArray roomMessages(JsonObject room) {
        JsonArray found = new JsonArray();
        for (JsonElement e : store.list("messages")) if (e.getAsJsonObject().get("roomId").equals(room.get("roomId"))) found.add(e);
        return found;
    }

    /** A room as the app reads it: participants and admins as users, the other party's name and id on a 1:1 room, my unread count. */
    private JsonObject room(JsonObject room, int me) {
        JsonObject v = room.deepCopy();
        JsonArray users = new JsonArray();
        for (int id : participants(room)) {
            JsonObject u = store.userWithId(id);
            u.addProperty("isAdmin", room.getAsJsonArray("admins").contains(new JsonPrimitive(id)));
            users.add(u);
            if ("individual".equals(room.get("roomType").getAsString()) && id != me) {
                v.addProperty("otherUserId", id);
                v.addProperty("roomName", u.get("firstName").getAsString() + " " + u.get("lastName").getAsString());
                v.add("roomImage", u.get("profileImage"));
            }
        }
        v.add("participants", users);
        int unread = 0;
        for (JsonElement e : roomMessages(room)) if (!e.getAsJsonObject().getAsJsonArray("readBy").contains(new JsonPrimitive(me))) unread++;
        v.addProperty("badgeCount", unread);
        return v;
    }

    private JsonObject messageView(JsonObject m) {
        if (m == null) return null;
        JsonObject v = m.deepCopy();
        v.add("from", store.userWithId(m.get("fromId").getAsInt()));
        v.remove("readBy");
        // a media message's file as the app reads it: the file of its link, with what was sent beside it
        String text = m.has("message") ? m.get("message").getAsString() : "";
        if (text.startsWith("app:///?") && !m.has("attachment")) {
            JsonObject file = StubBackend.obj("url", ChatRoutes.fileUrl(text), "thumbnail", m.has("thumbnail") ? ChatRoutes.fileUrl(m.get("thumbnail").getAsString()) : null);
            for (String k : new String[]{"fileName", "caption", "rawCaption"}) if (m.has(k)) file.add(k, m.get(k));
            v.add("attachment", file);
        }
        JsonObject room = room(m);
        if (room != null) {
            v.add("roomType", room.get("roomType"));
            v.add("roomName", room.get("roomName"));
        }
        return v;
    }

    static int unreadCount(Store store, int userId) {
        int unread = 0;
        for (JsonElement r : store.list("rooms")) {
            if (!participants(r.getAsJsonObject()).contains(userId)) continue;
            for (JsonElement e : store.list("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("roomId").equals(r.getAsJsonObject().get("roomId")) && !m.getAsJsonArray("readBy").contains(new JsonPrimitive(userId))) unread++;
            }
        }
        return unread;
    }

    private static List<Integer> participants(JsonObject room) {
        return ints(room.get("participants"));
    }

    /** An int or an array of ints (or of objects with "id") as a list. */
    private static List<Integer> ints(JsonElement e) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement x : array(e, null)) ids.add(x.isJsonObject() ? x.getAsJsonObject().get("id").getAsInt() : x.getAsInt());
        return ids;
    }

    private static JsonArray array(JsonElement many, JsonElement one) {
        if (many != null && many.isJsonArray()) return many.getAsJsonArray();
        JsonElement single = many != null && !many.isJsonNull() ? many : one;
        return single == null || single.isJsonNull() ? new JsonArray() : list(single);
    }

    private static JsonArray list(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }
}
