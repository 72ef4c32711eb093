/*
 * Simulates an earlier install by writing an old version string, a legacy key, and tokens from the
 * sign-in page into preferences, then launches the splash screen. The private next helper advances
 * the system clock and idles until an activity reports the next intent it started. It is called
 * once to see the splash hand off to the migration screen, and again to see that screen open the
 * dashboard. The test ends by checking the stored user id and that the access token was replaced.
 */
package com.cybenex.app.activities;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cybenex.app.StartScreens;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.upload.ApiService;
import backend.StubBackend;

/** G2-3: after an update, the launcher trades an earlier install's key and tokens for fresh ones and opens home. */
@RunWith(RobolectricTestRunner.class)
public class AppMigrationActivityTest {

    private StubBackend backend;

    @Before
    public void start() throws Exception {
        // Each test gets its own backend, and the app's API client is reset to use it.
        backend = StubBackend.start().pointApp();
        ApiService.reset();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void anEarlierInstallMigratesToFreshTokens() throws Exception {
        // Access and refresh tokens come from one sign-in page, fetched before any preference is
        // written.
        JsonObject earlier = StartScreens.tokens(backend, "ann@demo.test", "ann-pass");
        android.content.Context app = RuntimeEnvironment.getApplication();
        // These preference entries together are what this scenario uses to mark the install as
        // earlier.
        NewPreferenceHelper.putString(app, "current_app_version", "0.1-earlier");
        NewPreferenceHelper.putString(app, "legacy_app_key", "DEMOHUB");
        NewPreferenceHelper.putSecureString(app, "app_user_access_token", earlier.get("accessToken").getAsString());
        NewPreferenceHelper.putSecureString(app, "app_user_refresh_token", earlier.get("refreshToken").getAsString());

        // Launched with the MAIN/LAUNCHER intent, as the home screen would start it.
        Activity splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent migration = next(splash);
        assertTrue(migration.getComponent().getClassName().endsWith(".AppMigrationActivity"));
        // The migration screen is built from the exact intent the splash started, so whatever that
        // intent carries reaches it.
        Activity screen = Robolectric.buildActivity(AppMigrationActivity.class, migration).setup().get();
        assertTrue(next(screen).getComponent().getClassName().endsWith(".DashboardActivity"));
        assertEquals(1, NewPreferenceHelper.getUserId(screen));
        // Comparing with the earlier access token shows that a new token was stored rather than
        // the old one kept.
        assertNotEquals(earlier.get("accessToken").getAsString(), NewPreferenceHelper.getAccessToken(screen));
    }

    private static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        until(from.getClass().getSimpleName() + " opens the next screen", () -> {
            // Each round moves the system clock on 200 ms, on top of the 20 ms looper idle in
            // until, so timed hand-offs come due quickly.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(200));
            // getNextStartedActivity consumes the intent; the one-element array carries it out of
            // the lambda.
            return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
        });
        return next[0];
    }
}
