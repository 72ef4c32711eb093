/*
 * Pages seed user 1's own posts through a UserFeedViewModel built by BundleViewModelFactory, which
 * is handed the user id under "extra_user_id". The first page arrives on feedLiveData as typed
 * rows. A date-filtered load for a month with no posts arrives as an error whose cause carries the
 * app's no-posts string.
 */
package app.viewmodels;

import static backend.StubSession.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import backend.SignedIn;

/** G2-53 a user's posts feed: a page of typed rows, and a month without posts gives the "no posts" message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserFeedViewModelTest {

    @Rule
    public final SignedIn session = new SignedIn(1);
    private Application application;

    @Before
    public void signIn() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // The saved user data marks user 1 as the signed-in user, the same user whose token the
        // rule set, so the feed requested for id 1 is the viewer's own.
        UserData ann = new UserData();
        ann.setUserId(1);
        NewPreferenceHelper.saveUserData(application, ann);
    }

    @Test
    public void myPostsByPageAndAnEmptyMonth() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("extra_user_id", 1);
        UserFeedViewModel model = new BundleViewModelFactory(application, activity, args).create(UserFeedViewModel.class);
        model.loadFeed(0);
        // feedLiveData is read as a field; this view model exposes it without a getter.
        ArrayList<UnifiedFeed> feed = await(model.feedLiveData);
        assertEquals(3, feed.size());
        assertEquals("Welcome to the hub", feed.get(0).getContent().getTitle());
        // The first row is checked for both its title and its view type, 0.
        assertEquals(0, feed.get(0).getViewType());

        model.loadFeedByDate(0, 2025, 1);
        // The message sits on the error's cause, not on the error itself. It is compared with the
        // resource string so the test follows the app's wording.
        assertEquals(application.getString(R.string.empty_message_no_posts), await(model.getErrorLiveData()).getCause().getMessage());
    }
}
