/*
 * Builds the public landing screen shown before sign-in, with a tab strip tied to a pager of
 * content tabs, a language spinner and a sign-in button. setupViews reads the fragment arguments,
 * requests the first content page and the app style, and subscribes to the view model's error and
 * style data. When a style arrives, populateLanguages fills the spinner from it. Choosing a
 * language stores it and restarts the host activity, and loadSavedLanguage applies the stored code
 * again whenever getLayoutId is called. The sign-in button passes the arguments on to
 * LoginActivity and closes the current activity.
 */
package com.cybenex.publiccontent.fragments;

import app.base.BaseFragment2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.cybenex.app.activities.LoginActivity;
import com.cybenex.base.ShareIntentData;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.publiccontent.models.PublicAppStyle;
import com.cybenex.publiccontent.models.PublicLanguage;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import ui.support.DebouncedClickListener;

import callbacks.ItemClickListener;

import utils.AppLocale;

import app.utils.ContentDateKeys;
import locale.LocaleHelper;

import adapters.LanguageAdapter;
import adapters.TabPagerAdapter;

import viewmodel.AppContentViewModel;
import viewmodel.AppContentViewModelFactory;

import java.util.List;
import java.util.Locale;

/***
 * The PublicContentFragment class displays the public content tabs to the user, together with the
 * language picker and the sign-in entry point.
 */
public class PublicContentFragment extends BaseFragment2<AppContentViewModel> implements ItemClickListener {

    /**
     * These views are bound in setupViews and stay null until onCreateView has run it.
     */
    public Spinner languageSpinner;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public MaterialButton signInButton;
    public TextView loginText;
    public LinearLayout latestNewsLayout;
    public CollapsingToolbarLayout toolbar;
    public AppBarLayout appBar;
    /**
     * Set by loadSavedLanguage from preferences, or to the fallback, and later matched against the
     * style's languages in selectLanguage.
     */
    public String languageCode;
    public LanguageAdapter languageAdapter;
    public ImageView spinnerOpener;

    @Override
    public int getLayoutId() {
        // This call is here for its side effect: the saved or fallback locale is applied each time
        // the layout id is requested.
        loadSavedLanguage();
        return LayoutIds.fragment_public_content;
    }

