/*
 * Robolectric tests of the share picker: before each test the Room database is cleared, the chat
 * list is loaded from a backend for user 1, and setUp waits until its messages are stored, so the
 * picker has rooms to list. shareScreen builds the picker's intent for a "content" item through
 * InternalShareActivity.Companion.start from a bare caller. Each test ticks the first room and
 * taps send, then polls room-1's stored message history for a row whose text is the item's title,
 * once directly and once across a recreate.
 */
package com.cybenex.hechat.activities;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import backend.ChatLogin;
import backend.StubBackend;

import chatlist.ChatListManager;

import com.cybenex.R;
import com.cybenex.hechat.new_models.InternalShare;
import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.room.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


/** Ann shares an item into her chat with Bob: it is stored and sent as a message of that room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InternalShareActivityTest {

    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        NewPreferenceHelper.appContext = app;
        backend = ChatLogin.start(1);
        // Clearing every table first keeps rows from an earlier test out of the chat list and
        // message history.
        AppDatabase.getInstance(app).clearAllTables();
        ChatListManager.getInstance().loadChatList(app, 0);
        // Waits until the chat list load has stored at least one message, so the share list has a
        // room to tick.
        until("the chat list", () -> !AppDatabase.getInstance(app).messageDao().getAllMessages().isEmpty());
    }

    @After
    public void tearDown() {
        ChatLogin.stop(backend);
    }

    /** The intent with which a screen starts the share picker for a content item. */
    private static Intent shareScreen(String title, String link) {
        InternalShare share = new InternalShare();
        share.setTitle(title);
        // The share type is what the first test expects back as the stored message's type.
        share.setShareType("content");
        share.setLink(link);
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        InternalShareActivity.Companion.start(caller, share);
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void aTickedChatGetsTheSharedItem() throws Exception {
        Intent started = shareScreen("Quarterly report", "http://localhost/content/101");
        InternalShareActivity activity = Robolectric.buildActivity(InternalShareActivity.class, started).setup().get();

        ListView rooms = activity.findViewById(R.id.lvShareRooms);
        // Ticks the first room in the list, which the tests then expect to be room-1.
        shadowOf(rooms).performItemClick(0);
        activity.findViewById(R.id.btnShareSend).performClick();

        // the shared item's own row (an earlier test's chat window can still fetch room-1's history into the store)
        MessageHistory sent = null;
        // Polls up to 1500 times, 20 ms apart, stopping once a matching row exists and has a
        // message id.
        for (int i = 0; i < 1500 && (sent == null || sent.getMessageId() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // Reset on each pass so only a row present in the latest query counts; the last row
            // matching the title is kept.
            sent = null;
            for (MessageHistory row : AppDatabase.getInstance(app).messageHistoryDao().getMessageHistory("room-1", "").blockingFirst()) {
                if ("Quarterly report".equals(row.getMessage())) sent = row;
            }
        }
        assertNotNull("the shared item in room-1", sent);
        assertEquals("content", sent.getType());
    }

    /** A chat ticked before the screen turns still gets the item. */
    @Test
    public void aChatTickedBeforeARotationGetsTheSharedItem() throws Exception {
        ActivityController<InternalShareActivity> screen = Robolectric.buildActivity(InternalShareActivity.class, shareScreen("Rotated report", "http://localhost/content/102")).setup();
        shadowOf((ListView) screen.get().findViewById(R.id.lvShareRooms)).performItemClick(0);
        // recreate rebuilds the activity as on a configuration change; the tick made before it
        // must still apply when send is tapped.
        screen.recreate();
        screen.get().findViewById(R.id.btnShareSend).performClick();

        // Passes once room-1's stored history holds a row with the rotated item's title.
        until("the shared item in room-1", () -> AppDatabase.getInstance(app).messageHistoryDao().getMessageHistory("room-1", "").blockingFirst()
                .stream().anyMatch(row -> "Rotated report".equals(row.getMessage())));
    }
}
