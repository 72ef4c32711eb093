package app.socket;

import android.content.Context;

import com.cybenex.R;
import com.cybenex.preferences.NewPreferenceHelper;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * Holds the app's one chat socket (socket.io). It signs in with the user's access token, sent as
 * the handshake query "token". The server URL is the system property chat.socket.url if set,
 * else the string resource chat_socket_url.
 */
public final class SocketManager {

    private static Socket socket;

    private SocketManager() {
    }

    /** The chat socket, created on first use; it is not connected until connect(). */
    public static synchronized Socket getSocket() {
        if (socket == null) {
            socket = create();
        }
        return socket;
    }

    public static synchronized void connect() {
        Socket current = getSocket();
        if (!current.connected()) {
            current.connect();
        }
    }

    /** Disconnects and drops the socket, so the next getSocket() signs in with the current token. */
    public static synchronized void reset() {
        if (socket != null) {
            socket.off();
            socket.disconnect();
            socket = null;
        }
    }

    private static Socket create() {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.reconnection = true;
        String token = NewPreferenceHelper.accessToken;
        if (token != null) {
            try {
                options.query = "token=" + URLEncoder.encode(token, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            return IO.socket(socketUrl(), options);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Bad chat socket URL", e);
        }
    }

    static String socketUrl() {
        String url = System.getProperty("chat.socket.url");
        if (url != null && !url.isEmpty()) {
            return url;
        }
        Context context = NewPreferenceHelper.appContext;
        return context != null ? context.getString(R.string.chat_socket_url) : "http://localhost:8081/";
    }
}
