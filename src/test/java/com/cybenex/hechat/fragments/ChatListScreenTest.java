package com.cybenex.hechat.fragments;

import static backend.StubSession.found;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import backend.ChatLogin;
import backend.StubBackend;
import backend.StubLists;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.hechat.activities.ChatNewActivity;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.room.AppDatabase;
import com.github.nkzawa.socketio.client.Socket;

import connectivity.ConnectivityHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ui.SearchMessagesFragment;

/** Ann's chat list, opened as the chat notification opens it (AppContentActivity, CHAT_LIST). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatListScreenTest {

    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ConnectivityHelper.reset(); // an earlier test's helper still holds that test's application
        NewPreferenceHelper.appContext = app;
        backend = ChatLogin.start(1);
        AppDatabase.getInstance(app).clearAllTables();
        UserData ann = new UserData();
        ann.setUserId(1);
        NewPreferenceHelper.saveUserData(app, ann);
        // the chat socket followed as the dashboard does: the list reloads when it (re)connects
        ConnectivityHelper.getInstance(app).connect();
    }

    @After
    public void tearDown() {
        ConnectivityHelper.reset();
        ChatLogin.stop(backend);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private Intent chatListIntent() {
        Intent intent = new Intent(app, AppContentActivity.class);
        intent.putExtra("type_to_open_screen", AppContentActivity.ScreenType.CHAT_LIST);
        intent.putExtras(new Bundle());
        return intent;
    }

    private AppContentActivity openChatList() {
        return Robolectric.buildActivity(AppContentActivity.class, chatListIntent()).setup().get();
    }

    @Test
    public void theRoomsAreListedAndATapOpensTheChat() throws Exception {
        AppContentActivity screen = openChatList();
        View list = screen.findViewById(R.id.rvChatList);
        until("Bob's row with his message", () -> shows(list, "Bob Stone") && shows(list, "Hi Ann!"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) ((ViewGroup) list).getChildAt(0)).findViewById(R.id.rlChatUser).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatNewActivity.class.getName(), started.getComponent().getClassName());
        Message opened = started.getParcelableExtra("extra_para_message");
        assertEquals("room-1", opened.getRoomId());
    }

    /** The row the search's list (people or messages) shows first, once it shows one: tapped, it gives the chat it opens. */
    private static Message tapFirst(AppContentActivity screen, int listId) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        until("a row found", () -> list.getAdapter().getItemCount() != 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        return found("the chat opened", () -> shadowOf(screen).getNextStartedActivity()).getParcelableExtra("extra_para_message");
    }

    /** G5-47/G5-48: the list's search finds Bob among the people and "Hi Ann!" among the messages; a tap on either opens the chat with him. */
    @Test
    public void theSearchFindsPeopleAndMessagesAndATapOpensTheirChat() throws Exception {
        AppContentActivity screen = openChatList();
        SearchView search = screen.findViewById(R.id.svChatSearch);
        search.setQuery("bo", false);
        assertEquals("room-1", tapFirst(screen, R.id.rvSearchUserList).getRoomId());

        search.setQuery("hi ann", false);
        assertEquals("room-1", tapFirst(screen, R.id.rvMessageList).getRoomId());
    }

    /** G5-48: "hi ann" shortened to "hi" once its messages are found but before the screen has them: they are not shown. */
    @Test
    public void messagesFoundForAQueryShortenedMeanwhileAreNotShown() throws Exception {
        AppContentActivity screen = openChatList();
        SearchView search = screen.findViewById(R.id.svChatSearch);
        search.setQuery("hi ann", false);
        ChatListingFragment chats = (ChatListingFragment) screen.getSupportFragmentManager().findFragmentById(R.id.framelayout_fragment_container);
        SearchMessagesFragment messages = (SearchMessagesFragment) chats.getChildFragmentManager().findFragmentById(R.id.flSearchMessages);
        // the main looper kept still: the answer (one hit, no next page) is in, not yet shown
        for (int i = 0; i < 2500 && messages.viewModel.getHasMore(); i++) Thread.sleep(20);
        assertFalse(messages.viewModel.getHasMore());
        Thread.sleep(200);
        search.setQuery("hi", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rvMessageList)).getAdapter().getItemCount());
    }

    @Test
    public void aRowShowsWhoIsTypingThenItsMessageAgain() throws Exception {
        AppContentActivity screen = openChatList();
        View list = screen.findViewById(R.id.rvChatList);
        until("Bob's row", () -> shows(list, "Hi Ann!"));

        Socket bob = ChatLogin.connect(backend, 2);
        bob.emit("type-start", new JSONObject().put("roomId", "room-1"));
        String typing = "Bob Stone" + app.getString(R.string.is_typing);
        until("Bob typing", () -> shows(list, typing));
        bob.emit("type-end", new JSONObject().put("roomId", "room-1"));
        bob.disconnect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(shows(list, "Hi Ann!"));
    }

    /** A message Bob sends while the list is open shows on his row, at the current time, with the unread count; in the chat the row opens, at that time too. */
    @Test
    public void aNewMessageShowsOnTheOpenList() throws Exception {
        AppContentActivity screen = openChatList();
        ViewGroup list = screen.findViewById(R.id.rvChatList);
        until("Bob's row", () -> shows(list, "Hi Ann!"));

        long sent = System.currentTimeMillis();
        Socket bob = ChatLogin.connect(backend, 2);
        bob.emit("send-message", new JSONObject().put("roomId", "room-1").put("message", "Lunch today?"));
        until("the new message, its time and 2 unread", () -> shows(list, "Lunch today?")
                && showsTimeOf(((TextView) list.findViewById(R.id.tvChatTime)).getText().toString(), sent)
                && "2".contentEquals(((TextView) list.findViewById(R.id.tvChatUnreadCount)).getText()));
        bob.disconnect();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(0).findViewById(R.id.rlChatUser).performClick();
        ChatNewActivity chat = Robolectric.buildActivity(ChatNewActivity.class, found("the chat", () -> shadowOf(screen).getNextStartedActivity())).setup().get();
        RecyclerView messages = chat.findViewById(R.id.rvChatMessages);
        until("the message at the current time in the chat", () -> {
            for (int i = 0; i < messages.getChildCount(); i++) {
                View row = messages.getChildAt(i);
                if ("Lunch today?".contentEquals(((TextView) row.findViewById(R.id.expandable_text)).getText()))
                    return showsTimeOf(((TextView) row.findViewById(R.id.tvChatMessageTime)).getText().toString(), sent);
            }
            return false;
        });
    }

    /** Ann opens the chat with Bob's two new messages: his socket gets her read receipt, the stand-in records them read, and back on the list his row shows no unread count. */
    @Test
    public void readingTheChatTellsBobAndClearsItsUnreadCount() throws Exception {
        ActivityController<AppContentActivity> screen = Robolectric.buildActivity(AppContentActivity.class, chatListIntent()).setup();
        ViewGroup list = screen.get().findViewById(R.id.rvChatList);
        until("Bob's row", () -> shows(list, "Hi Ann!"));
        Socket bob = ChatLogin.connect(backend, 2);
        List<Object> receipts = new CopyOnWriteArrayList<>();
        bob.on("read-message", receipts::add);
        bob.emit("send-message", new JSONObject().put("roomId", "room-1").put("message", "Lunch today?"));
        until("2 unread", () -> "2".contentEquals(((TextView) list.findViewById(R.id.tvChatUnreadCount)).getText()));

        list.getChildAt(0).findViewById(R.id.rlChatUser).performClick();
        screen.pause().stop();
        ActivityController<ChatNewActivity> chat = Robolectric.buildActivity(ChatNewActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup();
        until("Bob told of the read, both messages read", () -> !receipts.isEmpty()
                && StubLists.list(backend, "messages").asList().stream().allMatch(m -> m.getAsJsonObject().get("status").getAsInt() == 1));
        bob.disconnect();

        chat.pause();
        screen.restart().resume();
        chat.stop().destroy();
        until("no unread count", () -> list.findViewById(R.id.tvChatUnreadCount).getVisibility() == View.GONE);
    }

    /** Whether the text holds the time of day (hh:mm) of the given moment or of now, the minute having perhaps turned since. */
    private static boolean showsTimeOf(String text, long moment) {
        java.text.SimpleDateFormat clock = new java.text.SimpleDateFormat("hh:mm", java.util.Locale.getDefault());
        return text.contains(clock.format(new java.util.Date(moment))) || text.contains(clock.format(new java.util.Date()));
    }
}
