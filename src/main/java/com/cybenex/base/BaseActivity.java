/*
 * Supplies the shared behaviour of the app's screens: it wraps each subclass layout inside a
 * common base layout that holds a progress bar, an optional navigation drawer, an empty-state
 * panel and a connectivity snack bar, then builds the subclass's typed ViewModel. onCreate runs
 * setContentView, init and observeInteractionDetails in that order, because init looks up views
 * that exist only once the base layout is attached, and the observer reads the ViewModel that init
 * creates. Between onResume and onPause two broadcast receivers turn network and socket changes
 * into banner updates, retries, fragment notifications and the refreshData or reconnectData hooks.
 * Runtime permissions are requested by numeric code, and each code maps to an explanation and a
 * settings message. Failures from data calls are routed by exception type, HTTP status and display
 * type to a toast, a dialog, the empty-state panel or a log line.
 */
package com.cybenex.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationView;
import com.cybenex.common.activities.SurveyWebViewActivity;
import com.cybenex.content.activities.HEPostStory;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.customviews.CustomDrawerLayout;
import com.cybenex.dashboard.customviews.ProfileView;
import com.cybenex.interactions.NewInteraction.activities.SurveyPickReporteesActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import app.helpers.IdRes;
import app.helpers.StringIds;
import app.helpers.LayoutIds;
import app.helpers.StyleIds;

import app.errors.AppException;
import app.errors.AuthException;
import app.errors.ConfigException;
import app.errors.DataException;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.NetworkException;
import app.errors.ServiceUnavailableException;
import app.errors.WrappedException;

import app.helpers.AppHelper;
import app.helpers.ColorRes;
import app.helpers.DrawableRes;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;

import connectivity.ConnectivityHelper;
import loader.LoaderHelper;

import retrofit2.HttpException;

import helpers.ActivityHelper;

import theme.ThemeUtils;

import locale.LocaleHelper;

import app.base.InteractionViewModel;

/**
 * Subclasses supply the layout, the ViewModel class and optional factory, and the abstract hooks.
 * V is the ViewModel type that init creates, and observeInteractionDetails casts it to
 * InteractionViewModel. The class listens to its own try-again button through onClick, and to
 * LocaleHelper dialog actions through onDialogCancelled and finishIfStandalone.
 */
public abstract class BaseActivity<V extends androidx.lifecycle.AndroidViewModel> extends AppCompatActivity implements View.OnClickListener, LocaleHelper.DialogActionListener {
    /**
     * Hidden and tinted with the toolbar background colour in init. If the lookup throws, a
     * detached ProgressBar takes its place, so callers never meet a null here after init.
     */
    public ProgressBar progressBar;
    /**
     * Set in init from getViewModelClass and getViewModelFactory. It stays null if creation
     * throws, because that exception is only logged.
     */
    public V viewModel;
    /**
     * The container inside the base layout that receives the subclass layout in setContentView.
     */
    public FrameLayout contentFrame;

    public final ActivityHelper permissionManager = new ActivityHelper(this);

    /**
     * Stays null until setToolbarTitle looks it up, so tintMenuIcons tints no overflow icon before
     * that.
     */
    public Toolbar toolbar;
    /**
     * Starts from the blue_default colour resource in init and may be replaced by the theme value
     * in loadToolbarColors. It also tints the progress bar, the loader and the status bar.
     */
    public int toolbarBackgroundColor;
    public int toolbarForegroundColor;
    public CustomDrawerLayout drawerLayout;
    public NavigationView navigationView;
    /**
     * Maps each request code to the string resource that explains it. Each request overwrites the
     * entry for its code, so only the latest description is kept.
     */
    public SparseIntArray permissionResults;
    /**
     * Null when the subclass layout has no rlEmptyState view. In that case showEmptyState throws,
     * and the hide and show helpers only log the failure.
     */
    public RelativeLayout emptyStateLayout;

