/*
 * Hosts the signed-out screen: a drawer with News, About and Terms of Service entries, a toolbar
 * styled from a fetched app style, and a sign-in button that hands off to LoginActivity. Startup
 * runs as a chain: onCreate asks the view model for the style, and the startup observer picks a
 * language from the style's language list, or skips that step when the style is null. Each normal
 * branch ends in initContent, which binds views, reads the launch extras, installs
 * PublicContentFragment, wires the drawer and then observes the style a second time to save it and
 * apply its colors and logo. View and drawer fields stay null until initContent has run, so back
 * handling and onResume check for null. Static helpers let the anonymous callbacks reach the
 * activity's fields and methods.
 */
package com.cybenex.publiccontent.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.cybenex.app.activities.LoginActivity;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.ShareIntentData;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.customviews.CustomDrawerLayout;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.publiccontent.fragments.PublicContentFragment;
import com.cybenex.publiccontent.models.PublicAppStyle;
import com.cybenex.publiccontent.models.PublicLanguage;
import com.cybenex.util.Utilities;

import app.helpers.AppHelper;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import imaging.ImageLoader;
import utils.AppLocale;
import locale.LocaleHelper;
import theme.ThemeUtils;
import viewmodel.AppContentViewModel;
import viewmodel.AppContentViewModelFactory;

import java.util.HashMap;

public class PublicContentActivity extends BaseActivity<AppContentViewModel> {

