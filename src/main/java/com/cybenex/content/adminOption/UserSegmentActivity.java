/*
 * Runs a screen where the user ticks several user segments in a paged, searchable list and hands
 * the ticked set back to the calling screen. Segments already chosen arrive in the "user_segment"
 * intent extra and are read before the first page is requested, so they show as checked. Scrolling
 * near the end asks the view model for the next page, and a debounced search or a swipe refresh
 * starts again from page 0. The view model's LiveData delivers each page to one observer, which
 * either replaces or extends the adapter's list. The back button, the done button, the toolbar
 * home item and collapsing the search view all end in one back callback, which returns the
 * selection with RESULT_OK.
 */
package com.cybenex.content.adminOption;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import app.base.EndlessScrollListener;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import res.MenuIds;
import app.helpers.StringIds;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import locale.LocaleHelper;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;

public class UserSegmentActivity extends BaseActivity<UserSegmentViewModel> implements SegmentCheckAdapter.SegmentCheckListener, SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private RecyclerView recyclerView;
    private Button doneButton;
    private SwipeRefreshLayout refreshLayout;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * Backing list given to the adapter once in init; it is only cleared and refilled in place,
     * each time followed by notifyDataSetChanged, and never reassigned.
     */
    private ArrayList<UserSegment> loadedSegments = new ArrayList<>();
    private SegmentCheckAdapter userSegmentAdapter;
    private LinearLayoutManager layoutManager;
    private boolean loading;
    SearchView searchView;
    List<UserSegment>segmentList;
    UserSegment selectedSegment;
    /**
     * Selection returned to the caller. It starts from the intent extra and is then changed only
     * through onSegmentChecked.
     */
    ArrayList<UserSegment> selectedSegments = new ArrayList<>();
    /**
     * Taken from the "activity_result_request_code" extra, and 0 when that extra is absent.
     */
    int requestCode = 0;
    /**
     * True only when the previous query had text and the new one is empty, e.g. "ab" followed by
     * "".
     */
    public boolean queryCleared;
    public String searchQuery;
    private Handler handler = new Handler();
    /**
     * Debounce window for search: a request is sent this long after the last keystroke.
     */
    private long searchDelay = 800; // 800 milliseconds
    private long lastQueryTime = 0;
    /**
     * Zero-based index of the last page requested. Page 0 means the next result replaces the list
     * instead of being appended.
     */
    private int page = 0;
    private int count= 0;

    @Override
    public int getLayoutResId() {
        return LayoutIds.layout_usersegmant;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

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
    public Class<UserSegmentViewModel> getViewModelClass() {
        return UserSegmentViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    /**
     * Builds the list UI and registers the observers before the first load, so page 0 is never
     * delivered before anyone is listening. searchQuery is still null here, so the first request
     * is unfiltered.
     */
    private void init() throws Exception {
        segmentList = new ArrayList<>();
        refreshLayout = findViewById(IdRes.sReFreshLayout);
        doneButton = findViewById(IdRes.btnDone);
        shimmerLayout = findViewById(IdRes.shimmerLayout);
        recyclerView = findViewById(IdRes.userSegmentRecycle);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        userSegmentAdapter = new SegmentCheckAdapter(this::onSegmentChecked);
        userSegmentAdapter.setSegments(loadedSegments);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(userSegmentAdapter);
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(getToolbarForegroundColor());
            refreshLayout.setProgressBackgroundColorSchemeColor(getToolbarBackgroundColor());
        }
        ThemeUtils.applyButtonColors(doneButton, ThemeUtils.getButtonBackground(this),ThemeUtils.getButtonTextColor(this));
        this.refreshLayout.setOnRefreshListener(this);

        this.doneButton.setOnClickListener(new DebouncedClickListener(this));
        // onLoadMore increments page before it asks for data, so page always holds the index of
        // the last page requested, and the segments observer reads it to tell appending from
        // replacing.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                page++;
                viewModel.loadSegments(page, searchQuery);
            }

            @Override
            public void onScrollIdle() {
            }

            @Override
            public void onScrollDragging() {
            }

            @Override
            public void onReachedTop() {
                if (refreshLayout != null) {
                    // Pull-to-refresh is switched back on at the top only while the query is null,
                    // empty or a single character. "a" enables it, but after "ab" it stays
                    // disabled as onLeftTop left it.
                    if (TextUtils.isEmpty(searchQuery) || searchQuery.length() < 2) {
                        refreshLayout.setEnabled(true);
                    }
                }
            }

            @Override
            public void onLeftTop() {
                refreshLayout.setEnabled(false);
            }

            @Override
            public boolean hasMore() {
                // Paging stops once the view model reports no more pages.
                return viewModel.isHasMore();
            }
        });
        observeLoadingState();
        observeSegments();
        observeErrors();
        viewModel.loadSegments(page, searchQuery);
    }

    private void readIntentExtras() throws Exception {
        if (getIntent() != null) {
            // getParcelableArrayListExtra returns null when the extra is missing, so the null
            // check that follows keeps later size() and add() calls from failing.
            this.requestCode = getIntent().getIntExtra("activity_result_request_code", 0);
            selectedSegments = getIntent().getParcelableArrayListExtra("user_segment");
            if (selectedSegments == null) {
                selectedSegments = new ArrayList<>();
            }
        }
    }


    private void observeLoadingState() {
        // Null states are ignored. For LOADING, the full loader is shown only when the swipe
        // spinner isn't already showing; shouldShowToast always returns false, so that third test
        // never blocks it.
        viewModel.getLoadingState().observe(this, state -> {
            if (state == null) {
                return;
            }
            try {
                switch (state) {
                    case LOADING:
                        if (refreshLayout != null && !refreshLayout.isRefreshing() && !shouldShowToast()) {
                            setupLoaderHelper();
                        }
                        break;

                    case LOADING_COMPLETED:
                        hideLoader();
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                logException(e);
            }

        });
    }

    
    private void observeErrors() {
        // On an error, the swipe spinner is stopped and loading is cleared before handleError, so
        // a failed load doesn't leave the spinner running.
        viewModel.getErrorLiveData().observe(this, throwable -> {
            refreshLayout.setRefreshing(false);
            loading = false;
            handleError(throwable);
        });
    }

    private void observeSegments() {
        // Each delivered page is marked on an IO thread, then merged into loadedSegments on the
        // main thread. All adapter list changes and notifyDataSetChanged therefore run on the main
        // thread.
        viewModel.getSegmentsLiveData().observe(this, segments -> {
            try {
                hideLoader();
                refreshLayout.setRefreshing(false);
                loading = false;
                Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (selectedSegment != null) {
                            for (UserSegment segment : segments) {
                                if (segment.getSegmentId() == selectedSegment.getSegmentId()) {
                                    segment.setSelected(true);
                                }
                            }
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onComplete() {
                                // page is read when the result arrives rather than when it was
                                // requested. A refresh or search that resets page to 0 therefore
                                // makes the next delivery replace the list.
                                if (page == 0) {
                                    loadedSegments.clear();
                                }
                                loadedSegments.addAll(segments);

                                // Every loaded segment, not only the new page, is checked against
                                // every selected id. With selected ids {3, 7} and loaded ids
                                // 1..10, segments 3 and 7 are marked, so choices passed in through
                                // the intent show as checked on any page.
                                if(selectedSegments.size() > 0)
                                {
                                    for(int i = 0; i< selectedSegments.size(); i++)
                                    {
                                        for (UserSegment segment : loadedSegments) {
                                            if(segment.getSegmentId() == selectedSegments.get(i).getSegmentId()){
                                                segment.setSelected(true);
                                            }
                                        }

                                    }
                                }

                                // The whole list is redrawn because rows may have been appended or
                                // replaced and earlier rows may have been re-marked.
                                userSegmentAdapter.notifyDataSetChanged();
                                if (selectedSegment != null) {
                                    doneButton.setVisibility(View.VISIBLE);
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failure in the marking step is only logged, and the list is
                                // left as it was.
                                logException(e);
                            }
                        });

            } catch (Exception e) {
                logException(e);
            }
        });
    }
    
    /**
     * The done button goes through the back dispatcher so that the back callback builds and
     * returns the result, just as the system back does.
     */
    public void onClick(View view) {
        super.onClick(view);
        try {
            if (view == doneButton) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Everything in this method runs inside one try. If a view lookup throws, the
            // remaining setup steps are skipped and only logged, but super still returns the menu.
            getMenuInflater().inflate(MenuIds.menu_search, menu);

            // Associate searchable configuration with the SearchView
            MenuItem searchMenuItem = menu.findItem(IdRes.action_search);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (searchMenuItem != null) {
                searchView = (SearchView) searchMenuItem.getActionView();
            }
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }

            searchView.clearFocus();
            searchView.setQueryHint(getString(StringIds.search_User_Segment));
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Integer.MAX_VALUE lets the expanded SearchView take the full toolbar width instead
            // of its default maximum.
            searchView.setMaxWidth(Integer.MAX_VALUE);

            // Get the search (magnifier) icon and apply theme color
            ImageView searchIcon = searchView.findViewById(androidx.appcompat.R.id.search_button);
            if (searchIcon != null) {
                searchIcon.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
            }

            // Get the input text field and apply theme color
            SearchView.SearchAutoComplete searchInput = searchView.findViewById(IdRes.search_src_text);
            searchInput.setTextColor(getToolbarForegroundColor());
            searchInput.setHintTextColor(ThemeUtils.withAlpha(getToolbarForegroundColor(), 0.7F));

            // The clear button starts at 70% opacity to match the empty query, and
            // onQueryTextChange moves it to full opacity once text is typed.
            ImageView closeButton = searchView.findViewById(IdRes.search_close_btn);
            closeButton.setColorFilter(getToolbarForegroundColor());
            closeButton.setAlpha(0.7F);

            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;    // Return true to expand action view
                }

                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the search view closes the screen through the back dispatcher,
                    // so the back callback returns the selection on this path too.
                    getOnBackPressedDispatcher().onBackPressed();
                    return true;    // Return true to collapse action view
                }
            });
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);

        } catch (Exception e) {
            logException(e);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the toolbar home item and item id 1 close the screen through the back dispatcher,
        // and so return the selection.
        if (item.getItemId() == android.R.id.home || item.getItemId() == 1) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Intent extras are read before init so that selectedSegments is filled before the first page
     * arrives. The back callback is registered last, so an exception in an earlier step skips
     * registering it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setLayoutEnabled(true);
            LocaleHelper.setLocale(this, NewPreferenceHelper.getLanguage(this));
            this.setToolbarTitle(this.getString(StringIds.select_user_segment));
            readIntentExtras();
            init();
            setOnBackPressed();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Resets to page 0, empties the visible list and shows the loader. It then reloads using the
     * current search query, so a refresh keeps any filter that is set.
     */
    @Override
    public void onRefresh() {
        this.page = 0;
        try {
            this.loadedSegments.clear();
            this.segmentList.clear();
            this.userSegmentAdapter.notifyDataSetChanged();
            setupLoaderHelper();
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.Log(e);
        }

        viewModel.loadSegments(this.page, this.searchQuery);
    }

    private void setOnBackPressed() {
        // Registered with this activity as lifecycle owner and enabled from the start, so it
        // handles every back press while the screen is alive.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent();
                // The result is always RESULT_OK. The "user_segment" extra is sent even when
                // nothing is selected, so the caller can clear an earlier selection.
                intent.putParcelableArrayListExtra("user_segment", selectedSegments);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Unchecking removes the first entry with the same id rather than the same object, because
     * entries from the intent extra are different instances from those in the loaded list.
     */
    @Override
    public void onSegmentChecked(int position, UserSegment segment, boolean isChecked) {
        if (isChecked) {
            selectedSegments.add(segment);
        } else {
            for (int i = 0; i < selectedSegments.size(); i++) {
                if (selectedSegments.get(i).getSegmentId() == segment.getSegmentId()) {
                    selectedSegments.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        try {
            if (TextUtils.isEmpty(query)) {
                ImageView closeButton = searchView.findViewById(IdRes.search_close_btn);
                closeButton.setAlpha(0.7F);
            } else {
                ImageView closeButton = searchView.findViewById(IdRes.search_close_btn);
                closeButton.setAlpha(1F);
            }


        } catch (Exception ex) {
            logException(ex);
        }
        try {

            // Evaluated before searchQuery is overwritten, so it compares the old query with the
            // new one.
            queryCleared = (!TextUtils.isEmpty(searchQuery) && TextUtils.isEmpty(query));
            searchQuery = query;
            // Remove any pending callbacks
            handler.removeCallbacks(searchRunnable);

            // Update the last query time
            lastQueryTime = System.currentTimeMillis();

            // Schedule a new search
            handler.postDelayed(searchRunnable, searchDelay);
        } catch (Exception ex) {
            logException(ex);
        }
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Debounced search task. It resets page to 0 so that the result replaces the current list.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs the search only when more than searchDelay − 500 ms, which is 300 ms, has
            // passed since the last keystroke. With lastQueryTime = 10000, a run at about 10800
            // passes because 10800 > 10300.
            if (System.currentTimeMillis() > (lastQueryTime + searchDelay - 500)) {
                try {
                    // Perform the search if delay has passed
                    page = 0;
                    viewModel.loadSegments(page, searchQuery);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    };
}
