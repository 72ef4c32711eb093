/*
 * Exercises the content view models directly against a StubBackend: ContentViewModel2 for like,
 * bookmark, acknowledge, share, flag and RSVP, AttendeesViewModel for attendees, and
 * CategoryViewModel and ContentListViewModel for categories and the calendar. Before each test a
 * backend is started, the app is pointed at it, ApiService is reset and preferences are reloaded.
 * The test then signs in over plain OkHttp and stores the access token where the app's calls read
 * it. Each action is fired and its result awaited on the matching LiveData, some results are
 * confirmed by loading the item again, and the backend is stopped after each test.
 */
package app.comments;

import static backend.StubSession.await;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.cybenex.content.new_models.Content;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import app.upload.LoadingState2;
import backend.StubBackend;

/** The content item's actions (G1-22 like and bookmark, G1-23 acknowledge, G1-24 share, G1-25 flag, G1-26 and G1-38 RSVP and its attendees, G1-46 categories, G1-45 calendar) against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentActionsTest {

    private StubBackend backend;
    private Application application;

    @Before
    public void signIn() throws Exception {
        // Runs before every test, so each test gets its own backend, a freshly reset ApiService
        // and reloaded preferences.
        backend = StubBackend.start().pointApp();
        app.upload.ApiService.reset();
        application = RuntimeEnvironment.getApplication();
        NewPreferenceHelper.reload(application);
        // Signs in by posting the credentials as a form to auth/login with a fixed deviceId,
        // outside the app's own sign-in code.
        okhttp3.Request request = new okhttp3.Request.Builder().url(backend.baseUrl() + "auth/login?deviceId=t")
                .post(new okhttp3.FormBody.Builder().add("email", "ann@demo.test").add("password", "ann-pass").build()).build();
        // try-with-resources closes the response and its body even if reading the token fails.
        try (okhttp3.Response page = new okhttp3.OkHttpClient().newCall(request).execute()) {
            // The regex captures everything between the quotes after "accessToken":, so a body
            // {"accessToken":"abc"} yields abc. If the body has no such field, find returns false
            // and group(1) throws IllegalStateException, which fails setup.
            java.util.regex.Matcher token = java.util.regex.Pattern.compile("\"accessToken\":\"([^\"]+)\"").matcher(page.body().string());
            token.find();
            NewPreferenceHelper.accessToken = token.group(1);
        }
    }

    @After
    public void stop() {
        backend.stop();
    }

    private Content load(ContentViewModel2 model, String id) throws InterruptedException {
        // Clears the session LiveData first, so await waits for this fetch's answer and does not
        // return the item a previous load left there.
        model.getSessionLiveData().setValue(null);
        model.fetchContent(1, id, new HashMap<>(), false);
        return await(model.getSessionLiveData());
    }

    @Test
    public void likeBookmarkAndAcknowledgeToggleOnTheServer() throws Exception {
        ContentViewModel2 model = new ContentViewModel2(application);
        Content post = load(model, "101");
        assertFalse(post.isLiked());
        // like is given the loaded item, which starts unliked; the answer on getLikeLiveData must
        // be liked with a count of 1.
        model.like(post);
        assertTrue(await(model.getLikeLiveData()).isLiked());
        assertEquals(1, model.getLikeLiveData().getValue().getLikeCount());
        model.bookmark(post);
        assertTrue(await(model.getBookmarkLiveData()).isBookmarked());
        model.acknowledge(post);
        assertTrue(await(model.getAcknowledgeLiveData()).isAcknowledged());
        // Loading the item again shows that all three flags were stored by the server, not only
        // reflected in the returned objects.
        Content again = load(model, "101");
        assertTrue(again.isLiked() && again.isBookmarked() && again.isAcknowledged());
    }

    @Test
    public void shareLinkAndFlag() throws Exception {
        ContentViewModel2 model = new ContentViewModel2(application);
        // share takes the numeric id; the returned URL must end with that item's public post path.
        model.share(101);
        assertTrue(await(model.getExternalShareLiveData()).getUrl().endsWith("pub/content/posts/c-101"));
        model.toggleFlag(101, "spam", 1);
        assertTrue(await(model.getQuestionLiveData()).isFlagged());
        // a second flag of the same item is refused
        model.toggleFlag(101, "spam", 1);
        assertTrue(await(model.getErrorLiveData()) != null);
    }

    @Test
    public void rsvpListsTheUserAmongTheAttendees() throws Exception {
        ContentViewModel2 model = new ContentViewModel2(application);
        // The RSVP result is read back from the attendee LiveData; the same event's attendee list
        // must then hold the signed-in user first, with no further page.
        model.requestRSVP(201, 1, 2);
        assertEquals(1, await(model.getAttendeeLiveData()).getStatus());
        AttendeesViewModel attendees = new AttendeesViewModel(application);
        attendees.loadAttendees(201, 1, 0);
        assertEquals("Ann", await(attendees.getAttendees()).get(0).getUser().getFirstName());
        assertFalse(attendees.hasMore());
    }

    /** G1-38: a failed attendees load ends the loading state. */
    @Test
    public void failedAttendeesLoadEndsLoading() throws Exception {
        AttendeesViewModel attendees = new AttendeesViewModel(application);
        // An invalid token makes the server refuse the load, so the error path is what runs.
        NewPreferenceHelper.accessToken = "not-a-token";
        attendees.loadAttendees(201, 1, 0);
        assertNotNull(await(attendees.getError()));
        // The loading state is polled rather than read once, since it may be set after the error
        // value is posted.
        until("the failed load's spinner to hide", () -> attendees.getLoadingState().getValue() == LoadingState2.LOADING_COMPLETED);
    }

    @Test
    public void categoriesOfContent() throws Exception {
        CategoryViewModel model = new CategoryViewModel(application);
        // The backend is expected to answer with exactly two categories.
        model.loadCategories(false);
        assertEquals(2, await(model.getCategoriesLiveData()).size());
    }

    @Test
    public void calendarListsTheEventsStartingInTheMonth() throws Exception {
        ContentListViewModel model = new ContentListViewModel(application);
        // Queries one month and expects the event in that month as the first item; the -1 and 0
        // arguments are passed through unchanged.
        model.loadContents("2026-12-01", "2026-12-31", -1, 0);
        assertEquals("Winter party", await(model.getContentList()).get(0).getTitle());
    }

    /** G1-45: a month without events ends the circular loading. */
    @Test
    public void emptyCalendarMonthEndsLoading() throws Exception {
        ContentListViewModel model = new ContentListViewModel(application);
        // A month with no events must return an empty list and still bring the loading state to
        // CIRCULAR_LOADING_COMPLETED.
        model.loadContents("2020-01-01", "2020-01-31", -1, 0);
        assertTrue(await(model.getContentList()).isEmpty());
        until("the empty month's spinner to hide", () -> model.getLoadingStateLiveData().getValue() == LoadingState2.CIRCULAR_LOADING_COMPLETED);
    }
}
