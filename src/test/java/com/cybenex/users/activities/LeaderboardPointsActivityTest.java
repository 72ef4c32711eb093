package com.cybenex.users.activities;

import static com.cybenex.content.activities.PostPickersTest.poll;
import static com.cybenex.content.activities.PostPickersTest.row;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.ChatLogin;
import backend.StubBackend;

/** G5-23: a leaderboard's point activities, with the points column its type asks for (type 1 counts no points). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class LeaderboardPointsActivityTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = StubBackend.start().pointApp();
        app.upload.ApiService.reset();
        NewPreferenceHelper.reload(RuntimeEnvironment.getApplication());
        NewPreferenceHelper.accessToken = ChatLogin.token(backend, 1);
    }

    @After
    public void stop() {
        backend.stop();
    }

    private LeaderboardPointsActivity open(int id, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaderboardPointsActivity.class)
                .putExtra("leaderboardId", id).putExtra("leaderboardName", name);
        LeaderboardPointsActivity screen = Robolectric.buildActivity(LeaderboardPointsActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.ptDetailRecyclerVw);
        poll(() -> row(list, "Post a recognition"));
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
        LeaderboardPointsActivity screen = open(2, "Most active");
        assertEquals(View.GONE, screen.findViewById(R.id.pointsTitle).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.actionTitle).getVisibility());
    }
}
