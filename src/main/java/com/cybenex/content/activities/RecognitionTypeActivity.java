/*
 * Lets the user pick a recognition template from a paged list or from a debounced, paged search,
 * then hands the chosen template back to the screen that launched it. The view model does all
 * loading, and this activity observes its live data for list pages, search pages, loading states,
 * errors and the fully loaded template. Tapping a row or pressing done asks the view model for the
 * full template. The observer then opens a RecognitionDialogFragment, whose submit callback puts
 * the template and the echoed request code into an OK result and finishes. recognitionPage and
 * searchPage must be reset to 0 before a fresh first page is requested, because the observers
 * clear their lists only on page 0.
 */
package com.cybenex.content.activities;

import app.base.EndlessScrollListener;

import android.app.Activity;
import android.content.Intent;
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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import app.comment.RecognitionDialogFragment;
import app.comments.ReactionViewModelFactory;
import app.comments.RecognitionViewModel2;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import res.MenuIds;
import app.helpers.StringIds;
import recognition.RecognitionTypeAdapter;
import app.upload.LoadingState2;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;

@SuppressWarnings("ALL")
public class RecognitionTypeActivity extends BaseActivity<RecognitionViewModel2>
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        RecognitionTypeAdapter.OnTempletClickListener, RecognitionDialogFragment.RecognitionActionListener, SearchView.OnQueryTextListener {

    /**
     * Template preselected by the caller through the intent and replaced by each row tap; the done
     * button acts on it.
     */
    public RecognitionTemplet selectedTemplet;
    public Button doneButton;
    /**
     * Request code received from the launcher and copied unchanged into the result intent, so the
     * caller can match the reply.
     */
    public int resultRequestCode = 0;

    //List view
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * The adapter is built on this list, and observers change it in place and then notify the
     * adapter, so it must not be reassigned after init.
     */
    public ArrayList<RecognitionTemplet> templets;
    public RecognitionTypeAdapter adapter;
    /**
     * Zero-based page index of the main list; when it is 0, the next delivered page replaces the
     * list instead of adding to it.
     */
    public int recognitionPage;
    public SearchView searchView;


    //Shimmer
    public ShimmerFrameLayout shimmerLayout;
    /**
     * True while a pull-to-refresh is in flight; it stops SHIMMER_LOADING from showing the
     * shimmer, and is cleared when a page or a view error arrives.
     */
    public boolean loading;

    //Search
    public RecyclerView searchRecyclerView;
    public Handler handler = new Handler();//async search handler
    /**
     * Debounce delay in milliseconds between the last keystroke and the search request.
     */
    public long searchDelay = 800;
    public long lastSearchTime = 0;
    public ArrayList<RecognitionTemplet> searchTemplets;
    public RecognitionTypeAdapter searchAdapter;
    public String searchQuery;
    /**
     * Zero-based page index of the search list, reset to 0 by each new query.
     */
    public int searchPage;
    public Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Searches only if more than 300 ms (800 - 500) have passed since the last keystroke;
            // with a keystroke at t=1000 and the posted run at about t=1800, 1800 > 1300 holds and
            // the search goes ahead.
            if (System.currentTimeMillis() > (lastSearchTime + searchDelay - 500)) {
                try {
                    // A new query starts from the first page, so the search observer replaces the
                    // results rather than appending.
                    searchPage = 0;
                    viewModel.searchRecognitionTypes(searchPage, searchQuery);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    };

    /**
     * Maps view model loading states onto the shimmer placeholder and the base class loader; any
     * other state is ignored.
     */
    private void handleViewState(LoadingState2 state) throws Exception {
        switch (state) {
            case SHIMMER_LOADING:
                // During a pull-to-refresh the spinner is already showing, so showing the shimmer
                // is left to onRefresh.
                if (!loading) {
                    shimmerLayout.showShimmer(true);
                    shimmerLayout.setVisibility(View.VISIBLE);
                }
                break;
            case SHIMMER_LOADING_COMPLETED:
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                break;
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

    /**
     * Starts the picker through the caller's activityLauncher; the request code travels as an
     * extra and comes back in the result intent.
     */
    public static void launchForResult(int requestCode, HEPostRecognition activity) throws Exception
    {
        Intent intent = new Intent(activity, RecognitionTypeActivity.class);
        intent.putExtra("activity_result_request_code", requestCode);
        activity.activityLauncher.launch(intent);
    }

    private void init() throws Exception {
        doneButton = findViewById(IdRes.btnDone);
        refreshLayout = findViewById(IdRes.sReFreshLayout);
        recyclerView = findViewById(IdRes.rvRecognitionType);
        shimmerLayout = findViewById(IdRes.shimmerLayout);

        searchRecyclerView = findViewById(IdRes.rvSearchRecognitionType);
        LinearLayoutManager searchLinearLayoutManager = new LinearLayoutManager(RecognitionTypeActivity.this);
        searchRecyclerView.setLayoutManager(searchLinearLayoutManager);
        searchTemplets = new ArrayList<>();
        searchAdapter = new RecognitionTypeAdapter(searchTemplets, this);
        searchRecyclerView.setAdapter(searchAdapter);


        // Endless paging for search results: each load-more bumps searchPage and requests that
        // page of the current query, for as long as the view model reports more content.
        searchRecyclerView.addOnScrollListener(new EndlessScrollListener(searchLinearLayoutManager) {
            @Override
            public void onLoadMore() {
                searchPage = searchPage + 1;
                viewModel.searchRecognitionTypes(searchPage, searchQuery);
            }

            @Override
            public void onScrollIdle() {

            }

            @Override
            public void onLeftTop() {
                // Pull-to-refresh is switched off once the list scrolls away from the top, so a
                // downward drag scrolls the list, and it is switched back on when the top is
                // reached.
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onReachedTop() {
                refreshLayout.setEnabled(true);
            }

            @Override
            public boolean hasMore() {
                return viewModel.getHasMoreContent();
            }

            @Override
            public void onScrollDragging() {

            }
        });



        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        templets = new ArrayList<>();
        adapter = new RecognitionTypeAdapter(templets, this);
        recyclerView.setAdapter(adapter);
        // Same paging for the main list, gated by the separate recognition-types has-more flag
        // instead of the search one.
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                recognitionPage = recognitionPage + 1;
                viewModel.loadRecognitionTypes(recognitionPage);
            }

            @Override
            public void onScrollIdle() {

            }

            @Override
            public void onLeftTop() {
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onReachedTop() {
                refreshLayout.setEnabled(true);
            }

            @Override
            public boolean hasMore() {
                return viewModel.getHasMoreRecognitionTypes();
            }

            @Override
            public void onScrollDragging() {

            }
        });

        //Setup listeners
        refreshLayout.setOnRefreshListener(this);
        ThemeUtils.tintButton(doneButton, ThemeUtils.getButtonColor(this), ThemeUtils.getButtonTextColor(this));
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(getToolbarForegroundColor());
            refreshLayout.setProgressBackgroundColorSchemeColor(getToolbarBackgroundColor());
        }
        observeTemplets();
        observeSearchTemplets();
        observeViewState();
        observeRefreshError();
        observeSelectedTemplet();
        observeErrors();
        // recognitionPage is still 0 here, so the first delivered page fills the list from empty.
        viewModel.loadRecognitionTypes(recognitionPage);
        // Shows the done button only if the caller passed a preselected template; in this class it
        // is called only here, so row taps do not change it.
        updateDoneButton();

        doneButton.setOnClickListener(new DebouncedClickListener(this));
    }

    private void setOnBackPressed() {
        // Back finishes without setting a result, so the caller receives no template.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    private void readIntentExtras() throws Exception {
        if (getIntent() != null) {
            // The preselected template uses the same key that onRecognitionSubmit writes into the
            // result.
            selectedTemplet = getIntent().getParcelableExtra("extra_recognition_type");
            resultRequestCode = getIntent().getIntExtra("activity_result_request_code", 0);
        }
    }

    private void observeViewState() throws NullPointerException {
        viewModel.getLoadingState().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 state) {
                try {
                    handleViewState(state);
                } catch (Exception err) {
                    logException(err);
                }
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_recognition_type;
    }


    @Override
    public void refreshData() {}

    @Override
    public void reconnectData() {
    }

    @Override
    public void onRefresh() {
        try {
            loading = true;
            recognitionPage = 0;
            viewModel.loadRecognitionTypes(recognitionPage);
            adapter.notifyDataSetChanged();
            if (!shouldShowToast()) {
                shimmerLayout.showShimmer(true);
                shimmerLayout.setVisibility(View.VISIBLE);
                shimmerLayout.startShimmer();
            }
        } catch (Exception err) {
            logException(err);
        }
    }

    @Override
    public Class<RecognitionViewModel2> getViewModelClass() {
        return RecognitionViewModel2.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory receives the intent extras, so the view model can read the same launch
        // arguments.
        return new ReactionViewModelFactory(getApplication(), getIntent().getExtras());
    }

    @Override
    public void onTempletClick(RecognitionTemplet templet) {
        try {
            selectedTemplet = templet;
            viewModel.loadRecognitionTemplet(templet.getId());
        } catch (Exception err) {
            logException(err);
        }
    }

    @Override
    public boolean shouldShowToast() {
        try {
            // Reports whether the main list holds any template; onRefresh uses it to skip the
            // shimmer when rows are already visible.
            return templets != null && templets.size() > 0;
        } catch (Exception err) {
            logException(err);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default; searches are started only from
        // onQueryTextChange.
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            // The done button is visible only when init found a preselected template, so
            // selectedTemplet is set whenever it can be pressed.
            if (v == doneButton) {
                viewModel.loadRecognitionTemplet(selectedTemplet.getId());
            }
        } catch (Exception err) {
            logException(err);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setToolbarTitle(getString(StringIds.title_select_recognition));
            // Extras are read before init because init checks selectedTemplet when it sets up the
            // done button.
            readIntentExtras();
            init();
            setOnBackPressed();
        } catch (Exception err) {
            logException(err);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /// Inflate Menu from xml resource
        getMenuInflater().inflate(MenuIds.menu_search, menu);
        MenuItem searchItem = menu.findItem(IdRes.action_search);
        searchView = (SearchView) searchItem.getActionView();

        searchView.setQueryHint(getString(StringIds.search_recognition));

        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard shows a done action key, and Integer.MAX_VALUE as the width lets the search
        // field fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(this);
        SearchView.SearchAutoComplete searchEditText = searchView.findViewById(IdRes.search_src_text);
        // The hint text and the close icon use the toolbar foreground colour at 70% opacity.
        searchEditText.setHintTextColor(ThemeUtils.withAlpha(getToolbarForegroundColor(), 0.7f));

        ImageView closeButton = searchView.findViewById(IdRes.search_close_btn);
        closeButton.setColorFilter(getToolbarForegroundColor());
        closeButton.setAlpha(0.7f);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false keeps SearchView's default close behaviour.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through the back dispatcher, so it takes the same finish path as the back
            // key.
            getOnBackPressedDispatcher().onBackPressed();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    public final void updateDoneButton() throws Exception {
        if (selectedTemplet != null) {
            doneButton.setVisibility(View.VISIBLE);
        } else {
            doneButton.setVisibility(View.GONE);
        }
    }

    public final void observeRefreshError() {
        viewModel.getViewErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // A view error stops the pull-to-refresh spinner and clears the loading flag
                // before the base handler reports it.
                refreshLayout.setRefreshing(false);
                loading = false;
                handleError(throwable);
            }
        });
    }

    @Override
    public void onRetry() {
        onRefresh();
    }

    public final void observeSelectedTemplet()
    {
        viewModel.getSelectedRecognitionType().observe(this, new Observer<RecognitionTemplet>() {
            @Override
            public void onChanged(RecognitionTemplet templet) {
                try {
                    hideLoader();
                    // Each fully loaded template opens a new recognition dialog, with this
                    // activity as its action listener.
                    RecognitionDialogFragment.newInstance(RecognitionTypeActivity.this, templet)
                            .show(getSupportFragmentManager(), RecognitionDialogFragment.class.getName());
                } catch (Exception err) {
                    logException(err);
                }
            }
        });
    }

    @Override
    public void setLoadingState(boolean state) {
    }

    public final void observeErrors() {
        viewModel.getAlertErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    public final void observeTemplets() {
        viewModel.getRecognitionTypes().observe(this, new Observer<List<RecognitionTemplet>>() {
            @Override
            public void onChanged(List<RecognitionTemplet> recognitionTemplets) {
                try {
                    hideEmptyState();
                    // Any main-list delivery switches the screen back from search results to the
                    // main list.
                    recyclerView.setVisibility(View.VISIBLE);
                    searchRecyclerView.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    loading = false;
                    // Example: after pages 0 and 1 have put 20 rows in the list, a refresh sets
                    // recognitionPage to 0, and the next delivery clears those 20 before adding
                    // the new rows.
                    if (recognitionPage == 0)
                    {
                        if (templets != null) templets.clear();
                    }
                    templets.addAll(recognitionTemplets);
                    adapter.notifyDataSetChanged();
                } catch (Exception err) {
                    logException(err);
                }
            }
        });
    }


    @Override
    public void onRecognitionSubmit(RecognitionTemplet recognitionTemplet) {
        Intent intent = new Intent();
        intent.putExtra("extra_recognition_type", recognitionTemplet);
        intent.putExtra("activity_result_request_code", resultRequestCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // Whitespace-only input, or input shorter than two characters by untrimmed length,
            // cancels every pending search and falls back to the main list, or to the empty state
            // when that list is empty.
            if (TextUtils.isEmpty(newText.trim()) || (newText.length() < 2)) {
                handler.removeCallbacksAndMessages(null);
                searchRecyclerView.setVisibility(View.GONE);
                if (templets.isEmpty()) {
                    showEmptyStateLoading();
                    recyclerView.setVisibility(View.GONE);
                } else {
                    hideEmptyState();
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } else {
                searchQuery = newText;
                // Each keystroke cancels the pending search and posts a new one, so typing "ca",
                // "cat" and "cats" within 800 ms sends a single search, for "cats".
                handler.removeCallbacks(searchRunnable);
                lastSearchTime = System.currentTimeMillis();
                handler.postDelayed(searchRunnable, searchDelay);
            }
        } catch (Exception err) {
            Utilities.Log(err);
        }
        // Returning false lets SearchView apply its default handling of the change.
        return false;
    }

    public final void observeSearchTemplets() {
        viewModel.getRecognitionTypeList().observe(this, new Observer<List<RecognitionTemplet>>() {
            @Override
            public void onChanged(List<RecognitionTemplet> recognitionTemplets) {
                try {

                    // The first search page replaces the search list and later pages add to it. A
                    // null or empty first page clears the search list and shows the empty state.
                    if (recognitionTemplets != null && !recognitionTemplets.isEmpty()) {
                        hideEmptyState();
                        searchRecyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        if (searchPage == 0) searchTemplets.clear();
                        searchTemplets.addAll(recognitionTemplets);
                        searchAdapter.notifyDataSetChanged();
                    } else if (searchPage == 0) {
                        refreshLayout.setRefreshing(false);
                        searchTemplets.clear();
                        searchAdapter.notifyDataSetChanged();
                        searchRecyclerView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        showEmptyStateLoading();
                    }

                } catch (Exception err) {
                    logException(err);
                }
            }
        });
    }
}
