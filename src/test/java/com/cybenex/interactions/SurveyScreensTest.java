/*
 * Robolectric tests of the survey screens as the app opens them: the welcome screen, the pager's
 * text, yes/no, slider, department and location pages, submission, and the department search. The
 * SignedIn rule signs in before each test and exposes the backend, which addForm edits to add
 * extra forms before a test opens them. openedSurvey goes through the welcome screen's Start
 * button to get the Intent for SurveyActivity. pickSales and the location test build the picker
 * activity from the captured intent, pick a row, and feed the picker's result back to the survey.
 * tap is shared with SurveyQuestionPagesTest, and page, find, laidOut and row read views out of
 * the pager and the lists.
 */
package com.cybenex.interactions;

import static backend.StubSession.found;
import static backend.StubSession.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.interactions.NewInteraction.SurveyActivity;
import com.cybenex.interactions.NewInteraction.activities.SearchDepartmentListActivity;
import com.cybenex.interactions.NewInteraction.activities.SearchLocationListActivity;
import com.cybenex.interactions.NewInteraction.activities.SurveyThankYouActivity;
import com.cybenex.interactions.NewInteraction.customview.InteractionCommentView;
import com.cybenex.interactions.NewInteraction.customview.NoSwipeViewPager;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import backend.SignedIn;
import backend.StubEdits;
import backend.StubLists;

