/*
 * Opens one screen chosen from its launch intent and hosts it in a fragment navigator, or hands
 * off to another activity and finishes. onCreate and onNewIntent pick a path in a fixed order: a
 * campaign track id or campaign deep link loads notification details, a menu deep link loads an
 * app menu, a plain id loads content shown as a wish, survey details load or open a survey, and
 * anything else asks the view model for a fragment. Loaded results arrive through LiveData
 * observers, which dispatch to a fragment or to another screen. Every fragment path sets
 * currentFragment and then rebuilds the navigator through initNavigator, and back presses, scan
 * results and errors mostly end in finish.
 */
package com.cybenex.dashboard.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.app.fragments.ReferralCodeFragment;
import com.cybenex.app.model.AppReferral;
import com.cybenex.appactivitytrackor.models.ActivityTrackorSource;
import com.cybenex.base.BaseActivity;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.content.new_models.Content;
import app.comment.reply.ContentDetailFragment;
import com.cybenex.dashboard.fragments.SettingsFragment;
import com.cybenex.dashboard.fragments.SocialFeedDetailFragment;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.notificationmodels.ARScan;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignAction;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignItem;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDetails;
import com.cybenex.dashboard.newmodels.notificationmodels.Weblink;
import com.cybenex.dashboard.viewmodels.NotificationsViewModel;
import com.cybenex.dashboard.viewmodels.NotificationsViewModelFactory;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.hechat.activities.ChatNewActivity;
import com.cybenex.hechat.fragments.ChatListingFragment;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.interactions.NewInteraction.activities.SurveyThankYouActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.approvalflow.activities.ApprovalFlowActivity;
import com.cybenex.notifications.views.ActionGridView;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.pushnotification.jsonmodels.CampaignTrackingData;
import com.cybenex.socialfeed.models.FeedVideoItem;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.Utilities;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import callbacks.AlertCallback;

import approvals.ApprovalsViewModel;

import campaigns.NotificationDetailFragment;

import chat.ChatActionListener;

import common.MediaHelper;

import app.comments.ContentViewModel2;

import app.hub.settings.ContentViewModel;
import app.hub.settings.ContentViewModelFactory;

import app.comment.reply.ContentDetailFragment;
import app.comment.reply.ContentListFragment;

import app.filter.CommonAlertDialog;

import app.errors.WrappedException;

import app.text.links.FeedActionListener;
import app.text.links.FeedAction;

import locale.LocaleHelper;

import app.helpers.AppHelper;
import com.cybenex.R;

import app.interaction.list.InteractionListFragment;

import app.upload.LoadingState2;

import navigation.FragmentNavigator;
import navigation.FragmentTransitions;
import navigation.NavigationErrorListener;

import retrofit2.HttpException;

import permissions.PermissionHelper;

import polls.PollFragment;

import app.rewards.ClaimRewardListFragment;
import app.rewards.MilestoneFragment;
import app.rewards.RewardDetailsFragment;

import app.base.BaseFragment2;

import androidx.core.util.Pair;

import social.SocialFragment;

import departmentsearch.SurveySubmissionFragment;

import app.sheet.NewWatchLiveFragment;

/**
 * Acts as the navigator's host through getFragment, as the screen opener for fragments, and as the
 * listener for feed, action grid and chat callbacks; its generic view model is the
 * ContentViewModel that getViewModelFactory builds from the launch intent's screen type and
 * extras.
 */
public class AppContentActivity extends BaseActivity<ContentViewModel> implements FragmentNavigator.Host, BaseFragment2.ScreenOpener, FeedActionListener, ActionGridView.OnActionListener, ChatActionListener {
    /**
     * Names the screen to open. It travels as the serializable extra "type_to_open_screen", which
     * the launch helpers write and getScreenType, onCreate, onNewIntent and several observers read
     * back.
     */
    public enum ScreenType {
        USER_LIST,
        USER_DETAILS,
        SOCIAL_FEED_LIST,
        SOCIAL_FEED_DETAILS,
        CONTENT_LIST,
        CONTENT_DETAILS,
        REWARD_LIST,
        REWARD_DETAILS,
        CLAIMED_REWARD_DETAILS,
        SURVEY_LIST,
        SURVEY_DETAILS,
        LEADER_BOARD_DETAILS,
        CAMPAIGN,
        CHAT_LIST,
        MENU,
        SOCIAL_CHANNEL,
        CONTENT_DOCUMENT_DEEP_LINK,
        NOTIFICATION_CONFIGURATION,
        SURVEY_SUMMARY,
        TANGO_REWARD,
        DEEP_LINK_RESOLVER,
        SURVEY_SUBMISSION,
        USER_POSTS,
        USER_RECOGNITIONS,
        ABOUT_SCREEN,
        PUBLIC_ABOUT_SCREEN,
        TERMS_OF_SERVICE,
        PUBLIC_TERMS_OF_SERVICE,
        REFER_APP,
        CLAIMED_REWARD_LIST,
        MILESTONE_DETAIL,
        EDIT_ADDRESS,
        MY_BOOKMARKS,
        MY_TEAM,
        USER_APPROVALS,
        AUTH_DISPLAY,
        AUTH_DISPLAY_CREATE,
        WATCH_LIVE,
        CONTENT_DOCUMENT,
        MILESTONE_LIST;

        /**
         * Returns a new array each call that holds the same forty constants in declaration order.
         * Because the list is written out by hand, a constant added to the enum is left out here
         * until it is added to this array as well.
         */
        public static ScreenType[] getAllScreenTypes() {
            return new ScreenType[]{USER_LIST, USER_DETAILS, SOCIAL_FEED_LIST,
                    SOCIAL_FEED_DETAILS, CONTENT_LIST, CONTENT_DETAILS, REWARD_LIST,
                    REWARD_DETAILS, CLAIMED_REWARD_DETAILS, SURVEY_LIST, SURVEY_DETAILS, LEADER_BOARD_DETAILS, CAMPAIGN, CHAT_LIST, MENU, SOCIAL_CHANNEL, CONTENT_DOCUMENT_DEEP_LINK, NOTIFICATION_CONFIGURATION,
                    SURVEY_SUMMARY, TANGO_REWARD, DEEP_LINK_RESOLVER, SURVEY_SUBMISSION, USER_POSTS, USER_RECOGNITIONS,
                    ABOUT_SCREEN, PUBLIC_ABOUT_SCREEN, TERMS_OF_SERVICE, PUBLIC_TERMS_OF_SERVICE, REFER_APP, CLAIMED_REWARD_LIST, MILESTONE_DETAIL, EDIT_ADDRESS,
                    MY_BOOKMARKS, MY_TEAM, USER_APPROVALS, AUTH_DISPLAY, AUTH_DISPLAY_CREATE, WATCH_LIVE,
                    CONTENT_DOCUMENT,
                    MILESTONE_LIST
                    };
        }
    }

