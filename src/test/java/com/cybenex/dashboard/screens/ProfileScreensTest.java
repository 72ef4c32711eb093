/*
 * Signs in as Ann against a stub backend before each test and stops that backend after it. The
 * test opens the MY_TEAM screen for user 1 and waits until a WebView found anywhere in its window
 * has loaded a URL that names that user's org chart and carries a user token.
 */
package com.cybenex.dashboard.screens;

import static com.cybenex.dashboard.screens.Screens.open;
import static backend.StubSession.until;

import android.os.Bundle;
import android.webkit.WebView;

import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.AppContentActivity.ScreenType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import backend.StubBackend;

/** Screens opened in AppContentActivity by their screen type, signed in as Ann: the org chart. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = Screens.signIn("ann@demo.test", "ann-pass", 1);
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static Bundle args(String key, int value) {
        Bundle b = new Bundle();
        b.putInt(key, value);
        return b;
    }

    /** G3-48: the team chart loads the page the backend names, with the user's token. */
    @Test
    public void orgChartLoadsTheChartPage() {
        // The screen's bundle holds only the user id, so the 1 here is expected again in the
        // "orgchart/1" URL below.
        AppContentActivity screen = open(ScreenType.MY_TEAM, args("extra_user_id", 1));
        until("the chart page", () -> {
            // Until the WebView exists or has loaded anything, web or url is null and the check
            // answers false instead of throwing.
            WebView web = find(screen.getWindow().getDecorView());
            String url = web == null ? null : Shadows.shadowOf(web).getLastLoadedUrl();
            return url != null && url.contains("orgchart/1") && url.contains("user_token=");
        });
    }

    /**
     * Searches depth-first in child order and returns the first WebView met, or null when the tree
     * holds none.
     */
    private static WebView find(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = find(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
