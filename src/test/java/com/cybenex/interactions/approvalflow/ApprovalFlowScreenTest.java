/*
 * Opens the approval-flow screen the way the app's content launcher does, then checks that a
 * pending post's row shows its date as formatted by ContentDateKeys.formatTime. The SignedIn rule
 * provides the session and its backend. approvals() builds a caller activity and lets
 * AppContentActivity.launchApprovalFlow produce the start intent. It then replays that exact
 * intent into a real ApprovalFlowActivity. The private shown/find pair lays out the window at a
 * fixed size and searches the view tree for a visible text.
 */
package com.cybenex.interactions.approvalflow;

import static backend.StubSession.found;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybenex.base.HENetworkApp;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.interactions.approvalflow.activities.ApprovalFlowActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.utils.ContentDateKeys;
import backend.SignedIn;
import backend.StubLists;

/** Ann's approvals of one kind, as her approvals menu opens them (a form submission reviewed from the drawer: DashboardActivityTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class ApprovalFlowScreenTest {

    /**
     * The rule signs in with these credentials; session.backend is the backend whose "content"
     * list supplies the expected date.
     */
    @Rule
    public final SignedIn session = new SignedIn("ann@demo.test", "ann-pass");
    private final Application app = RuntimeEnvironment.getApplication();

    /** Ann's approvals of one kind (9 form submissions, 4 posts), opened as her approvals menu opens them. */
    private static ApprovalFlowActivity approvals(int type, String title) {
        // A bare host activity is needed because launchApprovalFlow starts the screen from a
        // caller; Robolectric only records the started intent instead of running it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("approval_type", type);
        args.putString("approval_title", title);
        AppContentActivity.launchApprovalFlow(caller, AppContentActivity.ScreenType.USER_APPROVALS, args);
        // getNextStartedActivity returns the intent the launcher built, so the screen receives
        // every extra the launcher added, not only the two bundle values.
        return Robolectric.buildActivity(ApprovalFlowActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** A post waiting for review is dated as the comments are, from its own date. */
    @Test
    public void aPendingPostShowsItsDate() {
        ApprovalFlowActivity approvals = approvals(4, "Posts");
        // Index 2 of the backend's "content" list is taken to be the post titled New office hours;
        // if that list's order changes, the expected date comes from another post.
        String date = ContentDateKeys.formatTime(app, StubLists.list(session.backend, "content").get(2) // 103, New office hours
                .getAsJsonObject().get("postedDate").getAsString());
        // The lambda returns null until the title row is found, so the date is only searched for
        // once that row is laid out and visible; the date view is the non-null result handed back
        // to found.
        found("the post's row and its date", () -> shown(approvals.getWindow().getDecorView(), "New office hours") == null ? null
                : shown(approvals.getWindow().getDecorView(), date));
    }

    private static View shown(View root, String words) {
        // The window is measured and laid out at 480 by 1600 pixels before every search, so views
        // filled in during layout exist and isShown reflects a laid-out tree.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return find(root, words);
    }

    /**
     * Depth-first search that returns the first visible TextView whose characters equal words
     * exactly, or null when none matches; contentEquals compares the characters of the
     * CharSequence, so styling spans do not matter.
     */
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
