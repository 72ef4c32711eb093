/*
 * Opens a user's recognitions screen, UserRecognitionsFragment, with Received and Posted tabs, in
 * a plain AppCompatActivity. The recognitions are first posted through the StubBackend. recognize
 * signs in as one user and posts a recognition of another with recognition id 701. The test then
 * checks that each tab's ContentListFragment holds the one recognition it should.
 */
package app.comment.reply;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.content.new_models.Request.ContentPostRequest;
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
import java.util.ArrayList;
import java.util.List;

import app.upload.ApiService;
import backend.StubBackend;
import backend.StubSession;

/** A user's recognitions, Received and Posted tabs (G1-43, through the content list logic of G1-44), against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserRecognitionsScreenTest {

    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        // Preferences are reloaded so a token or user left by an earlier test is not carried over,
        // and the looper is idled before any test starts.
        NewPreferenceHelper.reload(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** The signed-in user recognizes another one with the seed's "Team player" type. */
    private void recognize(String email, String password, int userId) throws Exception {
        // The token is replaced on each call, so each recognition is posted by the user who signed
        // in for it.
        NewPreferenceHelper.accessToken = StubSession.signIn(backend, email, password);
        ContentPostRequest request = new ContentPostRequest();
        request.setUserIds(new ArrayList<>(List.of(userId)));
        request.setRecognitionId(701);
        request.setDescription("Thanks!");
        ApiService.getInstance().submitRecognition(request).blockingFirst();
    }

    @Test
    public void receivedAndPostedTabsOfAUser() throws Exception {
        // One user posts a recognition of user 1, then another posts one of user 2. For the
        // screen's user, 2, one recognition is received and one is posted.
        recognize("bob@demo.test", "bob-pass", 1);
        recognize("ann@demo.test", "ann-pass", 2);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle args = new Bundle();
        // The fragment reads these keys from its arguments. "extra_content_filter_userid" sets
        // user 2 as the user whose tabs are listed.
        args.putInt("extra_content_filter_userid", 2);
        args.putString("extra_user_name", "Bob");
        args.putString("extra_label", "Recognitions");
        UserRecognitionsFragment screen = UserRecognitionsFragment.newInstance(args);
        // commitNow attaches the fragment at once, so its pagerAdapter exists when the next line
        // reads it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        ContentListFragment received = (ContentListFragment) screen.pagerAdapter.getItem(0);
        ContentListFragment posted = (ContentListFragment) screen.pagerAdapter.getItem(1);
        until("both tabs' recognitions", () -> received.contents.size() == 1 && posted.contents.size() == 1);
        // The Received item names user 2 as recognized, and the Posted item (posted by user 2)
        // names user 1.
        assertEquals("Bob", received.contents.get(0).getRecognizedUsers().get(0).getFirstName());
        assertEquals("Ann", posted.contents.get(0).getRecognizedUsers().get(0).getFirstName());
    }
}
