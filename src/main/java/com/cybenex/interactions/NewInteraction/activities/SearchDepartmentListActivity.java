/*
 * Runs a department search screen that another activity opens for a result. The static launchers
 * pack the mode, label, hint, request code and an optional preselected department into an Intent.
 * onCreate unpacks these in readIntentExtras and then hosts a DepartmentSearchFragment built from
 * them. Each text change in the toolbar SearchView is stored in query and reposts searchRunnable,
 * so the fragment is asked to filter only after typing pauses. When the fragment calls
 * onSelectionConfirmed, the chosen departments go back with RESULT_OK. Back, the home button and
 * collapsing the search item finish the screen without setting a result.
 */
package com.cybenex.interactions.NewInteraction.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.result.ActivityResultLauncher;

import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.Department;

import departmentsearch.DepartmentSearchFragment;

import app.helpers.LayoutIds;
import app.helpers.IdRes;
import app.helpers.StringIds;
import res.MenuIds;

import theme.ThemeUtils;


import java.util.ArrayList;

import androidx.core.view.MenuItemCompat;

import viewmodels.EmptyViewModel;

public class SearchDepartmentListActivity extends BaseActivity<EmptyViewModel> implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, DepartmentSearchFragment.SelectionListener{

    /**
     * Read from the launch Intent (0 when absent) and written unchanged into the result Intent.
     */
    public int requestCode = 0;

    /**
     * Constants travel through the Intent as name() strings and are parsed back with valueOf, so
     * these names are the format shared by the launchers and readIntentExtras.
     */
    public enum DisplayMode {
        SEARCH_ONLY,
        LIST_AND_SEARCH,
        PICK,
        PICK_SINGLE;

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static DisplayMode[] allModes() {
            return new DisplayMode[] { SEARCH_ONLY, LIST_AND_SEARCH, PICK, PICK_SINGLE };
        }
    }

