/*
 * Opens the leaderboard list the way another activity would, through its static start method and
 * the intent recorded on a plain host activity. It waits until the list has rows and checks the
 * first leaderboard's name. It then taps that row and checks that the details intent carries the
 * same leaderboard's id and name.
 */
package com.cybenex.users.activities;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.SignedIn;

/** G5-22: the leaderboard list shows the hub's leaderboards; a tap opens that leaderboard's details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeaderboardListActivityTest {

    @Rule
    public final SignedIn session = new SignedIn(1);

    @Test
    public void listsTheLeaderboardsAndATapOpensOne() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LeaderboardListActivity.start(caller);
        LeaderboardListActivity screen = Robolectric.buildActivity(LeaderboardListActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.ptDetailRecyclerVw);
        // The list sits in an activity that Robolectric never draws. Measure and layout are
        // therefore called by hand on each poll; without them the RecyclerView creates no child
        // views and getChildCount stays 0.
        until("the leaderboards", () -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() != 0;
        });
        assertEquals("Top recognizers", screen.leaderboardItems.get(0).getName());
        list.getChildAt(0).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertNotNull(details);
        // The default of -1 makes a missing id extra fail rather than match.
        assertEquals(screen.leaderboardItems.get(0).getId(), details.getIntExtra("extra_leader_board_id", -1));
        assertEquals("Top recognizers", details.getStringExtra("extra_leaderboard_name"));
    }
}