    @Override
    public Class getViewModelClass() {
        return AppContentViewModel.class;
    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new AppContentViewModelFactory(requireActivity().getApplication(), requireActivity());
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public void onPageSelected(int pos) {

    }

    @Override
    public void onReload() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(int actionType, Object value, int position) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base call is expected to set rootView. Any failure in setupViews goes to
        // handleException, and rootView is still returned even if it is only partly set up.
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            setupViews();
        } catch (Exception e) {
            handleException(e);
        }
        return rootView;
    }

    private void setupViews() throws Exception {
        tabLayout = rootView.findViewById(IdRes.tab_layout);
        viewPager = rootView.findViewById(IdRes.pager);
        // Swiping is turned off, so the pager only moves when the tab listener below tells it to.
        viewPager.setUserInputEnabled(false);
        signInButton = rootView.findViewById(IdRes.btn_sign_in);
        loginText = rootView.findViewById(IdRes.login_text);
        loginText.setText(getString(StringIds.msg_public_sign_in, getString(StringIds.application_name)));
        latestNewsLayout = rootView.findViewById(IdRes.ll_latest_new);
        toolbar = rootView.findViewById(IdRes.toolbarCollapse);
        appBar = rootView.findViewById(IdRes.app_bar_layout);
        languageSpinner = rootView.findViewById(IdRes.spinner_language);
        spinnerOpener = rootView.findViewById(IdRes.ivSpinnerOpener);
        // Tapping the arrow icon opens the same drop-down as tapping the spinner itself.
        spinnerOpener.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    languageSpinner.performClick();
                } catch (Exception e) {
                    handleException(e);
                }
            }
        }));
        final FragmentManager fragmentManager = getChildFragmentManager();
        final TabPagerAdapter pagerAdapter = new TabPagerAdapter(fragmentManager, getLifecycle());

        // getArguments() must be non-null here. Without a bundle these reads throw, and the rest
        // of setupViews is skipped through the catch in onCreateView. The three values are
        // captured once and reused by the sign-in click.
        final boolean isBrandedApp = getArguments().getBoolean("is_branded_app", false);
        final ShareIntentData shareIntentData = getArguments().getParcelable("extra_param_result_key");
        final String loginCustomUrl = getArguments().getString("branded_login_url");
        signInButton.setOnClickListener(view -> {
            launchLogin(isBrandedApp, loginCustomUrl, shareIntentData, view);
        });
        // Page 0 is requested before observeErrors subscribes. LiveData hands its latest value to
        // an observer added later, so an error from this request still reaches it.
        viewModel.fetchContentPage(0);
        observeErrors();
        observeStyle();
        viewPager.setAdapter(pagerAdapter);
        // Only a single News tab is added, and tab positions are used directly as pager positions.
        tabLayout.addTab(tabLayout.newTab().setText(getString(StringIds.news)));
        // Tab selection moves the pager and the page callback below selects the tab, keeping the
        // two in step. Selecting the tab that is already current goes to onTabReselected, which
        // does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        });
    }

    private void observeStyle() throws Exception {
        // The fetch starts before the observer is attached. Null styles are ignored, so the
        // spinner is only filled once a real style arrives.
        viewModel.fetchAppStyle();
        viewModel.getAppStyle().observe(getViewLifecycleOwner(), new Observer<PublicAppStyle>() {
            @Override
            public void onChanged(PublicAppStyle appStyle) {
                if (appStyle != null) {
                    try {
                        populateLanguages(appStyle);
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            }
        });
    }

    private void observeErrors() throws Exception {
        // Any error collapses the page to its header. The news area is hidden, the app bar is
        // stretched to fill the coordinator and centred with no shadow, and the collapsing toolbar
        // fills the bar with snap as its only scroll flag.
        viewModel.getErrorData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable error) {
                try {
                    latestNewsLayout.setVisibility(View.GONE);
                    final CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    appBar.setLayoutParams(params);
                    appBar.setOutlineProvider(null);
                    final AppBarLayout.LayoutParams toolbarParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
                    toolbar.setLayoutParams(toolbarParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadSavedLanguage() {
        try {
            // A non-empty saved code is applied exactly as stored.
            languageCode = NewPreferenceHelper.getPublicLanguage(requireActivity());
            if (!TextUtils.isEmpty(languageCode)) {
                LocaleHelper.applyLocale(requireActivity(), languageCode);
            } else {
                // Without a saved code, English is the fallback. The result is applied to the
                // context and kept in languageCode for selectLanguage.
                languageCode = "en";
                Locale locale = ContentDateKeys.getDeviceLocale();
                if (languageCode.equalsIgnoreCase("zh")) {
                    languageCode = languageCode + "-" + locale.getScript();
                }
                LocaleHelper.applyLocale(requireContext(), languageCode);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Starts LoginActivity, passing the branded flag and the custom login URL under the same keys
     * they were read from; the share data is added only when it is present. The host activity is
     * then finished, so pressing back from login does not return to this screen.
     */
    public final void launchLogin(boolean isBrandedApp, String loginCustomUrl, ShareIntentData shareIntentData, View view) {
        final Intent intent = new Intent(requireActivity(), LoginActivity.class);
        intent.putExtra("is_branded_app", isBrandedApp);
        intent.putExtra("branded_login_url", loginCustomUrl);
        if (shareIntentData != null)
            intent.putExtra("extra_param_result_key", shareIntentData);
        startActivity(intent);
        requireActivity().finish();
    }

    /**
     * Picking a language saves it and then recreates the screen by finishing the activity and
     * starting it again with its own intent, so the new locale is applied on the next getLayoutId.
     * populateLanguages attaches this listener only after its delay, so the programmatic selection
     * there does not trigger it.
     */
    public final AdapterView.OnItemSelectedListener languageSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Items come from the PublicLanguage array given to LanguageAdapter, which is why the
            // cast is used.
            final PublicLanguage language = (PublicLanguage) parent.getItemAtPosition(position);
            saveLanguage(language.getCode());
            // finish only schedules the close, so the same activity can still start the relaunch
            // on the next line.
            requireActivity().finish();
            startActivity(requireActivity().getIntent());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private void saveLanguage(String code) {
        try {
            Log.d("PublicContentLang", "PublicContentLang:" + code);
            // The code is stored for later launches, and the two static copies are updated as
            // well, so code that reads them in memory sees the new value without another
            // preference read.
            NewPreferenceHelper.setPublicLanguage(requireActivity(), code);
            NewPreferenceHelper.publicLanguage = code;
            AppLocale.languageCode = code;
        } catch (Exception e) {
            handleException(e);
        }
    }

    public final void populateLanguages(@NonNull PublicAppStyle appStyle) {
        try {
            final List<PublicLanguage> languages = appStyle.getLanguages();
            if (languages != null) {
                View spinner = rootView.findViewById(IdRes.spinnerLayout);
                spinner.setVisibility(View.VISIBLE);
                // The list is copied into an array in the same order, so spinner positions match
                // list indexes.
                final PublicLanguage[] languageArray = new PublicLanguage[appStyle.getLanguages().size()];
                for (int i = 0; i < appStyle.getLanguages().size(); i++) {
                    languageArray[i] = appStyle.getLanguages().get(i);
                }
                languageAdapter = new LanguageAdapter(requireActivity(), LayoutIds.language_item_layout, languageArray);
                languageSpinner.setAdapter(languageAdapter);
                // Any earlier listener is removed so that setting the adapter and the saved
                // selection cannot trigger the restart in languageSelectedListener.
                languageSpinner.setOnItemSelectedListener(null);
                selectLanguage(languageArray);
            } else {
                // Without a language list, the picker is hidden and the sign-in block is reset to
                // fill its parent with zero margins.
                View spinner = rootView.findViewById(IdRes.spinnerLayout);
                spinner.setVisibility(View.GONE);
                final LinearLayout signInLayout = rootView.findViewById(IdRes.ll_sign_in);
                final CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                signInLayout.setLayoutParams(params);
            }
            // Attach the selection listener only after the initial selection has been applied.
            languageSpinner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runs one second later on the UI thread, after the non-animated
                    // selection has been applied. It also runs when no languages were shown.
                    languageSpinner.setOnItemSelectedListener(languageSelectedListener);
                }
            }, 1000);

        } catch (Exception e) {
            handleException(e);
        }
    }

    public final void selectLanguage(@NonNull final PublicLanguage[] languages) {
        // Finds the entry whose code matches languageCode. A position of -1 means there is no
        // match, and then no selection is made.
        final PublicLanguage language = PublicLanguage.findByCode(languageCode, languages);
        int position = languageAdapter.getPosition(language);
        if (position != -1) {
            // Passing false skips the selection animation. The adapter is given the position
            // separately to mark which row is chosen.
            languageSpinner.setSelection(position, false);
            languageAdapter.setSelectedPosition(position);
        }
    }
}
