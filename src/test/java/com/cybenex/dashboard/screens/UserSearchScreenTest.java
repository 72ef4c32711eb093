package com.cybenex.dashboard.screens;

import static com.cybenex.dashboard.screens.FeedTabsTest.listShows;
import static com.cybenex.dashboard.screens.FeedTabsTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.users.activities.UserListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import backend.StubBackend;

/** The people directory and user picker (G3-57): UserSearchFragment in UserListActivity, as the post-audience picker opens it, signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
public class UserSearchScreenTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = Screens.signIn("ann@demo.test", "ann-pass", 1);
        TabHost.online();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static UserListActivity open(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class);
        intent.putExtra("extra_action", mode);
        intent.putExtra("extra_label", "People");
        intent.putExtra("CONTENT_TYPE", 15);
        intent.putExtra("extra_max_users", -1);
        return Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
    }

    /** The directory lists the other people. */
    @Test
    public void directoryListsThePeople() {
        UserListActivity screen = open("LIST_AND_SEARCH");
        until("Bob", () -> listShows(screen, R.id.rvUserList, "Bob"));
    }

    /** Picking: a search finds Bob, a tap selects him and Done hands him back to the caller. */
    @Test
    public void pickerHandsBackTheSelectedUser() throws Exception {
        UserListActivity screen = open("PICK");
        screen.onQueryTextChange("bob");
        Thread.sleep(400);
        until("Bob found", () -> listShows(screen, R.id.rvUserSearch, "Bob"));
        RecyclerView found = screen.findViewById(R.id.rvUserSearch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        until("Done offered", () -> screen.findViewById(R.id.btnDone).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.btnDone).performClick();
        until("the picker closing", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArrayList<UserData> picked = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("extra_user_list");
        assertEquals("Bob", picked.get(0).getFirstName());
    }
}
