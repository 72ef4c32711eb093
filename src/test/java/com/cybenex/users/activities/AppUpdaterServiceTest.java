package com.cybenex.users.activities;

import static backend.StubSession.found;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.cybenex.app.activities.SplashScreen;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import app.upload.ApiService;
import backend.StubBackend;

/** G5-24: the launch schedules the background check, which asks the hub for its latest version and, being behind it, opens the update screen. */
@RunWith(RobolectricTestRunner.class)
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
        // process-wide too: JobIntentService keeps the job scheduler of the application that queued its job first
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theLaunchSchedulesTheUpdateJobAndItsRunOpensTheUpdateScreen() throws Exception {
        NewPreferenceHelper.sessionStarted = false; // a new process
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        JobInfo job = found("the update job", () -> app.getSystemService(JobScheduler.class).getPendingJob(147));
        // a phone's job scheduler refuses a service that does not require this permission
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, app.getPackageManager().getServiceInfo(job.getService(), 0).permission);

        NewPreferenceHelper.tenantSubdomain = "demohub";
        Robolectric.buildService(AppUpdaterService.class).create().get().onHandleWork(new Intent());
        found("the update screen", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next == null || !next.getComponent().getClassName().equals(HEAppUpdateActivity.class.getName()) ? null : next;
        });
        assertEquals("1", NewPreferenceHelper.getSavedAppUpdateData().getVersionInfo().getLatestVersion());
    }
}
