/*
 * Walks through the reportee-picking step of a survey. The start button first refuses with a toast
 * while nobody is picked. The picker opened from the bottom bar then runs as its own activity,
 * where the test searches for Bob and confirms him. Its result is fed back by hand into the survey
 * screen, whose next tap starts the welcome screen, and that screen must load and show Bob's name.
 * The row and holds helpers find a list row by its exact text.
 */
package com.cybenex.interactions;

import static backend.StubSession.found;
import static backend.StubSession.until;
import static com.cybenex.interactions.SurveyScreensTest.tap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.base.model.UserData;
import com.cybenex.interactions.NewInteraction.activities.SurveyPickReporteesActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.activities.UserListActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.SignedIn;

/** G4-57: Ann, a manager, takes a survey about one of her reports, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class SurveyPickReporteesTest {

    /**
     * Signs in as user 1 through the rule before each test.
     */
    @Rule
    public final SignedIn session = new SignedIn(1);
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Profile data is stored for the signed-in user, so screens that read the current user
        // find Ann.
        NewPreferenceHelper.saveUserData(app, new Gson().fromJson("{\"id\":1,\"firstName\":\"Ann\",\"lastName\":\"Lee\"}", UserData.class));
    }

    /** Next needs exactly one person; Bob picked from her reports, the welcome screen loads the survey about him. */
    @Test
    public void onePickedReportGoesOnToTheWelcomeScreen() throws InterruptedException {
        // The survey model is parsed from JSON with isPickReportees set, which is the case this
        // screen handles.
        InteractionDetailsModel survey = new Gson().fromJson("{\"id\":302,\"title\":\"Site safety check\",\"reportees\":{\"isPickReportees\":true}}",
                InteractionDetailsModel.class);
        Intent open = new Intent(app, SurveyPickReporteesActivity.class).putExtra("SELECTED_INTERACTION_ID", 302)
                .putExtra("LABEL", survey.getTitle()).putExtra("SURVEY_DATA_RESULT", survey);
        SurveyPickReporteesActivity screen = Robolectric.buildActivity(SurveyPickReporteesActivity.class, open).setup().get();
        tap(screen.findViewById(R.id.btnProcessStart));
        // Tapping start with nobody picked must leave the please-select-user toast.
        assertEquals(app.getString(R.string.please_select_user), ShadowToast.getTextOfLatestToast());

        tap(screen.findViewById(R.id.llPickBottomLayout));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(UserListActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is built from the exact intent the survey screen started, so it sees the same
        // extras.
        UserListActivity users = Robolectric.buildActivity(UserListActivity.class, pick).setup().get();
        users.onQueryTextChange("bob");
        Thread.sleep(400); // the search debounce compares wall-clock time
        // After the wall-clock wait, idling a second of looper time lets the debounced search run
        // and post its results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = found("the user list", () -> (RecyclerView) users.findViewById(R.id.rvUserSearch));
        tap(found("Bob's row", () -> row(list, "Bob Stone")));
        tap(users.findViewById(R.id.btnDone));
        until("the picker closing", users::isFinishing);
        // Robolectric does not pass a finished activity's result to the one that started it, so
        // the picker's code and data are delivered by hand against the same request intent.
        shadowOf(screen).receiveResult(pick, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        assertEquals("Bob Stone", ((TextView) screen.findViewById(R.id.tvInfoTextBottom)).getText().toString());

        tap(screen.findViewById(R.id.btnProcessStart));
        Intent welcomeOpen = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityInteractionWelcome.class.getName(), welcomeOpen.getComponent().getClassName());
        ActivityInteractionWelcome welcome = Robolectric.buildActivity(ActivityInteractionWelcome.class, welcomeOpen).setup().get();
        // The Start button turning visible is taken as the sign that the welcome screen has
        // loaded.
        until("the Start button", () -> welcome.findViewById(R.id.btnStartInteraction).getVisibility() == View.VISIBLE);
        assertEquals("Bob Stone", ((TextView) welcome.findViewById(R.id.tvName)).getText().toString());
    }

    /**
     * Measures and lays out the list at 480 by 1600 so its rows are bound as children, then
     * returns the first child that holds the name, or null when none does.
     */
    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), name)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Searches the view tree depth-first for a TextView whose whole text equals the words; a
     * partial match does not count.
     */
    private static boolean holds(View view, String words) {
        if (view instanceof TextView && words.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (holds(((ViewGroup) view).getChildAt(i), words)) return true;
        }
        return false;
    }
}
