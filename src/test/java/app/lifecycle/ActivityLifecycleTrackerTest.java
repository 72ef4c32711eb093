package app.lifecycle;

import static com.cybenex.app.StartScreens.shows;
import static backend.StubSession.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.app.StartScreens;
import com.cybenex.app.activities.GreetingActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.StubBackend;

/** G2-10, G1-4, G2-9: the app's own bookkeeping as screens open, pause and come back, signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTrackerTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = StartScreens.signIn("ann@demo.test", "ann-pass", 1, "Ann");
        NewPreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "is_user_logged_in_key", true);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** G1-4: a screen that opens sends the device's time zone, and the app notes that it was sent. */
    @Test
    public void anOpenedScreenSendsTheTimeZone() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        until("the time zone is sent", () -> NewPreferenceHelper.getBoolean(screen, "is_timezone_changed"));
    }

    /** G2-9: coming back after more than 2 s away greets the user by name, and the greeting closes itself. */
    @Test
    public void comingBackGreetsTheUser() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        controller.pause();
        Thread.sleep(2500);
        controller.resume();
        Intent greeting = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(greeting.getComponent().getClassName().endsWith(".GreetingActivity"));

        GreetingActivity screen = Robolectric.buildActivity(GreetingActivity.class, greeting).setup().get();
        assertTrue(shows(screen, "Ann"));
        until("the greeting closes", screen::isFinishing);
    }
}
