package com.cybenex.common.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.cybenex.R;
import com.cybenex.app.StartScreens;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.StubBackend;

/** G2-15: the admin portal of the user's hub, opened from the drawer, with the user's token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdminManageActivityTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = StartScreens.signIn("ann@demo.test", "ann-pass", 1, "Ann");
        NewPreferenceHelper.tenantSubdomain = "demohub";
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void thePortalOpensWithTheUsersToken() {
        Activity drawer = Robolectric.buildActivity(Activity.class).setup().get();
        AdminManageActivity.launch(drawer);
        AdminManageActivity screen = Robolectric.buildActivity(AdminManageActivity.class,
                shadowOf(drawer).getNextStartedActivity()).setup().get();
        WebView page = screen.findViewById(R.id.webview);
        assertEquals("https://demohub.sample.example/manage", shadowOf(page).getLastLoadedUrl());
        assertEquals(NewPreferenceHelper.accessToken, shadowOf(page).getLastAdditionalHttpHeaders().get("user-token"));
    }
}
