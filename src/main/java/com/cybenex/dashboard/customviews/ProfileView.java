/*
 * A profile panel for the dashboard, built as a RelativeLayout. It inflates the profile layout,
 * shows the signed-in user's header, points and a list of option rows, and sends each row's tap to
 * another screen or dialog. The constructor calls init, which binds the views, applies theme
 * colors, asks for the cached user and then registers LiveData observers on an activity-scoped
 * UserProfileViewModel and on the DashboardActivity's own view model. User data arrives from those
 * observers, from a local user-edit broadcast and from stored preferences, and flows into
 * applyUserData or setProfileTopData. Those methods decide row visibility from app permissions,
 * reward settings and admin status. Language changes and account termination go through the view
 * model and come back through observers that update preferences, the locale or show a dialog.
 */
package com.cybenex.dashboard.customviews;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.cybenex.app.activities.ChangePasswordActivity;
import com.cybenex.app.model.RequestKeyModel;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.UserData;
import com.cybenex.common.activities.AdminManageActivity;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.activities.EarnPointsDetail;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyleRewardLabel;
import com.cybenex.dashboard.viewmodels.UserProfileViewModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.models.Language;
import com.cybenex.users.activities.LeaderboardListActivity;
import com.cybenex.util.Utilities;

import androidx.core.app.NotificationManagerCompat;

import app.account.LogoutCallback;
import app.account.LogoutTask;

import app.helpers.AppHelper;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import app.filter.CommonAlertDialog;

import app.upload.DeviceInfo;

import languagedialog.LanguageDialog;

import callbacks.AlertCallback;

import theme.ThemeUtils;

import locale.LocaleHelper;

import languagelisteners.LanguageChangeListener;

import utils.AppLocale;

import analytics.AnalyticsViewModel;

