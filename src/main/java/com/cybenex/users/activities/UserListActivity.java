/*
 * Hosts a UserSearchFragment that lists users, searches them or lets the user pick them, driven by
 * the ListMode passed in the intent. Static launchers pack the mode, label, filter id lists, point
 * and user limits and a preselected user list into extras. readIntentExtras unpacks them and
 * setupFragment forwards them to the fragment. The toolbar SearchView is debounced through a
 * shared Handler: each text change replaces the pending searchRunnable, which hands the latest
 * query to the fragment. When the fragment reports selected users, the screen either opens group
 * creation or returns the users as its result.
 */
package com.cybenex.users.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.fragments.UserSearchFragment;
import com.cybenex.hechat.activities.CreateGroupActivity;
import com.cybenex.hechat.fragments.ChatListingFragment;
import com.cybenex.preferences.NewPreferenceHelper;

import app.helpers.LayoutIds;
import res.MenuIds;
import app.helpers.StringIds;
import app.helpers.IdRes;
import app.viewmodels.SimpleViewModel;

import java.util.ArrayList;

import locale.LocaleHelper;

import theme.ThemeUtils;

public class UserListActivity extends BaseActivity<SimpleViewModel> implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, UserSearchFragment.UserSelectionListener {

    /**
     * Mode names travel as strings in the "extra_action" extra and are turned back with valueOf.
     * LIST_ONLY hides the search item, while SEARCH_ONLY and PICK open the search field at once
     * and keep it open on close.
     */
    public enum ListMode {
        LIST_ONLY, SEARCH_ONLY, LIST_AND_SEARCH, PICK
    }

    public UserSearchFragment listFragment;
    /**
     * Created with the looper of the thread that builds the activity, the main thread, so
     * searchRunnable runs there.
     */
    public final Handler handler = new Handler();

    public SearchView searchView;
    public String query;
    /**
     * Stays LIST_AND_SEARCH when the intent carries no action string.
     */
    public ListMode mode = ListMode.LIST_AND_SEARCH;
    public ArrayList<UserData> userList;
    public String label = "", hintText;

    public int requestCode = 0;
    public int maxUsers;
    public int availablePoints;
    public long individualPoints;
    public int totalUsers;
    public int contentType;

    /**
     * Each text change reschedules the search this many milliseconds later, so typing "abc"
     * quickly sends one search for "abc" about 800 ms after the last key.
     */
    public final long searchDelayMs = 800;
    public long lastQueryTime = 0;

    public static void launchWithMode(Activity activity, ListMode listMode) {
        Intent intent = new Intent(activity, UserListActivity.class);
        intent.putExtra("extra_action", listMode.name());
        intent.putExtra("extra_label", "  ");
        activity.startActivity(intent);
    }

    public static void launchWithFilters(Activity activity, ListMode listMode, String label, ArrayList<Integer> groupIds, ArrayList<Integer> userSegmentIds, ArrayList<Integer> userIds, ArrayList<Integer> locationIds, ArrayList<Integer> departmentIds) {
        Intent intent = new Intent(activity, UserListActivity.class);
        intent.putExtra("extra_action", listMode.name());
        intent.putExtra("extra_label", label);
        if (groupIds != null)
            intent.putExtra("extra_group_ids", groupIds);
        if (userSegmentIds != null)
            intent.putExtra("extra_user_segment_ids", userSegmentIds);
        if (userIds != null)
            intent.putExtra("extra_user_ids", userIds);
        if (locationIds != null)
            intent.putExtra("extra_location_ids", locationIds);
        if (departmentIds != null)
            intent.putExtra("extra_department_ids", departmentIds);
        activity.startActivity(intent);
    }

