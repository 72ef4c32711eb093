package com.cybenex.dashboard.activities;

import static backend.StubSession.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Request.ContentPostRequest;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.pushnotification.jsonmodels.CampaignTrackingData;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.upload.ApiService;
import app.utils.ContentDateKeys;
import backend.StubBackend;
import backend.StubEdits;
import backend.StubLists;
import backend.StubSession;
import permissions.PermissionHelper;

/** The dashboard shell, opened as the sign-in screen opens it, signed in as Ann against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class DashboardShellTest {

    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        Context app = RuntimeEnvironment.getApplication();
        String token = StubSession.signIn(backend, "ann@demo.test", "ann-pass");
        NewPreferenceHelper.putSecureString(app, "app_user_access_token", token);
        NewPreferenceHelper.putBoolean(app, "is_user_logged_in_key", true);
        NewPreferenceHelper.accessToken = token;
        NewPreferenceHelper.isLoggedIn = true;
        UserData ann = new UserData();
        ann.setId(1);
        ann.setEmail("ann@demo.test");
        NewPreferenceHelper.saveUserData(app, ann);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** G3-27 / G2-24: the screen host shows the fragment of the screen type it is launched with. */
    @Test
    public void screenHostShowsTheAboutScreen() {
        Activity source = Robolectric.buildActivity(Activity.class).setup().get();
        AppContentActivity.launch(source, AppContentActivity.ScreenType.ABOUT_SCREEN, new Bundle());
        Intent intent = shadowOf(source).getNextStartedActivity();
        AppContentActivity host = Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
        until("the screen", () -> shown(host) != null);
        assertTrue(shown(host).getClass().getSimpleName(), shown(host).getClass().getSimpleName().equals("AboutScreenFragment"));
    }

    /** G3-29 / G4-11 / G1-44: an app-menu link loads the menu from the backend and opens its screen: the events menu lists the hub's events, the news menu its news. */
    @Test
    public void menuLinkOpensTheMenusScreen() {
        AppCompatActivity source = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        for (String[] menu : new String[][]{{"menu-events", "Winter party"}, {"menu-news", "Welcome to the hub"}}) {
            DeepLinkHelper.handleDeepLink(source, "https://demohub.localhost/demohub/menu/" + menu[0]);
            AppContentActivity host = Robolectric.buildActivity(AppContentActivity.class, shadowOf(source).getNextStartedActivity()).setup().get();
            until(menu[1], () -> shows(host.getWindow().getDecorView(), menu[1]));
        }
    }

    /** The news menu dates each row as the comments are, from the item's own date, shows a post without a title by its text, and a tapped row opens the item, dated the same way. */
    @Test
    public void newsRowsAndTheOpenedItemShowReadableDates() {
        ContentPostRequest post = new ContentPostRequest();
        post.setContentType(5);
        post.setDescription("Lunch at noon");
        ApiService.getInstance().submitContent(post).blockingFirst();
        AppCompatActivity source = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeepLinkHelper.handleDeepLink(source, "https://demohub.localhost/demohub/menu/menu-news");
        AppContentActivity host = Robolectric.buildActivity(AppContentActivity.class, shadowOf(source).getNextStartedActivity()).setup().get();
        String date = ContentDateKeys.formatTime(host, StubLists.list(backend, "content").get(0).getAsJsonObject().get("postedDate").getAsString()); // 101
        View[] row = new View[1];
        until("the rows", () -> shows(host.getWindow().getDecorView(), "Lunch at noon\n")
                && (row[0] = found(host.getWindow().getDecorView(), "Welcome to the hub\n" + date)) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the debounced row takes a click a moment on
        row[0].performClick();
        until("the item's date", () -> host.findViewById(R.id.tvPostedBy) != null && date.contentEquals(((TextView) host.findViewById(R.id.tvPostedBy)).getText()));
    }

    /** G3-28: a campaign link loads the campaign and lists what it points at. */
    @Test
    public void campaignLinkListsItsItems() {
        AppCompatActivity source = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeepLinkHelper.handleDeepLink(source, "https://demohub.localhost/demohub/campaign/camp-1");
        AppContentActivity host = Robolectric.buildActivity(AppContentActivity.class, shadowOf(source).getNextStartedActivity()).setup().get();
        until("Winter party", () -> shows(host.getWindow().getDecorView(), "Winter party"));
    }

    /** A campaign link delivered to the open screen of a menu link lists the campaign's items there. */
    @Test
    public void campaignLinkDeliveredToAnOpenScreenListsItsItems() {
        AppCompatActivity source = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeepLinkHelper.handleDeepLink(source, "https://demohub.localhost/demohub/menu/menu-news");
        ActivityController<AppContentActivity> host = Robolectric.buildActivity(AppContentActivity.class, shadowOf(source).getNextStartedActivity()).setup();
        until("the news", () -> shows(host.get().getWindow().getDecorView(), "Welcome to the hub"));
        DeepLinkHelper.handleDeepLink(source, "https://demohub.localhost/demohub/campaign/camp-1");
        host.newIntent(shadowOf(source).getNextStartedActivity());
        until("Winter party", () -> shows(host.get().getWindow().getDecorView(), "Winter party"));
    }

    /** A tracked campaign, as its push opens it, or a campaign link, delivered to a screen opened another way lists the campaign's items there. */
    @Test
    public void campaignDeliveredToAnotherScreenListsItsItems() {
        AppCompatActivity source = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle tracked = new Bundle();
        tracked.putParcelable("extra_campaign_data", new Gson().fromJson("{\"info\": {\"campaignTrackId\": 502}}", CampaignTrackingData.class));
        tracked.putInt("extra_campaign_track_id", 502);
        AppContentActivity.launch(source, AppContentActivity.ScreenType.CAMPAIGN, tracked);
        DeepLinkHelper.handleDeepLink(source, "https://demohub.localhost/demohub/campaign/camp-1");
        for (Intent campaign : new Intent[]{shadowOf(source).getNextStartedActivity(), shadowOf(source).getNextStartedActivity()}) {
            AppContentActivity.launch(source, AppContentActivity.ScreenType.ABOUT_SCREEN, new Bundle());
            ActivityController<AppContentActivity> host = Robolectric.buildActivity(AppContentActivity.class, shadowOf(source).getNextStartedActivity()).setup();
            host.newIntent(campaign);
            until("Winter party", () -> shows(host.get().getWindow().getDecorView(), "Winter party"));
        }
    }

    /** G3-29: a scan menu's link asks for the camera; a barcode scanned there opens its product, and a cancelled camera closes the screen, which shows nothing else. */
    @Test
    public void scanMenuLinkHandlesTheScanResult() {
        StubEdits.edit(backend, "menus", menus -> menus.add(JsonParser.parseString(
                "{\"id\": 6, \"uuid\": \"menu-scan\", \"menuType\": 14, \"type\": 14, \"label\": \"Scan\", \"title\": \"Scan\", \"options\": {}, \"submenus\": []}")));
        AppContentActivity host = scanMenu();
        Intent scanner = shadowOf(host).getNextStartedActivity();
        shadowOf(host).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("qrCodeData", "4006381333931")
                .putExtra("activity_result_request_code", scanner.getIntExtra("activity_result_request_code", 0)));
        until("the product", () -> shows(host.getWindow().getDecorView(), "Safety helmet"));

        AppContentActivity cancelled = scanMenu();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    /** A scan menu's link delivered to a screen opened another way: a barcode scanned there opens its product. */
    @Test
    public void scanMenuLinkDeliveredToAnotherScreenHandlesTheScanResult() {
        StubEdits.edit(backend, "menus", menus -> menus.add(JsonParser.parseString(
                "{\"id\": 6, \"uuid\": \"menu-scan\", \"menuType\": 14, \"type\": 14, \"label\": \"Scan\", \"title\": \"Scan\", \"options\": {}, \"submenus\": []}")));
        AppCompatActivity source = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppContentActivity.launch(source, AppContentActivity.ScreenType.ABOUT_SCREEN, new Bundle());
        ActivityController<AppContentActivity> about = Robolectric.buildActivity(AppContentActivity.class, shadowOf(source).getNextStartedActivity()).setup();
        DeepLinkHelper.handleDeepLink(source, "https://demohub.localhost/demohub/menu/menu-scan");
        AppContentActivity host = grantCamera(about.newIntent(shadowOf(source).getNextStartedActivity()).get());
        Intent scanner = shadowOf(host).getNextStartedActivity();
        shadowOf(host).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("qrCodeData", "4006381333931")
                .putExtra("activity_result_request_code", scanner.getIntExtra("activity_result_request_code", 0)));
        until("the product", () -> shows(host.getWindow().getDecorView(), "Safety helmet"));
    }

    /** The scan menu's screen, opened from its link, once the camera it asked for is granted (the scanner started). */
    private AppContentActivity scanMenu() {
        AppCompatActivity source = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeepLinkHelper.handleDeepLink(source, "https://demohub.localhost/demohub/menu/menu-scan");
        return grantCamera(Robolectric.buildActivity(AppContentActivity.class, shadowOf(source).getNextStartedActivity()).setup().get());
    }

    /** The host once the camera it asked for is granted (the scanner started). */
    private AppContentActivity grantCamera(AppContentActivity host) {
        until("the camera asked for", () -> shadowOf(host).getLastRequestedPermission() != null);
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.onRequestPermissionsResult(PermissionHelper.REQUEST_CAMERA, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        return host;
    }

    /** G3-30: a survey link loads the survey and opens it, closing the host. */
    @Test
    public void surveyLinkOpensTheSurvey() {
        AppCompatActivity source = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeepLinkHelper.handleDeepLink(source, "https://demohub.localhost/demohub/form/f-301");
        AppContentActivity host = Robolectric.buildActivity(AppContentActivity.class, shadowOf(source).getNextStartedActivity()).setup().get();
        Intent[] survey = new Intent[1];
        until("the survey", () -> (survey[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertTrue(survey[0].getComponent().getClassName(), survey[0].getComponent().getClassName().endsWith("ActivityInteractionWelcome"));
        assertTrue(host.isFinishing());
    }

    /** G4-20: a link with a numeric id is resolved by the backend to its item, which then opens: the news item's page. */
    @Test
    public void legacyLinkIsResolvedToItsContent() {
        AppCompatActivity source = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeepLinkHelper.handleDeepLink(source, "https://demohub.localhost/demohub/news/103");
        Intent intent = shadowOf(source).getNextStartedActivity();
        AppContentActivity host = Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
        until("New office hours", () -> shows(host.getWindow().getDecorView(), "New office hours"));
    }

    /** G3-31: "how to earn points" lists the activities that earn points, with their points. */
    @Test
    public void earnPointsListsTheActivities() {
        Activity source = Robolectric.buildActivity(Activity.class).setup().get();
        EarnPointsDetail.start(source);
        EarnPointsDetail screen = Robolectric.buildActivity(EarnPointsDetail.class, shadowOf(source).getNextStartedActivity()).setup().get();
        until("the points", () -> shows(screen.getWindow().getDecorView(), "Post a recognition") && shows(screen.getWindow().getDecorView(), "10"));
    }

    private static boolean shows(View view, String text) {
        return found(view, text) != null;
    }

    /** The shown text view whose text contains text. */
    private static View found(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = found(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Fragment shown(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isAdded()) {
                return f;
            }
        }
        return null;
    }
}
