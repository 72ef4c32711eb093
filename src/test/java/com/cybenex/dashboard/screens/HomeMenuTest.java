package com.cybenex.dashboard.screens;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;

import com.cybenex.dashboard.fragments.HomeFragment;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;

import backend.StubBackend;

/** The home tab's delayed sub-menu popup (G3-40) and its offline feed (G1-62), signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = Screens.signIn("ann@demo.test", "ann-pass", 1);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** A menu with sub menus, tapped, lists them in a popup (posted from the timer task to the UI thread). */
    @Test
    public void menuWithSubMenusShowsThemInAPopup() {
        HomeFragment home = HomeFragment.newInstance(0);
        TabHost.show(home);
        until("the hub's menus", () -> !home.menus.isEmpty());
        AppMenu teamNews = new AppMenu();
        teamNews.setTitle("Team news");
        ArrayList<AppMenu> subMenus = new ArrayList<>();
        subMenus.add(teamNews);
        home.menus.get(0).setSubmenus(subMenus);
        home.onMenuClick(0, home.getView());
        until("the popup", () -> ShadowPopupMenu.getLatestPopupMenu() != null);
        assertEquals("Team news", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
    }

    /** G1-62: the feed and featured items the tab showed online are shown again from the local cache once the server is gone and the device offline. */
    @Test
    public void theFeedShowsFromItsCacheOffline() {
        HomeFragment home = HomeFragment.newInstance(0);
        TabHost.show(home);
        until("the feed and featured items", () -> !home.feeds.isEmpty() && !home.header.get(0).getFeaturedItems().isEmpty());
        int shown = home.feeds.size();
        backend.stop();
        android.net.ConnectivityManager cm = home.requireContext().getSystemService(android.net.ConnectivityManager.class);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), org.robolectric.shadows.ShadowNetworkCapabilities.newInstance());
        home.feeds.clear();
        home.feedAdapter.notifyItemsChanged(); // no layout may see the emptied list as the old one
        home.header.get(0).setFeaturedItems(new ArrayList<>());
        home.onRefresh();
        until("the cached feed and featured items", () -> home.feeds.size() == shown && !home.header.get(0).getFeaturedItems().isEmpty());
    }
}