import ui.support.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ProfileView extends RelativeLayout implements View.OnClickListener, LanguageChangeListener {

    /**
     * Must be a DashboardActivity, because getActivity and init both cast it to that type; any
     * other context fails with ClassCastException.
     */
    public Context context;
    public ImageView optionsIcon;
    public CustomProfileOptionsView referOption, changePasswordOption, accountTerminationOption, configureNotificationsOption, languagesOption, authDisplayOption, aboutOption, termsOption;
    public CustomProfileOptionsView yourPostsOption, leaderboardOption, myTeamOption, bookmarksOption, recognitionsOption, documentsOption, claimedRewardsOption, approvalsOption;
    public TextView nameText, designationText, pointsValueText, earnPointsText, versionText, usdText, pointsTitleText;
    public UserProfileImageView profileImage;
    public CustomProfileOptionsView hubRewardsOption;
    public CustomProfileOptionsView tangoRewardsOption;
    public RelativeLayout pointsLayout, headerContainer;
    public CardView pointsCard;
    public RelativeLayout logoutLayout, titleContainer;
    public LinearLayout profileLayout, profileLoader, referLayout, adminOptionLayout;
    /**
     * The same list object for the life of the view. It is created once in bindViews, cleared and
     * refilled by observeLanguages, handed to LanguageDialog and captured by reference in
     * observeLanguageChange, so it must not be reassigned.
     */
    public ArrayList<Language> languages;
    public Language selectedLanguage;
    /**
     * Activity-scoped: ViewModelProvider on the DashboardActivity returns the same
     * UserProfileViewModel instance to every caller in that activity and keeps it across
     * configuration changes.
     */
    public UserProfileViewModel dashboardViewModel;
    public LinearLayout pointsParentLayout;
    public ImageView loadingImage;
    /**
     * Taken from loadingImage's background in bindViews. observeLoadingState starts and stops it,
     * and tintLoadingAnimation recolors its frames.
     */
    public AnimationDrawable loadingAnimation;

    /**
     * Holds the last non-null user passed to applyUserData. onClick reads its id and name, so it
     * stays null until a profile has been applied, and rows that null-check it do nothing before
     * then.
     */
    public UserData userData;
    public AnalyticsViewModel analyticsViewModel;
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Fetched again from AppHelper on each applyUserData call and used to pick the reward labels.
     */
    public AppStyle appStyle;

    /**
     * Refreshes the profile when another screen reports an edited user.
     */
    public final BroadcastReceiver userEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose int extra equals 108 are handled; a missing extra reads as -1
            // and is ignored. The receiver's filter action is the same string literal as this
            // extra's key.
            if (intent.getIntExtra("extra_user_edit_action", -1) == 108) {
                try {
                    // If the extra holds another type, this assignment throws, and the catch below
                    // logs it instead of letting the broadcast crash the app.
                    UserData editedUser = intent.getParcelableExtra("extra_user");
                    if (editedUser != null) {
                        // Passes false for isFromProfile, so applyUserData also clears the
                        // is_initial_start preference.
                        updateProfile(editedUser, false);
                    }
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        }
    };

    public ProfileView(Context context) {
        super(context);
        // The context is stored before init, which reads it to reach the activity and inflate the
        // layout.
        this.setContext(context);
        init();
    }

    /**
     * Retrieves current context as DashboardActivity.
     */
    private DashboardActivity getActivity() {
        // Unchecked cast: a context that is not a DashboardActivity throws ClassCastException
        // here, and callers use this method without checking first.
        return (DashboardActivity) context;
    }

    /**
     * Gets DashboardViewModel and observes theme/dark mode changes.
     * Reapplies colors automatically when change event emitted.
     */
    private void getDashboardViewModelAndObserve() {
        try {
            // Observes the DashboardActivity's own view model, not the profile one. Only a true
            // value reloads the theme and recolors the header views; false and null are ignored.
            if (getActivity() instanceof DashboardActivity && getActivity().getDashboardViewModel() != null) {
                getActivity().getDashboardViewModel().getRefreshing().observe(getActivity(), refreshing -> {
                    if (refreshing != null && refreshing) {
                        try {
                            // Theme values are reloaded before applyThemeColors reads them, so the
                            // header takes the new colors in the same pass.
                            ThemeUtils.reloadTheme(context);
                            applyThemeColors();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Stores the given context.
     * Throws NullPointerException if context is null.
     */
    private void setContext(Context context) throws NullPointerException {
        // Fails fast with NullPointerException for a null context, before any field is set.
        Objects.requireNonNull(context);
        try {
            this.context = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the constructor once the context is stored. Its steps run in dependency order:
     * view model, locale, inflation, binding, colors, then the observers.
     */
    public void init() {
        // Requires the DashboardActivity context; the provider ties the view model to that
        // activity's lifecycle.
        dashboardViewModel = new ViewModelProvider(
                ((DashboardActivity) context)
        ).get(UserProfileViewModel.class);

        // Runs before inflation, so any locale it sets is already in effect when the layout's text
        // resources are resolved.
        LocaleHelper.applyLocale(context, NewPreferenceHelper.getSavedLocale(context));

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated without a parent and then added as the only child, so this view's MATCH_PARENT
        // params frame the whole inflated tree.
        View rootView = View.inflate(context, LayoutIds.fragment_profile, null);
        this.addView(rootView);
        try {
            // Views must be bound before the color, cache and observer steps below, because they
            // all use the bound fields. An exception anywhere in this block skips every step after
            // it.
            bindViews(rootView);
            getDashboardViewModelAndObserve();
            applyThemeColors();

            // Cached-user loading is requested before the observers are registered. LiveData still
            // delivers its latest value to observers that are added later.
            dashboardViewModel.loadCachedUser(getActivity());

            // Seeds the referral and change-password rows from the stored AppHub. observeAppHub
            // overrides them later when the activity's hub LiveData emits.
            setAppReferral(NewPreferenceHelper.getAppHub(getActivity()));
            setChangePassword(NewPreferenceHelper.getAppHub(getActivity()));

            // Each observe call is tied to the activity lifecycle, so updates stop when the
            // activity is destroyed. Some of these share one LiveData: observeDashboardErrors and
            // observeProfileLoadError both watch getErrors, and observeUserDataRefresh and
            // observeUserDataUpdate both watch getUserLiveData. Each emission therefore runs both
            // handlers.
            observeLoadingState();
            observeDashboardErrors();
            observeProfileLoadError();
            observeLanguageError();
            // observeAppHub declares Exception; the surrounding try absorbs it.
            observeAppHub();
            observeUserDataRefresh();
            observeUserDataUpdate();
            observeLanguages();
            // Must follow bindViews, because it captures the languages list reference created
            // there.
            observeLanguageChange();
            observeAccountTerminationResult();

            showAppVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Binds all XML views, sets listeners & initial default visibilities.
     */
    public void bindViews(View rootView) {
        // With a null activity or root view nothing is bound and every view field stays null, so
        // the later steps in init throw inside its try.
        if (getActivity() != null && rootView != null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            // Registered here and registered again on attach; onDetachedFromWindow removes it.
            localBroadcastManager.registerReceiver(userEditReceiver, new IntentFilter("extra_user_edit_action"));
            titleContainer = rootView.findViewById(IdRes.ll_title_container);
            // Uses the same id as titleContainer, so both fields point to one view. That view gets
            // the header color, and a tap on it opens the user details screen.
            headerContainer = rootView.findViewById(IdRes.ll_title_container);
            pointsLayout = rootView.findViewById(IdRes.rlParentPoint);
            pointsCard = rootView.findViewById(IdRes.cvPointBalance);
            languages = new ArrayList<>();
            profileLayout = rootView.findViewById(IdRes.llMyProfile);
            optionsIcon = rootView.findViewById(IdRes.ivOptionsRightIcon);
            profileLoader = rootView.findViewById(IdRes.llProfileLoader);

            nameText = rootView.findViewById(IdRes.tvProfileName);
            designationText = rootView.findViewById(IdRes.tvProfileDesignation);
            profileImage = rootView.findViewById(IdRes.ivProfileImage);
            // Each listener is wrapped in DebouncedClickListener and forwards to onClick, which
            // tells the clicked view apart by reference comparison with these fields.
            profileImage.setOnClickListener(new DebouncedClickListener(this));
            nameText.setOnClickListener(new DebouncedClickListener(this));
            designationText.setOnClickListener(new DebouncedClickListener(this));

            pointsValueText = rootView.findViewById(IdRes.tvPointsBalanceValue);

            earnPointsText = rootView.findViewById(IdRes.tvHwEarnPt);
            usdText = rootView.findViewById(IdRes.tvPtUSD);
            pointsTitleText = rootView.findViewById(IdRes.tvPointsBalanceTitle);

            CustomProfileOptionsView earnedBadgesOption = rootView.findViewById(IdRes.llEarnedBadges);
            // The earned badges and show help rows are hidden here and never shown again, yet they
            // still get click listeners. onClick has no branch for them, so a tap only closes the
            // drawer.
            earnedBadgesOption.setVisibility(GONE);
            yourPostsOption = rootView.findViewById(IdRes.llYourPosts);
            claimedRewardsOption = rootView.findViewById(IdRes.llClaimedRewards);
            recognitionsOption = rootView.findViewById(IdRes.llYourRecognitions);
            approvalsOption = rootView.findViewById(IdRes.llYourApprovals);
            documentsOption = rootView.findViewById(IdRes.llYourDocuments);
            hubRewardsOption = rootView.findViewById(IdRes.llHubRewards);
            tangoRewardsOption = rootView.findViewById(IdRes.llTangoRewards);
            leaderboardOption = rootView.findViewById(IdRes.llMyLeaderboard);
            myTeamOption = rootView.findViewById(IdRes.llMyTeam);
            pointsParentLayout = rootView.findViewById(IdRes.llPointsPArent);
            logoutLayout = rootView.findViewById(IdRes.rlLogout);
            languagesOption = rootView.findViewById(IdRes.llLanguages);
            configureNotificationsOption = rootView.findViewById(IdRes.llConfigureNotifications);
            authDisplayOption = rootView.findViewById(IdRes.authDisplay);
            // Hidden by default; applyUserData shows it, together with the admin row, only for
            // admin users.
            authDisplayOption.setVisibility(GONE);
            changePasswordOption = rootView.findViewById(IdRes.llChangePassword);
            CustomProfileOptionsView showHelpOption = rootView.findViewById(IdRes.llShowHelp);
            showHelpOption.setVisibility(GONE);
            versionText = rootView.findViewById(IdRes.tvVersion);
            termsOption = rootView.findViewById(IdRes.llTermsOfService);
            aboutOption = rootView.findViewById(IdRes.llAboutApp);
            referOption = rootView.findViewById(IdRes.llReferAndEarn);

            referLayout = rootView.findViewById(IdRes.llRefer);
            adminOptionLayout = rootView.findViewById(IdRes.rlAdminOption);
            // Stays hidden until applyUserData finds an admin user.
            adminOptionLayout.setVisibility(GONE);

            bookmarksOption = rootView.findViewById(IdRes.llMyBookmarks);
            accountTerminationOption = rootView.findViewById(IdRes.llAccountTermination);


            loadingImage = rootView.findViewById(IdRes.ivLoading);
            // The background must be an AnimationDrawable for the cast below. tintLoadingAnimation
            // needs loadingAnimation to be set, so it runs after the cast.
            loadingImage.setBackgroundResource(DrawableRes.loading_animation);
            loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
            tintLoadingAnimation();

            // Set OnClickListener
            earnedBadgesOption.setOnClickListener(new DebouncedClickListener(this));
            yourPostsOption.setOnClickListener(new DebouncedClickListener(this));
            claimedRewardsOption.setOnClickListener(new DebouncedClickListener(this));
            recognitionsOption.setOnClickListener(new DebouncedClickListener(this));
            approvalsOption.setOnClickListener(new DebouncedClickListener(this));
            documentsOption.setOnClickListener(new DebouncedClickListener(this));
            hubRewardsOption.setOnClickListener(new DebouncedClickListener(this));
            tangoRewardsOption.setOnClickListener(new DebouncedClickListener(this));
            earnPointsText.setOnClickListener(new DebouncedClickListener(this));
            leaderboardOption.setOnClickListener(new DebouncedClickListener(this));
            myTeamOption.setOnClickListener(new DebouncedClickListener(this));
            bookmarksOption.setOnClickListener(new DebouncedClickListener(this));
            accountTerminationOption.setOnClickListener(new DebouncedClickListener(this));
            logoutLayout.setOnClickListener(new DebouncedClickListener(this));
            languagesOption.setOnClickListener(new DebouncedClickListener(this));
            configureNotificationsOption.setOnClickListener(new DebouncedClickListener(this));
            authDisplayOption.setOnClickListener(new DebouncedClickListener(this));
            changePasswordOption.setOnClickListener(new DebouncedClickListener(this));
            showHelpOption.setOnClickListener(new DebouncedClickListener(this));
            versionText.setOnClickListener(new DebouncedClickListener(this));

            try {
                UserData userData = NewPreferenceHelper.getUserData(getActivity());
                if (userData != null) {
                    // A user whose name is Demo, ignoring case, does not see the terms row. A null
                    // user name throws here and is only logged, so the row stays visible.
                    if (userData.getUserName().equalsIgnoreCase("Demo")) {
                        termsOption.setVisibility(GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            termsOption.setOnClickListener(new DebouncedClickListener(this));
            aboutOption.setOnClickListener(new DebouncedClickListener(this));
            referLayout.setOnClickListener(new DebouncedClickListener(this));
            adminOptionLayout.setOnClickListener(new DebouncedClickListener(this));

            headerContainer.setOnClickListener(new DebouncedClickListener(this));

            // The shared analytics view model; showLogoutDialog uses it to record the exit event.
            analyticsViewModel = new ViewModelProvider(getActivity()).get(AnalyticsViewModel.class);


            // Sets the first notification-row state and marks only the disabled case.
            // applyUserData and updateNotificationOption refresh it later.
            if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                configureNotificationsOption.setTitle(getResources().getString(StringIds.enable_notification));
                configureNotificationsOption.setErrorMessage(getResources().getString(StringIds.enable_notification_settings_msg));
            }
        }
    }

    /**
     * Applies theme/dark-mode colors dynamically.
     */
    public void applyThemeColors() {
        try {
            // Each view is null-checked because this also runs from the theme observer and after
            // bindViews may have returned early. designationText takes both the header background
            // and the header text color.
            if (titleContainer != null) {
                titleContainer.setBackgroundColor(ThemeUtils.getHeaderColor(context));
            }
            if (designationText != null) {
                designationText.setBackgroundColor(ThemeUtils.getHeaderColor(context));
            }
            if (nameText != null) {
                nameText.setTextColor(ThemeUtils.getHeaderTextColor(context));
            }
            if (optionsIcon != null) {
                optionsIcon.setColorFilter(ThemeUtils.getHeaderTextColor(context));
            }
            if (designationText != null) {
                designationText.setTextColor(ThemeUtils.getHeaderTextColor(context));
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Subscribes to UserDataUpdate LiveData.
     * Updates UI safely when user data updates complete.
     */
    public final void observeUserDataUpdate() {
        // Passes true for isFromProfile, so unlike observeUserDataRefresh this path leaves the
        // is_initial_start flag as it is. Each emission is saved to preferences, and then the
        // language flags are synced to the current code again.
        dashboardViewModel.getUserLiveData().observe(getActivity(), userData -> {
            if (userData != null) {
                try {
                    ProfileView.this.updateProfile(userData, true);
                    NewPreferenceHelper.saveUserData(getActivity(), userData);

                    if (languages != null && !languages.isEmpty()) {
                        for (Language la : languages) {
                            // Marks exactly the languages whose code matches
                            // NewPreferenceHelper.languageCode, ignoring case. A language with a
                            // null code throws, and the error is logged.
                            la.setSelected(la.getCode().equalsIgnoreCase(NewPreferenceHelper.languageCode));
                        }
                    }
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        });
    }

    /**
     * Observes dashboard general errors.
     * No UI change is made for them.
     */
    public final void observeDashboardErrors() {
        dashboardViewModel.getErrors().observe(getActivity(), throwable -> {
        });
    }

    /**
     * Subscribes to profile loading error.
     * Loads fallback profile from SharedPreference.
     */
    public final void observeProfileLoadError() {
        dashboardViewModel.getErrors().observe(getActivity(), throwable -> {
            try {
                // On any error from getErrors the header is drawn again from the stored user. A
                // null stored user leaves the header unchanged, because setProfileTopData ignores
                // null.
                UserData userData = NewPreferenceHelper.getUserData(getActivity());
                updateProfileTopData(userData);
            } catch (Exception e) {
                Utilities.Log(e);
            }
        });
    }

    /**
     * Observes AppHub LiveData.
     * Updates referral & change-password support accordingly.
     */
    public final void observeAppHub() throws Exception {
        // The unbraced if guards the whole observe call. Without a dashboard view model no hub
        // updates arrive, and the rows keep the values seeded in init.
        if (getActivity() != null && getActivity() instanceof DashboardActivity && getActivity().getDashboardViewModel() != null)
            getActivity().getDashboardViewModel().getHub().observe(getActivity(), new androidx.lifecycle.Observer<AppHub>() {
                @Override
                public void onChanged(AppHub appHub) {
                    if (appHub != null) {
                        try {
                            ProfileView.this.setAppReferral(appHub);
                            setChangePassword(appHub);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                    }
                }
            });
    }

    /**
     * Updates referral UI visibility & labels.
     */
    private void setAppReferral(AppHub appHub) {
        try {
            // Both rows show only when the hub enables referral and the refer_and_earn string is
            // non-empty. Every other case, including a null hub, hides both rows.
            if (appHub != null && appHub.isReferralEnabled()) {
                String referAndEarn = getActivity().getString(StringIds.refer_and_earn);
                if (!TextUtils.isEmpty(referAndEarn)) {
                    referLayout.setVisibility(VISIBLE);
                    referOption.setVisibility(VISIBLE);
                    referOption.setTitle(referAndEarn);
                } else {
                    referLayout.setVisibility(GONE);
                    referOption.setVisibility(GONE);
                }
            } else {
                referLayout.setVisibility(GONE);
                referOption.setVisibility(GONE);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Observes loading state for animation start/stop.
     */
    public final void observeLoadingState() {
        dashboardViewModel.getLoadingState().observe(getActivity(), loadingState -> {
            if (loadingState != null) {
                try {
                    // States other than LOADING and LOADING_COMPLETED leave the loader unchanged.
                    switch (loadingState) {
                        case LOADING:
                            // Show loading view
                            profileLoader.setVisibility(VISIBLE);
                            loadingImage.setVisibility(VISIBLE);
                            loadingAnimation.start();
                            break;

                        case LOADING_COMPLETED:
                            // Hide loading view
                            profileLoader.setVisibility(GONE);
                            loadingImage.setVisibility(GONE);
                            loadingAnimation.stop();
                            break;

                    }
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        });
    }

    /**
     * Tints the loading animation frames with the theme color.
     */
    public final void tintLoadingAnimation() {
        // The header color drives the tint. When it equals the exact color parsed here, the header
        // text color is used instead.
        int tintColor = ThemeUtils.getHeaderColor(getContext());
        if (tintColor == Color.parseColor("#E5E9EC")) {
            tintColor = ThemeUtils.getHeaderTextColor(getContext());
        }


        // No tint is applied when the chosen color is -1. Frames 0 to 4 are tinted one by one, so
        // the animation needs at least five frames. SRC_IN keeps each frame's shape and replaces
        // its color.
        if (tintColor != -1) {
            loadingAnimation.getFrame(0).setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            loadingAnimation.getFrame(1).setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            loadingAnimation.getFrame(2).setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            loadingAnimation.getFrame(3).setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            loadingAnimation.getFrame(4).setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Observes language error state and resets selection.
     */
    public final void observeLanguageError() {
        dashboardViewModel.getAlertErrorLiveData().observe(getActivity(), new androidx.lifecycle.Observer<Throwable>() {

            @Override
            public void onChanged(Throwable throwable) {
                try {
                    // Puts the flags back to the saved language code, which undoes the selection
                    // made in onLanguageSelected, and then shows a generic error toast. Only a
                    // missing resource is caught here.
                    if (languages != null && !languages.isEmpty()) {
                        for (Language l : languages) {
                            if (l.getCode().equalsIgnoreCase(NewPreferenceHelper.languageCode)) {
                                l.setSelected(true);
                            } else {
                                l.setSelected(false);
                            }
                        }
                    }
                    Toast.makeText(getActivity(), getResources().getString(StringIds.something_went_wrong), Toast.LENGTH_LONG).show();
                } catch (Resources.NotFoundException e) {
                    Utilities.Log(e);
                }

            }
        });
    }

    /**
     * Handles visibility-based behavior for profile load.
     */
    public void handleVisibility(boolean isInvisible) {
        // Runs each time the view becomes visible. It tints the loader again for the current
        // theme, reloads the selected user unless the stored selected id is -1, and requests
        // languages only when the view model reports them pending. Hiding the view does nothing.
        if (!isInvisible) {
            tintLoadingAnimation();
            if (NewPreferenceHelper.getSelectedUserId(getActivity()) != -1) {
                dashboardViewModel.loadUserById(NewPreferenceHelper.getSelectedUserId(getActivity()));
            }
            if (dashboardViewModel.getLanguagesPending()) {
                dashboardViewModel.loadLanguages();
            }
        }
    }

    /**
     * Subscribes to language list.
     * Shows Language option only when multiple languages exist.
     */
    public final void observeLanguages() {
        dashboardViewModel.getLanguages().observe(getActivity(), new androidx.lifecycle.Observer<List<Language>>() {
            @Override
            public void onChanged(List<Language> languageList) {
                if (languageList != null) {
                    try {
                        // Needs at least two languages. With one language the row is hidden and
                        // the cached list is left unchanged; with two or more, the list contents
                        // are replaced after the language matching the saved code is flagged. Both
                        // branches give the notification row the configure_notification title.
                        if (!languageList.isEmpty() && languageList.size() > 1) {
                            languagesOption.setVisibility(VISIBLE);
                            configureNotificationsOption.setTitle(getResources().getString(StringIds.configure_notification));
                            // The list is cleared and refilled rather than reassigned, so the
                            // references held by observeLanguageChange and LanguageDialog see the
                            // new items.
                            languages.clear();
                            for (Language l : languageList) {
                                l.setSelected(l.getCode().equalsIgnoreCase(NewPreferenceHelper.languageCode));
                            }
                            languages.addAll(languageList);
                        } else {
                            configureNotificationsOption.setTitle(getResources().getString(StringIds.configure_notification));
                            languagesOption.setVisibility(GONE);
                        }
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }
            }
        });
    }

    /**
     * Observes LoadUserDataLiveData refresh.
     * Updates cached profile & language selection.
     */
    public final void observeUserDataRefresh() {
        dashboardViewModel.getUserLiveData().observe(getActivity(), userData -> {
            if (userData != null) {
                try {
                    // Passes false, so applyUserData also writes is_initial_start as false after
                    // its language check.
                    updateProfile(userData, false);
                    NewPreferenceHelper.saveUserData(getActivity(), userData);

                    if (languages != null && !languages.isEmpty()) {
                        for (Language la : languages) {
                            la.setSelected(la.getCode().equalsIgnoreCase(NewPreferenceHelper.languageCode));
                        }
                    }
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        });
    }

    /**
     * Observes language change result.
     * Saves the language and finishes the activity so the new locale is applied.
     */
    public final void observeLanguageChange() {
        // Captures the list object now. The reference stays valid because observeLanguages only
        // clears and refills the list.
        ArrayList<Language> languageList = languages;
        dashboardViewModel.getProfileLiveData().observe(getActivity(), userData -> {
            if (userData != null) {
                try {
                    // The code no is changed to nn on the returned user, on each listed language
                    // and on the stored user, so all the comparisons below use one code.
                    if (!TextUtils.isEmpty(userData.getLanguage()) && userData.getLanguage().equalsIgnoreCase("no")) {
                        userData.setLanguage("nn");
                    }

                    if (languageList != null && !languageList.isEmpty()) {
                        for (Language l : languageList) {
                            if (l.getCode().equalsIgnoreCase("no")) {
                                l.setCode("nn");
                            }
                            // Only the languages matching the returned user's language end up
                            // selected.
                            l.setSelected(l.getCode().equalsIgnoreCase(userData.getLanguage()));
                        }
                    }
                    // Only the stored user's language is replaced; its other stored fields are
                    // kept. Without a stored user nothing is saved and the activity stays open.
                    UserData loggedInUser = NewPreferenceHelper.getUserData(getActivity());
                    if (loggedInUser != null) {

                        if (!TextUtils.isEmpty(loggedInUser.getLanguage()) && loggedInUser.getLanguage().equalsIgnoreCase("no")) {
                            loggedInUser.setLanguage("nn");
                        }

                        loggedInUser.setLanguage(userData.getLanguage());

                        NewPreferenceHelper.saveUserData(getActivity(), loggedInUser);
                        // The preference, the in-memory code and AppLocale.languageId all get the
                        // same value before the locale is built from it.
                        NewPreferenceHelper.saveLanguage(getActivity(), userData.getLanguage());
                        AppLocale.languageId = NewPreferenceHelper.languageCode = userData.getLanguage();

                        String languageToLoad = NewPreferenceHelper.languageCode;
                        // Sets the JVM default locale and pushes a configuration with that locale
                        // to the resources. It then flags the change through LocaleHelper before
                        // the activity is finished.
                        Locale locale = new Locale(languageToLoad);
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                        LocaleHelper.setLanguageChanged(getActivity(), true);
                        getActivity().finish();
                    }

                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        });
    }

    /**
     * Subscribes to Account Termination result.
     * Shows the result in an alert dialog.
     */
    public final void observeAccountTerminationResult() {
        dashboardViewModel.getUpdateLiveData().observe(getActivity(), new androidx.lifecycle.Observer<BaseModel>() {
            @Override
            public void onChanged(BaseModel baseModel) {
                if (baseModel != null) {
                    String msg;
                    // A successful result shows the termination message, and any other result
                    // shows the generic error. The dialog has only an OK button, and both
                    // callbacks do nothing.
                    if (baseModel.isSuccess()) {
                        msg = ProfileView.this.getContext().getString(StringIds.msg_account_termination_successfully);
                    } else {
                        msg = getActivity().getString(StringIds.something_went_wrong);
                    }

                    Dialog confirmDialog = new CommonAlertDialog(getActivity(), new AlertCallback() {
                        @Override
                        public void onPositiveClick() {
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }, new CommonAlertModel(ProfileView.this.getContext().getString(StringIds.information), msg, getActivity().getString(StringIds.dialog_positive_button_ok), ""));
                    // The window is used right after construction to give the dialog its
                    // rounded-corner background before it is shown.
                    confirmDialog.getWindow().setBackgroundDrawable(ProfileView.this.getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
                    confirmDialog.show();

                }
            }
        });
    }

    /**
     * Displays user profile data and options.
     * Handles both cached and fresh profile loading.
     */
    public final void applyUserData(UserData userData, boolean isFromProfile) throws Exception {
        try {
            // The notification row is worked out again on every call, and its error message is
            // cleared once notifications are enabled.
            if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                configureNotificationsOption.setTitle(getResources().getString(StringIds.enable_notification));
                configureNotificationsOption.setErrorMessage(getResources().getString(StringIds.enable_notification_settings_msg));
            } else {
                configureNotificationsOption.setTitle(getResources().getString(StringIds.configure_notification));
                configureNotificationsOption.setErrorMessage(null);
            }


            if (userData != null && !TextUtils.isEmpty(userData.getLanguage()) && userData.getLanguage().equalsIgnoreCase("no")) {
                userData.setLanguage("nn");
            }
            // Switches language on first start. This happens only when a current code exists, the
            // user has a language that differs from it ignoring case, and is_initial_start is
            // true. For example, current code en, user language de and flag true: de is saved and
            // applied as the locale, a toast is shown and the activity is finished, while the rest
            // of this method still runs.
            if (!TextUtils.isEmpty(NewPreferenceHelper.languageCode) && userData != null && !TextUtils.isEmpty(userData.getLanguage()) && !userData.getLanguage().equalsIgnoreCase(NewPreferenceHelper.languageCode) && NewPreferenceHelper.getBoolean(context, "is_initial_start")) {
                NewPreferenceHelper.saveLanguage(getActivity(), userData.getLanguage());
                String languageToLoad = NewPreferenceHelper.languageCode = userData.getLanguage();
                AppLocale.languageId = languageToLoad;
                Locale locale = new Locale(languageToLoad);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                LocaleHelper.setLanguageChanged(getActivity(), true);
                Toast.makeText(context, getContext().getString(StringIds.configuring_language), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
            // Only calls with isFromProfile false clear the flag, so the switch above can fire
            // until such a call arrives.
            if (!isFromProfile) {
                NewPreferenceHelper.putBoolean(context, "is_initial_start", false);
            }
            if (userData != null) {
                // Kept for onClick, which reads the user id and name from it.
                this.userData = userData;
                try {
                    // App permissions come from a JSON string stored under app_dynamic_options. A
                    // missing string, or one that parses to null, hides the posts, documents,
                    // recognitions and approvals rows. Malformed JSON throws and skips the rest of
                    // this inner block.
                    String appPermissionsJson = NewPreferenceHelper.getString(getActivity(), "app_dynamic_options");
                    if (!TextUtils.isEmpty(appPermissionsJson)) {
                        AppPermissions appPermissions = new Gson().fromJson(appPermissionsJson, AppPermissions.class);
                        if (appPermissions != null) {
                            // The posts row is hidden when AppHelper turns off both posts and
                            // documents. Otherwise it shows only if the posts or the documents
                            // permission exists and is enabled.
                            if (!AppHelper.isPostsEnabled(getActivity()) && !AppHelper.isDocumentsEnabled(getActivity())) {
                                yourPostsOption.setVisibility(GONE);
                            } else {
                                if ((appPermissions.getPostsPermission() != null && appPermissions.getPostsPermission().isEnabled()) || (appPermissions.getDocumentsPermission() != null && appPermissions.getDocumentsPermission().isEnabled())) {
                                    yourPostsOption.setVisibility(VISIBLE);
                                } else {
                                    yourPostsOption.setVisibility(GONE);
                                }
                            }

                            if (AppHelper.isDocumentsEnabled(getActivity())) {
                                documentsOption.setVisibility(VISIBLE);
                            } else {
                                documentsOption.setVisibility(GONE);
                            }
                            // Recognitions need both the hub flag and a visible recognition
                            // permission.
                            if (AppHelper.isRecognitionHubEnabled(getActivity())) {
                                if (appPermissions.getRecognitionPermission() != null && appPermissions.getRecognitionPermission().isVisible()) {
                                    recognitionsOption.setVisibility(VISIBLE);
                                } else {
                                    recognitionsOption.setVisibility(GONE);
                                }
                            } else {
                                recognitionsOption.setVisibility(GONE);
                            }
                            if (AppHelper.isApprovalsEnabled(getActivity())) {
                                approvalsOption.setVisibility(VISIBLE);
                            } else {
                                approvalsOption.setVisibility(GONE);
                            }

                        } else {
                            recognitionsOption.setVisibility(GONE);
                            yourPostsOption.setVisibility(GONE);
                            approvalsOption.setVisibility(GONE);
                            documentsOption.setVisibility(GONE);
                        }
                    } else {
                        recognitionsOption.setVisibility(GONE);
                        yourPostsOption.setVisibility(GONE);
                        approvalsOption.setVisibility(GONE);
                        documentsOption.setVisibility(GONE);
                    }


                    // Sets the points header from the reward settings. Points and value both on:
                    // show the count and, unless pointsValue is exactly NA, the value text. Points
                    // on, value off: show the layout with the default points title. Points off,
                    // value on: hide the layout. Both off, or no settings: nothing changes. For
                    // example, 120 points with value NA shows 120 and hides the value text.
                    if (userData.getRewardSettings() != null && userData.getRewardSettings().isPointsEnabled() && userData.getRewardSettings().isPointsValueEnabled()) {
                        this.pointsValueText.setText(String.valueOf(userData.getPoints()));
                        if (!TextUtils.isEmpty(userData.getPointsValue()) && userData.getPointsValue().equals("NA")) {
                            usdText.setVisibility(GONE);
                        } else {
                            usdText.setVisibility(VISIBLE);
                            usdText.setText(userData.getPointsValue());
                        }
                    } else {

                        // Points enabled without a converted value
                        if (userData.getRewardSettings() != null && userData.getRewardSettings().isPointsEnabled() && !userData.getRewardSettings().isPointsValueEnabled()) {
                            pointsLayout.setVisibility(VISIBLE);
                            pointsParentLayout.setVisibility(VISIBLE);
                            pointsTitleText.setText(getActivity().getString(StringIds.points));
                            this.pointsValueText.setText(String.valueOf(userData.getPoints()));
                        } else {
                            // Points disabled while a converted value is enabled
                            if (userData.getRewardSettings() != null && !userData.getRewardSettings().isPointsEnabled() && userData.getRewardSettings().isPointsValueEnabled()) {
                                pointsLayout.setVisibility(GONE);
                            }
                        }
                    }


                    // Claimed rewards need both the app-level rewards flag and the user's own
                    // setting.
                    if (AppHelper.isRewardsEnabled(getActivity())) {
                        if (userData.getRewardSettings() != null && userData.getRewardSettings().isClaimedRewardsEnabled()) {
                            claimedRewardsOption.setVisibility(VISIBLE);
                        } else {
                            claimedRewardsOption.setVisibility(GONE);
                        }
                    } else {
                        claimedRewardsOption.setVisibility(GONE);
                    }


                    // The hub and tango rows change only when rewards are on and settings exist;
                    // otherwise they keep their previous visibility.
                    if (AppHelper.isRewardsEnabled(getActivity())) {
                        if (userData.getRewardSettings() != null) {
                            if (userData.getRewardSettings().isHubRewardsEnabled()) {
                                hubRewardsOption.setVisibility(VISIBLE);
                            } else {
                                hubRewardsOption.setVisibility(GONE);
                            }
                            if (userData.getRewardSettings().isTangoRewardsEnabled()) {
                                tangoRewardsOption.setVisibility(VISIBLE);
                            } else {
                                tangoRewardsOption.setVisibility(GONE);
                            }
                        }
                    }

                    if (userData.getRewardSettings() != null && userData.getRewardSettings().isLeaderboardEnabled()) {
                        leaderboardOption.setVisibility(VISIBLE);
                    } else {
                        leaderboardOption.setVisibility(GONE);
                    }

                    appStyle = AppHelper.getAppStyle(getActivity());
                    // Picks the reward labels. It starts from the first UI label entry, then any
                    // entry whose device type matches DeviceInfo.getDeviceType, ignoring case,
                    // replaces it. So the last match wins, and with no match entry 0 is kept.
                    // Nothing is applied unless entry 0 has a reward label.
                    if (appStyle != null && appStyle.getUiLabels() != null && appStyle.getUiLabels().size() > 0 && appStyle.getUiLabels().get(0).getRewardLabel() != null) {
                        String deviceType = DeviceInfo.getDeviceType();
                        AppStyleRewardLabel appUILabelRewardTitles = appStyle.getUiLabels().get(0).getRewardLabel();
                        for (int i = 0; i < appStyle.getUiLabels().size(); i++) {
                            if (appStyle.getUiLabels().get(i) != null && !TextUtils.isEmpty(appStyle.getUiLabels().get(i).getDeviceType())) {
                                if (deviceType.equalsIgnoreCase(appStyle.getUiLabels().get(i).getDeviceType())) {
                                    appUILabelRewardTitles = appStyle.getUiLabels().get(i).getRewardLabel();
                                }
                            }
                        }
                        // Titles are replaced only when the label supplies non-empty text;
                        // otherwise the layout's titles remain.
                        if (appUILabelRewardTitles != null && !TextUtils.isEmpty(appUILabelRewardTitles.getHubRewardsTitle())) {
                            hubRewardsOption.setTitle(appUILabelRewardTitles.getHubRewardsTitle());
                        }
                        if (appUILabelRewardTitles != null && !TextUtils.isEmpty(appUILabelRewardTitles.getTangoRewardsTitle())) {
                            tangoRewardsOption.setTitle(appUILabelRewardTitles.getTangoRewardsTitle());
                        }
                        if (appUILabelRewardTitles != null && appUILabelRewardTitles.getPointsLabel() != null && appUILabelRewardTitles.getPointsLabel().getTitle() != null && !TextUtils.isEmpty(appUILabelRewardTitles.getPointsLabel().getTitle())) {
                            pointsTitleText.setText(appUILabelRewardTitles.getPointsLabel().getTitle());
                        }
                    }


                } catch (Exception e) {
                    Utilities.Log(e);
                }


                // The header fields are set outside the inner try, so they update even if the
                // permission or label logic threw.
                nameText.setText(Utilities.getUserName(userData.getFirstName(), userData.getUserName(), userData.getLastName()));
                // The image description and initials use the first name when it is present,
                // otherwise the user name, each paired with the last name. An empty image URL is
                // passed on as an empty string.
                if (!TextUtils.isEmpty(userData.getFirstName())) {
                    profileImage.setContentDescription(getActivity().getString(StringIds.image_for) + Utilities.getUserName(userData.getFirstName(), userData.getLastName()));
                } else {
                    profileImage.setContentDescription(getActivity().getString(StringIds.image_for) + Utilities.getUserName(userData.getUserName(), userData.getLastName()));
                }
                if (!TextUtils.isEmpty(userData.getProfileImageUrl())) {
                    if (!TextUtils.isEmpty(userData.getFirstName())) {
                        profileImage.setUserImage(Utilities.getName(userData.getFirstName(), userData.getLastName()), userData.getProfileImageUrl());
                    } else {
                        profileImage.setUserImage(Utilities.getName(userData.getUserName(), userData.getLastName()), userData.getProfileImageUrl());
                    }
                } else {
                    if (!TextUtils.isEmpty(userData.getFirstName())) {
                        profileImage.setUserImage(Utilities.getName(userData.getFirstName(), userData.getLastName()), "");
                    } else {
                        profileImage.setUserImage(Utilities.getName(userData.getUserName(), userData.getLastName()), "");
                    }

                }
                if (!TextUtils.isEmpty(userData.getDesignation())) {
                    designationText.setVisibility(VISIBLE);
                    designationText.setText(userData.getDesignation());
                } else {
                    designationText.setVisibility(GONE);
                }


                // Repeats the claimed-rewards rule outside the inner try, so that row is set
                // before the row check below.
                if (getActivity() != null) {
                    if (AppHelper.isRewardsEnabled(getActivity())) {
                        if (userData.getRewardSettings() != null && userData.getRewardSettings().isClaimedRewardsEnabled()) {
                            claimedRewardsOption.setVisibility(VISIBLE);
                        } else {
                            claimedRewardsOption.setVisibility(GONE);
                        }
                    } else {
                        claimedRewardsOption.setVisibility(GONE);
                    }

                    // The whole profile section is hidden only when all eight listed rows are
                    // gone. The hub and tango reward rows are not part of this check.
                    if (recognitionsOption.getVisibility() == GONE && yourPostsOption.getVisibility() == GONE && claimedRewardsOption.getVisibility() == GONE && documentsOption.getVisibility() == GONE && leaderboardOption.getVisibility() == GONE && bookmarksOption.getVisibility() == GONE && myTeamOption.getVisibility() == GONE && approvalsOption.getVisibility() == GONE) {
                        profileLayout.setVisibility(GONE);
                    } else {
                        profileLayout.setVisibility(VISIBLE);
                    }
                }

                // Admin users get both the admin row and the auth display row.
                if (userData.isAdmin()) {
                    adminOptionLayout.setVisibility(VISIBLE);
                    authDisplayOption.setVisibility(VISIBLE);
                } else {
                    adminOptionLayout.setVisibility(GONE);
                    authDisplayOption.setVisibility(GONE);
                }

            } else {
                // With no user, the reward, points, recognitions and posts rows are hidden, and
                // the header keeps its previous text.
                claimedRewardsOption.setVisibility(GONE);
                hubRewardsOption.setVisibility(GONE);
                tangoRewardsOption.setVisibility(GONE);
                pointsLayout.setVisibility(GONE);

                recognitionsOption.setVisibility(GONE);
                yourPostsOption.setVisibility(GONE);
            }
            // The account termination row depends only on the app flag and is checked for both
            // null and non-null users. When it is shown, the about row draws a divider.
            if (AppHelper.isAccountTerminationEnabled(getActivity())) {
                aboutOption.setmShowDivider(true);
                accountTerminationOption.setVisibility(VISIBLE);
            } else {
                accountTerminationOption.setVisibility(GONE);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Sets change-password visibility based on login type.
     */
    private void setChangePassword(AppHub appHub) {
        try {
            // Shown only for login types 0, 1 and 4; any other type, or a null hub, hides it.
            if (appHub != null && (appHub.getLoginType() == 0 || appHub.getLoginType() == 1 || appHub.getLoginType() == 4)) {
                changePasswordOption.setVisibility(VISIBLE);
            } else {
                changePasswordOption.setVisibility(GONE);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Fills the profile header (name, image, designation, points) from the given user.
     */
    private void setProfileTopData(UserData userData) {
        // A null user is ignored. This method touches only the header and points. In the
        // points-and-value case it sets the value text and hides it for NA, and otherwise leaves
        // its visibility as it was.
        if (userData != null) {
            nameText.setText(Utilities.getUserName(userData.getFirstName(), userData.getUserName(), userData.getLastName()));
            if (!TextUtils.isEmpty(userData.getFirstName())) {
                profileImage.setContentDescription(getActivity().getString(StringIds.image_for) + Utilities.getUserName(userData.getFirstName(), userData.getLastName()));
            } else {
                profileImage.setContentDescription(getActivity().getString(StringIds.image_for) + Utilities.getUserName(userData.getUserName(), userData.getLastName()));
            }
            if (!TextUtils.isEmpty(userData.getProfileImageUrl())) {
                if (!TextUtils.isEmpty(userData.getFirstName())) {
                    profileImage.setUserImage(Utilities.getName(userData.getFirstName(), userData.getLastName()), userData.getProfileImageUrl());
                } else {
                    profileImage.setUserImage(Utilities.getName(userData.getUserName(), userData.getLastName()), userData.getProfileImageUrl());
                }
            } else {
                if (!TextUtils.isEmpty(userData.getFirstName())) {
                    profileImage.setUserImage(Utilities.getName(userData.getFirstName(), userData.getLastName()), "");
                } else {
                    profileImage.setUserImage(Utilities.getName(userData.getUserName(), userData.getLastName()), "");
                }

            }
            if (!TextUtils.isEmpty(userData.getDesignation())) {
                designationText.setVisibility(VISIBLE);
                designationText.setText(userData.getDesignation());
            } else {
                designationText.setVisibility(GONE);
            }


            if (userData.getRewardSettings() != null && userData.getRewardSettings().isPointsEnabled() && userData.getRewardSettings().isPointsValueEnabled()) {
                this.pointsValueText.setText(String.valueOf(userData.getPoints()));
                if (!TextUtils.isEmpty(userData.getPointsValue()) && userData.getPointsValue().equals("NA")) {
                    usdText.setVisibility(GONE);
                } else {
                    usdText.setText(userData.getPointsValue());
                }
            } else {

                // Points enabled without a converted value
                if (userData.getRewardSettings() != null && userData.getRewardSettings().isPointsEnabled() && !userData.getRewardSettings().isPointsValueEnabled()) {
                    pointsLayout.setVisibility(VISIBLE);
                    pointsParentLayout.setVisibility(VISIBLE);
                    pointsTitleText.setText(getActivity().getString(StringIds.points));
                    this.pointsValueText.setText(String.valueOf(userData.getPoints()));
                } else {
                    // Points disabled while a converted value is enabled
                    if (userData.getRewardSettings() != null && !userData.getRewardSettings().isPointsEnabled() && userData.getRewardSettings().isPointsValueEnabled()) {
                        pointsLayout.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * Used by the error fallback in observeProfileLoadError.
     */
    private void updateProfileTopData(UserData userData) {
        setProfileTopData(userData);
    }

    /**
     * Logs any exception from applyUserData. The broadcast receiver and both user LiveData
     * observers call it.
     */
    private void updateProfile(UserData userData, boolean isFromProfile) {
        try {
            applyUserData(userData, isFromProfile);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Displays app version using PackageManager.
     */
    public final void showAppVersion() {
        try {
            if (getActivity() != null) {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                // Builds name-(code): versionName A and versionCode N give A-(N), which is
                // appended to the version label string.
                String version = pInfo.versionName + "-(" + pInfo.versionCode + ")";
                String appVersion = getActivity().getString(StringIds.version) + version;
                versionText.setText(appVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Utilities.Log(e);
        }
    }

    /**
     * Shows dialog explaining notifications are disabled.
     * On positive click → navigates to App Info settings.
     */
    public final void showNotificationPermissionDialog() {
        // Continue opens this app's settings screen only when the activity is a BaseActivity;
        // cancel does nothing.
        Dialog confirmDialog = new CommonAlertDialog(getActivity(), new AlertCallback() {
            @Override
            public void onPositiveClick() {
                if (getActivity() != null && getActivity() instanceof BaseActivity) {
                    openAppSettings();
                }

            }

            @Override
            public void onNegativeClick() {

            }
        }, new CommonAlertModel(getActivity().getString(StringIds.enable_notification), getActivity().getString(StringIds.enable_notification_message), getActivity().getString(StringIds.str_continue), getActivity().getString(StringIds.cancel)));
        confirmDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
        confirmDialog.show();
    }

    /**
     * Opens Android App Info settings screen.
     */
    public void openAppSettings() {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI makes the settings intent open this app's own details page.
        settingsIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        getActivity().startActivity(settingsIntent);
    }

    /**
     * Updates notification card status when view attaches.
     */
    public void updateNotificationOption() {
        if (getActivity() != null) {
            // Marks only the disabled case; applyUserData restores the enabled state.
            if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                if (configureNotificationsOption != null) {
                    configureNotificationsOption.setTitle(getActivity().getString(StringIds.enable_notification));
                    configureNotificationsOption.setErrorMessage(getResources().getString(StringIds.enable_notification_settings_msg));
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Removing the receiver before adding it keeps a single registration, because bindViews
        // has already registered it and attach can happen more than once. localBroadcastManager is
        // null when bindViews returned early.
        super.onAttachedToWindow();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(userEditReceiver);
            localBroadcastManager.registerReceiver(userEditReceiver, new IntentFilter("extra_user_edit_action"));
        }
        // Checks notifications again on attach, so a permission change made while the view was
        // detached is shown.
        updateNotificationOption();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (localBroadcastManager != null) {
            // Unregistered on detach so that broadcasts stop updating the view while it is off
            // screen; onAttachedToWindow adds it back.
            localBroadcastManager.unregisterReceiver(userEditReceiver);
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // VISIBLE maps to false, so handleVisibility reloads only when the view becomes visible.
        handleVisibility(visibility != VISIBLE);
    }


    @Override
    public void onLanguageSelected(Language language, int languagePosition) {
        try {
            // Picking the current language, compared case-sensitively, does nothing and leaves the
            // drawer open.
            if (language.getCode().equals(NewPreferenceHelper.languageCode)) {
                return;
            }
            ProfileView.this.selectedLanguage = language;

            if (languages != null && !languages.isEmpty()) {
                for (Language l : languages) {
                    l.setSelected(l.getCode().equalsIgnoreCase(language.getCode()));
                }
            }
            // The flags are updated locally first. Then the view model is asked to load data for
            // the new code, and the drawer is closed.
            dashboardViewModel.loadUserData(language.getCode());
            refreshDashboardActivity(getActivity());
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }


    /**
     * Notifies DashboardActivity that a profile action was handled.
     */
    public void refreshDashboardActivity(Context context) {
        // Closes the dashboard drawer; any other context is ignored.
        if (context instanceof DashboardActivity) {
            ((DashboardActivity) context).closeDrawer();
        }
    }

    /**
     * Central click handling for all profile options.
     */
    @Override
    public void onClick(View v) {
        try {
            // Each branch compares the clicked view by reference with a bound field, so a view
            // that was never bound matches nothing.
            if (v == claimedRewardsOption) {
                AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.CLAIMED_REWARD_LIST, new Bundle());
            } else if (v == yourPostsOption) {
                // Rows that need the user do nothing until userData has been applied.
                if (userData != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_user_name", userData.getUserName());
                    bundle.putString("extra_label", yourPostsOption.getTitleText());
                    bundle.putInt("extra_user_id", userData.getUserId());

                    AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.USER_POSTS, bundle);
                }
            } else if (v == recognitionsOption) {
                showRecognitions();
            } else if (v == documentsOption) {
                if (userData != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_label", documentsOption.getTitleText());
                    bundle.putInt("extra_user_id", userData.getUserId());
                    AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.CONTENT_DOCUMENT, bundle);
                }
            } else if (v == languagesOption) {
                // An empty list shows a retry toast and closes the drawer. Otherwise the dialog
                // gets this view as its listener, so onLanguageSelected receives the choice.
                if (!languages.isEmpty()) {
                    LanguageDialog languageDialog = new LanguageDialog(
                            getActivity(),
                            languages,
                            this
                    );
                    languageDialog.setCancelable(true);
                    languageDialog.show();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(StringIds.try_again), Toast.LENGTH_SHORT).show();
                    refreshDashboardActivity(v.getContext());
                }
            } else if (v == configureNotificationsOption) {
                if (getActivity() != null) {
                    // With notifications enabled, the configuration screen opens; with them
                    // disabled, a dialog leading to the app settings is shown.
                    if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("extra_is_from_flow", false);
                        AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.NOTIFICATION_CONFIGURATION, bundle);
                    } else {
                        showNotificationPermissionDialog();
                    }
                }
            } else if (v == profileImage || v == designationText || v == nameText || v == headerContainer) {
                // Four header views share one target: the current user's details screen, without a
                // message button.
                if (userData != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_user_id", userData.getUserId());
                    bundle.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", false);
                    AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.USER_DETAILS, bundle);
                }
            } else if (v == aboutOption) {
                AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.ABOUT_SCREEN, new Bundle());
            } else if (v == termsOption) {
                AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.TERMS_OF_SERVICE, new Bundle());
            } else if (v == referLayout) {
                AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.REFER_APP, new Bundle());
            } else if (v == logoutLayout) {
                showLogoutDialog();
            } else if (v == changePasswordOption) {
                ChangePasswordActivity.start(getActivity());
            } else if (v == adminOptionLayout) {
                AdminManageActivity.launch(getActivity());
            } else if (v == hubRewardsOption) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_label", hubRewardsOption.getTitleText());

                AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.REWARD_LIST, bundle);
            } else if (v == tangoRewardsOption) {
                // Opens only when the user has a tango reward URL.
                if (!TextUtils.isEmpty(userData.getTangoRewardUrl())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_url", userData.getTangoRewardUrl());
                    AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.TANGO_REWARD, bundle);
                }
            } else if (v == earnPointsText) {
                EarnPointsDetail.start(getActivity());
            } else if (v == leaderboardOption) {
                LeaderboardListActivity.start(getActivity());
            } else if (v == myTeamOption) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_label", context.getString(StringIds.your_chart));
                // Uses the stored user id rather than userData, so it works before a profile has
                // been applied.
                bundle.putInt("extra_user_id", NewPreferenceHelper.getUserId());

                AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.MY_TEAM, bundle);
            } else if (v == bookmarksOption) {
                if (userData != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_user_name", userData.getUserName());
                    bundle.putString("extra_label", bookmarksOption.getTitleText());
                    bundle.putInt("extra_user_id", userData.getUserId());
                    AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.MY_BOOKMARKS, bundle);
                }
            } else if (v == accountTerminationOption) {
                Dialog confirmDialog = new CommonAlertDialog(getActivity(), new AlertCallback() {
                    @Override
                    public void onPositiveClick() {

                        // The request is built from the stored user's name plus fixed contact,
                        // message, title and phone strings, the hub id, the device id, the OS
                        // release and the platform, and is sent through updateUser.
                        // observeAccountTerminationResult shows whatever getUpdateLiveData emits.
                        try {
                            UserData currentUserData = NewPreferenceHelper.getUserData(getActivity());
                            RequestKeyModel requestKeyModel = new RequestKeyModel();
                            requestKeyModel.setUserName(currentUserData.getUserName());
                            requestKeyModel.setHubId(NewPreferenceHelper.hubId);
                            requestKeyModel.setEmail("support@helpdesk.example");
                            requestKeyModel.setMessage("Message");
                            requestKeyModel.setTitle("title");
                            requestKeyModel.setPhone("0000000000");
                            // If no device id is cached, initDeviceId runs first and the field is
                            // read again.
                            if (!TextUtils.isEmpty(NewPreferenceHelper.deviceId)) {
                                requestKeyModel.setDeviceId(NewPreferenceHelper.deviceId);
                            } else {
                                ThemeUtils.initDeviceId(getActivity());
                                requestKeyModel.setDeviceId(NewPreferenceHelper.deviceId);
                            }
                            requestKeyModel.setOsVersion(Build.VERSION.RELEASE);
                            requestKeyModel.setPlatform("Android");
                            dashboardViewModel.updateUser(requestKeyModel);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                }, new CommonAlertModel(getActivity().getString(StringIds.account_termination), getContext().getString(StringIds.msg_account_termination), getActivity().getString(StringIds.submit), ""));
                confirmDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
                confirmDialog.show();
            } else if (v == authDisplayOption) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_label", context.getString(StringIds.auth_displays));
                bundle.putInt("extra_user_id", userData.getUserId());
                AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.AUTH_DISPLAY, bundle);
            } else if (v == approvalsOption) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_label", approvalsOption.getTitleText());

                AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.USER_APPROVALS, bundle);
            }
            // Every click except one on the languages row closes the drawer afterwards, including
            // clicks that matched no branch. The languages row closes it only in its empty-list
            // case.
            if (v != languagesOption) {
                refreshDashboardActivity(v.getContext());
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Shows logout confirmation dialog.
     * Sends the logout request, logs the exit event and logs the user out.
     */
    public final void showLogoutDialog() {
        Dialog confirmDialog = new CommonAlertDialog(getActivity(), new AlertCallback() {
            @Override
            public void onPositiveClick() {
                try {
                    // Without a network only a connection error toast is shown, and the user stays
                    // signed in.
                    if (LocaleHelper.isNetworkAvailable(getContext())) {
                        // The logout request is sent with empty callbacks. The exit event and the
                        // local logout follow at once, without waiting for its result.
                        LogoutTask.runRequest(new LogoutCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                        analyticsViewModel.trackEvent("", "app-exit");
                        AppHelper.logout(getActivity());
                    } else {
                        Toast.makeText(getContext(), getContext().getResources().getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }

            @Override
            public void onNegativeClick() {

            }
        }, new CommonAlertModel(getActivity().getString(StringIds.logout), getActivity().getString(StringIds.logout_message), getActivity().getString(StringIds.ok), getActivity().getString(StringIds.cancel)));
        confirmDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
        confirmDialog.show();
    }

    /**
     * Navigates to Recognition list screen.
     */
    public final void showRecognitions() {
        try {
            Bundle args = new Bundle();
            // Requires userData. A null user throws a NullPointerException, which this catch does
            // not handle and onClick's catch logs.
            args.putInt("extra_content_filter_userid", userData.getUserId());
            args.putString("extra_label", getResources().getString(StringIds.your_recognition));
            AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.USER_RECOGNITIONS, args);
        } catch (Resources.NotFoundException e) {
            Utilities.Log(e);
        }
    }
}
