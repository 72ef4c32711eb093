/*
 * Runs the survey view models against a local StubBackend, signing in through StubSession and
 * blocking on each LiveData with await. Each test builds its view models from a Bundle, in the way
 * a screen would pass them arguments, and then reads results or errors off their LiveData. The
 * first test is one chain: details loaded as Bob feed the view model that takes the survey, and
 * the same survey object then feeds Ann's review view model. Who is signed in is held in static
 * fields on NewPreferenceHelper, so each test sets the token before the calls that should run as
 * that user.
 */
package app.interaction;

import static backend.StubSession.await;
import static backend.StubSession.signIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;


import com.cybenex.interactions.NewInteraction.models.AnswerSubmissionModel;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.SubmissionModel;
import com.cybenex.interactions.NewInteraction.models.SurveyResultModel;
import com.cybenex.interactions.NewInteraction.models.SurveySubmissionModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

import app.upload.ApiService;
import backend.StubBackend;
import retrofit2.HttpException;
import viewmodels.DepartmentViewModel;
import viewmodels.LocationViewModel;
import viewmodels.SurveySubmissionViewModel;
import viewmodels.SurveyViewModel;

/**
 * The survey jobs' view models against the stand-in backend: take a survey and have it reviewed,
 * the quiz counts, the share link and the department picker's lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SurveyViewModelsTest {

    /**
     * A new backend is started for every test in setUp, so each test begins with a fresh instance.
     */
    private StubBackend backend;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        app = RuntimeEnvironment.getApplication();
        // NewPreferenceHelper keeps static fields that carry over between tests: the context is
        // set here, and each test sets the access token itself.
        NewPreferenceHelper.appContext = app;
        // A bare Activity, created and set up by Robolectric, serves the view models that take one
        // as a constructor argument.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so the backend is stopped either way.
        backend.stop();
    }

    /** G2-31, G4-53, G5-36, G5-37: Bob answers the safety check once; Ann, its approver, approves it once. */
    @Test
    public void surveyIsTakenOnceThenReviewedOnce() throws Exception {
        // Bob's token is stored before any survey call is made.
        NewPreferenceHelper.accessToken = signIn(backend, "bob@demo.test", "bob-pass");
        Bundle args = new Bundle();
        args.putInt("SELECTED_INTERACTION_ID", 302);
        InteractionDetailsViewModel details = new InteractionDetailsViewModel(app, activity, args);
        // Interaction 302 goes both into the bundle and to loadSurveyDetails; the survey returned
        // has five questions.
        details.loadSurveyDetails(302);
        InteractionDetailsModel survey = await(details.getDetailsLiveData());
        assertEquals(5, survey.getQuestions().size());

        Bundle extras = new Bundle();
        extras.putParcelable("SURVEY_DATA_RESULT", survey);
        extras.putInt("SELECTED_INTERACTION_ID", 302);
        SurveyViewModel taking = new SurveyViewModel(app, extras);
        // answers builds a request with one answer whose text is Bob's email, so that the answer
        // can be recognised again in the review below.
        taking.submitAnswers(302, answers("bob@demo.test"));
        assertNotNull(await(taking.getResults()));
        // A second SurveyViewModel with the same extras repeats the same submission, and the
        // backend refuses it with HTTP 409 Conflict, which reaches getErrors as an HttpException.
        SurveyViewModel again = new SurveyViewModel(app, extras);
        again.submitAnswers(302, answers("bob@demo.test"));
        assertEquals(409, ((HttpException) await(again.getErrors())).code());

        // From here the calls run as Ann, the approver.
        NewPreferenceHelper.accessToken = signIn(backend, "ann@demo.test", "ann-pass");
        Bundle review = new Bundle();
        review.putParcelable("survey_details", survey);
        SurveySubmissionViewModel submissions = new SurveySubmissionViewModel(app, review);
        // An empty filter map is passed. The first submission listed is Bob's: its first answer is
        // the email sent above, and its approval status starts at 0.
        submissions.fetchSubmissions(new HashMap<>());
        SubmissionModel sent = await(submissions.getSubmissions()).get(0);
        assertEquals("bob@demo.test", sent.getQuestions().get(0).getAnswers().get(0).getAnswer());
        assertEquals(0, (int) sent.getApproval().getStatus());

        // Updating with 1 sets the approval status to 1, and the approval then names Ann as
        // approver.
        submissions.updateStatus(sent.getId(), 1);
        assertEquals(1, (int) await(submissions.getApproval()).getStatus());
        // getValue reads the LiveData directly; it already holds a value because the await on the
        // line above has returned.
        assertEquals("Ann", submissions.getApproval().getValue().getApprover().getFirstName());
        SurveySubmissionViewModel twice = new SurveySubmissionViewModel(app, review);
        // A second status change on the same submission is refused with 409, but here the
        // HttpException comes as the cause of the value on errorToast, unlike the direct exception
        // from getErrors above.
        twice.updateStatus(sent.getId(), 2);
        assertEquals(409, ((HttpException) await(twice.errorToast).getCause()).code());
    }

    /** G2-33: a quiz result counts its right and wrong answers. */
    @Test
    public void quizResultCountsRightAndWrong() {
        Bundle args = new Bundle();
        // Three questions, two marked correct, so countAnswers gives 2 right and 1 wrong; this
        // test needs no backend call or sign-in.
        args.putParcelable("submission_result", new Gson().fromJson(
                "{\"resultData\":{\"questions\":[{\"correct\":true},{\"correct\":false},{\"correct\":true}]}}", SurveyResultModel.class));
        SurveyResultViewModel result = new SurveyResultViewModel(app, args);
        result.countAnswers();
        assertEquals(2, result.getCorrectCount());
        assertEquals(1, result.getIncorrectCount());
    }

    /** G2-32, G5-35 and G4-60: the survey's share link; the departments and locations to pick, all and searched. */
    @Test
    public void shareLinkAndPickers() throws Exception {
        NewPreferenceHelper.accessToken = signIn(backend, "ann@demo.test", "ann-pass");
        // Only id and title are given, and the share URL for id 302 must end in pub/forms/f-302.
        InteractionDetailsModel survey = new Gson().fromJson("{\"id\":302,\"title\":\"Site safety check\"}", InteractionDetailsModel.class);
        Bundle args = new Bundle();
        args.putParcelable("survey_details", survey);
        SurveyDetailsViewModel share = new SurveyDetailsViewModel(app, args);
        share.fetchShareUrl();
        assertTrue(await(share.getUrlLiveData()).endsWith("pub/forms/f-302"));

        // Null is passed as the third argument. Page 0 lists two departments, and a search for sal
        // returns Sales first.
        DepartmentViewModel departments = new DepartmentViewModel(app, activity, null);
        departments.fetchDepartments(0);
        assertEquals(2, await(departments.getDepartments()).size());
        departments.searchDepartments("sal", 0);
        assertEquals("Sales", await(departments.getSearchResults()).get(0).getName());

        LocationViewModel locations = new LocationViewModel(app, activity, null);
        // Locations also take an empty filter map. The check only asks for more than one location,
        // and a search for ware must put Warehouse first.
        locations.fetchLocations(0, new HashMap<>());
        assertTrue(await(locations.getLocations()).size() > 1);
        locations.searchLocations("ware", 0, new HashMap<>());
        assertEquals("Warehouse", await(locations.getSearchResults()).get(0).getName());
    }

    /**
     * Builds a submission with a single answer to question 12 that carries the given text, with
     * language en.
     */
    private static SurveySubmissionModel answers(String email) {
        AnswerSubmissionModel text = new AnswerSubmissionModel();
        text.setQuestionId(12);
        text.setAnswerText(email);
        ArrayList<AnswerSubmissionModel> answers = new ArrayList<>();
        answers.add(text);
        SurveySubmissionModel request = new SurveySubmissionModel();
        request.setAnswers(answers);
        request.setLanguage("en");
        return request;
    }

}
