/*
 * Checks the recognition template dialog that RecognitionTypeActivity opens when a template is
 * tapped. Each test builds the activity, passes onTempletClick a template that carries only id
 * 701, and finds the dialog in the fragment manager under its class-name tag. The first test reads
 * the title and points the dialog shows, then submits and checks the activity's result. The second
 * test recreates the activity while the dialog is open, then checks that the restored dialog still
 * shows the template and that its submit still sets the new activity's result.
 */
package app.comment;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.content.activities.RecognitionTypeActivity;
import com.cybenex.content.new_models.RecognitionTemplet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import backend.SignedIn;

/** The recognition template preview (G1-39) the recognition-type screen shows for a tapped template, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecognitionDialogFragmentTest {

    @Rule
    public final SignedIn session = new SignedIn("ann@demo.test", "ann-pass");

    /**
     * The one-second idle of the main looper runs whatever the session rule queued on it, so both
     * tests start from a settled looper.
     */
    @Before
    public void signIn() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsTheTemplateAndHandsItBackOnSubmit() throws Exception {
        RecognitionTypeActivity screen = Robolectric.buildActivity(RecognitionTypeActivity.class).setup().get();
        // Gson fills only the id, so title and points are unset on this object; the "Team player"
        // and "10" asserted below have to be filled in by the screen rather than copied from the
        // object.
        screen.onTempletClick(new com.google.gson.Gson().fromJson("{\"id\":701}", RecognitionTemplet.class));
        // The lambda passed to until can only capture effectively final locals, so the found
        // dialog goes into a one-element array. The condition also requires getView() to be
        // non-null, because the assertions read the dialog's views.
        RecognitionDialogFragment[] shown = new RecognitionDialogFragment[1];
        until("the recognition dialog", () -> (shown[0] = (RecognitionDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(RecognitionDialogFragment.class.getName())) != null && shown[0].getView() != null);
        assertEquals("Team player", ((TextView) shown[0].getView().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("10", ((TextView) shown[0].getView().findViewById(R.id.tvPoint)).getText().toString());

        shown[0].getView().findViewById(R.id.btnSubmit).performClick();
        // Submitting hands the template back as the activity's result: RESULT_OK, plus a
        // parcelable under "extra_recognition_type" whose id must still be 701.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        RecognitionTemplet chosen = shadowOf(screen).getResultIntent().getParcelableExtra("extra_recognition_type");
        assertEquals(701, chosen.getId());
    }

    /** Rotation with the dialog open: the system's own copy of the dialog shows the template again, and its submit still reaches the screen. */
    @Test
    public void aRecreatedDialogKeepsItsTemplateAndScreen() throws Exception {
        ActivityController<RecognitionTypeActivity> controller = Robolectric.buildActivity(RecognitionTypeActivity.class).setup();
        controller.get().onTempletClick(new com.google.gson.Gson().fromJson("{\"id\":701}", RecognitionTemplet.class));
        until("the recognition dialog", () -> controller.get().getSupportFragmentManager()
                .findFragmentByTag(RecognitionDialogFragment.class.getName()) != null);
        // recreate() destroys the activity and builds a new instance, so controller.get() must be
        // read again afterwards. The old dialog reference belongs to the destroyed activity.
        controller.recreate();
        RecognitionTypeActivity screen = controller.get();
        // The restored dialog is looked up by type among the new activity's fragments rather than
        // reused from before, because the system restores its own new instance.
        RecognitionDialogFragment restored = (RecognitionDialogFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecognitionDialogFragment).findFirst().get();
        until("the restored dialog's view", () -> restored.getView() != null);
        assertEquals("Team player", ((TextView) restored.getView().findViewById(R.id.tvTitle)).getText().toString());

        restored.getView().findViewById(R.id.btnSubmit).performClick();
        // The result is read from the recreated activity, so it shows the restored dialog reached
        // the new screen and not the destroyed one.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
