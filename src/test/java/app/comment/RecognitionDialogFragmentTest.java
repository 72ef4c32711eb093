package app.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.content.activities.RecognitionTypeActivity;
import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.upload.ApiService;
import backend.StubBackend;
import backend.StubSession;

/** The recognition template preview (G1-39) the recognition-type screen shows for a tapped template, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecognitionDialogFragmentTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        NewPreferenceHelper.reload(RuntimeEnvironment.getApplication());
        NewPreferenceHelper.accessToken = StubSession.signIn(backend, "ann@demo.test", "ann-pass");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("not done in 20 s", done.getAsBoolean());
    }

    @Test
    public void showsTheTemplateAndHandsItBackOnSubmit() throws Exception {
        RecognitionTypeActivity screen = Robolectric.buildActivity(RecognitionTypeActivity.class).setup().get();
        screen.onTempletClick(new com.google.gson.Gson().fromJson("{\"id\":701}", RecognitionTemplet.class));
        RecognitionDialogFragment[] shown = new RecognitionDialogFragment[1];
        waitFor(() -> (shown[0] = (RecognitionDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(RecognitionDialogFragment.class.getName())) != null && shown[0].getView() != null);
        assertEquals("Team player", ((TextView) shown[0].getView().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("10", ((TextView) shown[0].getView().findViewById(R.id.tvPoint)).getText().toString());

        shown[0].getView().findViewById(R.id.btnSubmit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        RecognitionTemplet chosen = shadowOf(screen).getResultIntent().getParcelableExtra("extra_recognition_type");
        assertEquals(701, chosen.getId());
    }
}
