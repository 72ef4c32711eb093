package app.chat;

import static backend.StubSession.found;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import backend.ChatLogin;
import backend.StubBackend;

import chatlist.ChatListManager;

import com.cybenex.hechat.new_models.Message;
import com.cybenex.hechat.new_models.Room;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.room.AppDatabase;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

/** The chat list of Ann (1) on the stand-in backend, where Bob (2) wrote to her in room-1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatListViewModelTest {

    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The preference helper keeps a static context, so it is pointed at this test's
        // application before anything else runs.
        NewPreferenceHelper.appContext = app;
        backend = ChatLogin.start(1);
        // Clearing after the login removes rows a previous test left in the database, so each test
        // reads only its own list.
        AppDatabase.getInstance(app).clearAllTables();
    }

    @After
    public void tearDown() {
        ChatLogin.stop(backend);
    }

    @Test
    public void openingAChatWithAUserGivesTheirRoom() throws Exception {
        ChatListViewModel viewModel = new ChatListViewModel(app);
        viewModel.requestRoom(new JSONObject().put("userId", new JSONArray().put(2)));
        Room room = ChatLogin.next(viewModel.getRooms()).get(0);
        assertEquals("room-1", room.getId());
        assertEquals(2, room.getUserId());
    }

    @Test
    public void theChatListIsLoadedIntoTheLocalStore() throws Exception {
        ChatListViewModel viewModel = new ChatListViewModel(app);
        ChatListManager.getInstance().loadChatList(app, 0);
        // found polls until the lambda returns non-null. Returning null for a missing or empty
        // list keeps it waiting until the loaded rows arrive.
        List<Message> rows = found("the chat list", () -> {
            List<Message> stored = viewModel.getCurrentChatList(app);
            return stored == null || stored.isEmpty() ? null : stored;
        });
        assertEquals("Hi Ann!", rows.get(0).getMessage());
        assertEquals("Stone", rows.get(0).getLastName());
        // One unread message: Bob's "Hi Ann!".
        assertEquals(1, rows.get(0).getUnreadCount());
    }

    @Test
    public void aRoomShowsWhoIsTypingUntilTheyStop() throws Exception {
        ChatListViewModel viewModel = new ChatListViewModel(app);
        // A second socket signed in as Bob (2) emits as him, so Ann's view model receives his
        // typing events.
        Socket bob = ChatLogin.connect(backend, 2);
        bob.emit("type-start", new JSONObject().put("roomId", "room-1"));
        // The map is keyed by room id and holds the typing user's full name. The later wait polls
        // this same map object.
        HashMap<String, String> typing = ChatLogin.next(viewModel.getRoomUserNamesLive());
        assertEquals("Bob Stone", typing.get("room-1"));

        bob.emit("type-end", new JSONObject().put("roomId", "room-1"));
        until("Bob no longer typing", () -> !typing.containsKey("room-1"));
        assertFalse(typing.containsKey("room-1"));
        bob.disconnect();
    }
}
