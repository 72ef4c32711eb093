package app.base;

import static com.cybenex.app.StartScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.cybenex.app.StartScreens;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import backend.StubBackend;
import backend.StubLists;

/** G1-1: the process coming to the foreground after an exit reports an app open; going to the background records the exit. */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleObserverTest {

    private StubBackend backend;
    private Context app;

    @Before
    public void signIn() throws Exception {
        backend = StartScreens.signIn("ann@demo.test", "ann-pass", 1, "Ann");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void foregroundAfterAnExitReportsAnOpenAndBackgroundRecordsTheExit() {
        // the system creates the merged manifest's androidx.startup provider at process start; Robolectric does not
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cybenex.androidx-startup");
        List<Boolean> foreground = new ArrayList<>();
        Disposable seen = AppLifecycleObserver.foregroundSubject.subscribe(foreground::add);
        NewPreferenceHelper.setAppExited(app, true);

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of(true), foreground);
        assertFalse(NewPreferenceHelper.isAppExited(app));
        until("the app-open record", () -> {
            for (JsonElement r : StubLists.list(backend, "activities")) {
                if ("app-open".equals(r.getAsJsonObject().get("activityType").getAsString())) return true;
            }
            return false;
        });

        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(NewPreferenceHelper.isAppExited(app));
        seen.dispose();
        assertTrue(app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getLong("feedupdatetimeinmilliseconds", 0) > 0);
    }
}
