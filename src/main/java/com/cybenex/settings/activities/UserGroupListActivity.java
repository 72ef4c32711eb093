/*
 * Lets the user pick user groups from a server-paged, searchable list and returns the picks to the
 * launching screen. readIntentExtras restores any earlier selection, initViews binds the adapter
 * to userGroupAttributes, and the view model is asked for page zero. observeUserGroups turns each
 * page into selectable attributes and marks those already held in selectedAttributes. Scrolling,
 * pull-to-refresh, retry and the debounced search all reload through buildRequestParams, with
 * offset as the shared page cursor. Toggles and removals keep selectedAttributes and the list's
 * selected flags in step, and submit or back packs the selection into the result intent.
 */
package com.cybenex.settings.activities;

import app.base.EndlessScrollListener;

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
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybenex.R;
import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.models.UserGroupModel;
import com.cybenex.settings.views.HorizontalUserGroupListView;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import adapters.AttributeCallbacks;
import adapters.SelectableAttributeAdapter;
import departmentsearch.DepartmentSearchFragment;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import app.upload.LoadingState2;
import locale.LocaleHelper;
import androidx.activity.result.ActivityResultLauncher;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;
import app.usergroups.UserGroupsViewModel;
import app.usergroups.UserGroupsViewModelFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class UserGroupListActivity extends BaseActivity<UserGroupsViewModel> implements SelectableAttributeAdapter.Listener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener, AttributeCallbacks.Callback {
    /**
     * Builds the paging and pull-to-refresh behaviour for the list. It shares offset,
     * swipeRefreshLayout and viewModel with the activity, so every page it asks for uses the
     * current search query too.
     */
    private EndlessScrollListener createScrollListener(final LinearLayoutManager layoutManager) {
        return new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore() {
                try {
                    // The view model decides when paging ends. Once hasMore is false, scrolling to
                    // the bottom sends no request and offset stops growing.
                    if (hasMore()) {
                        // Incremented before the params are built, so the request asks for the
                        // next page. For example, after page 0 has loaded, offset becomes 1 and
                        // {offset=1} is sent; observeUserGroups then appends that page because
                        // offset is no longer 0.
                        offset++;
                        try {
                            viewModel.loadUserGroups(buildRequestParams());
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }

            @Override
            public void onLeftTop() {
                // Pull-to-refresh is switched off while the list is scrolled away from the top, so
                // a downward drag mid-list scrolls instead of starting a reload.
                try {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(false);
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setActivated(false);
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }

            @Override
            public void onReachedTop() {
                try {
                    // Refresh is re-enabled at the top only while a list is loaded and no search
                    // query is active. During a search, pull-to-refresh stays off once the user
                    // has left the top.
                    if (shouldShowToast() && swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(true);
                        swipeRefreshLayout.setActivated(true);
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }

            @Override
            public void onScrollDragging() {
                //Do Nothing
            }

            @Override
            public void onScrollIdle() {
                //Do Nothing
            }


            @Override
            public boolean hasMore() {
                return viewModel.hasMore();
            }
        };
    }

    public Toolbar appBar;
    public TextView hintView;
    public RecyclerView recyclerView;
    public Button submitButton;
    public HorizontalUserGroupListView selectedGroupsView;
    public View dividerView;
    public UserProfileAttribute selectedAttribute;
    public SelectableAttributeAdapter adapter;
    /**
     * Page counter sent as the "offset" request parameter. Zero means the first page, and a
     * response for it replaces the list instead of extending it.
     */
    public int offset = 0;
    /**
     * Rows shown by the adapter. observeUserGroups fills it in place, and toggleSelection flips
     * the selected flags inside it.
     */
    public ArrayList<UserProfileAttribute> userGroupAttributes;
    /**
     * The user's current picks, kept across pages and searches. It may be null until something is
     * selected or restored from the "user_groups" extra.
     */
    public ArrayList<UserProfileAttribute> selectedAttributes;
    public SwipeRefreshLayout swipeRefreshLayout;
    public SearchView searchView;
    public String searchQuery;
    public boolean queryCleared;
    public String hintText;
    public String label;
    public LinearLayoutManager layoutManager;
    public Handler searchHandler = new Handler();
    /**
     * Delay, in milliseconds, between the last keystroke and the search request; see
     * searchRunnable.
     */
    public String lastQuery = "";
    public long searchDelayMillis = 800;
    public long lastQueryTime = 0;
    /**
     * Read from the launching intent and echoed back in every result intent, so the caller can
     * tell which request the result answers.
     */
    public int requestCode = 0;

    @Override
    public Class<UserGroupsViewModel> getViewModelClass() {
        return UserGroupsViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Hands the launching intent's extras to the factory, so the view model is built with the
        // same arguments the activity reads.
        return new UserGroupsViewModelFactory(getApplication(), this, getIntent().getExtras());
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void reconnectData() {
    }

    @Override
    public boolean shouldShowToast() {
        // True only when a list is already loaded and no search is active. The loader, retry and
        // pull-to-refresh logic use it as "a plain, populated list is on screen".
        return userGroupAttributes != null && !userGroupAttributes.isEmpty() && TextUtils.isEmpty(searchQuery);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_usergroup_list;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView. Searching happens as the text
        // changes, not on submit.
        return false;
    }

    /**
     * Starts this screen through the caller's launcher. The request code 307 goes in as an extra
     * because ActivityResultLauncher carries no request code of its own; it comes back unchanged
     * in the result.
     */
    public static void launchForResult(final Activity activity, UserProfileAttribute attribute, String label, String hintText, ActivityResultLauncher<Intent> callback) {
        Intent intent = new Intent(activity, UserGroupListActivity.class);
        intent.putExtra("extra_user_profile_attribute", attribute);
        intent.putExtra("extra_label", label);
        intent.putExtra("extra_hint_text", hintText);
        intent.putExtra("activity_result_request_code", 307);
        callback.launch(intent);
    }

    /**
     * Needs label, hintText and selectedAttributes from readIntentExtras, and userGroupAttributes
     * already created, because it uses all of them right away.
     */
    private void initViews() {
        try {
            appBar = findViewById(R.id.app_bar);
            hintView = findViewById(R.id.tvHint);
            submitButton = findViewById(R.id.btnSubmit);

            ThemeUtils.setupToolbar(this, appBar, label);
            ThemeUtils.applyButtonColors(submitButton, ThemeUtils.getPrimaryColor(this), ThemeUtils.getOnPrimaryColor(this));

            swipeRefreshLayout = ((SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout));
            swipeRefreshLayout.setOnRefreshListener(this);
            selectedGroupsView = findViewById(R.id.rvSelectedUserGroups);
            dividerView = findViewById(R.id.layout_divider);

            recyclerView = findViewById(R.id.rvUserGroups);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(createScrollListener(layoutManager));
            // Built with the same list object that observeUserGroups later fills, so
            // notifyDataSetChanged is enough to show new pages.
            adapter = new SelectableAttributeAdapter(this, userGroupAttributes, ThemeUtils.getPrimaryColor(this), ThemeUtils.getOnPrimaryColor(this), this);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // The activity's onClick handles the submit button; the wrapper only debounces taps.
            submitButton.setOnClickListener(new DebouncedClickListener(this));

            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setColorSchemeColors(getToolbarForegroundColor());
                swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getToolbarBackgroundColor());
            }

            // Called last so a restored selection shows the chip strip, divider and submit button
            // before the first page arrives.
            updateHintView();
            updateSelectedView();

        } catch (Exception e) {
            logException(e);
        }
    }

    private void observeErrors() {
        // On any load error, stops the pull-to-refresh spinner so it doesn't spin forever, then
        // passes the throwable to handleError.
        viewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    if (userGroupAttributes != null && !userGroupAttributes.isEmpty()) {
                        if (selectedAttributes != null && !selectedAttributes.isEmpty()) {
                            if (selectedAttributes.size() > 0) {

                            } else {
                                submitButton.setVisibility(View.GONE);
                            }
                        }
                    }

                    if (swipeRefreshLayout != null) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    handleError(throwable);
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    private void observeLoadingState() {
        // Only LOADING and LOADING_COMPLETED are acted on. Any other state leaves the loader as it
        // is.
        viewModel.getLoadingState().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 state) {
                if (state != null) {
                    try {
                        switch (state) {
                            case LOADING:
                                // The full loader appears only when the swipe spinner isn't
                                // already showing progress and no plain populated list is on
                                // screen, such as the first load or a search.
                                if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing() && !shouldShowToast()) {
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
                }
            }
        });
    }

    private void updateHintView() {
        // With no hint text passed in, the hint row is hidden and takes no space.
        if (!TextUtils.isEmpty(hintText)) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hintText);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    private void setOnBackPressed() {
        // The back result is set only when a target attribute was passed in, with the current
        // picks stored on it. Otherwise the activity finishes without setting a result, so the
        // caller gets Android's default RESULT_CANCELED.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                try {
                    if (selectedAttribute != null) {
                        // The picks are written onto the passed attribute, and that attribute goes
                        // back under the same key it came in with.
                        selectedAttribute.setUserGroups(selectedAttributes);
                        Intent intent = new Intent();
                        intent.putExtra("extra_user_profile_attribute", selectedAttribute);
                        intent.putExtra("activity_result_request_code", requestCode);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } catch (Exception e) {
                    logException(e);
                }
            }
        });

    }

    private void readIntentExtras() {
        try {
            if (getIntent() != null) {
                // Defaults to 0 when the launcher gave no request code.
                requestCode = getIntent().getIntExtra("activity_result_request_code", 0);
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().containsKey("extra_user_profile_attribute")) {
                        selectedAttribute = getIntent().getParcelableExtra("extra_user_profile_attribute");
                    }
                    if (getIntent().getExtras().containsKey("extra_label")) {
                        label = getIntent().getStringExtra("extra_label");
                    }
                    // A selection made earlier can be passed back in, so its groups show as
                    // already selected once their page loads.
                    if (getIntent().getExtras().containsKey("user_groups")) {
                        selectedAttributes = new ArrayList<>();
                        selectedAttributes = getIntent().getParcelableArrayListExtra("user_groups");
                    }
                }
                // Read outside the extras check because getStringExtra returns null when the key
                // is missing.
                hintText = getIntent().getStringExtra("extra_hint_text");
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Builds the load request from the shared state. For example, offset 2 with query "ab" gives
     * {offset=2, search="ab"}; an empty or null query leaves out the search key, so the full list
     * is requested.
     */
    public final HashMap<String, Object> buildRequestParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("offset", offset);
        if (!TextUtils.isEmpty(searchQuery)) {
            params.put("search", searchQuery);
        }
        return params;
    }

    public final void observeUserGroups() {
        // A null or empty page changes nothing, so the rows from the previous result stay on
        // screen.
        viewModel.getUserGroups().observe(this, new Observer<ArrayList<UserGroupModel>>() {
            @Override
            public void onChanged(ArrayList<UserGroupModel> userGroupModels) {
                try {
                    if (userGroupModels != null && !userGroupModels.isEmpty()) {
                        hideEmptyState();

                        // For an attribute that isn't mandatory, submit is shown as soon as data
                        // arrives, even with nothing picked. For a mandatory one,
                        // updateSelectedView shows it only once there is a selection.
                        if (selectedAttribute != null && !selectedAttribute.isMandatory()) {
                            submitButton.setVisibility(View.VISIBLE);
                        }
                        // The footer is taken off before rows change and put back at the end only
                        // if more pages remain, so it always stays the last row.
                        adapter.removeLoadingFooter();

                        // A refresh, any active search, or the first page replaces the list;
                        // otherwise the page is appended. A search response therefore always
                        // replaces earlier rows, whatever page offset it carries.
                        if (swipeRefreshLayout.isRefreshing() || !TextUtils.isEmpty(searchQuery) || offset == 0) {
                            userGroupAttributes.clear();
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        for (UserGroupModel model : userGroupModels) {

                            UserProfileAttribute attr = new UserProfileAttribute();
                            attr.setId(model.getId());
                            attr.setName(model.getName());
                            attr.setDescription(model.getDescription());

                            // Selection is matched by id, so a group picked on an earlier page or
                            // before a search shows as selected again when it comes back in a new
                            // response.
                            if (selectedAttributes != null && !selectedAttributes.isEmpty()) {
                                for (UserProfileAttribute selectedAttr : selectedAttributes) {
                                    if (model.getId() == selectedAttr.getId()) {
                                        attr.setSelected(selectedAttr.isSelected());
                                    }
                                }
                            }

                            userGroupAttributes.add(attr);
                        }
                        updateSelectedView();
                        adapter.notifyDataSetChanged();
                        if (viewModel.hasMore()) adapter.addLoadingFooter();
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    public final void removeUserGroupAttribute(final UserProfileAttribute attribute) {
        // fromAction runs the removal right away on the calling thread because no subscribeOn is
        // used. Only the UI refresh is posted to the main thread, so the caller sees the removal
        // as soon as this method returns.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Removes only the first entry with a matching id and breaks, so the loop never
                // walks past a changed index.
                for (int i = 0; i < selectedAttributes.size(); i++) {
                    if (selectedAttributes.get(i).getId() == attribute.getId()) {
                        selectedAttributes.remove(i);
                        break;
                    }
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                try {
                    updateSelectedView();
                } catch (Exception e) {
                    logException(e);
                    Utilities.Log(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                logException(e);
            }
        });
    }

    public final void toggleSelection(final UserProfileAttribute attribute) {

        // Flips the selected flag of every row whose id matches, the same way as
        // removeUserGroupAttribute. The flip is done in place, and the adapter is told after it
        // completes.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                try {
                    if (userGroupAttributes != null && !userGroupAttributes.isEmpty()) {
                        for (UserProfileAttribute att : userGroupAttributes) {

                            if (att != null) {
                                if (att.getId() == attribute.getId()) {
                                    if (att.isSelected()) {
                                        att.setSelected(false);
                                    } else {
                                        att.setSelected(true);
                                    }

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    logException(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                logException(e);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the locale is applied, so the title string is looked up in the locale active
        // at that moment.
        setToolbarTitle(getString(R.string.select_user_groups));

        try {
            LocaleHelper.applyLocale(this, NewPreferenceHelper.getLanguage(this));
        } catch (Exception e) {
            logException(e);
        }

        // Created before initViews so the adapter is built with a real list rather than null.
        userGroupAttributes = new ArrayList<>();

        try {
            // Extras are read before views are built and before the first load, because both
            // depend on label, hintText and the restored selection.
            setOnBackPressed();
            readIntentExtras();

            initViews();

            // The request goes out before the observers are attached. LiveData gives the latest
            // value to a new observer, so a result that arrives first is still delivered.
            viewModel.loadUserGroups(buildRequestParams());

            observeLoadingState();
            observeErrors();
            observeUserGroups();

        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_search, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
            if (null != searchItem) {
                searchView = (SearchView) searchItem.getActionView();
            }
            if (null != searchView) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }
            searchView.clearFocus();
            searchView.setQueryHint(getString(R.string.search_user_group));
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchView.setMaxWidth(Integer.MAX_VALUE);

            ImageView searchPlateBtn = searchView.findViewById(androidx.appcompat.R.id.search_button);
            if (searchPlateBtn != null) {
                searchPlateBtn.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
            }

            // The search text field
            TextView searchPlate = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            searchPlate.setTextColor(getToolbarForegroundColor());
            searchPlate.setHintTextColor(ThemeUtils.adjustAlpha(getToolbarForegroundColor(), 0.7f));

            ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
            closeButton.setColorFilter(getToolbarForegroundColor());
            closeButton.setAlpha(0.7f);


            // Collapsing the search action finishes the whole screen instead of just closing the
            // search field.
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {


                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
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

        int id = item.getItemId();

        // Both ids send the tap through the back dispatcher, so it produces the same result as
        // pressing back.
        if (id == android.R.id.home || id == 1) {
            getOnBackPressedDispatcher().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView run its default close behaviour.
        return false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // The result has two shapes. With a target attribute, the picks are stored on it under
        // "extra_user_profile_attribute"; without one, the raw list goes back under "user_groups",
        // the same key readIntentExtras accepts.
        if (view == submitButton) {

            try {
                if (selectedAttribute != null) {
                    selectedAttribute.setUserGroups(selectedAttributes);
                    Intent intent = new Intent();
                    intent.putExtra("extra_user_profile_attribute", selectedAttribute);
                    intent.putExtra("activity_result_request_code", requestCode);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("user_groups", selectedAttributes);
                    intent.putExtra("activity_result_request_code", requestCode);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    @Override
    public void onRefresh() {
        try {
            // The cursor is reset so the first page is requested. Because isRefreshing is true
            // when it arrives, observeUserGroups replaces the list.
            offset = 0;
            viewModel.loadUserGroups(buildRequestParams());
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onPermissionGranted(final int requestCode) {
        //Do Nothing
    }

    @Override
    public void onAttributeRemoved(int index, final UserProfileAttribute attribute) {
        try {
            // Both steps finish synchronously, in this order: first the row's flag is flipped off,
            // then the entry leaves selectedAttributes. The empty check below therefore already
            // sees the removal.
            toggleSelection(attribute);
            removeUserGroupAttribute(attribute);
            if (selectedAttributes.isEmpty()) {
                dividerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logErrorMessage(String.format("Class name : %1$s, %2$s",
                    DepartmentSearchFragment.class.getName(), e.getMessage()));
        }
    }

    @Override
    public void onAttributeToggled(UserProfileAttribute item, final int position) {
        try {
            boolean matched = false;
            // Looks for an existing pick with the same id. A re-selected item updates its flag; a
            // deselected one is removed.
            if (selectedAttributes == null || selectedAttributes.isEmpty()) {

            } else {
                for (UserProfileAttribute existing : selectedAttributes) {
                    if (existing.getId() == item.getId()) {
                        if (item.isSelected()) {
                            existing.setSelected(item.isSelected());
                        } else {
                            // Removing inside the for-each is followed by break, so the iterator
                            // is never advanced again after the list changes.
                            selectedAttributes.remove(existing);
                        }
                        matched = true;
                        break;
                    }
                }
            }

            // A group already in the selection is only updated, never added again
            if (!matched) {
                if (selectedAttributes == null) selectedAttributes = new ArrayList<>();

                // Only a selected item is added; deselecting an item that isn't in the list
                // changes nothing.
                if (item.isSelected()) {
                    selectedAttributes.add(item);
                }
            }
            updateSelectedView();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onRetry() {
        // A retry reloads from page 0 only when no plain populated list is on screen, such as
        // after a failed first load or during a search.
        if (!shouldShowToast()) {
            hideEmptyState();
            offset = 0;
            viewModel.loadUserGroups(buildRequestParams());
        }
    }


    @Override
    public void setLoadingState(boolean loading) {
        //Do Nothing
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            if (TextUtils.isEmpty(newText)) {
                // The close button is dimmed while the field is empty and shown at full opacity
                // once text is entered.
                searchView.findViewById(R.id.search_close_btn).setAlpha(0.7f);
            } else {
                searchView.findViewById(R.id.search_close_btn).setAlpha(1f);
            }
        } catch (Exception e) {
            logException(e);
        }

        try {
            // True only when a non-empty query has just been cleared, for example "ab" followed by
            // "".
            queryCleared = !TextUtils.isEmpty(searchQuery) && TextUtils.isEmpty(newText);
            searchQuery = newText;

            // Debounce: each keystroke cancels the pending search and schedules a new one. Typing
            // "a" and then "ab" 200 ms later sends one request, 800 ms after the second keystroke.
            searchHandler.removeCallbacks(searchRunnable);

            lastQueryTime = System.currentTimeMillis();
            searchHandler.postDelayed(searchRunnable, searchDelayMillis);
        } catch (Exception e) {
            logException(e);
        }

        return false;
    }

    /**
     * Every search restarts from page 0, and the response replaces the list because a query is
     * active. When the query is cleared, the request also has offset 0 and no search key, so the
     * full list comes back.
     */
    public Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // With the 800 ms delay, this check passes once more than 300 ms have passed since the
            // last keystroke.
            if (System.currentTimeMillis() > (lastQueryTime + searchDelayMillis - 500)) {
                try {
                    offset = 0;
                    viewModel.loadUserGroups(buildRequestParams());
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    };

    /**
     * Keeps the chip strip, divider and submit button in line with selectedAttributes. It is
     * called after every change to the selection and after each page loads.
     */
    public final void updateSelectedView() throws Exception {
        try {
            // With no picks, submit is hidden only for a mandatory attribute, and the divider is
            // hidden only when a target attribute exists.
            if (selectedAttributes == null || selectedAttributes.isEmpty()) {
                selectedGroupsView.setVisibility(View.GONE);

                if (selectedAttribute != null) {
                    if (selectedAttribute.isMandatory()) {
                        submitButton.setVisibility(View.GONE);
                    }
                    dividerView.setVisibility(View.GONE);
                }
            } else {
                // The chip strip gets this activity as its callback, so removing a chip there
                // comes back through onAttributeRemoved.
                selectedGroupsView.setUserGroups(selectedAttributes, this);
                selectedGroupsView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);

                dividerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }
}
