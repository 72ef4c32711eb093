package com.cybenex.users.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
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

/** G5-22: the leaderboard list shows the hub's leaderboards; a tap opens that leaderboard's details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeaderboardListActivityTest {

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

    @Test
    public void listsTheLeaderboardsAndATapOpensOne() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LeaderboardListActivity.start(caller);
        LeaderboardListActivity screen = Robolectric.buildActivity(LeaderboardListActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.ptDetailRecyclerVw);
        for (int i = 0; i < 400 && list.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
        }
        assertEquals("Top recognizers", screen.leaderboardItems.get(0).getName());
        list.getChildAt(0).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertNotNull(details);
        assertEquals(screen.leaderboardItems.get(0).getId(), details.getIntExtra("extra_leader_board_id", -1));
        assertEquals("Top recognizers", details.getStringExtra("extra_leaderboard_name"));
    }
}
