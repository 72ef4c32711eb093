/*
 * Lists hub display settings page by page, lets the user search them, and collects a selection
 * that it reports to the host activity through SelectionListener. Arguments built by newInstance
 * set the mode, the preselected items, the pick limit and the hint. bindViews then wires two
 * RecyclerViews, attaches the LiveData observers and requests the first page. Paging state lives
 * in two offsets and two lists, which the observers, scroll listeners, refresh and retry all
 * change; buildQueryParams picks the search or list offset from the current search text. Selection
 * handlers keep selectedSettings and the selected flags of both lists in step, and a location flow
 * (permission, settings check, then last known location or updates) ends by calling loadSettings.
 */
package com.cybenex.display.fragments;

import app.base.BaseFragment2;
import app.base.EndlessScrollListener;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.dashboard.activities.SearchDisplayAuthListActivity;
import com.cybenex.display.HorizontalSettingListView;
import com.cybenex.display.model.HubDisplaySetting;
import com.cybenex.util.Utilities;

import io.reactivex.CompletableObserver;

import com.google.android.gms.location.LocationSettingsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.filter.CommonAlertDialog;
import app.feed.adapters.HubSettingAdapter;
import app.feed.adapters.SettingSearchAdapter;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.helpers.DrawableRes;
import app.helpers.StringIds;
import theme.ThemeUtils;
import app.hub.settings.ObmeTixViewModel;
import app.hub.settings.ObmeTixViewModelFactory;
import app.upload.LoadingState2;
import ui.support.DebouncedClickListener;
import permissions.PermissionHelper;
import callbacks.AlertCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class AuthSettingFragment2 extends BaseFragment2<ObmeTixViewModel>
        implements HubSettingAdapter.OnSettingActionListener,
        SwipeRefreshLayout.OnRefreshListener,
        SettingSearchAdapter.SettingDeleteListener,
        View.OnClickListener {

    /**
     * One code is shared by the permission result in onRequestPermissionsResult, the resolution in
     * requestLocationSettings and the launcher result. All three checks compare against this value,
     * so it must stay the same everywhere.
     */
    private static final int GPS_REQUEST = 2;

    private RecyclerView rvList;
    private HubSettingAdapter settingsAdapter;
    private ArrayList<HubDisplaySetting> settingList;
    private RecyclerView rvSearch;
    private ArrayList<HubDisplaySetting> searchSettingList;
    private SearchDisplayAuthListActivity.SearchMode actionMode = SearchDisplayAuthListActivity.SearchMode.SEARCH_ONLY;
    private HubSettingAdapter searchAdapter;
    /**
     * Page counter for the main list. onLoadMore raises it by one, while onRefresh and onRetry
     * reset it to 0. A result arriving while it is 0 replaces the list instead of appending to it.
     */
    private int customerListOffset = 0;
    /**
     * Page counter for search results, sent only while the search text has 2 or more trimmed
     * characters. It is reset to 0 each time a new query or a search retry starts.
     */
    private int customerSearchOffset = 0;
    /**
     * The current selection. onCreate fills it from the arguments, and the pick handlers,
     * removeSelectedSetting and selectSingleSetting change it. The same list object is handed to
     * SelectionListener.
     */
    private ArrayList<HubDisplaySetting> selectedSettings;
    /**
     * Upper bound on selections in PICK mode, read from the arguments with a default of 0. A new
     * pick is accepted only while selectedSettings.size() is below it, so with 2 items chosen and
     * a limit of 3, one more is allowed.
     */
    private int maximumLocations = 0;
    /**
     * Receives location updates started by startLocationUpdates. The first usable location
     * triggers a reload, and updates stop at once, so the settings load once per update session.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            try {
                if (locationResult.getLastLocation() != null) {
                    mLastKnownLocation = locationResult.getLastLocation();
                } else if (locationResult.getLocations() != null && locationResult.getLocations().size() > 0 && locationResult.getLocations().get(0) != null) {
                    mLastKnownLocation = (Location) locationResult.getLocations().get(0);
                }
                // Here mLastKnownLocation may still hold an earlier value, so once any location
                // has been stored, each later result also reloads and stops updates.
                if (mLastKnownLocation != null) {
                    loadSettings();
                    stopLocationCallback();
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    };
    private ProgressBar progressBar;
    private FusedLocationProviderClient fusedLocationClient;
    private SelectionListener listener;
    private Button btnDone;
    private AlertDialog alertDialog;
    private View viewDivider;
    private TextView tvHint;

    private LocationRequest mLocationRequest;
    private Location mLastKnownLocation = null;
    private ActivityResultLauncher<Intent> activityResultLauncher;
    private HorizontalSettingListView rvRecognizedUserList;
    private String hintText = "";
    private String searchText = "";
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set when the user is sent to the app details screen after a permanent denial. onResume uses
     * it to run one permission re-check on return.
     */
    private boolean isPossibleToShowHideDialog = false;

    /**
     * Filled only by onSettingsResult from the result intent's extra, defaulting to 0 when the
     * extra is missing, so a result without it never matches GPS_REQUEST.
     */
    private int requestCode = 0;

    public AuthSettingFragment2() {
        // Registering in the constructor meets the Activity Result API rule that launchers are
        // registered before the fragment is created. Registering later throws
        // IllegalStateException.
        activityResultLauncher = registerForActivityResult(new StartActivityForResult(),
                this::onSettingsResult);
    }

    private void onSettingsResult(ActivityResult result) {
        // Results without a data intent are ignored. With data, only a GPS_REQUEST code together
        // with RESULT_OK re-runs the location settings check.
        if (result.getData() != null) {
            requestCode = result.getData().getIntExtra("activity_result_request_code", 0);
            LocationSettingsStates.fromIntent(result.getData());
            if (requestCode == GPS_REQUEST && result.getResultCode() == Activity.RESULT_OK) {
                requestLocationSettings();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The resolution dialog started with startIntentSenderForResult in requestLocationSettings
        // reports back here. RESULT_OK means the user turned location on, so the settings check
        // runs again and this time reaches its success listener.
        if (requestCode == GPS_REQUEST && resultCode == Activity.RESULT_OK) {
            requestLocationSettings();
        }
    }

    /**
     * Returns new instance of the settings fragment
     *
     * @param action action mode
     * @param list   list of already selected settings
     * @return New AuthSettingFragment2 instance
     */

    public static AuthSettingFragment2 newInstance(SearchDisplayAuthListActivity.SearchMode action, ArrayList<HubDisplaySetting> list, String hint, int max) {
        // The keys here must match those read in onCreate. action must not be null, and its name() is
        // restored with valueOf. With max 0, nothing can be picked in PICK mode because size() < 0
        // is never true.
        Bundle args = new Bundle();
        args.putString("extra_action", action.name());
        // The list may be null; onCreate then substitutes an empty selection. A null hint is
        // treated as empty by updateHintText and hides the hint view.
        args.putParcelableArrayList("extra_location_list", list);
        args.putInt("extra_max_locations", max);
        args.putString("extra_hint_text", hint);
        AuthSettingFragment2 fragment = new AuthSettingFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bind all views to java file
     */
    private void bindViews() throws Exception {
        // rootView must already be inflated by the base class, because every lookup below reads
        // it. Any exception thrown in this method is logged by onCreateView, and the remaining
        // steps are skipped.
        refreshLayout = rootView.findViewById(IdRes.sReFreshLayout);
        btnDone = rootView.findViewById(IdRes.btnDone);
        tvHint = rootView.findViewById(IdRes.tvHint);
        viewDivider = rootView.findViewById(IdRes.layout_divider);
        rvList = rootView.findViewById(IdRes.rvList);
        rvRecognizedUserList = rootView.findViewById(IdRes.rvRecognizedUserList);
        progressBar = rootView.findViewById(IdRes.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar.getIndeterminateDrawable().setColorFilter(getThemeBackgroundColor(), PorterDuff.Mode.SRC_IN);
        }
        // Fresh lists are created on every bind. The observers below change these lists and then
        // notify the matching adapter, so both adapters are built around them.
        settingList = new ArrayList<>();
        searchSettingList = new ArrayList<>();

        //For listing settings
        settingsAdapter = new HubSettingAdapter(this, settingList, getThemeBackgroundColor(), getAccentColor(), true);
        LinearLayoutManager llList = new LinearLayoutManager(getActivity());
        rvList.setLayoutManager(llList);
        rvList.setAdapter(settingsAdapter);

        //For search settings
        rvSearch = rootView.findViewById(IdRes.rvSearch);
        searchAdapter = new HubSettingAdapter(this, searchSettingList, getThemeBackgroundColor(), getAccentColor(), true, true);
        LinearLayoutManager llSearch = new LinearLayoutManager(getActivity());
        rvSearch.setLayoutManager(llSearch);
        rvSearch.setAdapter(searchAdapter);
        ThemeUtils.applyButtonColors(btnDone, ThemeUtils.getButtonColor(getActivity()), ThemeUtils.getButtonTextColor(getActivity()));
        // Paging for the main list: onLoadMore asks for the next page; onLeftTop and onReachedTop
        // switch pull-to-refresh off when scrolled away from the top and back on at the top.
        // hasMore lets the view model stop further requests.
        rvList.addOnScrollListener(new EndlessScrollListener(llList) {
            @Override
            public void onLoadMore() {
                customerListOffset++;
                loadSettings();
            }

            @Override
            public void onLeftTop() {
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onReachedTop() {
                // Pull-to-refresh returns only when no real search is active. For example,
                // searchText "a" (length 1) or "" enables it, while "ab" leaves it disabled.
                if (refreshLayout != null && (TextUtils.isEmpty(searchText) || searchText.length() < 2))
                    refreshLayout.setEnabled(true);
            }

            @Override
            public boolean hasMore() {
                return viewModel.hasMoreSettings();
            }

            @Override
            public void onScrollIdle() {

            }

            @Override
            public void onScrollDragging() {

            }
        });
        // Paging for search results works like the main list, but raises customerSearchOffset
        // instead. No refresh handling is done here, because pull-to-refresh stays off while
        // results are shown.
        rvSearch.addOnScrollListener(new EndlessScrollListener(llSearch) {
            @Override
            public void onLoadMore() {
                customerSearchOffset++;
                viewModel.searchSettings(customerSearchOffset, buildQueryParams());
            }

            @Override
            public void onLeftTop() {

            }

            @Override
            public void onReachedTop() {

            }

            @Override
            public boolean hasMore() {
                return viewModel.hasMoreSearchResults();
            }

            @Override
            public void onScrollIdle() {

            }

            @Override
            public void onScrollDragging() {

            }
        });

        // Observers are attached before the first fetch so its state and result reach this screen.
        // The hint and selection UI come last because they read values set in onCreate.
        observePageState();
        observeSettings();
        observeSearchSettings();
        observeListError();
        observeSearchError();
        loadSettings();
        updateHintText();
        updateSelectionUi();

        //Listener
        refreshLayout.setOnRefreshListener(this);
        // The debounced wrapper forwards taps to onClick, which reports the selection only when
        // the tapped view is btnDone.
        btnDone.setOnClickListener(new DebouncedClickListener(this));
        TextView tvTryAgain = rootView.findViewById(IdRes.tvTryAgain);
        tvTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
    }

    /**
     * Observers to changes in view model and actions
     */
    private void observePageState() throws Exception {
        // Uses the fragment itself as lifecycle owner, unlike the list observers, which use the
        // view lifecycle. Each LoadingState2 goes to handleState, and failures there are only
        // logged.
        viewModel.getLoadingState().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                try {
                    handleState(loadingState);
                } catch (Exception e) {
                    logInfo(String.format("Class name : %1$s, %2$s", AuthSettingFragment2.class.getName(), e.getMessage()));
                }
            }
        });
    }

    private void observeSettings() throws Exception {
        viewModel.getSettingsLiveData().observe(getViewLifecycleOwner(), new Observer<List<HubDisplaySetting>>() {
            @Override
            public void onChanged(final List<HubDisplaySetting> authSettings) {
                try {
                    clearError();
                    // The footer is removed before new items are added, so it never sits between
                    // pages. It is re-added below only when the view model reports more pages,
                    // keeping it last.
                    settingsAdapter.removeLoadingFooter();
                    // The list is replaced only on the first page (offset 0) or when
                    // refreshLayout.isRefreshing() is true. Later pages are appended.
                    if (refreshLayout.isRefreshing() || customerListOffset == 0) {
                        refreshLayout.setRefreshing(false);
                        settingList.clear();
                    }
                    // Flags are set on the same objects before they are added on the next line.
                    // This call does not refresh the adapter itself.
                    filterSettingsAsync(authSettings);
                    settingList.addAll(authSettings);
                    if (viewModel.hasMoreSettings())
                        settingsAdapter.addLoadingFooter();
                    settingsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    logInfo(String.format("Class name : %1$s, %2$s", AuthSettingFragment2.class.getName(), e.getMessage()));
                }
            }
        });
    }

    private void observeListError() throws Exception {
        viewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(final Throwable throwable) {
                try {
                    // The refresh spinner is stopped first, so a failed pull-to-refresh does not
                    // keep spinning. The footer is dropped only when items are already shown.
                    refreshLayout.setRefreshing(false);
                    showError(throwable);
                    if (settingsAdapter != null && hasContent())
                        settingsAdapter.removeLoadingFooter();
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    private void observeSearchError() throws Exception {
        viewModel.getSearchErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(final Throwable throwable) {
                try {
                    refreshLayout.setRefreshing(false);
                    // An error on the first search page clears results left from an earlier query,
                    // so stale matches are not shown next to the error. Errors on later pages keep
                    // the loaded results.
                    if (customerSearchOffset == 0)
                        if (searchSettingList != null && !searchSettingList.isEmpty()) {
                            searchSettingList.clear();
                            searchAdapter.notifyDataSetChanged();
                        }
                    showError(throwable);
                    if (searchAdapter != null)
                        if (searchSettingList != null && !searchSettingList.isEmpty())
                            searchAdapter.removeLoadingFooter();
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    private void observeSearchSettings() throws Exception {
        viewModel.getSearchLiveData().observe(getViewLifecycleOwner(), new Observer<List<HubDisplaySetting>>() {
            @Override
            public void onChanged(final List<HubDisplaySetting> authSettings) {
                try {
                    searchAdapter.removeLoadingFooter();
                    // While search results arrive, pull-to-refresh is disabled.
                    // onSearchTextChanged turns it back on when the query drops below 2
                    // characters.
                    refreshLayout.setEnabled(false);
                    // Offset 0 means a new query or a retry, so earlier results are replaced.
                    // Higher offsets append the next page.
                    if (customerSearchOffset == 0)
                        searchSettingList.clear();
                    filterSettingsAsync(authSettings);
                    searchSettingList.addAll(authSettings);
                    searchAdapter.notifyDataSetChanged();
                    if (viewModel.hasMoreSearchResults())
                        searchAdapter.addLoadingFooter();
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    private void updateHintText() {
        // TextUtils.isEmpty also accepts null, so a missing hint argument hides the view.
        if (!TextUtils.isEmpty(hintText)) {
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText(hintText);
        } else
            tvHint.setVisibility(View.GONE);
    }

    /**
     * Marks settings that are already selected for possible pre-selection
     *
     * @param settings list of settings
     */
    private void filterSettingsAsync(final List<HubDisplaySetting> settings) throws Exception {
        // With the trampoline scheduler, the action runs on the calling thread before subscribe
        // returns; only the empty completion callback is moved to the main thread. For example,
        // loaded ids {4, 7, 9} with selected ids {7} flag only item 7.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // selectedSettings is assigned only in onCreate when arguments exist, so this fragment
                // must be built through newInstance. The nested id match costs list size times
                // selection size, e.g. 30 items and 5 picks give 150 comparisons.
                if (actionMode == SearchDisplayAuthListActivity.SearchMode.PICK && !selectedSettings.isEmpty()) {
                    for (int settingIndex = 0; settingIndex < settings.size(); settingIndex++) {
                        HubDisplaySetting hubDisplaySetting = settings.get(settingIndex);
                        for (int i = 0; i < selectedSettings.size(); i++) {
                            if (hubDisplaySetting.getId() == selectedSettings.get(i).getId()) {
                                hubDisplaySetting.setSelected(true);
                            }
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        handleException(e);
                    }
                });
    }

    private HashMap<String, Object> buildQueryParams() {
        HashMap<String, Object> params = new HashMap<>();
        // The page size is fixed at 30 for both the list and search requests.
        params.put("limit", 30);
        // Search text and search offset are sent only for text of 2 or more trimmed characters. For
        // "ab" the map is {limit=30, search=ab, offset=customerSearchOffset}; for "a" it is
        // {limit=30, offset=customerListOffset}.
        if (!TextUtils.isEmpty(searchText) && searchText.trim().length() >= 2) {
            params.put("search", searchText);
            params.put("offset", customerSearchOffset);
        } else {
            params.put("offset", customerListOffset);
        }
        return params;
    }

    /**
     * Starts load next page of settings
     */
    private void loadSettings() {
        // Called on first bind, on scroll paging, on refresh, on retry and when a location
        // arrives. It always uses the list offset, while buildQueryParams may still switch to
        // search parameters when searchText holds 2 or more trimmed characters.
        viewModel.loadSettings(customerListOffset, buildQueryParams());
    }

    @Override
    public void onLoadData() throws Exception {
    }

    @Override
    public void onUpdateData() throws Exception {

    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_auth_setting;
    }

    public void onVisible() {

    }

    @Override
    public void onRefresh() {
        // Only the list offset is reset. Both lists are emptied so the next page-0 result from
        // observeSettings replaces them instead of appending.
        customerListOffset = 0;
        try {
            settingList.clear();
            searchSettingList.clear();
            settingsAdapter.notifyDataSetChanged();
            searchAdapter.notifyDataSetChanged();
            showLoading();
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.Log(e);
        }
        loadSettings();
    }

    @Override
    public Class<ObmeTixViewModel> getViewModelClass() {
        return ObmeTixViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory receives the fragment arguments, so the view model is built from the same
        // bundle that onCreate reads.
        return new ObmeTixViewModelFactory(getActivity().getApplication(), getActivity(), getArguments());
    }

    @Override
    public void onRetry() {

        // Retry only while nothing has been loaded yet
        if ((settingList != null && settingList.isEmpty() && TextUtils.isEmpty(searchText)) || (searchSettingList != null && searchSettingList.isEmpty())) {
            clearError();
            // A trimmed query of 3 or more characters restarts the search at offset 0. For
            // example, "abc" searches again, while "ab" or "" takes the else branch and reloads
            // the main list from page 0.
            if (!TextUtils.isEmpty(searchText) && searchText.trim().length() > 2) {
                customerSearchOffset = 0;
                viewModel.searchSettings(0, buildQueryParams());
            } else {
                customerListOffset = 0;
                loadSettings();
            }
        }
    }

    /**
     * Check if any settings are loaded
     *
     * @return true if loaded settings are available to show
     */

    @Override
    public boolean hasContent() {
        // The main list counts only while searchText is empty, but search results always count.
        // For example, a 1-character query with 10 listed items returns false, because searchText
        // is not empty and the search list is empty.
        return (settingList != null && !settingList.isEmpty() && TextUtils.isEmpty(searchText)) || (searchSettingList != null && !searchSettingList.isEmpty());
    }

    /**
     * Handle loading state of the view
     *
     * @param loadingState Loading state
     */
    private void handleState(LoadingState2 loadingState) throws Exception {
        switch (loadingState) {
            case LOADING:
                // The first else pairs with refreshLayout != null and the second with
                // !hasContent(). With nothing shown, the full loading view appears unless
                // refreshLayout.isRefreshing() is true. With content already shown, only the small progress
                // bar is made visible.
                if (!hasContent()) if (refreshLayout != null) {
                    if (!refreshLayout.isRefreshing())
                        showLoading();
                }
                else {
                    showLoading();
                }
                else {
                    if (refreshLayout != null) {
                        if (!refreshLayout.isRefreshing()) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Both the full-screen loader and the small progress bar are hidden, whichever one
            // LOADING showed. Other states are ignored.
            case LOADING_COMPLETED:
                hideLoading();
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Starts a request to Location Manager for the next available Location's update.
     */
    private void startLocationUpdates() {
        // fusedLocationClient is created only in the settings-check success listener, so before
        // that this does nothing. Either location permission is enough, and callbacks run on the
        // main looper so mLocationCallback can touch views and call loadSettings.
        if (fusedLocationClient != null) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
        }
    }

    /**
     * Stop listening to location callback updates.
     */
    private void stopLocationCallback() {
        try {
            // A null client means updates were never started. The method runs both after the first
            // location and in onDestroy, and errors are only logged.
            if (fusedLocationClient != null)
                fusedLocationClient.removeLocationUpdates(mLocationCallback);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    private void showLocationUnavailable() {
        Toast.makeText(getActivity(), getString(StringIds.msg_location_sort_by_location_not_available), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //init the selection listener
        if (context instanceof SelectionListener) {
            listener = (SelectionListener) context;
        }
    }

    /**
     * Reads the fragment arguments
     *
     * @param savedInstanceState state of the bundle
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get arguments
        if (getArguments() != null) {
            // valueOf throws IllegalArgumentException for an unknown name. An empty or missing
            // name keeps the SEARCH_ONLY default, in which tap and toggle handlers change nothing.
            String modeName = getArguments().getString("extra_action");
            selectedSettings = getArguments().getParcelableArrayList("extra_location_list");

            if (selectedSettings == null) {
                selectedSettings = new ArrayList<>();
            }

            maximumLocations = getArguments().getInt("extra_max_locations", 0);
            hintText = getArguments().getString("extra_hint_text");
            if (!TextUtils.isEmpty(modeName))
                actionMode = SearchDisplayAuthListActivity.SearchMode.valueOf(modeName);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // The return value of the base call is discarded, and rootView is returned instead. An
        // exception inside bindViews is only logged, so the view can come back partly wired.
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        try {
            bindViews();
        } catch (Exception e) {
            logInfo(String.format("Class name : %1$s, %2$s", AuthSettingFragment2.class.getName(), e.getMessage()));
        }
        return rootView;
    }

    @Override
    public void onSettingClicked(int position, HubDisplaySetting setting) {
        try {
            // position indexes searchSettingList, so this handler expects a position from the
            // search adapter. toggleSettingInList then flips the same id in the main list, keeping
            // both lists in step.
            if (actionMode == SearchDisplayAuthListActivity.SearchMode.PICK) {

                //Item is already selected
                if (setting.isSelected()) {
                    searchSettingList.get(position).setSelected((false));
                    removeSelectedSetting(setting);
                    toggleSettingInList(setting);
                } else {
                    // At the limit, a toast shows the maximum, and the item keeps its flag.
                    // notifyItemChanged and updateSelectionUi still run. For example, with
                    // maximumLocations 3 and 3 picked, a fourth tap changes nothing.
                    if (selectedSettings.size() < maximumLocations) {
                        searchSettingList.get(position).setSelected((true));
                        //Add to selected settings array
                        selectedSettings.add(setting);
                        toggleSettingInList(setting);
                    } else {
                        //If the maximum number of settings is selected
                        Toast.makeText(getActivity(), getString(StringIds.max_settings_select, maximumLocations), Toast.LENGTH_SHORT).show();
                    }
                }
                searchAdapter.notifyItemChanged(position);
                updateSelectionUi();
                //If single mode selection
            } else if (actionMode == SearchDisplayAuthListActivity.SearchMode.PICK_SINGLE) {
                // Single mode skips the limit check; selectSingleSetting replaces the whole
                // selection and reports it at once.
                setting.setSelected((true));
                selectSingleSetting(setting);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    public void onSearchTextChanged(final String query) {
        try {
            clearError();
            searchText = query;
            // query must not be null, because trim() is called on it. Below 2 trimmed characters,
            // search results are dropped and the main list is shown again. For example, "  a "
            // trims to "a" and takes this branch.
            if (TextUtils.isEmpty(query.trim()) || query.trim().length() < 2) {
                searchSettingList.clear();
                if (hasContent())
                    handleState(LoadingState2.LOADING_COMPLETED);
                rvSearch.setVisibility(View.GONE);
                refreshLayout.setEnabled(true);
                rvList.setVisibility(View.VISIBLE);
            } else if (query.trim().length() >= 2) {
                customerSearchOffset = 0;
                // A new query always starts from page 0. buildQueryParams sends searchText
                // untrimmed, so " ab " goes out with its spaces.
                viewModel.searchSettings(0, buildQueryParams());
                rvSearch.setVisibility(View.VISIBLE);
                rvList.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onSettingToggled(int position, HubDisplaySetting setting) {
        try {
            // Same rules as onSettingClicked, applied to the main list by position. The search
            // list is not updated here.
            if (actionMode == SearchDisplayAuthListActivity.SearchMode.PICK) {

                //Item is already selected
                if (setting.isSelected()) {
                    settingList.get(position).setSelected((false));
                    removeSelectedSetting(setting);
                } else {
                    if (selectedSettings.size() < maximumLocations) {
                        settingList.get(position).setSelected((true));
                        //Add to selected settings array
                        selectedSettings.add(setting);
                    } else {
                        //If the maximum number of settings is selected
                        Toast.makeText(getActivity(), getString(StringIds.max_settings_select, maximumLocations), Toast.LENGTH_SHORT).show();
                    }
                }
                settingsAdapter.notifyItemChanged(position);
                updateSelectionUi();
                //If single mode selection
            } else if (actionMode == SearchDisplayAuthListActivity.SearchMode.PICK_SINGLE) {
                setting.setSelected((true));
                selectSingleSetting(setting);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Removes settings selection
     *
     * @param data settings to remove from selection
     */
    public final void removeSelectedSetting(final HubDisplaySetting data) {
        // Only the first entry with a matching id is removed. Removal runs at once; the selection
        // UI is refreshed when the completion reaches the main thread.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                for (int i = 0; i < selectedSettings.size(); i++) {
                    if (selectedSettings.get(i).getId() == data.getId()) {
                        selectedSettings.remove(i);
                        break;
                    }
                }
            }
        }).subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        try {
                            updateSelectionUi();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utilities.Log(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleException(e);
                    }
                });
    }

    /**
     * If a single selection is enabled
     *
     * @param data setting to select
     */
    public final void selectSingleSetting(final HubDisplaySetting data) {
        // Without a listener, nothing is changed or reported. With one, the selection becomes
        // exactly this item, whatever was picked before.
        if (listener != null) {
            selectedSettings.clear();
            //Add to selected settings array
            selectedSettings.add(data);
            listener.onSelectionChanged(selectedSettings);
        } else
            logInfo(String.format("%1$s is not Implemented!", SelectionListener.class.getName()));
    }

    /**
     * Updates only the settings that have been selected
     */
    private void updateSelectionUi() throws Exception {
        // btnDone and the divider are made visible in both branches. Only the strip of chosen
        // settings depends on the selection, and it is rebuilt from selectedSettings each time.
        if (selectedSettings != null && !selectedSettings.isEmpty()) {
            rvRecognizedUserList.bindSettings(selectedSettings, this);
            rvRecognizedUserList.setVisibility(View.VISIBLE);
            btnDone.setVisibility(View.VISIBLE);
            viewDivider.setVisibility(View.VISIBLE);
        } else {
            rvRecognizedUserList.setVisibility(View.GONE);
            btnDone.setVisibility(View.VISIBLE);
            viewDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the selection of the matching setting in the settings list
     *
     * @param data setting to toggle
     */

    public final void toggleSettingInList(final HubDisplaySetting data) {
        // Every item in the main list with the same id is flipped, not set, so calling this twice
        // restores the flag. The trampoline runs the loop before subscribe returns, and the
        // adapter is refreshed when completion reaches the main thread.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                //if the setting is already selected, deselect it
                for (HubDisplaySetting clip : settingList) {
                    if (clip != null && clip.getId() == data.getId()) {
                        if (clip.isSelected())
                            clip.setSelected(false);
                        else
                            clip.setSelected(true);
                    }
                }

            }
        }).subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        settingsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleException(e);
                    }
                });
    }

    public final void toggleSearchSetting(final HubDisplaySetting data) {
        // Mirrors toggleSettingInList for the search list. Here errors are only logged, not passed
        // to handleException.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                //if the setting is already selected, deselect it
                for (HubDisplaySetting clip : searchSettingList) {
                    if (clip != null && clip.getId() == data.getId()) {
                        if (clip.isSelected())
                            clip.setSelected(false);
                        else
                            clip.setSelected(true);
                    }
                }

            }
        }).subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        searchAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utilities.Log(e);
                    }
                });
    }


    /**
     * Location permission result.
     *
     * @param requestCode  request code
     * @param permissions  requested permissions
     * @param grantResults granted results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case GPS_REQUEST:
                // Only the first grant result is checked, and fine location must then also be held
                // before the settings check starts. Coarse-only grants do not continue here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && requestCode == GPS_REQUEST) {
                        requestLocationSettings();
                    }
                } else {
                    //never ask again
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        final Dialog dialog = new CommonAlertDialog(getActivity(), new AlertCallback() {
                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onPositiveClick() {
                                // On versions below M, the positive button does nothing, and the
                                // flag stays false.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    //intent to application details settings screen
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                    // onResume then re-checks the permission once and clears this flag.
                                    isPossibleToShowHideDialog = true;
                                }
                            }
                        }, new CommonAlertModel("", getString(getSettingsPermissionMessage(GPS_REQUEST)), getString(StringIds.dialog_positive_button_settings), getString(StringIds.cancel)));
                        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
                        dialog.show();

                    } else {
                        showLocationUnavailable();
                    }
                }
                break;
        }
    }

    private void requestLocationSettings() {
        // High accuracy with a 10 s interval and a 1 s fastest interval; the request is kept in
        // mLocationRequest for startLocationUpdates.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY
                ).setInterval(10000)
                .setFastestInterval(1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        // setAlwaysShow makes the Play services resolution dialog appear even if the user declined
        // it before.
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> task = LocationServices
                .getSettingsClient(getActivity())
                .checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // getResult(ApiException.class) throws ApiException when the check failed,
                    // which routes failures into the switch below. Success is handled by the
                    // separate success listener.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        // resolution required
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // The resolution result comes back with GPS_REQUEST to
                                // onActivityResult, which repeats this check after RESULT_OK.
                                startIntentSenderForResult(
                                        resolvable.getResolution().getIntentSender(),
                                        GPS_REQUEST,
                                        null,
                                        0,
                                        0,
                                        0,
                                        null);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                    }
                }
            }
        });
        task.addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                // A new client is created on each successful check. The cached last location is
                // tried first, and if it is null, live updates are started and mLocationCallback
                // finishes the load.
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                mLastKnownLocation = location;
                                loadSettings();
                            } else {
                                try {
                                    startLocationUpdates();
                                } catch (Exception e) {
                                    Utilities.Log(e);
                                }
                            }
                        }
                    });
                }
            }
        });
        task.addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Status 6 is resolved by the complete listener; other resolvable failures start a
                // resolution here, and the rest are ignored.
                if (e instanceof ResolvableApiException && ((ResolvableApiException) e).getStatusCode() != LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        ((ResolvableApiException) e).startResolutionForResult(getActivity(), GPS_REQUEST);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        if (isPossibleToShowHideDialog) {
            // Runs once after returning from the app details screen: any shown alert is closed,
            // permissions are checked again, and the flag is cleared before the base resume.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if (PermissionHelper.hasPermissions(getActivity(), PermissionHelper.LOCATION_PERMISSIONS)) {
                requestLocationSettings();
            } else
                showLocationUnavailable();
            isPossibleToShowHideDialog = false;
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stopping updates here means mLocationCallback cannot call loadSettings after the
        // fragment is gone.
        stopLocationCallback();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Colors are applied again with getContext(), and the refresh spinner gets the theme
        // colors. Both views are null when bindViews failed before finding them.
        if (btnDone != null)
            ThemeUtils.applyButtonColors(btnDone, ThemeUtils.getButtonColor(getContext()), ThemeUtils.getButtonTextColor(getContext()));

        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(getAccentColor());
            refreshLayout.setProgressBackgroundColorSchemeColor(getThemeBackgroundColor());
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == btnDone) {
            if (listener != null) {
                // The whole current selection is reported, even when it is empty.
                listener.onSelectionChanged(selectedSettings);
            } else
                logInfo(String.format("%1$s is not Implemented!", SelectionListener.class.getName()));
        }
    }

    @Override
    public void onSettingDelete(int position, HubDisplaySetting model) {
        try {
            // In PICK_SINGLE the model's flag is cleared before both lists flip its flag and it is
            // removed from the selection.
            if (actionMode == SearchDisplayAuthListActivity.SearchMode.PICK_SINGLE) {
                model.setSelected(false);
            }
            // Both lists flip the flag of every item with this id, and the selection loses its
            // first entry with that id. For example, id 7 selected in both lists ends unselected
            // in both and leaves selectedSettings.
            toggleSettingInList(model);
            toggleSearchSetting(model);
            removeSelectedSetting(model);

            // removeSelectedSetting has already run its loop on this thread, so the empty check
            // sees the updated selection.
            if (selectedSettings.isEmpty()) {
                btnDone.setVisibility(View.VISIBLE);
                viewDivider.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            logInfo(String.format("Class name : %1$s, %2$s", AuthSettingFragment2.class.getName(), e.getMessage()));
        }
    }

    /**
     * Call backs that informs activity about search selections
     * Interface definition for a callback to be invoked when a selection is made.
     */
    public interface SelectionListener {
        /**
         * Called when selected settings changed
         *
         * @param data selected settings
         */
        void onSelectionChanged(ArrayList<HubDisplaySetting> data);
    }
}
