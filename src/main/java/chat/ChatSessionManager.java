package chat;

import android.content.Context;

import app.socket.SocketManager;

/**
 * The signed-in user's chat session: its socket. reset ends it at logout, so the next user's
 * socket signs in with that user's token.
 */
public final class ChatSessionManager {

    private static ChatSessionManager instance;

    private ChatSessionManager() {
    }

    public static synchronized ChatSessionManager getInstance() {
        if (instance == null) instance = new ChatSessionManager();
        return instance;
    }

    public void reset(Context context) {
        SocketManager.reset();
    }
}
