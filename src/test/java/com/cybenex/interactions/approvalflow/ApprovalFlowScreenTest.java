package com.cybenex.interactions.approvalflow;

import static backend.StubSession.found;
import static backend.StubSession.signIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.HENetworkApp;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.interactions.NewInteraction.models.SurveySubmissionModel;
import com.cybenex.interactions.approvalflow.activities.ApprovalFlowActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;

import app.upload.ApiService;
import backend.SignedIn;

/** G4-61, G2-55: Bob's answered safety check waits in Ann's pending approvals; a tap opens the submission to review. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class ApprovalFlowScreenTest {

    @Rule
    public final SignedIn session = new SignedIn("bob@demo.test", "bob-pass");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ApiService.getInstance().submitSurvey(302, new Gson().fromJson("{\"answers\":[{\"questionId\":12,\"answerText\":\"bob@demo.test\"}]}",
                SurveySubmissionModel.class), new HashMap<>()).blockingFirst();
        NewPreferenceHelper.accessToken = signIn(session.backend, "ann@demo.test", "ann-pass");
    }

    @Test
    public void aPendingSubmissionIsListedAndOpensForReview() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("approval_type", 9);
        args.putString("approval_title", "Surveys");
        AppContentActivity.launchApprovalFlow(caller, AppContentActivity.ScreenType.USER_APPROVALS, args);
        ApprovalFlowActivity approvals = Robolectric.buildActivity(ApprovalFlowActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();

        View row = found("the submission row", () -> shown(approvals.getWindow().getDecorView(), "Site safety check"));
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.performClick();
        Intent review = found("the review screen", () -> shadowOf(approvals).getNextStartedActivity());
        assertEquals(AppContentActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(AppContentActivity.ScreenType.SURVEY_SUBMISSION, review.getSerializableExtra("type_to_open_screen"));
    }

    private static View shown(View root, String words) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return find(root, words);
    }

    private static View find(View view, String words) {
        if (view instanceof TextView && view.isShown() && words.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        return null;
    }
}
