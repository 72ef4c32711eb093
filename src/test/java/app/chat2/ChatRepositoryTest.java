/*
 * Feeds messages to ChatRepository.saveMessage as if they arrived in room-1, then reads back the
 * room's single chat-list row. save waits with found until that row shows the new text, because
 * the write completes asynchronously. The test checks three things: the unread count grows for
 * messages from another user, an own reply resets it, and the row keeps the other party's name.
 */
package app.chat2;

import static backend.StubSession.found;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import backend.StubBackend;

import com.cybenex.base.model.UserData;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.room.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The chat list's local store: each incoming message updates its room's row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatRepositoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        NewPreferenceHelper.appContext = app;
        backend = StubBackend.start().pointApp();
        AppDatabase.getInstance(app).clearAllTables();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds a room-1 message from the given sender id and first name, then returns the room's row
     * once it shows this text.
     */
    private Message save(int fromId, String firstName, String text) throws InterruptedException {
        UserData from = new UserData();
        from.setId(fromId);
        from.setFirstName(firstName);
        MessageHistory message = new MessageHistory();
        message.setRoomId("room-1");
        message.setRoomType("individual");
        message.setSender(from);
        message.setMessage(text);
        ChatRepository.getInstance().saveMessage(app, message);
        return found("the saved message", () -> {
            Message row = AppDatabase.getInstance(app).messageDao().getMessage("room-1");
            return row != null && text.equals(row.getMessage()) ? row : null;
        });
    }

    @Test
    public void incomingMessagesCountAsUnreadAndAnOwnReplyKeepsTheOtherParty() throws Exception {
        save(2, "Bob", "Hi");
        Message row = save(2, "Bob", "Still there?");
        // Two unread messages from Bob give a count of 2.
        assertEquals(2, row.getUnreadCount());
        assertEquals("Bob", row.getFirstName());

        // This message comes from the signed-in user's own id, so the unread count drops to 0 and
        // the row still names Bob, not Ann.
        row = save(NewPreferenceHelper.getUserId(app), "Ann", "Yes");
        assertEquals(0, row.getUnreadCount());
        assertEquals("Bob", row.getFirstName());
        // The tables were cleared in setUp, so room-1's row is the only one, and the total unread
        // count is 0.
        assertEquals(0, ChatRepository.getInstance().countUnread(app).blockingFirst().intValue());
    }
}
