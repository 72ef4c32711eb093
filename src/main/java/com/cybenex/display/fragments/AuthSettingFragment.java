/*
 * Shows a paged list of display groups and a separate list of search results, and lets the user
 * pick groups from them according to the search mode passed in its arguments. loadGroupsPage and
 * the two scroll listeners ask the view model for pages. LiveData observers then replace or append
 * rows in groups or searchGroups and refresh the matching adapter. Picks are kept in
 * selectedGroups, shown in the horizontal selected-group row, and passed to the host through
 * LocationSelectListener, either when Done is pressed or at once in single-pick mode. A separate
 * location branch checks device location settings, resolves them under request code 2, and reloads
 * the group page once a location fix is known.
 */
package com.cybenex.display.fragments;

import android.annotation.SuppressLint;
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

import callbacks.AlertCallback;
import app.base.BaseFragment2;
import app.base.EndlessScrollListener;
import app.helpers.StringIds;
import app.feed.adapters.LocationSearchAdapter;
import app.feed.adapters.SettingSelectionAdapter;
import app.filter.CommonAlertDialog;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.hub.settings.DisplayGroupViewModel;
import app.hub.settings.DisplayGroupViewModelFactory;
import permissions.PermissionHelper;
import theme.ThemeUtils;
import app.upload.LoadingState2;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.dashboard.activities.SearchDisplayAuthListActivity;
import com.cybenex.display.HorizontalGroupListView;
import com.cybenex.display.model.HubDisplayGroup;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ui.support.DebouncedClickListener;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * Fragment for selecting display groups
 **/

