/*
 * Runs the main tabbed screen. It builds a bottom bar from a list of NavigationItem entries and
 * lets a FragmentNavigator create one fragment per entry through getItem, keeping the bar and the
 * navigator on the same tab. onCreate sets everything up in a fixed order. When online it asks the
 * view model for style, tabs, hub and permissions; when offline it rebuilds them from JSON cached
 * in preferences. LiveData observers apply each result as it arrives and rewrite the same
 * preference keys that loadCachedConfig reads back. Flags for terms, permission, wish and
 * greetings gate showOverlayTips, so the tip walkthrough starts only after the other popups are
 * gone, while push and campaign payloads in the launch intent become tab switches or content loads
 * after short Rx timers.
 */
package com.cybenex.dashboard.activities;

import app.base.AppLifecycleObserver;
import app.base.BaseFragment2;
import app.comments.ContentViewModel2;
import app.helpers.AppHelper;
import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.text.links.FeedActionListener;
import app.text.links.FeedAction;
import app.upload.LoadingState2;
import common.MediaHelper;
import ui.support.DebouncedClickListener;

import navigation.ErrorListener;
import navigation.FragmentNavigator;
import navigation.NavigatorOptions;
import navigation.OnTabSelectedListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import tabs.TabListenerWrapper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cybenex.ahbottomnavigation.AHBottomNavigation;
import com.cybenex.app.activities.TermsOfServiceActivity;
import com.cybenex.appactivitytrackor.models.ActivityTrackorSource;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.ShareIntentData;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.fragments.HomeFragment;
import com.cybenex.dashboard.fragments.NotificationsFragment;
import com.cybenex.dashboard.fragments.RecognitionFragment;
import com.cybenex.dashboard.fragments.SettingsFragment;
import com.cybenex.dashboard.fragments.SocialFeedTabFragment;
import com.cybenex.dashboard.newmodels.NotificationChatCount;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.viewmodels.DashboardViewModel;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.hechat.activities.ChatNewActivity;
import com.cybenex.hechat.fragments.ChatListingFragment;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.permission.activities.NotificationPermissionActivityNew;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.pushnotification.jsonmodels.CampaignTrackingResult;
import com.cybenex.settings.activities.EditProfileInitialActivity;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;

import permissions.PermissionHelper;


import androidx.core.util.Pair;

import androidx.core.app.NotificationManagerCompat;

import pages.ContentFragment;

import setup.ActivitySetup;

import connectivity.ConnectivityHelper;

import androidx.core.content.ContextCompat;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.SingleObserver;

import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import imaging.ImageLoader;

import io.reactivex.functions.Action;

import chat.ChatActionListener;

import theme.ThemeUtils;

import locale.LocaleHelper;
import utils.AppLocale;

import navigation.NavigationItem;

import overlay.OverlayTipHelper;

import analytics.AnalyticsViewModel;

/**
 * Serves the navigator as item provider and callbacks through getCount, getItem and
 * onTabTransaction. It is also the screen opener that openScreen implements for fragments, and the
 * target of chat and feed actions.
 */
