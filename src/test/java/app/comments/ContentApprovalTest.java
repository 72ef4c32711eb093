/*
 * Approves a submitted item through its detail screen. The item is fetched through
 * ContentViewModel2, marked as coming from the approval list, and shown in a ContentDetailFragment
 * inside a plain activity. Once the fragment displays it, a click on the approve button must lead
 * the server to report approval status 1 when the item is fetched again.
 */
package app.comments;

import static backend.StubSession.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.R;
import com.cybenex.content.new_models.Content;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;

import app.comment.reply.ContentDetailFragment;
import backend.SignedIn;
import backend.StubSession;

/** A reviewer approves a submitted item on its detail screen (G1-27), against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentApprovalTest {

    @Rule
    public final SignedIn session = new SignedIn("ann@demo.test", "ann-pass");

    @Before
    public void signIn() throws Exception {
        // Moves the main looper's clock one second on before each test; the session itself comes
        // from the SignedIn rule.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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
        // commitNow attaches the fragment synchronously, so getView is usable as soon as the
        // fragment shows the item.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        until("the content", () -> detail.displayedContent != null);
        detail.getView().findViewById(R.id.btn_approve).performClick();
        // Each poll fetches the item again, so the wait ends only when the server's stored status
        // has changed.
        until("the approval", () -> Integer.valueOf(1).equals(load("103").getApprovalStatus()));
    }
}