    /**
     * Read from the "extra_id" extra by readCampaignExtras and may be null. When it is non-empty
     * and no campaign track id was given, onCreate loads content for it and shows that content as
     * a wish.
     */
    public String campaignId;
    /**
     * Source id taken from the tracking info of the "extra_campaign_data" extra. It stays null
     * when that extra or its tracking info is missing, and it is passed on to
     * NotificationDetailFragment.
     */
    public String trackingSourceId;
    public NotificationsViewModel notificationViewModel;
    public ApprovalsViewModel approvalsViewModel;
    public ContentViewModel2 contentViewModel;
    /**
     * Null until the first initNavigator call, which replaces it with a new navigator each time.
     * The back handler and handleScanResult treat a null navigator as a reason to finish.
     */
    public FragmentNavigator fragmentNavigator;
    /**
     * Root fragment for the next initNavigator call. getFragment hands it back to the navigator,
     * so it must be assigned before initNavigator runs, which every caller here does.
     */
    public Fragment currentFragment;
    /**
     * -1 means that no campaign track id was supplied. onCreate checks for that value first, and
     * onNewIntent overwrites it from the new intent.
     */
    public int campaignTrackId = -1;
    /**
     * Registered as a field initializer, so it is registered before the activity starts, as the
     * Activity Result API requires. Both the camera launch in onPermissionGranted and
     * launchForResult from SurveyThankYouActivity deliver their results to handleScanResult.
     */
    public ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                handleScanResult(result);
            }
    );

    /**
     * Ignores the id and always returns currentFragment, so the navigator shows whichever fragment
     * was assigned last.
     */
    @Override
    public Fragment getFragment(int id) {
        return this.currentFragment;
    }

    @Override
    public int getNavigationMode() {
        return 1;
    }

    @Override
    public void openChatMessage(Message item) {
        ChatNewActivity.Companion.start(this, item, null);
    }

    /**
     * Builds transitions from the default set with shared elements switched on and adds each view
     * and name pair as a shared element. An empty list gives the same transitions with no shared
     * elements. The fragment is pushed on the current navigator, so it must not be null.
     */
    @Override
    public void openScreen(Fragment fragment, List<Pair<View, String>> listPair) {
        FragmentTransitions.Builder builder = FragmentTransitions.DEFAULT.builder();
        builder.setSharedElementsEnabled(true);
        for (Pair<View, String> pair : listPair) {
            builder.addSharedElement(pair);
        }
        fragmentNavigator.navigateTo(fragment, builder.build());
    }

    @Override
    public void onFeedAction(FeedAction mode, String data, SocialFeedDataModel model) {
        try {
            if (mode == FeedAction.MODE_HASHTAG) {
                ArrayList<Pair<View, String>> views = new ArrayList<>();
                openScreen(SettingsFragment.newInstance(data, model), views);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Handles a new launch into the existing instance by mirroring the onCreate paths. The
        // campaign paths create the view models they use, with their observers, when the first
        // launch took a path that did not.
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent, getScreenType and getIntentExtras read the
        // new launch data from here on.
        setIntent(intent);
        try {
            // Tracking data with tracking info selects the campaign path here, whereas onCreate
            // selects it by a track id other than -1.
            CampaignTrackingData trackingData = intent.getParcelableExtra("extra_campaign_data");
            if (trackingData != null && trackingData.getTrackingInfo() != null) {
                // A missing extra gives -1, which is then sent on to both loaders unchanged.
                campaignTrackId = intent.getIntExtra("extra_campaign_track_id", -1);
                if (notificationViewModel == null) {
                    createCampaignViewModels();
                }
                notificationViewModel.loadNotificationDetailsById(campaignTrackId, "");
                // ViewModelProvider returns the existing ApprovalsViewModel for this activity when
                // there is one, so repeated intents reuse it.
                approvalsViewModel = new ViewModelProvider(this).get(ApprovalsViewModel.class);
                approvalsViewModel.loadApprovals(campaignTrackId, true);
            } else if (intent.hasExtra("type_to_open_screen") && intent.getSerializableExtra("type_to_open_screen").equals(ScreenType.CAMPAIGN)) {
                if (intent.getExtras() != null && intent.getExtras().containsKey("extra_deep_link_data")) {
                    DeepLinkData deepLinkData = intent.getExtras().getParcelable("extra_deep_link_data");
                    if (deepLinkData.getType().equalsIgnoreCase(DeepLinkHelper.ContentTypeName.Campaign.getValue())) {
                        if (notificationViewModel == null) {
                            createCampaignViewModels();
                        }
                        notificationViewModel.loadNotificationDetails(deepLinkData.getUrl(), deepLinkData.getExtrasMap());
                    }
                }
            } else if (intent.hasExtra("type_to_open_screen") && intent.getSerializableExtra("type_to_open_screen").equals(ScreenType.MENU)) {
                if (intent.getExtras() != null && intent.getExtras().containsKey("extra_deep_link_data")) {
                    DeepLinkData deepLinkData = intent.getExtras().getParcelable("extra_deep_link_data");
                    if (deepLinkData.getType().equalsIgnoreCase(DeepLinkHelper.ContentTypeName.Menu.getValue())) {
                        // The menu branch always builds the notification view model and attaches
                        // its observers again, even when they already exist, while the campaign
                        // branches above only build it when it is still null.
                        NotificationsViewModelFactory notificationsViewModelFactory = new NotificationsViewModelFactory(getApplication(), this);
                        notificationViewModel = new ViewModelProvider(this, notificationsViewModelFactory)
                                .get(NotificationsViewModel.class);
                        observeLoadState();
                        observeMenuChanges();
                        observeProgressVisibility();
                        observeNotificationDetails();
                        observeNotificationErrors();
                        if (contentViewModel == null) {
                            createContentViewModel();
                        }
                        notificationViewModel.loadAppMenu(deepLinkData.getUrl());
                    }
                }
            } else {
                // Other screen types hand the new extras and type to the generic view model first,
                // so that createFragment builds the screen for the new intent rather than the
                // first one.
                viewModel.setArguments(intent.getExtras());
                viewModel.setContentType((ScreenType) intent.getSerializableExtra("type_to_open_screen"));
                currentFragment = viewModel.createFragment();
                if (currentFragment != null) {
                    currentFragment = viewModel.createFragment();
                    initNavigator(null);
                } else {
                    // When the view model yields no fragment, a content detail screen is built
                    // straight from the new extras as a fallback.
                    currentFragment = ContentDetailFragment.newInstance(intent.getExtras());
                    initNavigator(null);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * The extras are added after the type, so a "type_to_open_screen" key inside screenExtras
     * would replace screenToOpen.
     */
    public static void launch(Activity source, ScreenType screenToOpen, Bundle screenExtras) {
        Intent activityIntent = new Intent(source, AppContentActivity.class);
        activityIntent.putExtra("type_to_open_screen", screenToOpen);
        activityIntent.putExtras(screenExtras);
        source.startActivity(activityIntent);
    }

    /**
     * Builds the same intent as launch, but takes any Context and adds the caller's flags only on
     * the API levels that the check allows.
     */
    public static void launchWithFlags(Context context, int flags, ScreenType screenToOpen, Bundle screenExtras) {
        Intent activityIntent = new Intent(context, AppContentActivity.class);
        activityIntent.putExtra("type_to_open_screen", screenToOpen);
        activityIntent.putExtras(screenExtras);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {   // flags are not added on API levels 24 to 27
            activityIntent.addFlags(flags);
        }
        context.startActivity(activityIntent);
    }

    /**
     * Sends the same type and extras as launch, but to ApprovalFlowActivity instead of this
     * activity.
     */
    public static void launchApprovalFlow(Activity source, ScreenType screenToOpen, Bundle screenExtras) {
        Intent activityIntent = new Intent(source, ApprovalFlowActivity.class);
        activityIntent.putExtra("type_to_open_screen", screenToOpen);
        activityIntent.putExtras(screenExtras);
        source.startActivity(activityIntent);
    }

    /**
     * Launches through the source's own resultLauncher and stores requestCode under
     * "activity_result_request_code". handleScanResult reads that key from the returned data, so
     * the activity that answers must put it back for the result to be routed.
     */
    public static void launchForResult(SurveyThankYouActivity source, ScreenType screenToOpen, Bundle screenExtras, int requestCode) {
        Intent activityIntent = new Intent(source, AppContentActivity.class);
        activityIntent.putExtra("type_to_open_screen", screenToOpen);
        activityIntent.putExtras(screenExtras);
        activityIntent.putExtra("activity_result_request_code", requestCode);
        source.resultLauncher.launch(activityIntent);
    }

    /**
     * Back rules. With a non-empty navigator, pop one entry when the screen type is set, is not
     * DEEP_LINK_RESOLVER, and the back stack holds at least one entry; otherwise finish. With an
     * empty navigator, a NewWatchLiveFragment that is reloading and has more than one recording
     * returns to its recordings instead of closing. Every other case finishes, including when no
     * navigator was ever built.
     */
    private void setOnBackPressed() {
        // Registered in onCreate before any path is chosen, tied to this activity's lifecycle and
        // enabled from the start, so it applies on every path, including those that finish at
        // once.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (fragmentNavigator != null && !fragmentNavigator.isEmpty()) {
                    if (getScreenType() != null && getScreenType() != ScreenType.DEEP_LINK_RESOLVER) {
                        if (fragmentNavigator.getBackStackSize() >= 1) {
                            fragmentNavigator.popBackStack();

                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                } else if (fragmentNavigator != null && fragmentNavigator.isEmpty()) {
                    if (fragmentNavigator.getCurrentFragment() instanceof NewWatchLiveFragment) {
                        if (((NewWatchLiveFragment) fragmentNavigator.getCurrentFragment()).isReloading() && ((NewWatchLiveFragment) fragmentNavigator.getCurrentFragment()).getRecordingCount() > 1) {
                            ((NewWatchLiveFragment) fragmentNavigator.getCurrentFragment()).handleBackPress();
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Routes a single campaign action by its type string. Unknown types are ignored and leave the
     * activity showing nothing. Each handler reads only the payload that matches its type.
     */
    public final void dispatchNotificationAction(NotificationCampaignAction item) throws Exception {
        switch (item.getType()) {
            case "scan":
                onScanClicked(item.getArScan());
                break;
            case "web-link":
                onWebLinkClicked(item.getWeblink());
                break;
            case "video":
                onVideoClicked(item.getVideo());
                break;
            case "app-referral":
                onReferralClicked(item.getAppReferral());
                break;
            case "app-menu":
                onAppMenuClicked(item.getAppMenu());
                break;
            default:
                break;
        }
    }

    @Override
    public void onScanClicked(ARScan item) {
        PermissionHelper.requestCamera(this);
    }

    @Override
    public void onWebLinkClicked(Weblink item) {
        try {
            AppHelper.openDeepLinkOrWeb(this, item.getUrl(), item.getTitle(), false, item.isExternal());
            finish();
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onVideoClicked(FeedVideoItem item) {
        try {
            AppHelper.playVideo(this, item.getVideoUrl());
            finish();
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onReferralClicked(AppReferral referral) {
        currentFragment = ReferralCodeFragment.newInstance();
        initNavigator(null);
    }

    @Override
    public void onAppMenuClicked(AppMenu item) {
        try {
            AppMenu menu = AppHelper.findMenuById(this, item.getId());
            if (menu != null) {
                switch (menu.getMenuType()) {
                    case 1:
                        // When chat is not allowed, nothing is shown and the activity stays open
                        // without a fragment.
                        if (AppHelper.isChatAllowed(this)) {
                            showChatListing();
                        }
                        break;
                    case 2:
                        showMenuFragment(menu, DeepLinkHelper.ContentKind.Event.getValue());
                        break;
                    case 3:
                        try {
                            currentFragment = InteractionListFragment.newInstance(menu);
                            initNavigator(null);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        break;
                    case 4:
                        try {
                            currentFragment = InteractionListFragment.newInstance(menu);
                            initNavigator(null);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        break;
                    case 5:
                        showMenuFragment(menu, DeepLinkHelper.ContentKind.General.getValue());
                        break;
                    case 6:
                        currentFragment = PollFragment.newInstance(new Bundle());
                        initNavigator(null);
                        break;
                    case 7:
                        // The link is opened only when it has a non-empty URL, but the activity
                        // finishes in either case.
                        if (menu.getLink() != null && !TextUtils.isEmpty(menu.getLink().getUrl())) {
                            AppHelper.openDeepLinkOrWeb(AppContentActivity.this, menu.getLink().getUrl(), menu.getTitle(), false, menu.getLink().isExternal());
                        }
                        finish();
                        break;
                    case 8:
                        currentFragment = SocialFragment.newInstance(menu);
                        initNavigator(null);
                        break;
                    case 9:
                        showMenuFragment(menu, DeepLinkHelper.ContentKind.Post.getValue());
                        break;
                    case 10:
                        showMenuFragment(menu, DeepLinkHelper.ContentKind.PRODUCT.getValue());
                        break;
                    case 11:
                    // These types neither open a screen nor finish.
                    case 17:
                        break;
                    case 12:
                        showMenuFragment(menu, DeepLinkHelper.ContentKind.RECOGNITION.getValue());
                        break;
                    case 13:
                        currentFragment = ClaimRewardListFragment.newInstance(menu.getTitle());
                        initNavigator(null);
                        break;
                    case 14:
                        // Once permission is granted, the flow continues in onPermissionGranted.
                        PermissionHelper.requestCamera(AppContentActivity.this);
                        break;
                    case 15:
                        currentFragment = SettingsFragment.newInstance(menu);
                        initNavigator(null);
                        break;
                    case 16:
                        UserListActivity.launchWithMode(this, UserListActivity.ListMode.LIST_AND_SEARCH);
                        finish();
                        break;
                    default:
                        Toast.makeText(this, getResources().getString(R.string.menu_not_available), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.menu_not_available), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Takes the menu delivered by observeMenuChanges and branches on its type. It differs from
     * onAppMenuClicked in three places: type 11 opens an interaction list, type 19 opens a
     * milestone screen, and only type 17 is a no-op. Types 18 and any unknown value toast and
     * finish.
     */
    public void openMenu(AppMenu menu) {
        try {
            if (menu != null) {
                switch (menu.getMenuType()) {
                    case 1:
                        if (AppHelper.isChatAllowed(this)) {
                            showChatListing();
                        }
                        break;
                    case 2:
                        showMenuFragment(menu, DeepLinkHelper.ContentKind.Event.getValue());
                        break;
                    case 3:
                        try {
                            currentFragment = InteractionListFragment.newInstance(menu);
                            initNavigator(null);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        break;
                    case 4:
                        try {
                            currentFragment = InteractionListFragment.newInstance(menu);
                            initNavigator(null);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        break;
                    case 5:
                        showMenuFragment(menu, DeepLinkHelper.ContentKind.General.getValue());
                        break;
                    case 6:
                        currentFragment = PollFragment.newInstance(new Bundle());
                        initNavigator(null);
                        break;
                    case 7:
                        if (menu.getLink() != null && !TextUtils.isEmpty(menu.getLink().getUrl())) {
                            AppHelper.openDeepLinkOrWeb(AppContentActivity.this, menu.getLink().getUrl(), menu.getTitle(), false, menu.getLink().isExternal());
                        }
                        finish();
                        break;
                    case 8:
                        currentFragment = SocialFragment.newInstance(menu);
                        initNavigator(null);
                        break;
                    case 9:
                        showMenuFragment(menu, DeepLinkHelper.ContentKind.Post.getValue());
                        break;
                    case 10:
                        showMenuFragment(menu, DeepLinkHelper.ContentKind.PRODUCT.getValue());
                        break;
                    case 11:
                        try {
                            currentFragment = InteractionListFragment.newInstance(menu);
                            initNavigator(null);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        break;
                    case 12:
                        showMenuFragment(menu, DeepLinkHelper.ContentKind.RECOGNITION.getValue());
                        break;
                    case 13:
                        currentFragment = ClaimRewardListFragment.newInstance(menu.getTitle());
                        initNavigator(null);
                        break;
                    case 14:
                        PermissionHelper.requestCamera(AppContentActivity.this);
                        break;
                    case 15:
                        currentFragment = SettingsFragment.newInstance(menu);
                        initNavigator(null);
                        break;
                    case 16:
                        UserListActivity.launchWithMode(this, UserListActivity.ListMode.LIST_AND_SEARCH);
                        finish();
                        break;
                    case 17:
                        break;
                    case 19:
                        // Expects the menu to carry a link whose id names the milestone; a null
                        // link throws, and the outer catch logs it.
                        currentFragment = MilestoneFragment.newInstance(menu.getLink().getId(), true, menu.getTitle());
                        initNavigator(null);
                        break;
                    default:
                        Toast.makeText(this, getResources().getString(R.string.menu_not_available), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.menu_not_available), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Reads the type from the current intent, which onNewIntent may have replaced. Returns null
     * when the extra is absent, and the cast fails if the extra holds some other type.
     */
    public final ScreenType getScreenType() {
        return (ScreenType) getIntent().getSerializableExtra("type_to_open_screen");
    }

    /**
     * Routes a single campaign item by its type string to a fragment or to another screen.
     * isCommunityLaunchAllowed stays true throughout, while isCommentAllowed is recomputed only
     * for the like types. Unknown types are ignored.
     */
    public final void dispatchNotificationItem(NotificationCampaignItem item) throws Exception {
        boolean isCommunityLaunchAllowed = true;
        boolean isCommentAllowed = true;
        switch (item.getType()) {
            case "social-channel":
                currentFragment = SettingsFragment.newInstance(item.getSocialChannel());
                initNavigator(null);
                break;
            case "social":
                if (!TextUtils.isEmpty(item.getSocialFeed().getNotificationType())) {
                    if (item.getSocialFeed().getNotificationType().equalsIgnoreCase("c-com")) {
                        item.getSocialFeed().setVisitUserSource(ActivityTrackorSource.NOTIFICATION.getValue());
                        // The tracking id prefers the custom id. For example, with an empty custom
                        // id and an id of 42 the feed is tagged "42", while a custom id "abc"
                        // would be used as is.
                        item.getSocialFeed().setTrackingId(!TextUtils.isEmpty(item.getCustomId()) ? item.getCustomId() : String.valueOf(item.getId()));
                        AppHelper.openComments(this, isCommunityLaunchAllowed, item.getSocialFeed());
                        finish();
                    } else if (item.getSocialFeed().getNotificationType().equalsIgnoreCase("c-like")) {
                        item.getSocialFeed().setVisitUserSource(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getSocialFeed().setTrackingId(!TextUtils.isEmpty(item.getCustomId()) ? item.getCustomId() : String.valueOf(item.getId()));
                        // Comments are allowed only when the feed's like id is not -1.
                        isCommentAllowed = item.getSocialFeed().getLikeId() != -1;
                        AppHelper.openComments(this, isCommentAllowed, item.getSocialFeed());
                        finish();
                    } else {
                        SocialFeedDataModel socialFeedDataModel = item.getSocialFeed();
                        socialFeedDataModel.setVisitUserSource(ActivityTrackorSource.NOTIFICATION.getValue());
                        socialFeedDataModel.setTrackingId(!TextUtils.isEmpty(item.getCustomId()) ? item.getCustomId() : String.valueOf(item.getId()));
                        currentFragment = SocialFeedDetailFragment.newInstance(item.getSocialFeed().getId(), socialFeedDataModel);
                        initNavigator(null);
                    }
                } else {
                    // Without a notification type the detail screen is opened by feed id alone,
                    // with no source or tracking id set.
                    currentFragment = SocialFeedDetailFragment.newInstance(item.getSocialFeed().getId());
                    initNavigator(null);
                }
                break;
            case "content":
                if (!TextUtils.isEmpty(item.getContent().getNotificationType())) {
                    // Comment and like notifications open comments and then finish. For a like,
                    // comments are allowed only when the content id is not -1.
                    if (item.getContent().getNotificationType().equalsIgnoreCase("c-com")) {
                        item.getContent().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getContent().setOriginTermId(!TextUtils.isEmpty(item.getCustomId()) ? item.getCustomId() : String.valueOf(item.getId()));
                        AppHelper.openComments(this, isCommunityLaunchAllowed, item.getContent());
                        finish();
                    } else if (item.getContent().getNotificationType().equalsIgnoreCase("c-like")) {
                        item.getContent().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getContent().setOriginTermId(!TextUtils.isEmpty(item.getCustomId()) ? item.getCustomId() : String.valueOf(item.getId()));
                        isCommentAllowed = item.getContent().getId() != -1;
                        AppHelper.openComments(this, isCommentAllowed, item.getContent());
                        finish();
                    } else if (item.getContent().getNotificationType().equalsIgnoreCase("m-com")) {
                        // The milestone variants open milestone comments without setting an
                        // origin, unlike the "c-" variants above.
                        AppHelper.openMilestoneComments(this, isCommunityLaunchAllowed, item.getContent());
                        finish();
                    } else if (item.getContent().getNotificationType().equalsIgnoreCase("m-like")) {
                        isCommentAllowed = item.getContent().getId() != -1;
                        AppHelper.openMilestoneComments(this, isCommentAllowed, item.getContent());
                        finish();
                    } else {
                        // Recognition content chooses an approval path by tag. "k-approval" marks
                        // approval as required, "k-self" hands the item off and finishes, and any
                        // other tag opens the approval screen as is.
                        if (item.getContent().getContentType() == DeepLinkHelper.ContentKind.RECOGNITION.getValue()) {
                            if (item.getContent().getNotificationType().equalsIgnoreCase("k-approval")) {
                                item.getContent().setApprovalRequired(true);
                                currentFragment = ContentDetailFragment.newInstance(item.getContent());
                            } else if (item.getContent().getNotificationType().equalsIgnoreCase("k-self")) {
                                item.getContent().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                                item.getContent().setOriginTermId(!TextUtils.isEmpty(item.getCustomId()) ? item.getCustomId() : String.valueOf(item.getId()));
                                AppHelper.openOwnContent(this, item.getContent());
                                finish();
                            } else {
                                currentFragment = ContentDetailFragment.newInstance(item.getContent());
                            }
                        } else {
                            // Content that is not a recognition gets whatever fragment AppHelper
                            // builds for its kind.
                            currentFragment = AppHelper.createContentFragment(this, item.getContent());
                        }
                        initNavigator(null);
                    }
                } else {
                    // With an empty notification type, recognition content is tagged with the
                    // notification origin and its term id and then opened in the detail screen,
                    // while other content uses the AppHelper fragment.
                    if (item.getContent().getContentType() == DeepLinkHelper.ContentKind.RECOGNITION.getValue()) {
                        if (TextUtils.isEmpty(item.getContent().getNotificationType())) {
                            item.getContent().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                            item.getContent().setOriginTermId(!TextUtils.isEmpty(item.getCustomId()) ? item.getCustomId() : String.valueOf(item.getId()));
                            currentFragment = ContentDetailFragment.newInstance(item.getContent());
                        } else {
                            item.getContent().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                            item.getContent().setOriginTermId(!TextUtils.isEmpty(item.getCustomId()) ? item.getCustomId() : String.valueOf(item.getId()));
                            AppHelper.openOwnContent(this, item.getContent());
                            finish();
                        }
                    } else {
                        currentFragment = AppHelper.createContentFragment(this, item.getContent());
                    }
                    initNavigator(null);
                }
                break;
            case "reward":
                // Milestone rewards open the milestone screen by reward id and name; every other
                // reward opens reward details by id and category.
                if (item.getReward().isMilestone()) {
                    currentFragment = MilestoneFragment.newInstanceForReward(item.getReward().getId(), item.getReward().getRewardName());
                    initNavigator(null);
                } else {
                    currentFragment = RewardDetailsFragment.newInstance(item.getReward().getId(), 0, false, item.getReward().getCategory());
                    initNavigator(null);
                }
                break;
            case "survey":
                try {
                    // Surveys take the custom id as their term id when one is set, otherwise the
                    // item id.
                    item.getSurvey().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                    item.getSurvey().setTermId(!TextUtils.isEmpty(item.getCustomId()) ? item.getCustomId() : String.valueOf(item.getId()));
                    AppHelper.openSurvey(this, item.getSurvey());
                    finish();
                } catch (Exception e) {
                    Utilities.Log(e);
                }
                break;
            case "survey-submission":
                try {
                    // A survey with a web link opens that link and finishes, with the term id
                    // always taken from the item id. Otherwise the survey, its submission and a
                    // from-notification flag are packed into arguments for the submission screen.
                    if (!TextUtils.isEmpty(item.getSurvey().getWebLink())) {
                        item.getSurvey().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getSurvey().setTermId(String.valueOf(item.getId()));
                        AppHelper.openSurveyWebLink(this, item.getSurvey());
                        finish();
                    } else {
                        Bundle args = new Bundle();
                        args.putParcelable("survey_details", item.getSurvey());
                        args.putParcelable("survey-submission", item.getSurvey().getSubmission());
                        args.putBoolean("extra_is_from_notification", true);
                        currentFragment = SurveySubmissionFragment.newInstance(args);
                        initNavigator(null);
                    }
                } catch (Exception e) {
                    Utilities.Log(e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives both the camera scan result and results from launchForResult. A result with no data
     * intent finishes only when there is no navigator or its back stack holds at most one entry.
     */
    private void handleScanResult(ActivityResult result) {
        if (result.getData() != null) {
            // The route comes from the returned data, not from the launch intent. A missing key
            // gives 0, which matches no case.
            int requestCode = result.getData().getIntExtra("activity_result_request_code", 0);

            if (result.getResultCode() == Activity.RESULT_OK) {
                // Only REQUEST_SCAN is acted on; an OK result with any other request code does
                // nothing.
                switch (requestCode) {
                    // result of the QR code scanner
                    case MediaHelper.REQUEST_SCAN:
                        if (result.getData() != null) {
                            String qrCode = result.getData().getStringExtra("qrCodeData");
                            // A scanned deep link is opened with the scan origin added, and then
                            // back is dispatched, which normally finishes this activity through
                            // the back rules.
                            if (!TextUtils.isEmpty(qrCode) && DeepLinkHelper.isDeepLink(qrCode)) {
                                String url = buildScanUrl(qrCode);
                                AppHelper.openDeepLink(this, url, "", false);
                                getOnBackPressedDispatcher().onBackPressed();
                            } else {
                                // A scanned value that is empty or is not a deep link is submitted
                                // as an answer with the scan source. contentViewModel is created
                                // only on the campaign and menu paths.
                                contentViewModel.submitAnswer(qrCode, ActivityTrackorSource.SCAN.getValue());
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
                            getOnBackPressedDispatcher().onBackPressed();
                        }
                        break;
                }
            } else {
                // A cancelled or failed result is treated as a back press.
                getOnBackPressedDispatcher().onBackPressed();
            }
        } else {
            //If back navigation stack has only one element, then activity should be finished.
            if (fragmentNavigator == null || fragmentNavigator.getBackStackSize() <= 1) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        }
    }

    /**
     * Keeps the scanned URI and adds one "origin" query parameter with the scan source value. For
     * example, a code whose query is "id=5" comes back with the query "id=5&origin=" followed by
     * that value.
     */
    public final String buildScanUrl(String qrCode) {
        Uri qrCodeUri = Uri.parse(qrCode);
        Uri.Builder builder = qrCodeUri.buildUpon();
        builder.appendQueryParameter("origin", ActivityTrackorSource.SCAN.getValue());
        return builder.toString();
    }

    @Override
    public void onPermissionGranted(int requestedAction) {
        // Only the camera request launches the camera; any other value is ignored. The static
        // permissionRequested flag is set before the launch. The camera's result comes back
        // through resultLauncher to handleScanResult.
        if (requestedAction == PermissionHelper.REQUEST_CAMERA) {
            NewPreferenceHelper.permissionRequested = true;
            AppHelper.launchCamera(this, resultLauncher);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_content_load;
    }

    @Override
    public Class<ContentViewModel> getViewModelClass() {
        return ContentViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory gets the screen type and extras of the intent that exists when the view
        // model is first requested. onNewIntent passes later extras through setArguments instead.
        return new ContentViewModelFactory(getApplication(), getScreenType(), getIntentExtras(), this);
    }

    /**
     * These hooks are left empty. Loading indicators here come from the LiveData observers, and
     * errors come from handleError or the dialog.
     */
    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public void setLoadingState(boolean isShownProgress) {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved language before any screen is chosen, so text loaded later follows the
        // preference.
        LocaleHelper.applyPreferences(this, NewPreferenceHelper.getLanguage(this));
        setOnBackPressed();
        try {
            // Fills campaignTrackId, campaignId and trackingSourceId, which choose the branch
            // below: a track id wins over a content id, which wins over the screen type checks.
            readCampaignExtras();
            if (campaignTrackId != -1) {
                // Notification and content view models and their observers must exist before the
                // load starts, because the loaded details reach the screen only through those
                // observers.
                createCampaignViewModels();
                Utilities.e("campaignId", String.valueOf(campaignTrackId));
                notificationViewModel.loadNotificationDetailsById(campaignTrackId, "");
                approvalsViewModel = new ViewModelProvider(this).get(ApprovalsViewModel.class);
                approvalsViewModel.loadApprovals(campaignTrackId, true);
            } else if (!TextUtils.isEmpty(campaignId)) {
                // Only the content-id path makes the status and navigation bars translucent; the
                // content is shown as a wish and the activity then finishes.
                Window window = getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // All three observers are attached before loadContent is called. A loaded item
                // shows the wish and finishes, and any error finishes without a message.
                observeSurveyState();
                observeTodayWish();
                observeLoadErrors();
                DeepLinkData deepLinkData = null;
                // Deep link data, when present, supplies extra parameters for the content load;
                // without it the load runs with null extras.
                if (getIntentExtras() != null && getIntentExtras().containsKey("extra_deep_link_data"))
                    deepLinkData = getIntentExtras().getParcelable("extra_deep_link_data");
                if (deepLinkData == null)
                    viewModel.loadContent(campaignId, null);
                else
                    viewModel.loadContent(campaignId, deepLinkData.getExtrasMap());
            } else if (getIntent().hasExtra("type_to_open_screen") && getIntent().getSerializableExtra("type_to_open_screen").equals(ScreenType.SURVEY_DETAILS)) {
                observeSurveyState();
                InteractionDetailsModel detailsModel = new InteractionDetailsModel();
                String deepLink = "";
                // The deep link URL defaults to an empty string when the extra is absent.
                if (getIntent().hasExtra("extra_deep_link_url"))
                    deepLink = getIntent().getStringExtra("extra_deep_link_url");
                if (getIntent().hasExtra("extra_deep_link_data")) {
                    DeepLinkData data = getIntent().getParcelableExtra("extra_deep_link_data");
                    viewModel.loadSurvey(data.getUrl(), data.getExtrasMap(), deepLink);
                } else {
                    // Without deep link data, a positive interaction id opens the survey elsewhere
                    // and finishes. A missing id gives -1, and any id of 0 or less just finishes.
                    int interactionId = getIntent().getIntExtra("SELECTED_INTERACTION_ID", -1);
                    if (interactionId > 0) {
                        detailsModel.setSelectedInteractionId(interactionId);
                        AppHelper.openSurvey(this, detailsModel);
                        finish();
                    } else {
                        finish();
                    }
                }
            } else if (getIntent().hasExtra("type_to_open_screen") && getIntent().getSerializableExtra("type_to_open_screen").equals(ScreenType.CAMPAIGN)) {
                if (getIntentExtras() != null && getIntentExtras().containsKey("extra_deep_link_data")) {
                    DeepLinkData deepLinkData = getIntentExtras().getParcelable("extra_deep_link_data");
                    // A deep link of any other type leaves the activity open with nothing loaded.
                    if (deepLinkData.getType().equalsIgnoreCase(DeepLinkHelper.ContentTypeName.Campaign.getValue())) {
                        createCampaignViewModels();
                        notificationViewModel.loadNotificationDetails(deepLinkData.getUrl(), deepLinkData.getExtrasMap());
                    }
                }
            } else if (getIntent().hasExtra("type_to_open_screen") && getIntent().getSerializableExtra("type_to_open_screen").equals(ScreenType.MENU)) {
                if (getIntentExtras() != null && getIntentExtras().containsKey("extra_deep_link_data")) {
                    DeepLinkData deepLinkData = getIntentExtras().getParcelable("extra_deep_link_data");
                    if (deepLinkData.getType().equalsIgnoreCase(DeepLinkHelper.ContentTypeName.Menu.getValue())) {
                        NotificationsViewModelFactory notificationsViewModelFactory = new NotificationsViewModelFactory(getApplication(), this);
                        notificationViewModel = new ViewModelProvider(this, notificationsViewModelFactory)
                                .get(NotificationsViewModel.class);
                        observeLoadState();
                        observeMenuChanges();
                        observeProgressVisibility();
                        observeNotificationDetails();
                        observeNotificationErrors();
                        // Content view model observers are attached because menu screens and scan
                        // answers go through contentViewModel.
                        createContentViewModel();
                        notificationViewModel.loadAppMenu(deepLinkData.getUrl());
                    }
                }
            } else {
                // Only this default path passes savedInstanceState on, so only it can bring back
                // navigator state written by onSaveInstanceState.
                currentFragment = viewModel.createFragment();
                initNavigator(savedInstanceState);
            }
        } catch (Exception e) {
            logException(e);
        }


    }

    /**
     * Writes the navigator's state into the bundle when a navigator exists. Only the default
     * onCreate path reads it back, and any failure is logged.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            try {
                if (fragmentNavigator != null) {
                    fragmentNavigator.saveState(outState);
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Any error from the generic view model closes the activity without a message.
     */
    public final void observeLoadErrors() {
        viewModel.getErrorObservable().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                finish();
            }
        });
    }

    /**
     * Wraps the single loaded item in a one-element list for the wish display and then finishes. A
     * null item still produces a list of one null entry.
     */
    public final void observeTodayWish() {
        viewModel.getContentObservable().observe(this, new Observer<Content>() {
            @Override
            public void onChanged(@Nullable Content content) {
                ArrayList<Content> list = new ArrayList<>();
                list.add(content);
                Utilities.showTodayWish(list);
                finish();
            }
        });
    }

    /**
     * Each emitted content item becomes the root of a freshly built navigator, which replaces the
     * previous one. A null item is still passed to the detail screen.
     */
    public final void observeContentUpdates() throws Exception {
        contentViewModel.getContentDetailLiveData().observe(this, new Observer<Content>() {
            @Override
            public void onChanged(@Nullable Content content) {
                try {
                    currentFragment = ContentDetailFragment.newInstance(content);
                    initNavigator(null);
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Shows the loader while content work runs and hides it when that work completes; other states
     * are ignored.
     */
    public final void observeInteractionState() {
        contentViewModel.getLoadingStateLiveData().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(@Nullable LoadingState2 loadingState) {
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

    /**
     * Content errors go to the base error handler and, unlike notification errors, do not finish
     * the activity.
     */
    public final void observeInteractionErrors() {
        contentViewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(@Nullable Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    /**
     * Creates the notification view model that loads a campaign and the content view model that
     * its items use, each with its observers. Each observer dereferences its view model, so it
     * comes after it; of them, only observeProgressVisibility checks for null.
     */
    private void createCampaignViewModels() throws Exception {
        NotificationsViewModelFactory notificationsViewModelFactory = new NotificationsViewModelFactory(getApplication(), this);
        notificationViewModel = new ViewModelProvider(this, notificationsViewModelFactory)
                .get(NotificationsViewModel.class);
        observeLoadState();
        observeProgressVisibility();
        observeNotificationDetails();
        observeNotificationErrors();
        createContentViewModel();
    }

    /** Creates the content view model, which a campaign's items and a scan result use, with its observers. */
    private void createContentViewModel() throws Exception {
        contentViewModel = new ViewModelProvider(this).get(ContentViewModel2.class);
        observeContentUpdates();
        observeInteractionState();
        observeInteractionErrors();
    }

    /**
     * Drives the loader for notification loads. A completed survey load also finishes the
     * activity, while a plain completed load only hides the loader.
     */
    private void observeLoadState() {
        notificationViewModel.getLoadingState().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(@Nullable LoadingState2 loadingState) {
                if (loadingState != null) {
                    switch (loadingState) {
                        case LOADING:
                            setupLoaderHelper();
                            break;
                        case LOADING_COMPLETED:
                            hideLoader();
                            break;
                        case SURVEY_LOADING:
                            setupLoaderHelper();
                            break;
                        case SURVEY_LOADING_COMPLETED:

                            hideLoader();
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }


    /**
     * Drives the loader for the generic view model. On the survey details path a completed load
     * finishes the activity and still hides the loader, because the rest of the branch runs after
     * finish is called.
     */
    public final void observeSurveyState() {
        viewModel.getLoadingState().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(@Nullable LoadingState2 loadingState) {
                if (loadingState != null) {
                    switch (loadingState) {
                        case LOADING:
                            setupLoaderHelper();
                            break;
                        case LOADING_COMPLETED:
                            if (getIntent().hasExtra("type_to_open_screen") && getIntent().getSerializableExtra("type_to_open_screen").equals(ScreenType.SURVEY_DETAILS)) {
                                finish();
                            }
                            hideLoader();
                            break;
                        case SURVEY_LOADING:
                            setupLoaderHelper();
                            break;
                        case SURVEY_LOADING_COMPLETED:
                            hideLoader();
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Each non-null menu is opened through openMenu, and failures are logged.
     */
    public final void observeMenuChanges() {
        notificationViewModel.getAppMenu().observe(this, new Observer<AppMenu>() {
            @Override
            public void onChanged(@Nullable AppMenu menu) {
                if (menu != null) {
                    try {
                        openMenu(menu);
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    /**
     * Chooses what to show from the loaded details. A single action with no items dispatches that
     * action, and a single item with no actions dispatches that item. Any other mix opens the
     * campaign detail list, but only when the screen type is CAMPAIGN. For example, two items on a
     * campaign deep link open the list; the same two items on the track id path, where the type is
     * not CAMPAIGN, show nothing.
     */
    public final void observeNotificationDetails() {
        notificationViewModel.getNotificationDetails().observe(this, new Observer<NotificationDetails>() {
            @Override
            public void onChanged(@Nullable NotificationDetails details) {
                if (details != null) {
                    try {
                        // With neither actions nor items there is nothing to show, and the
                        // activity stays open.
                        if (details.getActions() == null && details.getItems() == null) {
                            return;
                        }
                        if (details.getActions() != null && details.getActions().size() == 1 && details.getItems() == null) {
                            dispatchNotificationAction(details.getActions().get(0));
                        } else if (details.getItems() != null && details.getItems().size() == 1 && details.getActions() == null) {
                            dispatchNotificationItem(details.getItems().get(0));
                        } else if (getIntent().hasExtra("type_to_open_screen") && getIntent().getSerializableExtra("type_to_open_screen").equals(ScreenType.CAMPAIGN)) {
                            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_deep_link_data")) {
                                DeepLinkData deepLinkData = getIntent().getExtras().getParcelable("extra_deep_link_data");
                                if (deepLinkData.getType().equalsIgnoreCase(DeepLinkHelper.ContentTypeName.Campaign.getValue())) {
                                    // A campaign deep link opens the list with the model's cursor
                                    // and more-details flag, so the list can page further from the
                                    // same point.
                                    currentFragment = NotificationDetailFragment.newInstanceForDeepLink(notificationViewModel.getCursor(), deepLinkData, notificationViewModel.isHasMoreDetails(), details);
                                    initNavigator(null);
                                }
                            } else {
                                // Without deep link data the list is keyed by the tracking source
                                // id and the campaign track id.
                                currentFragment = NotificationDetailFragment.newInstance(trackingSourceId, campaignTrackId, notificationViewModel.isHasMoreDetails(), details);
                                initNavigator(null);
                            }
                        }
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    /**
     * On the menu and campaign paths, an unauthorized response goes to handleUnauthorized, and any
     * other error is shown in a dialog whose OK finishes the activity. Every other path hands the
     * error to handleError and finishes at once.
     */
    public final void observeNotificationErrors() {
        notificationViewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(@Nullable Throwable throwable) {
                try {
                    if (getIntent() != null && getIntent().hasExtra("type_to_open_screen") &&
                            (getIntent().getSerializableExtra("type_to_open_screen").equals(ScreenType.MENU)
                                    || getIntent().getSerializableExtra("type_to_open_screen").equals(ScreenType.CAMPAIGN))) {
                        // The 401 check looks at the throwable itself; a 401 wrapped inside a
                        // WrappedException is handled as a normal error message.
                        if (throwable instanceof HttpException && ((HttpException) throwable).code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            handleUnauthorized();
                            return;
                        }
                        String[] errors = null;
                        // A wrapped HTTP error is unwrapped, so its message comes from the
                        // response. Other wrapped errors, or a failure while unwrapping, fall back
                        // to the wrapper.
                        if (throwable instanceof WrappedException) {
                            try {
                                if (throwable.getCause() instanceof HttpException) {
                                    HttpException ex = (HttpException) throwable.getCause();
                                    errors = LocaleHelper.getErrorStrings(AppContentActivity.this, ex);
                                } else {
                                    errors = LocaleHelper.getErrorStrings(AppContentActivity.this, throwable);
                                }
                            } catch (Exception e) {
                                errors = LocaleHelper.getErrorStrings(AppContentActivity.this, throwable);
                            }
                        } else {
                            errors = LocaleHelper.getErrorStrings(AppContentActivity.this, throwable);
                        }

                        // The second string is preferred and the first string is the fallback. For
                        // example, the pair {"Error", ""} shows "Error", while null or both empty
                        // shows an empty message.
                        String errorMsg = "";
                        if (errors != null && !TextUtils.isEmpty(errors[1])) {
                            errorMsg = errors[1];
                        } else if (errors != null && !TextUtils.isEmpty(errors[0])) {
                            errorMsg = errors[0];
                        }
                        // Only the positive button does anything; it finishes the activity.
                        Dialog dialog = new CommonAlertDialog(AppContentActivity.this, new AlertCallback() {
                            @Override
                            public void onPositiveClick() {
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        }, new CommonAlertModel(AppContentActivity.this.getString(R.string.alert), "" + errorMsg, getString(R.string.ok), ""));
                        dialog.getWindow().setBackgroundDrawable(AppContentActivity.this.getResources().getDrawable(R.drawable.rounded_corner_for_dialog));
                        dialog.show();
                    } else {
                        handleError(throwable);
                        finish();
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Shows the base activity's progress bar while an action loads and hides it when the action
     * completes, guarding against a null model and a null bar.
     */
    public final void observeProgressVisibility() {
        if (notificationViewModel != null) {
            notificationViewModel.getActionLoadingState()
                    .observe(this, new Observer<LoadingState2>() {
                        @Override
                        public void onChanged(@Nullable LoadingState2 loadingState) {
                            if (loadingState != null) {
                                try {
                                    switch (loadingState) {
                                        case LOADING:
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.VISIBLE);
                                            }
                                            break;
                                        case LOADING_COMPLETED:
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                        }
                    });
        }


    }

    /**
     * Reads the current intent on every call, so after setIntent it returns the new extras, or
     * null when there are none.
     */
    private Bundle getIntentExtras() {
        return getIntent().getExtras();
    }

    /**
     * A missing track id leaves -1, a missing "extra_id" leaves campaignId null, and
     * trackingSourceId is set only when the tracking data carries tracking info. Failures in the
     * tracking part are logged, so the ids read before it are kept.
     */
    private void readCampaignExtras() throws Exception {
        if (getIntentExtras() != null) {
            campaignTrackId = getIntentExtras().getInt("extra_campaign_track_id", -1);
            campaignId = getIntentExtras().getString("extra_id");
        }
        try {
            if (getIntentExtras() != null && getIntentExtras().containsKey("extra_campaign_data")) {
                CampaignTrackingData trackingData = getIntentExtras().getParcelable("extra_campaign_data");
                if (trackingData != null && trackingData.getTrackingInfo() != null) {
                    trackingSourceId = trackingData.getTrackingInfo().getSourceId();
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Makes the chat list the root fragment and rebuilds the navigator around it.
     */
    public final void showChatListing() throws Exception {
        currentFragment = ChatListingFragment.Companion.newInstance();
        initNavigator(null);
    }

    /**
     * Shows the menu's content list filtered by kind, which callers pass as a ContentKind value
     * such as Event or Post.
     */
    public final void showMenuFragment(AppMenu menu, Integer kind) throws Exception {
        currentFragment = ContentListFragment.newInstanceForMenu(menu, kind);
        initNavigator(null);
    }

    /**
     * Builds a new navigator on the fragment container each time, replacing any earlier one
     * together with its history. It is set up with animations, this host, an error listener that
     * logs, slide transitions and a back stack limit of one.
     */
    public final void initNavigator(Bundle savedInstanceState) {
        fragmentNavigator = new FragmentNavigator(getSupportFragmentManager(), R.id.framelayout_fragment_container);
        fragmentNavigator.setAnimated(true);
        fragmentNavigator.setHost(this);
        fragmentNavigator.setErrorListener(new NavigationErrorListener() {
            @Override
            public void onError(String tag, Throwable e) {
                logException(e);
            }
        });
        FragmentTransitions transitions = FragmentTransitions.DEFAULT.builder().setAnimations(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left,
                R.anim.slide_in_from_left,
                R.anim.slide_out_to_right).build();
        fragmentNavigator.setTransitions(transitions);
        fragmentNavigator.setBackStackLimit(1);
        // Index 0 is the only one used. getFragment returns currentFragment for any index, so this
        // shows the current root, and savedInstanceState, non-null only on the default onCreate
        // path, is passed so the navigator can use state written by saveState.
        fragmentNavigator.showFragment(0, savedInstanceState);
    }
}
