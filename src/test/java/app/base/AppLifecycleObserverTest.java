package app.base;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.cybenex.app.StartScreens;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.room.AppDatabase;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import app.chat2.ChatRepository;
import backend.StubBackend;
import backend.StubLists;
import connectivity.ConnectivityHelper;

/** G1-1: the process coming to the foreground after an exit clears an older version's chats and reports an app open; going to the background records the exit. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the process-wide state that the started lifecycle leaves (observers, helpers) stays out of other tests
@Config(instrumentedPackages = "app.base")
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
        // the process-wide connectivity helper holds this test's Application: the next test starts over
        ConnectivityHelper.reset();
        backend.stop();
    }

    @Test
    public void foregroundAfterAnExitReportsAnOpenAndBackgroundRecordsTheExit() {
        // the system creates the merged manifest's androidx.startup provider at process start; Robolectric does not
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cybenex.androidx-startup");
        List<Boolean> foreground = new ArrayList<>();
        Disposable seen = AppLifecycleObserver.foregroundSubject.subscribe(foreground::add);
        NewPreferenceHelper.setAppExited(app, true);
        // chats kept by a version before 2.1.0
        NewPreferenceHelper.putString(app, "current_app_version", "2.0.9");
        Message chat = new Message();
        chat.setRoomId("room-1");
        AppDatabase.getInstance(app).messageDao().insertMessage(chat);

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(foreground.contains(true));
        until("the older version's chats cleared", () -> ChatRepository.getInstance().getMessages(app).isEmpty());
        assertEquals("2.1.0", NewPreferenceHelper.getString(app, "current_app_version"));
        assertFalse(NewPreferenceHelper.isAppExited(app));
        until("the app-open record", () -> {
            for (JsonElement r : StubLists.list(backend, "activities")) {
                if ("app-open".equals(r.getAsJsonObject().get("activityType").getAsString())) return true;
            }
            return false;
        });

        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(NewPreferenceHelper.isAppExited(app));
        seen.dispose();
        assertTrue(app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getLong("feedupdatetimeinmilliseconds", 0) > 0);
    }
}
