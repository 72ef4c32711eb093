package com.cybenex.hechat.activities;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.annotation.Config;

import java.util.List;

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
        AppDatabase.getInstance(app).clearAllTables();
        ChatListManager.getInstance().loadChatList(app, 0);
        until("the chat list", () -> !AppDatabase.getInstance(app).messageDao().getAllMessages().isEmpty());
    }

    @After
    public void tearDown() {
        ChatLogin.stop(backend);
    }

    @Test
    public void aTickedChatGetsTheSharedItem() throws Exception {
        InternalShare share = new InternalShare();
        share.setTitle("Quarterly report");
        share.setShareType("content");
        share.setLink("http://localhost/content/101");
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        InternalShareActivity.Companion.start(caller, share);
        Intent started = shadowOf(caller).getNextStartedActivity();
        InternalShareActivity activity = Robolectric.buildActivity(InternalShareActivity.class, started).setup().get();

        ListView rooms = activity.findViewById(R.id.lvShareRooms);
        shadowOf(rooms).performItemClick(0);
        activity.findViewById(R.id.btnShareSend).performClick();

        List<MessageHistory> sent = null;
        for (int i = 0; i < 1500 && (sent == null || sent.isEmpty() || sent.get(0).getMessageId() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            sent = AppDatabase.getInstance(app).messageHistoryDao().getMessageHistory("room-1", "").blockingFirst();
        }
        assertEquals("Quarterly report", sent.get(0).getMessage());
        assertEquals("content", sent.get(0).getType());
    }
}
