/*
 * Drives the three leaderboard view models as seed user 1, against the stub backend that the
 * SignedIn rule starts. Each test builds a view model on the Robolectric application, calls a load
 * method, then reads the LiveData through StubSession.await, which idles the main looper until a
 * value is set. When one LiveData is awaited a second time, the test first makes sure it is unset,
 * so await can only return the new answer.
 */
package app.viewmodels;

import static backend.StubSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.SignedIn;

/** G2-50 periods and ranking, G2-51 the leaderboard list, G2-52 a leaderboard's point activities, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeaderboardViewModelsTest {

    /**
     * The rule starts a backend before each test and stops it after, so each test runs against its
     * own instance.
     */
    @Rule
    public final SignedIn session = new SignedIn(1);
    private Application application;

    @Before
    public void signIn() throws Exception {
        // Every view model built below takes this Robolectric application.
        application = RuntimeEnvironment.getApplication();
    }

    @Test
    public void listsTheLeaderboardsWithMyRank() throws Exception {
        LeaderboardViewModel2 model = new LeaderboardViewModel2(application);
        model.loadLeaderboard();
        assertEquals("Top recognizers", await(model.getLeaderboard()).get(0).getName());
        // getValue can be read directly here because the await just above has already waited until
        // the list was set.
        assertEquals(1, model.getLeaderboard().getValue().get(0).getRank());
    }

    @Test
    public void pointActivitiesOfALeaderboardAndAnUnknownOne() throws Exception {
        LeaderboardActivityViewModel model = new LeaderboardActivityViewModel(application);
        model.loadActivities(1);
        assertEquals(2, await(model.getActivities()).get(0).getActivities().size());
        assertEquals("Post a recognition", model.getActivities().getValue().get(0).getActivities().get(0).getName());
        // A successful load leaves the error LiveData unset. That makes the later await on it
        // meaningful: it returns only once the unknown id posts an error.
        assertNull(model.getErrorEvents().getValue());

        model.loadActivities(99);
        assertNotNull(await(model.getErrorEvents()));
    }

    @Test
    public void periodsThenTheRankingOfOne() throws Exception {
        Bundle args = new Bundle();
        args.putString("extra_label", "Top recognizers");
        // The view model is built through its factory so that the label in the bundle, under
        // "extra_label", reaches it as a screen would pass it.
        LeaderboardViewModel model = new LeaderboardViewModelFactory(application, null, args).create(LeaderboardViewModel.class);
        model.loadPeriods(1, 0);
        // Index 1 is the second period in the answer.
        assertEquals("December", await(model.getPeriodLiveDataObservable()).getPeriods().get(1).getName());

        model.loadLeaderboard(1, 0);
        assertEquals("Ann", await(model.getLeaderboardObservable()).getItems().get(0).getFirstName());

        // Clearing the ranking first lets the last assertion show that a failed range load leaves
        // it unset, rather than keeping the earlier list.
        model.getLeaderboardObservable().setValue(null);
        model.loadLeaderboardRange(1, 99, 0);
        assertNotNull(await(model.getErrorLiveData()));
        assertNull(model.getLeaderboardObservable().getValue());
    }
}
