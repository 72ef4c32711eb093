/*
 * Runs a debounced search over milestone feed results, with a SearchView driving a single
 * MilestoneFeedFragment page. onCreate pulls milestone data and filter ids from the arguments, and
 * onCreateView builds the views in initViews. initViews picks the query hint and tab title from
 * the milestone or, without one, from the celebration type, then hands the same Bundle, marked for
 * search, to the results fragment. Each text change restarts a timer on the shared Handler; when
 * it fires, the adapter is told the current page and the latest query goes to performSearch.
 * onDestroyView cancels any pending search.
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

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import com.google.android.material.tabs.TabLayout;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.dashboard.viewmodels.ApplicationViewModel2;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.preferences.NewPreferenceHelper;

import dashboard.adapters.SearchPagerAdapter;

import locale.LocaleHelper;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchFragment extends BaseFragment2<ApplicationViewModel2>  implements SearchView.OnQueryTextListener {

  private MilestoneFeedFragment resultsFragment;
  private Handler handler = new Handler();
  /**
   * Milliseconds to wait after the last keystroke before searching.
   */
  private long debounceDelay = 800;
  private long lastQueryTime = 0;
  private String query;

  private SearchView searchView;
  private Toolbar toolbar;
  private ViewPager viewPager;
  private TabLayout tabLayout;

  private MilestoneData milestone;
  /**
   * Both ids stay -1 when the arguments lack the key.
   */
  private int milestoneFilterId = -1;
  private int milestoneVisibilityId = -1;
  private boolean isBirthday;
  private SearchPagerAdapter pagerAdapter;
  private Bundle arguments;

  // Runs the search once the query has stopped changing for the debounce delay
  private Runnable searchRunnable = new Runnable() {
    @Override
    public void run() {
      // With debounceDelay 800, the check passes once more than 300 ms have passed since the last
      // keystroke; a run posted by onQueryTextChange fires 800 ms after lastQueryTime was set, so
      // it passes.
      if (System.currentTimeMillis() > (lastQueryTime + debounceDelay - 500)) {
        try {
          pagerAdapter.setCurrentPage(viewPager.getCurrentItem());
          resultsFragment.performSearch(query);
        } catch (Exception e) {
          handleException(e);
        }
      }
    }
  };

  /**
   * Depends on arguments assigned in onCreate and on rootView, and is called from onCreateView.
   */
  private void initViews() throws Exception {
    searchView = rootView.findViewById(IdRes.searchView);

    toolbar = rootView.findViewById(IdRes.app_bar);
    toolbar.setBackgroundColor(getThemeBackgroundColor());
    String queryHint = getString(StringIds.hint_global_search_new);
    String tabTitle = getString(StringIds.birthday);
    searchView.setOnQueryTextListener(this);
    searchView.setBackgroundColor(getThemeBackgroundColor());
    styleSearchView(searchView);
    viewPager = rootView.findViewById(IdRes.viewPager);
    tabLayout = rootView.findViewById(IdRes.tabLayout);

    pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());

      // This fragment's own arguments Bundle is marked with SEARCH and passed on, so the results
      // fragment sees the same milestone keys; the tab strip is hidden because only one page is
      // added.
      arguments.putBoolean("SEARCH", true);
      resultsFragment = MilestoneFeedFragment.newInstance(arguments);
      tabLayout.setVisibility(View.GONE);
    // A titled milestone supplies both the hint and the tab title; an untitled milestone gets a
    // generic milestone hint and keeps the birthday tab title.
    if (milestone != null) {
      if (!TextUtils.isEmpty(milestone.getTitle())) {
          queryHint = getString(StringIds.search) + " " + milestone.getTitle();
          tabTitle = milestone.getTitle();

      } else {
          queryHint = getString(StringIds.search) + " " + getString(StringIds.milestone_title);
      }
    }else {
      // Without milestone data, milestone_type chooses between the birthday and anniversary hints;
      // a missing type reads as -1 and so gets the anniversary hint.
      if (arguments.getInt("milestone_type", -1) == DeepLinkHelper.CelebrationType.Birthday.getValue()) {
        isBirthday = true;
          queryHint = getString(StringIds.search) + " " + getString(StringIds.birthday_title);
      } else {
          queryHint = getString(StringIds.search) + " " + getString(StringIds.anniversary_title);
      }
    }
    searchView.setQueryHint(queryHint);

      pagerAdapter.addFragment(resultsFragment, tabTitle);

    viewPager.setAdapter(pagerAdapter);
  }

  public SearchFragment() {
    // Required empty public constructor
  }

  public static SearchFragment newInstance(Bundle bundle) {
    SearchFragment fragment = new SearchFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Submit is left to the SearchView's default handling; searches are only started through
   * onQueryTextChange.
   */
  @Override
  public boolean onQueryTextSubmit(String query) {
    return false;
  }

  /**
   * Each change cancels the pending run and posts a new one, so typing "a" at 0 ms and "ab" at 300
   * ms gives one search for "ab" at about 1100 ms. Returning false keeps the SearchView's default
   * handling.
   */
  @Override
  public boolean onQueryTextChange(String query) {
    this.query = query;
    handler.removeCallbacks(searchRunnable);
    lastQueryTime = System.currentTimeMillis();
    handler.postDelayed(searchRunnable, debounceDelay);
    return false;
  }

  /**
   * Each view is null-checked, so the call does nothing for views initViews has not yet assigned.
   */
  private void applyTheme() {
    try {
      if (toolbar != null)
        toolbar.setBackgroundColor(getThemeBackgroundColor());

      if (searchView != null) {
        searchView.setBackgroundColor(getThemeBackgroundColor());
        ((EditText) searchView.findViewById(IdRes.search_src_text)).setHintTextColor(Color.LTGRAY);
        ((EditText) searchView.findViewById(IdRes.search_src_text)).setTextColor(getResources().getColor(ColorRes.text_color));

      }
      if (tabLayout != null) {
        tabLayout.setBackgroundColor(getThemeBackgroundColor());
        tabLayout.setTabTextColors(getThemeTextColor(), getThemeTextColor());
      }
    } catch (Resources.NotFoundException e) {
      handleException(e);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroyView() {
    // Removing the callback keeps a queued search from running against the results after the view
    // is gone.
    handler.removeCallbacks(searchRunnable);
    super.onDestroyView();
  }

  @Override
  public void updateTheme() {
    try {
      applyTheme();
    } catch (Exception e) {
      handleException(e);
    }
  }

  public void onDataLoaded() throws Exception {

  }

  public void onDataError() throws Exception {

  }

  public void onEmptyState() {

  }

  @Override
  public int getLayoutId() {
    return LayoutIds.fragment_search;
  }

  @Override
  public Class<ApplicationViewModel2> getViewModelClass() {
    return ApplicationViewModel2.class;
  }

  @Override
  public ViewModelProvider.Factory getViewModelFactory() {
    return null;
  }

  /**
   * Programmatically change the styling for your SearchView.
   *
   * @param searchView The instance of your searchview.
   */
  private void styleSearchView(SearchView searchView) {
    // Treats the SearchView's first child as the search plate and gives it a rounded white
    // background. If it is a LinearLayout, its EditText children get black text and gray hints,
    // and its ImageView children get a gray tint; children nested deeper are not visited.
    try {
      View searchPlate = searchView.getChildAt(0);
      searchPlate.setBackgroundResource(DrawableRes.bg_white_rounded);
      if (searchPlate instanceof LinearLayout) {
        for (int i = 0; i < ((LinearLayout) searchPlate).getChildCount(); i++) {
          if (((LinearLayout) searchPlate).getChildAt(i) instanceof EditText) {
            EditText searchText = (EditText) ((LinearLayout) searchPlate).getChildAt(i);
            searchText.setTextColor(Color.BLACK);
            searchText.setHintTextColor(Color.LTGRAY);
          } else if (((LinearLayout) searchPlate).getChildAt(i) instanceof ImageView)
            ((ImageView) ((LinearLayout) searchPlate).getChildAt(i)).setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
        }
      }
    }catch (Exception e) {
      handleException(e);
    }
  }

  public boolean onBackPressed() {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Arguments are read before super.onCreate; without a Bundle, arguments and milestone stay
    // null and both ids stay -1.
    setHasOptionsMenu(true);
    if (getArguments()!=null) {
      arguments = getArguments();
      milestone = arguments.getParcelable("extra_milestone_data");
      milestoneFilterId = arguments.getInt("milestone_filter_id", -1);
      milestoneVisibilityId = arguments.getInt("milestone_visibility_id", -1);
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

  }

  @Override
  public void onPageSelected(int position) {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // The locale is applied before initViews reads its strings.
    LocaleHelper.setLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
    try {
      initViews();
      applyTheme();
    } catch (Exception e) {
      handleException(e);
    }
    return rootView;

  }
}
