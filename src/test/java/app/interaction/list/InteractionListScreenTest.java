package app.interaction.list;

import static backend.StubSession.found;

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

/** The interactions of a menu tab, as the dashboard opens them, against the stand-in backend, signed in as Bob. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class InteractionListScreenTest {

    @Rule
    public final SignedIn session = new SignedIn("bob@demo.test", "bob-pass");
    private final Application app = RuntimeEnvironment.getApplication();

    /** G2-29: the menu's surveys are listed; a tap loads the survey and opens its welcome screen. */
    @Test
    public void surveysOfTheMenuAreListedAndOneOpens() {
        AppMenu menu = new AppMenu();
        menu.setMenuType(3);
        menu.setTitle("Surveys");
        menu.setLabel("Surveys");
        org.robolectric.android.controller.ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class);
        screen.get().setTheme(com.cybenex.R.style.AppTheme_NoActionBar);
        AppCompatActivity host = screen.setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, InteractionListFragment.newInstance(menu)).commitNow();

        View row = found("the survey row", () -> find(host.getWindow().getDecorView(), "Site safety check"));
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // all four of the hub's forms are listed (the screen shows the first two, the others scroll into view)
        assertEquals(4, ((RecyclerView) row.getParent()).getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.performClick();
        Intent opened = found("the welcome screen", () -> shadowOf(host).getNextStartedActivity());
        assertEquals(ActivityInteractionWelcome.class.getName(), opened.getComponent().getClassName());
        assertEquals(302, opened.getIntExtra("SELECTED_INTERACTION_ID", 0));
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