    /**
     * Set by the second style observer; navigateTo reads it to decide whether About and Terms can
     * open, and passes it to those screens.
     */
    public PublicAppStyle appStyle;
    public NavigationView navigationView;
    public MaterialToolbar toolbar;
    public MaterialButton signInButton;
    public TextView footerMessageView;
    public ImageView headerLogo;
    public TextView headerTitle;
    /**
     * Parcelable read from the "extra_param_result_key" extra; when present it is forwarded
     * unchanged to LoginActivity and to the fragment.
     */
    public ShareIntentData shareIntentData = null;
    /**
     * Launch extras read in initContent and forwarded the same way; isBrandedApp stays false when
     * the extra is absent.
     */
    public String brandedLoginUrl;
    public boolean isBrandedApp = false;
    /**
     * Theme color map filled by applyToolbarColors from ThemeUtils.
     */
    public HashMap<String, String> styleColors;
    /**
     * Stays null until bindViews runs inside initContent.
     */
    public CustomDrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fetch is started before the observer is attached; a null style is also handled
        // there, by loading content without language changes.
        viewModel.fetchAppStyle();
        observeStartupStyle();
        // Registered here rather than in initContent so back works even before any style arrives;
        // the callback checks for a null drawer for that reason.
        setOnBackPressed();
    }

    /**
     * Runs from initContent after the locale is set, so the footer text, which formats the sign-in
     * message with the app name, uses the chosen language. Each of the three drawer entries gets
     * the arrow action view.
     */
    private void bindViews() {
        navigationView = findViewById(IdRes.nav_view);
        drawerLayout = findViewById(IdRes.public_drawer_layout);
        toolbar = findViewById(IdRes.material_toolbar);
        signInButton = findViewById(IdRes.btn_sign_in);
        footerMessageView = findViewById(IdRes.footer_login_message);
        footerMessageView.setText(getString(StringIds.msg_public_sign_in, getString(StringIds.app_name)));
        headerLogo = findViewById(IdRes.header_logo);
        headerTitle = findViewById(IdRes.header_title);
        navigationView.getMenu().findItem(IdRes.newsFragment).setActionView(LayoutIds.arrow_menu_layout);
        navigationView.getMenu().findItem(IdRes.aboutFragment).setActionView(LayoutIds.arrow_menu_layout);
        navigationView.getMenu().findItem(IdRes.tosFragment).setActionView(LayoutIds.arrow_menu_layout);
    }

    /**
     * Registered from initContent, after the language has been settled. Each non-null style is
     * kept in appStyle, persisted by saveStyle and applied to the toolbar and logos; null values
     * are ignored, so an earlier style stays in place.
     */
    private void observeAppStyle() {
        viewModel.getAppStyle().observe(this, new Observer<PublicAppStyle>() {
            @Override
            public void onChanged(PublicAppStyle styleData) {
                if (styleData != null) {
                    try {
                        appStyle = styleData;
                        saveStyle(styleData);
                        applyToolbarStyle(styleData);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Used when a language is already saved. A single pass checks whether the saved code is
     * offered and remembers the entry marked default; if several are marked default, the last one
     * wins. Example: saved "de", list [en default, fr]: no match, so "en" is saved and initContent
     * runs; saved "fr": match, initContent runs with nothing changed. A null or empty list goes
     * straight to initContent.
     */
    public final void applyLanguageFromStyle(PublicAppStyle styleData) {
        if (styleData.getLanguages() != null && styleData.getLanguages().size() > 0) {
            boolean hasLanguage = false;
            String currentLanguage = NewPreferenceHelper.getLanguage(this);
            PublicLanguage defaultLanguageData = null;
            for (int i = 0; i < styleData.getLanguages().size(); i++) {
                if (styleData.getLanguages().get(i).getCode().equals(currentLanguage)) {
                    hasLanguage = true;
                }
                if (styleData.getLanguages().get(i).isDefault()) {
                    defaultLanguageData = styleData.getLanguages().get(i);
                }
            }
            if (hasLanguage) {
                initContent();
            } else if (defaultLanguageData != null) {
                String defaultLanguage = defaultLanguageData.getCode();
                try {
                    // Written to both preference entries and both static fields before initContent
                    // reads the saved language back. If any of these calls throws, initContent is
                    // skipped and only the exception is logged.
                    NewPreferenceHelper.saveLanguage(this, defaultLanguage);
                    NewPreferenceHelper.saveLanguageLocale(this, defaultLanguage);
                    NewPreferenceHelper.currentLanguage = defaultLanguage;
                    AppLocale.currentLocale = defaultLanguage;
                    initContent();
                } catch (Exception ex) {
                    logException(ex);
                }
            } else {
                initContent();
            }
        } else {
            initContent();
        }
    }

    /**
     * A failure while wiring the drawer is logged through Utilities.Log instead of aborting
     * initContent, so observeAppStyle still runs after it.
     */
    public final void setupNavigationSafely() {
        try {
            setupNavigation();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    private void setupNavigation() {
        // Raises the navigation view in its parent's drawing order so it sits above the content.
        navigationView.bringToFront();
        // News is the default checked entry; titles are set from string ids here, after
        // initContent applied the locale, so they follow the chosen language.
        navigationView.getMenu().findItem(IdRes.newsFragment).setChecked(true);
        navigationView.getMenu().findItem(IdRes.newsFragment).setTitle(StringIds.news);
        navigationView.getMenu().findItem(IdRes.aboutFragment).setTitle(StringIds.about);
        navigationView.getMenu().findItem(IdRes.tosFragment).setTitle(StringIds.terms_of_service);
        signInButton.setText(StringIds.sign_in);
        // Returning true marks the selection as handled; refreshTermsVisibility re-queries the
        // terms after each selection so the Terms entry reflects current availability.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        navigateTo(item.getItemId());
                        refreshTermsVisibility();
                        int itemId = item.getItemId();

                        return true;
                    }
                });

        // setSupportActionBar must come before the getSupportActionBar calls below, or those would
        // return null.
        setSupportActionBar(toolbar);
        headerTitle.setText("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The toggle is given no toolbar, so the toolbar's navigation clicks are handled by the
        // listener set below; the override re-checks the terms each time the drawer opens.
        drawerToggle = new ActionBarDrawerToggle(PublicContentActivity.this, drawerLayout,
                StringIds.navigation_drawer_open, StringIds.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                refreshTermsVisibility();
            }
        };
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.addDrawerListener(drawerToggle);
        // Brings the drawer indicator in line with the drawer's current open or closed state.
        drawerToggle.syncState();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTermsVisibility();
                // With the indicator enabled the icon toggles the drawer at the start edge;
                // otherwise it acts as back, which reaches the callback from setOnBackPressed.
                if (getDrawerToggle(PublicContentActivity.this).isDrawerIndicatorEnabled()) {
                    if (getDrawerLayout(PublicContentActivity.this).isDrawerOpen(GravityCompat.START)) {
                        getDrawerLayout(PublicContentActivity.this).closeDrawer(GravityCompat.START);
                    } else {
                        getDrawerLayout(PublicContentActivity.this).openDrawer(GravityCompat.START);
                    }
                } else {
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
        signInButton.setOnClickListener(view -> openLogin(view));
    }

    /**
     * Back closes an open drawer first and finishes the activity otherwise; the null check covers
     * a back press before initContent has bound the drawer.
     */
    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (getDrawerLayout(PublicContentActivity.this) != null) {
                    if (getDrawerLayout(PublicContentActivity.this).isDrawerOpen(GravityCompat.START)) {
                        getDrawerLayout(PublicContentActivity.this).closeDrawer(GravityCompat.START);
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
     * Layout id handed to BaseActivity.
     */
    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_public_content;
    }

    /**
     * This and the other empty base-class hooks below are deliberate no-ops: this screen does no
     * refresh, reconnect, retry, permission or loading-state work of its own.
     */
    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public Class<AppContentViewModel> getViewModelClass() {
        return AppContentViewModel.class;
    }

    /**
     * The view model is built with the application and this activity.
     */
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new AppContentViewModelFactory(
                getApplication(), this);
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    /**
     * Toasts are turned off for this screen.
     */
    @Override
    public boolean shouldShowToast() {
        return false;
    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    /**
     * Reached from every normal startup branch. The locale is applied first so the getString calls
     * in bindViews and the titles in setupNavigation use the chosen language; any exception in the
     * steps below is logged and stops the rest.
     */
    public final void initContent() {
        LocaleHelper.setLocale(this, NewPreferenceHelper.getLanguage(this));
        try {
            setLayoutEnabled(false);
            bindViews();

            isBrandedApp = getIntent().getBooleanExtra("is_branded_app", false);
            shareIntentData = getIntent().getParcelableExtra("extra_param_result_key");
            brandedLoginUrl = getIntent().getStringExtra("branded_login_url");

            // When the shared data resolves to a non-empty link, everything is forwarded to
            // LoginActivity and this activity finishes; the method still continues afterward, so
            // the fragment and navigation are set up on the finishing activity.
            if (shareIntentData != null && shareIntentData.getData() != null && !TextUtils.isEmpty(DeepLinkHelper.resolveLink(shareIntentData.getData()))) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("is_branded_app", isBrandedApp);
                loginIntent.putExtra("branded_login_url", brandedLoginUrl);
                loginIntent.putExtra("extra_param_result_key", shareIntentData);
                startActivity(loginIntent);
                finish();
            }

            // The fragment is put in the container under its tag, and its arguments mirror the
            // login extras, with the share data only when present.
            Fragment publicContentFragment = new PublicContentFragment();
            replaceFragment(IdRes.framelayout_fragment_container, publicContentFragment, ".PUBLIC_CONTENT_FRAGMENT_TAG");
            Bundle extras = new Bundle();
            extras.putString("branded_login_url", brandedLoginUrl);
            extras.putBoolean("is_branded_app", isBrandedApp);
            if (shareIntentData != null) {
                extras.putParcelable("extra_param_result_key", shareIntentData);
            }
            publicContentFragment.setArguments(extras);
            // Navigation is wired and the second style observer attached only after views are
            // bound, so applyToolbarStyle and saveStyle find them.
            setupNavigationSafely();
            observeAppStyle();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Returns the field directly, so it is null before bindViews.
     */
    @Override
    public CustomDrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * News needs no action because its content is already shown. About and Terms each open
     * AppContentActivity with the whole style under "PUBLIC_CONTENT_ABOUT_EXTRA", but both
     * branches launch only when the style carries About data; the entry is unchecked before
     * launching, and the drawer is closed in every case.
     */
    public void navigateTo(int id) {
        if (id == IdRes.newsFragment) {
            // Nothing to do here.
        } else if (id == IdRes.aboutFragment) {
            Bundle bundle = new Bundle();
            if (appStyle.getAbout() != null) {
                bundle.putParcelable("PUBLIC_CONTENT_ABOUT_EXTRA", appStyle);
                navigationView.getMenu().findItem(IdRes.aboutFragment).setChecked(false);
                AppContentActivity.launch(this, AppContentActivity.ScreenType.PUBLIC_ABOUT_SCREEN, bundle);
            }
        } else if (id == IdRes.tosFragment) {
            Bundle bundle = new Bundle();
            if (appStyle.getAbout() != null) {
                bundle.putParcelable("PUBLIC_CONTENT_ABOUT_EXTRA", appStyle);
                navigationView.getMenu().findItem(IdRes.tosFragment).setChecked(false);
                AppContentActivity.launch(this, AppContentActivity.ScreenType.PUBLIC_TERMS_OF_SERVICE, bundle);
            }
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Sends the same extras as the link path, adding the share data only when present; finishing
     * removes this screen from the back stack, so back from login does not return here.
     */
    public final void openLogin(View v) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("is_branded_app", isBrandedApp);
        loginIntent.putExtra("branded_login_url", brandedLoginUrl);
        if (shareIntentData != null) {
            loginIntent.putExtra("extra_param_result_key", shareIntentData);
        }
        startActivity(loginIntent);
        finish();
    }

    /**
     * An empty saved language takes the default-language path, a saved one takes the matching
     * path, and a null style loads content without language changes. The observer stays attached,
     * so each later style value runs this choice again, each time ending in initContent.
     */
    public final void observeStartupStyle() {
        viewModel.getAppStyle().observe(this, new Observer<PublicAppStyle>() {
            @Override
            public void onChanged(PublicAppStyle styleData) {
                try {
                    if (styleData != null) {
                        if (NewPreferenceHelper.getLanguage(PublicContentActivity.this).isEmpty()) {
                            applyDefaultStyleLanguage(PublicContentActivity.this, styleData);
                        } else {
                            applyStyleLanguage(PublicContentActivity.this, styleData);
                        }
                    } else {
                        loadContentFromStatic(PublicContentActivity.this);
                    }
                } catch (Exception ex) {
                    reportDefaultStyleError(PublicContentActivity.this, ex);
                }
            }
        });
    }

    /**
     * Called on each drawer opening, toolbar navigation click and item selection. Removing this
     * activity's earlier observers before adding a new one keeps a single observer however often
     * it runs. The Terms entry is visible exactly when the fetched terms are non-null.
     */
    public void refreshTermsVisibility() {
        viewModel.fetchTermsOfService();
        viewModel.getTermsOfService().removeObservers(PublicContentActivity.this);
        viewModel.getTermsOfService().observe(PublicContentActivity.this, new Observer<AppTermsOfService>() {
            @Override
            public void onChanged(AppTermsOfService termsOfService) {
                try {
                    if (termsOfService != null) {
                        getNavigationView(PublicContentActivity.this).getMenu().findItem(IdRes.tosFragment).setVisible(true);
                    } else {
                        getNavigationView(PublicContentActivity.this).getMenu().findItem(IdRes.tosFragment).setVisible(false);
                    }
                } catch (Exception ex) {
                    reportTosError(PublicContentActivity.this, ex);
                }
            }
        });
    }

    /**
     * The old entry is removed and the style written as Gson JSON under "app_dynamic_style", and
     * it is also kept in the static storedStyle. Background and colors are saved before
     * applyToolbarColors runs, and the flag is posted true only when no earlier step threw.
     */
    public void saveStyle(PublicAppStyle styleData) {
        try {
            NewPreferenceHelper.removePreference(this, "app_dynamic_style");
            NewPreferenceHelper.savePreference(this, "app_dynamic_style", new Gson().toJson(styleData));
            AppHelper.applyPublicBackground(getApplicationContext(), styleData);
            AppHelper.saveStyleColors(this, styleData.getColors());

            NewPreferenceHelper.storedStyle = styleData;
            applyToolbarColors();
            viewModel.getFlagData().postValue(true);
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Toolbar background and title color change only when both color strings are non-empty.
     * Color.parseColor throws for an unrecognized string; that is caught and logged here and also
     * skips the logo step. A logo URL is loaded both into the toolbar logo and into the logo in
     * the first navigation header.
     */
    public final void applyToolbarStyle(PublicAppStyle styleData) {
        if (styleData != null) {
            try {
                if (toolbar != null && !TextUtils.isEmpty(styleData.getColors().getBackgroundColor()) && !TextUtils.isEmpty(styleData.getColors().getTextColor())) {
                    toolbar.setBackgroundColor(Color.parseColor(styleData.getColors().getBackgroundColor()));
                    headerTitle.setTextColor(Color.parseColor(styleData.getColors().getTextColor()));
                }
                if (!TextUtils.isEmpty(styleData.getColors().getLogoUrl())) {
                    ImageLoader.getInstance().loadImage(this, styleData.getColors().getLogoUrl(), headerLogo);

                    ImageView navLogo = (ImageView) navigationView.getHeaderView(0).findViewById(IdRes.nav_header_logo);
                    ImageLoader.getInstance().loadImage(this, styleData.getColors().getLogoUrl(), navLogo);
                }
            } catch (Exception ex) {
                logException(ex);
            }

        }
    }

    /**
     * Only the background key gates the block, and the foreground key is read without its own
     * check, so a missing or unparseable value throws out to the caller; saveStyle catches and
     * logs it. The background color drives the status bar and drawer background, and the
     * foreground color drives item text, icons and the footer.
     */
    public final void applyToolbarColors() throws Exception {
        styleColors = ThemeUtils.getThemeColors(this);
        if (styleColors != null) {
            if (styleColors.containsKey("app_toolbar_background_color")) {
                applyStatusBarColor(Color.parseColor(styleColors.get("app_toolbar_background_color")));
                navigationView.setBackgroundColor(Color.parseColor(styleColors.get("app_toolbar_background_color")));
                navigationView.setItemTextColor(ColorStateList.valueOf(Color.parseColor(styleColors.get("app_toolbar_foreground_color"))));
                navigationView.setItemIconTintList(ColorStateList.valueOf(Color.parseColor(styleColors.get("app_toolbar_foreground_color"))));
                footerMessageView.setTextColor(Color.parseColor(styleColors.get("app_toolbar_foreground_color")));
            }
        }
    }

    /**
     * Weighted luma over 0–255 channels, inverted into a darkness from 0 to 1 with a 0.5
     * threshold. White gives 0 (not dark); pure red gives 1 − 76.245/255 = 0.701 (dark); grey 128
     * gives 0.498 (not dark), while grey 127 gives 0.502 (dark).
     */
    @Override
    public boolean isDarkColor(@ColorInt int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        double darkness = 1 - (0.299 * red + 0.587 * green + 0.114 * blue) / 255;

        return darkness >= 0.5;
    }

    /**
     * A dark color clears LIGHT_STATUS_BAR so the system draws light icons, and a light one sets
     * it for dark icons; the bitwise AND and OR keep all other visibility flags as they were.
     */
    public void applyStatusBarColor(int color) throws Exception {
        if (isDarkColor(color)) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(color);
        } else {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * These static helpers forward to instance fields and methods; the anonymous observers and
     * listeners above call them with PublicContentActivity.this.
     */
    public static CustomDrawerLayout getDrawerLayout(PublicContentActivity activity) {
        return activity.drawerLayout;
    }

    public static ActionBarDrawerToggle getDrawerToggle(PublicContentActivity activity) {
        return activity.drawerToggle;
    }

    public static NavigationView getNavigationView(PublicContentActivity activity) {
        return activity.navigationView;
    }

    public static void setAppStyle(PublicContentActivity activity, PublicAppStyle appStyle) {
        activity.appStyle = appStyle;
    }

    public static void applyStyleLanguage(PublicContentActivity activity, PublicAppStyle styleData) {
        activity.applyLanguageFromStyle(styleData);
    }

    public static void loadContentFromStatic(PublicContentActivity activity) {
        activity.initContent();
    }

    public static void applyStyleToolbar(PublicContentActivity activity, PublicAppStyle styleData) {
        activity.applyToolbarStyle(styleData);
    }

    public static void applyDefaultStyleLanguage(PublicContentActivity activity, PublicAppStyle styleData) {
        activity.applyDefaultLanguage(styleData);
    }

    public static void reportTosError(PublicContentActivity activity, Throwable throwable) {
        activity.logException(throwable);
    }

    public static void reportStyleError(PublicContentActivity activity, Throwable throwable) {
        activity.logException(throwable);
    }

    public static void reportDefaultStyleError(PublicContentActivity activity, Throwable throwable) {
        activity.logException(throwable);
    }

    /**
     * Used when no language is saved yet. It finds the last entry marked default and saves it as
     * applyLanguageFromStyle does; the saved language is checked again, so a language saved
     * meanwhile is kept. Example: [en, fr default] with nothing saved stores "fr" and runs
     * initContent; no default entry or an empty list runs initContent with nothing saved.
     */
    public final void applyDefaultLanguage(PublicAppStyle styleData) {
        if (styleData.getLanguages() != null && styleData.getLanguages().size() > 0) {
            PublicLanguage defaultLanguageData = null;
            for (int i = 0; i < styleData.getLanguages().size(); i++) {
                if (styleData.getLanguages().get(i).isDefault()) {
                    defaultLanguageData = styleData.getLanguages().get(i);
                }
            }
            if (defaultLanguageData != null && NewPreferenceHelper.getLanguage(this).isEmpty()) {
                String defaultLanguage = defaultLanguageData.getCode();
                try {
                    NewPreferenceHelper.saveLanguage(PublicContentActivity.this, defaultLanguage);
                    NewPreferenceHelper.saveLanguageLocale(this, defaultLanguage);
                    NewPreferenceHelper.currentLanguage = defaultLanguage;
                    AppLocale.currentLocale = defaultLanguage;
                    initContent();
                } catch (Exception ex) {
                    PublicContentActivity.this.logException(ex);
                }
            } else {
                initContent();
            }
        } else {
            initContent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // navigationView is still null when the style has not arrived yet. Otherwise News is
        // re-checked, for example on returning from the About or Terms screen.
        if (navigationView != null) {
            navigationView.getMenu().findItem(IdRes.newsFragment).setChecked(true);
        }
    }
}
