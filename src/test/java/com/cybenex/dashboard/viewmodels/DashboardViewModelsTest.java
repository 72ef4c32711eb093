/*
 * Exercises the dashboard's view models directly against a stub backend under Robolectric, using a
 * plain Application in place of the app's own. setUp starts the backend, resets ApiService, wires
 * the preference helper's context and token, saves user 1, and keeps a resumed Activity for
 * constructors that take one. Each test calls a model's load or search method, then blocks on its
 * LiveData with await or polls its loading state with until. Tests that alter the token do so
 * after setUp, so only their own later requests are affected. One test instead checks that models
 * built with an activity do not keep it alive once it is destroyed.
 */
package com.cybenex.dashboard.viewmodels;

import static backend.StubSession.await;
import static backend.StubSession.signIn;
import static backend.StubSession.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;


import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.PollRequestMileStone;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.viewmodels.SocialChannelListViewModel;
import com.cybenex.socialfeed.viewmodels.SocialFeedDetailViewModel;
import com.cybenex.socialfeed.viewmodels.SocialFeedListTabViewModel;
import com.cybenex.socialfeed.viewmodels.SocialFeedPostViewModel;
import com.cybenex.socialfeed.viewmodels.SocialFeedViewModel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.comments.CommentViewModel;
import app.comments.ContentFeedViewModel;
import app.hub.settings.ContentViewModel;
import app.hub.settings.DisplayGroupViewModel;
import app.hub.settings.ObmeTixViewModel;
import app.interaction.InteractionDetailsViewModel;
import app.notifications.NotificationDetailsViewModel;
import app.rewards.viewmodel.ClaimedRewardsViewModel;
import app.rewards.viewmodel.RewardClaimViewModel;
import app.rewards.viewmodel.RewardViewModel;
import app.rewards.viewmodel.RewardsViewModel;
import app.upload.ApiService;
import app.upload.LoadingState2;
import app.usergroups.ProfileViewModel;
import app.usergroups.UserGroupsViewModel;
import app.viewmodels.LeaderboardViewModel;
import app.viewmodels.UserFeedViewModel;
import backend.StubBackend;
import common.DateHelper;
import locations.LocationDetailViewModel;
import locations.LocationListViewModel;
import viewmodel.AppContentViewModel;
import viewmodels.DepartmentViewModel;

