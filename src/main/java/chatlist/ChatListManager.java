package chatlist;

import android.content.Context;

import app.chat2.ChatRepository;
import app.socket.SocketManager;

import com.cybenex.hechat.new_models.Message;
import com.cybenex.hechat.new_models.MessageId;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;
import com.github.nkzawa.socketio.client.Ack;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

/**
 * Loads the chat list (each room with its last message) from the chat socket ("chat-list") into
 * the local store that the chat list pages from.
 */
public final class ChatListManager {

    private static ChatListManager instance;

    private ChatListManager() {
    }

    public static synchronized ChatListManager getInstance() {
        if (instance == null) instance = new ChatListManager();
        return instance;
    }

    /** Asks for the rooms from offset on; the answer replaces their rows in the local store. */
    public void loadChatList(Context context, int offset) throws Exception {
        if (!SocketManager.getSocket().connected()) return;
        Context appContext = context.getApplicationContext();
        SocketManager.getSocket().emit("chat-list", new JSONObject().put("offset", offset), (Ack) args -> {
            JsonObject answer = new Gson().fromJson(args[0].toString(), JsonObject.class);
            if (answer.get("success").getAsBoolean()) {
                List<Message> rooms = new Gson().fromJson(answer.get("data"), new TypeToken<List<Message>>() {}.getType());
                ChatRepository.getInstance().saveMessages(appContext, rooms);
            } else {
                Utilities.e("Chat list", answer.toString());
            }
        });
    }

    /** Messages deleted for everyone: the rows that showed them are reloaded. */
    public void removeMessages(MessageId messageIds) throws Exception {
        loadChatList(NewPreferenceHelper.appContext, 0);
    }
}
