/*
 * Checks the group media screen end to end against a backend started for each test. setUp starts
 * it for user 1, stores that user as the signed-in one and connects a socket for user 2, which the
 * test uses to create a group with user 1 and post an image and a text holding a link. The screen
 * is built from an Intent carrying the room extras; listOfTab switches the pager and waits for
 * that tab's fragment list to fill, and itemsOfFirstGroup lays out the first row's inner list so
 * its items can be counted. tearDown disconnects the socket before stopping the backend.
 */
package com.cybenex.hechat.activities;

import static backend.StubSession.found;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import backend.ChatLogin;
import backend.StubBackend;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.preferences.NewPreferenceHelper;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** A group's shared media and links, opened as the group details screen opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatMediaActivityTest {

    private StubBackend backend;
    private Socket bob;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The helper's static context is set before any preference call, including the save below.
        NewPreferenceHelper.appContext = app;
        // start(1) and connect(backend, 2) take user ids: the screen runs as user 1, while the
        // socket acts as user 2.
        backend = ChatLogin.start(1);
        UserData ann = new UserData();
        ann.setUserId(1);
        NewPreferenceHelper.saveUserData(app, ann);
        bob = ChatLogin.connect(backend, 2);
    }

    @After
    public void tearDown() {
        bob.disconnect();
        ChatLogin.stop(backend);
    }

    /** Emits an event on Bob's socket and gives the ack's data. */
    private JSONObject emit(String event, JSONObject payload) throws Exception {
        // Capacity one: only the first ack is kept.
        BlockingQueue<JSONObject> answers = new ArrayBlockingQueue<>(1);
        bob.emit(event, payload, (Ack) args -> answers.add((JSONObject) args[0]));
        // Waits up to 20 seconds for the ack; without one, answer is null and the next line
        // throws, failing the test.
        JSONObject answer = answers.poll(20, TimeUnit.SECONDS);
        return answer.getJSONObject("data");
    }

    private static RecyclerView listOfTab(ChatMediaActivity screen, int tab, Class<?> fragment) throws InterruptedException {
        ViewPager2 pager = screen.findViewById(R.id.view_pager);
        // false switches page without smooth scrolling, so the tab is selected at once.
        pager.setCurrentItem(tab, false);
        return found("the tab's files", () -> {
            // The fragment is picked by class among all attached fragments; findFirst().get()
            // throws NoSuchElementException while none is attached yet.
            View page = screen.getSupportFragmentManager().getFragments().stream().filter(fragment::isInstance).findFirst().get().getView();
            RecyclerView list = page == null ? null : page.findViewById(R.id.recycler_view);
            // null means not ready: no page view, no list, no adapter, or an adapter with no
            // items.
            return list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0 ? null : list;
        });
    }

    /** The item list (ChatAllMediaView) of the first time group, laid out. */
    private static RecyclerView itemsOfFirstGroup(RecyclerView groups) {
        // Idling first runs pending adapter and fragment work on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // measure(0, 0) passes UNSPECIFIED specs, as mode and size are both zero; the explicit
        // 1000 by 2000 layout then creates the rows.
        groups.measure(0, 0);
        groups.layout(0, 0, 1000, 2000);
        ViewGroup row = (ViewGroup) groups.getChildAt(0);
        // The second child of the first row holds the inner list of that group's items.
        RecyclerView items = row.getChildAt(1).findViewById(R.id.recycler_view);
        items.measure(0, 0);
        items.layout(0, 0, 1000, 2000);
        return items;
    }

    @Test
    public void theMediaAndLinksTabsListWhatWasSentInTheGroup() throws Exception {
        JSONObject group = emit("create-group", new JSONObject().put("name", "Team").put("participants", new JSONArray().put(1)));
        String roomId = group.getString("roomId");
        // One image message and one text with a URL, so the media tab and the links tab are each
        // expected to show one group holding one item.
        emit("send-message", new JSONObject().put("roomId", roomId).put("type", "image").put("message", "app:///?image=http://127.0.0.1/cat.png?aspectRatio=1.0"));
        emit("send-message", new JSONObject().put("roomId", roomId).put("type", "text").put("message", "look at https://example.org/plan please"));

        Intent intent = new Intent(app, ChatMediaActivity.class);
        intent.putExtra("extra_room_type", "group");
        intent.putExtra("extra_chat_room_id", roomId);
        intent.putExtra("extra_group_name", "Team");
        intent.putExtra("extra_group_image", "");
        ChatMediaActivity screen = Robolectric.buildActivity(ChatMediaActivity.class, intent).setup().get();
        assertEquals("Team", ((TextView) screen.findViewById(R.id.tvUserName)).getText().toString());

        // Tab 0 holds MediaFragment and tab 2 LinkListFragment, as the classes passed to listOfTab
        // show.
        RecyclerView media = listOfTab(screen, 0, chat.media.MediaFragment.class);
        assertEquals(1, media.getAdapter().getItemCount());
        assertEquals(1, itemsOfFirstGroup(media).getAdapter().getItemCount());

        RecyclerView links = listOfTab(screen, 2, chat.media.LinkListFragment.class);
        assertEquals(1, links.getAdapter().getItemCount());
        RecyclerView items = itemsOfFirstGroup(links);
        // The link row is expected to be a TextView itself, with the URL within its text.
        assertTrue(((TextView) items.getChildAt(0)).getText().toString().contains("https://example.org/plan"));
    }
}
