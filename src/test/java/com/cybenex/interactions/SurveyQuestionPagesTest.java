/*
 * Robolectric tests that drive SurveyActivity through a dropdown page, a photo-upload page and a
 * signature page, then check what the StubBackend stored. setUp starts a fresh backend, resets
 * ApiService and puts a signed-in access token into NewPreferenceHelper before any screen is
 * built. Each test opens its survey through openedSurvey, which goes through the welcome screen's
 * Start button and returns the Intent it fires. Pages are read through page(), and taps go through
 * SurveyScreensTest.tap, which advances the main looper a second before each click. signedSurvey
 * prepares survey 303 with a signature already returned from the signer screen, for the tests that
 * then clear or upload it.
 */
package com.cybenex.interactions;

import static backend.StubSession.signIn;
import static backend.StubSession.found;
import static backend.StubSession.until;
import static com.cybenex.interactions.SurveyScreensTest.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.interactions.NewInteraction.SurveyActivity;
import com.cybenex.interactions.NewInteraction.activities.SurveyThankYouActivity;
import com.cybenex.interactions.NewInteraction.customview.InteractionUploadMediaView;
import com.cybenex.interactions.NewInteraction.customview.NoSwipeViewPager;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.QuestionModel;
import com.cybenex.interactions.NewInteraction.models.SubmissionModel;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import app.upload.ApiService;
import backend.StubBackend;
import backend.StubLists;