public class AuthSettingFragment extends BaseFragment2<DisplayGroupViewModel>
        implements SettingSelectionAdapter.SettingSelectionListener,
        SwipeRefreshLayout.OnRefreshListener, LocationSearchAdapter.LocationDeleteListener, View.OnClickListener
{
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView resultList;
    public Button doneButton;
    public HorizontalGroupListView selectedGroupList;
    /**
     * Backing list of groupAdapter; the same instance is mutated in place, because the adapter was
     * built around this exact object.
     */
    public ArrayList<HubDisplayGroup> groups;
    /**
     * The current picks, filled first from the argument list; entries are matched to list rows by
     * getId, not by object identity.
     */
    public ArrayList<HubDisplayGroup> selectedGroups;
    public SettingSelectionAdapter groupAdapter;
    public LocationSelectListener listener;
    /**
     * Chooses how taps behave: PICK toggles entries up to maxLocations, PICK_SINGLE returns one
     * group at once, and any other mode ignores taps.
     */
    public SearchDisplayAuthListActivity.SearchMode action = SearchDisplayAuthListActivity.SearchMode.SEARCH_ONLY;
    public TextView hintText;
    /**
     * Page counter for the main list; 0 marks a first page, which replaces the list in
     * observeGroups instead of appending to it.
     */
    public int groupOffset = 0;
    /**
     * Cap on selectedGroups in PICK mode; it stays 0 when the argument is missing, so every new
     * pick is refused with a toast.
     */
    public int maxLocations = 0;
    public String hintMessage = "";
    public View dividerView;

    public RecyclerView searchList;
    public SettingSelectionAdapter searchAdapter;
    /**
     * Backing list of searchAdapter, replaced when searchOffset is 0 and appended to otherwise.
     */
    public ArrayList<HubDisplayGroup> searchGroups;
    public int searchOffset = 0;
    /**
     * Last text given to onSearchTextChanged; when trimmed it must be at least two characters
     * before any request is sent as a search.
     */
    public String searchText = "";

    public ProgressBar progressBar;

    public FusedLocationProviderClient locationClient;

    public Location lastLocation;
    public LocationRequest locationRequest;
    /**
     * Set when the user is sent to the app details screen, so onResume rechecks location
     * permission exactly once on return.
     */
    public boolean returnedFromSettings = false;

    /**
     * Packs the arguments under the keys onCreate reads back; the mode is stored by name so that
     * valueOf in onCreate can rebuild it.
     */
    public static AuthSettingFragment newInstance(SearchDisplayAuthListActivity.SearchMode action, ArrayList<HubDisplayGroup> locations,
                                                  String hintText, int maxLocations)
    {
        Bundle args = new Bundle();
        args.putString("extra_action", action.name());
        args.putParcelableArrayList("extra_location_list", locations);
        args.putInt("extra_max_locations", maxLocations);
        args.putString("extra_hint_text", hintText);
        AuthSettingFragment fragment = new AuthSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Callback to receive location updates. */
    public LocationCallback locationCallback = new LocationCallback()
    {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult)
        {
            if (locationResult == null) return;

            try {
                // The most recent fix is preferred; the first entry of the batch is only a
                // fallback when getLastLocation has nothing.
                if (locationResult.getLastLocation() != null)
                {
                    lastLocation = locationResult.getLastLocation();
                }
                else if (locationResult.getLocations() != null && locationResult.getLocations().size() > 0)
                {
                    if (locationResult.getLocations().get(0) != null)
                    {
                        lastLocation = locationResult.getLocations().get(0);
                    }
                }

                // lastLocation may still hold an older fix here, and that older fix also triggers
                // the reload and stop.
                if (lastLocation != null)
                {
                    loadGroupsPage();
                    stopLocationUpdates();
                }

            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    };

    /**
     * Needs locationRequest to be built already; requestLocationSettings builds it before this
     * path can run. Without either location permission it returns without requesting anything.
     */
    private void startLocationUpdates()
    {
        if (locationClient != null)
        {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            // Callbacks arrive on the main looper, so locationCallback can touch views and lists
            // directly.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }
    }

    /**
     * Does nothing when no client was created yet, so onDestroy can call it whatever path ran. Any
     * failure is logged and swallowed.
     */
    private void stopLocationUpdates() {
        try {
            if (locationClient != null) {
                locationClient.removeLocationUpdates(locationCallback);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public AlertDialog alertDialog;

    /**
     * Registered in a field initializer, which runs while the fragment is being constructed,
     * before it can be started.
     */
    public ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new StartActivityForResult(), this::onLocationSettingsResult);

    public AuthSettingFragment()
    {
        super();
    }

    /**
     * Acts only when the returned intent carries 2 under the request-code extra and the result is
     * OK; a missing extra reads as 0 and is ignored.
     */
    private void onLocationSettingsResult(ActivityResult result)
    {
        if (result.getData() != null)
        {
            int rc = result.getData().getIntExtra("activity_result_request_code", 0);
            // The parsed settings states are not kept; the call has no effect on the flow here.
            LocationSettingsStates.fromIntent(result.getData());
            if (rc == 2 && result.getResultCode() == Activity.RESULT_OK)
            {
                requestLocationSettings();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2 && resultCode == Activity.RESULT_OK)
        {
            requestLocationSettings();
        }
    }

    @Override
    public int getLayoutId()
    {
        return LayoutIds.fragment_auth_setting;
    }

    @Override
    public Class<DisplayGroupViewModel> getViewModelClass()
    {
        return DisplayGroupViewModel.class;
    }

    @Override
    public void onUpdateData() throws Exception
    {

    }

    @Nullable
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The argument bundle is handed to the view model factory as well, so the view model can
        // see the same mode and selection.
        return new DisplayGroupViewModelFactory(getActivity().getApplication(), getActivity(), getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base call is expected to set rootView before initViews looks views up in it.
        super.onCreateView(inflater, container, savedInstanceState);

        // A failure during view setup is only logged; the root view is still returned, possibly
        // with some views left unbound.
        try {
            initViews();
        } catch (Exception e) {
            logInfo(String.format("Class name : %1$s, %2$s", AuthSettingFragment.class.getName(), e.getMessage()));
        }

        return rootView;
    }

    @Override
    public boolean hasContent()
    {
        return !((groups == null || groups.isEmpty() || !TextUtils.isEmpty(searchText)) && (searchGroups == null || searchGroups.isEmpty()));
    }

    @Override
    public void onLoadData() throws Exception
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            String actionString = getArguments().getString("extra_action");
            selectedGroups = getArguments().getParcelableArrayList("extra_location_list");

            // The argument list may be absent, and later code calls isEmpty and add on
            // selectedGroups directly.
            if (selectedGroups == null)
            {
                selectedGroups = new ArrayList<>();
            }

            maxLocations = getArguments().getInt("extra_max_locations", 0);
            hintMessage = getArguments().getString("extra_hint_text");

            if (!TextUtils.isEmpty(actionString))
            {
                // valueOf throws for a name that is not a constant of SearchMode, so only names
                // written by newInstance are expected.
                action = SearchDisplayAuthListActivity.SearchMode.valueOf(actionString);
            }
        }
    }

    /**
     * Requests the page at groupOffset. buildSearchParams decides whether the current search text
     * travels with it.
     */
    private void loadGroupsPage()
    {
        viewModel.loadGroups(groupOffset, buildSearchParams());
    }

    /**
     * The page size is fixed at 30. The search key and searchOffset are sent only when searchText
     * has at least two characters after trimming, so "ab" searches. Anything shorter sends
     * groupOffset with no search key.
     */
    private HashMap<String, Object> buildSearchParams()
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("limit", 30);

        if (!TextUtils.isEmpty(searchText) && searchText.trim().length() >= 2)
        {
            params.put("search", searchText);
            params.put("offset", searchOffset);
        }
        else
        {
            params.put("offset", groupOffset);
        }

        return params;
    }

    /**
     * Order matters: both adapters exist before the observers are attached, and the observers are
     * attached before the first loadGroupsPage, so the first page has a list to land in.
     */
    private void initViews() throws Exception {
        refreshLayout = rootView.findViewById(IdRes.sReFreshLayout);
        doneButton = rootView.findViewById(IdRes.btnDone);
        hintText = rootView.findViewById(IdRes.tvHint);
        dividerView = rootView.findViewById(IdRes.layout_divider);
        resultList = rootView.findViewById(IdRes.rvList);
        selectedGroupList = rootView.findViewById(IdRes.rvGroupList);
        progressBar = rootView.findViewById(IdRes.progress_bar);

        if (progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
            // The indeterminate spinner is tinted with the theme background colour and starts
            // hidden; updateLoadingState shows it only when content is already on screen.
            progressBar.getIndeterminateDrawable().setColorFilter(getThemeBackgroundColor(), PorterDuff.Mode.SRC_IN);
        }

        groups = new ArrayList<>();
        searchGroups = new ArrayList<>();

        groupAdapter = new SettingSelectionAdapter(this, groups,
                getThemeBackgroundColor(), getAccentColor(), true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        resultList.setLayoutManager(linearLayoutManager);
        resultList.setAdapter(groupAdapter);

        searchList = rootView.findViewById(IdRes.rvSearch);
        searchAdapter = new SettingSelectionAdapter(this, searchGroups,
                getThemeBackgroundColor(), getAccentColor(), true, true);
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(getActivity());
        searchList.setLayoutManager(searchLayoutManager);
        searchList.setAdapter(searchAdapter);

        ThemeUtils.applyButtonTheme(doneButton, ThemeUtils.getButtonBackgroundColor(getActivity()), ThemeUtils.getButtonTextColor(getActivity()));

        // Main-list paging: each load-more advances groupOffset by one, so it counts pages, not
        // rows.
        resultList.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                groupOffset++;
                loadGroupsPage();
            }

            @Override
            public void onLeftTop() {
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onReachedTop() {
                if (refreshLayout != null) {
                    // Refresh comes back at the top only while no search of two or more characters
                    // is typed; this length is not trimmed.
                    if (TextUtils.isEmpty(searchText) || searchText.length() < 2) {
                        refreshLayout.setEnabled(true);
                    }
                }
            }

            @Override
            public void onScrollIdle() {

            }

            @Override
            public void onScrollDragging() {

            }

            @Override
            public boolean hasMore() {
                // The view model decides when paging ends; once this is false the listener stops
                // calling onLoadMore.
                return viewModel.getHasMore();
            }

        });

        // Search-list paging; buildSearchParams sends searchOffset only while the search text is
        // still long enough after trimming.
        searchList.addOnScrollListener(new EndlessScrollListener(searchLayoutManager) {
            @Override
            public void onLoadMore() {
                searchOffset++;
                viewModel.searchGroups(searchOffset, buildSearchParams());
            }

            @Override
            public void onLeftTop() {

            }

            @Override
            public void onReachedTop() {

            }

            @Override
            public void onScrollIdle() {

            }

            @Override
            public void onScrollDragging() {

            }

            @Override
            public boolean hasMore() {
                return viewModel.getHasMoreSearch();
            }

        });

        observeLoadingState();
        observeGroups();
        observeSearchGroups();
        observeErrors();
        observeSearchErrors();

        // First page request; its result arrives through observeGroups.
        loadGroupsPage();

        updateHintText();
        updateSelectedView();

        refreshLayout.setOnRefreshListener(this);

        // The debounced wrapper passes clicks to onClick and guards Done against repeated taps.
        doneButton.setOnClickListener(new DebouncedClickListener(this));

        TextView tvTryAgain = rootView.findViewById(IdRes.tvTryAgain);
        tvTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onReload();
            }
        });
    }

    @Override
    public void onReload()
    {
        if ((groups != null && groups.isEmpty() && TextUtils.isEmpty(searchText)) ||
                (searchGroups != null && searchGroups.isEmpty()))
        {
            hideLoading();

            // The text is trimmed before the length test, so "  a " does not count as a search.
            if (!TextUtils.isEmpty(searchText) && searchText.trim().length() >= 2)
            {
                searchOffset = 0;
                viewModel.searchGroups(searchOffset, buildSearchParams());
            }
            else
            {
                groupOffset = 0;
                loadGroupsPage();
            }
        }
    }

    @Override
    public void onRetry()
    {
    }

    /**
     * Shows the selected row and Done only while something is picked. INVISIBLE keeps the
     * divider's space in the layout, while GONE on the row removes it.
     */
    private void updateSelectedView() throws Exception
    {
        if (selectedGroups == null || selectedGroups.isEmpty())
        {
            selectedGroupList.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.INVISIBLE);
        }
        else
        {
            // The fragment is passed as the row's delete listener, so removing an entry there
            // leads to onLocationDelete.
            selectedGroupList.bindGroups(selectedGroups, this);
            selectedGroupList.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    public interface LocationSelectListener
    {
        void returnGroups(ArrayList<HubDisplayGroup> selectedLocations);
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);

        if (context instanceof LocationSelectListener)
        {
            listener = (LocationSelectListener)context;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == doneButton)
        {
            if (listener != null)
            {
                // Hands over the live selectedGroups list itself, not a copy.
                listener.returnGroups(selectedGroups);
            }
            else
            {
                logInfo(String.format("%1$s is not Implemented!", LocationSelectListener.class.getName()));
            }
        }
    }

    /**
     * Tied to the fragment lifecycle, unlike the group and search observers, which follow the view
     * lifecycle.
     */
    private void observeLoadingState() throws Exception
    {
        viewModel.getLoadingState().observe(this, new Observer<LoadingState2>()
        {
            @Override
            public void onChanged(LoadingState2 loadingState)
            {
                try
                {
                    updateLoadingState(loadingState);
                }
                catch (Exception e)
                {
                    logInfo(String.format("Class name : %1$s, %2$s", AuthSettingFragment.class.getName(), e.getMessage()));
                }
            }
        });
    }

    /**
     * During LOADING with nothing to show, the full-screen loader appears unless the swipe spinner
     * is already running; with content, only the small progress bar is shown. Example: a refresh
     * swipe on an empty list shows just the swipe spinner.
     */
    private void updateLoadingState(LoadingState2 loadingState) throws Exception
    {
        switch (loadingState)
        {
            case LOADING:
                if (!hasContent()) {
                    if (refreshLayout != null) {
                        if (!refreshLayout.isRefreshing()) {
                            showLoading();
                        }
                    } else {
                        showLoading();
                    }
                } else {
                    if (refreshLayout != null) {
                        if (!refreshLayout.isRefreshing()) {
                            if (progressBar != null)
                            {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (progressBar != null)
                        {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;

            case LOADING_COMPLETED:
                hideLoading();

                if (progressBar != null)
                {
                    progressBar.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * Each emission is one page from loadGroupsPage or onLoadMore; the list is replaced or
     * appended to according to groupOffset and the refresh state.
     */
    private void observeGroups() throws Exception
    {
        viewModel.getGroups().observe(getViewLifecycleOwner(), new Observer<List<HubDisplayGroup>>() {
            @Override
            public void onChanged(List<HubDisplayGroup> pageGroups)
            {
                try {
                    hideLoading();
                    groupAdapter.removeLoadingItem();

                    // A refresh or offset 0 means a first page, so it replaces the list. Any later
                    // page is appended. The loading row is removed first and added again at the
                    // tail only while more pages remain and this page has rows.
                    if (refreshLayout.isRefreshing() ||
                            groupOffset == 0) {
                        refreshLayout.setRefreshing(false);
                        groups.clear();
                    }

                    // Flags are set before the rows are added, and the marking runs on the calling
                    // thread, so the adapter sees the restored picks.
                    markPreselectedGroups(pageGroups);
                    groups.addAll(pageGroups);

                    if (viewModel.getHasMore() && !pageGroups.isEmpty()) {
                        groupAdapter.addLoadingItem();
                    }

                    groupAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    logInfo(String.format("Class name : %1$s, %2$s", AuthSettingFragment.class.getName(), e.getMessage()));
                }
            }
        });
    }

    /**
     * Main-list failures stop the swipe spinner and show the error. The loading row is dropped
     * only when hasContent says there are rows to keep.
     */
    private void observeErrors() throws Exception
    {
        viewModel.getErrors().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    refreshLayout.setRefreshing(false);
                    showError(throwable);

                    if (groupAdapter != null && hasContent()) {
                        groupAdapter.removeLoadingItem();
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    private void observeSearchErrors() throws Exception
    {
        // Search failures arrive on their own LiveData, separate from the main-list errors.
        viewModel.getGroupErrors().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    refreshLayout.setRefreshing(false);

                    // A failed first search page clears the previous query's results, so they are
                    // not shown under the new text.
                    if (searchOffset == 0) {
                        if (searchGroups != null &&
                                !searchGroups.isEmpty()) {
                            searchGroups.clear();
                            searchAdapter.notifyDataSetChanged();
                        }
                    }

                    showError(throwable);

                    if (searchAdapter != null) {
                        if (searchGroups != null &&
                                !searchGroups.isEmpty()) {

                            searchAdapter.removeLoadingItem();
                        }
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Search pages disable pull-to-refresh while results are shown; onSearchTextChanged turns it
     * back on when the search is cleared.
     */
    private void observeSearchGroups() throws Exception
    {
        viewModel.getSearchResults().observe(getViewLifecycleOwner(), new Observer<List<HubDisplayGroup>>() {
            @Override
            public void onChanged(List<HubDisplayGroup> pageGroups)
            {
                try {
                    searchAdapter.removeLoadingItem();
                    refreshLayout.setEnabled(false);

                    if (searchOffset == 0) {
                        searchGroups.clear();
                    }

                    markPreselectedGroups(pageGroups);
                    searchGroups.addAll(pageGroups);
                    searchAdapter.notifyDataSetChanged();

                    // The loading row is added after the notify, and only while more pages remain
                    // and this page had rows, so an empty page ends the paging.
                    if (viewModel.getHasMoreSearch() && !pageGroups.isEmpty())
                    {
                        searchAdapter.addLoadingItem();
                    }

                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * A null or empty hint hides the view; TextUtils.isEmpty treats both alike.
     */
    private void updateHintText()
    {
        if (!TextUtils.isEmpty(hintMessage))
        {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(hintMessage);
        }
        else
        {
            hintText.setVisibility(View.GONE);
        }
    }

    /**
     * Marks page rows whose id matches a current pick, only in PICK mode. The action runs on the
     * calling thread during subscribe, so flags are set before this method returns; only the
     * callbacks go through the main-thread scheduler.
     */
    private void markPreselectedGroups(final List<HubDisplayGroup> pageGroups) throws Exception
    {
        Completable completable = Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception
            {
                if (action == SearchDisplayAuthListActivity.SearchMode.PICK)
                {
                    if (!selectedGroups.isEmpty())
                    {
                        for (int i=0;i<pageGroups.size();i++)
                        {
                            HubDisplayGroup group = pageGroups.get(i);

                            for (int j=0;j<selectedGroups.size();j++)
                            {
                                // Each page row is checked against every pick, so a row matching
                                // any id ends up selected. Rows are never unset here.
                                if (group.getId() == selectedGroups.get(j).getId())
                                {
                                    group.setSelected(true);
                                }
                            }
                        }
                    }
                }
            }
        });

        completable.subscribeOn(Schedulers.trampoline())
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

    /**
     * Fed with the current search text. Fewer than two characters after trimming restores the main
     * list; otherwise page 0 of a search is requested and the search list replaces the main one.
     */
    public void onSearchTextChanged(String searchText)
    {
        try {
            hideLoading();
            this.searchText = searchText;

            if (TextUtils.isEmpty(searchText.trim()) || searchText.trim().length() < 2) {
                // The stale hits are cleared without notifying searchAdapter, because the search
                // list is hidden just below.
                searchGroups.clear();

                // Once the search is cleared the main list may already hold rows, so any loader
                // left over from the search is closed.
                if (hasContent()) {
                    updateLoadingState(LoadingState2.LOADING_COMPLETED);
                }

                searchList.setVisibility(View.GONE);
                refreshLayout.setEnabled(true);
                resultList.setVisibility(View.VISIBLE);

            } else if (searchText.trim().length() >= 2) {

                searchOffset = 0;
                // searchOffset is reset to 0 first, so the params carry offset 0 and the results
                // replace the old ones.
                viewModel.searchGroups(0, buildSearchParams());
                searchList.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Tap on a main-list row. In PICK mode it flips the row and the selection, refusing a new pick
     * at the cap. Example: maxLocations 3 with three picks shows the toast and leaves the row
     * unselected.
     */
    @Override
    public void onSettingSelected(final int index, final HubDisplayGroup group)
    {
        try
        {
            if (action == SearchDisplayAuthListActivity.SearchMode.PICK)
            {
                // The tapped object's own flag decides the direction; the row at index in groups
                // is the one flipped and then redrawn.
                if (group.isSelected()) {
                    groups.get(index).setSelected(false);
                    removeFromSelected(group);
                } else {
                    if (selectedGroups.size() < maxLocations) {
                        groups.get(index).setSelected(true);
                        selectedGroups.add(group);
                    } else {
                        Toast.makeText(getActivity(), getString(StringIds.max_location_select, maxLocations), Toast.LENGTH_SHORT).show();
                    }
                }

                groupAdapter.notifyItemChanged(index);
                updateSelectedView();
            }
            else if (action == SearchDisplayAuthListActivity.SearchMode.PICK_SINGLE)
            {
                // Single pick finishes at once: the group replaces the whole selection and goes
                // straight to the host.
                group.setSelected(true);
                selectSingleGroup(group);
            }
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void onSettingToggled(final int index, final HubDisplayGroup group)
    {
        try
        {
            if (action == SearchDisplayAuthListActivity.SearchMode.PICK)
            {
                if (group.isSelected()) {
                    searchGroups.get(index).setSelected(false);
                    removeFromSelected(group);
                } else {
                    if (selectedGroups.size() < maxLocations) {
                        searchGroups.get(index).setSelected(true);
                        selectedGroups.add(group);
                    } else {
                        Toast.makeText(getActivity(), getString(StringIds.max_location_select, maxLocations), Toast.LENGTH_SHORT).show();
                        // Returns early at the cap, so the main-list mirror and the redraw are
                        // skipped.
                        return;
                    }
                }

                searchAdapter.notifyItemChanged(index);
                updateSelectedView();

                toggleGroupSelectionInList(group);

            }
            else if (action == SearchDisplayAuthListActivity.SearchMode.PICK_SINGLE)
            {
                group.setSelected(true);
                selectSingleGroup(group);
            }
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    /**
     * Removes only the first pick with the group's id. The removal runs during subscribe, so
     * callers see the shorter list at once; the selected row is rebuilt in the main-thread
     * completion.
     */
    public final void removeFromSelected(final HubDisplayGroup group) {
        Completable completable = Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                for (int i = 0; i < selectedGroups.size(); i++) {
                    if (selectedGroups.get(i).getId() == group.getId()) {
                        selectedGroups.remove(i);
                        break;
                    }
                }
            }
        });

        completable.subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        try {
                            updateSelectedView();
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
     * Replaces the selection with one group and returns it. Without a listener, selectedGroups is
     * left untouched.
     */
    public final void selectSingleGroup(final HubDisplayGroup group)
    {
        if (listener != null)
        {
            selectedGroups.clear();
            selectedGroups.add(group);
            listener.returnGroups(selectedGroups);
        }
        else
        {
            logInfo(String.format("%1$s is not Implemented!", LocationSelectListener.class.getName()));
        }
    }

    /**
     * Flips, rather than sets, the flag of every main-list row with the group's id, so callers
     * must know which state it is in now. Null rows are skipped.
     */
    public final void toggleGroupSelectionInList(final HubDisplayGroup group)
    {
        Completable completable = Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception
            {
                for (HubDisplayGroup location : groups)
                {
                    if (location != null)
                    {
                        if (location.getId() == group.getId())
                        {
                            if (location.isSelected())
                            {
                                location.setSelected(false);
                            }
                            else
                            {
                                location.setSelected(true);
                            }
                        }
                    }
                }
            }
        });

        completable.subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        groupAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleException(e);
                    }
                });
    }

    /**
     * Search-list twin of toggleGroupSelectionInList. Its errors are only logged and do not go
     * through handleException.
     */
    public final void toggleSearchGroupSelection(final HubDisplayGroup group)
    {
        Completable completable = Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception
            {
                for (HubDisplayGroup location : searchGroups)
                {
                    if (location != null)
                    {
                        if (location.getId() == group.getId())
                        {
                            if (location.isSelected())
                            {
                                location.setSelected(false);
                            }
                            else
                            {
                                location.setSelected(true);
                            }
                        }
                    }
                }
            }
        });

        completable.subscribeOn(Schedulers.trampoline())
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

    @Override
    public void onLocationDelete(int index, HubDisplayGroup group)
    {
        try {
            if (action == SearchDisplayAuthListActivity.SearchMode.PICK_SINGLE)
            {
                group.setSelected(false);
            }

            toggleGroupSelectionInList(group);
            toggleSearchGroupSelection(group);
            removeFromSelected(group);

            // The removal has already happened by this point, because removeFromSelected runs its
            // loop during subscribe. This hides Done without waiting for the deferred
            // updateSelectedView.
            if (selectedGroups.isEmpty()) {
                doneButton.setVisibility(View.GONE);
                dividerView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            logInfo(String.format("Class name : %1$s, %2$s", AuthSettingFragment.class.getName(), e.getMessage()));
        }
    }

    @Override
    public void onRefresh()
    {
        groupOffset = 0;

        try {
            groups.clear();
            searchGroups.clear();
            groupAdapter.notifyDataSetChanged();
            searchAdapter.notifyDataSetChanged();
            showLoading();
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.Log(e);
        }

        loadGroupsPage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
                // A grant moves on to the location-settings check; the fine-location check means a
                // coarse-only grant goes no further.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED && requestCode == 2)
                    {
                        requestLocationSettings();
                    }
                }
                else
                {
                    // When Android no longer shows a rationale after a denial, a dialog offers the
                    // app details screen instead. Otherwise a toast says location sorting is
                    // unavailable.
                    if (!shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION))
                    {
                        Dialog alertDialog = new CommonAlertDialog(getActivity(), new AlertCallback() {
                            @Override
                            public void onPositiveClick() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    final Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                                    startActivity(intent);
                                    // Marks the trip to settings so onResume can check the
                                    // permission again when the user comes back.
                                    returnedFromSettings = true;
                                }
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        },
                                new CommonAlertModel("",
                                        getString(getSettingsPermissionMessage(2)),
                                        getString(StringIds.dialog_positive_button_settings),
                                        getString(StringIds.cancel)));

                        alertDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
                        alertDialog.show();
                    }
                    else
                    {
                        showSortByLocationUnavailable();
                    }
                }
                break;
        }
    }

    private void showSortByLocationUnavailable()
    {
        Toast.makeText(getActivity(), getString(StringIds.msg_location_sort_by_location_not_available), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a high-accuracy request, every 10 s and at most every 1 s, and asks whether device
     * settings allow it. setAlwaysShow asks for the resolution dialog to be shown whenever one is
     * needed.
     */
    private void requestLocationSettings()
    {
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000)
                .setFastestInterval(1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> task =
                LocationServices.getSettingsClient(getActivity())
                        .checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response =
                            task.getResult(ApiException.class);
                    // All location settings are satisfied. The client can initialize
                    // location requests here.
                } catch (ApiException exception) {
                    // Only RESOLUTION_REQUIRED starts a resolution; any other status code ends the
                    // flow without feedback.
                    switch (exception.getStatusCode()) {
                        // resolution required
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Starts the system dialog under code 2; its answer arrives in
                                // onActivityResult.
                                startIntentSenderForResult(resolvable.getResolution().getIntentSender(), 2, null, 0, 0, 0, null);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                    }
                }
            }
        });

        // Tied to the activity, so the listener is dropped when the activity stops. It fetches the
        // last known location and falls back to live updates when none is cached.
        task.addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @SuppressLint("MissingPermission")
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                locationClient = LocationServices.getFusedLocationProviderClient(getActivity());

                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                lastLocation = location;
                                // A cached fix reloads the current group page at once, without
                                // starting live updates.
                                loadGroupsPage();
                            }
                            else
                            {
                                // start update location
                                try
                                {
                                    startLocationUpdates();
                                }
                                catch (Exception e)
                                {
                                    Utilities.Log(e);
                                }
                            }
                        }
                    });
                }
            }
        });

        // The resolution is started only by the completion listener above, with request code 2.
        // That is the same code onActivityResult and onRequestPermissionsResult react to.
        task.addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Location settings are not satisfied; the completion listener above shows the
                // resolution dialog.
            }
        });
    }

    @Override
    public void onResume()
    {
        if (returnedFromSettings)
        {
            if (alertDialog != null)
            {
                if (alertDialog.isShowing())
                {
                    alertDialog.dismiss();
                }
            }

            if (PermissionHelper.hasPermissions(getActivity(), PermissionHelper.LOCATION_PERMISSIONS))
            {
                requestLocationSettings();
            }
            else
            {
                showSortByLocationUnavailable();
            }

            returnedFromSettings = false;
        }

        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        // Location updates stop before the base teardown, so no callback reaches a fragment that
        // is being destroyed.
        stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);

        if (doneButton != null)
        {
            ThemeUtils.applyButtonTheme(doneButton,
                    ThemeUtils.getButtonBackgroundColor(requireActivity()),
                    ThemeUtils.getButtonTextColor(requireActivity()));
        }

        if (refreshLayout != null)
        {
            refreshLayout.setColorSchemeColors(getAccentColor());
            refreshLayout.setProgressBackgroundColorSchemeColor(getThemeBackgroundColor());
        }
    }
}
