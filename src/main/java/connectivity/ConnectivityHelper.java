package connectivity;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat2.ChatRepository;
import app.socket.SocketManager;
import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.util.Utilities;
import com.google.gson.GsonBuilder;
import org.json.JSONObject;

/**
 * Keeps the chat socket connected while the app is in use and reports its state: to the screen's
 * ConnectionListener, to the Listeners of server events, and to every resumed activity through
 * the broadcast "action_status_socket_connection" (extra_socket_type 1 connected, 2
 * reconnecting).
 */
public final class ConnectivityHelper {

    public static final String ACTION_SOCKET_STATUS = "action_status_socket_connection";
    public static final String EXTRA_SOCKET_TYPE = "extra_socket_type";
    public static final int SOCKET_CONNECTED = 1;
    public static final int SOCKET_RECONNECTING = 2;

    /** Server event whose payload tells that content changed ({"eventName": ...}). */
    public static final String EVENT_APP = "event";

    /** Connection state for the screen in front. */
    public interface ConnectionListener {

        void onConnected();

        void onDisconnected();

        /** A message arrived in the room set with setCurrentRoomId. */
        default void onMessageReceived(MessageHistory message) {
        }
    }

    /** Receiver of the server's app events. */
    public interface Listener {

        void onEvent(Object... args);
    }

    private static ConnectivityHelper instance;

    private final Application application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile ConnectionListener listener;
    private volatile String currentRoomId = "";
    private volatile boolean chatActive;
    private Socket registeredSocket;

    private final Emitter.Listener onConnect = args -> notifyState(true);
    private final Emitter.Listener onDisconnect = args -> notifyState(false);
    private final Emitter.Listener onAppEvent = args -> {
        for (Listener each : listeners) {
            each.onEvent(args);
        }
    };

    private ConnectivityHelper(Application application) {
        this.application = application;
    }

    public static synchronized ConnectivityHelper getInstance(Application application) {
        if (instance == null) {
            instance = new ConnectivityHelper(application);
        }
        return instance;
    }

    /** Drops the helper and its socket; the next getInstance() starts over with the current login. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.unregister();
            instance = null;
        }
        SocketManager.reset();
    }

    public static boolean isConnected() {
        return SocketManager.getSocket().connected();
    }

    /** Connects the socket (app in foreground). */
    public void start() {
        connect();
    }

    /** Disconnects the socket (app in background); start() or connect() reconnects. */
    public void stop() {
        SocketManager.getSocket().disconnect();
    }

    public synchronized void connect() {
        Socket socket = SocketManager.getSocket();
        if (registeredSocket != socket) {
            unregisterHandlers();
            socket.on(Socket.EVENT_CONNECT, onConnect);
            socket.on(Socket.EVENT_RECONNECT, onConnect);
            socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            socket.on(Socket.EVENT_RECONNECTING, onDisconnect);
            socket.on(EVENT_APP, onAppEvent);
            socket.on(EVENT_MESSAGE, onMessage);
            registeredSocket = socket;
        }
        SocketManager.connect();
    }

    /** Stops reporting (logout): handlers, listeners and the socket connection go. */
    public synchronized void unregister() {
        unregisterHandlers();
        listeners.clear();
        listener = null;
        SocketManager.getSocket().disconnect();
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The chat room on screen, "" when none. */
    public void setCurrentRoomId(String roomId) {
        currentRoomId = roomId != null ? roomId : "";
    }

    /** Whether the chat tab is in view. */
    public void setChatActive(boolean active) {
        chatActive = active;
    }

    private void unregisterHandlers() {
        if (registeredSocket != null) {
            registeredSocket.off(Socket.EVENT_CONNECT, onConnect);
            registeredSocket.off(Socket.EVENT_RECONNECT, onConnect);
            registeredSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
            registeredSocket.off(Socket.EVENT_RECONNECTING, onDisconnect);
            registeredSocket.off(EVENT_APP, onAppEvent);
            registeredSocket.off(EVENT_MESSAGE, onMessage);
            registeredSocket = null;
        }
    }

    private void notifyState(boolean connected) {
        Intent intent = new Intent(ACTION_SOCKET_STATUS);
        intent.setPackage(application.getPackageName());
        intent.putExtra(EXTRA_SOCKET_TYPE, connected ? SOCKET_CONNECTED : SOCKET_RECONNECTING);
        application.sendBroadcast(intent);
        mainHandler.post(() -> {
            ConnectionListener current = listener;
            if (current != null) {
                if (connected) {
                    current.onConnected();
                } else {
                    current.onDisconnected();
                }
            }
        });
    }

    /** Server event of a message sent to one of the user's rooms. */
    public static final String EVENT_MESSAGE = "send-message";

    /** Keeps the chat list's row of the message's room (last message, time, unread count) and hands a message of the room on screen to its ConnectionListener. */
    private final Emitter.Listener onMessage = args -> {
        try {
            JSONObject event = new JSONObject(args[0].toString());
            JSONObject data = event.has("data") ? event.getJSONObject("data") : event;
            MessageHistory message = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create()
                    .fromJson(data.toString(), MessageHistory.class);
            if (message != null && currentRoomId.equals(message.getRoomId())) {
                mainHandler.post(() -> {
                    ConnectionListener current = listener;
                    if (current != null) {
                        current.onMessageReceived(message);
                    }
                });
            }
            ChatRepository.getInstance().saveMessage(ConnectivityHelper.this.application, message);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    };
}
