package app.comments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.R;
import com.cybenex.content.new_models.Content;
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
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import app.comment.reply.ContentDetailFragment;
import backend.StubBackend;
import backend.StubSession;

/** A reviewer approves a submitted item on its detail screen (G1-27), against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentApprovalTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = StubBackend.start().pointApp();
        app.upload.ApiService.reset();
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

    private static Content load(String id) {
        ContentViewModel2 model = new ContentViewModel2(RuntimeEnvironment.getApplication());
        model.fetchContent(1, id, new HashMap<>(), false);
        return StubSession.await(model.getSessionLiveData());
    }

    @Test
    public void approveFromTheApprovalList() throws Exception {
        Content submitted = load("103");
        // as the approval list hands an item to the detail screen
        submitted.setSource("p-approval");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ContentDetailFragment detail = ContentDetailFragment.newInstance(submitted);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        waitFor(() -> detail.displayedContent != null);
        detail.getView().findViewById(R.id.btn_approve).performClick();
        waitFor(() -> Integer.valueOf(1).equals(load("103").getApprovalStatus()));
    }
}
