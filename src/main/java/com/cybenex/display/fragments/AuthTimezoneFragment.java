/*
 * Lets the user choose one timezone from a JSON asset, shown in a full list and in a second list
 * of search results filtered by name. onCreate reads the arguments written by newInstance, then
 * onCreateView builds both lists, loads the timezones and re-applies the first preselected entry.
 * Selection is kept as flags on the shared TimeZoneDisplay objects plus the selectedTimezones
 * list, which each toggle clears before adding the chosen entry. Toggles run as Completables on
 * the main thread and refresh the matching adapter on completion. The done button passes
 * selectedTimezones to the host activity when it implements ConfirmListener.
 */
package com.cybenex.display.fragments;

import app.base.BaseFragment2;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.adapters.TimeZoneAdapter;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import ui.support.DebouncedClickListener;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import theme.ThemeUtils;
import app.hub.settings.ObmeTixViewModelFactory;
import app.hub.settings.ViewModelBase;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cybenex.base.BaseModel;
import com.cybenex.dashboard.activities.SearchDisplayAuthListActivity;
import com.cybenex.display.model.TimeZoneDisplay;
import com.cybenex.util.Utilities;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Lets the user pick a single timezone from the bundled timezone list, with search.
 */
public class AuthTimezoneFragment extends BaseFragment2<ViewModelBase>  implements
        TimeZoneAdapter.OnTimeZoneActionListener, View.OnClickListener {

    /**
     * Overwritten in onCreate when the arguments carry a mode name.
     */
    public SearchDisplayAuthListActivity.SearchMode searchMode = SearchDisplayAuthListActivity.SearchMode.SEARCH_ONLY;


    public SwipeRefreshLayout refreshLayout;
    public RecyclerView listView;
    public ProgressBar progressBar;
    public TimeZoneAdapter listAdapter;
    public TimeZoneAdapter searchAdapter;
    public ConfirmListener listener;
    public RecyclerView searchListView;
    public Button doneButton;
    public TextView hintView;
    public View dividerView;
    public String hintText = "";
    /**
     * searchResults holds references taken from allTimezones, so selection flags set through one
     * list show in the other.
     */
    public ArrayList<TimeZoneDisplay> allTimezones, searchResults;
    /**
     * After any toggle this holds at most one entry, because each name match clears it before
     * adding.
     */
    public ArrayList<TimeZoneDisplay> selectedTimezones;
    public String searchQuery = "";


    /**
     * Creates the fragment with its arguments.
     */
    public static AuthTimezoneFragment newInstance(SearchDisplayAuthListActivity.SearchMode action,
                                                   ArrayList<TimeZoneDisplay> selectedLocations,
                                                   String hint,
                                                   int maxLocationsAllowed) {
        // These keys must match the ones onCreate reads.
        Bundle args = new Bundle();
        // Stored by enum name so onCreate can restore it with valueOf.
        args.putString("extra_action", action.name());
        args.putParcelableArrayList("extra_location_list", selectedLocations);
        args.putInt("extra_max_locations", maxLocationsAllowed);
        args.putString("extra_hint_text", hint);

        AuthTimezoneFragment fragment = new AuthTimezoneFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Class<ViewModelBase> getViewModelClass() {
        return ViewModelBase.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Needs the fragment to be attached, since getActivity() is dereferenced.
        return new ObmeTixViewModelFactory(getActivity().getApplication(),
                getActivity(), getArguments());
    }




    /**
     * Initialize the variables.
     */
    private void initViews() throws Exception {
        /*Captures the layout*/
        refreshLayout = rootView.findViewById(IdRes.sReFreshLayout);
        doneButton = rootView.findViewById(IdRes.btnDone);
        hintView = rootView.findViewById(IdRes.tvHint);
        dividerView = rootView.findViewById(IdRes.layout_divider);
        listView = rootView.findViewById(IdRes.rvList);
        progressBar = rootView.findViewById(IdRes.progress_bar);
        // The progress bar is hidden at start and tinted with the theme background color.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar.getIndeterminateDrawable().setColorFilter(getThemeBackgroundColor(), PorterDuff.Mode.SRC_IN);
        }

        allTimezones = new ArrayList<>();
        searchResults = new ArrayList<>();


        // Replaces the empty list created above with the parsed asset contents.
        allTimezones = loadTimezones();

        if (selectedTimezones != null) {
            // The preselected entry is matched by name against the loaded list, so the loaded
            // entry is the one flagged and stored in selectedTimezones.
            if (selectedTimezones.size() > 0){
                // The match is posted to the main thread scheduler, so the list adapter created
                // below is what gets refreshed when it completes.
                selectTimezone(selectedTimezones.get(0));
            }

        }

        // Pull-to-refresh is switched off; the layout is used only for its colours.
        refreshLayout.setEnabled(false);
        // The full-list adapter wraps allTimezones itself, so flag changes there need only a
        // notify.
        listAdapter = new TimeZoneAdapter(this, allTimezones, getThemeBackgroundColor(), getAccentColor(), true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(mLayoutManager);
        listView.setAdapter(listAdapter);


        searchListView = rootView.findViewById(IdRes.rvSearch);


        doneButton.setVisibility(View.VISIBLE);

        // Wraps the same searchResults object that filter clears and refills, so
        // notifyDataSetChanged is enough to show new results.
        searchAdapter = new TimeZoneAdapter(this, searchResults, getThemeBackgroundColor(), getAccentColor(), true, true);
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(getActivity());
        searchListView.setLayoutManager(searchLayoutManager);
        searchListView.setAdapter(searchAdapter);
        ThemeUtils.applyButtonTheme(doneButton, ThemeUtils.getButtonBackgroundColor(getActivity()), ThemeUtils.getButtonTextColor(getActivity()));
        updateHint();
        // Clicks reach onClick below through the debouncing wrapper.
        doneButton.setOnClickListener(new DebouncedClickListener(this));

        TextView tryAgainTextView = rootView.findViewById(IdRes.tvTryAgain);
        tryAgainTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onRetry does nothing in this fragment.
                onRetry();
            }
        });
    }




    private void updateHint() {
        // hintText can be null when the argument is missing; TextUtils.isEmpty treats null as
        // empty and hides the hint.
        if (!TextUtils.isEmpty(hintText)) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hintText);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the asset as text and parses it as a BaseModel whose data is the timezone array; empty
     * text or malformed JSON leaves the empty list as the result.
     */
    public final ArrayList<TimeZoneDisplay> loadTimezones(){
        ArrayList<TimeZoneDisplay> timeZoneList = new ArrayList<>();
        try {
            String textData = Utilities.readJsonFromAssets(getContext(),"displayTimezones.json");
            // The anonymous TypeToken keeps the nested generic type for Gson, which erasure would
            // otherwise lose.
            Type baseType = new TypeToken<BaseModel<ArrayList<TimeZoneDisplay>>>(){}.getType();
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(textData)){
                BaseModel<ArrayList<TimeZoneDisplay>> arrayListBaseModel = gson.fromJson(textData, baseType);
                return arrayListBaseModel.getData();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return timeZoneList;
    }


    @Override
    public void onLoadData() throws Exception{
        // default impl
    }

    @Override
    public void onUpdateData() throws Exception{
        // default impl
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity becomes the confirm listener only if it implements the interface;
        // otherwise the done button just logs.
        if (context instanceof ConfirmListener) {
            this.listener = (ConfirmListener) context;
        }
    }


    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_auth_setting;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView has run by now, so these views exist unless initViews failed partway.
        if (doneButton != null) {
            ThemeUtils.applyButtonTheme(doneButton, ThemeUtils.getButtonBackgroundColor(getContext()), ThemeUtils.getButtonTextColor(getContext()));
        }

        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(getAccentColor());
            refreshLayout.setProgressBackgroundColorSchemeColor(getThemeBackgroundColor());
        }


    }


    /**
     * Get the incoming params
     */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so selectedTimezones and hintText are ready when
        // initViews uses them.
        if (getArguments() != null) {
            String action = getArguments().getString("extra_action");
            selectedTimezones = getArguments().getParcelableArrayList("extra_location_list");
            // A missing list becomes empty so later code can clear and add to it.
            if (selectedTimezones == null)
                selectedTimezones = new ArrayList<>();
            hintText = getArguments().getString("extra_hint_text");
            if (!TextUtils.isEmpty(action)) {
                // valueOf throws for a name that is not a SearchMode constant.
                searchMode = SearchDisplayAuthListActivity.SearchMode.valueOf(action);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initViews uses rootView, so it runs after the base class call; any failure is logged and
        // the partly set up view is still returned.
        try {
            /*Sets the layout*/
            initViews();

        } catch (Exception e) {
            logInfo(String.format("Class name : %1$s, %2$s", AuthTimezoneFragment.class.getName(), e.getMessage()));

        }
        return rootView;
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == doneButton) {
            // Sends the current selection, which is an empty list if the user deselected
            // everything.
            if (listener != null)
                listener.onConfirm(selectedTimezones);
            else {
                logInfo(String.format("%1$s is not Implemented!", ConfirmListener.class.getName()));
            }
        }
    }

    @Override
    public void onTimeZoneClicked(int position, TimeZoneDisplay timeZoneDisplay) {
        try {
            selectSearchResult(timeZoneDisplay, position);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onTimeZoneToggled(int position, TimeZoneDisplay timeZoneDisplay) {
        // Toggles in the full list update selection within allTimezones.
        try {
            selectTimezone(timeZoneDisplay);
        } catch (Exception e) {
            handleException(e);
        }
    }
    /**
     * Filter the options based on search query.
     */
    public void filter(String query) {
        try {
            // Clears any earlier empty-result error before the new results are built.
            clearError();
            // query must not be null. isEmpty would throw, and handleException takes it.
            searchQuery = query;
            searchResults.clear();
            if (searchQuery.isEmpty()) {
                // With an empty query every entry is shown and no flags are reset.
                searchResults.addAll(allTimezones);

            } else {
                // Matching is a case-insensitive substring test, e.g. query "LON" becomes "lon"
                // and matches any name containing it.
                searchQuery = searchQuery.toLowerCase();
                for (TimeZoneDisplay location : allTimezones) {
                    // searchResults holds the same objects as allTimezones, so this clears flags
                    // of matching entries on the full list too. Only names matching the first
                    // selected timezone are re-flagged.
                    if (location.getName().toLowerCase()
                            .contains(searchQuery)) {
                        location.setSelected(false);
                        if (selectedTimezones!= null){
                            if (selectedTimezones.size() > 0){
                                if(selectedTimezones.get(0).getName().equalsIgnoreCase(location.getName())){
                                    location.setSelected(true);
                                }
                            }

                        }
                        searchResults.add(location);
                    }
                }
            }

            // Zero matches show an error view built from the shared empty-search string with the
            // timezone label.
            if (searchResults.size() == 0) {
                String message = getContext().getResources().getString(StringIds.empty_search_common,
                        getContext().getResources().getString(StringIds.timezone));
                ErrorDisplayType errorType = ErrorDisplayType.ERROR_VIEW;
                showError(new MessageException(message, errorType));
            }

            // The search list replaces the full list after every filter call, even for an empty
            // query.
            searchListView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            searchAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            handleException(e);
        }

    }



    /**
     * Toggles the selection of a timezone in the full list and refreshes the list
     */
    public final void selectTimezone(TimeZoneDisplay timeZone) {
        // Toggle rule: the entry whose name matches flips and all others are cleared. With A
        // selected, toggling B gives selectedTimezones = [B]; toggling B again leaves it empty.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Runs on the main thread, where the adapters read these lists. Adapters are
                // notified in onComplete.
                for (int i = 0; i < allTimezones.size(); i++) {
                    TimeZoneDisplay listedTimeZone = allTimezones.get(i);
                    if (listedTimeZone != null) {
                        if (listedTimeZone.getName().equalsIgnoreCase(timeZone.getName())) {
                            selectedTimezones.clear();
                            if (listedTimeZone.isSelected())
                                listedTimeZone.setSelected(false);
                            else {
                                listedTimeZone.setSelected(true);
                                selectedTimezones.add(listedTimeZone);
                            }

                        } else {
                            listedTimeZone.setSelected(false);
                        }
                        // Stores the same object back at its index; the list contents do not
                        // change.
                        allTimezones.set(i, listedTimeZone);
                    }
                }

            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // default impl
                    }

                    @Override
                    public void onComplete() {
                        listAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleException(e);
                    }
                });

    }


    /**
     * Select a search result and refresh the list
     */
    public final void selectSearchResult(TimeZoneDisplay timeZone, int position) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Only current search results are visited, so entries outside them keep their
                // flags and only the search adapter is refreshed.
                for (int i = 0; i < searchResults.size(); i++) {
                    TimeZoneDisplay listedTimeZone = searchResults.get(i);
                    if (listedTimeZone != null) {
                        if (listedTimeZone.getName().equalsIgnoreCase(timeZone.getName())) {

                            selectedTimezones.clear();
                            // The flag is read from the tapped object, not from the listed entry.
                            if (timeZone.isSelected()) {
                                listedTimeZone.setSelected(false);

                            } else {
                                listedTimeZone.setSelected(true);
                                selectedTimezones.add(listedTimeZone);
                            }

                        } else {
                            listedTimeZone.setSelected(false);
                        }
                        searchResults.set(i, listedTimeZone);
                    }
                }


            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // default impl
                    }

                    @Override
                    public void onComplete() {
                        searchAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                          // Errors here are routed to handleException, as in selectTimezone.
                          handleException(e);
                    }
                });
    }


    @Override
    public void onRetry() {
        // default impl
    }

    @Override
    public void onReload() {

    }

    @Override
    public boolean hasContent() {
        // Reports no content only when the full list is missing or empty, or a query is active,
        // and there are also no search results. For example, a query with no matches gives false,
        // while no query with a loaded list gives true.
        if (allTimezones == null || allTimezones.isEmpty() || !TextUtils.isEmpty(searchQuery)) {
            if (searchResults == null || searchResults.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Must be implemented by the host activity for onAttach to pick it up.
     */
    public interface ConfirmListener {

        /**
         * Confirms the selection and pass it to the host
         */
        void onConfirm(ArrayList<TimeZoneDisplay> usersAndGroups);
    }
}
