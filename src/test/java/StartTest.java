import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
