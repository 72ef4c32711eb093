/*
 * Shows a paged list of displays next to a separate paged search list, and turns a display's
 * authenticate action into an enable request or a login, logout or display dialog. onViewCreated
 * binds both RecyclerViews and their adapters, attaches the view-model observers and requests the
 * first page. Each page goes to the search list or the main list depending on the view model's
 * searching flag, and both lists share the view model's hasMore flag. Scrolling, pull-to-refresh,
 * the filter sheet and the debounced search box all rebuild the query from pageOffset,
 * searchOffset and searchQuery and call loadDisplays again. Displays returned by the
 * authentication flow replace matching rows in place, and a local broadcast can insert a new
 * display at the top of the main list.
 */
package com.cybenex.display.fragments;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseFragment2;
import app.base.EndlessScrollListener;
import app.feed.adapters.AuthenticationDisplayAdapter;
import app.filter.CommonAlertDialog2;
import app.filter.SortFilterSheetFragment;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import res.MenuIds;
import app.helpers.StringIds;
import app.hub.settings.DisplayListViewModel;
import app.upload.LoadingState2;
import display.dialog.AuthenticateDialogFragment;
import display.dialog.DisplayFilterSheet;
import display.dialog.DisplayInfoDialogFragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.display.model.DisplayList;
import com.cybenex.display.model.DisplayListModel;
import com.cybenex.preferences.NewPreferenceHelper;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import androidx.core.util.Pair;
import callbacks.AlertCallback;
import theme.ThemeUtils;
import locale.LocaleHelper;
import ui.support.DebouncedClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for refresh, the adapters' row actions, search text, the filter sheet
 * and the authentication dialogs, so every callback below is reached through this one instance.
 */
