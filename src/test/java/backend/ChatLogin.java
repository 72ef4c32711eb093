package backend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import app.socket.SocketManager;

import com.cybenex.preferences.NewPreferenceHelper;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

/** Test helper: starts the stand-in backend with a seed user signed in on the app's chat socket, and waits for LiveData. */
public final class ChatLogin {

    private ChatLogin() {
    }

    public static StubBackend start(int userId) throws Exception {
        StubBackend backend = StubBackend.start().pointApp();
        app.upload.ApiService.reset();
        NewPreferenceHelper.accessToken = token(backend, userId);
        SocketManager.reset();
        SocketManager.connect();
        for (int i = 0; i < 1500 && !SocketManager.getSocket().connected(); i++) Thread.sleep(20);
        return backend;
    }

    /** A second user's own socket (not the app's), connected. */
    public static Socket connect(StubBackend backend, int userId) throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.query = "token=" + token(backend, userId);
        Socket socket = IO.socket(backend.socketUrl(), options).connect();
        for (int i = 0; i < 1500 && !socket.connected(); i++) Thread.sleep(20);
        return socket;
    }

    public static String token(StubBackend backend, int userId) {
        synchronized (backend.store) {
            return backend.store.issueTokens(backend.store.user(userId)).get("accessToken").getAsString();
        }
    }

    public static void stop(StubBackend backend) {
        SocketManager.reset();
        backend.stop();
    }

    /** The value the LiveData gets next (posted from a socket thread), or null after 5 s. */
    public static <T> T next(LiveData<T> live) throws InterruptedException {
        T before = live.getValue();
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (live.getValue() != null && live.getValue() != before) return live.getValue();
            Thread.sleep(20);
        }
        return null;
    }
}
