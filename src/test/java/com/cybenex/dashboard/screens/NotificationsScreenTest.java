package com.cybenex.dashboard.screens;

import static com.cybenex.dashboard.screens.FeedTabsTest.listShows;
import static backend.StubSession.until;

import android.app.Activity;

import com.cybenex.R;
import com.cybenex.dashboard.fragments.NotificationsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.utils.ContentDateKeys;
import backend.StubBackend;
import backend.StubLists;

/** The notifications tab (G3-45), signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsScreenTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = Screens.signIn("ann@demo.test", "ann-pass", 1);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Shown as a tab, it lists the user's notifications, each dated as the comments are, from its own date. */
    @Test
    public void listsTheUsersNotifications() {
        Activity screen = TabHost.show(NotificationsFragment.newInstance(2));
        String date = ContentDateKeys.formatTime(screen, StubLists.list(backend, "notifications").get(0).getAsJsonObject().get("createdOn").getAsString());
        until("both notifications", () -> listShows(screen, R.id.rvNotifications, "Welcome to the hub")
                && listShows(screen, R.id.rvNotifications, "Winter party") && listShows(screen, R.id.rvNotifications, date));
    }

    /** The rows in view are marked viewed: the backend counts no unread notification left. */
    @Test
    public void rowsInViewAreMarkedViewed() {
        Activity screen = TabHost.show(NotificationsFragment.newInstance(2));
        until("both marked viewed", () -> {
            listShows(screen, R.id.rvNotifications, "Winter party");
            try {
                return TabHost.send(backend, "GET", "notification/count", null).contains("\"notificationCount\":0");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}
