/*
 * Checks the likers tab. A second account likes item 101 directly through ApiService, then the
 * first account signs in, stores its profile as the current user and opens the item's screen
 * through AppHelper.openComments with false. The started activity is built from the captured
 * intent and polled until its LikeFragment has a non-empty liker list, whose first entry must be
 * the other account. Tapping the like action there must raise the shown count to 2 and leave the
 * item liked on the server. The qualifiers fix the screen size at 360 by 800 dp.
 */
package app.comments;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cybenex.R;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity;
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

import app.comment.reply.LikeFragment;
import app.helpers.AppHelper;
import app.upload.ApiService;
import backend.StubBackend;
import backend.StubSession;

/** The likers tab of a content item (G1-37) as AppHelper.openComments opens it for likes, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h800dp")
public class LikersScreenTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        NewPreferenceHelper.reload(RuntimeEnvironment.getApplication());
        // Moves the main looper's clock one second on before the test; no token is set here, since
        // the test signs in itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static Content load(String id) {
        ContentViewModel2 model = new ContentViewModel2(RuntimeEnvironment.getApplication());
        model.fetchContent(1, id, new HashMap<>(), false);
        return StubSession.await(model.getSessionLiveData());
    }

    @Test
    public void listsTheLikersAndLikesToo() throws Exception {
        // The first token belongs to the other account, whose like must already exist when the
        // screen loads.
        NewPreferenceHelper.accessToken = StubSession.signIn(backend, "bob@demo.test", "bob-pass");
        LikeRequest like = new LikeRequest();
        like.setLike(true);
        // blockingFirst waits for the reply, so the like is stored before the next sign-in
        // replaces the token.
        ApiService.getInstance().updateContentLike(101, like).blockingFirst();
        NewPreferenceHelper.accessToken = StubSession.signIn(backend, "ann@demo.test", "ann-pass");
        // Fetches the signed-in profile, copies id into userId and saves it as the current user,
        // as the comments test does for a comment's author.
        com.cybenex.base.model.UserData me = ApiService.getInstance().getProfileEditPermission().blockingFirst().getData();
        me.setUserId(me.getId());
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), me);

        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Passes false where the comments test passes true; here the screen is expected to hold a
        // LikeFragment.
        AppHelper.openComments(caller, false, load("101"));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        FragmentActivity screen = Robolectric.buildActivity(RecognitionCommentsAndLikesActivity.class, intent).setup().get();
        LikeFragment[] found = new LikeFragment[1];
        until("the likers", () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f instanceof LikeFragment) found[0] = (LikeFragment) f;
            // Requires a non-empty list, so the assertion below has an entry to read.
            return found[0] != null && found[0].likedUsers != null && !found[0].likedUsers.isEmpty();
        });
        LikeFragment likers = found[0];
        assertEquals("Bob", likers.likedUsers.get(0).getFirstName());

        // The action click likes the item as the current user, so the count text must go from one
        // like to two.
        likers.getView().findViewById(R.id.tvAction).performClick();
        TextView count = likers.getView().findViewById(R.id.tvLikeCount);
        until("two likes", () -> "2".contentEquals(count.getText()));
        // Loading the item again confirms that the server now reports it as liked.
        assertTrue(load("101").isLiked());
    }
}
