package com.cybenex.dashboard.screens;

import static com.cybenex.dashboard.screens.FeedTabsTest.listShows;
import static backend.StubSession.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;

import com.cybenex.R;
import com.cybenex.dashboard.fragments.SearchFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.StubBackend;

/** The global search (G3-53) as a menu list opens it (global search only), its posts results (G3-49), signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchScreenTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = Screens.signIn("ann@demo.test", "ann-pass", 1);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** A typed query, once it settles, lists the posts that hold it. */
    @Test
    public void queryListsTheMatchingPosts() throws Exception {
        Bundle args = new Bundle();
        args.putBoolean("extra_show_global_search", true);
        Activity screen = TabHost.show(SearchFragment2.newInstance(args));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("office", false);
        Thread.sleep(400);
        until("the matching post", () -> listShows(screen, R.id.rvGlobalSearch, "New office hours"));
    }
}
