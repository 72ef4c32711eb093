package com.cybenex.hechat.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.ChatLogin;
import backend.StubBackend;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.hechat.new_models.Message;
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

/** Ann opens her chat with Bob from a chat-list row and sends a text from the composer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatNewActivityTest {

    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        NewPreferenceHelper.appContext = app;
        backend = ChatLogin.start(1);
        AppDatabase.getInstance(app).clearAllTables();
        UserData ann = new UserData();
        ann.setUserId(1);
        ann.setFirstName("Ann");
        NewPreferenceHelper.saveUserData(app, ann);
    }

    @After
    public void tearDown() {
        ChatLogin.stop(backend);
    }

    private ChatNewActivity openRoom1() {
        Message row = new Message();
        row.setRoomId("room-1");
        row.setRoomType("individual");
        row.setFirstName("Bob");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChatNewActivity.Companion.start(caller, row, null);
        Intent started = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(ChatNewActivity.class, started).setup().get();
    }

    @Test
    public void aTypedTextIsSentToTheRoom() throws Exception {
        ChatNewActivity chat = openRoom1();
        EditText composer = chat.findViewById(R.id.mEdMessage);
        composer.setText("Hello from the window");
        chat.findViewById(R.id.ivSendMessage).performClick();
        assertEquals("", composer.getText().toString());

        MessageHistory sent = null;
        for (int i = 0; i < 1000 && (sent == null || sent.getMessageId() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            List<MessageHistory> history = AppDatabase.getInstance(app).messageHistoryDao().getMessageHistory("room-1", "").blockingFirst();
            sent = history.stream().filter(m -> "Hello from the window".equals(m.getMessage())).findFirst().orElse(null);
        }
        assertEquals("text", sent.getType());
        assertEquals(true, sent.getMessageId() != null);
    }
}
