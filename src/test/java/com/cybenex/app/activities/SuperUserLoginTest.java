/*
 * Signs a user in against a local backend to get a token, then follows the token sign-in path. The
 * logout-with-token helper starts the sign-in screen, whose web view must load the backend's token
 * page. The test fetches that page itself and pulls the argument of its first postMessage call. It
 * hands that argument to the web view's JavaScript bridge by reflection, the way the page would,
 * then waits for the dashboard to start and checks that user id 1 is stored.
 */
package com.cybenex.app.activities;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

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

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.helpers.AppHelper;
import app.upload.ApiService;
import backend.StubBackend;
import backend.StubSession;

/** G2-7: a super-user's token opens the sign-in page's token form, which signs that user in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SuperUserLoginTest {

    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        NewPreferenceHelper.appContext = RuntimeEnvironment.getApplication();
        // This is static too, so it is set before the sign-in screen is created.
        NewPreferenceHelper.loginUrl = backend.baseUrl() + "auth/login";
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void theTokenSignsTheUserIn() throws Exception {
        String token = StubSession.signIn(backend, "ann@demo.test", "ann-pass");
        // A bare activity serves only as the context from which the helper starts the sign-in
        // screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.logoutWithToken(from, token);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();

        WebView page = screen.findViewById(R.id.wvLogin);
        String url = shadowOf(page).getLastLoadedUrl();
        // startsWith leaves room for more query after the token, and the url is passed as the
        // failure message so a mismatch shows what loaded.
        assertTrue(url, url.startsWith(backend.baseUrl() + "auth/supass?token=" + token));

        // The lazy (.*?) stops at the first closing quote and parenthesis, so group 1 holds only
        // the first call's argument.
        Matcher tokens = Pattern.compile("postMessage\\.postMessage\\('(.*?)'\\)").matcher(fetch(url));
        assertTrue(tokens.find());
        Object bridge = shadowOf(page).getJavascriptInterface("postMessage");
        // getMethod finds public methods only; setAccessible still allows the call if the bridge
        // class itself is not public.
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, tokens.group(1));
        // A one-slot array lets the lambda keep the intent it found, since captured locals must be
        // effectively final.
        Intent[] home = new Intent[1];
        until("the home screen", () -> (home[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertTrue(home[0].getComponent().getClassName().endsWith(".DashboardActivity"));
        assertEquals(1, NewPreferenceHelper.getUserId(screen));
    }

    /**
     * This is a plain HTTP GET of the page body, decoded as UTF-8; try-with-resources closes the
     * stream.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