/** The dropdown, upload and signature pages of the "Equipment report" survey, against the stand-in backend, as Bob. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class SurveyQuestionPagesTest {

    /**
     * Started in setUp and stopped in tearDown, so each test reads only its own submissions list.
     */
    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // ApiService.reset comes after the backend starts, as in the failed-upload test, where it
        // follows the change of api.base.url so later calls pick up the new address.
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        // Static fields set directly, so activities built later in the test read this context and
        // the token that signIn returned.
        NewPreferenceHelper.appContext = app;
        NewPreferenceHelper.accessToken = signIn(backend, "bob@demo.test", "bob-pass");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * G5-29, G5-32, G5-33: the mandatory dropdown holds until a tool is chosen, a picked photo and a
     * signature are uploaded to their signed urls on submit, and the backend's submission holds all three.
     */
    @Test
    public void dropdownPhotoAndSignatureAreSubmitted() throws Exception {
        // Building SurveyActivity from the Intent the welcome screen started opens the survey the
        // way the app does, with the id and model extras set there.
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, openedSurvey(304)).setup().get();
        NoSwipeViewPager pager = survey.findViewById(R.id.viewPager);
        // The questions load asynchronously from the backend, so until polls until the adapter
        // exists and holds the three pages.
        until("the survey's pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);

        // Next with nothing chosen in the mandatory dropdown must leave the pager on page 0.
        tap(page(pager).findViewById(R.id.btnNext));
        assertEquals(0, pager.getCurrentItem());
        ((Spinner) page(pager).findViewById(R.id.spAnswers)).setSelection(2);
        // With item 2 selected, Next moves on; the submitted answer for this question is checked
        // below as "Saw".
        tap(page(pager).findViewById(R.id.btnNext));
        assertEquals(1, pager.getCurrentItem());

        // The first child of the upload view starts the picker; getNextStartedActivityForResult
        // captures that intent so receiveResult can answer the same request.
        tap(find(page(pager), InteractionUploadMediaView.class).getChildAt(0));
        Intent picker = shadowOf(survey).getNextStartedActivityForResult().intent;
        // The reply's data is a file Uri for the three-byte file that file() writes into the cache
        // directory.
        shadowOf(survey).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("damage.jpg"))));
        tap(page(pager).findViewById(R.id.btnNext));
        assertEquals(2, pager.getCurrentItem());

        // The signer's reply must carry request code 305 and a sign_url holding the local path of
        // the drawn image.
        tap(page(pager).findViewById(R.id.btnClickToSign));
        Intent signer = shadowOf(survey).getNextStartedActivityForResult().intent;
        shadowOf(survey).receiveResult(signer, Activity.RESULT_OK, new Intent().putExtra("activity_result_request_code", 305)
                .putExtra("sign_url", file("sign.png").getPath()));
        // This Next is the last, so it submits; found polls until a started intent targets
        // SurveyThankYouActivity, discarding any other intent it pops on the way.
        tap(page(pager).findViewById(R.id.btnNext));
        found("the thank-you screen", () -> {
            Intent next = shadowOf(survey).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(SurveyThankYouActivity.class.getName()) ? next : null;
        });

        // Reads the stored submission back through the app's own ApiService, blocking for the
        // first emission of the call.
        SubmissionModel sent = ApiService.getInstance().getUserInteractionSubmission(304, 2, new HashMap<>()).blockingFirst().getData().get(0);
        List<QuestionModel> answered = sent.getQuestions();
        assertEquals(3, answered.size());
        assertEquals("Saw", answered.get(0).getAnswers().get(0).getAnswer());
        // The photo's url ends in "_damage.jpg", so the uploaded name keeps the local file name
        // after a prefix and an underscore.
        assertTrue(answered.get(1).getAnswers().get(0).getMedia().getUrl().endsWith("_damage.jpg"));
        assertTrue(answered.get(2).getAnswers().get(0).getMedia().getUrl().endsWith("/sign.png"));
        // the signature answer sends the uploaded url (above), not the local file it was drawn to
        JsonObject signature = StubLists.list(backend, "submissions").get(0).getAsJsonObject().getAsJsonObject("answers").getAsJsonArray("answers").get(2).getAsJsonObject();
        // The third answer's JSON must not contain the cache directory path, which would show that
        // the local signature file was sent instead of the upload.
        assertFalse(signature.toString().contains(app.getCacheDir().getPath()));
    }

    /** G5-29: a tool picked as soon as the dropdown shows is kept: Next goes on to the photo page. */
    @Test
    public void aToolPickedAtOnceIsKept() throws Exception {
        // The same survey, but the dropdown is set straight after the pages appear, with no Next
        // pressed before, and Next must still move to page 1.
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, openedSurvey(304)).setup().get();
        NoSwipeViewPager pager = survey.findViewById(R.id.viewPager);
        until("the survey's pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        ((Spinner) page(pager).findViewById(R.id.spAnswers)).setSelection(2);
        tap(page(pager).findViewById(R.id.btnNext));
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Writes three bytes under the given name in the cache directory, replacing any earlier file,
     * and returns it for a picker Uri or a sign_url path.
     */
    private File file(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    /** G5-33: a signature cleared with its close icon no longer answers the mandatory question; the survey is not sent. */
    @Test
    public void aClearedSignatureHoldsTheMandatoryQuestion() throws Exception {
        // Survey 303 has one mandatory signature page, already answered by signedSurvey.
        SurveyActivity survey = signedSurvey();
        NoSwipeViewPager pager = survey.findViewById(R.id.viewPager);
        View close = page(pager).findViewById(R.id.ivClose);
        // With a signature present, the close icon shows and carries a drawable.
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(((android.widget.ImageView) close).getDrawable() != null);

        // Clearing hides the icon; Next must then leave question 0 unanswered and must not set
        // submitting.
        tap(close);
        assertEquals(View.GONE, close.getVisibility());
        tap(page(pager).findViewById(R.id.btnNext));
        assertEquals(null, survey.viewModel.getSurvey().getQuestions().get(0).getAnswer());
        assertEquals(false, survey.submitting);
    }

    /** A signature whose upload can't start (the backend out of reach) shows the error and leaves the survey free to send again. */
    @Test
    public void aFailedUploadLetsTheSurveyBeSentAgain() throws Exception {
        SurveyActivity survey = signedSurvey();
        NoSwipeViewPager pager = survey.findViewById(R.id.viewPager);
        // The base url moves to a local port that the test expects nothing to answer, and
        // ApiService.reset makes the next calls use it, so the signature upload fails.
        System.setProperty("api.base.url", "http://127.0.0.1:1/");
        ApiService.reset();
        tap(page(pager).findViewById(R.id.btnNext));
        // The failure is seen as the something_went_wrong string in progressTitle; afterwards
        // submitting must be false, so the survey can be sent again.
        until("the upload's error", () -> survey.getString(R.string.something_went_wrong).contentEquals(survey.progressTitle.getText()));
        assertFalse(survey.submitting);
    }

    /** Survey 303 (one mandatory signature page) opened, its signature drawn to a local file. */
    private SurveyActivity signedSurvey() throws Exception {
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, openedSurvey(303)).setup().get();
        NoSwipeViewPager pager = survey.findViewById(R.id.viewPager);
        // Survey 303 loads as a single page, so the adapter count is 1.
        until("the survey's pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        tap(page(pager).findViewById(R.id.btnClickToSign));
        Intent signer = shadowOf(survey).getNextStartedActivityForResult().intent;
        shadowOf(survey).receiveResult(signer, Activity.RESULT_OK, new Intent().putExtra("activity_result_request_code", 305)
                .putExtra("sign_url", file("sign.png").getPath()));
        return survey;
    }

    /**
     * Opens the welcome screen with the id and a model parsed from just {"id":…}, waits for Start
     * to show once the survey has loaded, taps it, and returns the Intent it started, or null if
     * none was started.
     */
    private Intent openedSurvey(int id) {
        Intent open = new Intent(app, ActivityInteractionWelcome.class).putExtra("SELECTED_INTERACTION_ID", id)
                .putExtra("SURVEY_DATA_RESULT", new Gson().fromJson("{\"id\":" + id + "}", InteractionDetailsModel.class));
        ActivityInteractionWelcome welcome = Robolectric.buildActivity(ActivityInteractionWelcome.class, open).setup().get();
        View start = welcome.findViewById(R.id.btnStartInteraction);
        until("the start button", () -> start.getVisibility() == View.VISIBLE);
        tap(start);
        return shadowOf(welcome).getNextStartedActivity();
    }

    /**
     * For a position it already shows, FragmentStatePagerAdapter.instantiateItem hands back the
     * fragment it holds, so this reads the current page's view rather than making a new one.
     */
    private static View page(NoSwipeViewPager pager) {
        return ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /**
     * Depth-first search that returns the root itself if it matches, else the first match in child
     * order, or null if none is found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
