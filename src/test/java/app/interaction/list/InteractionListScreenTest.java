package app.interaction.list;

import static backend.StubSession.found;
import static backend.StubSession.until;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.HENetworkApp;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;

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

/** The interactions of a menu tab, as the dashboard opens them, against the stand-in backend, signed in as Bob. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class InteractionListScreenTest {

    @Rule
    public final SignedIn session = new SignedIn("bob@demo.test", "bob-pass");
    private final Application app = RuntimeEnvironment.getApplication();

    /** The menu's surveys, as the dashboard opens them, in a host screen. */
    private static InteractionListFragment surveys() {
        AppMenu menu = new AppMenu();
        menu.setMenuType(3);
        menu.setTitle("Surveys");
        menu.setLabel("Surveys");
        org.robolectric.android.controller.ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class);
        screen.get().setTheme(com.cybenex.R.style.AppTheme_NoActionBar);
        InteractionListFragment list = InteractionListFragment.newInstance(menu);
        screen.setup().get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        return list;
    }

    /** The row of the survey, once listed. */
    private static ViewGroup row(AppCompatActivity host, String survey) {
        View row = found("the survey row", () -> find(host.getWindow().getDecorView(), survey));
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // all four of the hub's forms are listed (the screen shows the first two, the others scroll into view)
        assertEquals(4, ((RecyclerView) row.getParent()).getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (ViewGroup) row;
    }

    /** G2-29: the menu's surveys are listed; a tap loads the survey and opens its welcome screen. */
    @Test
    public void surveysOfTheMenuAreListedAndOneOpens() {
        AppCompatActivity host = (AppCompatActivity) surveys().requireActivity();
        row(host, "Site safety check").performClick();
        Intent opened = found("the welcome screen", () -> shadowOf(host).getNextStartedActivity());
        assertEquals(ActivityInteractionWelcome.class.getName(), opened.getComponent().getClassName());
        assertEquals(302, opened.getIntExtra("SELECTED_INTERACTION_ID", 0));
    }

    /** A tapped poll opens its poll link, not the survey's. */
    @Test
    public void aTappedPollOpensItsPollLink() {
        StubEdits.edit(session.backend, "forms", forms -> {
            forms.get(0).getAsJsonObject().addProperty("type", 20);
            forms.get(0).getAsJsonObject().addProperty("webLink", "https://polls.test/web/301");
            forms.get(0).getAsJsonObject().addProperty("pollLink", "https://polls.test/poll/301");
        });
        AppCompatActivity host = (AppCompatActivity) surveys().requireActivity();
        row(host, "Canteen survey").performClick();
        Intent opened = found("the poll", () -> shadowOf(host).getNextStartedActivity());
        assertEquals("https://polls.test/poll/301", opened.getStringExtra("SELECTED_INTERACTION_WEBLINK"));
    }

    /** G2-30: sharing a survey from the list gets its public link, which the share hands on. */
    @Test
    public void sharingASurveyGetsItsLink() {
        InteractionListFragment list = surveys();
        ViewGroup actions = (ViewGroup) row((AppCompatActivity) list.requireActivity(), "Site safety check").getChildAt(2);
        find(actions, app.getString(com.cybenex.R.string.interaction_share)).performClick();
        until("the survey's link", () -> list.selectedInteraction.getUrl() != null && list.selectedInteraction.getUrl().endsWith("pub/forms/f-302"));
    }

    /** G2-29: a refresh that finds the menu's surveys gone stops the refresh spinner. */
    @Test
    public void refreshWithoutSurveysStopsTheSpinner() {
        InteractionListFragment list = surveys();
        row((AppCompatActivity) list.requireActivity(), "Site safety check");
        StubEdits.edit(session.backend, "forms", forms -> forms.asList().clear());
        list.swipeRefreshLayout.setRefreshing(true);
        list.onRefresh();
        until("the refresh spinner to stop", () -> !list.swipeRefreshLayout.isRefreshing());
    }

    private static View find(View view, String words) {
        if (view instanceof TextView && words.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        return null;
    }
}
