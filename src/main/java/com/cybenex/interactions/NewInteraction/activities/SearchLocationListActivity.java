/*
 * Runs a location search screen that another activity opens for a result. launch and
 * launchWithSelection build an Intent with the mode, label, hint, request code, attribute id and
 * an optional preselected location. onCreate reads these in readIntentExtras and adds a
 * LocationSearchFragment built from them. Text changes in the toolbar SearchView are stored in
 * query and reach the fragment only after a debounce through searchRunnable on the Handler. The
 * fragment reports its picks to onLocationsSelected, which returns them with RESULT_OK and
 * finishes. Back, home and collapsing the search item close the screen without a result.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.result.ActivityResultLauncher;

import com.cybenex.base.BaseActivity;
import com.cybenex.location.new_models.Location;

import com.cybenex.display.fragments.LocationSearchFragment;

import app.helpers.LayoutIds;
import app.helpers.IdRes;
import app.helpers.StringIds;
import res.MenuIds;

import theme.ThemeUtils;


import java.util.ArrayList;

import androidx.core.view.MenuItemCompat;

import viewmodels.BlankViewModel;

public class SearchLocationListActivity extends BaseActivity<BlankViewModel> implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, LocationSearchFragment.OnLocationsSelectedListener {

    /**
     * Copied from the launch Intent (0 if absent) and put back into the result Intent.
     */
    public int requestCode = 0;

    /**
     * Constant names are sent as strings and later mapped by name onto
     * SearchDisplayAuthListActivity.SearchMode, so that enum needs constants with the same names.
     */
    public enum DisplayMode {
        SEARCH_ONLY,
        LIST_AND_SEARCH,
        PICK,
        PICK_SINGLE;

        /**
         * Returns a fresh array on every call, in declaration order.
         */
        public static DisplayMode[] allModes() {
            return new DisplayMode[] { SEARCH_ONLY, LIST_AND_SEARCH, PICK, PICK_SINGLE };
        }
    }

    /**
     * Kept when extra_action is missing. SEARCH_ONLY opens the search field expanded when the menu
     * is built.
     */
    public DisplayMode mode = DisplayMode.LIST_AND_SEARCH;
    public String label = "Search";
    public SearchView searchView;


    /**
     * Bound to the looper of the thread that creates the activity; searchRunnable is posted and
     * run there.
     */
    public Handler handler = new Handler();
    /**
     * Milliseconds to wait after the last text change before searching.
     */
    public long debounceDelay = 800;
    /**
     * Updated by onQueryTextChange right before each post.
     */
    public long lastQueryTime = 0;
    public Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Skip the search if a newer query arrived within the debounce window
            if (System.currentTimeMillis() > lastQueryTime + debounceDelay - 500) {
                try {
                    // Errors thrown by the fragment are logged and kept inside the Handler
                    // callback.
                    listFragment.onSearchTextChanged(query);
                } catch (Exception ex) {
                    reportError(ex);
                }
            }
        }
    };


    /**
     * Argument order differs from launchWithSelection: here hintText comes before the attribute
     * id. No location list or max count is added, so those read back as null and 0.
     */
    public static void launch(Activity activity, DisplayMode mode, String hintText, int locationSelectedAttributeId, int requestCode, ActivityResultLauncher<Intent> callback) {
        Intent intent = new Intent(activity, SearchLocationListActivity.class);
        intent.putExtra("extra_action", mode.name());

        // The title is the localized search word and locations word joined by a space.
        String label = activity.getResources().getString(StringIds.search) + " " + activity.getResources().getString(StringIds.activity_locations);
        intent.putExtra("extra_label", label);
        intent.putExtra("extra_location_selected_item_attribute_id", locationSelectedAttributeId);

        intent.putExtra("extra_hint_text", hintText);
        intent.putExtra("activity_result_request_code", requestCode);

        callback.launch(intent);
    }

    /**
     * Adds the preselected Location under extra_location_selected_item. readIntentExtras turns it
     * into a one-element locations list when it is non-null.
     */
    public static void launchWithSelection(Activity activity, DisplayMode mode, int locationSelectedAttributeId, Location locationSelectedItem, String hintText, int requestCode, ActivityResultLauncher<Intent> callback) {
        Intent intent = new Intent(activity, SearchLocationListActivity.class);
        intent.putExtra("extra_action", mode.name());

        String label = activity.getResources().getString(StringIds.search) + " " + activity.getResources().getString(StringIds.activity_locations);
        intent.putExtra("extra_label", label);
        intent.putExtra("extra_location_selected_item", locationSelectedItem);
        intent.putExtra("extra_location_selected_item_attribute_id", locationSelectedAttributeId);

        intent.putExtra("extra_hint_text", hintText);
        intent.putExtra("activity_result_request_code", requestCode);

        callback.launch(intent);
    }

    private void showListFragment() throws Exception {
        // Always adds a new fragment and pushes the transaction on the back stack. valueOf throws
        // IllegalArgumentException if SearchMode lacks a constant named like the current mode, and
        // onCreate catches that.
        listFragment = LocationSearchFragment.newInstance(com.cybenex.dashboard.activities.SearchDisplayAuthListActivity.SearchMode.valueOf(mode.name()), locations, hintText, maxLocations);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(IdRes.container, listFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Funnel for errors from searchRunnable into the base class logger.
     */
    private void reportError(Throwable e) {
        logException(e);
    }

    public ArrayList<Location> locations;
    public LocationSearchFragment listFragment;
    public int maxLocations;
    public int selectedAttributeId=-1;
    public String hintText;
    /**
     * Overwrites label and locations from the extras even when those keys are missing, giving
     * null.
     */
    private void readIntentExtras() throws Exception {
        if(getIntent()!=null) {
            String actionValue = getIntent().getStringExtra("extra_action");
            label = getIntent().getStringExtra("extra_label");
            locations = getIntent().getParcelableArrayListExtra("extra_location_list");
            requestCode = getIntent().getIntExtra("activity_result_request_code", 0);

            // A non-null preselected location replaces whatever extra_location_list held; a null
            // one leaves it.
            if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("extra_location_selected_item")) {
                Location selectedLocation = getIntent().getExtras().getParcelable("extra_location_selected_item");
                if(selectedLocation!=null) {
                    locations = new ArrayList<>();
                    locations.add(selectedLocation);
                }
            }

            // 0 when the extra is missing; it goes to the fragment unchanged.
            maxLocations = getIntent().getIntExtra("extra_max_locations", 0);

            // -1 means no attribute id was passed. onLocationsSelected echoes the id back only
            // when it differs.
            selectedAttributeId = getIntent().getIntExtra("extra_location_selected_item_attribute_id", -1);

            hintText = getIntent().getStringExtra("extra_hint_text");

            // An unrecognised name makes valueOf throw, and the catch in onCreate logs it before
            // the fragment is added.
            if (!TextUtils.isEmpty(actionValue)) {
                mode = DisplayMode.valueOf(actionValue);
            }
        }
    }

    private void init() throws Exception {
        showListFragment();
    }

    private void setOnBackPressed() {
        // Always enabled, so each back press finishes the screen without a result and the caller
        // sees RESULT_CANCELED.
        getOnBackPressedDispatcher().addCallback(SearchLocationListActivity.this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                SearchLocationListActivity.this.finish();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        // The layout must contain the IdRes.container view used by showListFragment.
        return LayoutIds.activity_user_list;
    }

    /**
     * This and the next two hooks are no-ops, as the activity loads no data itself.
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
    public Class<BlankViewModel> getViewModelClass() {
        return BlankViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    public String query;
    /**
     * false hands submit to SearchView's default action; only text changes drive the search.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setLayoutEnabled(false);
            // Fills the fields used for the title and by init, so it runs first. Any exception is
            // logged and the later steps are skipped.
            readIntentExtras();

            // A null or empty label gives a one-space title instead.
            if(!TextUtils.isEmpty(label)) {
                setToolbarTitle(label);
            }
            else {
                setToolbarTitle(" ");
            }

            init();
            setOnBackPressed();
        } catch (Exception ex) {
            logErrorMessage(String.format("Class name : %1$s, %2$s", SearchLocationListActivity.class.getName(), ex.getMessage()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater menuInflater = getMenuInflater();
            // Expects IdRes.action_search with a SearchView action view in the inflated menu.
            menuInflater.inflate(MenuIds.menu_search, menu);
            MenuItem menuItem = menu.findItem(IdRes.action_search);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (menuItem != null) {
                searchView = (SearchView) menuItem.getActionView();
            }
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }
            // Throws when no SearchView was found. The catch below logs it and skips the remaining
            // styling.
            searchView.clearFocus();
            searchView.setQueryHint(getString(StringIds.search_location));
            // Shows a Done key instead of a search key on the keyboard.
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchView.setMaxWidth(Integer.MAX_VALUE);

            if(mode == DisplayMode.SEARCH_ONLY) {
                // Opens the field immediately rather than as an icon.
                searchView.setIconified(false);
            }

            // SearchView "Search" icon
            ImageView searchIcon = searchView.findViewById(IdRes.search_button);
            if(searchIcon!=null) {
                searchIcon.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
            }

            SearchView.SearchAutoComplete searchEditText = searchView.findViewById(IdRes.search_src_text);
            searchEditText.setTextColor(getToolbarForegroundColor());
            // The hint colour is the toolbar colour at 70% alpha.
            searchEditText.setHintTextColor(ThemeUtils.adjustAlpha(getToolbarForegroundColor(), 0.7f));

            // SearchView "Close" (cancel) icon
            ImageView closeIcon = searchView.findViewById(IdRes.search_close_btn);
            closeIcon.setColorFilter(getToolbarForegroundColor());
            // Starts dimmed; onQueryTextChange sets 1.0 while there is text.
            closeIcon.setAlpha(0.7f);

            MenuItemCompat.setOnActionExpandListener(menuItem,
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            // true permits expansion.
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            // Collapsing the search view closes the screen
                            SearchLocationListActivity.this.finish();
                            return true;
                        }
                    });


            searchView.setOnQueryTextListener(this);

            searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            logErrorMessage(String.format("Class name : %1$s, %2$s", SearchLocationListActivity.class.getName(), ex.getMessage()));
        }

        // Returned even after a failed setup, so the menu still appears.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Routes home through the back dispatcher so it behaves like a system back press.
        if (itemId == android.R.id.home) {
            SearchLocationListActivity.this.getOnBackPressedDispatcher().onBackPressed();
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

        // Saved before posting so the delayed run sees the latest text.
        this.query = query;

        // Debounce: restart the delayed search on every change
        handler.removeCallbacks(searchRunnable);
        lastQueryTime = System.currentTimeMillis();
        // Two changes 200 ms apart cancel the first post, so only the run 800 ms after the second
        // searches.
        handler.postDelayed(searchRunnable, debounceDelay);

        // false lets SearchView show suggestions as usual.
        return false;
    }

    @Override
    public void onLocationsSelected(ArrayList<Location> selectedLocations) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("extra_location_list", selectedLocations);
        if(selectedAttributeId!=-1) {
            intent.putExtra("extra_location_selected_item_attribute_id", selectedAttributeId);
        }
        intent.putExtra("activity_result_request_code", requestCode);
        setResult(RESULT_OK, intent);
        finish();
    }
}
