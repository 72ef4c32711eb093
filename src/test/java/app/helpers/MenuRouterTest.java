/*
 * Runs the app's menu router over the menus fetched from the stub backend after Ann signs in,
 * collecting each fragment the router asks the host to show. A second test feeds hand-made menus
 * parsed with Gson. A type 7 menu with a url must start the web view activity, and an unknown type
 * 99 must toast the not-available message. The backend started in setUp is stopped after each
 * test.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cybenex.R;
import com.cybenex.app.StartScreens;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.upload.ApiService;
import backend.StubBackend;

/** G1-52: the hub's menus, as the stand-in lists them, each opened by the menu router. */
@RunWith(RobolectricTestRunner.class)
public class MenuRouterTest {

    private StubBackend backend;
    private AppCompatActivity activity;
    /**
     * Filled by the lambda given to openMenu; the router's second argument to it is ignored.
     */
    private final List<Fragment> opened = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        backend = StartScreens.signIn("ann@demo.test", "ann-pass", 1, "Ann");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private void open(AppMenu menu) {
        // Every call here passes false as the router's last argument.
        AppHelper.openMenu(activity, (fragment, shared) -> opened.add(fragment), menu, false);
    }

    @Test
    public void eachMenuOpensItsScreen() {
        // blockingFirst waits on this thread for the first emission of the menus call, so the
        // whole list is known before any menu is opened.
        List<AppMenu> menus = ApiService.getInstance().getAppMenus().blockingFirst().getData();
        // A menu that opens no fragment adds nothing, so opened can be shorter than menus.
        for (AppMenu menu : menus) {
            open(menu);
        }
        List<String> screens = new ArrayList<>();
        for (Fragment f : opened) {
            screens.add(f.getClass().getSimpleName());
        }
        // News, events, surveys, rewards; the chat menu opens nothing while no hub with chat turned on is stored.
        assertEquals(List.of("ContentListFragment", "ContentListFragment", "InteractionListFragment",
                "ClaimRewardListFragment"), screens);
    }

    @Test
    public void aWebLinkMenuOpensItsPageAndAnUnknownOneSaysSo() {
        // Type 7 with options.url must start WebViewActivity with the menu's label under LABEL.
        open(new Gson().fromJson("{\"menuType\":7,\"label\":\"Intranet\",\"options\":{\"url\":\"https://example.org/intranet\"}}", AppMenu.class));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertTrue(page.getComponent().getClassName().endsWith(".WebViewActivity"));
        assertEquals("Intranet", page.getStringExtra("LABEL"));

        open(new Gson().fromJson("{\"menuType\":99,\"label\":\"Later\"}", AppMenu.class));
        // ShadowToast returns the newest toast, so this checks the type 99 case.
        assertEquals(activity.getString(R.string.menu_not_available), ShadowToast.getTextOfLatestToast());
    }
}