public class DashboardActivity extends BaseActivity<DashboardViewModel> implements ChatActionListener, BaseFragment2.ScreenOpener, FragmentNavigator.ItemProvider, FragmentNavigator.Callbacks,
        FeedActionListener {


    public int maxTabs = 5;
    /**
     * Last counts seen by observeNotificationCount. applyTabColors passes them to
     * updateTabBadgesInternal after it rebuilds the bar items, so a rebuilt bar shows the current
     * badge.
     */
    public int notificationCount;
    public int chatCount;
    /**
     * Bar index of the chat tab (item id 2), or -1 when there is none. applyTabColors sets it, and
     * the tab listener compares each tap against it to turn chat activity on or off.
     */
    public int chatTabIndex;
    /**
     * The tab list in bar order. Bar positions, navigator indices and getItem all index into it,
     * so it has to match the items added to bottomNavigation. onCreate creates it empty,
     * observeBottomTabs refills it in place, and loadCachedConfig replaces the reference.
     */
    public ArrayList<NavigationItem> bottomTabs;
    public AHBottomNavigation bottomNavigation;
    public RelativeLayout greetingsLayout;
    public RelativeLayout targetLayout;
    public ImageView greetingsBackground;
    public ImageView greetingsLogo;
    public ContentViewModel2 helperViewModel;
    public AnalyticsViewModel analyticsViewModel;
    public FrameLayout fragmentContainer;
    /**
     * Holds the per-tab fragment stacks. setupFragmentNavigator creates it in onCreate and hands
     * it this activity as item provider and callbacks.
     */
    public FragmentNavigator fragmentNavigator;
    /** The navigator's tab, as onTabTransaction reports it; setupTabListener puts the bar back on it. */
    public int currentTab;
    /**
     * The bundle onCreate received. Each later fragmentNavigator.initialize call gets it, and
     * those calls happen only once the tab list is known.
     */
    public Bundle savedState;
    /**
     * Theme key/value map as applyThemeColors last read it; it stays null when the theme helper
     * returns null.
     */
    public HashMap<String, String> appConfig;
    public TextView greetingsText;
    /**
     * Read from launch extras in readLaunchFlags. When true, share-intent handling waits until
     * permissions arrive, the login branch of the notification permission flow is taken, and
     * checkNotificationPermission does nothing.
     */
    public boolean isFromLogin = false;
    public boolean isFirstLogin = false;
    /**
     * Set to TRUE when the overlay tip chain is dismissed; getPendingWishData exposes it.
     */
    public MutableLiveData<Boolean> pendingWishData = new MutableLiveData<>();
    /**
     * Set by observeCampaignTracking when a push names a numeric milestone. The next
     * Utilities.showTodayWish call that takes it receives the value, and the field is then reset
     * to false.
     */
    public boolean showWish = false;
    /**
     * The delayed notification permission request made by checkNotificationPermission. onPause
     * disposes it, so the request does not run after the screen has paused.
     */
    public Disposable pendingDisposable;
    /** The foreground-event subscription from observeCampaignTracking; disposed in onDestroy. */
    private Disposable foregroundDisposable;

    // Coordination flags to prevent overlapping popups
    public boolean termsPending;
    public boolean permissionPending;
    public boolean wishPending;
    /**
     * True while the tip walkthrough may still start. showOverlayTips sets it back to true
     * whenever a gate blocks it, and its delayed runnable clears it before showing tips. When two
     * runnables are queued in a row, only the first one shows tips.
     */
    public boolean firstResume = true;
    /**
     * Starts false, so showOverlayTips stays blocked until showTimeGreeting has run. It becomes
     * true when a greeting is skipped or hidden, and showGreetings sets it back to false while a
     * greeting is on screen.
     */
    public boolean greetingsShown;
    /**
     * Records tab requests that came before the tab list existed. observeBottomTabs and
     * loadCachedConfig turn them into delayed selects once tabs are in place. One request is
     * served per rebuild, in the order chat, recognition, social, notification.
     */
    public boolean pendingChatTab = false;
    public boolean pendingRecognitionTab = false;
    public boolean pendingSocialTab = false;
    public boolean pendingNotificationTab = false;

    /**
     * Reloads the notification count when a notification is triggered.
     */
    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered in onResume and unregistered in onPause, so it only runs
            // while the screen is resumed. Any failure of the reload is logged and not rethrown.
            try {
                viewModel.loadNotificationCount();
            } catch (Exception e) {
                logException(e);
            }
        }
    };
    /**
     * registerForActivityResult has to be called before the activity reaches STARTED, so the
     * launcher is a field initializer. Each result it receives goes to handleActivityResult.
     */
    public ActivityResultLauncher<Intent> activityResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::handleActivityResult);

    /**
     * \d matches only ASCII digits by default, and + needs at least one. So "42" gives true, while
     * "upcoming", "4a" and "" give false.
     */
    public static boolean isNumeric(String value) {
        return value.matches("\\d+");
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_dashboard;
    }

    @Override
    public Class<DashboardViewModel> getViewModelClass() {
        return DashboardViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }

    /**
     * Event request result handling
     */
    private void handleActivityResult(ActivityResult result) {
        try {
            // The request code is read from an extra on the result intent. A result that carries
            // no data gets 0, which matches none of the branches.
            int requestCode = 0;
            if (result.getData() != null) {
                requestCode = result.getData().getIntExtra("activity_result_request_code", 0);
            }
            // 601 is the code that observeTermsOfService puts on the terms-of-service launch.
            // Cancelling that screen is handled as unauthorized.
            if (requestCode == 601) {
                if (result.getResultCode() == RESULT_CANCELED) {
                    try {
                        handleUnauthorized();
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            } else if (requestCode == 308) {
                Utilities.logDebug("ContentShare", "ContentShare");
            } else if (requestCode == MediaHelper.REQUEST_SCAN) {
                if (result.getResultCode() == RESULT_OK) {
                    if (result.getData() != null) {
                        String qrCodeData = result.getData().getStringExtra("qrCodeData");

                        try {
                            // Created here on demand when handleFirstOpen did not create it,
                            // because no app open was pending.
                            if (analyticsViewModel == null) {
                                analyticsViewModel = new ViewModelProvider(this).get(AnalyticsViewModel.class);
                            }
                            analyticsViewModel.trackEvent(null, "code-scan");
                        } catch (Exception ex) {
                            logException(ex);
                        }
                        if ((!TextUtils.isEmpty(qrCodeData)) && (DeepLinkHelper.isDeepLink(qrCodeData))) {
                            String submitAction = qrCodeData;
                            // The check is contains("origin") anywhere in the text. A payload with
                            // no such text gets an origin query parameter holding the scan source
                            // value, added by buildScanUrl.
                            if (!qrCodeData.contains("origin")) {
                                submitAction = buildScanUrl(qrCodeData);
                            }
                            AppHelper.openDeepLink(DashboardActivity.this, submitAction, "", false);
                        } else {
                            helperViewModel.submitAnswer(qrCodeData, ActivityTrackorSource.SCAN.getValue());
                        }
                    } else {
                        Toast.makeText(DashboardActivity.this, DashboardActivity.this.getString(StringIds.no_data_found), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    private String buildScanUrl(String url) {
        // Uri.Builder keeps the existing query parameters and appends origin after them,
        // percent-encoded. A URL with one parameter comes back with two.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("origin", ActivityTrackorSource.SCAN.getValue());
        return builder.toString();
    }

    /**
     * Switches to the chat tab once the tabs are loaded, otherwise marks it as pending.
     */
    public void scheduleChatTabSelect(final boolean makePending) {
        // After 2000 ms on the main thread, the first entry with item id 2 is selected on the
        // navigator and then on the bar. With no tabs yet, the request is stored only when
        // makePending is true. Callers that are already serving a pending request pass false, so
        // the flag is not set again.
        Completable.timer(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        if ((bottomTabs != null) && (bottomTabs.size() > 0)) {
                            for (int i = 0; i < bottomTabs.size(); i++) {
                                if (bottomTabs.get(i).getItemId() == 2) {
                                    try {
                                        // If the navigator does not exist yet, the loop goes on
                                        // without clearing the flag or breaking, so the request
                                        // stays pending.
                                        if (fragmentNavigator != null) {
                                            pendingChatTab = false;
                                            fragmentNavigator.switchTab(i);
                                            bottomNavigation.setCurrentItem(i);
                                            break;
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        Utilities.Log(e);
                                    }
                                }
                            }
                        } else {
                            if (makePending) {
                                pendingChatTab = true;
                            }
                        }
                    }
                });
    }


    /**
     * Follows the same pattern as scheduleChatTabSelect, but waits 1500 ms and looks for item id 3
     * (recognition in getItem). With no tabs it marks the request pending unconditionally.
     */
    public void scheduleRecognitionTabSelect() {
        Completable.timer(1500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        if ((bottomTabs != null) && (bottomTabs.size() > 0)) {
                            for (int i = 0; i < bottomTabs.size(); i++) {
                                if (bottomTabs.get(i).getItemId() == 3) {
                                    try {
                                        if (fragmentNavigator != null) {
                                            pendingRecognitionTab = false;
                                            fragmentNavigator.switchTab(i);
                                            bottomNavigation.setCurrentItem(i);
                                            break;
                                        }
                                    } catch (IndexOutOfBoundsException ex) {
                                        Utilities.Log(ex);
                                    }
                                }
                            }
                        } else {
                            pendingRecognitionTab = true;
                        }
                    }
                });
    }

    /**
     * Same as scheduleRecognitionTabSelect, but for item id 1, which getItem maps to the social
     * feed tab.
     */
    public void scheduleSocialTabSelect() {
        Completable.timer(1500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        if ((bottomTabs != null) && (bottomTabs.size() > 0)) {
                            for (int i = 0; i < bottomTabs.size(); i++) {
                                if (bottomTabs.get(i).getItemId() == 1) {
                                    try {
                                        if (fragmentNavigator != null) {
                                            pendingSocialTab = false;
                                            fragmentNavigator.switchTab(i);
                                            bottomNavigation.setCurrentItem(i);
                                            break;
                                        }
                                    } catch (IndexOutOfBoundsException ex) {
                                        Utilities.Log(ex);
                                    }
                                }
                            }
                        } else {
                            pendingSocialTab = true;
                        }
                    }
                });
    }

    /**
     * Same as scheduleRecognitionTabSelect, but for item id 4, which getItem maps to the
     * notifications tab.
     */
    public void scheduleNotificationTabSelect() {
        Completable.timer(1500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        if ((bottomTabs != null) && (bottomTabs.size() > 0)) {
                            for (int i = 0; i < bottomTabs.size(); i++) {
                                if (bottomTabs.get(i).getItemId() == 4) {
                                    try {
                                        if (fragmentNavigator != null) {
                                            pendingNotificationTab = false;
                                            fragmentNavigator.switchTab(i);
                                            bottomNavigation.setCurrentItem(i);
                                            break;
                                        }
                                    } catch (IndexOutOfBoundsException ex) {
                                        Utilities.Log(ex);
                                    }
                                }
                            }
                        } else {
                            pendingNotificationTab = true;
                        }
                    }
                });
    }

    // region Page initialization
    public final void applyUserSettings() {
        // onCreate also applies the saved language directly after super.onCreate, and applies
        // AppLocale later, so this is the second of three locale steps.
        LocaleHelper.applyLocale(DashboardActivity.this, NewPreferenceHelper.getLanguage(this));
    }

    private void readLaunchFlags() {
        // Each flag is read only when its extra is present. A missing extra keeps the field's
        // current value, which is false at start.
        try {
            if (getIntent() != null) {
                if (getIntent().hasExtra("is_first_login")) {
                    isFirstLogin = getIntent().getBooleanExtra("is_first_login", false);
                }
                if (getIntent().hasExtra("is_from_login")) {
                    isFromLogin = getIntent().getBooleanExtra("is_from_login", false);
                }
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    private void init() throws Exception {

        helperViewModel = new ViewModelProvider(this).get(ContentViewModel2.class);
        bottomNavigation = findViewById(IdRes.bottom_navigation_dashboard);
        fragmentContainer = findViewById(IdRes.framelayout_fragment_container);
        greetingsLayout = findViewById(IdRes.rlGreetings);
        // bringToFront raises the greeting layout above its siblings in the parent, so the
        // greeting covers the content under it.
        greetingsLayout.bringToFront();
        targetLayout = findViewById(IdRes.targetLayout);
        // An empty click handler makes targetLayout absorb touches while it is visible. The tip
        // dismiss listener later sets it to GONE.
        targetLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks so they do not reach the views below.
            }
        }));

        greetingsText = findViewById(IdRes.tvGreetings);
        // createFromAsset throws when the asset is missing. The throw ends init, and onCreate's
        // catch logs it, skipping every later setup step.
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/notosans_regular.ttf");
        greetingsText.setTypeface(face);
        greetingsBackground = findViewById(IdRes.ivGreetings);

        greetingsLogo = findViewById(IdRes.ivGreetingLogo);

        // Needs greetingsLayout and greetingsText, found above, so it has to stay after them.
        applyToolbarColors();
    }
    // endregion

    private void applyToolbarColors() {
        // A key missing from the theme map leaves its color at 0, and 0 means keep the layout's
        // default. A configured fully transparent black also parses to 0 and is ignored. When
        // parseColor throws on a bad string, the catch logs it and the remaining steps are
        // skipped.
        try {
            HashMap<String, String> configMap = ThemeUtils.getThemeConfig(DashboardActivity.this);
            int backgroundColor = 0;
            int foregroundColor = 0;

            if ((configMap != null) && (configMap.containsKey("app_toolbar_background_color"))) {
                backgroundColor = Color.parseColor(configMap.get("app_toolbar_background_color"));
            }
            if ((configMap != null) && (configMap.containsKey("app_toolbar_foreground_color"))) {
                foregroundColor = Color.parseColor(configMap.get("app_toolbar_foreground_color"));
            }
            if (backgroundColor != 0) {
                greetingsLayout.setBackgroundColor(backgroundColor);
            }
            if (foregroundColor != 0) {
                greetingsText.setTextColor(foregroundColor);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    // region Theme colors and app styles
    private void applyThemeColors() throws Exception {
        // Stores the map in appConfig. The presence of the selected background key decides the
        // branch, and in that branch the foreground key is parsed as well. A parse failure
        // propagates to the caller.
        appConfig = ThemeUtils.getThemeConfig(this);

        if (appConfig != null) {
            if (appConfig.containsKey("app_tab_bar_selected_background_color")) {
                applyTabColors(Color.parseColor(appConfig.get("app_tab_bar_selected_background_color")), Color.parseColor(appConfig.get("app_tab_bar_selected_foreground_color")));
            } else {
                applyTabColors(getResources().getColor(ColorRes.blue_status_bar_bg), getResources().getColor(ColorRes.social_feed_username_color));
            }
            if (appConfig.containsKey("app_toolbar_background_color")) {
                // The toolbar background becomes the status bar color, and setStatusBarColor picks
                // light or dark status icons from it.
                setStatusBarColor(Color.parseColor(appConfig.get("app_toolbar_background_color")));
            }
        } else {
            applyTabColors(getResources().getColor(ColorRes.blue_status_bar_bg), getResources().getColor(ColorRes.social_feed_username_color));
        }
    }

    public void setStatusBarColor(int color) throws Exception {

        // A dark color clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so the icons are drawn light, and a
        // light color sets it so they are drawn dark. The AND-NOT and OR keep every other
        // visibility bit as it was.
        if (isDarkColor(color)) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(color);
        } else{
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public boolean isDarkColor(final int color) {
        // Darkness is one minus the weighted luma over 255. White gives 0 and black gives 1. Gray
        // 128,128,128 gives 1 - 128/255, about 0.498, so it counts as light. Pure red gives 1 -
        // 0.299, which is 0.701, so it counts as dark.
        final double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }
    }

    public void setAppStyle(AppStyle appStyle) {
        try {
            // The JSON under app_dynamic_style is the cache that loadCachedConfig reads offline.
            // Gson writes a null style as "null". A null style is kept out of
            // NewPreferenceHelper.appStyle but is still passed to the two AppHelper calls.
            NewPreferenceHelper.remove(DashboardActivity.this, "app_dynamic_style");
            Gson gson = new Gson();
            String json = gson.toJson(appStyle);
            NewPreferenceHelper.putString(DashboardActivity.this, "app_dynamic_style", json);
            AppHelper.saveStyleColors(getApplicationContext(), appStyle);
            AppHelper.applyBackground(DashboardActivity.this, appStyle);
            if (appStyle != null) {
                NewPreferenceHelper.appStyle = appStyle;
                NewPreferenceHelper.reload(DashboardActivity.this);
            }
            // applyThemeColors goes on to applyTabColors, which rebuilds the bar items and blocks
            // taps for two seconds.
            applyThemeColors();
            // postValue hands the value to observers on the main thread later, not during this
            // call.
            viewModel.getLoadingState().postValue(Boolean.TRUE);
        } catch (Exception e) {
            logException(e);
        }
    }
    // endregion

    // region FragmentNavigator setup
    private void setupFragmentNavigator(Bundle savedInstanceState) {
        // Uses the same container id that init looks up as fragmentContainer.
        fragmentNavigator = new FragmentNavigator(getSupportFragmentManager(), IdRes.framelayout_fragment_container);
        fragmentNavigator.setItemProvider(this);
        fragmentNavigator.setCallbacks(this);
        fragmentNavigator.setCreateEager(true);
        fragmentNavigator.setErrorListener(new ErrorListener() {
            @Override
            public void onError(String logMessage, Throwable error) {
                Utilities.Log(error);
            }
        });

        NavigatorOptions.Builder b = NavigatorOptions.Companion.newBuilder();
        b.setAllowStateLoss(true);
        fragmentNavigator.setDefaultOptions(b.build());
        fragmentNavigator.setHideStrategy(1);

        // Moves the bar to match when the navigator selects a tab through its tab switcher.
        fragmentNavigator.setTabSwitcher(new TabListenerWrapper(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, NavigatorOptions options) {
                bottomNavigation.setCurrentItem(position);
            }
        }));
    }
    // endregion

    // region Observers
    private void observeErrors() {
        // Passes every error the view model emits to handleError.
        viewModel.getErrorLog().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable error) {
                handleError(error);
            }
        });
    }

    public final void observeConfigErrors() {
        // On a config error, the cached style, permissions and tabs are applied first, then the
        // error is reported. This leaves a bar built from the cache even when the load failed.
        viewModel.getErrorEvents().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable error) {
                try {
                    loadCachedConfig();
                    handleError(error);
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    private void observeTermsOfService() {
        viewModel.getTermsOfService().observe(this, new Observer<AppTermsOfService>() {
            @Override
            public void onChanged(AppTermsOfService appTermsOfService) {
                // Terms not yet accepted set termsPending before the terms screen is launched with
                // request code 601. onResume clears the flag and retries the tips once the screen
                // returns.
                if (appTermsOfService != null) {
                    try {
                        if (!appTermsOfService.isAccepted()) {
                            termsPending = true;
                            Intent intent = new Intent(DashboardActivity.this, TermsOfServiceActivity.class);
                            intent.putExtra("activity_result_request_code", 601);
                            activityResultLauncher.launch(intent);
                        }
                        // Runs whether or not the terms were accepted. Right after termsPending is
                        // set it returns at once and re-arms firstResume.
                        showOverlayTips();
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    public final void observeHub() throws Exception {
        viewModel.getHub().observe(this, new Observer<AppHub>() {
            @Override
            public void onChanged(AppHub appHub) {
                // Replaces the cached hub, then compares isChatEnabled with isFeatureA and
                // isRecognitionEnabled with isFeatureH. After that it handles any campaign payload
                // left in the launch intent.
                if (appHub != null) {
                    try {
                        NewPreferenceHelper.remove(DashboardActivity.this, "app_dynamic_hub");
                        NewPreferenceHelper.saveHub(DashboardActivity.this, appHub);
                        // True when the hub's feature flags match the ones already loaded
                        boolean hubUnchanged = !(!viewModel.isChatEnabled()
                                && appHub.getFeatures() != null && appHub.getFeatures().isFeatureA()
                                || viewModel.isChatEnabled()
                                && appHub.getFeatures() != null && !appHub.getFeatures().isFeatureA()
                                || !viewModel.isRecognitionEnabled()
                                && appHub.getFeatures() != null && appHub.getFeatures().isFeatureH()
                                || viewModel.isRecognitionEnabled()
                                && appHub.getFeatures() != null && !appHub.getFeatures().isFeatureH());
                        // When foregroundPending is set and the recognition hub is on, the first
                        // branch reloads contents, handles the payload and returns. In that case
                        // this call does not reach the overlay tips.
                        boolean refreshContent = NewPreferenceHelper.foregroundPending;
                        if (refreshContent && AppHelper.isRecognitionHubEnabled(DashboardActivity.this)) {
                            viewModel.loadContents();
                            if (getIntent() != null) {
                                boolean actionExist = getIntent().getBooleanExtra("ACTION_EXIST", false);
                                CampaignTrackingResult trackingResult = getIntent().getParcelableExtra("CAMPAIGN_TRACKING_RESULT");
                                if (trackingResult != null) {
                                    // The extra is removed before any action is taken, so a later
                                    // hub emission or foreground event does not handle the same
                                    // payload again.
                                    getIntent().removeExtra("CAMPAIGN_TRACKING_RESULT");
                                    if (actionExist) {
                                        String submitAction = trackingResult.getCampaignData().getAction().getActionType();
                                        // find() matches "m-" anywhere in the action type, and
                                        // replace removes every "m-". So "m-42" gives "42" and
                                        // "m-upcoming" gives "upcoming".
                                        if (!TextUtils.isEmpty(submitAction) && Pattern.compile("(m)-").matcher(submitAction).find()) {
                                            String milestoneID = submitAction.replace("m-", "");
                                            // The 500 ms timer is subscribed on the io scheduler
                                            // and observed on the main thread, where the tab
                                            // select and the content load run.
                                            Completable.timer(500, TimeUnit.MILLISECONDS)
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new CompletableObserver() {
                                                        @Override
                                                        public void onSubscribe(Disposable d) {
                                                        }

                                                        @Override
                                                        public void onComplete() {
                                                            // "upcoming" opens the recognition tab, and "m-"
                                                            // followed by a digit loads that milestone's
                                                            // content. Any other text, such as "m-x", does
                                                            // nothing.
                                                            if (!TextUtils.isEmpty(milestoneID) && milestoneID.equalsIgnoreCase("upcoming")) {
                                                                DashboardActivity activity = DashboardActivity.this;
                                                                if (activity != null) {
                                                                    try {
                                                                        activity.scheduleRecognitionTabSelect();
                                                                    } catch (Exception e) {
                                                                        Utilities.logDebug("Milestone Notification", e.getMessage());
                                                                    }
                                                                }
                                                            } else if (Pattern.compile("(m)-\\d").matcher(submitAction).find()) {
                                                                viewModel.loadContent(milestoneID);
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                        }
                                                    });
                                        }
                                    }
                                }
                            }
                            // Ends the handler, skipping the campaign handling below and the
                            // overlay tips.
                            return;
                        }
                        if (getIntent() != null) {
                            boolean actionExist = getIntent().getBooleanExtra("ACTION_EXIST", false);
                            CampaignTrackingResult trackingResult = getIntent().getParcelableExtra("CAMPAIGN_TRACKING_RESULT");
                            if (trackingResult != null) {
                                getIntent().removeExtra("CAMPAIGN_TRACKING_RESULT");
                                if (actionExist) {
                                    // In this path, a milestone action only handles "upcoming"
                                    // after the delay. A non-milestone action goes straight to
                                    // handleSubmitAction.
                                    String submitAction = trackingResult.getCampaignData().getAction().getActionType();
                                    if (!TextUtils.isEmpty(submitAction)) {
                                        if (Pattern.compile("(m)-").matcher(submitAction).find()) {
                                            String milestoneID = submitAction.replace("m-", "");
                                            Completable.timer(500, TimeUnit.MILLISECONDS)
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new CompletableObserver() {
                                                        @Override
                                                        public void onSubscribe(Disposable d) {
                                                        }

                                                        @Override
                                                        public void onComplete() {
                                                            if (!TextUtils.isEmpty(milestoneID) && milestoneID.equalsIgnoreCase("upcoming")) {
                                                                DashboardActivity activity = DashboardActivity.this;
                                                                if (activity != null) {
                                                                    try {
                                                                        activity.scheduleRecognitionTabSelect();
                                                                    } catch (Exception e) {
                                                                        Utilities.logDebug("Milestone Notification", e.getMessage());
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                        }
                                                    });
                                        } else {
                                            AppHelper.handleSubmitAction(DashboardActivity.this, submitAction);
                                        }
                                    }
                                } else {
                                    // Without ACTION_EXIST, a non-empty action type is still
                                    // passed to handleSubmitAction.
                                    String submitAction = trackingResult.getCampaignData().getAction().getActionType();
                                    if (!TextUtils.isEmpty(submitAction)) {
                                        AppHelper.handleSubmitAction(DashboardActivity.this, submitAction);
                                    }
                                }
                            }
                        }
                        // For example, chat enabled with isFeatureA true, and recognition disabled
                        // with isFeatureH false, gives no mismatch. hubUnchanged is then true and
                        // the tips are tried. Any mismatch gives false and skips them.
                        if (hubUnchanged) {
                            showOverlayTips();
                        }
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    private void observePermissions() {
        viewModel.getPermissions().observe(this, new Observer<AppPermissions>() {
            @Override
            public void onChanged(AppPermissions appPermissions) {
                if (appPermissions != null) {
                    // loadCachedConfig checks the JSON under app_dynamic_options before it
                    // restores the cached tabs.
                    try {
                        NewPreferenceHelper.remove(DashboardActivity.this, "app_dynamic_options");
                        Gson gson = new Gson();
                        String json = gson.toJson(appPermissions);
                        NewPreferenceHelper.putString(DashboardActivity.this, "app_dynamic_options", json);
                        // When the launch came through login, the share intent is handled only
                        // now, once permissions are known. In every other case initAppState
                        // handled it in onCreate.
                        if (isFromLogin) {
                            handleShareIntent();
                        }
                        try {
                            NewPreferenceHelper.reload(DashboardActivity.this);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        Utilities.logDebug("AppPermissions", "JSON    " + json);
                        // The no-argument Handler posts to the current thread's looper. After 1000
                        // ms it asks the view model to update tabs from the bar's current items,
                        // and the result arrives through observeBottomTabs.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    viewModel.updateBottomTabs(DashboardActivity.this, getBottomNavigation().getItems());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 1000);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }
            }
        });
    }

    public final void observeBottomTabs() throws Exception {
        viewModel.getTabs().observe(this, new Observer<ArrayList<NavigationItem>>() {
            @Override
            public void onChanged(ArrayList<NavigationItem> navigationItems) {
                if (navigationItems != null) {
                    try {
                        // The list is cleared and refilled in place. Only a non-empty result is
                        // saved under app_bottom_tab_sequence for loadCachedConfig, so an empty
                        // result leaves the previous cache.
                        bottomTabs.clear();
                        bottomTabs.addAll(navigationItems);

                        if (bottomTabs.size() != 0) {
                            String bottomItemsJson = new Gson().toJson(bottomTabs);
                            NewPreferenceHelper.putString(DashboardActivity.this, "app_bottom_tab_sequence", bottomItemsJson);
                        }

                        // Rebuilds the bar from the refilled bottomTabs, so it has to come after
                        // the refill.
                        applyThemeColors();
                        Utilities.logDebug("AppPermissions", "Final bottom items " + (bottomTabs != null ? bottomTabs.size() : 0) + "");
                        if (fragmentNavigator != null) {
                            if (pendingChatTab || pendingRecognitionTab || pendingSocialTab || pendingNotificationTab) {
                                // Starts on tab 0 and selects any pending tab afterwards.
                                // Recognition, social and notification requests run 700 ms plus
                                // 1500 ms later, about 2200 ms in. That is after setupTabListener
                                // resets the bar to the navigator's tab (0 after initialize),
                                // about 2000 ms after the rebuild.
                                fragmentNavigator.initialize(0, savedState);
                                if (pendingChatTab) {
                                    scheduleChatTabSelect(false);
                                } else if (pendingRecognitionTab) {
                                    final DashboardActivity activity = DashboardActivity.this;
                                    Completable.timer(700, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                                            .subscribe(new Action() {
                                                @Override
                                                public void run() throws Exception {
                                                    activity.scheduleRecognitionTabSelect();
                                                }
                                            });
                                } else if (pendingSocialTab) {
                                    final DashboardActivity activity = DashboardActivity.this;
                                    Completable.timer(700, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                                            .subscribe(new Action() {
                                                @Override
                                                public void run() throws Exception {
                                                    activity.scheduleSocialTabSelect();
                                                }
                                            });
                                } else if (pendingNotificationTab) {
                                    final DashboardActivity activity = DashboardActivity.this;
                                    Completable.timer(700, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                                            .subscribe(new Action() {
                                                @Override
                                                public void run() throws Exception {
                                                    activity.scheduleNotificationTabSelect();
                                                }
                                            });
                                }
                            } else {
                                // With nothing pending, the navigator starts on tab 0. Unlike
                                // loadCachedConfig, this path does not set the bar;
                                // setupTabListener moves it when its timer fires.
                                fragmentNavigator.initialize(0, savedState);
                            }
                            Utilities.logDebug("AppPermissions", "Final bottom items initialized");
                        }
                        // Runs after each tab update, and returns early while any gate is still
                        // set.
                        showOverlayTips();
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    private void observeGreetingsState() {
        viewModel.getLoadingEvents().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                // LOADING shows the loader at once and LOADING_COMPLETED hides it after 1500 ms.
                // Any other state is ignored.
                if (loadingState != null) {
                    switch (loadingState) {
                        case LOADING:
                            setupLoaderHelper();
                            break;
                        case LOADING_COMPLETED:
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoader();
                                    }
                                }, 1500);
                            } catch (Exception ex) {
                                logException(ex);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    private void observeNotificationErrors() {
        viewModel.getToastErrors().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {

            }
        });
    }

    private void observeTodayWish() {
        viewModel.getContent().observe(this, new Observer<Content>() {
            // A single content item from getContent is shown as today's wish. wishPending holds
            // back the tips until onResume clears it.
            @Override
            public void onChanged(Content content) {
                // TodayWish
                wishPending = true;
                ArrayList<Content> milestoneList = new ArrayList<>();
                milestoneList.add(content);
                // While a tip is pending, the one-argument showTodayWish is used, which takes
                // neither this activity nor showWish, and showWish is kept for later. Otherwise
                // the wish is shown with this activity and showWish is reset.
                if (OverlayTipHelper.isTipPending(DashboardActivity.this)) {
                    Utilities.showTodayWish(milestoneList);
                } else {
                    Utilities.showTodayWish(DashboardActivity.this, milestoneList, showWish);
                    showWish = false;
                }
            }
        });
    }

    public final void observeCampaignTracking() {
        // Subscribes to the shared foreground subject. The disposable stored in onSubscribe is
        // released in onDestroy.
        AppLifecycleObserver.foregroundSubject.subscribe(new io.reactivex.Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                foregroundDisposable = d;
            }

            @Override
            public void onNext(Boolean appInForeground) {
                // Each foreground event reloads contents and reads the campaign payload from the
                // launch intent again.
                if (appInForeground) {
                    viewModel.loadContents();
                    if (getIntent() != null) {
                        boolean actionExist = getIntent().getBooleanExtra("ACTION_EXIST", false);
                        CampaignTrackingResult trackingResult = getIntent().getParcelableExtra("CAMPAIGN_TRACKING_RESULT");
                        if (trackingResult != null) {
                            if (actionExist) {
                                String submitAction = trackingResult.getCampaignData().getAction().getActionType();
                                if (!TextUtils.isEmpty(submitAction)) {
                                    if (Pattern.compile("(m)-").matcher(submitAction).find()) {
                                        String milestoneID = submitAction.replace("m-", "");
                                        // A milestone other than upcoming has its extra removed,
                                        // so it is handled once, and a numeric id such as "42"
                                        // also sets showWish. For "upcoming" the extra stays, so
                                        // every later foreground event repeats the recognition tab
                                        // select.
                                        if (!TextUtils.isEmpty(milestoneID) && !milestoneID.equalsIgnoreCase("upcoming")) {
                                            if (isNumeric(milestoneID)) {
                                                showWish = true;
                                            }
                                            getIntent().removeExtra("CAMPAIGN_TRACKING_RESULT");
                                        }
                                        // Handle the milestone notification after a short delay
                                        Completable.timer(500, TimeUnit.MILLISECONDS)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new CompletableObserver() {
                                                    @Override
                                                    public void onSubscribe(Disposable d) {

                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                        // Same outcome as in observeHub: "upcoming" selects
                                                        // the recognition tab, and "m-" followed by a digit
                                                        // loads that content after the 500 ms delay.
                                                        if (!TextUtils.isEmpty(milestoneID) &&
                                                                milestoneID.equalsIgnoreCase("upcoming")) {
                                                            scheduleRecognitionTabSelect();
                                                        } else if (Pattern.compile("(m)-\\d").matcher(submitAction).find()) {
                                                            viewModel.loadContent(milestoneID);
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {

                                                    }
                                                });
                                    } else {
                                        // A non-milestone action is removed from the intent before
                                        // handleSubmitAction, so a later foreground event does not
                                        // repeat it.
                                        getIntent().removeExtra("CAMPAIGN_TRACKING_RESULT");
                                        AppHelper.handleSubmitAction(DashboardActivity.this, submitAction);
                                    }
                                }
                            } else {
                                getIntent().removeExtra("CAMPAIGN_TRACKING_RESULT");
                                String submitAction = trackingResult.getCampaignData().getAction().getActionType();
                                if (!TextUtils.isEmpty(submitAction)) {
                                    AppHelper.handleSubmitAction(DashboardActivity.this, submitAction);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public final void observeMilestones() throws Exception {
        viewModel.getContentList().observe(this, new Observer<List<Content>>() {
            @Override
            public void onChanged(final List<Content> milestoneList) {
                // A null or empty list does nothing.
                if (milestoneList != null && milestoneList.size() > 0) {
                    final List<Content> finalMilestoneList = milestoneList;
                    Single.fromCallable(new Callable<ArrayList<Content>>() {
                        @Override
                        public ArrayList<Content> call() throws Exception {
                            // Runs on the io scheduler. Milestones whose id, cast to double, is
                            // already in key_milestone_list are dropped, so an id of 7 matches a
                            // stored 7.0. An empty stored set lets the whole list through.
                            AbstractCollection milestoneIdList = NewPreferenceHelper.getDoubleSet(DashboardActivity.this, "key_milestone_list");
                            Utilities.logDebug("Milestonelist", milestoneIdList.toString());
                            ArrayList<Content> milestoneList = new ArrayList<>();
                            if (!milestoneIdList.isEmpty()) {
                                for (Content milestone : finalMilestoneList) {
                                    if (!milestoneIdList.contains((double) milestone.getId())) {
                                        milestoneList.add(milestone);
                                    }
                                }
                            } else {
                                milestoneList.addAll(finalMilestoneList);
                            }
                            return milestoneList;
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SingleObserver<ArrayList<Content>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(ArrayList<Content> milestoneList) {
                                    // Only a non-empty remainder sets wishPending, shows the wish
                                    // and uses up showWish.
                                    if (!milestoneList.isEmpty()) {
                                        wishPending = true;
                                        Utilities.showTodayWish(DashboardActivity.this, milestoneList, showWish);
                                        showWish = false;
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    logException(e);
                                }
                            });
                }
            }
        });
    }

    public final void observeMilestoneErrors() {
        viewModel.getLogErrors().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {

            }
        });
    }

    public final void observeStyle() {
        viewModel.getStyle().observe(this, new Observer<AppStyle>() {
            @Override
            public void onChanged(AppStyle appStyle) {
                if (appStyle != null) {
                    try {
                        setAppStyle(appStyle);
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    public final void observeNotificationCount() {
        viewModel.getNotificationCount().observe(this, new Observer<NotificationChatCount>() {
            @Override
            public void onChanged(NotificationChatCount notificationChatCount) {
                if (notificationChatCount != null) {
                    // Keeps both counts, caches them as JSON under app_notification_count_key, and
                    // then updates the notification tab badge.
                    notificationCount = notificationChatCount.getNotificationCount();
                    chatCount = notificationChatCount.getChatCount();
                    String notificationCountJson = new Gson().toJson(notificationChatCount);
                    NewPreferenceHelper.putString(DashboardActivity.this, "app_notification_count_key", notificationCountJson);
                    updateTabBadgesInternal(notificationCount, chatCount);
                }
            }
        });
    }

    private void observeContentClicks() throws Exception {
        helperViewModel.getContentDetailLiveData().observe(this, new Observer<Content>() {
            @Override
            public void onChanged(Content content) {
                try {
                    // The tapped content is put in a bundle as a Parcelable under extra_content
                    // and opened as content details.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_content", content);
                    AppContentActivity.launch(DashboardActivity.this, AppContentActivity.ScreenType.CONTENT_DETAILS, bundle);
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    private void observeLoadingState() {
        // Unlike observeGreetingsState, LOADING_COMPLETED hides the loader at once here, without
        // the 1500 ms delay.
        helperViewModel.getLoadingStateLiveData().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                if (loadingState != null) {
                    switch (loadingState) {
                        case LOADING:
                            setupLoaderHelper();
                            break;
                        case LOADING_COMPLETED:
                            hideLoader();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    private void observeNoDataToast() {
        helperViewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // Every error from the helper view model shows the same no-data toast, whatever
                // its cause.
                Toast.makeText(DashboardActivity.this, DashboardActivity.this.getString(StringIds.no_data_found), Toast.LENGTH_LONG).show();
            }
        });
    }

    public final void observeWishTrigger() {
        viewModel.getShowOffline().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                // Only true tries the overlay tips; false does nothing.
                if (show) {
                    showOverlayTips();
                }
            }
        });
    }

    public final void observeChatMessages() {
        viewModel.getChatMessages().observe(this, new Observer<List<Message>>() {
            @Override
            public void onChanged(List<Message> messageList) {
                try {
                    // Sets the chat tab badge (item id 2) when any message has an unread count
                    // above 0. With a non-empty list only the first chat tab is updated. With an
                    // empty list, every chat tab has its badge cleared.
                    if (bottomNavigation != null) {
                        for (int i = 0; i < bottomTabs.size(); i++) {
                            if (bottomTabs.get(i).getItemId() == 2) {
                                boolean shouldShowBadge = false;

                                if (messageList.size() > 0) {
                                    for (int j = 0; j < messageList.size(); j++) {
                                        if (messageList.get(j) != null && messageList.get(j).getUnreadCount() > 0) {
                                            shouldShowBadge = true;
                                            break;
                                        }
                                    }
                                }

                                if (shouldShowBadge) {
                                    bottomNavigation.setBadgeVisible(true, i);
                                } else {
                                    bottomNavigation.setBadgeVisible(false, i);
                                }
                                if (messageList.size() > 0) {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    // endregion

    // region Greetings flow
    public final void hideGreetingsAndCheck() {
        // Hiding the greeting opens the greetings gate and then gives the notification permission
        // flow its turn.
        greetingsLayout.setVisibility(View.GONE);
        greetingsShown = true;
        maybeShowNotificationPermission();
    }

    public final void showTimeGreeting() {
        // Picks the greeting by local hour: morning for 5 to 11, afternoon for 12 to 16, evening
        // for 17 to 18, and hello otherwise. Each greeting has its own preference flag, and a flag
        // already set skips it. At 13:30 with greetings_good_afternoon unset, the afternoon
        // greeting shows and the flag is set. A skipped greeting sets greetingsShown directly and
        // does not run the permission check that hideGreetingsAndCheck runs.
        Calendar calendar = Calendar.getInstance();
        String bgImageUrl = NewPreferenceHelper.getLogoUrl(this);
        int hourOfTheDay = calendar.get(Calendar.HOUR_OF_DAY);
        if (hourOfTheDay >= 5 && hourOfTheDay < 12) {
            if (!NewPreferenceHelper.getBoolean(DashboardActivity.this, "greetings_good_morning")) {
                showGreetings(getString(StringIds.good_morning) + "\n" + AppHelper.getCurrentUserName(DashboardActivity.this), bgImageUrl);
                NewPreferenceHelper.putBoolean(DashboardActivity.this, "greetings_good_morning", true);
            } else {
                greetingsShown = true;
            }
        } else if (hourOfTheDay >= 12 && hourOfTheDay < 17) {
            if (!NewPreferenceHelper.getBoolean(DashboardActivity.this, "greetings_good_afternoon")) {
                showGreetings(getString(StringIds.good_afternoon) + "\n" + AppHelper.getCurrentUserName(DashboardActivity.this), bgImageUrl);
                NewPreferenceHelper.putBoolean(DashboardActivity.this, "greetings_good_afternoon", true);
            } else {
                greetingsShown = true;
            }
        } else if (hourOfTheDay >= 17 && hourOfTheDay < 19) {
            if (!NewPreferenceHelper.getBoolean(DashboardActivity.this, "greetings_good_evening")) {
                showGreetings(getString(StringIds.good_evening) + "\n" + AppHelper.getCurrentUserName(DashboardActivity.this), bgImageUrl);
                NewPreferenceHelper.putBoolean(DashboardActivity.this, "greetings_good_evening", true);
            } else {
                greetingsShown = true;
            }
        } else {
            if (!NewPreferenceHelper.getBoolean(DashboardActivity.this, "greetings_hello")) {
                showGreetings(getString(StringIds.hello) + "\n" + AppHelper.getCurrentUserName(DashboardActivity.this), bgImageUrl);
                NewPreferenceHelper.putBoolean(DashboardActivity.this, "greetings_hello", true);
            } else {
                greetingsShown = true;
            }
        }
    }

    /**
     * bgImageUrl is the logo URL passed in by showTimeGreeting. The background theme image is read
     * separately, inside this method.
     */
    private void showGreetings(final String message, final String bgImageUrl) {

        // Blocks the overlay tips until hideGreetingsAndCheck runs.
        greetingsShown = false;
        // 1. If background theme is available.
        String finalBgImageUrl = NewPreferenceHelper.getBackgroundImageUrl(DashboardActivity.this);
        // With a background image, the text gets a dark translucent backing and white text. With
        // no image and an empty message, nothing shows and the flow goes straight on. With no
        // image and a message, the greeting shows on the layout's own background.
        if (!TextUtils.isEmpty(finalBgImageUrl)) {
            Utilities.logDebug("showGreetings bgImageUrl", finalBgImageUrl);
            greetingsText.setBackgroundColor(ContextCompat.getColor(DashboardActivity.this, ColorRes.transparent_black_greetings));
            greetingsText.setTextColor(ContextCompat.getColor(DashboardActivity.this, ColorRes.white));
            ImageLoader.getInstance().loadImage(DashboardActivity.this, finalBgImageUrl, greetingsBackground);
        } else if (TextUtils.isEmpty(message)) {
            hideGreetingsAndCheck();
            return;
        }
        // 2. Load the logo for the greetings.
        if (!TextUtils.isEmpty(bgImageUrl)) {
            ImageLoader.getInstance().loadImage(DashboardActivity.this, bgImageUrl, greetingsLogo);
        }

        // The text fades in over 3000 ms of the 5000 ms the greeting stays on screen.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(3000);

        // The worker thread only sleeps. Each view change is posted to the UI thread, and the
        // greeting is hidden 5000 ms after its show is posted.
        new Thread() {
            @Override
            public void run() {
                try {
                    runOnUiThread(() -> {
                        greetingsLayout.setVisibility(View.VISIBLE);
                        greetingsText.setText(message);
                        greetingsText.startAnimation(fadeIn);
                    });
                    Thread.sleep(5000);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideGreetingsAndCheck();
                        }
                    });

                } catch (Exception e) {
                    logException(e);
                }
            }
        }.start();
    }
    // endregion

    // region Notifications permission flow
    public final void maybeShowNotificationPermission() {
        // When the permission flow is disabled nothing happens, not even the tips. A first login
        // opens profile setup unless an app update is running in the foreground. A login with
        // notifications off, or notifications off with a qualifying open count, opens the
        // permission screen. Each launch sets permissionPending; if nothing is launched, the tips
        // are tried.
        if (NewPreferenceHelper.permissionFlowEnabled) {
            if (isFirstLogin) {
                if (!NewPreferenceHelper.getBoolean(DashboardActivity.this, "is_app_update_in_foreground")) {
                    permissionPending = true;
                    EditProfileInitialActivity.launch(DashboardActivity.this, true, null);
                }
            } else if ((isFromLogin) && !NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                permissionPending = true;
                startActivity(new Intent(DashboardActivity.this, NotificationPermissionActivityNew.class));
            } else if ((!NotificationManagerCompat.from(this).areNotificationsEnabled()) && (shouldShowNotificationPrompt())) {
                permissionPending = true;
                startActivity(new Intent(DashboardActivity.this, NotificationPermissionActivityNew.class));
            } else {
                showOverlayTips();
            }
        }
    }

    public final boolean shouldShowNotificationPrompt() {
        // The stored open count qualifies at 3 and at multiples of ten below 31. So 0, 3, 10, 20
        // and 30 give true, and 1, 11 and 31 give false.
        if (NewPreferenceHelper.getInt(DashboardActivity.this, "app_open_count_for_notifications_flow") < 31) {
            if ((NewPreferenceHelper.getInt(DashboardActivity.this, "app_open_count_for_notifications_flow") == 3) ||
                    (NewPreferenceHelper.getInt(DashboardActivity.this, "app_open_count_for_notifications_flow") % 10 == 0)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void checkNotificationPermission() {
        // Applies only to launches not from login, with notifications off and the permission not
        // held. The request runs 1500 ms later on the main thread, and onPause can still cancel
        // it.
        if (!isFromLogin && !NotificationManagerCompat.from(this).areNotificationsEnabled() && !hasPermissions(this, PermissionHelper.NOTIFICATION_PERMISSIONS)) {
            pendingDisposable = Completable.timer(1500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(() -> runDelayedPrompt());
        }
    }

    public final void runDelayedPrompt() throws Exception {
        requestPermissionsWithPrefs(PermissionHelper.NOTIFICATION_PERMISSIONS, 9);
    }
    // endregion

    // region Overlay tips
    public final void showOverlayTips() {
        try {
            // Only show the tips when no other popup or load is in progress.
            if (viewModel.isPolling() ||
                    viewModel.isLoading() ||
                    viewModel.isRefreshing() ||
                    termsPending ||
                    permissionPending ||
                    wishPending ||
                    !greetingsShown) {
                // A blocked attempt re-arms firstResume, so a later call from onResume or an
                // observer can start the tips.
                firstResume = true;
                return;
            }


            if (firstResume) {
                // Because && binds tighter than ||, the loader shows in two cases. One is when the
                // social, notification and recognition tips are all unshown and the recognition
                // hub is on. The other is when the chat hub is on and its tip is unshown.
                if (!OverlayTipHelper.isShown(this, "overlay_menu_social") &&
                        !OverlayTipHelper.isShown(this, "overlay_menu_notification") &&
                        AppHelper.isRecognitionHubEnabled(this) && !OverlayTipHelper.isShown(this, "overlay_menu_recognition") ||
                        AppHelper.isChatHubEnabled(this) &&
                                !OverlayTipHelper.isShown(this, "overlay_menu_chat")) {
                    setupLoaderHelper();
                }

                // There are two 1000 ms steps. The first hides the loader and, if the screen is
                // still resumed and firstResume is still set, claims the walkthrough. The second
                // shows the tips, anchored on the bottom bar.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoader();
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            if (!firstResume) return;
                            firstResume = false;
                            // tipsShowing blocks fragment switches from the tab listener and from
                            // openScreen until the dismiss listener clears it.
                            OverlayTipHelper.tipsShowing = true;
                            try {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            OverlayTipHelper.showTips(DashboardActivity.this, bottomNavigation,
                                                    new OverlayTipHelper.DismissListener() {
                                                        @Override
                                                        public void onDismiss() {
                                                            // Dismissing the chain hides the touch-absorbing
                                                            // targetLayout and posts to pendingWishData.
                                                            final RelativeLayout targetLayout = findViewById(IdRes.targetLayout);
                                                            targetLayout.setVisibility(View.GONE);
                                                            // Signals that the chain of tips has been dismissed
                                                            OverlayTipHelper.tipsShowing = false;
                                                            pendingWishData.postValue(Boolean.TRUE);
                                                        }
                                                    });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 1000);
                            } catch (Exception e) {
                                Utilities.Log(e);
                            }
                        } else {
                            // The screen was not resumed when the delay ended, so the walkthrough
                            // is re-armed for the next attempt.
                            firstResume = true;
                        }
                    }
                }, 1000);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }
    // endregion

    // region Deeplink share intent flow
    public final void handleShareIntent() {
        // Reads ShareIntentData from the launch intent. ACTION_VIEW asks through a yes/no dialog
        // first, SEND and SEND_MULTIPLE are handled at once, and other actions are ignored.
        if (getIntent().hasExtra("extra_param_result_key")) {
            ShareIntentData shareIntentData = getIntent().getParcelableExtra("extra_param_result_key");
            if (shareIntentData != null && shareIntentData.getAction().equals(Intent.ACTION_VIEW)) {
                LocaleHelper.showConfirmDialog(DashboardActivity.this, new LocaleHelper.DialogCallback() {
                    @Override
                    public void onPositive() {
                        AppHelper.handleShareIntent(DashboardActivity.this, getIntent());
                    }

                    @Override
                    public void onNegative() {

                    }
                }, DashboardActivity.this.getResources().getString(StringIds.information),
                        getString(StringIds.deeplink_dialog_message),
                        DashboardActivity.this.getResources().getString(StringIds.yes),
                        DashboardActivity.this.getResources().getString(StringIds.no));
            } else if (shareIntentData != null && (shareIntentData.getAction().equals(Intent.ACTION_SEND) || shareIntentData.getAction().equals(Intent.ACTION_SEND_MULTIPLE))) {
                AppHelper.handleShareIntent(DashboardActivity.this, getIntent());
            }
        }
    }

    public final void loadCachedConfig() {
        try {
            // App style from cache
            String appStyleString = NewPreferenceHelper.getString(this, "app_dynamic_style");
            AppStyle appStyle = new Gson().fromJson(appStyleString, AppStyle.class);
            setAppStyle(appStyle);

            String permissionsString = NewPreferenceHelper.getString(this, "app_dynamic_options");
            AppPermissions appPermissions;

            appPermissions = new Gson().fromJson(permissionsString, AppPermissions.class);
            // The cached tabs are restored only when cached permissions exist. Without them the
            // bar stays as it is and no tips are tried.
            if (appPermissions != null) {
                if (isFromLogin) {
                    handleShareIntent();
                }
                Utilities.logDebug("AppPermissions", "JSON    " + permissionsString);

                String bottomItemsJson = NewPreferenceHelper.getString(this, "app_bottom_tab_sequence");
                Type type = new TypeToken<ArrayList<NavigationItem>>() {
                }.getType();
                ArrayList<NavigationItem> bottomItems = new Gson().fromJson(bottomItemsJson, type);
                if (bottomItems != null) {
                    // Replaces the list reference, where observeBottomTabs refills the existing
                    // list.
                    bottomTabs = bottomItems;
                    applyThemeColors();
                    Utilities.logDebug("AppPermissions", "Final bottom items " + (bottomTabs != null ? bottomTabs.size() : 0) + "");
                    if (fragmentNavigator != null) {
                        if (pendingChatTab || pendingRecognitionTab || pendingSocialTab || pendingNotificationTab) {
                            // Unlike observeBottomTabs, this path moves the bar to 0 before
                            // initialize. The pending-tab handling is the same.
                            bottomNavigation.setCurrentItem(0);
                            fragmentNavigator.initialize(0, savedState);
                            if (pendingChatTab) {
                                scheduleChatTabSelect(false);
                            } else if (pendingRecognitionTab) {
                                final DashboardActivity activity = DashboardActivity.this;
                                Completable.timer(700, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                                        .subscribe(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                activity.scheduleRecognitionTabSelect();
                                            }
                                        });
                            } else if (pendingSocialTab) {
                                final DashboardActivity activity = DashboardActivity.this;
                                Completable.timer(700, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                                        .subscribe(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                activity.scheduleSocialTabSelect();
                                            }
                                        });
                            } else if (pendingNotificationTab) {
                                final DashboardActivity activity = DashboardActivity.this;
                                Completable.timer(700, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                                        .subscribe(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                activity.scheduleNotificationTabSelect();
                                            }
                                        });
                            }
                        } else {
                            bottomNavigation.setCurrentItem(0);
                            fragmentNavigator.initialize(0, savedState);
                        }
                        Utilities.logDebug("AppPermissions", "Final bottom items initialized");
                    }
                    showOverlayTips();
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void applyTabColors(int backgroundColor, int foregroundColor) throws Exception {
        try {
            // With bottomTabs null the bar is left as it is. Otherwise every item is removed and
            // added again from bottomTabs, chatTabIndex is recomputed, and tab input is blocked
            // until setupTabListener runs 2 seconds later.
            if (bottomTabs != null) {
                bottomNavigation.setColors(foregroundColor, Color.BLACK);
                bottomNavigation.setAccentColor(foregroundColor);
                bottomNavigation.setForceTint(true);
                bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
                bottomNavigation.removeAllItems();

                bottomNavigation.addItems(bottomTabs);
                // The loop does not break, so the last chat tab wins: types [0, 2, 2] give
                // chatTabIndex 2. With no chat tab it is -1.
                chatTabIndex = -1;
                for (int i = 0; i < bottomTabs.size(); i++) {
                    if (bottomTabs.get(i).getItemId() == 2) {
                        chatTabIndex = i;
                    }
                }
                // Clicks are turned off and the listener removed, so taps during the rebuild do
                // not switch fragments.
                bottomNavigation.setClickable(false);
                final DashboardActivity activity = DashboardActivity.this;
                bottomNavigation.setOnTabSelectedListener(null);
                Completable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                activity.setupTabListener();
                            }
                        }
                );
                // Sets the badges again on the new items from the last known counts.
                updateTabBadgesInternal(notificationCount, chatCount);
            }
        } catch (NumberFormatException exc) {
            // Only NumberFormatException is caught here. Other exceptions reach the caller, which
            // declares throws Exception.
            logException(exc);
        }
    }

    /**
     * The listener is removed before setCurrentItem, so the reset moves only the bar, onto the
     * navigator's tab, and does not switch fragments. A tab that a push selected after the rebuild
     * keeps its place on the bar.
     */
    public final void setupTabListener() {
        if (bottomNavigation != null) {
            bottomNavigation.setClickable(true);
            bottomNavigation.setOnTabSelectedListener(null);
            bottomNavigation.setCurrentItem(currentTab);
            bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
                @Override
                public boolean onTabSelected(int position, boolean wasSelected) {
                    try {
                        // While tips are showing, a tap does not touch the navigator; the keyboard
                        // steps below still run and the method returns true.
                        if (!OverlayTipHelper.tipsShowing) {
                            if (getActionMode() != null) {
                                finishActionMode();
                            }
                            // Tapping the current tab clears its stack. Tapping another tab
                            // switches to it and marks chat active only when that tab is
                            // chatTabIndex.
                            if (wasSelected) {
                                fragmentNavigator.clearStack();
                            } else {
                                fragmentNavigator.switchTab(position);
                                if (position == chatTabIndex) {
                                    ConnectivityHelper.getInstance(getApplication()).setChatActive(true);
                                } else {
                                    ConnectivityHelper.getInstance(getApplication()).setChatActive(false);
                                }
                            }
                        }
                        // Every tab tap hides the keyboard and sets soft input to adjust nothing
                        // and stay hidden.
                        Utilities.hideSoftKeyboard(DashboardActivity.this);
                        try {
                            getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        } catch (Exception e1) {
                            Utilities.Log(e1);
                        }
                    } catch (IndexOutOfBoundsException ex) {
                        logException(ex);
                    }
                    return true;
                }
            });
        }
    }
    // endregion

    // region Tab badges
    public final void updateTabBadgesInternal(int notificationCount, int chatCount) {
        try {
            if (bottomNavigation != null) {
                // Only tabs with item id 4 get this badge, shown when the count is above 0. A
                // count of 3 shows it and 0 hides it.
                for (int i = 0; i < bottomTabs.size(); i++) {
                    if (bottomTabs.get(i).getItemId() == 4) {
                        try {
                            if (notificationCount > 0) {
                                bottomNavigation.setBadgeVisible(true, i);
                            } else {
                                bottomNavigation.setBadgeVisible(false, i);
                            }
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    public void setTabBadge(int type, boolean shouldShow) {
        // Applies shouldShow to every tab whose item id equals type, so duplicate entries all
        // change.
        try {
            if (bottomNavigation != null) {
                for (int i = 0; i < bottomTabs.size(); i++) {
                    if (bottomTabs.get(i).getItemId() == type) {
                        try {
                            bottomNavigation.setBadgeVisible(shouldShow, i);
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    @Override
    public void refreshData() {
        try {
            // Reloads the counts, and when the chat list is the current fragment, refreshes its
            // list too.
            viewModel.loadNotificationCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fragmentNavigator.getCurrentFragment() instanceof ChatListingFragment) {
            ((ChatListingFragment) fragmentNavigator.getCurrentFragment()).refreshList();
        }
    }

    @Override
    public void reconnectData() {
        // Only the chat list reacts; any other current fragment is left alone.
        if (fragmentNavigator.getCurrentFragment() instanceof ChatListingFragment) {
            ((ChatListingFragment) fragmentNavigator.getCurrentFragment()).reconnect();
        }
    }
    // endregion

    // region App setup and lifecycle
    public final void migrateOverlayPrefs() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // From version 2.2.0 on, store tips that were not shown yet as not shown
            if (Utilities.compare(versionName, "2.2.0") == 1 || Utilities.compare(versionName, "2.2.0") == 0) {
                if (!OverlayTipHelper.isShown(this, "overlay_menu_recognition")) {
                    OverlayTipHelper.setShown("overlay_menu_recognition", false);
                }
                if (!OverlayTipHelper.isShown(this, "overlay_notification_config")) {
                    OverlayTipHelper.setShown("overlay_notification_config", false);
                }
                if (!OverlayTipHelper.isShown(this, "overlay_submit_recognition")) {
                    OverlayTipHelper.setShown("overlay_submit_recognition", false);
                }
                if (!OverlayTipHelper.isShown(this, "overlay_menu_social")) {
                    OverlayTipHelper.setShown("overlay_menu_social", false);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public final void initAppState() {
        // The notification payload of the launch intent is handled here, and later intents through
        // onNewIntent. A share intent is handled now unless the launch came through login, in
        // which case observePermissions handles it.
        AppHelper.storeTimeZone();
        AppHelper.initializeApp(this);
        AppHelper.handleNotificationIntent(this, getIntent());
        AppHelper.checkAndroidVersion(this);
        AppHelper.createAppFolder();
        if (!isFromLogin) {
            AppHelper.handleShareIntent(this, getIntent());
        }
    }

    public MutableLiveData<Boolean> getPendingWishData() {
        return pendingWishData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The language is applied right after super.onCreate, then again by applyUserSettings and
        // AppLocale.apply.
        super.onCreate(savedInstanceState);
        LocaleHelper.applyLocale(DashboardActivity.this, NewPreferenceHelper.getLanguage(this));
        // Kept for the initialize calls that the tab observers and loadCachedConfig make later.
        savedState = savedInstanceState;
        try {
            new ActivitySetup().apply(this);
            NewPreferenceHelper.putBoolean(this, "is_initial_start", true);
            // The launch flags have to be read before initAppState, the greeting and permission
            // flow, and the share handling, because all of these branch on them.
            readLaunchFlags();
            // Created before any cache load or observer can read it.
            bottomTabs = new ArrayList<>();
            applyUserSettings();
            ConnectivityHelper.reset();
            ConnectivityHelper.getInstance(DashboardActivity.this.getApplication()).connect();
            handleFirstOpen();
            setupFragmentNavigator(savedInstanceState);
            // init has to run before showTimeGreeting and loadCachedConfig, which use the greeting
            // views and the bottom bar it finds.
            init();
            AppLocale.apply(this);
            migrateOverlayPrefs();
            initAppState();
            // Timed greetings
            showTimeGreeting();
            // Back press handling
            setOnBackPressed();
            // When online, the style is loaded and a tab update is requested from the current bar
            // items. When offline, style and tabs come from the preference cache. Hub and
            // permissions are requested in both cases.
            if(LocaleHelper.isOnline(getApplicationContext())) {
                viewModel.loadAppStyle();
                viewModel.updateBottomTabs(this, getBottomNavigation().getItems());
            } else {
                loadCachedConfig();
            }
            viewModel.loadHubAndPermissions(NewPreferenceHelper.tenantSubdomain);
            // Observers are attached after the loads start. LiveData delivers its latest value
            // when an observer becomes active, so a result set before this point still arrives.
            observeCampaignTracking();
            observeTodayWish();
            observeNotificationErrors();
            observeGreetingsState();
            observeErrors();
            observeConfigErrors();
            observeTermsOfService();
            observeHub();
            observeMilestones();
            observeMilestoneErrors();
            observePermissions();
            observeBottomTabs();
            observeNotificationCount();
            observeStyle();
            observeContentClicks();
            observeLoadingState();
            observeNoDataToast();
            observeWishTrigger();
            observeChatMessages();
        } catch (Exception e) {
            // A failure at any step is logged, and every step after it is skipped, observer
            // registration included.
            logException(e);
        }
    }

    /**
     * Logs the app-open event when one is pending.
     */
    public final void handleFirstOpen() throws Exception {
        // For a pending app open, the flag is cleared, both open counters are raised and a session
        // is started, then app-open is tracked. The notification counter is the one
        // shouldShowNotificationPrompt reads.
        if (NewPreferenceHelper.isAppOpenPending(this)) {
            Utilities.logInfo("Dashboard", "AppOpen");
            NewPreferenceHelper.setAppOpenPending(DashboardActivity.this, false);
            NewPreferenceHelper.incrementAppOpenCount(DashboardActivity.this);
            NewPreferenceHelper.incrementNotificationPromptCount(DashboardActivity.this);
            NewPreferenceHelper.appOpenSession = NewPreferenceHelper.newAppOpenSession(this);
            analyticsViewModel = new ViewModelProvider(this).get(AnalyticsViewModel.class);
            analyticsViewModel.trackEvent(null, "app-open");
        }
    }

    public Fragment getCurrentFragment() {
        // Returns null before setupFragmentNavigator has run.
        if (fragmentNavigator != null) {
            return fragmentNavigator.getCurrentFragment();
        }
        return null;
    }

    public AHBottomNavigation getBottomNavigation() {
        return bottomNavigation;
    }


    @Override
    public void onDestroy() {
        // Stops the foreground subscription, so the shared subject no longer calls into this
        // activity.
        if (foregroundDisposable != null) {
            foregroundDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // super.onNewIntent does not replace getIntent(), so the campaign handlers still read the
        // original launch intent. The new intent only goes to the notification handler.
        AppHelper.handleNotificationIntent(DashboardActivity.this, intent);
    }

    @Override
    public void openScreen(Fragment fragment, List<Pair<View, String>> sharedElements) {
        // Ignored while tips are showing. Otherwise any action mode ends, the current fragment is
        // told it is hidden, and the new fragment is pushed with state loss and reordering allowed
        // and with the given shared elements.
        if (!OverlayTipHelper.tipsShowing) {

            if (getActionMode() != null) {
                finishActionMode();
            }
            NavigatorOptions.Builder transactionBuilder = NavigatorOptions.Companion.newBuilder();
            transactionBuilder.setAllowStateLoss(true);
            transactionBuilder.setReorderingAllowed(true);


            for (Pair<View, String> pair : sharedElements) {
                transactionBuilder.addSharedElement(pair);
            }
            fragmentNavigator.getCurrentFragment().onHiddenChanged(true);


            fragmentNavigator.pushFragment(fragment, transactionBuilder.build());


        }
    }

    @Override
    public void onFragmentTransaction(Fragment fragment, FragmentNavigator.Transaction transaction) {
    }

    public DashboardViewModel getDashboardViewModel() {
        return viewModel;
    }

    @Override
    public void openChatMessage(final Message message) {
        ChatNewActivity.Companion.start(DashboardActivity.this, message, null);
    }

    @Override
    public void onPause() {
        try {
            // unregisterReceiver throws when the receiver is not registered. The catch logs it,
            // and super.onPause still runs.
            unregisterReceiver(notificationReceiver);
            if (pendingDisposable != null) {
                pendingDisposable.dispose();
            }
            // Chat stays active only while the chat list is the current fragment.
            if (!(fragmentNavigator.getCurrentFragment() instanceof ChatListingFragment)) {
                ConnectivityHelper.getInstance(getApplication()).setChatActive(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The notification and chat counts reload on every resume.
            viewModel.loadNotificationCount();
            // A tab refresh requested through tabsRefreshNeeded is served once here, and the flag
            // is cleared first.
            if (NewPreferenceHelper.tabsRefreshNeeded) {
                NewPreferenceHelper.tabsRefreshNeeded = false;
                viewModel.updateBottomTabs(this, getBottomNavigation().getItems());
            }
            // Each flag is cleared and the tips are retried, so coming back from the terms,
            // permission or wish screen opens that gate.
            if (termsPending) {
                termsPending = false;
                showOverlayTips();
            }
            if (permissionPending) {
                permissionPending = false;
                showOverlayTips();
            }
            if (wishPending) {
                wishPending = false;
                showOverlayTips();
            }
            // Registered here and unregistered in onPause, so the receiver only runs between the
            // two.
            registerReceiver(notificationReceiver, new IntentFilter("action_notification_triggered"));
            if (fragmentNavigator.getCurrentFragment() instanceof ChatListingFragment) {
                ConnectivityHelper.getInstance(getApplication()).setChatActive(true);
            }
        } catch (Exception ex) {
            logException(ex);
        }
        hideKeyboard();
    }

    public void hideKeyboard() {
        try {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception ex) {
            try {
                logException(ex);
            } catch (Exception e) {
                logException(e);
            }
        }
    }
    // endregion

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the navigator's state into the same bundle that onCreate receives back and stores
        // as savedState.
        if (outState != null) {
            fragmentNavigator.onSaveInstanceState(outState);
        }
    }

    // Closes the drawer first, otherwise pops the fragment stack and finishes when it is empty.
    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(DashboardActivity.this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                try {
                    if (isDrawerOpen()) {
                        closeDrawer();
                    } else {
                        if (!fragmentNavigator.popFragment()) {
                            finish();
                        }
                    }
                } catch (UnsupportedOperationException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    public void onTabChanged(int position) {

    }

    @Override
    public int getCount() {
        // The navigator's tab count is the current size of bottomTabs.
        return bottomTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Maps the entry at position by its item id: 0 home, 1 social feed, 2 chat list, 3
        // recognition, 4 notifications, 5 content page. A position out of range, or an unknown id,
        // falls back to a NotificationsFragment created without a position.
        for (int i = 0; i < bottomTabs.size(); i++) {

            if (i == position) {
                if (bottomTabs.get(i).getItemId() == 0) {
                    return HomeFragment.newInstance(position);
                } else if (bottomTabs.get(i).getItemId() == 1) {
                    return SocialFeedTabFragment.newInstance(position);
                } else if (bottomTabs.get(i).getItemId() == 2) {
                    return ChatListingFragment.Companion.newInstance(position);
                } else if (bottomTabs.get(i).getItemId() == 3) {
                    return RecognitionFragment.newInstance(position);
                } else if (bottomTabs.get(i).getItemId() == 4) {
                    return NotificationsFragment.newInstance(position);
                } else if (bottomTabs.get(i).getItemId() == 5) {
                    return ContentFragment.newInstance(position, true);
                }
            }

        }
        return NotificationsFragment.newInstance();
    }

    @Override
    public void onTabTransaction(Fragment fragment, int index) {
        currentTab = index;
    }

    @Override
    public void setLoadingState(boolean isLoading) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
    }

    @Override
    public void onFeedAction(FeedAction eventType, String value, SocialFeedDataModel socialFeedDataModel) {
        try {
            // Only hashtag actions react. They open SettingsFragment with the tag value and the
            // feed item through openScreen, with no shared elements.
            if (eventType == FeedAction.MODE_HASHTAG) {
                ArrayList<Pair<View, String>> sharedElements = new ArrayList<>();
                openScreen(
                        SettingsFragment.newInstance(value, socialFeedDataModel),
                        sharedElements
                );
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onRetry() {
    }

    /**
     * The camera of the menu's scan action; its result (a scanned code) comes back to
     * handleActivityResult like every other screen result of the dashboard.
     */
    public final ActivityResultLauncher<Intent> cameraLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleActivityResult);

    /** The notifications tab has laid out its list; the dashboard has nothing to add to it. */
    public void onNotificationsLayoutReady() {
    }
}
