package com.cybenex.dashboard.screens;

import static backend.StubSession.found;
import static backend.StubSession.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cybenex.base.HENetworkApp;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.R;
import com.cybenex.dashboard.customviews.CustomErrorView;
import com.cybenex.dashboard.fragments.MilestoneFeedFragment;
import com.cybenex.dashboard.fragments.RecognitionFragment;
import com.cybenex.dashboard.fragments.SearchFragment2;
import com.cybenex.dashboard.views.AnniversaryView;
import com.cybenex.dashboard.views.BirthdayView;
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

import backend.StubBackend;

/** The recognition tab in the dashboard, signed in as Ann: its milestone cards (G4-17), its new-items banner (the recognition poll of G4-13) and its search (G3-53). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class, qualifiers = "w360dp-h800dp")
public class MilestoneCardsTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = signInForTheDashboard();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Ann signed in as the sign-in screen leaves her, on a device that is online. */
    static StubBackend signInForTheDashboard() throws Exception {
        StubBackend backend = Screens.signIn("ann@demo.test", "ann-pass", 1);
        Context app = RuntimeEnvironment.getApplication();
        NewPreferenceHelper.putSecureString(app, "app_user_access_token", NewPreferenceHelper.accessToken);
        NewPreferenceHelper.putBoolean(app, "is_user_logged_in_key", true);
        NewPreferenceHelper.isLoggedIn = true;
        NewPreferenceHelper.tenantSubdomain = null;
        NewPreferenceHelper.languageCode = NewPreferenceHelper.DEFAULT_LANGUAGE;
        ui.support.ClickGate.instance = null;
        TabHost.online();
        return backend;
    }

    private static DashboardActivity recognitionTab() {
        return dashboardTab(3);
    }

    /** The dashboard, opened as the sign-in screen opens it, with the tab at that position picked. */
    static DashboardActivity dashboardTab(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtra("is_first_login", false);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        until("the tabs", () -> dashboard.getBottomNavigation().getChildCount() == 5);
        // the dashboard selects its first tab once it has settled: tap the tab until it stays picked
        for (int settled = 0; settled < 2; settled++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            until("the tab", () -> {
                if (dashboard.getBottomNavigation().getCurrentItem() != position) {
                    ((ViewGroup) dashboard.getBottomNavigation().getChildAt(position)).getChildAt(0).performClick();
                }
                return dashboard.getBottomNavigation().getCurrentItem() == position;
            });
        }
        return dashboard;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void opensTheList(DashboardActivity dashboard, String who) {
        until("the milestone feed", () -> dashboard.getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream()).anyMatch(f -> f instanceof MilestoneFeedFragment && f.isVisible())
                || dashboard.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MilestoneFeedFragment && f.isVisible()));
        until(who + " in the feed", () -> Screens.shows(dashboard, who));
    }

    /** G4-17: the birthday card shows its title and people; tapping it opens the full birthday list. */
    @Test
    public void birthdayCardOpensTheBirthdayList() {
        DashboardActivity dashboard = recognitionTab();
        View decor = dashboard.getWindow().getDecorView();
        until("the birthday card", () -> find(decor, BirthdayView.class) != null
                && "Birthdays".equals(find(decor, BirthdayView.class).birthdayText.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the title is part of the card's tap area
        assertTrue(find(decor, BirthdayView.class).birthdayText.getParent() == find(decor, BirthdayView.class).birthdayLayout);
        find(decor, BirthdayView.class).birthdayLayout.performClick();
        opensTheList(dashboard, "Bob Stone");
    }

    /** G4-17: tapping the anniversary card opens the work anniversaries. */
    @Test
    public void anniversaryCardOpensTheAnniversaries() {
        DashboardActivity dashboard = recognitionTab();
        View decor = dashboard.getWindow().getDecorView();
        until("the anniversary card", () -> find(decor, AnniversaryView.class) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AnniversaryView card = find(decor, AnniversaryView.class);
        assertTrue(card.anniversaryText.isShown() && card.anniversaryText.getParent() == card.anniversaryLayout && card.anniversaryLayout.getHeight() > 0);
        card.anniversaryLayout.performClick();
        opensTheList(dashboard, "Ann Lee");
    }

    /** G4-13: a recognition posted after the tab loaded is announced by the new-items banner; tapping it refreshes the list with it. */
    @Test
    public void newRecognitionShowsTheBannerThatRefreshes() throws Exception {
        DashboardActivity dashboard = recognitionTab();
        until("the tab loaded, its empty-state row showing the message", () -> find(dashboard.getWindow().getDecorView(), BirthdayView.class) != null
                && find(dashboard.getWindow().getDecorView(), CustomErrorView.class) != null
                && find(dashboard.getWindow().getDecorView(), CustomErrorView.class).messageText.getText().toString().equals(dashboard.getString(R.string.empty_recognition)));
        TabHost.send(backend, "POST", "recognition", "{\"userIds\":[2],\"recognitionId\":701,\"points\":10,\"description\":\"Great help\"}");
        RecognitionFragment tab = (RecognitionFragment) dashboard.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecognitionFragment).findFirst().get();
        until("the banner", () -> tab.newItemsLayout.isShown()
                && tab.newPostsText.getText().toString().equals(dashboard.getString(R.string.refresh_txt).trim()));
        // a poll already on its way may show the banner again after the tap: the user taps it again
        until("the new recognition", () -> {
            if (tab.newItemsLayout.isShown()) {
                tab.newItemsLayout.performClick();
            }
            return FeedTabsTest.listShows(dashboard, R.id.rvRecognition, "Team player");
        });
    }

    /** G3-53 / G3-57 / G3-12: the tab's search opens with its People, Documents and Posts tabs; a query in each finds a person, a general document and a post. */
    @Test
    public void searchFindsAPersonADocumentAndAPost() {
        DashboardActivity dashboard = recognitionTab();
        RecognitionFragment tab = (RecognitionFragment) dashboard.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecognitionFragment).findFirst().get();
        tab.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchFragment2 search = found("the search", () -> (SearchFragment2) dashboard.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchFragment2).findFirst().orElse(null));
        until("its three tabs", () -> search.tabLayout.getTabCount() == 3);
        String[] queries = {"bob", "holiday", "office"};
        int[] lists = {R.id.rvUserSearch, R.id.rvSearchDocuments, R.id.rvGlobalSearch};
        String[] found = {"Bob", "Holiday calendar", "New office hours"};
        for (int i = 0; i < 3; i++) {
            search.viewPager.setCurrentItem(i);
            search.searchView.setQuery(queries[i], false);
            int at = i;
            until(found[i], () -> FeedTabsTest.listShows(dashboard, lists[at], found[at]));
        }
    }
}
