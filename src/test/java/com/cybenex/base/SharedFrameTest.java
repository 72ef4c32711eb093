/*
 * Checks behaviour every screen gets from the shared base, signed in per test against a local
 * backend. network() swaps the active network's capabilities, with or without internet, announces
 * the change by broadcast and drains the main looper, so the banner can be checked right after.
 * The banner test uses the change-password screen to see the offline text, then the restored text,
 * then the banner gone four seconds later. The session test stores a token the backend refuses and
 * expects a logged-out state and the sign-in screen.
 */
package com.cybenex.base;

import static com.cybenex.app.StartScreens.shows;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import com.cybenex.R;
import com.cybenex.app.StartScreens;
import com.cybenex.app.activities.ChangePasswordActivity;
import com.cybenex.app.activities.TermsOfServiceActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;

import backend.StubBackend;

/** G2-16: the frame every screen shares: the offline and restored banner, and a refused session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedFrameTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = StartScreens.signIn("ann@demo.test", "ann-pass", 1, "Ann");
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static void network(Activity screen, boolean online) {
        ConnectivityManager manager = screen.getSystemService(ConnectivityManager.class);
        // A new capabilities object starts empty, so leaving out INTERNET makes the network count
        // as offline.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        // The broadcast goes out after the capabilities change, so anything that handles it reads
        // the new state.
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast delivery is posted to the paused main looper; idle() runs it before the banner
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBannerTellsOfTheLostAndRestoredConnection() {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        View banner = screen.findViewById(R.id.snack_bar);
        network(screen, false);
        assertTrue(shows(banner, screen.getString(R.string.internet_offline)));

        network(screen, true);
        assertTrue(shows(banner, screen.getString(R.string.internet_restored)));
        // This advances the looper clock four seconds, and the restored banner must be hidden by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aRefusedSessionLogsOut() {
        // It replaces the signed-in token in secure storage, so the next screen's requests carry
        // one the backend rejects.
        NewPreferenceHelper.putSecureString(RuntimeEnvironment.getApplication(), "app_user_access_token", "revoked-token");
        TermsOfServiceActivity screen = Robolectric.buildActivity(TermsOfServiceActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The sign-in screen starts only after the rejected response, so the test waits for it.
        until("the sign-in screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertTrue(next[0].getComponent().getClassName().endsWith(".LoginActivity"));
        assertTrue(NewPreferenceHelper.isLoggedOut(screen));
    }
}
