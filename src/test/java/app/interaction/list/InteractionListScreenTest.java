package app.interaction.list;

import static backend.StubSession.signIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.Supplier;

import app.upload.ApiService;
import backend.StubBackend;

/** The interactions of a menu tab, as the dashboard opens them, against the stand-in backend, signed in as Bob. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class InteractionListScreenTest {

    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        NewPreferenceHelper.appContext = app;
        NewPreferenceHelper.accessToken = signIn(backend, "bob@demo.test", "bob-pass");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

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

        View row = poll(() -> find(host.getWindow().getDecorView(), "Site safety check"));
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.performClick();
        Intent opened = poll(() -> shadowOf(host).getNextStartedActivity());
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

    static <T> T poll(Supplier<T> found) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = found.get();
            if (value != null) return value;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("not done in 20 s");
    }
}
