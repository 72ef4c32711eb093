package com.cybenex.hechat;

import static backend.StubSession.found;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.hechat.activities.ChatNewActivity;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.ChatLogin;
import backend.StubBackend;

/** G3-59, G1-7: the message button on Bob's profile asks the chat server for his room and opens the chat in it. */
@RunWith(RobolectricTestRunner.class)
public class MessageAUserTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        NewPreferenceHelper.appContext = app;
        backend = ChatLogin.start(1);
        UserData ann = new UserData();
        ann.setUserId(1);
        NewPreferenceHelper.saveUserData(app, ann);
    }

    @After
    public void tearDown() {
        ChatLogin.stop(backend);
    }

    @Test
    public void theMessageButtonOpensTheChatWithTheUser() throws Exception {
        Intent intent = new Intent(app, AppContentActivity.class);
        intent.putExtra("type_to_open_screen", AppContentActivity.ScreenType.USER_DETAILS);
        intent.putExtra("extra_user_id", 2);
        AppContentActivity profile = Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
        until("Bob's profile", () -> shows(profile.getWindow().getDecorView(), "Bob Stone"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        profile.findViewById(R.id.btnMessage).performClick();
        Intent chat = found("the chat", () -> shadowOf(profile).getNextStartedActivity());
        assertEquals(ChatNewActivity.class.getName(), chat.getComponent().getClassName());
        Message message = chat.getParcelableExtra("extra_para_message");
        assertEquals("room-1", message.getRoomId());
        assertEquals(2, message.getUserId());
        // the window is titled with the name the profile hands on
        ChatNewActivity window = Robolectric.buildActivity(ChatNewActivity.class, chat).setup().get();
        assertEquals("Bob Stone", ((androidx.appcompat.widget.Toolbar) window.findViewById(R.id.app_bar)).getTitle().toString());
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
