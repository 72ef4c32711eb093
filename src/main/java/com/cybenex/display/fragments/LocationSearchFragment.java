/*
 * Shows a paged list of locations and a second, separately paged list of search results, and lets
 * the user pick locations from either one. The view model loads pages and runs searches, and
 * LiveData observers append to or replace the backing lists; an offset of 0 means a fresh first
 * page. Picks live in one shared selectedLocations list, which starts from the fragment arguments,
 * is mirrored as selected flags on the rows and is shown in a horizontal view of chosen locations.
 * The done button, or a single tap in PICK_SINGLE mode, hands that list to the host activity when
 * the activity implements OnLocationsSelectedListener. Arguments are read in onCreate, before
 * onCreateView builds the views and starts the first load.
 */
package com.cybenex.display.fragments;

import app.base.BaseFragment2;
import app.base.EndlessScrollListener;
import app.upload.LoadingState2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybenex.R;
import com.cybenex.customview.ViewLocationSort;
import com.cybenex.dashboard.activities.SearchDisplayAuthListActivity;
import com.cybenex.dashboard.viewmodels.LocationViewModel;
import com.cybenex.dashboard.viewmodels.LocationViewModelFactory;
import com.cybenex.interactions.NewInteraction.customview.HorizontalLocationListView;
import com.cybenex.location.new_models.Location;
import com.cybenex.util.Utilities;

import display.dialog.LocationInfoDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import submissions.LocationAdapter;
import submissions.LocationListeners;

import theme.ThemeUtils;

import ui.support.DebouncedClickListener;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * Acts as the listener for both adapters, the selected-locations view, pull-to-refresh and the
 * done button, so every user action is handled in this class.
 */
public class LocationSearchFragment extends BaseFragment2<LocationViewModel> implements LocationAdapter.Listener, SwipeRefreshLayout.OnRefreshListener, LocationListeners.OnInfoClickListener, View.OnClickListener
{

    private SwipeRefreshLayout swipeRefreshLayout;
    private LocationAdapter locationAdapter;
    private LocationAdapter searchAdapter;
    /**
     * The adapter was given this exact object, so the list is cleared and refilled in place, never
     * reassigned, and the adapter is then notified.
     */
    private ArrayList<Location>locations;
    /**
     * Backing list of searchAdapter, kept under the same in-place rule as locations.
     */
    private ArrayList<Location>searchResults;
    private HorizontalLocationListView selectedLocationsView;

    /**
     * Current picks, first filled from the arguments in onCreate. Rows are matched against it by
     * id, and this same object goes to the listener and to the selected-locations view.
     */
    private ArrayList<Location>selectedLocations;

    private ProgressBar progressBar;
    private RecyclerView locationRecyclerView;
    private RecyclerView searchRecyclerView;
    /**
     * Used when no action argument is given. In this mode a row tap changes nothing, because the
     * click handlers act only on PICK and PICK_SINGLE.
     */
    private SearchDisplayAuthListActivity.SearchMode searchAction=SearchDisplayAuthListActivity.SearchMode.SEARCH_ONLY;

    /**
     * Each load-more adds one to these counters, and a refresh or a new query resets them to 0.
     * The observers treat 0 as replace and any other value as append.
     */
    private int locationOffset=0;
    private int searchOffset=0;

    /**
     * Cap on PICK selections. At the default 0, no unselected row can ever be added.
     */
    private int maxLocations=0;
    private String hintText="";

    private View dividerView;
    private Button doneButton;
    private TextView hintTextView;
    private ViewLocationSort sortView;
    private OnLocationsSelectedListener listener;

    /**
     * Raw, untrimmed text of the last search input. When it is empty or shorter than two trimmed
     * characters, the main list is the one in use.
     */
    private String searchQuery="";


    public LocationSearchFragment() { }

