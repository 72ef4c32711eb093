/*
 * Checks what the content detail screen shows. Each test fetches an item through
 * ContentViewModel2, wraps it in a ContentDetailFragment and attaches it to a bare
 * AppCompatActivity, then polls the views with waitFor until they reflect the item. Before each
 * test a StubBackend is started, the app is pointed at it and a token is obtained through
 * StubSession; the backend is stopped after. The tests cover the title, sharing out of the app
 * through the system chooser, and the approve/reject controls for items opened from the approval
 * list.
 */
package app.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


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

/** The content detail screen (G1-21 view) as AppHelper.openContent hands it to the screen opener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentDetailScreenTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = StubBackend.start().pointApp();
        app.upload.ApiService.reset();
        NewPreferenceHelper.reload(RuntimeEnvironment.getApplication());
        NewPreferenceHelper.accessToken = StubSession.signIn(backend, "ann@demo.test", "ann-pass");
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Polls at most 400 rounds, each sleeping 50 ms of real time and then running 20 ms of
     * main-looper work, so background replies can arrive and their posted UI updates run. 400 × 50
     * ms gives the 20 s in the failure message, and the final assert fails the test if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("not done in 20 s", done.getAsBoolean());
    }

    /** The detail screen of an item, shown in a plain host. */
    private static ContentDetailFragment shown(Content item) {
        androidx.appcompat.app.AppCompatActivity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        ContentDetailFragment detail = ContentDetailFragment.newInstance(item);
        // commitNow attaches the fragment synchronously, so its view exists when the caller looks
        // up views.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        return detail;
    }

    private static Content load(String id) {
        ContentViewModel2 model = new ContentViewModel2(RuntimeEnvironment.getApplication());
        model.fetchContent(1, id, new HashMap<>(), false);
        return StubSession.await(model.getSessionLiveData());
    }

    @Test
    public void showsTheItem() throws Exception {
        ContentDetailFragment detail = shown(load("101"));
        TextView title = detail.getView().findViewById(R.id.tvTitle);
        // contentEquals compares against whatever CharSequence the TextView holds, which need not
        // be a String.
        waitFor(() -> "Welcome to the hub".contentEquals(title.getText()));
    }

    /** G1-24: an item that allows sharing offers share; shared out of the app, the chooser carries its link. */
    @Test
    public void anItemThatAllowsSharingHandsOnItsLink() throws Exception {
        ContentDetailFragment detail = shown(load("101"));
        View share = detail.getView().findViewById(R.id.rlInternalShare);
        // The share control shows only after the fragment has bound an item that allows sharing,
        // so the test waits for it before clicking.
        waitFor(() -> share.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the debounced button takes a click a moment on
        share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // where sharing into chats is allowed too, a sheet first asks where to
        app.comment.ShareDialogFragment where = (app.comment.ShareDialogFragment) detail.requireActivity().getSupportFragmentManager()
                .findFragmentByTag(app.comment.ShareDialogFragment.class.getName());
        if (where != null) where.getView().findViewById(R.id.rlExternalShare).performClick();
        waitFor(() -> {
            // peekNextStartedActivity leaves the intent in place, so each poll can look again; the
            // chooser wraps the share intent in EXTRA_INTENT, and that intent's EXTRA_TEXT carries
            // the link.
            android.content.Intent chooser = shadowOf(detail.requireActivity()).peekNextStartedActivity();
            return chooser != null && ((android.content.Intent) chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT))
                    .getStringExtra(android.content.Intent.EXTRA_TEXT).endsWith("pub/content/posts/c-101");
        });
    }

    /** Opened from the approval list (G1-27): an item waiting for approval offers Approve/Reject, a published one does not. */
    @Test
    public void approvalBannerFollowsTheReviewState() throws Exception {
        ContentDetailFragment waiting = open("103");
        TextView message = waiting.getView().findViewById(R.id.tv_approve_rej_message);
        // The message is matched against the submitted_by resource string rather than literal
        // text, so the check follows the app's resources.
        waitFor(() -> message.getText().toString().contains(waiting.getString(R.string.submitted_by)));
        assertEquals(View.VISIBLE, waiting.getView().findViewById(R.id.button_lay).getVisibility());

        ContentDetailFragment published = open("101");
        // For a published item the approve/reject buttons must disappear, while the
        // rl_approve_reject area itself stays visible.
        waitFor(() -> published.getView().findViewById(R.id.button_lay).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, published.getView().findViewById(R.id.rl_approve_reject).getVisibility());
    }

    /**
     * Sets the same source value the approval test uses for items coming from the approval list,
     * then shows the item.
     */
    private static ContentDetailFragment open(String id) {
        Content item = load(id);
        item.setSource("p-approval");
        return shown(item);
    }
}