public class DisplayListFragment extends BaseFragment2<DisplayListViewModel> implements SwipeRefreshLayout.OnRefreshListener,
        AuthenticationDisplayAdapter.AuthenticationListener, SearchView.OnQueryTextListener,
        DisplayFilterSheet.FilterCallback, AuthenticateDialogFragment.DisplayUpdateListener {
    /**
     * adapter shows items and searchAdapter shows searchItems; the fragment changes those lists
     * itself and then calls the matching adapter's notify methods.
     */
    public AuthenticationDisplayAdapter adapter;
    public AuthenticationDisplayAdapter searchAdapter;
    public LinearLayoutManager layoutManager;
    public LinearLayoutManager searchLayoutManager;
    public ShimmerFrameLayout shimmerLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView,   searchRecyclerView;
    public ExtendedFloatingActionButton fab;
    /**
     * label titles the toolbar and the search hint; url is read from the arguments so loginToken
     * can be taken from it.
     */
    public String label = "", url = "";
    public CommonAlertDialog2 dialog;
    public LocalBroadcastManager localBroadcastManager;
    public MenuItem filterMenuItem;
    /**
     * Set true when a refresh starts and back to false when a page or an error arrives.
     */
    public boolean isLoading;
    public View rootView;

    public SearchView searchView;
    /**
     * Rows of each list; while more pages are expected a loading row, seen as a null last element
     * in onQueryTextChange, may sit at the end.
     */
    public ArrayList<DisplayListModel> items = new ArrayList<>();
    public ArrayList<DisplayListModel> searchItems = new ArrayList<>();

    /**
     * Page counters sent as the offset parameter: each starts at 0, grows by 1 for each onLoadMore
     * of its list, and returns to 0 on refresh and on an applied filter; searchOffset also resets
     * on each new search and on a short query.
     */
    public int pageOffset = 0, searchOffset=0;

    /**
     * The bundle may carry extra_label and extra_url, which readArguments reads.
     */
    public static DisplayListFragment newInstance(Bundle bundle) {
        DisplayListFragment fragment = new DisplayListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSetupListeners() {


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Locale setup has its own try, so a failure there still lets the view be set up below.
        try {
            LocaleHelper.setLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
        } catch (Exception e) {
            handleException(e);
        }

        // bindViews runs before readArguments and already requests the first page;
        // buildQueryParams reads no argument, so that request is the same either way. An exception
        // in any step skips the later ones, including the toolbar lookup that onCreateOptionsMenu
        // needs.
        try {
            rootView = view;
            bindViews(view);
            readArguments();
            setToolbarTitle(label);
            // The menu is built on the host activity's toolbar, which setToolbarTitle looks up.
            toolbar = getActivity() instanceof com.cybenex.base.BaseActivity ? ((com.cybenex.base.BaseActivity<?>) getActivity()).toolbar : null;
            onSetupListeners();
            observeLoadState();
        } catch (Exception e) {
            handleException(e);
        }

    }

    /**
     * The searching flag picks the target list: its recycler is shown and the other hidden, its
     * loading row is removed before the page is added, and offset 0 replaces the list while a
     * higher offset appends. Example: searching, searchOffset 0, a 30-row page and hasMore true
     * leave searchItems holding those 30 rows, with a loading row added after them.
     */
    private void observeDisplayList() {
        viewModel.getDisplays().observe(getViewLifecycleOwner(), new Observer<List<DisplayListModel>>() {
            @Override
            public void onChanged(List<DisplayListModel> displays) {
                try {
                    // A null result leaves both lists and the refresh indicator unchanged. An
                    // empty page still ends the refresh and drops the loading row, and an empty
                    // first page empties its list.
                    if (displays != null) {
                        if(viewModel.getSearchingLiveData().getValue()!=null && Boolean.TRUE.equals(viewModel.getSearchingLiveData().getValue())  ) {

                            searchRecyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);

                            searchAdapter.removeLoadingItem();
                            swipeRefreshLayout.setRefreshing(false);
                            isLoading = false;

                            if (searchOffset == 0 && searchItems != null) {
                                searchItems.clear();
                            }

                            searchItems.addAll(displays);
                            searchAdapter.notifyDataSetChanged();

                            if (viewModel.getHasMore() && !displays.isEmpty()) {
                                searchAdapter.addLoadingItem();
                            }

                        } else {

                            searchRecyclerView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            adapter.removeLoadingItem();
                            swipeRefreshLayout.setRefreshing(false);
                            isLoading = false;

                            if (pageOffset == 0 && items != null) {
                                items.clear();
                            }

                            items.addAll(displays);
                            adapter.notifyDataSetChanged();

                            if (viewModel.getHasMore() && !displays.isEmpty()) {
                                adapter.addLoadingItem();
                            }
                        }
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    public final void observeSelectedDisplay() {
        viewModel.getUpdatedDisplays().observe(getViewLifecycleOwner(), new Observer<List<DisplayListModel>>() {
            @Override
            public void onChanged(List<DisplayListModel> displayList) {
                // Only an enabled first element is used; it replaces its row through applyDisplay
                // and is then passed to onAuthenticateClick, whose enabled branches open one of
                // the dialogs.
                if (displayList != null && displayList.size() > 0) {
                    DisplayListModel item = displayList.get(0);
                    if (item.isEnabled()) {
                        applyDisplay(item);
                        onAuthenticateClick(displayList.get(0));
                    }
                }
            }
        });

    }

    public void observeDisplayUpdate() {
        viewModel.getFallbackDisplay().observe(getViewLifecycleOwner(), new Observer<DisplayListModel>() {
            @Override
            public void onChanged(DisplayListModel displayListModel) {
                // applyDisplay ignores a display with id 0 and one found in neither list.
                if (null != displayListModel) {
                    applyDisplay(displayListModel);
                }
            }
        });
    }

    private void observeError() {
        viewModel.getErrors().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // An error ends the spinner and the loading flag as a page would, but leaves both
                // lists' rows in place.
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                showError(throwable);
                if (null != adapter && isEmptyListVisible()) {
                    adapter.removeLoadingItem();
                }
            }
        });
    }

    /**
     * Observes the same LiveData as observeLoadingState, so LOADING also reaches showLoading here,
     * whatever the refresh state. A null state makes handleLoadState's switch throw a
     * NullPointerException, which goes to handleException.
     */
    private void observeLoadState() throws NullPointerException {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                try {
                    handleLoadState(loadingState);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    private void observeLoadingState() {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {

                if (loadingState != null) {
                    try {
                        switch (loadingState) {
                            case LOADING:
                                // The loading view is shown only while the pull-to-refresh spinner
                                // isn't running and isEmptyListVisible is false.
                                if (null != swipeRefreshLayout && !swipeRefreshLayout.isRefreshing() && !isEmptyListVisible()) {
                                    showLoading();
                                }

                                break;
                            // LOADING_COMPLETED hides it whether or not it was shown; other states
                            // change nothing.
                            case LOADING_COMPLETED:
                                hideLoading();

                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            }
        });
    }

    /**
     * Only LOADING has an effect; every other state, including the LOADING_COMPLETED that
     * onQueryTextChange passes, reaches the empty default.
     */
    private void handleLoadState(LoadingState2 loadingState) throws Exception {
        switch (loadingState) {
            case LOADING:
                showLoading();
                break;


            default:
        }
    }

    /**
     * A query longer than two characters is sent as search with searchOffset; otherwise only
     * pageOffset is sent. Example: searchQuery "abc" with searchOffset 1 gives limit 30, search
     * "abc", offset 1; searchQuery "ab" gives limit 30 and offset pageOffset.
     */
    private HashMap<String, Object> buildQueryParams() {
        HashMap<String, Object> pairs = new HashMap<>();

        pairs.put("limit", 30);

        if(!TextUtils.isEmpty(searchQuery) && searchQuery.length()>2) {
            pairs.put("search", searchQuery);
            pairs.put("offset", searchOffset);

        } else {
            pairs.put("offset", pageOffset);
        }

        return pairs;
    }

    /**
     * extra_url must contain "validate/" followed by text: the part after its first occurrence, up
     * to any second one, becomes loginToken, so "x/validate/abc" gives "abc". Otherwise split
     * yields one element, key[1] throws, and onViewCreated's catch skips the steps after
     * readArguments.
     */
    private void readArguments() {
        if (getArguments() != null) {
            if (getArguments().containsKey("extra_label")) {
                label = getArguments().getString("extra_label");
            }

            if (getArguments().containsKey("extra_url")) {
                url = getArguments().getString("extra_url");

                String[] key = url.split("validate/");

                String type = key[1];

                if (type != null && type.length() > 0) {
                    loginToken = key[1];
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        try {
            // Refresh empties the main list and starts both lists from their first page. During a
            // search the search's first page is loaded, and the main list once the search is cleared.
            isLoading = true;
            pageOffset = 0;
            searchOffset = 0;
            items.clear();
            adapter.notifyDataSetChanged();
            viewModel.loadDisplays(buildQueryParams());
            if (!isEmptyListVisible()) {
                shimmerLayout.showShimmer(true);
                shimmerLayout.setVisibility(View.VISIBLE);
                shimmerLayout.startShimmer();
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public int getLayoutId() {
    return LayoutIds.fragment_auth_display;
}

    @Override
    public void onDisplayInfoClick(int pos, DisplayListModel item) {
        // The info dialog is tagged with AuthenticateDialogFragment's class name, the same tag the
        // authentication dialogs use.
        DisplayInfoDialogFragment.newInstance(item, loginToken).show(getActivity().getSupportFragmentManager(), AuthenticateDialogFragment.class.getName());
    }

    @Override
    public void onAuthenticateClick(DisplayListModel item) {
        // A disabled display only asks the view model to update its status; observeSelectedDisplay
        // sends an enabled display from getUpdatedDisplays back into this method.
        if (!item.isEnabled()) {
            viewModel.updateDisplayStatus(item.getId());
            return;
        }

        // Both tested branches need requiresAuth true. Authenticated with a username asks to log
        // out; not authenticated with both username and password opens the login dialog; every
        // other case, including a null status, opens the display dialog. Example:
        // NOT_AUTHENTICATED, requiresAuth true, username set, password empty gives the display
        // dialog.
        if (item.getStatus() != null && item.getStatus().equals("AUTHENTICATED") && item.getRequiresAuth() != null && item.getRequiresAuth()) {
            if (!TextUtils.isEmpty(item.getUsername())) {
                confirmLogout(item);

            } else {
                showDisplayDialog(item);
            }
        } else if (item.getStatus() != null && item.getStatus().equals("NOT_AUTHENTICATED") && item.getRequiresAuth() != null && item.getRequiresAuth()) {
            if (!TextUtils.isEmpty(item.getUsername()) && !TextUtils.isEmpty(item.getPassword())) {
                showLoginDialog(item);

            } else {

                showDisplayDialog(item);
            }

        } else {
            showDisplayDialog(item);
        }
    }

    /**
     * Both authentication dialogs get this fragment as listener and differ only in the boolean
     * passed to newInstance: false here, true in showLoginDialog.
     */
    public void showDisplayDialog(DisplayListModel item){
        AuthenticateDialogFragment fragment = AuthenticateDialogFragment.newInstance(item, loginToken, false);
        fragment.setListener(this);
        fragment.show(getActivity().getSupportFragmentManager(), AuthenticateDialogFragment.class.getName());
    }

    public void showLoginDialog(DisplayListModel item) {
        AuthenticateDialogFragment fragment = AuthenticateDialogFragment.newInstance(item, loginToken, true);
        fragment.setListener(this);
        fragment.show(getActivity().getSupportFragmentManager(), AuthenticateDialogFragment.class.getName());
    }

    /**
     * The message is the warning string followed directly by the name and " ?", so any space
     * before the name must come from the string resource.
     */
    public void confirmLogout(DisplayListModel item) {
        String msg = getString(StringIds.display_logout_warning);
        showConfirmDialog(item, msg + item.getName() + " ?", item.getName());
    }

    /**
     * The dialog is stored in the field so the negative callback can dismiss it; the positive
     * callback asks the view model to disable the display. The title joins the confirm and logout
     * strings with a space.
     */
    public final void showConfirmDialog(DisplayListModel item, String message, String name) {
        dialog = new CommonAlertDialog2(getActivity(),
                new AlertCallback() {

                    @Override
                    public void onNegativeClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick() {
                        viewModel.disableDisplay(item);
                    }
                }, new CommonAlertModel(getString(StringIds.album_confirm) + " " + getString(StringIds.logout),
                message,
                getString(StringIds.yes),
                getString(StringIds.no),
                name
        ));
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
        dialog.show();
    }

    /**
     * Builds the menu on the host toolbar instead of the menu argument, clearing it first so later
     * calls, such as after invalidateOptionsMenu in onFilterApplied, don't add a second set of
     * items. With no toolbar only the base implementation runs.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (toolbar != null) {
            if (null != toolbar.getMenu()) {
                toolbar.getMenu().clear();
            }

            toolbar.inflateMenu(MenuIds.menu_search);

            final Menu toolbarMenu = toolbar.getMenu();

            if (null != toolbarMenu) {
                MenuItem searchItem = toolbarMenu.findItem(IdRes.action_search);

                final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

                if (null != searchItem) {
                    searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
                }

                if (searchView != null) {
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                }

                // The hint is the search_for string, a space and the label, so an empty label
                // leaves a trailing space.
                String hintText = getString(StringIds.search_for);

                hintText += " " + (TextUtils.isEmpty(label) ? "" : label);
                searchView.setQueryHint(hintText);
                searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                searchView.setIconified(true);
                searchView.setMaxWidth(Integer.MAX_VALUE);

                int searchIconId = androidx.appcompat.R.id.search_button;

                ImageView searchIcon = searchView.findViewById(searchIconId);

                if (searchIcon != null) {
                    searchIcon.setImageDrawable(getContext().getDrawable(DrawableRes.ic_search));
                    searchIcon.setColorFilter(getAccentColor(), android.graphics.PorterDuff.Mode.SRC_IN);
                }

                SearchView.SearchAutoComplete searchText = searchView.findViewById(IdRes.search_src_text);
                searchText.setHintTextColor(ThemeUtils.withAlpha(getAccentColor(), 0.7f));

                // A query kept from before the menu was rebuilt is put back with the cursor at its
                // end, and the view is expanded to show it.
                if (!TextUtils.isEmpty(searchQuery)) {
                    searchText.setText(searchQuery);

                    searchText.setSelection(searchQuery.length());

                    searchView.setIconified(false);
                }

                searchText.setTextColor(getAccentColor());

                // The 0.7 alpha matches the empty-query look that onQueryTextChange sets.
                ImageView closeIcon = searchView.findViewById(IdRes.search_close_btn);
                closeIcon.setColorFilter(getAccentColor());
                closeIcon.setAlpha(0.7f);

                // Returning true from both callbacks lets the action view expand and collapse
                // normally.
                MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });

                searchView.setOnQueryTextListener(this);
                applyTheme(toolbarMenu);


                // The filter icon reflects the view model's filtered flag; onFilterApplied changes
                // that flag and invalidates the menu, so this choice is made again.
                filterMenuItem = toolbarMenu.findItem(IdRes.action_filter);
                filterMenuItem.setVisible(true);

                if (viewModel.getFilteredLiveData().getValue() != null && Boolean.TRUE.equals(viewModel.getFilteredLiveData().getValue())) {
                    filterMenuItem.setIcon(getContext().getDrawable(DrawableRes.filter_active));
                } else {
                    filterMenuItem.setIcon(getContext().getDrawable(DrawableRes.ic_filter));
                }

                filterMenuItem.setOnMenuItemClickListener(item -> onFilterClicked(item));

                onPrepareOptionsMenu(toolbarMenu);
                applyTheme(toolbarMenu);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Opens the filter sheet with the current filter and this fragment as callback. Returning
     * false leaves the click unconsumed, so normal menu item handling still runs.
     */
    public final boolean onFilterClicked(MenuItem item) {
        DisplayFilterSheet.newInstance(new Bundle(), viewModel.getDisplayFilter().getValue(), this)
                .show(getActivity().getSupportFragmentManager(), SortFilterSheetFragment.class.getName());
        return false;
    }

    @Override
    public void applyDisplay(DisplayListModel display) {
        // A null display or id 0 changes nothing.
        if(display == null || 0 == display.getId()){
            return;
        }

        // The same display may be in both lists, so each list is searched separately. On a match,
        // loginToken is cleared, so later dialogs receive "".
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == display.getId()) {
                items.set(i, display);
                adapter.notifyItemChanged(i);
                loginToken = "";
                break;
            }
        }
        for (int i = 0; i < searchItems.size(); i++) {
            if (searchItems.get(i).getId() == display.getId()) {
                searchItems.set(i, display);
                searchAdapter.notifyItemChanged(i);
                loginToken = "";
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // bindViews registers the receiver again for a new view.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(updateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A non-null result marks the list filtered and a null one clears the flag;
     * invalidateOptionsMenu then redraws the filter icon. The main list is emptied and both
     * counters reset, and while a query of three or more characters is set the reload requests a
     * search page.
     */
    @Override
    public void onFilterApplied(DisplayList result) throws Exception {
        if (null != result) {
            viewModel.setFiltered(true);
        } else {
            viewModel.setFiltered(false);
        }

        getActivity().invalidateOptionsMenu();

        items.clear();
        adapter.notifyDataSetChanged();

        viewModel.setDisplayFilter(result);

        pageOffset = 0;
        searchOffset = 0;
        viewModel.loadDisplays(buildQueryParams());
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Debounce state for search: the handler runs searchRunnable on the looper of the thread that
     * created the fragment, and lastSearchTime holds the time of the latest query of three or more
     * characters.
     */
    public android.os.Handler handler = new android.os.Handler();
    public long searchDelayMillis = 800;
    public long lastSearchTime = 0;
    /**
     * Trimmed when three or more characters were typed, otherwise stored as typed;
     * buildQueryParams and onCreateOptionsMenu read it.
     */
    public String searchQuery = "";

    /**
     * Runs searchDelayMillis after the latest long query, since each one removes the pending run
     * first. The check needs 300 ms (800 − 500) since lastSearchTime: a keystroke at 1,000 ms runs
     * at about 1,800 ms, which passes because 1,800 > 1,300. It hides the main list and requests
     * the first search page.
     */
    public Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Check if enough time has passed since the last keystroke
                if (System.currentTimeMillis() > lastSearchTime + searchDelayMillis - 500) {
                    recyclerView.setVisibility(View.GONE);
                    searchOffset = 0;
                    viewModel.loadDisplays(buildQueryParams());
                }
            } catch (Exception e) {
                handleException(e);
            }
        }
    };

    /**
     * Queries of 3 or more characters are trimmed and searched after a debounce. Shorter or empty
     * queries cancel pending searches, reset the search page and list, and return to the main list
     * (loading it again if it was emptied during the search) or the empty view.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        // The close button is dimmed to 0.7 for an empty query and shown fully otherwise.
        try {
            if (TextUtils.isEmpty(query)) {
                ImageView searchClose = searchView.findViewById(IdRes.search_close_btn);
                searchClose.setAlpha(0.7f);

            } else {
                ImageView searchClose = searchView.findViewById(IdRes.search_close_btn);
                searchClose.setAlpha(1f);
            }
        } catch (Exception e) {
            handleException(e);
        }

        // Check if query length is at least 3 characters
        if (!TextUtils.isEmpty(query) && query.length() > 2) {
            // The length test uses the untrimmed text; only the trimmed text is stored.
            searchQuery = query.trim();

            // Remove any previous pending search
            handler.removeCallbacks(searchRunnable);

            // Update last typed time
            lastSearchTime = System.currentTimeMillis();

            // Schedule search only after user stops typing
            handler.postDelayed(searchRunnable, searchDelayMillis);
        } else {
            searchQuery = query;

            try {
                // removeCallbacksAndMessages(null) clears everything queued on this handler,
                // including a pending searchRunnable, so a search typed before the query was
                // shortened is not sent.
                handler.removeCallbacksAndMessages(null);
                handleLoadState(LoadingState2.LOADING_COMPLETED);
            } catch (Exception e) {
                handleException(e);
            }

            // The search list and its counter are reset so the next search starts at page 0.
            searchOffset = 0;

            searchItems.clear();
            searchAdapter.notifyDataSetChanged();

            searchRecyclerView.setVisibility(View.GONE);

            if (!items.isEmpty()) {
                // The search's pages set the shared flag; the list's loading row says if it has more.
                viewModel.hasMore = items.get(items.size() - 1) == null;
                clearError();
                swipeRefreshLayout.setEnabled(true);
               recyclerView.setVisibility(View.VISIBLE);
            } else if (Boolean.TRUE.equals(viewModel.getSearchingLiveData().getValue())) {
                // A list emptied by a refresh or a filter during the search loads its first page.
                clearError();
                viewModel.loadDisplays(buildQueryParams());
            } else {
                // With no rows and no searching flag set, the empty message is shown instead of
                // the list.
                showEmptyView();
                recyclerView.setVisibility(View.GONE);
            }
        }

        return false;
    }

    /**
     * Besides binding views and adapters, attaches every view-model observer except
     * observeLoadState, requests the first page and registers updateReceiver, which onDestroyView
     * unregisters.
     */
    public void bindViews(View view) {
        swipeRefreshLayout = view.findViewById(IdRes.sReFreshLayout);
        shimmerLayout = view.findViewById(IdRes.shimmerLayout);
        recyclerView = view.findViewById(IdRes.segmentRecycle);
        searchRecyclerView = view.findViewById(IdRes.searchSegmentRecycle);
        layoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setItemAnimator(null);

        adapter = new AuthenticationDisplayAdapter(this);
        adapter.setDisplayList(items);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        searchLayoutManager = new LinearLayoutManager(this.getContext());
        searchRecyclerView.setItemAnimator(null);

        searchAdapter = new AuthenticationDisplayAdapter(this);
        searchAdapter.setDisplayList(searchItems);
        searchRecyclerView.setLayoutManager(searchLayoutManager);
        searchRecyclerView.setAdapter(searchAdapter);

        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setColorSchemeColors(getAccentColor());
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getRefreshBackgroundColor());
        }

        swipeRefreshLayout.setOnRefreshListener(this);

        // Each list has its own scroll listener and page counter, but both read the view model's
        // single hasMore flag; onLoadMore advances the counter before building the parameters so
        // the next page is requested.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public boolean hasMore() {
                return viewModel.getHasMore();
            }

            @Override
            public void onLoadMore() {
                pageOffset += 1;
                if (items != null) {
                    viewModel.loadDisplays(buildQueryParams());
                }
            }

            @Override
            public void onScrollIdle() {

            }
            @Override
            public void onScrollDragging() {

            }
            @Override
            public void onReachedTop() {

            }
            @Override
            public void onLeftTop() {

            }

        });

        searchRecyclerView.addOnScrollListener(new EndlessScrollListener(searchLayoutManager) {
            @Override
            public boolean hasMore() {
                return viewModel.getHasMore();
            }

            @Override
            public void onLoadMore() {
                searchOffset += 1;
                if (searchItems != null) {
                    viewModel.loadDisplays(buildQueryParams());
                }
            }

            @Override
            public void onScrollIdle() {

            }
            @Override
            public void onScrollDragging() {

            }
            @Override
            public void onReachedTop() {

            }
            @Override
            public void onLeftTop() {

            }

        });

        observeLoadingState();
        observeDisplayList();
        observeSelectedDisplay();
        observeError();
        observeDisplayUpdate();
        // The first page is requested only after the observers above are attached.
        viewModel.loadDisplays(buildQueryParams());
        fab = view.findViewById(IdRes.extended_fab);
        fab.extend();
        fab.setVisibility(View.VISIBLE);
        // Opens CreateDisplayFragment with empty arguments and no shared-element pairs.
        fab.setOnClickListener(new DebouncedClickListener(v -> {

            ArrayList<Pair<View, String>> pairs = new ArrayList<>();
            Bundle args = new Bundle();
            screenOpener.openScreen(CreateDisplayFragment.newInstance(args), pairs);
        }));

        // The button's colors come from the theme's primary and on-primary colors.
        fab.setBackgroundTintList(ColorStateList.valueOf(ThemeUtils.getPrimaryColor(fab.getContext())));
        fab.setIconTint(ColorStateList.valueOf(ThemeUtils.getOnPrimaryColor(fab.getContext())));
        fab.setTextColor(ThemeUtils.getOnPrimaryColor(fab.getContext()));

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Listens on the activity's LocalBroadcastManager for display_object_update_action.
        localBroadcastManager.registerReceiver(updateReceiver, new IntentFilter("display_object_update_action"));

    }

    /**
     * Only action 111 with a display that has a name inserts it at the top of the main list. The
     * Completable runs on the main thread, and onComplete then refreshes the adapter and scrolls
     * to the top for any action, including the -1 read when the extra is missing. If the action
     * throws, onComplete is skipped.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int action = intent.getIntExtra("extra_display_action", -1);

            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {

                    switch (action) {
                        case 111:

                            DisplayListModel item = intent.
                                    getParcelableExtra("extra_display");

                            if (null != item && !TextUtils.isEmpty(item.getName())) {
                                if (null != items) {
                                    // The row goes to the main list only; searchItems is left as
                                    // is.
                                    items.add(0, item);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            break;

                        default:
                    }
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            adapter.notifyDataSetChanged();
                            recyclerView.scrollToPosition(0);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    };

    /**
     * Token from extra_url, passed to the info and authentication dialogs; applyDisplay clears it
     * when it replaces a row.
     */
    public String loginToken = "";

    /** The host activity's toolbar, which carries this screen's search and filter menu. */
    public androidx.appcompat.widget.Toolbar toolbar;

    /**
     * Returns false as written, so onRefresh starts the shimmer, observeLoadingState may show
     * loading, and observeError keeps the loading row.
     */
    public boolean isEmptyListVisible() {
        return false;
    }

    public void onEmptyStateShown() {

    }

    public void onSelectionChanged(int total) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public Class<DisplayListViewModel> getViewModelClass() {
        return DisplayListViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    /** The empty list's message over the list area, worded as the view model words it. */
    private void showEmptyView() {
        showError(new app.errors.MessageException(getString(StringIds.empty_list_message_common, getString(StringIds.displays)), app.errors.ErrorDisplayType.ERROR_VIEW));
    }
}
