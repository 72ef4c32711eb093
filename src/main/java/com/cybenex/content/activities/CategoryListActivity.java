/*
 * Shows a list of categories that the user can select and returns the selection to the caller as
 * an activity result. The caller starts it with two category lists; onCreate reads them, binds the
 * displayed list to a CategoryAdapter and marks entries whose ids appear in the selection. Taps
 * arrive in onCategorySelected, which updates selectedCategories off the main thread and then
 * refreshes the list. Swipe-to-refresh reloads through the view model, whose LiveData feeds
 * observeCategories and observeErrors. Back, the done button, the home item and collapsing the
 * search view all finish with RESULT_OK carrying selectedCategories, while typing filters the
 * loaded list after a debounce.
 */
package com.cybenex.content.activities;

import android.app.Activity;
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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.recognition.CategoryAdapter;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.content.new_models.Category;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;
import app.errors.AppException;
import app.errors.ErrorDisplayType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import ui.support.DebouncedClickListener;
import locale.LocaleHelper;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import res.MenuIds;
import app.helpers.StringIds;
import theme.ThemeUtils;
import androidx.core.view.MenuItemCompat;
import app.comments.CategoryViewModel;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * The activity is its own listener for adapter taps, search text, search close and swipe refresh,
 * and these are wired up in init and onCreateOptionsMenu.
 */
public class CategoryListActivity extends BaseActivity<CategoryViewModel> implements CategoryAdapter.CategoryListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, SearchView.OnCloseListener {

    public boolean isAdmin = false;
    public RecyclerView recyclerView;
    /**
     * Set true when a refresh starts, and set back to false when either data or an error arrives.
     */
    public boolean loading;
    public String searchQuery;
    public CategoryAdapter adapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayoutManager layoutManager;
    /**
     * The full, unfiltered list. The adapter is given this same list object, so clearing it or
     * appending to it changes what the adapter shows once it is notified.
     */
    public List<Category> categories = new ArrayList<>();
    /**
     * A buffer that each search refills; it is created in init.
     */
    public List<Category> searchResults;
    public SearchView searchView;
    /**
     * Created with the activity on the main thread, so the posted search runnable also runs on the
     * main thread.
     */
    public Handler handler = new Handler();
    public long searchDelayMillis = 800; // debounce delay
    public long lastSearchTime = 0; // Stores time of last user input
    public ShimmerFrameLayout shimmerLayout;
    public Button doneButton;
    /**
     * Echoed back unchanged in every result intent.
     */
    public int resultRequestCode = 0;

    /**
     * May be null when the caller passed no list. It is created on the first selection and is what
     * the result intent returns.
     */
    public ArrayList<Category> selectedCategories;


