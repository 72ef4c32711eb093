/*
 * Opens a leaderboard's point-activities screen the way a user reaches it. The content activity is
 * built in its leaderboard-details mode from an intent with the id and name, its earn-points
 * control is tapped, and the points screen is built from the intent that tap started. The helper
 * waits for the "Post a recognition" row before returning, so both tests inspect a loaded list.
 * Board 1 must show the points column header; board 2 must hide it while the action header stays.
 */
package com.cybenex.users.activities;

import static backend.StubSession.found;
import static com.cybenex.content.activities.PostPickersTest.row;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.SignedIn;

/** G5-23: a leaderboard's point activities, opened from its details, with the points column its type asks for (type 1 counts no points). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class LeaderboardPointsActivityTest {

    @Rule
    public final SignedIn session = new SignedIn(1);

    /** The leaderboard's details, as the leaderboard list opens them; from there, its points activities. */
    private LeaderboardPointsActivity open(int id, String name) throws Exception {
        // These are the extra keys that the leaderboard list's tap puts on its details intent, as
        // LeaderboardListActivityTest checks.
        Intent details = new Intent(RuntimeEnvironment.getApplication(), com.cybenex.dashboard.activities.AppContentActivity.class)
                .putExtra("type_to_open_screen", com.cybenex.dashboard.activities.AppContentActivity.ScreenType.LEADER_BOARD_DETAILS)
                .putExtra("extra_leader_board_id", id).putExtra("extra_leaderboard_name", name);
        android.app.Activity board = Robolectric.buildActivity(com.cybenex.dashboard.activities.AppContentActivity.class, details).setup().get();
        board.findViewById(R.id.tvEarnPoints).performClick();
        Intent intent = org.robolectric.Shadows.shadowOf(board).getNextStartedActivity();
        // The details screen passes the name on under a different key, "leaderboardName", so this
        // check fails if that hand-off drops it.
        assertEquals(name, intent.getStringExtra("leaderboardName"));
        LeaderboardPointsActivity screen = Robolectric.buildActivity(LeaderboardPointsActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.ptDetailRecyclerVw);
        // Blocks until the list holds a row with this text, so the caller never reads a list that
        // is still empty.
        found("Post a recognition", () -> row(list, "Post a recognition"));
        return screen;
    }

    @Test
    public void listsTheActivitiesThatEarnPoints() throws Exception {
        LeaderboardPointsActivity screen = open(1, "Top recognizers");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pointsTitle).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.actionTitle).getVisibility());
    }

    @Test
    public void aBoardThatCountsNoPointsHidesThePointsColumn() throws Exception {
        // Same path as the first test, only with board 2; just the points header is expected to
        // differ.
        LeaderboardPointsActivity screen = open(2, "Most active");
        assertEquals(View.GONE, screen.findViewById(R.id.pointsTitle).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.actionTitle).getVisibility());
    }
}
