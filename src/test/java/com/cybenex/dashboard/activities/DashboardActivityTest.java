package com.cybenex.dashboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.app.activities.TermsOfServiceActivity;
import com.cybenex.base.HENetworkApp;
import com.cybenex.base.ShareIntentData;
import com.cybenex.base.model.UserData;
import com.cybenex.common.activities.AdminManageActivity;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.customviews.ProfileView;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.pushnotification.MyFirebaseInstanceIDService;
import com.cybenex.settings.models.Language;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.base.AppLifecycleObserver;
import app.comment.ShareDialogFragment;
import app.comment.reply.ContentDetailFragment;
import app.filter.CommonAlertDialog;
import app.helpers.AppHelper;
import app.upload.ApiService;
import languagedialog.LanguageDialog;
import locale.LocaleHelper;
import overlay.OverlayTipHelper;
import utils.AppLocale;
import backend.StubBackend;
import backend.StubSession;

/** The dashboard, opened as the sign-in screen opens it, signed in as Ann against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class DashboardActivityTest {

    private StubBackend backend;
    private String token;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        resetLanguage();
        Context app = RuntimeEnvironment.getApplication();
        NewPreferenceHelper.appContext = app; // else still the first test's application, whose preferences this test can't see
        token = StubSession.signIn(backend, "ann@demo.test", "ann-pass");
        NewPreferenceHelper.putSecureString(app, "app_user_access_token", token);
        NewPreferenceHelper.putBoolean(app, "is_user_logged_in_key", true);
        NewPreferenceHelper.accessToken = token;
        NewPreferenceHelper.isLoggedIn = true;
        NewPreferenceHelper.tenantSubdomain = null;
        UserData ann = new UserData();
        ann.setId(1);
        ann.setEmail("ann@demo.test");
        ann.setUserName("Ann");
        ann.setFirstName("Ann");
        NewPreferenceHelper.saveUserData(app, ann);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
    }

    @After
    public void tearDown() {
        backend.stop();
        resetLanguage();
        OverlayTipHelper.tipsShowing = false; // coach marks left up here would block every later test's tab taps
    }

    /** A language picked in an earlier test stays in these statics (and picking it again would be ignored). */
    private static void resetLanguage() {
        AppLocale.languageId = NewPreferenceHelper.languageCode = "en";
    }

    /** G3-20 / G4-1: the hub's features and the user's tab settings build the bottom tabs, in the tabs' order. */
    @Test
    public void bottomTabsFollowTheHubAndTheTabOrder() {
        DashboardActivity dashboard = open();
        poll(() -> titles(dashboard).size() == 5);
        assertEquals(List.of(dashboard.getString(R.string.menu_title_content), "Social", "Chat", "Recognition", "Notifications"), titles(dashboard));
    }

    /** G4-3 / G4-4 / G4-2: the Home tab shows the hub's menus and its feed; the Notifications tab is badged for Ann's unread notifications. */
    @Test
    public void homeTabShowsMenusAndFeedAndTheUnreadBadge() {
        DashboardActivity dashboard = open();
        View decor = dashboard.getWindow().getDecorView();
        poll(() -> find(decor, "Events") != null && find(decor, "Welcome to the hub") != null
                && ((ViewGroup) dashboard.getBottomNavigation().getChildAt(4)).getChildAt(1).getVisibility() == View.VISIBLE);
    }

    /**
     * G4-3: the Home tab shows the hub's featured item (in the featured pager, above the feed); tapping it opens the item's details.
     * G1-21 / G1-24 there: a published item offers no Approve or Reject; its share sheet names both ways, and each works.
     */
    @Test
    public void homeTabFeaturedItemOpensItsDetails() {
        DashboardActivity dashboard = open();
        poll(() -> !NewPreferenceHelper.getString(dashboard, "app_dynamic_options").isEmpty()); // sharing into chats follows the permissions
        View[] page = new View[1];
        poll(() -> dashboard.findViewById(R.id.mCustomViewPagerLayout) != null
                && (page[0] = find(dashboard.findViewById(R.id.mCustomViewPagerLayout), "Welcome to the hub")) != null && page[0].isShown());
        page[0].performClick();
        ContentDetailFragment[] detail = new ContentDetailFragment[1];
        poll(() -> (detail[0] = (ContentDetailFragment) dashboard.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ContentDetailFragment && f.requireArguments().getInt("extra_content_id") == 101)
                .findFirst().orElse(null)) != null && detail[0].displayedContent != null && detail[0].getView().findViewById(R.id.rlInternalShare).isShown());
        assertFalse(detail[0].getView().findViewById(R.id.btn_approve).isShown());
        assertFalse(detail[0].getView().findViewById(R.id.btn_reject).isShown());

        View sheet = shareSheet(dashboard, detail[0]);
        assertTrue(shown(sheet, dashboard.getString(R.string.share_external)) != null);
        assertTrue(shown(sheet, dashboard.getString(R.string.share_in_chat)) != null);
        sheet.findViewById(R.id.rlExternalShare).performClick();
        Intent[] chooser = new Intent[1];
        poll(() -> (chooser[0] = shadowOf(dashboard).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        assertTrue(((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("pub/content/posts/c-101"));

        shareSheet(dashboard, detail[0]).findViewById(R.id.rlInternalShare).performClick();
        poll(() -> started(dashboard, "InternalShareActivity") != null);
    }

    /** Taps the detail's share and returns the sheet it opens. */
    private static View shareSheet(DashboardActivity dashboard, ContentDetailFragment detail) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the debounced button takes a click a moment on
        detail.getView().findViewById(R.id.rlInternalShare).performClick();
        androidx.fragment.app.DialogFragment[] sheet = new androidx.fragment.app.DialogFragment[1];
        poll(() -> (sheet[0] = (androidx.fragment.app.DialogFragment) dashboard.getSupportFragmentManager()
                .findFragmentByTag(ShareDialogFragment.class.getName())) != null && sheet[0].getView() != null && sheet[0].getView().isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return sheet[0].getView();
    }

    /** G3-34 / G4-15: opening the drawer refreshes the signed-in user from the backend (its points in the points section); the Refer and earn words sit in their tappable row; its About row opens the about screen. */
    @Test
    public void drawerShowsTheUserAndOpensItsLinks() {
        DashboardActivity dashboard = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        poll(() -> "Lee".equals(NewPreferenceHelper.getUserData(dashboard).getLastName()));
        poll(() -> shown(dashboard.findViewById(R.id.rlParentPoint), "120") != null
                && shown(dashboard.findViewById(R.id.llRefer), dashboard.getString(R.string.refer_and_earn)) != null);
        dashboard.findViewById(R.id.llAboutApp).performClick();
        Intent about = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AppContentActivity.ScreenType.ABOUT_SCREEN, about.getSerializableExtra("type_to_open_screen"));
    }

    /** G2-15: the drawer's admin row (Ann is an admin) says what it is and opens the admin portal of her hub, with her token. */
    @Test
    public void adminRowOpensThePortalWithTheUsersToken() {
        DashboardActivity dashboard = open();
        ((DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        poll(() -> shown(dashboard.findViewById(R.id.rlAdminOption), dashboard.getString(R.string.title_admin_portal)) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NewPreferenceHelper.tenantSubdomain = "demohub";
        WebView page = fromDrawer(dashboard, R.id.rlAdminOption, AdminManageActivity.class).findViewById(R.id.webview);
        assertEquals("https://demohub.sample.example/manage", shadowOf(page).getLastLoadedUrl());
        assertEquals(token, shadowOf(page).getLastAdditionalHttpHeaders().get("user-token"));
    }

    /** G3-25: a scanned link of the hub opens its screen, marked as coming from a scan; a scanned barcode opens its product. */
    @Test
    public void scannedLinkOpensItsScreen() {
        DashboardActivity dashboard = open();
        shadowOf(dashboard.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        AppHelper.launchCamera(dashboard, dashboard.cameraLauncher);
        Intent scanner = started(dashboard, "QRScannerActivity");
        shadowOf(dashboard).receiveResult(scanner, Activity.RESULT_OK, new Intent()
                .putExtra("qrCodeData", "https://demohub.localhost/demo/menu/menu-events")
                .putExtra("activity_result_request_code", scanner.getIntExtra("activity_result_request_code", 0)));
        Intent menu = started(dashboard, "AppContentActivity");
        assertEquals(AppContentActivity.ScreenType.MENU, menu.getSerializableExtra("type_to_open_screen"));
        assertTrue(menu.getStringExtra("extra_deep_link_url").contains("origin="));

        AppHelper.launchCamera(dashboard, dashboard.cameraLauncher);
        scanner = started(dashboard, "QRScannerActivity");
        shadowOf(dashboard).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("qrCodeData", "4006381333931")
                .putExtra("activity_result_request_code", scanner.getIntExtra("activity_result_request_code", 0)));
        Intent[] product = new Intent[1];
        poll(() -> (product[0] = started(dashboard, "AppContentActivity")) != null);
        assertEquals(AppContentActivity.ScreenType.CONTENT_DETAILS, product[0].getSerializableExtra("type_to_open_screen"));
        assertEquals("Safety helmet", ((Content) product[0].getParcelableExtra("extra_content")).getTitle());
    }

    /** G3-24: a hub link shared into the app before sign-in opens its screen once the dashboard starts. */
    @Test
    public void sharedLinkOpensAfterSignIn() {
        ShareIntentData shared = new ShareIntentData();
        shared.setAction(Intent.ACTION_VIEW);
        shared.setData(Uri.parse("https://demohub.localhost/demo/menu/menu-events"));
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        LocaleHelper.openHomeScreen(login, shared, false);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        Intent[] menu = new Intent[1];
        poll(() -> (menu[0] = started(dashboard, "AppContentActivity")) != null);
        assertEquals(AppContentActivity.ScreenType.MENU, menu[0].getSerializableExtra("type_to_open_screen"));
    }

    /** G3-38: with notifications on, "Configure notifications" in the drawer opens the notification settings. */
    @Test
    public void configureNotificationsOpensTheSettings() {
        DashboardActivity dashboard = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dashboard.findViewById(R.id.llConfigureNotifications).performClick();
        Intent settings = started(dashboard, "AppContentActivity");
        assertEquals(AppContentActivity.ScreenType.NOTIFICATION_CONFIGURATION, settings.getSerializableExtra("type_to_open_screen"));
    }

    /** G3-46: tapping a notification loads what it points at and opens its details. */
    @Test
    public void tappedNotificationOpensItsDetails() {
        DashboardActivity dashboard = open();
        // each rebuild of the bar (style, tabs) drops taps until its listener is set: clickable
        poll(() -> titles(dashboard).size() == 5 && dashboard.getBottomNavigation().isClickable());
        ((ViewGroup) dashboard.getBottomNavigation().getChildAt(4)).getChildAt(0).performClick();
        RecyclerView list = list(dashboard);
        poll(() -> list.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        poll(() -> dashboard.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getClass().getSimpleName().equals("NotificationDetailFragment") && f.isAdded()));
    }

    /** G3-36 / G1-3: Logout in the drawer, confirmed, ends the session on the backend and opens the sign-in screen. */
    @Test
    public void logoutFromTheDrawerEndsTheSession() throws Exception {
        assertEquals(200, status(token));
        DashboardActivity dashboard = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dashboard.findViewById(R.id.rlLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        alert().findViewById(R.id.btnOk).performClick();
        poll(() -> status(token) == 401 && !NewPreferenceHelper.isUserLoggedIn(dashboard));
        assertNotNull(started(dashboard, "LoginActivity"));
    }

    /** G3-22: terms not yet accepted open the terms screen; backing out of it logs the user out. */
    @Test
    public void backingOutOfTheTermsLogsOut() {
        DashboardActivity dashboard = open();
        Intent[] started = new Intent[1];
        poll(() -> (started[0] = started(dashboard, "TermsOfServiceActivity")) != null);
        TermsOfServiceActivity terms = Robolectric.buildActivity(TermsOfServiceActivity.class, started[0]).setup().get();
        poll(() -> String.valueOf(((Toolbar) terms.findViewById(R.id.app_bar)).getSubtitle()).contains("2026"));
        terms.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(dashboard).receiveResult(started[0], shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        poll(() -> !NewPreferenceHelper.isUserLoggedIn(dashboard));
        assertNotNull(started(dashboard, "LoginActivity"));
    }

    /** G3-35: the drawer offers the hub's languages; picking one stores it for the user and on the backend and restarts the screen. */
    @Test
    public void languagePickedInTheDrawerIsApplied() throws Exception {
        DashboardActivity dashboard = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        View option = dashboard.findViewById(R.id.llLanguages);
        ArrayList<Language> languages = drawerOf(option).languages;
        poll(() -> option.isShown() && !languages.isEmpty()); // the option shows before the hub's languages arrive
        option.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View[] row = new View[1];
        poll(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LanguageDialog
                && (row[0] = find(d.getWindow().getDecorView(), "Deutsch")) != null));
        row[0].performClick();
        poll(dashboard::isFinishing);
        assertEquals("de", NewPreferenceHelper.languageCode);
        assertTrue(get("user/1").contains("\"langCode\":\"de\""));
    }

    /** G3-37: account termination in the drawer, confirmed, sends the request to support and shows that it was sent. */
    @Test
    public void accountTerminationRequestIsSent() {
        DashboardActivity dashboard = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dashboard.findViewById(R.id.llAccountTermination).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        alert().findViewById(R.id.btnOk).performClick();
        String sent = dashboard.getString(R.string.msg_account_termination_successfully);
        poll(() -> alert() != null && ((TextView) alert().findViewById(R.id.tvDescription)).getText().toString().equals(sent));
    }

    /** G3-45 / G4-9 / G3-47: the Notifications tab lists Ann's notifications and the approvals waiting for her; "delete all", confirmed, deletes them on the backend. */
    @Test
    public void notificationsTabShowsApprovalsAndDeletesAll() throws Exception {
        assertEquals(200, post("forms/302", StubSession.signIn(backend, "bob@demo.test", "bob-pass")));
        DashboardActivity dashboard = open();
        poll(() -> titles(dashboard).size() == 5 && dashboard.getBottomNavigation().isClickable());
        ((ViewGroup) dashboard.getBottomNavigation().getChildAt(4)).getChildAt(0).performClick();
        Toolbar toolbar = ((View) list(dashboard).getParent().getParent()).findViewById(R.id.app_bar);
        poll(() -> dashboard.findViewById(R.id.llPendingApproval).getVisibility() == View.VISIBLE && list(dashboard).getAdapter().getItemCount() == 2
                && toolbar.getMenu().findItem(R.id.action_all_delete) != null && toolbar.getMenu().findItem(R.id.action_all_delete).isVisible());
        assertTrue(((TextView) dashboard.findViewById(R.id.tv_pending)).getText().toString().contains("2 pending"));

        toolbar.getMenu().performIdentifierAction(R.id.action_all_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        alert().findViewById(R.id.btnOk).performClick();
        poll(() -> list(dashboard).getAdapter().getItemCount() == 0);
        assertFalse(get("notification").contains("Winter party"));
    }

    /** G2-55 / G3-63: Approvals in the drawer lists what waits for Ann by kind, with the counts; the posts row lists the post sent for review. */
    @Test
    public void drawerApprovalsListTheKindsWithTheirCounts() throws Exception {
        AppContentActivity approvals = approvalsWithBobsSubmission();
        RecyclerView kinds = approvals.findViewById(R.id.rvMenu);
        String pending = "1 " + approvals.getString(R.string.pending);
        assertEquals(List.of(approvals.getString(R.string.post_text) + " " + approvals.getString(R.string.approvals) + pending,
                approvals.getString(R.string.form) + " " + approvals.getString(R.string.approvals) + pending), List.of(
                texts(kinds.getChildAt(0)), texts(kinds.getChildAt(1))));

        kinds.getChildAt(0).performClick();
        Activity posts = Robolectric.buildActivity(com.cybenex.interactions.approvalflow.activities.ApprovalFlowActivity.class,
                shadowOf(approvals).getNextStartedActivity()).setup().get();
        poll(() -> find(posts.getWindow().getDecorView(), "New office hours") != null);

        // G1-27: the post awaiting Ann's review opens with Approve and Reject
        View row = rowOf(find(posts.getWindow().getDecorView(), "New office hours"));
        Intent[] review = new Intent[1];
        poll(() -> { // the list takes taps once it has finished loading
            row.performClick();
            return (review[0] = started(posts, "AppContentActivity")) != null;
        });
        ActivityController<AppContentActivity> shown = Robolectric.buildActivity(AppContentActivity.class, review[0]).setup();
        AppContentActivity detail = shown.get();
        poll(() -> detail.findViewById(R.id.btn_approve) != null && detail.findViewById(R.id.btn_approve).isShown() && detail.findViewById(R.id.btn_reject).isShown());
        shown.pause().stop().destroy(); // the detail unregisters its local broadcast receivers, which would otherwise answer later tests' broadcasts
    }

    /** G4-61 / G5-37: the form approvals list Bob's submission; Ann opens it and approves it, and the banner shows her decision. */
    @Test
    public void drawersFormApprovalsApproveASubmission() throws Exception {
        AppContentActivity approvals = approvalsWithBobsSubmission();
        ((RecyclerView) approvals.findViewById(R.id.rvMenu)).getChildAt(1).performClick();
        Activity forms = Robolectric.buildActivity(com.cybenex.interactions.approvalflow.activities.ApprovalFlowActivity.class,
                shadowOf(approvals).getNextStartedActivity()).setup().get();
        poll(() -> find(forms.getWindow().getDecorView(), "Site safety check") != null);
        View row = rowOf(find(forms.getWindow().getDecorView(), "Site safety check"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.performClick();
        Intent[] review = new Intent[1];
        poll(() -> (review[0] = started(forms, "AppContentActivity")) != null);
        AppContentActivity submission = Robolectric.buildActivity(AppContentActivity.class, review[0]).setup().get();
        View approve = submission.findViewById(R.id.btn_approve);
        poll(approve::isShown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        approve.performClick();
        TextView banner = submission.findViewById(R.id.approve_status);
        poll(() -> banner.getText().toString().contains(submission.getString(R.string.request_has_been_approved_by)));
    }

    /** Bob has answered the safety check, whose approver Ann is; Approvals, opened from her drawer, once it lists its kinds (posts, forms). */
    private AppContentActivity approvalsWithBobsSubmission() throws Exception {
        assertEquals(200, post("forms/302", StubSession.signIn(backend, "bob@demo.test", "bob-pass")));
        DashboardActivity dashboard = open();
        // the drawer shows its approvals option only from the permissions that the dashboard keeps once they arrive
        poll(() -> !NewPreferenceHelper.getString(dashboard, "app_dynamic_options").isEmpty());
        ((DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        poll(() -> NewPreferenceHelper.getUserData(dashboard).isPostApprover() && dashboard.findViewById(R.id.llYourApprovals).isShown());
        dashboard.findViewById(R.id.llYourApprovals).performClick();
        AppContentActivity approvals = Robolectric.buildActivity(AppContentActivity.class, started(dashboard, "AppContentActivity")).setup().get();
        poll(() -> ((RecyclerView) approvals.findViewById(R.id.rvMenu)).getChildCount() == 2);
        return approvals;
    }

    private static String texts(View row) {
        return ((TextView) row.findViewById(R.id.tvTitle)).getText() + "" + ((TextView) row.findViewById(R.id.tvSubTitle)).getText();
    }

    /** G3-23: a milestone push for "upcoming", as the notification handler hands it on, opens the Recognition tab. */
    @Test
    public void upcomingMilestonePushOpensRecognition() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, push("m-upcoming")).setup().get();
        poll(() -> titles(dashboard).size() == 5 && dashboard.getBottomNavigation().getCurrentItem() == 3);
    }

    /** G3-23: back in the foreground, a milestone push "m-<id>" loads that content and opens it as today's wish. */
    @Test
    public void milestonePushOpensItsWishInTheForeground() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, push("m-101")).create();
        // the process's start, as when the push's tap brings the app back: it comes before the hub has loaded
        new AppLifecycleObserver(controller.get().getApplication()).AppInForeGround();
        DashboardActivity dashboard = controller.start().postCreate(null).resume().visible().get();
        // (on the user's birthday today's milestone wish opens too)
        poll(() -> {
            Intent wish = started(dashboard, "ActivityBirthdayWish");
            return wish != null && "Welcome to the hub".equals(((Content) wish.getParcelableArrayListExtra("extra_wishes").get(0)).getTitle());
        });
    }

    /** G3-13 / G3-12: the drawer's documents open with the search box in their toolbar; typing narrows the General tab, then a folder. */
    @Test
    public void drawersDocumentsSearchNarrowsTheTabAndAFolder() {
        DashboardActivity dashboard = open();
        // the drawer shows its documents option only from the permissions that the dashboard keeps once they arrive
        poll(() -> !NewPreferenceHelper.getString(dashboard, "app_dynamic_options").isEmpty());
        AppContentActivity documents = fromDrawer(dashboard, R.id.llYourDocuments, AppContentActivity.class);
        View decor = documents.getWindow().getDecorView();
        poll(() -> shown(decor, "Policies") != null);
        ((TabLayout) documents.findViewById(R.id.tabLayout)).getTabAt(1).select();
        SearchView search = search(decor);
        search.setQuery("Holi", false);
        poll(() -> shown(decor, "Policies") == null && shown(decor, "Holiday calendar") != null);
        search.setQuery("", false);
        poll(() -> shown(decor, "Policies") != null);
        rowOf(shown(decor, "Policies")).performClick();
        poll(() -> shown(decor, "Employee handbook") != null);
        search(decor).setQuery("Holi", false);
        poll(() -> shown(decor, "Employee handbook") == null);
    }

    /** G2-39 / G2-40: the hub offers rewards, so the drawer shows Claimed rewards; it lists Ann's claimed reward by its name, and a tap opens its details, with the day it was claimed and its points. */
    @Test
    public void drawersClaimedRewardsListTheClaimAndOpenIt() {
        com.cybenex.rewards.new_models.ClaimRewardRequest request = new com.cybenex.rewards.new_models.ClaimRewardRequest();
        request.setRewardId(402);
        request.setQuantity(1);
        ApiService.getInstance().claimReward(request).blockingFirst();
        // the hub, as the start stores it (the drawer hides the reward options when it reads none)
        NewPreferenceHelper.saveHub(RuntimeEnvironment.getApplication(), ApiService.getInstance().getAppHub(null).blockingFirst().getData());
        DashboardActivity dashboard = open();
        AppContentActivity claimed = fromDrawer(dashboard, R.id.llClaimedRewards, AppContentActivity.class);
        poll(() -> shown(claimed.getWindow().getDecorView(), "Lunch voucher") != null);
        rowOf(shown(claimed.getWindow().getDecorView(), "Lunch at the canteen.")).performClick();
        AppContentActivity details = Robolectric.buildActivity(AppContentActivity.class, shadowOf(claimed).getNextStartedActivity()).setup().get();
        poll(() -> shown(details.getWindow().getDecorView(), "Lunch at the canteen.") != null);
        String today = new java.text.SimpleDateFormat("dd MMM, yyyy", java.util.Locale.getDefault()).format(new java.util.Date());
        assertNotNull(shown(details.getWindow().getDecorView(), "Claimed on " + today));
        assertNotNull(shown(details.getWindow().getDecorView(), "20 points"));
    }

    /** The shown search box, expanded. */
    private static SearchView search(View view) {
        if (view instanceof SearchView && view.isShown()) {
            ((SearchView) view).setIconified(false);
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = search(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** G3-21: the greeting of the time of day shows once per band; when it is gone, the third open without notifications asks for them. */
    @Test
    public void greetingOnceThenTheNotificationPrompt() {
        Context app = RuntimeEnvironment.getApplication();
        NewPreferenceHelper.putInt(app, "app_open_count_for_notifications_flow", 3);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        DashboardActivity dashboard = open();
        TextView greeting = dashboard.findViewById(R.id.tvGreetings);
        poll(() -> greeting.isShown() && greeting.getText().toString().endsWith("\nAnn"));
        assertTrue(List.of(R.string.good_morning, R.string.good_afternoon, R.string.good_evening, R.string.hello).stream()
                .map(dashboard::getString).anyMatch(greeting.getText().toString()::startsWith));
        poll(() -> started(dashboard, "NotificationPermissionActivityNew") != null);
        assertFalse(open().findViewById(R.id.rlGreetings).isShown());
    }

    /** G3-21 after G3-22: once Ann accepts the terms on the terms screen, the coach marks show the first tab's tip; a tap moves to the next. */
    @Test
    public void coachMarksShowOnceTheTermsAreAccepted() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtra("is_first_login", false);
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        DashboardActivity dashboard = controller.get();
        Intent[] started = new Intent[1];
        poll(() -> (started[0] = started(dashboard, "TermsOfServiceActivity")) != null);
        controller.pause();
        TermsOfServiceActivity terms = Robolectric.buildActivity(TermsOfServiceActivity.class, started[0]).setup().get();
        poll(() -> terms.findViewById(R.id.btnAcceptTos).isShown());
        terms.findViewById(R.id.btnAcceptTos).performClick();
        poll(terms::isFinishing);
        shadowOf(dashboard).receiveResult(started[0], shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        controller.resume();
        ViewGroup overlay = dashboard.findViewById(R.id.targetLayout);
        TextView[] tip = new TextView[1];
        poll(() -> overlay.isShown() && (tip[0] = firstText(overlay)) != null && tip[0].getText().toString().startsWith("Social\n"));
        tip[0].performClick();
        assertTrue(tip[0].getText().toString().startsWith("Chat\n"));
    }

    private static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = firstText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The dashboard with what a campaign push carrying that action, delivered through the service, hands on when tapped. */
    private static Intent push(String action) {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onMessageReceived(new RemoteMessage.Builder("hub@fcm.test").addData("type", "campaign")
                .addData("message", "{\"campaignTriggered\":true,\"campaign\":{\"campaignTrackID\":501,\"message\":\"Milestones\",\"actionExists\":true,\"collapseGroupId\":-1,\"action\":{\"actionType\":\"" + action + "\"}}}").build());
        Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        return new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtras(shadowOf(shown.contentIntent).getSavedIntent());
    }

    private DashboardActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtra("is_first_login", false);
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    private static List<String> titles(DashboardActivity dashboard) {
        List<String> titles = new ArrayList<>();
        ViewGroup bar = dashboard.getBottomNavigation();
        for (int i = 0; i < bar.getChildCount(); i++) {
            titles.add(((TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return titles;
    }

    /** The drawer's profile view that holds the given option. */
    /** Opens the drawer, taps the option once it shows and the drawer holds the fetched user (it opens nothing before), and starts the screen it opens. */
    private static <T extends Activity> T fromDrawer(DashboardActivity dashboard, int optionId, Class<T> screen) {
        ((DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        View option = dashboard.findViewById(optionId);
        ProfileView drawer = drawerOf(option);
        poll(() -> option.isShown() && drawer.userData != null);
        option.performClick();
        Intent[] opened = new Intent[1];
        poll(() -> (opened[0] = started(dashboard, screen.getSimpleName())) != null);
        return Robolectric.buildActivity(screen, opened[0]).setup().get();
    }

    /** The list row that holds the view. */
    private static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static ProfileView drawerOf(View option) {
        View profile = option;
        while (!(profile instanceof ProfileView)) profile = (View) profile.getParent();
        return (ProfileView) profile;
    }

    /** The next screen of that class the dashboard started, skipping others; null when none. */
    private static Intent started(Activity from, String className) {
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith("." + className)) {
                return i;
            }
        }
        return null;
    }

    /** The confirm or information dialog shown last. */
    private static Dialog alert() {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CommonAlertDialog && d.isShowing()) {
                last = d;
            }
        }
        return last;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown text view that reads the text, or null. */
    private static View shown(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView list(DashboardActivity dashboard) {
        return dashboard.findViewById(R.id.rvNotifications);
    }

    private int post(String path, String accessToken) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", accessToken);
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        c.getOutputStream().write("[]".getBytes(StandardCharsets.UTF_8));
        return c.getResponseCode();
    }

    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setRequestProperty("Authorization", token);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private int status(String accessToken) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "hub").openConnection();
            c.setRequestProperty("Authorization", accessToken);
            return c.getResponseCode();
        } catch (Exception e) {
            return -1;
        }
    }

    /** Lets the main looper's clock run until the condition holds, up to about 50 s (as StubSession.until). */
    private static void poll(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("not reached in 50 s");
    }
}
