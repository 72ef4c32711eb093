package com.cybenex.dashboard.screens;

import static com.cybenex.dashboard.screens.Screens.open;
import static com.cybenex.dashboard.screens.Screens.shows;
import static backend.StubSession.until;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;

import com.cybenex.R;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.AppContentActivity.ScreenType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.StubBackend;

/** The milestone feed (G3-41) and its search (G3-44), opened in AppContentActivity as MILESTONE_LIST, signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
public class MilestoneScreensTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = Screens.signIn("ann@demo.test", "ann-pass", 1);
        ui.support.ClickGate.instance = null; // the process-wide click gate would keep an earlier test's last tap
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static AppContentActivity openBirthdays() {
        MilestoneData birthdays = new MilestoneData();
        birthdays.setType(1);
        Bundle b = new Bundle();
        b.putParcelable("extra_para_message", birthdays);
        AppContentActivity screen = open(ScreenType.MILESTONE_LIST, b);
        until("both birthdays", () -> shows(screen, "Ann Lee") && shows(screen, "Bob Stone"));
        return screen;
    }

    /** G3-41: the feed lists the birthdays from the users' dates. */
    @Test
    public void feedListsTheBirthdays() {
        openBirthdays();
    }

    /** G3-44: the search menu opens the milestone search, whose query keeps only the matching people. */
    @Test
    public void searchKeepsTheMatchingPeople() throws Exception {
        AppContentActivity screen = openBirthdays();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.action_search).performClick();
        until("the search view", () -> screen.findViewById(R.id.searchView) != null);
        SearchView search = screen.findViewById(R.id.searchView);
        search.setQuery("bob", false);
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        until("only Bob", () -> shows(screen, "Bob Stone") && !shows(screen, "Ann Lee"));
    }
}