     public Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Only filter when no newer input arrived in the meantime
            if (System.currentTimeMillis() > lastSearchTime + searchDelayMillis - 500) {
                try {
                    // Each search filters the full categories list, not the previous results, so
                    // deleting characters widens the match again.
                    searchResults.clear();
                    for (Category cat : categories) {
                        // A case-insensitive substring test, so "ART" matches a category named
                        // "Smart art".
                        if (cat.getName().toLowerCase().contains(searchQuery.toLowerCase()))
                            searchResults.add(cat);
                    }

                    if(!searchResults.isEmpty()) {
                        adapter.setCategories(searchResults);
                        adapter.notifyDataSetChanged();
                    } else
                        handleError(new AppException(getString(StringIds.content_list_empty_message),
                                ErrorDisplayType.ERROR_VIEW));
                } catch(Exception e) {
                    logException(e);
                }
            }
        }
    };


    /**
     * Launches through the caller's categoryLauncher, so the result arrives in that launcher's
     * callback rather than in onActivityResult.
     */
    public static void startForResult(int requestCode, HEPostStory activity, ArrayList<Category> catRes,
                          ArrayList<Category> catSelected, Boolean isAdmin) throws Exception {
        Intent intent = new Intent(activity, CategoryListActivity.class);
        intent.putExtra("extra_category", catRes);
        intent.putParcelableArrayListExtra("extra_categories", catSelected);
        intent.putExtra("isAdmin", isAdmin);
        intent.putExtra("activity_result_request_code", requestCode);
        activity.categoryLauncher.launch(intent);
    }

    private void readIntentExtras() throws Exception {
        if (getIntent() != null) {
            // The list stored under "extra_category" (catRes) becomes the selection, and the one
            // under "extra_categories" (catSelected) becomes the displayed list.
            selectedCategories = getIntent().getParcelableArrayListExtra("extra_category");
            categories = getIntent().getParcelableArrayListExtra("extra_categories");
            isAdmin = getIntent().getBooleanExtra("isAdmin", false);
            resultRequestCode = getIntent().getIntExtra("activity_result_request_code", 0);

            // A missing display list becomes empty, so later clear, addAll and size calls have a
            // list to work on. selectedCategories may stay null.
            if(categories == null)
                categories = new ArrayList<>();
        }
    }

    private void init() throws Exception {
        searchResults = new ArrayList<>();
        swipeRefreshLayout = findViewById(IdRes.sReFreshLayout);
        doneButton = findViewById(IdRes.btnDone);
        shimmerLayout = findViewById(IdRes.shimmerLayout);
        recyclerView = findViewById(IdRes.rvCategory);
        layoutManager = new LinearLayoutManager(this);
        adapter = new CategoryAdapter(this);
        // Hands over the categories object itself, not a copy.
        adapter.setCategories(categories);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getToolbarForegroundColor());
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getToolbarBackgroundColor());
        }

        ThemeUtils.applyButtonTheme(doneButton, ThemeUtils.getButtonColor(this), ThemeUtils.getButtonTextColor(this));
        swipeRefreshLayout.setOnRefreshListener(this);
        doneButton.setOnClickListener(new DebouncedClickListener(this));
        // The observers are registered after the adapter exists, because their callbacks notify
        // it.
        observeCategories();
        observeErrors();

        // Selections are marked at start only when the caller supplied a display list.
        if (categories != null && !categories.isEmpty())
            markSelectedCategories(categories);
    }

    /**
     * Matches items to the selection by id on Schedulers.single(), a shared single thread, so this
     * block and the other background blocks here run one at a time in the order they are
     * subscribed. The adapter is then notified on the main thread.
     */
    private void markSelectedCategories(List<Category> items) {
        Completable.fromAction(new Action(){
            @Override
            public void run() throws Exception {

                if (selectedCategories != null) {
                    for (Category s : selectedCategories) {
                        for (Category i : items) {
                            // Only sets flags to true; items outside the selection keep whatever
                            // flag they already had.
                            if (i.getId() == s.getId())
                                i.setSelected(true);
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new CompletableObserver() {
            @Override public void onSubscribe(Disposable disposable) { }
            @Override public void onComplete() {
                adapter.notifyDataSetChanged();

                // The done button appears only when a selection list exists.
                if(selectedCategories != null)
                    doneButton.setVisibility(View.VISIBLE);
            }
            @Override public void onError(Throwable t) { logException(t); }
        });
    }

    /**
     * Registered as enabled, so back no longer just closes the screen: it first sets the result.
     * selectedCategories is read when back is pressed, so the result holds the latest selection,
     * possibly null.
     */
    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent();
                intent.putExtra("extra_category", selectedCategories);
                intent.putExtra("activity_result_request_code", resultRequestCode);
                // RESULT_OK is returned even when nothing is selected.
                CategoryListActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }


    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_category_list;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onPermissionGranted(int code) {

    }

    @Override
    public void reconnectData() {

    }

    /**
     * Empties the shared list and hides the done button before reloading, so the screen clears
     * first; observeCategories then appends the new items to that same list.
     */
    @Override
    public void onRefresh() {
        try {
            loading = true;
            doneButton.setVisibility(View.GONE);
            categories.clear();
            adapter.setCategories(categories);
            adapter.notifyDataSetChanged();
            viewModel.loadCategories(isAdmin);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public Class<CategoryViewModel> getViewModelClass() {
        return CategoryViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }


    @Override
    public boolean shouldShowToast() {
        // True only when the list holds at least one category.
        return categories != null && categories.size() > 0;
    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    public final void observeCategories() {
        viewModel.getCategoriesLiveData().observe(this, new Observer<List<Category>>() {
            @Override
            public void onChanged(List<Category> contentStories) {
                try {
                    // The spinner and the loading flag are reset before the marking step, so they
                    // reset even if marking later fails.
                    swipeRefreshLayout.setRefreshing(false);
                    loading = false;
                    // Marks the incoming list before it is appended, so items already show their
                    // selected state when the adapter is notified.
                    Completable.fromAction(new Action(){
                        @Override
                        public void run() throws Exception {

                            if (selectedCategories != null) {
                                for (Category s : selectedCategories) {
                                    for (Category i : contentStories) {
                                        if (i.getId() == s.getId())
                                            i.setSelected(true);
                                    }
                                }
                            }
                        }
                    }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers
                            .mainThread()).subscribe(new CompletableObserver() {
                        @Override public void onSubscribe(Disposable disposable) { }

                        @Override
                        public void onComplete() {
                            // Appends rather than replaces. A reload replaces the entries only
                            // because onRefresh cleared the list beforehand.
                            categories.addAll(contentStories);
                            adapter.notifyDataSetChanged();

                            if(selectedCategories != null)
                                doneButton.setVisibility(View.VISIBLE);
                        }

                        @Override public void onError(Throwable t) { logException(t); }
                    });
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    public final void observeErrors() {
        viewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // The error path resets the same spinner and flag as the data path before handing
                // the throwable to handleError.
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                handleError(throwable);
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; filtering
        // happens only in onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // The length check uses the untrimmed text, so "a " (two characters) starts a search,
            // while "a" or "   " restores the full list.
            if (TextUtils.isEmpty(newText.trim()) || newText.length() < 2) {
                // Drops any pending search so that a stale filter cannot overwrite the restored
                // full list.
                handler.removeCallbacksAndMessages(null);
                if (categories.isEmpty())
                    showEmptyStateLoading();
                else {
                    hideEmptyState();
                    adapter.setCategories(categories);
                    adapter.notifyDataSetChanged();
                }
            } else {
                searchQuery = newText;
                // Removing the earlier post, stamping the time and posting again means only the
                // last keystroke within 800 ms triggers a filter.
                handler.removeCallbacks(searchRunnable);
                lastSearchTime = System.currentTimeMillis();
                handler.postDelayed(searchRunnable, searchDelayMillis);
            }
        } catch (Exception e) {
            logException(e);
        }
        return false;
    }

    @Override
    public boolean onClose() {
        // Returning false lets the SearchView close normally.
        return false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        try {
            // Goes through the back dispatcher, so the done button returns the same result as
            // back.
            if (view == doneButton) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // readIntentExtras runs before init because init hands categories to the adapter and
            // marks selections. If any step throws, the later steps are skipped and the exception
            // is only logged; for example, the back callback is not registered.
            setLayoutEnabled(true);
            LocaleHelper.setLocale(this, NewPreferenceHelper.getLanguage(this));
            setToolbarTitle(getString(StringIds.select_category));
            readIntentExtras();
            init();
            setOnBackPressed();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(MenuIds.menu_search, menu);

            MenuItem item = menu.findItem(IdRes.action_search);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            if (item != null) {
                searchView = (SearchView) item.getActionView();
            }

            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }
            searchView.clearFocus();
            searchView.setQueryHint(getString(StringIds.search_category));
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Lets the expanded search field fill the whole toolbar width.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            ImageView icon = searchView.findViewById(androidx.appcompat.R.id.search_button);
            if(icon != null)
                icon.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
            SearchView.SearchAutoComplete searchEditText = searchView
                    .findViewById(IdRes.search_src_text);
            searchEditText.setTextColor(getToolbarForegroundColor());
            searchEditText.setHintTextColor(ThemeUtils.adjustAlpha(getToolbarForegroundColor(), 0.7f));
            ImageView searchClose = searchView.findViewById(IdRes.search_close_btn);
            searchClose.setColorFilter(getToolbarForegroundColor());
            searchClose.setAlpha(0.7f);
            MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Returning true allows the search view to expand.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_category", selectedCategories);
                    intent.putExtra("activity_result_request_code", resultRequestCode);
                    CategoryListActivity.this.setResult(Activity.RESULT_OK, intent);
                    // Collapsing the search view ends the screen with the current selection, not
                    // just the search.
                    finish();
                    return true;
                }
            });
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception e) {
            logException(e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item and the item with id 1 both go through the back dispatcher, and therefore
        // through the result-setting callback.
        if (item.getItemId() == android.R.id.home || item.getItemId() == 1) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCategorySelected(int position, Category category) {

        try {
            // Updates selectedCategories on the single background thread from the tapped item's
            // selected flag, then refreshes the list on the main thread.
            Completable.fromAction(new Action(){
                @Override
                public void run() throws Exception {
                    boolean isAlreadyInList = false;

                    if (selectedCategories != null && !selectedCategories.isEmpty()) {
                        for (Category c : selectedCategories) {
                            // Matches by id, so the selection may hold a different object for the
                            // same category. When the item is still selected, its flag is copied
                            // across.
                            if(c.getId() == category.getId()) {
                                if(category.isSelected())
                                    c.setSelected(category.isSelected());
                                else
                                    selectedCategories.remove(c);

                                isAlreadyInList = true;
                                // The loop breaks right after a remove, so the for-each iterator
                                // never advances over the changed list, which would throw
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                    }

                    if(!isAlreadyInList) {

                        // The selection list is created on the first tap when the caller passed
                        // none.
                        if(selectedCategories == null)
                            selectedCategories = new ArrayList<>();
                        // Deselecting a category that is not in the list changes nothing.
                        if(category.isSelected())
                            selectedCategories.add(category);
                    }
                }
            }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers
                    .mainThread()).subscribe(new CompletableObserver() {
                @Override public void onSubscribe(Disposable disposable) { }
                @Override public void onComplete() {
                    doneButton.setVisibility(View.VISIBLE);
                    // After a 500 ms delay the list is redrawn and scrolled. For example, with
                    // last visible position 7 and a tap at 9 the list scrolls to 9; when the
                    // position is at or before 7 it does not scroll.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            Utilities.e("Position", "LastVisible: " + layoutManager.findLastVisibleItemPosition() + " Position: " + position);
                            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                            if(lastVisiblePosition < position)
                                recyclerView.scrollToPosition(position);
                        }
                    }, 500);
                }
                @Override public void onError(Throwable t) { logException(t); }
            });
        } catch (Exception e) {
            logException(e);
        }
    }
}