    /**
     * The host activity implements this to receive picks; onAttach wires it up only when the
     * context implements it.
     */
    public interface OnLocationsSelectedListener
    {
        void onLocationsSelected(ArrayList<Location>list);
    }
    /*
    * init views
    * */
    private void initViews() throws Exception
    {

        // Runs once from onCreateView. It finds the views, builds both adapters over the list
        // fields, attaches the paging listeners, subscribes to the view model, requests the first
        // page, and then sets the hint and the selected-locations view.
        swipeRefreshLayout=rootView.findViewById(R.id.sReFreshLayout);

        doneButton=rootView.findViewById(R.id.btnDone);

        hintTextView=rootView.findViewById(R.id.tvHint);
        dividerView=rootView.findViewById(R.id.layout_divider);

        locationRecyclerView=rootView.findViewById(R.id.rvList);

        sortView=rootView.findViewById(R.id.sortView);
        sortView.setVisibility(View.GONE);


        selectedLocationsView=rootView.findViewById(R.id.rvRecognizedUserList);


        progressBar=rootView.findViewById(R.id.progress_bar);

        // The progress bar is optional in the layout, hence the null check. It stays hidden until
        // a LOADING state arrives while rows are on screen.
        if(progressBar!= null)
        {
            progressBar.setVisibility(View.GONE);
            progressBar.getIndeterminateDrawable().setColorFilter(getThemeBackgroundColor(), PorterDuff.Mode.SRC_IN);
        }

        locations=new ArrayList<>();

        searchResults=new ArrayList<>();

        locationAdapter =new LocationAdapter(this, locations,getThemeBackgroundColor(),getAccentColor(),true);

        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        locationRecyclerView.setLayoutManager(layoutManager);
        locationRecyclerView.setAdapter(locationAdapter);



        searchRecyclerView=rootView.findViewById(R.id.rvSearch);

         searchAdapter =new LocationAdapter(this, searchResults,getThemeBackgroundColor(),getAccentColor(),true,true);
        LinearLayoutManager searchLayoutManager=new LinearLayoutManager(getActivity());
        searchRecyclerView.setLayoutManager(searchLayoutManager);
        searchRecyclerView.setAdapter(searchAdapter);

        ThemeUtils.applyButtonColors(doneButton,ThemeUtils.getButtonBackgroundColor(getActivity()),ThemeUtils.getButtonTextColor(getActivity()));


        // Main-list paging: onLoadMore bumps locationOffset before loading so buildQueryParams
        // sends the next page, and hasMore defers to the view model.
        locationRecyclerView.addOnScrollListener( new EndlessScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore() { locationOffset++; loadLocationPage(); }

            @Override
            public void onScrollDragging() { }

            @Override
            public void onScrollIdle() { }

            // Pull-to-refresh is turned off once the list leaves the top.
            @Override
            public void onLeftTop() { swipeRefreshLayout.setEnabled(false); }

            @Override
            public void onReachedTop()
            {
               if(swipeRefreshLayout!= null)
            {
                // Refresh comes back at the top only when no search is typed. This check uses the
                // untrimmed length, so a query of "a " keeps refresh off.
                if(TextUtils.isEmpty(searchQuery) || searchQuery.length()<2)
                swipeRefreshLayout.setEnabled(true);

            }
            }

            @Override
            public boolean hasMore() { return viewModel.hasMoreLocations();}
        });

        // Search paging does not touch pull-to-refresh, and its hasMore follows the view model's
        // search state.
        searchRecyclerView.addOnScrollListener( new EndlessScrollListener(searchLayoutManager)
        {
            @Override
            public void onLoadMore()
            {

                // searchOffset advances before the request, and buildQueryParams also writes the
                // same value as the offset entry.
                searchOffset++;
                viewModel.searchLocations(searchQuery,searchOffset,buildQueryParams());

            }

            @Override
            public void onScrollDragging() { }

            @Override
            public void onScrollIdle() { }

            @Override
            public void onLeftTop() {  }

            @Override
            public void onReachedTop() { }

            @Override
            public boolean hasMore() { return viewModel.hasMoreSearchLocations();}
        });


        observeLoadingState();
        observeLocations();
        observeSearchResults();

        observeErrors();
        observeSearchErrors();

        // locationOffset is still 0 here, so observeLocations replaces the list with this first
        // page.
        loadLocationPage();

        updateHintText();
        // Shows any locations preselected through the arguments.
        updateSelectedView();

