/*
 * Opens the recognition composer under a plain Application, with the active network reporting
 * internet access. It then taps post repeatedly until the latest toast asks for at least one user.
 * That message shows the hub config has loaded and the composer has moved on to checking
 * recipients, while the screen stays open.
 */
package com.cybenex.content.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.cybenex.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import backend.SignedIn;

/** The recognition composer as AppHelper's "k-submit" action opens it (Ann on the stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PostRecognitionTest {

    @Rule
    public final SignedIn session = new SignedIn(1);

    @Before
    public void setUp() throws Exception {
        // Gives the active network the internet capability so the screen's connectivity check sees
        // it as online.
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), online);
    }

    @Test
    public void composerLoadsTheHubConfigAndAsksForRecipientsFirst() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HEPostRecognition.class);
        Activity screen = Robolectric.buildActivity(HEPostRecognition.class, intent).setup().get();
        String expected = screen.getString(R.string.select_at_least_one_user);
        // without the config the post button only says it cannot submit; with it, it checks the recipients
        for (int i = 0; i < 400 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            screen.findViewById(R.id.postBtn).performClick();
            // The real-time pause lets background loading progress between main-looper idles.
            Thread.sleep(50);
        }
        // With no recipients chosen, the composer must not close.
        assertFalse(screen.isFinishing());
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }
}
