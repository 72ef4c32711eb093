/*
 * Checks the update screen for a forced update. The test stores update data parsed from JSON,
 * starts the screen through its own static starter, and builds the activity from the intent that
 * starter queued. It then reads the shown version and checks that the Skip control is gone. After
 * that it reports the device as online, clicks Update and expects a view intent.
 */
package com.cybenex.users.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.cybenex.R;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.newmodels.AppUpdateData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** G5-25: a forced update shows the latest version without Skip, and Update leads to the store page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HEAppUpdateActivityTest {

    @Test
    public void aForcedUpdateOffersOnlyTheStorePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Rebinds the preferences to this test's application before anything is saved to them.
        NewPreferenceHelper.reload(app);
        NewPreferenceHelper.saveAppUpdateData(new Gson().fromJson(
                "{\"versionInfo\":{\"latestVersion\":\"20\",\"versionName\":\"2.0\",\"isForceUpdate\":true}}", AppUpdateData.class));
        // Robolectric does not launch started activities; it only records the intent, which the
        // next line takes and builds.
        HEAppUpdateActivity.startUpdateScreen(app);
        HEAppUpdateActivity screen = Robolectric.buildActivity(HEAppUpdateActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        // The expected text joins versionName "2.0" and latestVersion "20" from the stored JSON
        // into "2.0-(20)".
        assertEquals("2.0-(20)", screen.latestVersionText.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.tvSkip).getVisibility());
        // The next lines give the active network an internet capability before the click, so the
        // device reads as online.
        android.net.ConnectivityManager network = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.findViewById(R.id.btnUpdate).performClick();
        // Returns null when the click started nothing, which the assertion below turns into a
        // failure.
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
    }
}