        swipeRefreshLayout.setOnRefreshListener(this);
        doneButton.setOnClickListener(new DebouncedClickListener(this));
        TextView tvTryAgain = rootView.findViewById(R.id.tvTryAgain);
        tvTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The try-again text calls onRetry, which acts only while the visible list is
                // empty.
                onRetry();
            }
        });
    }


    /*
    * create instance of LocationSearchFragment
    * @param action
    * @param locationList
    * @param hintText
    * @param maxLocations
    * */
    public static LocationSearchFragment newInstance(SearchDisplayAuthListActivity.SearchMode action, ArrayList<Location> locationList, String hintText, int maxLocations)
    {
        // onCreate reads these keys back. The action is stored by enum name so valueOf can restore
        // it, and locationList becomes the initial selection, not the rows shown.
        Bundle bundle=new Bundle();
        bundle.putString("extra_action",action.name());
        bundle.putParcelableArrayList("extra_location_list",locationList);
        bundle.putInt("extra_max_locations",maxLocations);
        bundle.putString("extra_hint_text",hintText);

        LocationSearchFragment fragment=new LocationSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /*
    * @observer listener for observe loading state
    * */
    private void observeLoadingState() throws Exception
    {
        // Observed with the fragment as owner, not its view. Exceptions from the handler are
        // logged instead of thrown.
        viewModel.getLoadingState().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                try { handleLoadingState(loadingState); } catch (Exception e) { logInfo(String.format("Class name : %1$s, %2$s", LocationSearchFragment.class.getName(), e.getMessage())); }
            }
        });
    }
    /*
    * set hint text in list
    * */
    private void updateHintText()
    {
        // TextUtils.isEmpty treats a null hint, as left by a missing argument, like an empty one,
        // so the view is hidden.
        if(!TextUtils.isEmpty(hintText))
        {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(hintText);

        }
        else
            hintTextView.setVisibility(View.GONE);
    }

    /*
     * handle loading state
     * */
    private void handleLoadingState(LoadingState2 loadingState) throws Exception
    {
        switch (loadingState)
        {
            case LOADING:
            {
                // With rows on screen, the small progress bar is shown instead of the full loading
                // view, unless swipeRefreshLayout.isRefreshing() is true.
                if(hasContent())
                {
                    // A missing refresh layout is treated like one that is not refreshing.
                    if(swipeRefreshLayout!= null)
                    {
                        if(!swipeRefreshLayout.isRefreshing())
                        { if(progressBar!= null) progressBar.setVisibility(View.VISIBLE);}
                    }
                    else
                    { if(progressBar!= null) progressBar.setVisibility(View.VISIBLE);}
                }
                else
                {
                    // Without data, the full loading view is shown unless swipeRefreshLayout.isRefreshing()
                    // is true.
                    if(swipeRefreshLayout== null || !swipeRefreshLayout.isRefreshing())
                        showLoading();
                }
                break;
            }

            // Completion hides both the full loading view and the small bar; any other state is
            // ignored.
            case LOADING_COMPLETED:

                hideLoading();
                if(progressBar!= null) progressBar.setVisibility(View.GONE);
                break;

            default:break;
        }
    }

    /*
    * handle location list click
    * */
    @Override
    public void onItemClick(int position,Location location)
    {
        try
        {

            // PICK toggles membership: a selected row is cleared and removed by id, and an
            // unselected row is added only below the cap. With maxLocations 3 and three already
            // picked, tapping a fourth shows a toast, while the row and the selected view are
            // still refreshed.
            if(searchAction==SearchDisplayAuthListActivity.SearchMode.PICK)
            {
                if(location.isSelected())
                {
                    locations.get(position).setSelected(false);
                    removeFromSelected(location);
                }
                else if(selectedLocations.size()<maxLocations)
                {
                    locations.get(position).setSelected(true);
                    selectedLocations.add(location);
                }
                else
                {
                    Toast.makeText(getActivity(), getString(R.string.max_location_select, maxLocations), Toast.LENGTH_SHORT).show();
                }

                locationAdapter.notifyItemChanged(position);
                updateSelectedView();
            }
            else if(searchAction==SearchDisplayAuthListActivity.SearchMode.PICK_SINGLE)
            {
                // PICK_SINGLE reports the tapped location at once. The row is flagged, but the
                // adapter is not notified here.
                location.setSelected(true);
                notifySelectionChanged(location);
            }
        }
        catch (Exception e)
        {
            handleException(e);
        }

    }

    /*
    * handle search list click
    * */
    @Override
    public void onSearchItemClick(int position,Location location)
    {
        try
        {

            if(searchAction==SearchDisplayAuthListActivity.SearchMode.PICK)
            {
                if(location.isSelected())
                {
                    searchResults.get(position).setSelected(false);
                    removeFromSelected(location);
                }
                else if(selectedLocations.size()<maxLocations)
                {
                    searchResults.get(position).setSelected(true);
                    selectedLocations.add(location);
                }
                else
                {
                    Toast.makeText(getActivity(), getString(R.string.max_location_select, maxLocations), Toast.LENGTH_SHORT).show();
                    // Unlike the main-list handler, the cap case returns before any refresh.
                    return;
                }

                searchAdapter.notifyItemChanged(position);
                updateSelectedView();
                // The main list may hold the same location, so its flag is flipped there too to
                // keep both lists in step.
                updateLocationSelection(location);
            }
            else if(searchAction==SearchDisplayAuthListActivity.SearchMode.PICK_SINGLE)
            {
                location.setSelected(true);
                notifySelectionChanged(location);
            }
        }
        catch (Exception e)
        {
            handleException(e);
        }

    }


    /*
    * observe the location list
    * */
    private void observeLocations() throws Exception
    {
        // Bound to the view lifecycle, unlike the loading and error observers, so it stops when
        // the view is destroyed.
        viewModel.getLocations().observe(getViewLifecycleOwner(), new Observer<List<Location>>() {
            @Override
            public void onChanged(List<Location> listItems) {
                try
                {
                    hideLoading();
                    locationAdapter.hideLoadMore();

                    // A refresh or offset 0 means a first page, so old rows are dropped; otherwise
                    // the page is appended. For example, at locationOffset 2 the new rows follow
                    // the first two pages.
                    if (swipeRefreshLayout.isRefreshing() || (locationOffset == 0))
                    {
                        swipeRefreshLayout.setRefreshing(false);
                        locations.clear();
                    }


                    // Rows already in selectedLocations are flagged before they reach the list.
                    // The marking runs on this thread through the trampoline scheduler.
                    markSelectedLocations(listItems);


                    locations.addAll(listItems);

                    // The load-more row was hidden above and is shown again only when the view
                    // model reports more pages.
                    if(viewModel.hasMoreLocations())
                        locationAdapter.showLoadMore();


                    locationAdapter.notifyDataSetChanged();
                } catch (Exception e) { logInfo(String.format("Class name : %1$s, %2$s", LocationSearchFragment.class.getName(), e.getMessage())); }


            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // When the context does not implement the interface, listener stays null and selection
        // events are only logged.
        if (context instanceof LocationSearchFragment.OnLocationsSelectedListener)
        {
            listener = (LocationSearchFragment.OnLocationsSelectedListener) context;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            // Without arguments the defaults stay, and selectedLocations remains null.
            String action = getArguments().getString("extra_action");
            selectedLocations = getArguments().getParcelableArrayList("extra_location_list");
            if (selectedLocations == null)
                selectedLocations = new ArrayList<>();

            maxLocations = getArguments().getInt("extra_max_locations", 0);
            hintText = getArguments().getString("extra_hint_text");

            // valueOf needs an exact SearchMode constant name, which newInstance writes. An empty
            // or missing action keeps SEARCH_ONLY.
            if (!TextUtils.isEmpty(action))
                searchAction = SearchDisplayAuthListActivity.SearchMode.valueOf(action);
        }
    }

    /*
    * observe the applicable error
    * */
    private void observeErrors() throws Exception
    {
        viewModel.getBaseErrors().observe(this, new Observer<Throwable>()
        {
            @Override public void onChanged(Throwable throwable)
            {
                try
                {
                    // Errors from the main list stop the refresh spinner. The load-more row is
                    // dropped only when hasContent is true.
                    swipeRefreshLayout.setRefreshing(false);
                    showError(throwable);


                    if(locationAdapter!= null)
                    {
                        if(hasContent()) locationAdapter.hideLoadMore();
                    }


                } catch (Exception e) { handleException(e); }

            }
        });

    }

    /*
    * observe the search error
    * */
    private void observeSearchErrors() throws Exception
    {
        // Search failures come from a different LiveData than main-list failures.
        viewModel.getErrors().observe(this, new Observer<Throwable>()
        {
            @Override public void onChanged(Throwable throwable)
            {
                try
                {
                    swipeRefreshLayout.setRefreshing(false);


                    // A failure on the first search page clears results left over from an earlier
                    // query, so they are not shown for the new one.
                    if((searchOffset==0) && searchResults != null && !searchResults.isEmpty())
                    {
                        searchResults.clear();
                        searchAdapter.notifyDataSetChanged();
                    }

                    showError(throwable);

                    // When results remain, only the trailing load-more row is removed.
                    if(searchAdapter!= null && searchResults != null && !searchResults.isEmpty()) searchAdapter.hideLoadMore();



                } catch (Exception e) { handleException(e); }
            }
        });
    }

    @Override
    public void onUpdateData() throws Exception {

    }

    /*
    * observe the search result
    * */
    private void observeSearchResults() throws Exception
    {

        // Any search result turns off pull-to-refresh; onSearchTextChanged turns it back on when
        // the query becomes too short to search.
        viewModel.getSearchResults().observe(getViewLifecycleOwner(), new Observer<List<Location>>() {
            @Override
            public void onChanged(List<Location> listItems) {
                try
                {


                    searchAdapter.hideLoadMore();

                    swipeRefreshLayout.setEnabled(false);

                    // searchOffset 0 means a new query or a retry, so earlier results are
                    // replaced; later pages are appended.
                    if(searchOffset==0)
                        searchResults.clear();

                    markSelectedLocations(listItems);
                    searchResults.addAll(listItems);



                    searchAdapter.notifyDataSetChanged();


                    if(viewModel.hasMoreSearchLocations())
                        searchAdapter.showLoadMore();


                } catch (Exception e) { handleException(e); }

            }
        });

    }

    @Override
    public void onLoadData() throws Exception { }

    /*
    * perform search action
    * @param text
    * */
    public void onSearchTextChanged(String text) {
        try
        {
            hideLoading();


            // The query and search page are reset on every call, before the code picks which list
            // to show. For example, " ab " trims to two characters and is searched as " ab ",
            // while "a" brings the main list back.
            searchQuery=text;
            searchOffset=0;
            if(!TextUtils.isEmpty(text.trim()) && text.trim().length()>=2)
            {
                if(text.trim().length()>=2)
                {
                    viewModel.searchLocations(text, 0, buildQueryParams());
                    searchRecyclerView.setVisibility(View.VISIBLE);
                    locationRecyclerView.setVisibility(View.GONE);
                }
            }
            else
            {
                // hasContent is checked after the clear, so for "" it reflects the main list,
                // while for "a" it is false and the indicators are left as they are.
                searchResults.clear();
                if(hasContent())
                    handleLoadingState(LoadingState2.LOADING_COMPLETED);

                searchRecyclerView.setVisibility(View.GONE);
                swipeRefreshLayout.setEnabled(true);
                locationRecyclerView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e)
        {
            handleException(e);
        }


    }

    /*
    * remove the location from the selected list
    * @param target
    * */
    private void removeFromSelected(final Location target)
    {
        // Removes only the first entry with the target's id. The removal runs synchronously
        // through the trampoline scheduler, and the selected view is refreshed when completion
        // arrives through the main-thread scheduler.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception
            {
            for(int i=0;i<selectedLocations.size();i++)
            {
                if(selectedLocations.get(i).getId()==target.getId())
                {
                    selectedLocations.remove(i);
                    break;
                }
            }
            }

        })
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) { }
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
                    public void onError(Throwable e) { handleException(e); }
                });

    }
    /*
    * handle the single selection case
    * @param location
    * */
    private void notifySelectionChanged(Location location)
    {
        // In single mode the selection becomes exactly this one location before the listener sees
        // it. Without a listener, only a log line is written and the selection is unchanged.
        if (listener != null)
        {
            selectedLocations.clear();
            selectedLocations.add(location);
            listener.onLocationsSelected(selectedLocations);
        }
        else
            logInfo(String.format("%1$s is not Implemented!", LocationSearchFragment.OnLocationsSelectedListener.class.getName()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        try
        {
            // All views and adapters come from initViews. Its exceptions are only logged, so the
            // root view is returned even if setup stopped part-way.
            initViews();

        } catch (Exception e) { logInfo(String.format("Class name : %1$s, %2$s", LocationSearchFragment.class.getName(), e.getMessage())); }

        return rootView;
    }

    /*
    * mark the selected location
    * @param locationList
    * */
    private void markSelectedLocations(final  List<Location> locationList) throws Exception
    {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception
            {

                // Only PICK mode marks rows. Each row is compared by id with every pick, so a page
                // of 30 against 5 picks makes 150 comparisons, and flags are set here but never
                // cleared.
                if (searchAction == SearchDisplayAuthListActivity.SearchMode.PICK && !selectedLocations.isEmpty())
                {
                    for (int i = 0; i < locationList.size(); i++)
                    {
                        Location location=locationList.get(i);
                        for (int j = 0; j < selectedLocations.size(); j++)
                        {
                            if (location.getId() == selectedLocations.get(j).getId())
                            {
                                locationList.get(i).setSelected(true);
                            }
                        }
                    }
                }

            }
        })
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) { }
                    @Override
                    public void onComplete() {}
                    @Override
                    public void onError(Throwable e) {
                        handleException(e);}
                });

    }

    @Override
    public void onClick(View view)
    {
        // The receiver gets the same list object this fragment keeps editing, not a copy.
        super.onClick(view);
        if(view==doneButton)
        {
            if(listener!= null)
                listener.onLocationsSelected(selectedLocations);
            else
                logInfo(String.format("%1$s is not Implemented!", LocationSearchFragment.OnLocationsSelectedListener.class.getName()));
        }
    }

    @Override
    public void onInfoClick(int position,Location location)
    {
        // Opens the info dialog for the tapped row through the activity's fragment manager, tagged
        // with the dialog's class name.
        LocationInfoDialogFragment.newInstance(location,"urlToke").show(getActivity().getSupportFragmentManager(),LocationInfoDialogFragment.class.getName());
    }

    @Override
    public void onRetry()
    {
        // Retries only when the visible list is empty. A query of two or more trimmed characters
        // re-runs the search from offset 0; otherwise the main list reloads from page 0.
        if((locations!= null && locations.isEmpty() && TextUtils.isEmpty(searchQuery)) || (searchResults!= null && searchResults.isEmpty() && !TextUtils.isEmpty(searchQuery)))
        {
            hideLoading();
            // With query "a" and no search rows, the condition above holds, but this branch
            // reloads the main list because one character is too short to search.
            if(!TextUtils.isEmpty(searchQuery) && searchQuery.trim().length()>=2)
            {
                searchOffset=0;
                viewModel.searchLocations(searchQuery,0,buildQueryParams());
            }
            else
            {
                locationOffset=0;
                loadLocationPage();
            }

        }

    }
    /*
    * toggle the selection of the location in the list && update the adapter
    * @param location
    * */
    private void updateLocationSelection(final Location target)
    {

        // Flips the flag, rather than setting it, on every main-list row with the target's id; the
        // loop does not stop at the first match. The adapter refreshes when completion arrives
        // through the main-thread scheduler.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception
            {
                for (Location location:locations)
                {
                    if(location==null)
                        continue;

                    if(location.getId()==target.getId())
                    {
                        if(location.isSelected())
                        {
                            location.setSelected(false);
                        }
                        else
                            location.setSelected(true);

                        continue;
                    }
                }
            }
        })
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {}
                    @Override
                    public void onComplete() { locationAdapter.notifyDataSetChanged();}
                    @Override
                    public void onError(Throwable e) {handleException(e);}
                });
    }

    /*
    * @update search list selection
    * */
    private void updateSearchSelection(final Location target)
    {

        // Applies the same toggle to the search rows and refreshes searchAdapter on completion.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception
            {
                for (Location location:searchResults)
                {
                    if(location==null)
                        continue;

                    if(location.getId()==target.getId())
                    {
                        if(location.isSelected())
                        {
                            location.setSelected(false);
                        }
                        else
                            location.setSelected(true);

                        continue;
                    }
                }
            }
        })
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {}
                    @Override
                    public void onComplete() { searchAdapter.notifyDataSetChanged();}
                    // Errors here are only logged, not passed to handleException as in the other
                    // helpers.
                    @Override
                    public void onError(Throwable e) {Utilities.Log(e);}
                });
    }


    @Override
    public void onRefresh()
    {
        // Resetting locationOffset first makes buildQueryParams send offset 0 and makes
        // observeLocations replace the list.
        locationOffset=0;

        try
        {
            // Both lists are emptied before the full loading view is shown, so hasContent reports
            // false during the reload.
            locations.clear();
            searchResults.clear();
            locationAdapter.notifyDataSetChanged();
            searchAdapter.notifyDataSetChanged();

            showLoading();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Utilities.Log(e);
        }

        // The load runs even if the clearing above throws.
        loadLocationPage();
    }

    @Override
    public void onSelectedItemRemoved(int position,Location location)
    {
        try
        {
            // In single mode the listener first gets a one-item list holding the deselected
            // location, which removeFromSelected then takes out again.
            if(searchAction==SearchDisplayAuthListActivity.SearchMode.PICK_SINGLE)
            {
                location.setSelected(false);
                notifySelectionChanged(location);
            }

            // Both lists toggle the flag for this id; then the pick is removed, and the selected
            // view refreshes on completion.
            updateLocationSelection(location);
            updateSearchSelection(location);
            removeFromSelected(location);

            if(selectedLocations.isEmpty())
            {
                doneButton.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            }


        } catch (Exception e)
        {
            logInfo(String.format("Class name : %1$s, %2$s", LocationSearchFragment.class.getName(), e.getMessage()));
        }

    }

    @Override
    public int getLayoutId() { return R.layout.fragment_location_search; }

    @Override
    public Class<LocationViewModel> getViewModelClass() { return LocationViewModel.class; }

    /**
     * The factory receives the application, the activity and the fragment arguments.
     */
    @Override
    public ViewModelProvider.Factory getViewModelFactory() { return new LocationViewModelFactory(getActivity().getApplication(),getActivity(),getArguments()); }

    public void onCleanup() { }

    @Override
    public boolean hasContent() {

        // True when the main list has rows and no query is set, or when any search results exist.
        // For example, 40 rows with query "ab" and no results gives false.
        return !((locations == null || locations.isEmpty()) || !TextUtils.isEmpty(searchQuery)) || !((searchResults == null || searchResults.isEmpty()));
    }

    @Override
    public void onResume() { super.onResume(); }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // Runs after onCreateView, so the views found in initViews get their theme colors here;
        // the null checks cover an initViews that stopped early.
        super.onViewCreated(view, savedInstanceState);

        if(doneButton!= null) {
            ThemeUtils.applyButtonColors(doneButton,ThemeUtils.getButtonBackgroundColor(getContext()),ThemeUtils.getButtonTextColor(getContext()));
        }

        if(swipeRefreshLayout!= null) {
            swipeRefreshLayout.setColorSchemeColors(getAccentColor());
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getThemeBackgroundColor());
        }
    }

    /*
    * update the view for selected location
    * */
    private void updateSelectedView() throws Exception
    {
        // The selected view is rebound only when something is picked. The done button and divider
        // are made visible in both branches.
        if(selectedLocations!= null && !selectedLocations.isEmpty())
        {
            selectedLocationsView.bindLocations(selectedLocations,this);
            selectedLocationsView.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);

        }
        else
        {
            selectedLocationsView.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }

    }


    /*
    * load more location based on page number
    * */
    private void loadLocationPage()
    {
        // The counter is passed directly and, when no search of two or more characters is active,
        // also as the offset entry of the params.
        viewModel.loadLocations(locationOffset,buildQueryParams());
    }

    /*
    * build the paging and search query params
    * */
    private HashMap<String,Object> buildQueryParams()
    {
        HashMap<String,Object> map=new HashMap<>();
        map.put("limit",30);
        map.put("status",1);


        // Search paging applies only when the trimmed query has two or more characters; for "a"
        // the request carries no search key and uses locationOffset, while "ab" sends search="ab"
        // with searchOffset.
        if(!TextUtils.isEmpty(searchQuery) && searchQuery.trim().length()>=2)
        {
            map.put("search",searchQuery);
            map.put("offset",searchOffset);
        }
        else
            map.put("offset",locationOffset);

        return map;
    }
}
