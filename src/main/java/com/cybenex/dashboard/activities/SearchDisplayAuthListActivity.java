/*
 * Activity that shows one picker, for locations, display groups, display settings or time zones,
 * chosen by the request code in the launching intent, and returns the picked items as its result.
 * readIntentExtras loads the list for that code, plus the mode, title, hint and limit; init then
 * adds the matching fragment, or restoreFragment re-binds the fragment the fragment manager
 * restored. Text typed into the toolbar SearchView is debounced through searchRunnable, which
 * forwards the query to the active fragment. Each fragment callback packs its selection, the
 * request code and an optional attribute id into a RESULT_OK intent and finishes the activity.
 */
package com.cybenex.dashboard.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import res.MenuIds;
import app.helpers.StringIds;
import com.cybenex.base.BaseActivity;
import com.cybenex.display.fragments.AuthSettingFragment;
import com.cybenex.display.fragments.AuthSettingFragment2;
import com.cybenex.display.fragments.AuthTimezoneFragment;
import com.cybenex.display.fragments.LocationSearchFragment;
import com.cybenex.display.model.HubDisplayGroup;
import com.cybenex.display.model.HubDisplaySetting;
import com.cybenex.display.model.TimeZoneDisplay;
import com.cybenex.location.new_models.Location;

import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;

import theme.ThemeUtils;

import viewmodels.BlankViewModel;

/**
 * Implements the listener interface of all four fragments, so whichever fragment is shown can hand
 * its selection straight back here.
 */
public class SearchDisplayAuthListActivity extends BaseActivity<BlankViewModel> implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, LocationSearchFragment.OnLocationsSelectedListener, AuthSettingFragment2.SelectionListener, AuthSettingFragment.LocationSelectListener, AuthTimezoneFragment.ConfirmListener {

    /**
     * Assigned by the matching show method or by restoreFragment; searchRunnable dereferences the
     * one for the current requestCode without a null check, and a resulting exception is caught
     * and logged.
     */
    public AuthTimezoneFragment timezoneFragment;
    public AuthSettingFragment2 settingsFragment;
    public AuthSettingFragment groupFragment;
    public LocationSearchFragment locationFragment;
    public SearchView searchView;
    /**
     * Selects the picker: 310 groups, 311 time zones, 309 settings, 303 locations. Any other value
     * shows no fragment, and the search switch does nothing. The value is echoed back in every
     * result intent.
     */
    public int requestCode = 0;
    /**
     * Only the list that matches requestCode is read from the intent; the other three stay null.
     */
    public ArrayList<Location> locations;
    public ArrayList<HubDisplaySetting> settings;
    public ArrayList<HubDisplayGroup> groups;
    public ArrayList<TimeZoneDisplay> timeZones;
    /**
     * Overwritten in readIntentExtras when the extra_action extra is non-empty.
     */
    public SearchMode searchMode = SearchMode.LIST_AND_SEARCH;
    public String label = "Search";
    /**
     * Passed unchanged to whichever fragment is created; it is 0 when the extra is absent.
     */
    public int maxLocations;
    /**
     * -1 is the "absent" sentinel; the result callbacks copy this id into the result only when it
     * differs from -1.
     */
    public int selectedAttributeId = -1;
    public String hintText;

