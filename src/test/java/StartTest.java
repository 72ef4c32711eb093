import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import app.base.AppLifecycleObserver;
import backend.StubBackend;
import backend.StubEdits;
import backend.StubSession;

/** The app's start, from the launcher, as the start command (StartWalkthrough) runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launch, access key, web sign-in: the dashboard opens and greets the signed-in user. */
    @Test
    public void theLauncherLeadsThroughTheKeyAndTheSignInToTheDashboard() throws Exception {
        Activity last = StartWalkthrough.walk();
        assertEquals("DashboardActivity", last.getClass().getSimpleName());
        assertTrue(shows(last.getWindow().getDecorView(), "Ann"));
    }

    /** G3-23 / G3-10: the app came to the foreground before the sign-in; on Ann's birthday the first dashboard after it shows today's wish. */
    @Test
    public void aForegroundLeftPendingBeforeTheSignInShowsTodaysWish() throws Exception {
        StubBackend backend = StubBackend.start().pointApp();
        try {
            StubEdits.edit(backend, "milestoneDates", dates -> dates.get(0).getAsJsonObject()
                    .addProperty("birthday", DateTimeFormatter.ofPattern("MM-dd").format(LocalDate.now())));
            // the process comes to the foreground at the launcher, before anyone is signed in
            new AppLifecycleObserver(RuntimeEnvironment.getApplication()).AppInForeGround();
            StartWalkthrough.walk(backend, "ann@demo.test", "ann-pass");
            StubSession.until("today's wish", () -> {
                for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
                     i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                    if (i.getComponent() != null && i.getComponent().getClassName().endsWith(".ActivityBirthdayWish")) return true;
                }
                return false;
            });
        } finally {
            backend.stop();
            NewPreferenceHelper.foregroundPending = false; // no later foreground event clears it in this process
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