/** The survey screens as the app opens them, against the stand-in backend, signed in as Bob. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class SurveyScreensTest {

    /**
     * JUnit makes the rule for each test; session.backend gives the tests the base url and the
     * lists to read and edit.
     */
    @Rule
    public final SignedIn session = new SignedIn("bob@demo.test", "bob-pass");
    private final Application app = RuntimeEnvironment.getApplication();

    /** G4-55: the welcome screen loads the survey by id, shows its title, and Start opens the survey. */
    @Test
    public void welcomeScreenShowsTheSurveyAndStartsIt() {
        // A model holding only the id, as a survey list would hand on; the title must come from
        // loading form 302.
        InteractionDetailsModel listed = new Gson().fromJson("{\"id\":302}", InteractionDetailsModel.class);
        Intent open = new Intent(app, ActivityInteractionWelcome.class).putExtra("SELECTED_INTERACTION_ID", 302)
                .putExtra("LABEL", "Survey").putExtra("SURVEY_DATA_RESULT", listed);
        ActivityInteractionWelcome welcome = Robolectric.buildActivity(ActivityInteractionWelcome.class, open).setup().get();
        View start = welcome.findViewById(R.id.btnStartInteraction);
        // Start becomes visible once the survey has loaded, so the title is read only after that.
        until("the Start button", () -> start.getVisibility() == View.VISIBLE);
        assertEquals("Site safety check", ((TextView) welcome.findViewById(R.id.tvTitle)).getText().toString());

        tap(start);
        Intent survey = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), survey.getComponent().getClassName());
        // SurveyActivity must get the same id and the parcelable model that the welcome screen
        // received.
        assertEquals(302, survey.getIntExtra("SELECTED_INTERACTION_ID", 0));
        assertNotNull(survey.getParcelableExtra("SURVEY_DATA_RESULT"));
    }

    /** G4-53, G5-27, G5-28: the survey opened from the welcome screen goes past the statement, holds at an empty mandatory text, and takes an answer. */
    @Test
    public void surveyPagesAdvanceAsQuestionsAreAnswered() {
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, openedSurvey(302)).setup().get();
        NoSwipeViewPager pager = survey.findViewById(R.id.viewPager);
        // Form 302 loads as five pages: a statement, a mandatory text, a yes/no, a slider and a
        // department question.
        until("the five questions", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);

        // The statement page takes no answer, so the first Next goes from 0 to 1; the second Next,
        // with the mandatory text empty, stays on 1.
        tap(page(pager).findViewById(R.id.btnNext));
        assertEquals(1, pager.getCurrentItem());
        tap(page(pager).findViewById(R.id.btnNext));
        assertEquals(1, pager.getCurrentItem());
        // find returns the view itself if it is an EditText, or else the first EditText inside it.
        View text = page(pager).findViewById(R.id.surveyEdittext);
        ((EditText) find(text, EditText.class)).setText("bob@demo.test");
        tap(page(pager).findViewById(R.id.btnNext));
        assertEquals(2, pager.getCurrentItem());
    }

    /**
     * G5-31, G5-30, G5-34, G4-59, G4-53: yes on the yes/no page, the slider as it stands, a department picked on
     * the department screen; the last Next submits and the results screen opens with the backend's answer.
     */
    @Test
    public void surveyIsAnsweredToTheEndAndSubmitted() throws Exception {
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, openedSurvey(302)).setup().get();
        NoSwipeViewPager pager = survey.findViewById(R.id.viewPager);
        until("the five questions", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        tap(page(pager).findViewById(R.id.btnNext));
        ((EditText) find(page(pager).findViewById(R.id.surveyEdittext), EditText.class)).setText("bob@demo.test");
        tap(page(pager).findViewById(R.id.btnNext));
        ((RadioButton) page(pager).findViewById(R.id.btnYes)).setChecked(true);
        tap(page(pager).findViewById(R.id.btnNext));
        // The slider is left untouched and Next still moves on to page 4, so its starting value
        // counts as the answer.
        tap(page(pager).findViewById(R.id.btnNext));
        assertEquals(4, pager.getCurrentItem());

        pickSales(survey, pager);

        tap(page(pager).findViewById(R.id.btnNext));
        // The department picker was also started from this activity and may still be queued, so
        // found skips it and waits for the next screen.
        Intent results = found("the results screen", () -> {
            Intent next = shadowOf(survey).getNextStartedActivity();
            return next != null && !next.getComponent().getClassName().equals(SearchDepartmentListActivity.class.getName()) ? next : null;
        });
        assertEquals(SurveyThankYouActivity.class.getName(), results.getComponent().getClassName());
        assertNotNull(results.getParcelableExtra("submission_result"));
        // the department answer (sent by the question's reference) is stored with the submission
        java.net.HttpURLConnection sent = (java.net.HttpURLConnection) new java.net.URL(session.backend.baseUrl() + "forms/302/submissions/2").openConnection();
        sent.setRequestProperty("Authorization", "Bearer " + com.cybenex.preferences.NewPreferenceHelper.accessToken);
        assertTrue(new String(sent.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("\"name\":\"Sales\""));
    }

    /** G5-31: a comment typed under an optional yes/no question, left unanswered, is kept when Next is pressed. */
    @Test
    public void aCommentWithoutYesOrNoIsKept() {
        // Form 307 has an optional yes/no question with comments enabled, followed by a statement
        // page.
        addForm(307, "Exit check", "{\"id\":71,\"type\":10,\"title\":\"Is the exit clear?\",\"commentEnabled\":true,"
                + "\"answers\":[{\"id\":1,\"answer\":\"Yes\"},{\"id\":2,\"answer\":\"No\"}]},{\"id\":72,\"type\":0,\"title\":\"Thanks.\"}");
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, openedSurvey(307)).setup().get();
        NoSwipeViewPager pager = survey.findViewById(R.id.viewPager);
        until("the questions", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        ((EditText) find(page(pager), EditText.class)).setText("Boxes by the door");
        tap(page(pager).findViewById(R.id.btnNext));
        assertEquals(1, pager.getCurrentItem());
        // The comment must be stored on question 0's answer even though neither Yes nor No was
        // picked.
        assertEquals("Boxes by the door", survey.viewModel.getSurvey().getQuestions().get(0).getAnswer().getComment());
    }

    /** A comment typed under an optional text question, with no answer text, is kept when Next is pressed. */
    @Test
    public void aCommentWithoutAnswerTextIsKept() {
        addForm(308, "Exit notes", "{\"id\":81,\"type\":1,\"title\":\"Anything else?\",\"commentEnabled\":true},{\"id\":82,\"type\":0,\"title\":\"Thanks.\"}");
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, openedSurvey(308)).setup().get();
        NoSwipeViewPager pager = survey.findViewById(R.id.viewPager);
        until("the questions", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        ((EditText) find(find(page(pager), InteractionCommentView.class), EditText.class)).setText("Door sticks");
        tap(page(pager).findViewById(R.id.btnNext));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Door sticks", survey.viewModel.getSurvey().getQuestions().get(0).getAnswer().getComment());
    }

    /** G4-60: a survey whose one question picks locations: the picked location is submitted and the results screen opens. */
    @Test
    public void aLocationQuestionIsSubmitted() {
        // Form 305 has one mandatory location question that allows one or two picks.
        addForm(305, "Site visit", "{\"id\":51,\"referenceId\":51,\"type\":17,\"title\":\"Sites visited\",\"mandatory\":true,\"minSelections\":1,\"maxSelections\":2}");
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, openedSurvey(305)).setup().get();
        NoSwipeViewPager pager = survey.findViewById(R.id.viewPager);
        until("the question", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        // Tapping the pick row starts SearchLocationListActivity for a result; the test builds
        // that activity from the captured intent instead of letting it start.
        tap(page(pager).findViewById(R.id.llPickBottomLayout));
        Intent pick = shadowOf(survey).getNextStartedActivityForResult().intent;
        SearchLocationListActivity locations = Robolectric.buildActivity(SearchLocationListActivity.class, pick).setup().get();
        RecyclerView list = locations.findViewById(R.id.rvList);
        // The backend's two locations load asynchronously, so the test waits for both before
        // laying out the rows.
        until("the locations", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        tap(row(laidOut(list), "Warehouse"));
        tap(locations.findViewById(R.id.btnDone));
        shadowOf(survey).receiveResult(pick, shadowOf(locations).getResultCode(), shadowOf(locations).getResultIntent());
        // The result is fed back to the survey, and idling runs the work it posted before Next is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();

        tap(page(pager).findViewById(R.id.btnNext));
        found("the results screen", () -> {
            Intent next = shadowOf(survey).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(SurveyThankYouActivity.class.getName()) ? next : null;
        });
        JsonObject sent = StubLists.list(session.backend, "submissions").get(0).getAsJsonObject().getAsJsonObject("answers");
        // The answer sends location ids rather than names; "[2]" means Warehouse has id 2 in the
        // backend's locations.
        assertEquals("[2]", sent.getAsJsonArray("answers").get(0).getAsJsonObject().get("locationIds").toString());
    }

    /** G5-34: an optional department question answered, then its pick removed on the way back, no longer answers with it. */
    @Test
    public void aRemovedDepartmentIsNoLongerTheAnswer() {
        // Form 306 has an optional single-pick department question, followed by a statement page.
        addForm(306, "Team", "{\"id\":61,\"referenceId\":61,\"type\":16,\"title\":\"Your department\",\"minSelections\":1,\"maxSelections\":1},"
                + "{\"id\":62,\"type\":0,\"title\":\"Thanks.\"}");
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, openedSurvey(306)).setup().get();
        NoSwipeViewPager pager = survey.findViewById(R.id.viewPager);
        until("the questions", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        pickSales(survey, pager);
        tap(page(pager).findViewById(R.id.btnNext));
        // After btnSkip, the first ImageView in the current page's laid-out rvContent is tapped to
        // remove the pick.
        tap(page(pager).findViewById(R.id.btnSkip));

        tap(find(laidOut(page(pager).findViewById(R.id.rvContent)), ImageView.class));
        tap(page(pager).findViewById(R.id.btnNext));
        // Next must still reach page 1, but question 0 must no longer carry the removed
        // department.
        assertEquals(1, pager.getCurrentItem());
        assertNull(survey.viewModel.getSurvey().getQuestions().get(0).getAnswer());
    }

    /** G5-35: a department search without match, after one that found Sales, shows no results. */
    @Test
    public void aDepartmentSearchWithoutMatchShowsNoEarlierResults() {
        SearchDepartmentListActivity departments = Robolectric.buildActivity(SearchDepartmentListActivity.class).setup().get();
        RecyclerView results = departments.findViewById(R.id.rvSearch);
        // The search is driven by calling listFragment directly; after the "sal" results, a search
        // with no match must empty the list rather than keep them.
        departments.listFragment.onSearchTextChanged("sal");
        until("Sales found", () -> results.getAdapter().getItemCount() == 1);
        departments.listFragment.onSearchTextChanged("moon");
        until("no results", () -> results.getAdapter().getItemCount() == 0);
    }

    /** Opens the department question's picker, picks Sales there and brings the pick back. */
    private static void pickSales(SurveyActivity survey, NoSwipeViewPager pager) {
        // The current page must be a department question, since its pick row starts the picker.
        tap(page(pager).findViewById(R.id.llPickBottomLayout));
        Intent pick = shadowOf(survey).getNextStartedActivityForResult().intent;
        SearchDepartmentListActivity departments = Robolectric.buildActivity(SearchDepartmentListActivity.class, pick).setup().get();
        RecyclerView list = departments.findViewById(R.id.rvList);
        // At least two departments must load before the rows are laid out and Sales is looked for.
        until("the departments", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        tap(row(laidOut(list), "Sales"));
        tap(departments.findViewById(R.id.btnDone));
        // The picker's own result code and intent are handed back, and idling lets the survey
        // finish handling them.
        shadowOf(survey).receiveResult(pick, shadowOf(departments).getResultCode(), shadowOf(departments).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView makes row views only when laid out, so this measures and lays it out at
     * 480×1600 px; only the rows that fit in that height exist.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * Compares the first TextView of each laid-out row with the exact name and fails the test with
     * an AssertionError naming the row if none matches.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = find(list.getChildAt(i), TextView.class);
            if (text != null && name.contentEquals(((TextView) text).getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** Adds to the stand-in a visible form with these questions (a JSON array's items). */
    private void addForm(int id, String title, String questions) {
        // The questions text is spliced between [ and ], so it must be JSON objects separated by
        // commas; uuid becomes "f-<id>", and hidden is false so the form is visible.
        StubEdits.edit(session.backend, "forms", forms -> forms.add(JsonParser.parseString("{\"id\":" + id + ",\"uuid\":\"f-" + id + "\",\"title\":\"" + title
                + "\",\"description\":\"\",\"webLink\":\"\",\"visibilitySettings\":{\"hidden\":false},\"questions\":[" + questions + "]}")));
    }

    /**
     * Same path as a user takes: loads through the welcome screen, waits for Start, taps it, and
     * returns the started Intent, or null.
     */
    private Intent openedSurvey(int id) {
        InteractionDetailsModel listed = new Gson().fromJson("{\"id\":" + id + "}", InteractionDetailsModel.class);
        Intent open = new Intent(app, ActivityInteractionWelcome.class).putExtra("SELECTED_INTERACTION_ID", id)
                .putExtra("SURVEY_DATA_RESULT", listed);
        ActivityInteractionWelcome welcome = Robolectric.buildActivity(ActivityInteractionWelcome.class, open).setup().get();
        View start = welcome.findViewById(R.id.btnStartInteraction);
        until("the Start button", () -> start.getVisibility() == View.VISIBLE);
        tap(start);
        return shadowOf(welcome).getNextStartedActivity();
    }

    /**
     * instantiateItem returns the fragment the adapter already holds for the current position,
     * whose view is the page on screen.
     */
    private static View page(NoSwipeViewPager pager) {
        return ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /**
     * Depth-first, root first, then children in order; returns the first View of the given type,
     * or null.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap a person makes: a second after the last one, so no debounce drops it. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

}
