/*
 * Drives UserListActivity under Robolectric against a stub backend, signed in as user 1 with the
 * device marked online before any activity is built. Each test builds the activity from intent
 * extras naming a mode, a content type and points limits. It then lists, searches or taps rows,
 * and reads the result the activity sets when Done is pressed. Waits go through until and
 * FeedTabsTest.listShows, so checks run only once the asynchronous loads have reached the views.
 */
package com.cybenex.dashboard.screens;

import static com.cybenex.dashboard.screens.FeedTabsTest.listShows;
import static backend.StubSession.until;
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
        // Sign-in comes first so the backend is running before the online flag is set and the
        // screen loads.
        backend = Screens.signIn("ann@demo.test", "ann-pass", 1);
        TabHost.online();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Plain picker: content type 15, no points per pick, and -1 available points.
     */
    private static UserListActivity open(String mode) {
        return open(mode, 15, 0, -1);
    }

    /**
     * Every extra is put on each call, so a test changes only the values it passes.
     */
    private static UserListActivity open(String mode, int contentType, long pointsEach, int pointsAvailable) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class);
        intent.putExtra("extra_action", mode);
        intent.putExtra("extra_label", "People");
        intent.putExtra("CONTENT_TYPE", contentType);
        intent.putExtra("extra_max_users", -1);
        intent.putExtra("extra_individual_points", pointsEach);
        intent.putExtra("extra_available_points", pointsAvailable);
        return Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
    }

    private static void tapFirstFound(UserListActivity screen, String query) throws InterruptedException {
        // The query goes straight to the activity's query listener rather than through a search
        // view.
        screen.onQueryTextChange(query);
        // Waits 400 ms of real time before polling for the results.
        Thread.sleep(400);
        until("found", () -> listShows(screen, R.id.rvUserSearch, "Bob"));
        RecyclerView found = screen.findViewById(R.id.rvUserSearch);
        // Settles pending main-thread work so row 0 has a view holder; the tap targets the first
        // row, which the wait above saw holding Bob.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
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
        tapFirstFound(screen, "bob");
        // Done is clicked only once it is shown.
        until("Done offered", () -> screen.findViewById(R.id.btnDone).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.btnDone).performClick();
        until("the picker closing", screen::isFinishing);
        // The result code and intent are read from the shadow after the activity finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArrayList<UserData> picked = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("extra_user_list");
        assertEquals("Bob", picked.get(0).getFirstName());
    }

    /** Recognition picking (type 7) keeps within the points budget: a pick that would overspend is refused. */
    @Test
    public void recognitionPickWithinThePointsBudget() throws Exception {
        // Type 7 at 50 points each with 40 available: a single pick already costs 50, more than
        // 40, so the tap on Bob is refused.
        UserListActivity screen = open("PICK", 7, 50, 40);
        tapFirstFound(screen, "bob");
        // Idling lets the refusal's toast post before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.error_points), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btnDone).performClick();
        until("the picker closing", screen::isFinishing);
        ArrayList<UserData> picked = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("extra_user_list");
        // Done still closes the picker, but the handed-back list holds nobody.
        assertEquals(0, picked.size());
    }
}