    /**
     * Used when the Intent has no extra_action. SEARCH_ONLY also makes onCreateOptionsMenu open
     * the search field already expanded.
     */
    public SearchDepartmentListActivity.DisplayMode mode = SearchDepartmentListActivity.DisplayMode.LIST_AND_SEARCH;
    public String label="Search";
    public SearchView searchView;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * searchRunnable runs on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Delay in milliseconds between the last text change and the search reaching the fragment.
     */
    public long debounceDelay = 800;
    /**
     * Set by onQueryTextChange just before each post and compared against the clock in
     * searchRunnable.
     */
    public long lastQueryTime = 0;
    public Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Skip the search if a newer query arrived within the debounce window
            if (System.currentTimeMillis() > lastQueryTime + debounceDelay - 500) {
                try {
                    // Exceptions from the fragment are logged through reportError so they do not
                    // escape the Handler callback.
                    listFragment.onSearchTextChanged(query);
                } catch (Exception ex) {
                    reportError(ex);
                }
            }
        }
    };


    /**
     * Puts no department list and no max count in the Intent, so readIntentExtras sees null
     * departments and maxDepartments 0.
     */
    public static void launch(Activity activity, DisplayMode mode, int departmentSelectedAttributeId, String hintText, int requestCode, ActivityResultLauncher<Intent> callback) {
        Intent intent = new Intent(activity, SearchDepartmentListActivity.class);
        intent.putExtra("extra_action", mode.name());

        // Joins the localized word for search and the word for department with a space;
        // readIntentExtras makes this the toolbar title.
        String label = activity.getResources().getString(StringIds.search) + " " + activity.getResources().getString(StringIds.department);
        intent.putExtra("extra_label", label);
        intent.putExtra("extra_department_selected_item_attribute_id", departmentSelectedAttributeId);

        intent.putExtra("extra_hint_text", hintText);
        intent.putExtra("activity_result_request_code", requestCode);

        callback.launch(intent);
    }

    /**
     * Same Intent as launch, plus a Department under extra_department_selected_item, which
     * readIntentExtras turns into a one-element departments list when it is non-null.
     */
    public static void launchWithSelection(Activity activity, DisplayMode mode, int departmentSelectedAttributeId, Department departmentSelectedItem, String hintText, int requestCode, ActivityResultLauncher<Intent> callback) {
        Intent intent = new Intent(activity, SearchDepartmentListActivity.class);
        intent.putExtra("extra_action", mode.name());

        String label = activity.getResources().getString(StringIds.search) + " " + activity.getResources().getString(StringIds.department);
        intent.putExtra("extra_label", label);
        intent.putExtra("extra_department_selected_item", departmentSelectedItem);
        intent.putExtra("extra_department_selected_item_attribute_id", departmentSelectedAttributeId);

        intent.putExtra("extra_hint_text", hintText);
        intent.putExtra("activity_result_request_code", requestCode);

        callback.launch(intent);
    }

    /**
     * Built from the values set in readIntentExtras, unless a restored one is already in the
     * container. The reference is kept so the debounced search can reach the fragment.
     */
    private void showListFragment() throws Exception {
        Fragment existing = getSupportFragmentManager().findFragmentById(IdRes.container);
        if (existing instanceof DepartmentSearchFragment) {
            listFragment = (DepartmentSearchFragment) existing;
            return;
        }
        // mode, departments, hintText and maxDepartments must already be filled by
        // readIntentExtras, which onCreate runs first.
        listFragment = DepartmentSearchFragment.newInstance(mode, departments, hintText, maxDepartments);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(IdRes.container, listFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Single route for errors from searchRunnable, passed to the base class's logException.
     */
    private void reportError(Throwable e) {
        logException(e);
    }

    public ArrayList<Department> departments;
    public DepartmentSearchFragment listFragment;
    public int maxDepartments;
    public int selectedAttributeId;
    public String hintText;
    /**
     * Overwrites label and departments from the extras even when those keys are absent, which
     * leaves them null.
     */
    private void readIntentExtras() throws Exception {
        if(getIntent()!=null) {
            String actionValue = getIntent().getStringExtra("extra_action");
            label = getIntent().getStringExtra("extra_label");
            departments = getIntent().getParcelableArrayListExtra("extra_department_list");
            requestCode = getIntent().getIntExtra("activity_result_request_code", 0);

            // A non-null preselected department replaces any list read from extra_department_list.
            // A null value under the key keeps the earlier list.
            if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("extra_department_selected_item")) {
                Department selectedDepartment = getIntent().getExtras().getParcelable("extra_department_selected_item");
                if(selectedDepartment!=null) {
                    departments = new ArrayList<>();
                    departments.add(selectedDepartment);
                }
            }

            // 0 when not supplied; the value goes to the fragment as is.
            maxDepartments = getIntent().getIntExtra("extra_max_departments", 0);

            // -1 stands for no attribute id, and onSelectionConfirmed echoes the id only when it
            // is not -1.
            selectedAttributeId = getIntent().getIntExtra("extra_department_selected_item_attribute_id", -1);

            hintText = getIntent().getStringExtra("extra_hint_text");

            // An unknown name makes valueOf throw IllegalArgumentException. onCreate catches and
            // logs it, so the fragment and back handling are not set up.
            if (!TextUtils.isEmpty(actionValue)) {
                mode = DisplayMode.valueOf(actionValue);
            }
        }
    }

    private void init() throws Exception {
        showListFragment();
    }

    /**
     * The callback is enabled from the start, so every back press finishes the activity without
     * setting a result, and the caller gets RESULT_CANCELED.
     */
    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(SearchDepartmentListActivity.this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                SearchDepartmentListActivity.this.finish();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        // The layout must contain the IdRes.container view that showListFragment adds the fragment
        // into.
        return LayoutIds.activity_user_list;
    }

    /**
     * This and the next two hooks do nothing here; the activity loads no data of its own.
     */
    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public Class<EmptyViewModel> getViewModelClass() {
        return EmptyViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    @Override
    public void onSelectionConfirmed(ArrayList<Department> selectedDepartments) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("extra_department_list", selectedDepartments);
        intent.putExtra("activity_result_request_code", requestCode);
        if(selectedAttributeId!=-1) {
            intent.putExtra("extra_department_selected_item_attribute_id", selectedAttributeId);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Holds the latest text from onQueryTextChange for searchRunnable to read; the parameter of
     * onQueryTextSubmit shadows it.
     */
    public String query;
    @Override
    public boolean onQueryTextSubmit(String query) {
        // false lets SearchView run its default submit action; filtering is driven only by text
        // changes.
        return false;
    }

    @Override
    public boolean onClose() {
        // false keeps SearchView's default close behaviour of clearing the text.
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setLayoutEnabled(false);
            // Must run before setToolbarTitle and init, since both use the fields it fills. An
            // exception at any step is logged and the remaining steps are skipped.
            readIntentExtras();
            setToolbarTitle(label);
            init();
            setOnBackPressed();
        } catch (Exception ex) {
            logErrorMessage(String.format("Class name : %1$s, %2$s", SearchDepartmentListActivity.class.getName(), ex.getMessage()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater menuInflater = getMenuInflater();
            // The menu must provide IdRes.action_search with a SearchView as its action view, and
            // the searchable config is looked up for this component.
            menuInflater.inflate(MenuIds.menu_search, menu);
            MenuItem menuItem = menu.findItem(IdRes.action_search);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (menuItem != null) {
                searchView = (SearchView) menuItem.getActionView();
            }
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }
            // If no SearchView was found, this call throws. The catch below logs it and the rest
            // of the styling is skipped.
            searchView.clearFocus();
            searchView.setQueryHint(getString(StringIds.search_departments));
            // IME_ACTION_DONE gives the keyboard a Done key instead of a search key.
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Integer.MAX_VALUE lets the expanded field span the whole toolbar.
            searchView.setMaxWidth(Integer.MAX_VALUE);

            if(mode == DisplayMode.SEARCH_ONLY) {
                // setIconified(false) opens the text field at once instead of showing only the
                // icon.
                searchView.setIconified(false);
            }

            // SearchView "Search" icon
            ImageView searchIcon = searchView.findViewById(IdRes.search_button);
            if(searchIcon!=null) {
                searchIcon.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
            }

            SearchView.SearchAutoComplete searchEditText = searchView.findViewById(IdRes.search_src_text);
            searchEditText.setTextColor(getToolbarForegroundColor());
            // The hint uses the toolbar colour at 70% alpha, matching the dimmed close icon.
            searchEditText.setHintTextColor(ThemeUtils.adjustAlpha(getToolbarForegroundColor(), 0.7f));

            // SearchView "Close" (cancel) icon
            ImageView closeIcon = searchView.findViewById(IdRes.search_close_btn);
            closeIcon.setColorFilter(getToolbarForegroundColor());
            // 0.7 is the idle alpha; onQueryTextChange raises it to 1.0 while the field has text.
            closeIcon.setAlpha(0.7f);

            MenuItemCompat.setOnActionExpandListener(menuItem,
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            // true allows the item to expand.
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            // Collapsing the search view closes the screen
                            SearchDepartmentListActivity.this.finish();
                            return true;
                        }
                    });


            searchView.setOnQueryTextListener(this);

            searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            logErrorMessage(String.format("Class name : %1$s, %2$s", SearchDepartmentListActivity.class.getName(), ex.getMessage()));
        }

        // The super result is returned even if setup failed, so the menu is still created.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home is sent through the back dispatcher so it is handled the same way as a system back
        // press.
        if (itemId == android.R.id.home) {
            SearchDepartmentListActivity.this.getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public boolean onQueryTextChange(String query) {
        try {
            if (TextUtils.isEmpty(query)) {
                //checking search query is empty
                ImageView searchIcon = searchView.findViewById(IdRes.search_close_btn);
                searchIcon.setAlpha(0.7f);

            } else {
                ImageView searchIcon = searchView.findViewById(IdRes.search_close_btn);
                searchIcon.setAlpha(1.0f);
            }
        } catch (Exception ex) {
            logException(ex);
        }

        // Stored before posting so the runnable reads the newest text.
        this.query = query;

        // Debounce: restart the delayed search on every change
        handler.removeCallbacks(searchRunnable);
        lastQueryTime = System.currentTimeMillis();
        // Typing "a" then "b" 300 ms apart cancels the first post, so only the run 800 ms after
        // "b" reaches the fragment.
        handler.postDelayed(searchRunnable, debounceDelay);

        // false leaves SearchView free to show suggestions.
        return false;
    }
}
