/*
 * Tests ChatRepository2 the way the chat window uses it. A message is stored locally under a local
 * id, sent over the chat socket, and later updated in the store with the server's id. room1 and
 * mine poll the Room database and run the main looper between reads so that posted work completes.
 * The tests then check that loaded history and a delete-for-everyone reach the same rows.
 */
package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.helpers.StringIds;

import backend.ChatLogin;
import backend.StubBackend;

import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.room.AppDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The chat window's socket and store, signed in as Ann (1) in room-1 with Bob (2). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatRepository2Test {

    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private ChatRepository2 repository;

    @Before
    public void setUp() throws Exception {
        NewPreferenceHelper.appContext = app;
        backend = ChatLogin.start(1);
        repository = ChatRepository2.getInstance();
        AppDatabase.getInstance(app).clearAllTables();
    }

    @After
    public void tearDown() {
        ChatLogin.stop(backend);
    }

    /**
     * Polls up to 1500 times at 20 ms each, about 30 s, until room-1 holds at least size rows. It
     * returns the last read, which can still be short if time runs out.
     */
    private List<MessageHistory> room1(int size) throws InterruptedException {
        List<MessageHistory> rows = null;
        for (int i = 0; i < 1500 && (rows == null || rows.size() < size); i++) {
            Thread.sleep(20);
            // Idling the main looper lets work the repository posted to it run before the next
            // read.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            rows = AppDatabase.getInstance(app).messageHistoryDao().getMessageHistory("room-1", "").blockingFirst();
        }
        return rows;
    }

    private MessageHistory mine(String localId) throws InterruptedException {
        // Returns null when no row of room-1 carries the local id.
        for (MessageHistory row : room1(1)) if (localId.equals(row.getLocalMessageId())) return row;
        return null;
    }

    /** Sends a text as Ann the way the chat window does (stored, then emitted): its server id. */
    private String send(String text, String localId) throws Exception {
        MessageHistory mine = new MessageHistory();
        mine.setRoomId("room-1");
        mine.setLocalMessageId(localId);
        mine.setType("text");
        mine.setRoomType("individual");
        mine.setMessage(text);
        mine.setSentDate("2026-12-15T10:00:00.000Z");
        // The row is stored before the emit, the same order the window uses, and it has no server
        // id yet. The wait below therefore sees a server id only after the answer to the emit has
        // been written to this row.
        repository.addChatMessage(app, mine);
        repository.emitSendMessage(new JSONObject().put("roomId", "room-1").put("type", "text")
                .put("message", text).put("localMessageId", localId), null);
        // Uses the same 30 s budget as room1 and returns null if no server id arrives, which the
        // first test asserts against.
        for (int i = 0; i < 1500; i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            MessageHistory row = mine(localId);
            if (row != null && row.getMessageId() != null) return row.getMessageId();
        }
        return null;
    }

    @Test
    public void aSentMessageGetsItsServerIdAndComesBackInTheHistory() throws Exception {
        String serverId = send("Hello Bob", "local-1");
        assertTrue(serverId != null);

        // Wiping the history table means the two rows read below can only come from loadHistory,
        // not from the earlier send.
        AppDatabase.getInstance(app).messageHistoryDao().deleteAllMessages();
        repository.loadHistory(app, "room-1");
        List<MessageHistory> history = room1(2);
        // Bob's seeded "Hi Ann!" comes before Ann's new message.
        assertEquals("Hi Ann!", history.get(0).getMessage());
        assertEquals("Hello Bob", history.get(1).getMessage());
        assertEquals(serverId, history.get(1).getMessageId());
    }

    @Test
    public void aMessageDeletedForEveryoneKeepsItsRowWithTheDeletedText() throws Exception {
        String id = send("Oops", "local-2");
        repository.requestDeleteMessage(new JSONObject().put("roomId", "room-1").put("messageIds", new JSONArray().put(id)));
        String text = "Oops";
        // Loops until the stored text is no longer "Oops" or about 30 s pass, finding the row
        // again by its local id on each pass.
        for (int i = 0; i < 1500 && "Oops".equals(text); i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            text = mine("local-2").getMessage();
        }
        assertEquals(app.getString(StringIds.chat_msg_delete_text), text);
    }
}
