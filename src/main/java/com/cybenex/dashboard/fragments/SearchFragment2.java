/*
 * Hosts a search screen whose SearchView drives up to three result pages (posts, people and
 * documents) in a ViewPager. Creation reads the launch arguments, picks the hints, binds the views
 * and builds the three child fragments, then observes the dashboard's permissions. Each permission
 * update rebuilds the pager adapter. It then shows either a single page with the tab strip hidden,
 * or ordered tabs built from each section's allowed flag and tab index. Typing is debounced
 * through a Handler and sent to the fragment on the current page. Each section keeps its last
 * query, so switching pages restores it into the SearchView.
 */
package com.cybenex.dashboard.fragments;

import app.base.BaseFragment2;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import dashboard.adapters.SearchPagerAdapter;

import app.helpers.AppHelper;
import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import com.google.android.material.tabs.TabLayout;
import com.cybenex.contentdocument.fragment.ContentDocumentFragment;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.apppermissionmodels.HESearch;
import com.cybenex.dashboard.viewmodels.ApplicationViewModel2;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.Utilities;

import locale.LocaleHelper;

/**
 * Listens to its own SearchView, but the listener is detached around programmatic setQuery calls
 * so that restoring a saved query does not schedule a new search.
 */
public class SearchFragment2 extends BaseFragment2<ApplicationViewModel2> implements SearchView.OnQueryTextListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public SearchPagerAdapter pagerAdapter;
    public PostsFragment postsFragment;
    public UserSearchFragment userFragment;
    public ContentDocumentFragment documentFragment;
    public SearchView searchView;
    /**
     * True means single-page mode with the tab strip hidden. It starts from the launch argument
     * and is also switched on by a permission update that leaves at most one section allowed;
     * after that it stays true for later updates.
     */
    public boolean showGlobalSearch;
    /**
     * Launch bundle kept so it can be passed on to PostsFragment.newInstance.
     */
    public Bundle arguments;
    /**
     * Set to -1 when the argument key is absent. When getArguments() is null, tabId and screenType
     * keep Java's default of 0 instead.
     */
    public int tabId;
    public int screenType;
    public Toolbar toolbar;
    /**
     * Latest text from onQueryTextChange, read by searchRunnable when it fires.
     */
    public String currentQuery;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    public Handler handler = new Handler();
    /**
     * Delay before a search runs; searchRunnable compares it against lastQueryTime, which is set
     * on every text change.
     */
    public long debounceDelay = 800; // milliseconds
    public long lastQueryTime = 0;
    /**
     * feedHint is the posts tab title and is also matched against tab labels in onPageSelected.
     * defaultHint is the SearchView hint while posts are shown.
     */
    public String feedHint, defaultHint;
    /**
     * Last query dispatched for each section, restored into the SearchView when that section
     * becomes visible again.
     */
    public String postQuery, userQuery, documentQuery;

    /**
     * The bundle may carry extra_show_global_search, extra_tab_id and type_to_open_screen, which
     * onCreate reads.
     */
    public static SearchFragment2 newInstance(Bundle arguments) {
        SearchFragment2 fragment = new SearchFragment2();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Class getViewModelClass() {
        return ApplicationViewModel2.class;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_search;
    }

    @Nullable
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    public boolean isFeatureEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Missing keys fall back to false and -1. A null bundle leaves the fields at false and 0.
        if (getArguments() != null) {
            arguments = getArguments();
            showGlobalSearch = getArguments().getBoolean("extra_show_global_search", false);
            tabId = getArguments().getInt("extra_tab_id", -1);
            screenType = getArguments().getInt("type_to_open_screen", -1);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestResult(int requestCode) {

    }

    @Override
    public void onLoadData() throws Exception {

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        LocaleHelper.setLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
        // Any failure while binding or theming goes to handleException, and the inflated rootView
        // is still returned.
        try {
            bindViews();
            applyThemeColors();
        } catch (Exception e) {
            handleException(e);
        }
        return rootView;
    }

    /**
     * Sets the hints from tabId when present, otherwise from screenType. It then wires the
     * SearchView and creates the three child fragments. observePermissions comes last because its
     * observer uses viewPager, tabLayout, searchView and these fragments.
     */
    private void bindViews() throws Exception {
        searchView = rootView.findViewById(IdRes.searchView);
        toolbar = rootView.findViewById(IdRes.app_bar);
        toolbar.setBackgroundColor(getThemeBackgroundColor());
        defaultHint = getString(StringIds.title_caption_posted_new);
        feedHint = getString(StringIds.post_new);

        // tabId takes precedence over screenType, and a tabId matching none of the three sections
        // keeps the defaults set above. Example: a tabId equal to SOCIAL gives the posts tab the
        // title social and the hint hint_feed_search_new.
        if (tabId != -1) {
            // TabId is passed, apply tab-specific hints
            if (tabId == AppHelper.FeedSection.CONTENT.getValue()) {
                feedHint = getString(StringIds.post_new);
                defaultHint = getString(StringIds.title_caption_posted_new);

            } else if (tabId == AppHelper.FeedSection.SOCIAL.getValue()) {
                feedHint = getString(StringIds.social);
                defaultHint = getString(StringIds.hint_feed_search_new);

            } else if (tabId == AppHelper.FeedSection.RECOGNITION.getValue()) {
                feedHint = getString(StringIds.recognition);
                defaultHint = getString(StringIds.title_caption_posted);
            }
        } else if (screenType != -1) {
            // TabId is -1, but screenType is passed, apply screenType-specific logic
            if (screenType == 0) {
                defaultHint = getString(StringIds.title_caption_posted_new);

            } else if (screenType == 8) {
                defaultHint = getString(StringIds.hint_feed_search_new);

            } else if (screenType == 7) {
                defaultHint = getString(StringIds.title_caption_posted);
            }
        }

        searchView.setOnQueryTextListener(this);
        searchView.setBackgroundColor(getThemeBackgroundColor());
        styleSearchView(searchView);


        viewPager = rootView.findViewById(IdRes.viewPager);
        tabLayout = rootView.findViewById(IdRes.tabLayout);

        // This adapter is replaced in the permissions observer before any page is added.
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());
        // Only postsFragment receives the launch arguments; the people and document fragments are
        // created in search-only mode.
        postsFragment = PostsFragment.newInstance(arguments);
        userFragment = UserSearchFragment.newInstance(UserListActivity.ListMode.SEARCH_ONLY);
        documentFragment = ContentDocumentFragment.Companion.createForAction(UserListActivity.ListMode.SEARCH_ONLY);
        observePermissions();
    }

    /**
     * Filled from the permissions response. A section absent from a response keeps its previous
     * values, which start at false and 0, so a section that never arrives counts as hidden.
     */
    public boolean postsAllowed = false, peopleAllowed = false, documentsAllowed = false;
    public HESearch searchResult;
    public int postsTabIndex = 0, peopleTabIndex = 0, documentsTabIndex = 0;

    /**
     * Observes with the view lifecycle owner, so updates stop when the view is destroyed. Outside
     * DashboardActivity, only single-page mode can be set up; with showGlobalSearch false there,
     * no adapter is attached to viewPager. A null dashboard view model sets up nothing.
     */
    private void observePermissions() {
        if (getActivity() instanceof DashboardActivity) {
            if (((DashboardActivity) getActivity()).getDashboardViewModel() != null) {
                ((DashboardActivity) getActivity()).getDashboardViewModel().getPermissions().observe(getViewLifecycleOwner(), new Observer<AppPermissions>() {
                    @Override
                    public void onChanged(AppPermissions appPermissions) {
                        try {
                            if (appPermissions != null) {
                                // A fresh adapter and cleared page listeners on each update keep
                                // pages and listeners from piling up when permissions are
                                // delivered again.
                                pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());
                                viewPager.clearOnPageChangeListeners();
                                searchResult = appPermissions.getSearch();
                                // When single-page mode was requested at launch, posts are shown
                                // without reading any section permissions.
                                if (showGlobalSearch) {
                                    applySingleTabMode();
                                } else {
                                    if (searchResult != null) {
                                        if (searchResult.getPosts() != null) {
                                            postsAllowed = searchResult.getPosts().isAllowed();
                                            postsTabIndex = searchResult.getPosts().getTabIndex();
                                        }

                                        if (searchResult.getPeople() != null) {
                                            peopleAllowed = searchResult.getPeople().isAllowed();
                                            peopleTabIndex = searchResult.getPeople().getTabIndex();
                                        }

                                        if (searchResult.getDocuments() != null) {
                                            documentsAllowed = searchResult.getDocuments().isAllowed();
                                            documentsTabIndex = searchResult.getDocuments().getTabIndex();
                                        }
                                    }

                                    // Fall back to a single tab when at most one section is allowed
                                    int hiddenTabCount = countHiddenTabs();

                                    // Example: posts allowed but people and documents not gives
                                    // two hidden, so single-page mode shows posts alone. With one
                                    // hidden, the two allowed sections get tabs.
                                    if (hiddenTabCount >= 2) {
                                        showGlobalSearch = true;
                                    }

                                    configureTabs();
                                }
                            }
                        } catch (Exception e) {
                            handleException(e);
                        }
                    }
                });
            }

        } else {
            // If DashboardActivity is not available, use fallback based on showGlobalSearch flag
            if (showGlobalSearch) {
                applySingleTabMode();
            }
        }
    }

    /**
     * Returns 0 to 3, one for each section whose allowed flag is false.
     */
    public final int countHiddenTabs() {
        int count = 0;
        if (!postsAllowed) count++;
        if (!peopleAllowed) count++;
        if (!documentsAllowed) count++;
        return count;
    }

    /**
     * Adds only the posts page, without checking the allowed flags, and hides the tab strip. It
     * needs bindViews to have created postsFragment and found the views.
     */
    public final void applySingleTabMode() {
        pagerAdapter.addFragment(postsFragment, feedHint);
        searchView.setQueryHint(defaultHint);
        searchView.setOnQueryTextListener(this);
        tabLayout.setVisibility(View.GONE);
        viewPager.setAdapter(pagerAdapter);
    }
    
    /**
     * Expects the SearchView's first child to be a LinearLayout. Each EditText child gets black
     * text and a light-gray hint, each ImageView child gets a light-gray tint, and other children
     * are left alone. Any other structure simply skips the loop.
     */
    private void styleSearchView(SearchView searchView) {
        try {
            View searchPlateView = searchView.getChildAt(0);
            searchPlateView.setBackgroundResource(DrawableRes.bg_white_rounded); // Background color

            if (searchPlateView instanceof LinearLayout) {
                for (int i = 0; i < ((LinearLayout) searchPlateView).getChildCount(); i++) {
                    if (((LinearLayout) searchPlateView).getChildAt(i) instanceof EditText) {
                        // EditText  & hint
                        EditText editText = (EditText) ((LinearLayout) searchPlateView).getChildAt(i);
                        editText.setTextColor(Color.BLACK);           // Entered text color
                        editText.setHintTextColor(Color.LTGRAY);      // Hint color
                    } else if (((LinearLayout) searchPlateView).getChildAt(i) instanceof ImageView) {
                        // Customize icon color
                        ((ImageView) ((LinearLayout) searchPlateView).getChildAt(i)).setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Single-page mode picks one section in the order posts, documents, people, and restores that
     * section's saved query. Otherwise, the section whose tab index is 1 leads: posts is checked
     * before documents, and people leads when neither is 1. A check for index 2 then orders the
     * other two. Sections that are not allowed are skipped.
     */
    public final void configureTabs() {
        if (showGlobalSearch) {
            // Detached so that setQuery does not trigger onQueryTextChange and schedule a search.
            searchView.setOnQueryTextListener(null);
            
            // If posts are allowed, show posts
            if (postsAllowed) {
                pagerAdapter.addFragment(postsFragment, feedHint);
                searchView.setQueryHint(defaultHint);
                searchView.setQuery(TextUtils.isEmpty(postQuery) ? "" : postQuery, false);
            } 
            // If posts are not allowed but documents are, show documents
            else if (documentsAllowed) {
                pagerAdapter.addFragment(documentFragment, getResources().getString(StringIds.documents));
                searchView.setQueryHint(getString(StringIds.caption_document_search));
                searchView.setQuery(TextUtils.isEmpty(documentQuery) ? "" : documentQuery, false);
            }
            // If neither posts nor documents are allowed, show people
            else {
                pagerAdapter.addFragment(userFragment, getResources().getString(StringIds.People));
                searchView.setQueryHint(getString(StringIds.hint_user_search_new));
                searchView.setQuery(TextUtils.isEmpty(userQuery) ? "" : userQuery, false);
            }
            
            searchView.setOnQueryTextListener(this);
            tabLayout.setVisibility(View.GONE);
        } else {

            // Example: postsTabIndex 1, peopleTabIndex 3 and documentsTabIndex 2 give the order
            // posts, documents, people. The hint here is defaultHint even when posts itself is not
            // allowed.
            if (postsTabIndex == 1) {

                searchView.setQueryHint(defaultHint);
                // Feed is first tab
                // Handle different combinations of registrant and document ordering
                if (postsAllowed) {
                    pagerAdapter.addFragment(postsFragment, feedHint);
                }
                
                if (peopleTabIndex == 2) {
                    if (peopleAllowed) {
                        pagerAdapter.addFragment(userFragment, getResources().getString(StringIds.People));
                    }
                    if (documentsAllowed) {
                        pagerAdapter.addFragment(documentFragment, getResources().getString(StringIds.documents));
                    }
                } else {
                    if (documentsAllowed) {
                        pagerAdapter.addFragment(documentFragment, getResources().getString(StringIds.documents));
                    }
                    if (peopleAllowed) {
                        pagerAdapter.addFragment(userFragment, getResources().getString(StringIds.People));
                    }
                }
            } else if (documentsTabIndex == 1) {
                // Document is first tab
                // Handle different combinations of registrant and post ordering
                if (documentsAllowed) {
                    searchView.setQueryHint(getString(StringIds.caption_document_search));
                    pagerAdapter.addFragment(documentFragment, getResources().getString(StringIds.documents));
                }
                
                if (peopleTabIndex == 2) {
                    if (peopleAllowed) {
                        pagerAdapter.addFragment(userFragment, getResources().getString(StringIds.People));
                    }
                    if (postsAllowed) {
                        pagerAdapter.addFragment(postsFragment, feedHint);
                    }
                } else {
                    if (postsAllowed) {
                        pagerAdapter.addFragment(postsFragment, feedHint);
                    }
                    if (peopleAllowed) {
                        pagerAdapter.addFragment(userFragment, getResources().getString(StringIds.People));
                    }
                }
            } else {
                // Registrant is first tab
                // Handle different combinations of post and document ordering
                if (peopleAllowed) {
                    searchView.setQueryHint(getString(StringIds.hint_user_search_new));
                    pagerAdapter.addFragment(userFragment, getResources().getString(StringIds.People));
                }
                
                if (postsTabIndex == 2) {
                    // Posts is second
                    if (postsAllowed) {
                        pagerAdapter.addFragment(postsFragment, feedHint);
                    }
                    if (documentsAllowed) {
                        pagerAdapter.addFragment(documentFragment, getResources().getString(StringIds.documents));
                    }
                } else {
                    // Documents is second
                    if (documentsAllowed) {
                        pagerAdapter.addFragment(documentFragment, getResources().getString(StringIds.documents));
                    }
                    if (postsAllowed) {
                        pagerAdapter.addFragment(postsFragment, feedHint);
                    }
                }
            }

            tabLayout.setVisibility(View.VISIBLE);
            // Called before setAdapter. TabLayout follows the adapter change and builds one tab
            // per page, titled from the adapter, in the order the pages were added.
            tabLayout.setupWithViewPager(viewPager);

            tabLayout.setSelectedTabIndicatorColor(getAccentColor());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                // Identifies the section by the selected tab's label: the documents string first,
                // then feedHint, and anything else counts as people. The label is read through
                // TabLayout's inner views, where child 0 holds the tabs and each tab's child 1 is
                // its text. Failures are ignored, and the listener is reattached either way.
                @Override
                public void onPageSelected(int position) {
                    updateTabAlphas(position);
                    try {
                        searchView.setOnQueryTextListener(null); // Temporarily detach the query listener
                        View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(position);
                        TextView textView = (TextView) ((LinearLayout) tab).getChildAt(1);

                        if (textView.getText().toString().equalsIgnoreCase(getResources().getString(StringIds.documents))) {
                            searchView.setQuery(TextUtils.isEmpty(documentQuery) ? "" : documentQuery, false);
                            searchView.setQueryHint(getString(StringIds.caption_document_search));
                        } else if (textView.getText().toString().equalsIgnoreCase(feedHint)) {
                            searchView.setQuery(TextUtils.isEmpty(postQuery) ? "" : postQuery, false); // No submit
                            searchView.setQueryHint(defaultHint);
                        } else {
                            searchView.setQuery(TextUtils.isEmpty(userQuery) ? "" : userQuery, false);
                            searchView.setQueryHint(getString(StringIds.hint_user_search_new));
                        }
                    } catch (Exception e) {

                    }
                    searchView.setOnQueryTextListener(SearchFragment2.this);
                }
            });
        }
        // Runs in both modes, followed by setting the initial label opacity for the current page.
        viewPager.setAdapter(pagerAdapter);
        // Initialize Alphas
        updateTabAlphas(viewPager.getCurrentItem());
    }

    /**
     * Makes the selected tab's label fully opaque and the others 0.6. Errors, such as a tab view
     * with a different shape, are only logged.
     */
    private void updateTabAlphas(int position) {
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                TextView textView = (TextView) ((LinearLayout) tab).getChildAt(1);
                if (i == position) {
                    textView.setAlpha(1.0f); // Full opacity
                } else {
                    textView.setAlpha(0.6f); // 60% opacity
                }
            }
        } catch (Exception e){
            Utilities.Log(e);
        }
    }

    /**
     * Sends currentQuery to the fragment on the current page and stores it as that section's
     * query. The check passes once more than 300 ms (800 - 500) have gone by since lastQueryTime.
     * Because the runnable is posted 800 ms after the last change, it normally passes.
     */
    public Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Run only once the debounce interval has passed since the last change
            if (System.currentTimeMillis() > lastQueryTime + debounceDelay - 500) {
                try {
                    // The section is chosen by the type of the current page's fragment, and the
                    // query is then handed to the matching field's fragment.
                    Fragment currentFragment = pagerAdapter.getItem(viewPager.getCurrentItem());

                    if (currentFragment instanceof PostsFragment) {
                        postQuery = currentQuery;
                        postsFragment.onQueryChanged(currentQuery);
                    } else if (currentFragment instanceof UserSearchFragment) {
                        userQuery = currentQuery;
                        userFragment.onSearchQueryChanged(currentQuery);
                    } else if (currentFragment instanceof ContentDocumentFragment) {
                        documentQuery = currentQuery;
                        documentFragment.applySearchQuery(currentQuery);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        }
    };

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Removing the pending runnable before reposting means only the last change within 800 ms
        // dispatches a search. Example: changes at 0, 300 and 600 ms give one search near 1400 ms,
        // using the text from 600 ms.
        currentQuery = newText;
        handler.removeCallbacks(searchRunnable);
        lastQueryTime = System.currentTimeMillis();
        handler.postDelayed(searchRunnable, debounceDelay);
        return false;
    }

    public void onRefresh() {

    }

    @Override
    public void onUpdateData() throws Exception {

    }

    @Override
    public void updateTheme() {
        try {
            // Views may still be null here, for instance if bindViews failed, and applyThemeColors
            // checks each one.
            applyThemeColors();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Catches only Resources.NotFoundException; other exceptions reach onCreateView or
     * updateTheme, and both pass them to handleException. Because it runs after bindViews, the
     * text_color set here replaces the black text set by styleSearchView.
     */
    private void applyThemeColors() {
        try {
            if (toolbar != null) {
                toolbar.setBackgroundColor(getThemeBackgroundColor());
            }
            if (searchView != null){
                searchView.setBackgroundColor(getThemeBackgroundColor());
                ((EditText) searchView.findViewById(IdRes.search_src_text)).setHintTextColor(Color.LTGRAY);
                ((EditText) searchView.findViewById(IdRes.search_src_text)).setTextColor(getResources().getColor(ColorRes.text_color));
            }

            if (tabLayout != null) {
                tabLayout.setBackgroundColor(getThemeBackgroundColor());
                // Selected and unselected labels get the same color; the selected tab is marked
                // instead by the alpha set in updateTabAlphas.
                tabLayout.setTabTextColors(getAccentColor(), getAccentColor());
            }
        } catch (Resources.NotFoundException e) {
            handleException(e);
        }
    }
}
