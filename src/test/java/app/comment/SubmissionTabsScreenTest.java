/*
 * Checks a survey's submission list, opened through AppContentActivity with the SURVEY_SUBMISSION
 * screen type. Setup signs in two users in turn through StubSession, and each submits one answer
 * to survey 301, so the survey has two submissions. Then user id 1 is saved as the app's current
 * user. The first test expects two entries in the All tab and one in the Your tab, then checks a
 * row's user part, question views and profile tap. The second submits a three-answer survey and
 * counts the question rows. firstRow measures and lays out the list by hand so a row's view holder
 * exists.
 */
package app.comment;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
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

import java.util.HashMap;

import app.comment.reply.SubmissionTabsFragment;
import app.upload.ApiService;
import backend.StubBackend;
import backend.StubSession;
import departmentsearch.SurveySubmissionFragment;
import submissions.SubmissionAdapter;

/** G1-47: a survey's submissions in the All / Your tabs, opened as the survey welcome screen opens them (AppContentActivity SURVEY_SUBMISSION). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class SubmissionTabsScreenTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = StubBackend.start().pointApp();
        // ApiService keeps a static instance; it is reset after pointApp() so later calls are made
        // against the newly started backend.
        ApiService.reset();
        NewPreferenceHelper.appContext = RuntimeEnvironment.getApplication();
        // After the loop, the access token left in NewPreferenceHelper is the second user's, and
        // the second test submits with it.
        for (String who : new String[]{"bob", "ann"}) {
            NewPreferenceHelper.accessToken = StubSession.signIn(backend, who + "@demo.test", who + "-pass");
            ApiService.getInstance().submitSurvey(301, new Gson().fromJson("{\"answers\":[{\"questionId\":1,\"answerText\":\"4\"}]}",
                    SurveySubmissionModel.class), new HashMap<>()).blockingFirst();
        }
        // Only the user id is set. The Your tab's count of one, against two in All, depends on
        // this saved id.
        UserData ann = new UserData();
        ann.setUserId(1);
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), ann);
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void allTabListsEveryoneYourTabOnlyMine() throws Exception {
        AppContentActivity screen = openSubmissions("{\"id\":301,\"title\":\"Canteen survey\",\"settings\":{\"submissionTabs\":true}}");
        SubmissionTabsFragment[] tabs = new SubmissionTabsFragment[1];
        // The condition rescans the fragments on each check and keeps the last
        // SubmissionTabsFragment found. It waits for two tabs so pagerAdapter and viewPager are
        // set up before they are read.
        until("the tabs", () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f instanceof SubmissionTabsFragment) tabs[0] = (SubmissionTabsFragment) f;
            return tabs[0] != null && tabs[0].tabLayout != null && tabs[0].tabLayout.getTabCount() == 2;
        });
        SurveySubmissionFragment all = (SurveySubmissionFragment) tabs[0].pagerAdapter.getItem(0);
        SurveySubmissionFragment mine = (SurveySubmissionFragment) tabs[0].pagerAdapter.getItem(1);
        until("two submissions in All", () -> all.submissions.size() == 2);
        // The Your tab is selected before its count is awaited; the test expects its one
        // submission only after the switch.
        tabs[0].viewPager.setCurrentItem(1);
        until("one submission in Your", () -> mine.submissions.size() == 1);
        // a row's user part shows who sent it; a tap opens their profile
        SubmissionAdapter.SubmissionViewHolder row = firstRow(mine);
        // The name must sit directly inside userRow and that row must have a height, so the tap
        // below lands on a visible row.
        assertTrue(row.username.getParent() == row.userRow && row.username.getText().length() > 0 && row.userRow.getHeight() > 0);
        // the text answer's question shows no media loader and no attachment label
        View question = row.questionsContainer.getChildAt(0);
        // The submission in setup has only a text answer (answerText "4"), so its question row
        // should show the question but neither the loader nor the attachment label.
        assertTrue(question.findViewById(R.id.tvQuestion).isShown() && !question.findViewById(R.id.pbLoader).isShown() && !question.findViewById(R.id.tvAttachment).isShown());
        row.userRow.performClick();
        // A tap on the user row starts AppContentActivity again; the started intent's
        // "type_to_open_screen" extra must be USER_DETAILS.
        assertEquals(AppContentActivity.ScreenType.USER_DETAILS, shadowOf(screen).getNextStartedActivity().getSerializableExtra("type_to_open_screen"));
    }

    /** G1-47: a photo question answered with a comment alone leaves out only its own row; the rows after it and the profile tap stay. */
    @Test
    public void photoAnsweredWithACommentOnlyKeepsLaterAnswersAndProfileTap() throws Exception {
        // Question 41 is answered with choice ids, 42 with only a comment, and 43 with text. The
        // expected count of 2 below comes from the three answers minus the comment-only one.
        ApiService.getInstance().submitSurvey(304, new Gson().fromJson("{\"answers\":[{\"questionId\":41,\"answerIds\":[5]},{\"questionId\":42,\"comment\":\"Cracked handle\"},{\"questionId\":43,\"answerText\":\"Ann Lee\"}]}",
                SurveySubmissionModel.class), new HashMap<>()).blockingFirst();
        AppContentActivity screen = openSubmissions("{\"id\":304,\"title\":\"Equipment report\"}");
        // Without the submissionTabs setting this test looks directly for a
        // SurveySubmissionFragment, and accepts only one that already holds exactly one
        // submission.
        SurveySubmissionFragment list = StubSession.found("the submissions", () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f instanceof SurveySubmissionFragment && ((SurveySubmissionFragment) f).submissions.size() == 1) return (SurveySubmissionFragment) f;
            return null;
        });
        SubmissionAdapter.SubmissionViewHolder row = firstRow(list);
        // the photo question without a photo is left out; the signature after it still shows
        assertEquals(2, row.questionsContainer.getChildCount());
        row.userRow.performClick();
        assertEquals(AppContentActivity.ScreenType.USER_DETAILS, shadowOf(screen).getNextStartedActivity().getSerializableExtra("type_to_open_screen"));
    }

    /**
     * The survey JSON becomes the InteractionDetailsModel extra, and setup() runs the activity
     * through create, start and resume. Only the first test passes settings.submissionTabs true,
     * and only that test looks for the tab fragment.
     */
    private static AppContentActivity openSubmissions(String survey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class);
        intent.putExtra("type_to_open_screen", AppContentActivity.ScreenType.SURVEY_SUBMISSION);
        intent.putExtra("survey_details", new Gson().fromJson(survey, InteractionDetailsModel.class));
        return Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
    }

    /**
     * Under Robolectric the RecyclerView is not laid out on its own. Measuring it exactly at 1080
     * by 1920 and laying it out creates the rows; without this,
     * findViewHolderForAdapterPosition(0) returns null.
     */
    private static SubmissionAdapter.SubmissionViewHolder firstRow(SurveySubmissionFragment list) {
        list.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.recyclerView.layout(0, 0, 1080, 1920);
        return (SubmissionAdapter.SubmissionViewHolder) list.recyclerView.findViewHolderForAdapterPosition(0);
    }
}