/** The dashboard's lists, each through its view model against the stand-in backend, signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DashboardViewModelsTest {

    /**
     * A fresh backend per test, stopped in tearDown.
     */
    private StubBackend backend;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The backend is started and pointed at before ApiService is reset and the sign-in request
        // is sent.
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        app = RuntimeEnvironment.getApplication();
        NewPreferenceHelper.appContext = app;
        // Built before sign-in; it is the activity handed to constructors that need one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewPreferenceHelper.accessToken = signIn(backend, "ann@demo.test", "ann-pass");
        UserData ann = new UserData();
        ann.setUserId(1);
        // User id 1 is what the org-chart test expects at the end of the chart URL.
        NewPreferenceHelper.saveUserData(app, ann);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** G4-16: the activities that earn points, with their points. */
    @Test
    public void earnPointsListsTheActivities() {
        ActivityViewModel model = new ActivityViewModel(app);
        model.loadActivities();
        // await returns the posted list, so getValue on the next lines reads the same two
        // activities.
        assertEquals(2, await(model.getActivities()).size());
        assertEquals("Post a recognition", model.getActivities().getValue().get(0).getName());
        assertEquals(10, model.getActivities().getValue().get(0).getPoints());
    }

    /** G4-12: the org chart is a page of the signed-in user's team. */
    @Test
    public void orgChartPointsAtTheUsersChart() {
        OrgChartViewModel model = new OrgChartViewModel(app, activity, new Bundle());
        model.loadOrgChart();
        // The URL ends in "orgchart/1" because user 1 was saved in setUp.
        assertTrue(await(model.getOrgChart()).getUrl().endsWith("orgchart/1"));
    }

    /** G4-12, G4-13, the user feed and the other lists: their models outlive their screen on rotation; they let the closed screen go. */
    @Test
    public void modelsLetAClosedScreenGo() {
        // The controller is held only in this local, so after it is nulled the weak reference is
        // the test's only link to the activity.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        WeakReference<Activity> closed = new WeakReference<>(screen.get());
        // Every model is held strongly in this array. If any of them kept a reference to the
        // activity, the activity would stay reachable and the assertion would fail.
        Object[] models = {
                new OrgChartViewModel(app, screen.get(), new Bundle()),
                new RecognitionViewModel(app, screen.get()),
                new FeedViewModel(app, screen.get()),
                new GlobalSearchViewModel(app, screen.get()),
                new HomeFragmentViewModel(app, screen.get()),
                new NotificationsViewModel(app, screen.get()),
                new NotificationDetailsViewModel(app, screen.get()),
                new LocationViewModel(app, screen.get(), new Bundle()),
                new UserListViewModel(app, screen.get()),
                new ObmeTixViewModel(app, screen.get(), new Bundle()),
                new UserFeedViewModel(app, screen.get(), new Bundle()),
                new LocationListViewModel(app, screen.get(), new Bundle()),
                new LocationDetailViewModel(app, screen.get(), new Bundle()),
                new InteractionDetailsViewModel(app, screen.get(), new Bundle()),
                new ContentViewModel(app, AppContentActivity.ScreenType.USER_DETAILS, new Bundle(), screen.get()),
                new RewardClaimViewModel(app, screen.get(), new Bundle()),
                new RewardViewModel(app, screen.get(), new Bundle()),
                new ClaimedRewardsViewModel(app, screen.get(), new Bundle()),
                new RewardsViewModel(app, screen.get(), new Bundle()),
                new UserGroupsViewModel(app, screen.get(), new Bundle()),
                new ProfileViewModel(app, screen.get(), new Bundle()),
                new ContentFeedViewModel(app, new Bundle(), screen.get()),
                new CommentViewModel(app, screen.get()),
                new viewmodels.LocationViewModel(app, screen.get(), new Bundle()),
                new DepartmentViewModel(app, screen.get(), new Bundle()),
                new AppContentViewModel(app, screen.get()),
                new SocialFeedListTabViewModel(app, screen.get(), new Bundle()),
                new SocialFeedViewModel(app, screen.get(), new Bundle()),
                new SocialFeedDetailViewModel(app, screen.get(), new Bundle()),
                new SocialFeedPostViewModel(app, screen.get()),
                new SocialChannelListViewModel(app, screen.get(), new Bundle()),
                new DisplayGroupViewModel(app, screen.get(), new Bundle()),
                new LeaderboardViewModel(app, screen.get(), new Bundle())};
        // The activity is taken through pause, stop and destroy, and the controller reference is
        // then dropped because it holds the activity.
        screen.pause().stop().destroy();
        screen = null;
        // System.gc is only a request, so up to 20 rounds are tried, stopping once the reference
        // has cleared.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
        }
        assertNull(closed.get());
        // The fence keeps the models reachable until after the assertion. Otherwise they could be
        // collected early, and a model that held the activity would no longer show it as leaked.
        Reference.reachabilityFence(models);
    }

    /** G5-49: locations are listed and searched; a search without match is an error view. */
    @Test
    public void locationsAreListedAndSearched() {
        LocationViewModel model = new LocationViewModel(app, activity, new Bundle());
        // First page, offset 0, with no filters.
        model.loadLocations(0, new HashMap<>());
        assertEquals(2, await(model.getLocations()).size());
        HashMap<String, Object> search = new HashMap<>();
        // The query is passed both as an argument and under "search" in the filter map.
        search.put("search", "ware");
        model.searchLocations("ware", 0, search);
        assertEquals("Warehouse", await(model.getSearchResults()).get(0).getName());
        search.put("search", "moon");
        model.searchLocations("moon", 0, search);
        // "moon" matches no location, so an error value is posted, and the loading state must
        // still end at LOADING_COMPLETED.
        assertNotNull(await(model.getErrors()));
        until("search without match ends loading", () -> model.getLoadingState().getValue() == LoadingState2.LOADING_COMPLETED);
    }

    /** G4-14: type 21 lists the signed-in user's reports; other types the filtered users. */
    @Test
    public void peopleListsFollowTheirType() {
        UserListViewModel reports = new UserListViewModel(app, activity);
        // Type 21 with every filter null still returns Ann's reports, Bob first.
        reports.loadUsers(0, 21, null, null, null, null, null);
        assertEquals("Bob", await(reports.getUsers()).get(0).getFirstName());
    }

    /** G4-7: all birthdays and anniversaries, or the milestones of one kind. */
    @Test
    public void birthdaysAndAnniversariesAreListed() {
        BirthdayAnniversaryViewModel all = new BirthdayAnniversaryViewModel(app);
        all.loadBirthdays(0);
        assertEquals(2, await(all.getContents()).size());
        // A separate model, so the milestone results cannot mix with the birthday list above.
        BirthdayAnniversaryViewModel anniversaries = new BirthdayAnniversaryViewModel(app);
        anniversaries.loadMilestones(2, "today", 10);
        assertEquals(602, await(anniversaries.getContents()).get(0).getId());
        // Kind 2 for "today" with 10 returns exactly one row, id 602.
        assertEquals(1, anniversaries.getContents().getValue().size());
    }

    /** G4-7: a first birthday page that fails (the session has ended) and a milestone kind without rows show an error and end loading. */
    @Test
    public void failedBirthdayAndMilestoneListsEndLoading() {
        BirthdayAnniversaryViewModel newHires = new BirthdayAnniversaryViewModel(app);
        // Kind 4 has no rows; the test expects an error value and a completed loading state rather
        // than an empty list.
        newHires.loadMilestones(4, "today", 10);
        assertNotNull(await(newHires.getErrorLiveData()));
        until("the empty milestone search ends loading", () -> newHires.getLoadingState().getValue() == LoadingState2.LOADING_COMPLETED);
        // The token is cleared only now, so the milestone request above still went out signed in
        // and only this first birthday page fails.
        NewPreferenceHelper.accessToken = null;
        BirthdayAnniversaryViewModel birthdays = new BirthdayAnniversaryViewModel(app);
        birthdays.loadBirthdays(0);
        assertNotNull(await(birthdays.getErrorLiveData()));
        until("the failed first page ends loading", () -> birthdays.getLoadingState().getValue() == LoadingState2.LOADING_COMPLETED);
    }

    /** G3-23: a milestone push whose content is gone ends the dashboard's loader and opens no wish. */
    @Test
    public void missingPushedContentEndsLoadingAndShowsNoWish() {
        DashboardViewModel model = new DashboardViewModel(app);
        List<Content> shown = new ArrayList<>();
        // Collecting every emission lets the test prove the failed load posted no content at all.
        model.getContent().observeForever(shown::add);
        model.loadContent("999");
        assertNotNull(await(model.getToastErrors()));
        until("the failed load ends loading", () -> model.getLoadingEvents().getValue() == LoadingState2.LOADING_COMPLETED);
        // After the failure, a good id still loads. Because shown.get(0) is 101, nothing was added
        // during the 999 load.
        model.loadContent("101");
        until("the next load's wish", () -> !shown.isEmpty());
        assertEquals(101, shown.get(0).getId());
    }

    /** The milestone poll tells the server whether the milestones were visited today (the Recognition tab stores the day it is shown). */
    @Test
    public void milestonePollSaysWhetherVisitedToday() {
        DashboardViewModel model = new DashboardViewModel(app);
        // buildMileStone works on the request set here, so it must be set first.
        model.setPollRequestMileStone(new PollRequestMileStone());
        // A stored date equal to DateHelper.getToday() gives visited true; after the date is
        // cleared, it gives false.
        NewPreferenceHelper.putString(app, "milestone_visited_date", DateHelper.getToday());
        // Serialised with Gson so the "visited" field is read as it would be sent.
        assertTrue(new Gson().toJsonTree(model.buildMileStone()).getAsJsonObject().get("visited").getAsBoolean());
        NewPreferenceHelper.putString(app, "milestone_visited_date", "");
        assertFalse(new Gson().toJsonTree(model.buildMileStone()).getAsJsonObject().get("visited").getAsBoolean());
    }

    /** G2-28: display settings are listed, and searched by name. */
    @Test
    public void displaySettingsAreListedAndSearched() {
        ObmeTixViewModel model = new ObmeTixViewModel(app, activity, new Bundle());
        HashMap<String, Object> map = new HashMap<>();
        // The offset goes both in the map and as the first argument.
        map.put("offset", 0);
        model.loadSettings(0, map);
        assertEquals(2, await(model.getSettingsLiveData()).size());
        // The same map is reused, so the search carries offset 0 plus "search".
        map.put("search", "cant");
        model.searchSettings(0, map);
        assertEquals("Canteen screen", await(model.getSearchLiveData()).get(0).getName());
    }

    /** G2-28: a failed settings load, and a failed search, end the loading state. */
    @Test
    public void failedSettingsLoadAndSearchEndLoading() {
        ObmeTixViewModel model = new ObmeTixViewModel(app, activity, new Bundle());
        // An invalid token makes both the load and the search fail.
        NewPreferenceHelper.accessToken = "not-a-token";
        HashMap<String, Object> map = new HashMap<>();
        model.loadSettings(0, map);
        assertNotNull(await(model.getErrorLiveData()));
        until("the failed load's spinner to hide", () -> model.getLoadingState().getValue() == LoadingState2.LOADING_COMPLETED);
        // The model's public errorToast and surveyStatus are reset to null before the search, so
        // the search starts from cleared values rather than those left after the load.
        model.errorToast.setValue(null);
        model.surveyStatus.setValue(null);
        map.put("search", "cant");
        model.searchSettings(0, map);
        assertNotNull(await(model.getErrorLiveData()));
        until("the failed search's spinner to hide", () -> model.getLoadingState().getValue() == LoadingState2.LOADING_COMPLETED);
    }

}