    public TextView connectivityTitle;
    public TextView connectivityDesc;
    public TextView tryAgainButton;
    public ImageView connectivityImage;
    /**
     * Cleared by finishActionMode after finishing, so a repeated call does nothing.
     */
    public ActionMode actionMode;
    /**
     * Used as the positive action of the dialog shown after a permanent permission denial; it
     * opens this app's details page in system settings.
     */
    public DialogInterface.OnClickListener settingsClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Below API 23 the click does nothing and the dialog just closes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page off the back stack
                // and out of the recents list, so returning lands back in this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                BaseActivity.this.startActivity(intent);
            }
        }
    };
    public RelativeLayout baseLayout;
    /**
     * Only written by setLayoutEnabled, which then re-runs the onLayoutInflated hook so a subclass
     * can react to the new value.
     */
    public boolean layoutEnabled = true;
    public LoaderHelper loaderHelper;

    /**
     * True after an offline update and false again on the first online update.
     * updateConnectivityBanner uses it to show the restored banner only after a real outage and to
     * keep that banner from hiding once the device has gone offline again.
     */
    public Boolean isOffline = false;
    public RelativeLayout snackBarLayout;
    public TextView snackBarText;
    public ImageView snackBarWifiIcon;

    /**
     * Static entry point used by networkReceiver; it forwards to the instance method of the given
     * activity.
     */
    public static void updateNetworkState(BaseActivity activity, Boolean networkStatus, Context context) {
        activity.updateConnectivityBanner(networkStatus, context);
    }

    /**
     * Registered in onResume for connectivity changes. Every broadcast re-checks availability
     * itself instead of reading the intent, and any exception in the handling is logged so the
     * receiver never crashes the screen.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (LocaleHelper.isNetworkAvailable(context)) {
                    // Runs before the banner update, so a screen showing the empty state retries
                    // as soon as the network is back.
                    hideEmptyStateIfShown();
                    updateNetworkState(BaseActivity.this, true, context);
                    // Starts at the top-level fragments; the method then walks into each added
                    // fragment's children.
                    notifyConnectionRestored(getSupportFragmentManager().getFragments());
                } else {
                    updateNetworkState(BaseActivity.this, false, context);
                }
                // Posts the network availability as the loading value. postValue is used because
                // it may be called from any thread.
                if (viewModel != null && viewModel instanceof InteractionViewModel) {
                    ((InteractionViewModel) viewModel).getLoading().postValue(LocaleHelper.isNetworkAvailable(context));
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    };

    /**
     * Registered in onResume for the socket-status action. A connected event refreshes the
     * screen's data and a reconnecting event reloads it, while any other socket type is ignored.
     */
    public BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getExtras() != null) {
                    // Bundle.getInt returns 0 when the key is missing.
                    int socketType = intent.getExtras().getInt("extra_socket_type");
                    switch (socketType) {
                        case ConnectivityHelper.SOCKET_CONNECTED:
                            onSocketConnected();
                            break;
                        case ConnectivityHelper.SOCKET_RECONNECTING:
                            Utilities.e("BaseActivity", "onSocketReConnecting");
                            onSocketReconnecting();
                            break;
                    }
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    };

    /**
     * A failure anywhere in layout setup, init or the observer is logged and not rethrown, so the
     * activity still starts with whatever was set up before the failure.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Goes through the overridden setContentView, so the subclass layout ends up inside
            // the base layout.
            setContentView(getLayoutResId());
            init();
            // Must follow init because it reads viewModel. If the ViewModel is null or not an
            // InteractionViewModel, the call throws and only the onCreate catch logs it.
            observeInteractionDetails();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Applies the given colour to the toolbar's overflow (three-dot) icon; a null toolbar or icon
     * leaves everything unchanged.
     */
    private void tintOverflowIcon(Toolbar toolbar, int color) {
        if (toolbar != null && toolbar.getOverflowIcon() != null) {
            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                // mutate gives this drawable its own state, so the tint does not spread to other
                // users of the same icon resource.
                Drawable wrappedDrawable = DrawableCompat.wrap(overflowIcon);
                DrawableCompat.setTint(wrappedDrawable.mutate(), color);
                toolbar.setOverflowIcon(wrappedDrawable);
            }
        }
    }


    /**
     * Turns each non-null interaction-details value into a navigation. A value with a web link
     * opens the web survey and closes this screen; any other value opens either the reportee
     * picker or the welcome screen and keeps this screen on the back stack.
     */
    private void observeInteractionDetails() throws NullPointerException {
        ((InteractionViewModel) viewModel).getInteractionDetails().observe(this, new Observer<InteractionDetailsModel>() {
            @Override
            public void onChanged(@Nullable InteractionDetailsModel interactionData) {
                if (interactionData != null) {
                    // The web-link branch passes origin and term id as extra fields that the other
                    // two screens do not receive.
                    if (!TextUtils.isEmpty(interactionData.getWebLink())) {
                        Intent intent = new Intent(BaseActivity.this, SurveyWebViewActivity.class);
                        intent.putExtra("SELECTED_INTERACTION_ID", interactionData.getId());
                        intent.putExtra("SELECTED_INTERACTION_WEBLINK", interactionData.getWebLink());
                        intent.putExtra("EXTRA_ACTIVITY_ORIGIN", interactionData.getOrigin());
                        intent.putExtra("EXTRA_ORIGIN_TERM_ID", interactionData.getTermId());
                        intent.putExtra("LABEL", interactionData.getTitle());
                        intent.putExtra("SURVEY_DATA_RESULT", interactionData);
                        startActivity(intent);

                        try {
                            // Closes this screen so that back from the web survey does not return
                            // here. A failure to finish is only logged.
                            finish();
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }

                    } else {

                        Intent intent;

                        // Safely check that Picker exists and is enabled
                        if (interactionData.getReportees() != null && interactionData.getReportees().isPickReportees()) {
                            intent = new Intent(BaseActivity.this, SurveyPickReporteesActivity.class);
                        } else {
                            intent = new Intent(BaseActivity.this, ActivityInteractionWelcome.class);
                        }

                        intent.putExtra("SELECTED_INTERACTION_ID", interactionData.getId());
                        intent.putExtra("LABEL", interactionData.getTitle());
                        intent.putExtra("SURVEY_DATA_RESULT", interactionData);
                        // No finish here, unlike the web-link branch.
                        startActivity(intent);
                    }
                }
            }
        });
    }

    public int getToolbarBackgroundColor() {
        return toolbarBackgroundColor;
    }

    /**
     * Order matters. The colours are settled first because the progress bar and status bar are
     * tinted from them, and the views are looked up only after setContentView has attached the
     * base layout. Each lookup group has its own try, so a layout missing one group still gets the
     * others.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init() throws Exception {
        // These resource defaults stay in effect if the theme has no toolbar colours or its values
        // fail to parse.
        toolbarBackgroundColor = getResources().getColor(ColorRes.blue_default);
        toolbarForegroundColor = getResources().getColor(ColorRes.white);
        loadToolbarColors();
        permissionResults = new SparseIntArray();
        try {
            // A null factory means the default ViewModelProvider factory, which builds the
            // ViewModel through its Application constructor; this is why V must extend
            // AndroidViewModel.
            if (getViewModelFactory() == null)
                viewModel = new ViewModelProvider(this).get(getViewModelClass());
            else
                viewModel = new ViewModelProvider(this, getViewModelFactory()).get(getViewModelClass());
        } catch (Exception e) {
            logException(e);
        }
        // Created after the colours so that setupLoaderHelper can tint it with the final
        // background colour.
        loaderHelper = LoaderHelper.create(this);

        try {
            progressBar = findViewById(IdRes.progress_loader);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                progressBar.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            // Fallback when the lookup or tinting throws: a ProgressBar that is never added to the
            // layout, so code that changes its visibility shows nothing but does not crash.
            progressBar = new ProgressBar(this);
            progressBar.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);
        }

        try {
            drawerLayout = findViewById(IdRes.drawer_layout);
            navigationView = findViewById(IdRes.navigation_view);
            // Only the dashboard gets an unlocked drawer with a ProfileView header. navigationView
            // is assumed to exist whenever drawerLayout does.
            if (this instanceof DashboardActivity) {
                if (drawerLayout != null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    drawerLayout.setEnabled(true);
                    drawerLayout.setActivated(true);
                    ProfileView profileView = new ProfileView(this);
                    navigationView.addView(profileView);
                    // Returns true for every item, so a selection is consumed and highlighted with
                    // no action taken here.
                    navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                            return true;
                        }
                    });
                }
            } else {
                if (drawerLayout != null) {
                    // Other screens lock the drawer closed, then empty, hide and detach the
                    // navigation view so it cannot be swiped open.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    drawerLayout.setEnabled(false);
                    drawerLayout.setActivated(false);
                    if (navigationView != null) {
                        navigationView.removeAllViews();
                        navigationView.setVisibility(View.GONE);
                        navigationView.setEnabled(false);
                    }
                    // Runs even when navigationView is null.
                    drawerLayout.removeView(navigationView);
                }
            }
        } catch (Exception e) {
            logException(e);
        }


        try {
            // If rlEmptyState is absent, the next line throws and the remaining empty-state fields
            // stay null; the failure is only logged.
            emptyStateLayout = findViewById(IdRes.rlEmptyState);
            connectivityTitle = emptyStateLayout.findViewById(IdRes.tvConnectivityTitle);
            connectivityDesc = emptyStateLayout.findViewById(IdRes.tvConnectivityDesc);
            tryAgainButton = emptyStateLayout.findViewById(IdRes.tvTryAgain);
            tryAgainButton.setOnClickListener(this);
            connectivityImage = emptyStateLayout.findViewById(IdRes.ivConnectivity);
        } catch (Exception e) {
            logException(e);
        }

        try {
            // The snack bar views serve updateConnectivityBanner, which uses them without null
            // checks.
            snackBarLayout = findViewById(IdRes.snack_bar);
            snackBarWifiIcon = findViewById(IdRes.img_wifi);
            snackBarText = findViewById(IdRes.tvCommentedUserName);
            // Tapping the banner dismisses it at once, before the delayed hide fires.
            snackBarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackBarLayout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Logs the message under a fixed tag, or a fixed text when the message is null or empty.
     */
    public static void logErrorMessage(String errorMessage) {
        try {
            if (!TextUtils.isEmpty(errorMessage))
                Utilities.e("Solve this Exception", errorMessage);
            else Utilities.e("Solve this Exception", "Exception occur");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call when no action mode is active; it only finishes and forgets the current one.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Sets the status bar colour, and on API 23 and up switches to dark status-bar icons when the
     * colour is light by isDarkColor's measure. A dark colour leaves the system UI flags
     * untouched.
     */
    public void setStatusBarColorCompat(@ColorInt int color) {
        if (getWindow() != null) {
            getWindow().setStatusBarColor(color);
            if (!isDarkColor(getWindow().getStatusBarColor()) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Called when the socket reports it is connected.
     */
    public abstract void refreshData();

    /**
     * Called when the socket reports it is reconnecting.
     */
    public abstract void reconnectData();

    public abstract Class<V> getViewModelClass();

    /**
     * May return null; init then uses the default ViewModelProvider factory.
     */
    public abstract ViewModelProvider.Factory getViewModelFactory();

    /**
     * Called with true by hideEmptyState and with false by showEmptyStateLoading; the meaning of
     * the flag is up to each subclass.
     */
    public abstract void setLoadingState(boolean isLoading);

    /**
     * When true, every ERROR_VIEW error becomes a toast instead of filling the empty-state panel.
     */
    public abstract boolean shouldShowToast();

    /**
     * Offline updates always show the offline banner. Online updates show the restored banner only
     * if the previous update was offline; repeated online updates do nothing. Needs the three
     * snack-bar views from init, and throws if any is missing.
     */
    public final void updateConnectivityBanner(Boolean isConnected, Context context) {
        if (isConnected) {
            // Clearing the flag first means a second online broadcast within the same
            // outage-recovery window shows the restored banner only once.
            if (isOffline) {
                isOffline = false;
                snackBarLayout.setVisibility(View.VISIBLE);
                snackBarWifiIcon.setImageDrawable(getDrawable(DrawableRes.ic_wifi));
                snackBarText.setText(context.getResources().getString(StringIds.internet_restored));
                // Hides the restored banner after 3000 ms unless the device went offline in
                // between, in which case the offline banner stays up.
                snackBarLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isOffline) {
                            snackBarLayout.setVisibility(View.GONE);
                        }
                    }
                }, 3000);
            }

        } else {
            // No timer here, so the offline banner stays until the network returns or the user
            // taps it.
            isOffline = true;
            snackBarLayout.setVisibility(View.VISIBLE);
            snackBarWifiIcon.setImageDrawable(getDrawable(DrawableRes.ic_baseline_wifi_off_24));
            snackBarText.setText(context.getResources().getString(StringIds.internet_offline));
        }

    }


    public ActionMode getActionMode() {
        return actionMode;
    }


    @Override
    public void onResume() {
        // Registered in onResume and removed in onPause, so broadcasts reach only the visible
        // screen.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(socketReceiver, new IntentFilter("action_status_socket_connection"));
        super.onResume();
    }

    @Override
    public void onPause() {
        // Unregistering a receiver that was never registered throws; the catch keeps onPause from
        // failing in that case.
        try {
            unregisterReceiver(networkReceiver);
            unregisterReceiver(socketReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    public CustomDrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Tints the icons of items already in the menu with the toolbar foreground colour. Subclasses
     * must inflate their menu before calling super for their own icons to be tinted.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i) != null && menu.getItem(i).getIcon() != null) {
                    // The wrap-and-mutate step gives each tinted icon its own state, so the shared
                    // resource drawable stays untinted.
                    Drawable wrappedDrawable = DrawableCompat.wrap(menu.getItem(i).getIcon());
                    DrawableCompat.setTint(wrappedDrawable.mutate(), getToolbarForegroundColor());
                    menu.getItem(i).setIcon(wrappedDrawable);
                }

            }
        } catch (Exception e) {
            logException(e);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unlike onCreateOptionsMenu, this also colours title-only items with a span and tints the
     * overflow icon. Items with an icon keep their title uncoloured.
     */
    public void tintMenuIcons(Menu menu) {
        try {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i) != null) {
                    if (menu.getItem(i).getIcon() != null) {
                        Drawable wrapDrawable = DrawableCompat.wrap(menu.getItem(i).getIcon());
                        DrawableCompat.setTint(wrapDrawable.mutate(), getToolbarForegroundColor());
                        menu.getItem(i).setIcon(wrapDrawable);
                    } else if (!TextUtils.isEmpty(menu.getItem(i).getTitle())) {
                        SpannableString spannableString = new SpannableString(menu.getItem(i).getTitle());
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getToolbarForegroundColor());
                        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), 0);
                        menu.getItem(i).setTitle(spannableString);
                    }
                }
            }
            // Does nothing until setToolbarTitle has found the toolbar.
            tintOverflowIcon(toolbar, getToolbarForegroundColor());
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Every layout set through this method is nested inside the base layout. The root of
     * activity_base_layout must be a RelativeLayout and must contain act_content, or the cast or
     * inflate fails.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent; it becomes the window content only at the final super call.
        baseLayout = (RelativeLayout) getLayoutInflater().inflate(LayoutIds.activity_base_layout, null);
        // The hook runs after the base layout exists but before the subclass layout is added to
        // it.
        onLayoutInflated();
        contentFrame = baseLayout.findViewById(IdRes.act_content);
        // attachToRoot true adds the subclass views directly into contentFrame.
        getLayoutInflater().inflate(layoutResID, contentFrame, true);
        super.setContentView(baseLayout);
    }

    /**
     * Empty by default; called once during setContentView and again by setLayoutEnabled.
     */
    public void onLayoutInflated() {

    }

    public abstract int getLayoutResId();

    /**
     * Overrides the resource defaults with the theme's toolbar colours when present, then colours
     * the status bar. A malformed colour string makes Color.parseColor throw, which skips the rest
     * of this method, including the status-bar colour, and is only logged.
     */
    public void loadToolbarColors() throws Exception {
        try {
            HashMap<String, String> themeColors = ThemeUtils.getThemeColors(this);
            if (themeColors != null) {
                if (themeColors.containsKey("app_toolbar_background_color"))
                    toolbarBackgroundColor = Color.parseColor(themeColors.get("app_toolbar_background_color"));
                if (themeColors.containsKey("app_toolbar_foreground_color"))
                    toolbarForegroundColor = Color.parseColor(themeColors.get("app_toolbar_foreground_color"));
            }
            // Uses the final background colour, so the status bar always matches the toolbar.
            setStatusBarColorCompat(toolbarBackgroundColor);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Also sets the toolbar field that tintMenuIcons needs. A layout without app_bar passes a null
     * toolbar to ThemeUtils, and any failure is logged.
     */
    public void setToolbarTitle(String title) {
        try {
            toolbar = findViewById(IdRes.app_bar);
            ThemeUtils.setupToolbar(this, toolbar, title, true);
        } catch (Exception e) {
            logException(e);
        }
    }

    public int getToolbarForegroundColor() {
        return toolbarForegroundColor;
    }

    /**
     * Shows the panel and lets each part appear only when it has content: a null or empty title or
     * description hides that line, a null drawable hides the image, and showTryAgain controls the
     * button. The title and button take the theme text colour, but the description keeps its own
     * colour.
     */
    public final void showEmptyState(String title, String desc, Drawable imageResId, boolean showTryAgain) {
        emptyStateLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(title)) {
            // The colour is applied on every call because the theme may differ from the layout's
            // default.
            connectivityTitle.setTextColor(ThemeUtils.getTextColor(BaseActivity.this));
            connectivityTitle.setVisibility(View.VISIBLE);
            connectivityTitle.setText(title);
        } else {
            connectivityTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(desc)) {
            connectivityDesc.setVisibility(View.VISIBLE);
            connectivityDesc.setText(desc);
        } else {
            connectivityDesc.setVisibility(View.GONE);
        }

        if (showTryAgain) {
            tryAgainButton.setVisibility(View.VISIBLE);
            tryAgainButton.setTextColor(ThemeUtils.getTextColor(this));
            ThemeUtils.setTintColor(tryAgainButton, ThemeUtils.getTextColor(this));
        } else {
            tryAgainButton.setVisibility(View.GONE);
        }

        if (imageResId != null) {
            connectivityImage.setVisibility(View.VISIBLE);
            connectivityImage.setImageDrawable(imageResId);
        } else {
            connectivityImage.setVisibility(View.GONE);
        }
    }

    /**
     * Only the dashboard has a live drawer; on every other screen this does nothing.
     */
    public void closeDrawer() {
        if (this instanceof DashboardActivity) {
            if (drawerLayout != null && navigationView != null) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }


    /**
     * Records the description for the code, then asks the system only when some permission is
     * missing and none needs a rationale. When a rationale is due, the method returns without
     * requesting or explaining. When all permissions are already granted, onPermissionGranted runs
     * at once.
     */
    public void requestPermissionsWithPrefs(String[] permissions, int requestCode) {

        NewPreferenceHelper.permissionRequested = true;
        // The stored description is what the code maps to in getPermissionDescription, for example
        // code 2 stores the location text.
        permissionResults.put(requestCode, getPermissionDescription(requestCode));
        int permissionCount = 0;
        boolean shouldShowRationale = false;
        for (String permission : permissions) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only when
            // every permission is granted. For example, three permissions with one denied sum to
            // -1. An empty array sums to 0 and counts as granted.
            permissionCount += ContextCompat.checkSelfPermission(this, permission);
            shouldShowRationale = shouldShowRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }

        //Permission not granted
        if (permissionCount != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRationale is true if any permission in the array needs a rationale.
            if (!shouldShowRationale) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        } else {
            onPermissionGranted(requestCode);
        }

    }

    /**
     * Same check as requestPermissionsWithPrefs, but when a rationale is due it first shows the
     * code's description and requests only after the user taps OK. Cancel closes the dialog with
     * no request.
     */
    public void requestPermissions2(final String[] permissions, final int requestCode) {

        NewPreferenceHelper.permissionRequested = true;
        permissionResults.put(requestCode, getPermissionDescription(requestCode));
        int permissionCount = 0;
        boolean shouldShowRationale = false;
        for (String permission : permissions) {
            permissionCount += ContextCompat.checkSelfPermission(this, permission);
            shouldShowRationale = shouldShowRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }

        //Permission not granted
        if (permissionCount != PackageManager.PERMISSION_GRANTED) {
            //When a rationale should be shown, explain first and request from the dialog
            if (shouldShowRationale) {
                // The description resource goes in as the message and
                // StringIds.dialog_positive_button_ok as the positive button label, matching how
                // showAlertDialog uses its arguments.
                showAlertDialog(getPermissionDescription(requestCode), StringIds.dialog_positive_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Below API 23 the OK tap only closes the dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        } else {
            onPermissionGranted(requestCode);
        }

    }

    /**
     * Whatever the parameter names say, the first int is used as the dialog message and the second
     * as the positive button label. The negative button is always a plain cancel. Any exception
     * while building or showing the dialog is swallowed, so nothing appears.
     */
    public void showAlertDialog(int positiveButtonMessage, int title, DialogInterface.OnClickListener positiveClickListener) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.this, StyleIds.AppCompatAlertDialogStyle)
                    .setMessage(positiveButtonMessage)
                    .setPositiveButton(title, positiveClickListener)
                    .setNegativeButton(getString(StringIds.cancel), null).create();
            alertDialog.show();
            // Buttons exist only after show(), so recolouring them must come after that call.
            TextView negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            TextView positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (negativeButton != null)
                negativeButton.setTextColor(ContextCompat.getColor(this, ColorRes.dialog_text_color));
            if (positiveButton != null)
                positiveButton.setTextColor(ContextCompat.getColor(this, ColorRes.dialog_text_color));
        } catch (Exception e) {

        }
    }

    /**
     * Measures perceived brightness with the 0.299/0.587/0.114 channel weights and calls a colour
     * dark when darkness is at least 0.5.
     */
    public boolean isDarkColor(@ColorInt int color) {

        // Worked example: grey 128 gives 1 - 128/255 ≈ 0.498, so it is light, while grey 127 gives
        // ≈ 0.502, so it is dark. White gives 0 and black gives 1.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }

    }

    /**
     * Reports true only on the dashboard with its start drawer open; every other screen returns
     * false.
     */
    public boolean isDrawerOpen() {
        if (this instanceof DashboardActivity) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * No action when the shared dialog is cancelled; subclasses may override.
     */
    @Override
    public void onDialogCancelled() {
    }

    /**
     * Only the two screen types listed here close on this dialog action; every other screen stays
     * open.
     */
    @Override
    public void finishIfStandalone() {
        if (this instanceof HEPostStory || this instanceof AppContentActivity) {
            finish();
        }
    }

    /**
     * True only when every permission is granted, using the same sum-of-codes test as the request
     * methods; an empty array returns true. The rationale value is computed but does not affect
     * the result.
     */
    public boolean hasPermissions(Activity context, String[] permissions) {
        int permissionCount = 0;
        boolean shouldShowRationale = false;
        for (String permission : permissions) {
            permissionCount += ContextCompat.checkSelfPermission(context, permission);
            shouldShowRationale = shouldShowRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        // Example: {0, 0} sums to 0 and returns true, while {0, -1} sums to -1 and returns false.
        return permissionCount == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stores the flag and re-runs onLayoutInflated so overriding screens can re-apply their layout
     * state.
     */
    public void setLayoutEnabled(boolean enabled) {
        this.layoutEnabled = enabled;
        onLayoutInflated();
    }

    /**
     * Called from the try-again button, and by hideEmptyStateIfShown when the network returns
     * while the panel is visible.
     */
    public abstract void onRetry();

    /**
     * Only the try-again button is handled here; any other view passed in is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == tryAgainButton) {
            onRetry();
        }
    }

    /**
     * Results whose first permission is fine location get no handling here. For the rest, if every
     * grant code is 0, the request counts as granted. Otherwise, when no permission in the request
     * needs a rationale, the user is offered the settings page with the code's settings message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is compared, so a multi-permission request that starts with fine
        // location skips all handling below.
        if (permissions != null && permissions.length > 0 && permissions[0].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {

        } else {
            int permissionCount = 0;
            boolean shouldShowRationale = false;
            // Same sum as the request methods: grant codes 0 and -1, so any denial makes the sum
            // negative.
            for (int permission : grantResults) {
                permissionCount += permission;
            }

            //Permission granted
            if (grantResults.length > 0 && permissionCount == PackageManager.PERMISSION_GRANTED) {
                // Requires a non-empty result so that an empty grant array, whose sum is also 0,
                // is not taken as granted.
                onPermissionGranted(requestCode);
            } else {
                // The permissionCount added here is not read afterwards; only shouldShowRationale
                // decides the next step.
                for (String permission : permissions) {
                    permissionCount += ContextCompat.checkSelfPermission(this, permission);
                    shouldShowRationale = shouldShowRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                }

                //Permission not granted
                if (!shouldShowRationale) {
                    // A false rationale after a denial is what the platform reports once the user
                    // has blocked further prompts, so only the settings page can grant the
                    // permission then.
                    showAlertDialog(getSettingsPermissionMessage(requestCode),
                            StringIds.dialog_positive_button_settings, settingsClickListener);
                }
            }
        }
    }

    public abstract void onPermissionGranted(int requestCode);

    /**
     * Maps a request code to the message shown when sending the user to settings. Codes 4 and 6
     * share the camera text, 5 and 8 share the microphone text, and 7 and 11 share the video text.
     * Any other code, such as 9, falls back to runtime_permissions_txt.
     */
    public int getSettingsPermissionMessage(int type) {
        int message = StringIds.runtime_permissions_txt;
        switch (type) {
            case 1:
                message = StringIds.permission_photo_description_settings;
                break;
            case 2:
                message = StringIds.permission_location_description_settings;
                break;
            case 3:
                message = StringIds.permission_calender_description_settings;
                break;
            case 4:
                message = StringIds.permission_camera_description_settings;
                break;
            case 5:
                message = StringIds.permission_microphone_description_settings;
                break;
            case 6:
                message = StringIds.permission_camera_description_settings;
                break;
            case 7:
                message = StringIds.permission_video_description_settings;
                break;
            case 8:
                message = StringIds.permission_microphone_description_settings;
                break;
            case 10:
                message = StringIds.permission_document_description_settings;
                break;
            case 11:
                message = StringIds.permission_video_description_settings;
                break;
        }
        return message;
    }

    /**
     * Maps a request code to the explanation stored in permissionResults and shown as the
     * rationale. Code 10 uses the same settings-style document text as
     * getSettingsPermissionMessage, and 11 has its own live text. Unlisted codes fall back to
     * runtime_permissions_txt.
     */
    public int getPermissionDescription(int type) {
        int message = StringIds.runtime_permissions_txt;
        switch (type) {
            case 1:
                message = StringIds.permission_photo_description;
                break;
            case 2:
                message = StringIds.permission_location_description;
                break;
            case 3:
                message = StringIds.permission_calender_description;
                break;
            case 4:
                message = StringIds.permission_camera_description;
                break;
            case 5:
                message = StringIds.permission_microphone_description;
                break;
            case 6:
                message = StringIds.permission_camera_description;
                break;
            case 7:
                message = StringIds.permission_video_description;
                break;
            case 8:
                message = StringIds.permission_microphone_description;
                break;
            case 10:
                message = StringIds.permission_document_description_settings;
                break;
            case 11:
                message = StringIds.permission_live_description;
                break;
        }
        return message;
    }

    /**
     * Hides the panel and reports true to setLoadingState. A missing panel is logged instead of
     * thrown.
     */
    public void hideEmptyState() {
        try {
            emptyStateLayout.setVisibility(View.GONE);
            setLoadingState(true);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Does not hide the panel itself; it only calls onRetry when the panel exists and is visible,
     * and does nothing otherwise.
     */
    public void hideEmptyStateIfShown() throws Exception {
        if (emptyStateLayout != null && emptyStateLayout.getVisibility() == View.VISIBLE) {
            onRetry();
        }
    }

    /**
     * Opens the start drawer on the dashboard only, and only when both drawer views were found in
     * init.
     */
    public void openDrawer() {
        if (this instanceof DashboardActivity) {
            if (drawerLayout != null && navigationView != null) {
                drawerLayout.openDrawer(GravityCompat.START);
            }

        }
    }

    /**
     * Shows the panel without changing its contents and reports false to setLoadingState.
     */
    public void showEmptyStateLoading() {
        try {
            emptyStateLayout.setVisibility(View.VISIBLE);
            setLoadingState(false);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Shows the loader tinted with the toolbar background colour
     */
    public void setupLoaderHelper() {
        try {
            // Tinted on every call so the loader follows the current toolbar colour.
            loaderHelper.setColor(getToolbarBackgroundColor());
            LocaleHelper.showLoader(loaderHelper, this);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Hide the LoaderHelper
     */
    public void hideLoader() {
        try {
            LocaleHelper.hideLoader(loaderHelper, this);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Logs the class name and line number of the throwable's top stack frame with its message. A
     * throwable without a message logs a fixed text. An empty stack trace or a null throwable
     * throws inside the try and is only printed.
     */
    public void logException(Throwable e) {
        try {
            if (!TextUtils.isEmpty(e.getMessage()))
                Utilities.e("Solve this Exception", String.format(Locale.getDefault(), "Class name : %1$s, Line No: %2$d, Exception : %3$s", e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getLineNumber(), e.getMessage()));
            else
                Utilities.e("Solve this Exception", "Exception occur");

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Chooses the presentation by the exception's display type: a toast, a dialog with an OK
     * button, the empty-state panel (or a toast when shouldShowToast is true), or a log line. A
     * missing message is replaced with info_not_available, except for ERROR_LOG.
     */
    public void showErrorResponse(AppException exception) throws Exception {
        if (exception.getErrorType() == ErrorDisplayType.ERROR_TOAST) {
            if (TextUtils.isEmpty(exception.getMessage()))
                Toast.makeText(this, getString(StringIds.info_not_available), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (exception.getErrorType() == ErrorDisplayType.ERROR_ALERT) {
            if (TextUtils.isEmpty(exception.getMessage()))
                LocaleHelper.showDialog(this, this, getResources().getString(StringIds.error),
                        getResources().getString(StringIds.info_not_available), "", getResources().getString(StringIds.ok));
            else
                LocaleHelper.showDialog(this, this, getResources().getString(StringIds.error),
                        exception.getMessage(), "", getResources().getString(StringIds.ok));
        } else if (exception.getErrorType() == ErrorDisplayType.ERROR_VIEW) {
            if (shouldShowToast()) {
                if (TextUtils.isEmpty(exception.getMessage()))
                    Toast.makeText(this, getString(StringIds.info_not_available), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                // A detail that is non-null but empty makes the message the description with no
                // title. Any other detail, including null, makes the message the title and the
                // detail the description, and a null detail hides the description line.
                if (exception.getDetail() != null && exception.getDetail().isEmpty()) {
                    String message = TextUtils.isEmpty(exception.getMessage()) ? "" + getString(StringIds.info_not_available) : exception.getMessage();
                    showEmptyState("", message, getErrorDrawable(exception), false);
                } else {
                    // Example: message "Timeout" with detail "Try later" shows title "Timeout" and
                    // description "Try later".
                    String title = TextUtils.isEmpty(exception.getMessage()) ? "" + getString(StringIds.info_not_available) : exception.getMessage();
                    showEmptyState(title, exception.getDetail(), getErrorDrawable(exception), false);
                }
            }
        } else if (exception.getErrorType() == ErrorDisplayType.ERROR_LOG) {
            logException(exception);
        } else {
            // Any other display type has no visible effect.
            exception.getErrorType();
        }
    }

    /**
     * Picks an empty-state icon by exception type. The first matching instanceof wins, so a type
     * that extends two listed classes gets the earlier icon. Null and unlisted types get
     * ic_error_no_content.
     */
    public final Drawable getErrorDrawable(Throwable e) {
        int resId = DrawableRes.ic_error_no_content;
        if (e != null) {
            if (e instanceof MessageException) {
                resId = DrawableRes.ic_error_no_content;
            } else if (e instanceof ServiceUnavailableException) {
                resId = DrawableRes.ic_error_notification;
            } else if (e instanceof DataException) {
                resId = DrawableRes.ic_error_global_search;
            } else if (e instanceof ConfigException) {
                resId = DrawableRes.ic_error_search_user;
            } else if (e instanceof NetworkException) {
                resId = DrawableRes.ic_leaderboard_empty;
            } else if (e instanceof AuthException) {
                resId = DrawableRes.ic_leaderboard_empty_new;
            }
        }
        // Loads the drawable through the activity's resources, so it matches the current
        // configuration.
        return getResources().getDrawable(resId);
    }


    /**
     * Central entry for failures from data calls. A WrappedException is routed by its cause: an
     * HTTP error by status code, an unknown host as a connection error, a socket timeout as a
     * timeout, and anything else to the generic handler with the cause itself. Any exception
     * raised while showing the error is logged.
     */
    public void handleError(Throwable e) {
        try {
            if (e instanceof WrappedException) {
                WrappedException wrappedException = (WrappedException) e;
                if (wrappedException.getCause() instanceof HttpException) {
                    handleHttpError(wrappedException);
                } else if (wrappedException.getCause() instanceof UnknownHostException) {
                    handleConnectionError(wrappedException);
                } else if (wrappedException.getCause() instanceof SocketTimeoutException) {
                    handleTimeout(wrappedException);
                } else {
                    // Passes the cause, not the wrapper, so only an AppException cause is shown to
                    // the user; any other cause is just logged.
                    handleGenericError(e.getCause());
                }
            } else {
                handleGenericError(e);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Shows the gateway-timeout message in the form chosen by the display type. It uses no title
     * and no try-again button, and ERROR_LOG logs the wrapped cause.
     */
    public void handleGatewayTimeout(WrappedException wrappedException) throws Exception {
        if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_TOAST) {
            Toast.makeText(this, getString(StringIds.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
        } else if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_VIEW) {
            if (shouldShowToast()) {
                Toast.makeText(this, getString(StringIds.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            } else {
                // Empty title, so only the description line and the maintenance image appear.
                showEmptyState("", getString(StringIds.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), getResources().getDrawable(DrawableRes.ic_error_server_maintainance), false);
            }
        } else if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_ALERT) {
            LocaleHelper.showDialog(this, this, "", getString(StringIds.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), "", getResources().getString(StringIds.ok));
        } else if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_LOG) {
            logException(wrappedException.getCause());
        }
    }

    /**
     * AppException carries its own display type, so it goes to showErrorResponse; every other
     * throwable is only logged.
     */
    public void handleGenericError(Throwable e) throws Exception {
        if (e instanceof AppException)
            showErrorResponse((AppException) e);
        else
            logException(e);
    }


    /**
     * 500, 502 and 503 count as server unavailable and 504 as a gateway timeout. 401 logs the user
     * out without any message, and every other code, such as 403, 404 or 409, goes to the general
     * handler. Example: a 502 shows the server-maintenance message.
     */
    public void handleHttpError(WrappedException wrappedException) throws Exception {
        // The cast holds only because handleError checks the cause type first; a direct caller
        // with another cause gets a ClassCastException.
        int responseCode = ((HttpException) wrappedException.getCause()).code();
        switch (responseCode) {
            case 500:
                handleServerUnavailable(wrappedException);
                break;
            case 401:
                handleUnauthorized();
                break;
            case 404:
                handleGeneralError(wrappedException);
                break;
            case 403:
                handleGeneralError(wrappedException);
                break;
            case 409:
                handleGeneralError(wrappedException);
                break;
            case 503:
                handleServerUnavailable(wrappedException);
                break;
            case 502:
                handleServerUnavailable(wrappedException);
                break;
            case 504:
                handleGatewayTimeout(wrappedException);
                break;
            default:
                handleGeneralError(wrappedException);
        }
    }


    /**
     * Same display-type routing as the other handlers, with the server-maintenance title and the
     * unavailable message. The panel variant has no try-again button.
     */
    public void handleServerUnavailable(WrappedException wrappedException) throws Exception {
        if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_TOAST) {
            Toast.makeText(this, getString(StringIds.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
        } else if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_VIEW) {
            if (shouldShowToast()) {
                Toast.makeText(this, getString(StringIds.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            } else {
                showEmptyState(getString(StringIds.server_maintenance), getString(StringIds.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), getResources().getDrawable(DrawableRes.ic_error_server_maintainance), false);
            }
        } else if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_ALERT) {
            LocaleHelper.showDialog(this, this, getResources().getString(StringIds.server_maintenance),
                    getString(StringIds.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), "", getResources().getString(StringIds.ok));
        } else if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_LOG) {
            logException(wrappedException.getCause());
        }
    }

    /**
     * Timeout variant: time_out title and network message, with a try-again button in the panel
     * because a retry may succeed.
     */
    public void handleTimeout(WrappedException wrappedException) throws Exception {
        if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_TOAST) {
            Toast.makeText(this, getString(StringIds.connection_error_network), Toast.LENGTH_SHORT).show();
        } else if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_VIEW) {
            if (shouldShowToast()) {
                Toast.makeText(this, getString(StringIds.connection_error_network), Toast.LENGTH_SHORT).show();
            } else {
                showEmptyState(getString(StringIds.time_out), getString(StringIds.connection_error_network), getResources().getDrawable(DrawableRes.ic_error_something_went_wrong), true);
            }
        } else if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_ALERT) {
            LocaleHelper.showDialog(this, this, getResources().getString(StringIds.time_out),
                    getResources().getString(StringIds.connection_error_network), "", getResources().getString(StringIds.ok));
        } else if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_LOG) {
            logException(wrappedException.getCause());
        }
    }

    /**
     * Title and description come from LocaleHelper.getErrorMessages for the cause, and the code
     * relies on the array having at least two entries. Toasts join the two with a newline, and the
     * panel variant offers try-again.
     */
    public void handleGeneralError(WrappedException wrappedException) throws Exception {
        if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_TOAST) {
            // Each branch fetches the messages itself, so ERROR_LOG never builds them.
            String[] messages = LocaleHelper.getErrorMessages(this, wrappedException.getCause());
            Toast.makeText(this, messages[0] + "\n" + messages[1], Toast.LENGTH_SHORT).show();
        } else if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_ALERT) {
            String[] messages = LocaleHelper.getErrorMessages(this, wrappedException.getCause());
            LocaleHelper.showDialog(this, this, messages[0], messages[1], "", getResources().getString(StringIds.ok));
        } else if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_VIEW) {
            String[] messages = LocaleHelper.getErrorMessages(this, wrappedException.getCause());
            if (shouldShowToast()) {
                Toast.makeText(this, messages[0] + "\n" + messages[1], Toast.LENGTH_SHORT).show();
            } else {
                showEmptyState(messages[0], messages[1], getResources().getDrawable(DrawableRes.ic_error_something_went_wrong), true);
            }
        } else if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_LOG) {
            logException(wrappedException.getCause());
        }
    }


    /**
     * Used for an unknown-host cause: no_internet title, the connection message and the
     * connection-error image, with try-again in the panel.
     */
    public void handleConnectionError(WrappedException wrappedException) throws Exception {
        if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_TOAST) {
            Toast.makeText(this, getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
        } else if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_VIEW) {
            if (shouldShowToast()) {
                Toast.makeText(this, getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            } else {
                showEmptyState(getString(StringIds.no_internet), getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), getResources().getDrawable(DrawableRes.ic_connection_error), true);
            }
        } else if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_ALERT) {
            LocaleHelper.showDialog(this, this, getResources().getString(StringIds.no_internet),
                    getResources().getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), "", getResources().getString(StringIds.ok));
        } else if (wrappedException.getErrorType() == ErrorDisplayType.ERROR_LOG) {
            logException(wrappedException.getCause());
        }
    }


    /**
     * Reached from socketReceiver; exceptions from the subclass hook propagate to the receiver's
     * catch.
     */
    public void onSocketReconnecting() throws Exception {
        reconnectData();
    }

    /**
     * Reached from socketReceiver when the socket reports it is connected.
     */
    public void onSocketConnected() throws Exception {
        refreshData();
    }

    /**
     * Any 401 response ends the session through AppHelper.logout, whatever the display type.
     */
    public void handleUnauthorized() throws Exception {
        AppHelper.logout(this);
    }


    /**
     * Replaces everything in the container with the fragment under the given tag. The transaction
     * can never go on the back stack, so back does not restore the previous fragment. commit
     * throws if called after the activity state is saved.
     */
    public void replaceFragment(int layout, Fragment fragment, String tag) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(layout, fragment, tag)
                .disallowAddToBackStack()
                .commit();
    }

    /** Hooks of screens that act once their data has arrived, or retry a second kind of load; empty by default. */
    public void onDataReady() {
    }

    public void onFeedActionPlaceholder() {
    }

    public void onRetry2() {
    }

    /** Tells the shown screens (and the screens inside them) that the network is back. */
    public void notifyConnectionRestored(java.util.List<androidx.fragment.app.Fragment> fragments) throws Exception {
        // Depth-first over the given list: a fragment is notified before its own children.
        for (androidx.fragment.app.Fragment fragment : fragments) {
            if (fragment instanceof app.base.BaseFragment2 && fragment.isAdded()) {
                ((app.base.BaseFragment2<?>) fragment).onConnectionRestored();
            }
            // Detached fragments and their children are skipped, because their child managers may
            // not be usable.
            if (fragment.isAdded()) {
                notifyConnectionRestored(fragment.getChildFragmentManager().getFragments());
            }
        }
    }

    /** The go-live screen's last live-indicator colour, as the decimal string of its ARGB int. */
    public static String indicatorColor;

    /**
     * Static, so the value is shared by every screen in the process and the last write wins.
     */
    public static void lastIndicatorColor(String color) {
        indicatorColor = color;
    }
}
