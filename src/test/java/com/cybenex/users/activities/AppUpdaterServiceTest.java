package com.cybenex.users.activities;

import static backend.StubSession.found;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.upload.ApiService;
import backend.StubBackend;

/** G5-24: the background check asks the hub for its latest version and, being behind it, opens the update screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpdaterServiceTest {

    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        NewPreferenceHelper.reload(app);
        NewPreferenceHelper.appContext = app;
        // process-wide: an update screen shown by an earlier test sets both
        NewPreferenceHelper.isUpdateInProgress = false;
        AppUpdaterService.lastPromptTime = 0L;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void anInstalledVersionBehindTheHubsOpensTheUpdateScreen() throws Exception {
        NewPreferenceHelper.tenantSubdomain = "demohub";
        Robolectric.buildService(AppUpdaterService.class).create().get().onHandleWork(new Intent());

        Intent opened = found("the update screen", () -> shadowOf(app).getNextStartedActivity());
        assertEquals(HEAppUpdateActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", NewPreferenceHelper.getSavedAppUpdateData().getVersionInfo().getLatestVersion());
    }
}