    /**
     * Latest query text, read by searchRunnable when it fires, not when it is posted.
     */
    public String query;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * searchRunnable runs on the UI thread and may touch fragments.
     */
    public Handler handler = new Handler();
    public long debounceDelay = 800; // 800 ms delay
    /**
     * Time of the most recent text change, compared against the clock in searchRunnable.
     */
    public long lastQueryTime = 0;

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_user_list;
    }

    @Nullable
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }


    @NonNull
    @Override
    public Class<BlankViewModel> getViewModelClass() {
        return BlankViewModel.class;
    }

    /**
     * Nothing to refresh here; all data arrives through the launching intent.
     */
    @Override
    public void refreshData() {
    }

    @Override
    public void reconnectData() {

    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    /**
     * readIntentExtras resolves the extra_action extra with valueOf, so that string must match a
     * constant name exactly, including case.
     */
    public enum SearchMode {
        SEARCH_ONLY, LIST_AND_SEARCH, PICK, PICK_SINGLE;

        /**
         * Returns a new array each call, in declaration order, with the same contents as values().
         */
        public static SearchMode[] getAllModes() {
            return new SearchMode[] {
                    SearchMode.SEARCH_ONLY,
                    SearchMode.LIST_AND_SEARCH,
                    SearchMode.PICK,
                    SearchMode.PICK_SINGLE
            };
        }
    }

    /**
     * For each known request code it reads the list from extra_location_list. If
     * extra_location_selected_item holds a non-null item, that item replaces the whole list as a
     * one-element list, so the fragment receives only the preselected item.
     */
    private void readIntentExtras() throws Exception {

        if (getIntent() != null) {

            // A missing extra yields 0, which falls into the default branch below and loads no
            // list.
            requestCode = getIntent().getIntExtra("activity_result_request_code", 0);

            switch (requestCode) {
                case 310:
                    groups = getIntent().getParcelableArrayListExtra("extra_location_list");
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_location_selected_item")) {
                        HubDisplayGroup group = getIntent().getExtras().getParcelable("extra_location_selected_item");
                        if (group != null) {
                            groups = new ArrayList<>();
                            groups.add(group);
                        }
                    }
                    break;

                case 311:
                    timeZones = getIntent().getParcelableArrayListExtra("extra_location_list");
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_location_selected_item")) {
                        TimeZoneDisplay selectedLoc = getIntent().getExtras().getParcelable("extra_location_selected_item");
                        if (selectedLoc != null) {
                            timeZones = new ArrayList<>();
                            timeZones.add(selectedLoc);
                        }
                    }
                    break;

                case 309:
                    settings = getIntent().getParcelableArrayListExtra("extra_location_list");
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_location_selected_item")) {
                        HubDisplaySetting setting = getIntent().getExtras().getParcelable("extra_location_selected_item");
                        if (setting != null) {
                            settings = new ArrayList<>();
                            settings.add(setting);
                        }
                    }
                    break;

                case 303:
                    locations = getIntent().getParcelableArrayListExtra("extra_location_list");
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_location_selected_item")) {
                        Location selectedLoc = getIntent().getExtras().getParcelable("extra_location_selected_item");
                        if (selectedLoc != null) {
                            locations = new ArrayList<>();
                            locations.add(selectedLoc);
                        }
                    }
                    break;

                default:
                    break;
            }

            // An action that names no SearchMode constant makes valueOf throw
            // IllegalArgumentException. The exception reaches onCreate's catch, so the title, the
            // fragment and the back callback are never set up, though label and the other fields
            // below are already read.
            String action = getIntent().getStringExtra("extra_action");
            // May be null; onCreate then falls back to a blank title.
            label = getIntent().getStringExtra("extra_label");
            maxLocations = getIntent().getIntExtra("extra_max_locations", 0);
            this.selectedAttributeId = getIntent().getIntExtra("extra_location_selected_item_attribute_id", -1);
            this.hintText = getIntent().getStringExtra("extra_hint_text");

            // parse extras
            if (!TextUtils.isEmpty(action))
                this.searchMode = SearchMode.valueOf(action);
        }
    }

    /**
     * Adds exactly one fragment for a known request code; for any other code the container stays
     * empty.
     */
    private void init() throws Exception {

        switch (requestCode) {

            case 310:
                showGroupFragment();
                break;

            case 311:
                showTimezoneFragment();
                break;

            case 309:
                showSettingsFragment();
                break;

            case 303:
                showLocationFragment();
                break;

            default:
                break;
        }

    }

    /**
     * After recreation the fragment manager re-adds the fragment on its own, so calling init again
     * would stack a second copy. This only re-binds the field so that searchRunnable can reach it.
     */
    private void restoreFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(IdRes.container);
        if (fragment instanceof AuthSettingFragment2) {
            settingsFragment = (AuthSettingFragment2) fragment;
        } else if (fragment instanceof AuthSettingFragment) {
            groupFragment = (AuthSettingFragment) fragment;
        } else if (fragment instanceof AuthTimezoneFragment) {
            timezoneFragment = (AuthTimezoneFragment) fragment;
        } else if (fragment instanceof LocationSearchFragment) {
            locationFragment = (LocationSearchFragment) fragment;
        }
    }

    /**
     * Back finishes the activity directly instead of popping the fragment entry added by the show
     * methods, so the user never sees an empty container. No result is set on this path.
     */
    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back press

                finish();

            }
        });
    }

    public final void showLocationFragment() throws Exception {

        // locations may be null when the intent carried no list; the fragment receives it as is.
        locationFragment = LocationSearchFragment.newInstance(searchMode, locations, hintText, maxLocations);

        // Adds the fragment to IdRes.container and records a back-stack entry. The other three
        // show methods repeat this transaction with their own fragment.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.add(IdRes.container, locationFragment);
        trans.addToBackStack(null);
        trans.commit();

    }

    public final void showGroupFragment() throws Exception {

        groupFragment = AuthSettingFragment.newInstance(searchMode, groups, hintText, maxLocations);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.add(IdRes.container, groupFragment);
        trans.addToBackStack(null);
        trans.commit();
    }

    public final void showTimezoneFragment() throws Exception {

        // AuthTimezoneFragment is the one fragment searched through filter rather than
        // onSearchTextChanged.
        timezoneFragment = AuthTimezoneFragment.newInstance(searchMode, timeZones, hintText, maxLocations);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.add(IdRes.container, timezoneFragment);
        trans.addToBackStack(null);
        trans.commit();
    }

    public final void showSettingsFragment() throws Exception {

        settingsFragment = AuthSettingFragment2.newInstance(searchMode, settings, hintText, maxLocations);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.add(IdRes.container, settingsFragment);
        trans.addToBackStack(null);
        trans.commit();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The base class is created before any intent or fragment work in this method.
        super.onCreate(savedInstanceState);

        try {

            // disable the layout until we are ready
            setLayoutEnabled(false);

            // read intent extras
            readIntentExtras();

            // set activity title
            if (!TextUtils.isEmpty(label)) {
                // The label is read from the intent just above, so readIntentExtras must run
                // before this step.
                setToolbarTitle(label);
            } else {
                // A single space still replaces any default title with a blank one, whereas an
                // empty string would be skipped by the check above.
                setToolbarTitle(" ");
            }

            // init values, or reuse the fragment restored with the saved state
            if (savedInstanceState == null) {
                // Runs only on a fresh start; on recreation the saved state already holds the
                // fragment.
                init();
            } else {
                restoreFragment();
            }

            // on back pressed
            setOnBackPressed();

        } catch (Exception ex) {

            // Any exception from the steps above skips the rest of the setup and is only logged.
            BaseActivity.logErrorMessage(String.format("Class name : %1$s, %2$s", SearchDisplayAuthListActivity.class.getName(), ex.getMessage()));
        }
    }

    /**
     * Set the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {

            // Each hint below combines a "search for" string with the item type; location search
            // uses a single string of its own.
            getMenuInflater().inflate(MenuIds.menu_search, menu);

            final MenuItem searchItem = menu.findItem(IdRes.action_search);

            // get the SearchView and set the searchable configuration
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (searchItem != null) {
                searchView = (SearchView) searchItem.getActionView();
            }
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }
            searchView.clearFocus();

            switch (requestCode) {

                case 310:
                    searchView.setQueryHint(getString(StringIds.search_for)  + getString(StringIds.group));
                    break;

                case 311:
                    searchView.setQueryHint(getString(StringIds.search_for)  + getString(StringIds.timezone));
                    break;

                case 309:
                    searchView.setQueryHint(getString(StringIds.search_for)  + getString(StringIds.settings));
                    break;

                case 303:
                    searchView.setQueryHint(getString(StringIds.search_location));
                    break;

                default:
                    break;
            }

            // DONE replaces the search action on the keyboard; the full max width lets the
            // expanded view span the toolbar.
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchView.setMaxWidth(Integer.MAX_VALUE);

            // if the search mode is search only, expand the search view
            if (this.searchMode == SearchMode.SEARCH_ONLY) {
                // Expands the field immediately in SEARCH_ONLY mode, so the user does not have to
                // tap the icon first.
                searchView.setIconified(false);
            }

            // set the color of the magnifying glass
            ImageView searchIcon = searchView.findViewById(androidx.appcompat.R.id.search_button);
            if(searchIcon != null) {
                searchIcon.setImageDrawable(getDrawable(DrawableRes.ic_search));
                searchIcon.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
            }
            if(searchIcon != null) searchIcon.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);

            SearchView.SearchAutoComplete searchTextView = searchView.findViewById(IdRes.search_src_text);
            searchTextView.setTextColor(getToolbarForegroundColor());
            searchTextView.setHintTextColor(ThemeUtils.withAlpha(getToolbarForegroundColor(), 0.7f));

            // When the menu is rebuilt while the activity lives, this restores the typed text from
            // queryText, puts the cursor at its end and keeps the field expanded.
            if (!TextUtils.isEmpty(queryText)) {
                searchTextView.setText(queryText);
                searchTextView.setSelection(queryText.length());
                searchView.setIconified(false);
            }

            ImageView closeButton = searchView.findViewById(IdRes.search_close_btn);
            closeButton.setColorFilter(getToolbarForegroundColor());
            // The 0.7 alpha is the empty-text look; onQueryTextChange switches it to 1.0 once text
            // is present.
            closeButton.setAlpha(0.7f);

            // Collapsing the search action view finishes the whole activity, so closing the search
            // leaves the screen without a result.
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;  // Return true to expand the action view
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    finish();
                    return true;  // Return true to collapse the action view
                }
            });

            // The listeners are attached after the text restore above, so setText does not trigger
            // onQueryTextChange and schedule a search.
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);

        } catch (Exception ex) {
            BaseActivity.logErrorMessage(String.format("Class name : %1$s, %2$s", SearchDisplayAuthListActivity.class.getName(), ex.getMessage()));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {

                // Routing through the dispatcher sends the toolbar home button to the same finish
                // callback as the hardware back key.
                getOnBackPressedDispatcher().onBackPressed();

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
    public void onSelectionChanged(ArrayList<HubDisplaySetting> settings) {
        // All four callbacks use extra_location_list whatever the item type, so the caller must
        // tell them apart by activity_result_request_code.
        Intent data = new Intent();
        data.putParcelableArrayListExtra("extra_location_list",settings);
        // Copies the attribute id back only if the intent supplied one, so the caller can match
        // the result to the attribute it edited.
        if(this.selectedAttributeId != -1){
            data.putExtra("extra_location_selected_item_attribute_id", this.selectedAttributeId);
        }
        data.putExtra("activity_result_request_code", requestCode);
        setResult((RESULT_OK), data);

        finish();
    }

    @Override
    public void onLocationsSelected(ArrayList<Location> locations) {

        // Same result shape as onSelectionChanged, carrying Location items.
        Intent data = new Intent();
        data.putParcelableArrayListExtra("extra_location_list",locations);
        if(this.selectedAttributeId != -1){
            data.putExtra("extra_location_selected_item_attribute_id", this.selectedAttributeId);
        }
        data.putExtra("activity_result_request_code", requestCode);
        setResult((RESULT_OK), data);

        finish();

    }

    @Override
    public void returnGroups(ArrayList<HubDisplayGroup> groups) {
        // Same result shape, carrying HubDisplayGroup items.
        Intent data = new Intent();
        data.putParcelableArrayListExtra("extra_location_list",groups);
        if(this.selectedAttributeId != -1){
            data.putExtra("extra_location_selected_item_attribute_id", this.selectedAttributeId);
        }
        data.putExtra("activity_result_request_code", requestCode);
        setResult((RESULT_OK), data);

        finish();
    }

    @Override
    public void onConfirm(ArrayList<TimeZoneDisplay> timeZones) {
        // Same result shape, carrying TimeZoneDisplay items.
        Intent data = new Intent();
        data.putParcelableArrayListExtra("extra_location_list",timeZones);
        if(this.selectedAttributeId != -1){
            data.putExtra("extra_location_selected_item_attribute_id", this.selectedAttributeId);
        }
        data.putExtra("activity_result_request_code", requestCode);
        setResult((RESULT_OK), data);

        finish();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering happens only through
        // the debounced text changes.
        return false;
    }

    /**
     * Kept separately from query: this field restores the SearchView text in onCreateOptionsMenu,
     * while query feeds searchRunnable.
     */
    public String queryText = "";

    @Override
    public boolean onQueryTextChange(String text) {

        try {
            // Both branches store the text; they differ only in the close button alpha, 0.7 for
            // empty text and 1.0 otherwise.
            if (TextUtils.isEmpty(text)) {
                queryText = text;
                ImageView closeButton = searchView.findViewById(IdRes.search_close_btn);
                closeButton.setAlpha(0.7f);
            } else {
                queryText = text;
                ImageView closeButton = searchView.findViewById(IdRes.search_close_btn);
                closeButton.setAlpha(1.0f);
            }

        } catch (Exception ex) {
            // A failure to restyle the button is logged and does not stop the debounce steps
            // below.
            logException(ex);
        }

        // Update the query text immediately
        this.query = text;

        // Remove any previous callbacks
        handler.removeCallbacks(searchRunnable);

        // Set the last query time to now
        lastQueryTime = System.currentTimeMillis();

        // Schedule a new callback after the debounce delay
        handler.postDelayed(searchRunnable, debounceDelay);

        // Returning false keeps the SearchView's own handling, such as suggestions, active.
        return false;
    }

    /**
     * Posted delayMs after the latest change, it checks now > lastQueryTime + 800 - 500. A change
     * at t=1000 fires at about 1800, which passes 1300, so a run from the last post normally
     * proceeds.
     */
    public Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Check if the query was changed during the debounce period
            if (System.currentTimeMillis() > lastQueryTime + debounceDelay - 500) {
                // Perform the search
                try {
                    // A request code outside these four cases, or a fragment field left null, does
                    // nothing or throws; the catch below logs the exception.
                    switch (requestCode){
                        case 309:
                            settingsFragment.onSearchTextChanged(query);
                            break;

                        case 303:
                            locationFragment.onSearchTextChanged(query);
                            break;

                        case 311:
                            timezoneFragment.filter(query);
                            break;

                        case 310:
                            groupFragment.onSearchTextChanged(query);
                            break;
                    }
                } catch (Exception ex){
                    logException(ex);
                }
            }
        }
    };

    @Override
    public boolean onClose() {

        // Returning false keeps the SearchView's default close behaviour of clearing the text and
        // collapsing the field.
        return false;
    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }
}