    public static void launchFromBundle(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, UserListActivity.class);
        intent.putExtra("extra_action", bundle.getString("extra_action"));
        intent.putExtra("extra_label", bundle.getString("extra_label"));
        // The forwarded limit is one less than the bundle's value, so a bundle max of 5 reaches
        // the fragment as 4, and a missing key reads as 0 and becomes -1.
        intent.putExtra("extra_max_users", (bundle.getInt("extra_max_users") - 1));
        intent.putExtra("CONTENT_TYPE", bundle.getInt("CONTENT_TYPE"));
        intent.putExtra("extra_from", bundle.getString("extra_from"));
        activity.startActivity(intent);
    }

    public static void launchForResult(Activity activity, Bundle bundle, int requestCode, ActivityResultLauncher<Intent> activityResultLauncher) {
        Intent intent = new Intent(activity, UserListActivity.class);
        intent.putExtra("extra_action", bundle.getString("extra_action"));
        intent.putExtra("extra_label", bundle.getString("extra_label"));
        if (bundle.containsKey("extra_hint_text"))
            intent.putExtra("extra_hint_text", bundle.getString("extra_hint_text"));
        intent.putExtra("extra_individual_points", bundle.getLong("extra_individual_points"));
        // Missing limits become -1 here, the same default readIntentExtras uses, while missing
        // individual points become 0.
        intent.putExtra("extra_available_points", bundle.getInt("extra_available_points", -1));
        intent.putExtra("extra_max_users", bundle.getInt("extra_max_users", -1));
        intent.putExtra("CONTENT_TYPE", bundle.getInt("CONTENT_TYPE"));
        intent.putParcelableArrayListExtra("extra_user_list", bundle.getParcelableArrayList("extra_user_list"));
        // Echoed back unchanged in the result intent from onUsersSelected, so the caller can tell
        // which request returned.
        intent.putExtra("activity_result_request_code", requestCode);
        activityResultLauncher.launch(intent);
    }

    public static void launchForResultWithTotal(Activity activity, Bundle bundle, int requestCode, ActivityResultLauncher<Intent> activityResultLauncher) {
        Intent intent = new Intent(activity, UserListActivity.class);
        intent.putExtra("extra_action", bundle.getString("extra_action"));
        intent.putExtra("extra_label", bundle.getString("extra_label"));
        if (bundle.containsKey("extra_hint_text"))
            intent.putExtra("extra_hint_text", bundle.getString("extra_hint_text"));
        intent.putExtra("extra_individual_points", bundle.getLong("extra_individual_points"));
        intent.putExtra("extra_available_points", bundle.getInt("extra_available_points", -1));
        intent.putExtra("extra_max_users", bundle.getInt("extra_max_users", -1));
        intent.putExtra("CONTENT_TYPE", bundle.getInt("CONTENT_TYPE"));
        intent.putParcelableArrayListExtra("extra_user_list", bundle.getParcelableArrayList("extra_user_list"));
        // Only this launcher sets a total user count; with the other launchers, readIntentExtras
        // falls back to -1.
        intent.putExtra("extra_total_users", bundle.getInt("extra_total_users", -1));
        intent.putExtra("activity_result_request_code", requestCode);
        activityResultLauncher.launch(intent);
    }


    public ArrayList<Integer> groupIds;
    public ArrayList<Integer> userSegmentIds;
    public ArrayList<Integer> userIds;
    public ArrayList<Integer> locationIds;
    public ArrayList<Integer> departmentIds;

    public String fromScreen = "";

    /**
     * Scheduled 800 ms after the last text change. The check passes only when more than 300 ms
     * have passed since lastQueryTime, so with the 800 ms delay a scheduled run normally forwards
     * the query. Errors thrown by the fragment are logged.
     */
    public final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() > lastQueryTime + 300) {
                try {
                    listFragment.onSearchQueryChanged(query);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    };


    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_user_list;
    }

    @Override
    public Class<SimpleViewModel> getViewModelClass() {
        return SimpleViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }


    private void readIntentExtras() throws Exception {
        if (getIntent() != null) {
            String actionString = getIntent().getStringExtra("extra_action");
            label = getIntent().getStringExtra("extra_label");
            hintText = getIntent().getStringExtra("extra_hint_text");
            // Null when the launcher put no user list; it is passed as is to the fragment.
            userList = getIntent().getParcelableArrayListExtra("extra_user_list");
            availablePoints = getIntent().getIntExtra("extra_available_points", -1);
            individualPoints = getIntent().getLongExtra("extra_individual_points", 0L);
            maxUsers = getIntent().getIntExtra("extra_max_users", -1);
            totalUsers = getIntent().getIntExtra("extra_total_users", -1);
            contentType = getIntent().getIntExtra("CONTENT_TYPE", 0);
            fromScreen = getIntent().getStringExtra("extra_from");

            groupIds = getIntent().getIntegerArrayListExtra("extra_group_ids");
            userSegmentIds = getIntent().getIntegerArrayListExtra("extra_user_segment_ids");
            userIds = getIntent().getIntegerArrayListExtra("extra_user_ids");
            locationIds = getIntent().getIntegerArrayListExtra("extra_location_ids");
            departmentIds = getIntent().getIntegerArrayListExtra("extra_department_ids");

            requestCode = getIntent().getIntExtra("activity_result_request_code", 0);
            // An empty or absent action keeps the default mode. A name that matches no ListMode
            // makes valueOf throw, which onCreate logs before setupFragment runs.
            if (!TextUtils.isEmpty(actionString)) {
                mode = ListMode.valueOf(actionString);
            }
        }
    }

    private void setupFragment() throws Exception {
        FragmentManager fm = getSupportFragmentManager();
        // A UserSearchFragment already in the container, as after the fragment manager restores
        // state, is reused so a second copy is not added.
        if (fm.findFragmentById(IdRes.container) instanceof UserSearchFragment) {
            listFragment = (UserSearchFragment) fm.findFragmentById(IdRes.container);
            return;
        }
        // Every value read from the intent goes into the new fragment, so readIntentExtras must
        // run first.
        listFragment = UserSearchFragment.newInstance(mode, userList, hintText, individualPoints, availablePoints, maxUsers, contentType, groupIds, userSegmentIds, userIds, locationIds, departmentIds, totalUsers);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(IdRes.container, listFragment);
        ft.addToBackStack(null);
        ft.commit();
    }


    private void init() throws Exception {
        setupFragment();
    }

    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                finish();
            }
        });
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public void onRetry() {

    }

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

    @Override
    public void onUsersSelected(ArrayList<UserData> users) {
        // The group-creation path is taken only when "extra_from" matches the chat listing
        // fragment's simple class name, ignoring case; this path does not finish the screen.
        if (!TextUtils.isEmpty(fromScreen) && fromScreen.equalsIgnoreCase(ChatListingFragment.class.getSimpleName())) {
            CreateGroupActivity.launchCreateGroup(UserListActivity.this, users);
        } else {
            // Otherwise the picked users and the request code are returned with RESULT_OK and the
            // screen closes.
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("extra_user_list", users);
            intent.putExtra("activity_result_request_code", requestCode);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            LocaleHelper.setLanguageConfig(this, NewPreferenceHelper.getLanguage(this));
        } catch (Exception e) {
            logException(e);
        }

        try {
            readIntentExtras();
            setToolbarTitle(label);

            // The label field is read again when this runs 200 ms later, so the toolbar shows
            // whatever value the field holds then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setToolbarTitle(label);
                }
            }, 200);

            init();
            setOnBackPressed();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(MenuIds.menu_search, menu);
            MenuItem searchItem = menu.findItem(IdRes.action_search);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (null != searchItem) {
                searchView = (SearchView) searchItem.getActionView();
            }
            if (null != searchView) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }

            searchView.clearFocus();

            // Content type 7 gets the pick-users hint; every other type gets the general
            // user-search hint.
            if (contentType == 7) {
                searchView.setQueryHint(getString(StringIds.search_here_to_pick_users));
            } else {
                searchView.setQueryHint(getString(StringIds.search_user));
            }

            searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchView.setMaxWidth(Integer.MAX_VALUE);

            // Expands the field at once in the two modes whose onClose keeps it open.
            if (mode == ListMode.SEARCH_ONLY || mode == ListMode.PICK) {
                searchView.setIconified(false);
            }

            ImageView v = searchView.findViewById(androidx.appcompat.R.id.search_button);
            if (v != null) {
                v.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
            }

            final TextView searchText = (SearchView.SearchAutoComplete) searchView.findViewById(IdRes.search_src_text);
            searchText.setTextColor(getToolbarForegroundColor());
            // The hint uses the toolbar foreground color at 70% alpha, matching the dimmed close
            // button.
            searchText.setHintTextColor(ThemeUtils.adjustAlpha(getToolbarForegroundColor(), 0.7f));

            ImageView mCloseButton = searchView.findViewById(IdRes.search_close_btn);
            mCloseButton.setColorFilter(getToolbarForegroundColor());
            mCloseButton.setAlpha(0.7f);

            // Drops focus on any editor action and returns false, so the action is not marked as
            // consumed.
            searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    searchView.clearFocus();
                    return false;
                }
            });

            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);

            // The search item is still set up in LIST_ONLY mode, but it is hidden from the
            // toolbar.
            if (mode == ListMode.LIST_ONLY) {
                searchItem.setVisible(false);
            }
        } catch (Exception e) {
            logException(e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView run its default submit handling; the search itself
        // is driven by onQueryTextChange.
        searchView.clearFocus();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        try {
            // The close button is dimmed to 70% alpha for empty text and made fully opaque once
            // there is text.
            if (TextUtils.isEmpty(query)) {
                ImageView mCloseButton = searchView.findViewById(IdRes.search_close_btn);
                mCloseButton.setAlpha(0.7f);
            } else {
                ImageView mCloseButton = searchView.findViewById(IdRes.search_close_btn);
                mCloseButton.setAlpha(1.0f);
            }
        } catch (Exception e) {
            logException(e);
        }

        this.query = query;

        // Removing the pending runnable first means only the last change in a burst reaches the
        // fragment.
        handler.removeCallbacks(searchRunnable);
        lastQueryTime = System.currentTimeMillis();
        handler.postDelayed(searchRunnable, searchDelayMs);

        return false;
    }

    @Override
    public boolean onClose() {
        // Returning true stops SearchView's default clear-and-collapse, so in SEARCH_ONLY and PICK
        // the field stays open; other modes collapse normally.
        return mode == ListMode.SEARCH_ONLY || mode == ListMode.PICK;
    }
}
