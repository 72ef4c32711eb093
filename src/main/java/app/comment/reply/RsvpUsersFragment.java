/*
 * Shows a paged, pull-to-refresh list of an event's attendees for one RSVP status, both read from
 * the arguments. onCreate reads the event id and status, onCreateView applies the saved language
 * and builds the list, and initViews requests page 0 from AttendeesViewModel and registers
 * observers for attendees, loading state and errors. Each attendee emission is appended to the
 * local list. Scrolling near the end requests the next page, and a refresh clears the list and
 * starts again from page 0.
 */
package app.comment.reply;

import app.base.BaseFragment2;
import app.base.EndlessScrollListener;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.recognition.AttendeeAdapter;
import app.upload.LoadingState2;
import app.comments.AttendeesViewModel;
import locale.LocaleHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybenex.content.new_models.Attendee;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.ArrayList;

public class RsvpUsersFragment extends BaseFragment2<AttendeesViewModel> implements AttendeeAdapter.AttendeeClickListener, SwipeRefreshLayout.OnRefreshListener {

    private AttendeeAdapter adapter;
    private ArrayList<Attendee> attendees;
    private int eventId;
    private int rsvpStatus;
    /**
     * Zero-based page index; onLoadMore increments it and onRefresh resets it.
     */
    private int page;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    @Override
    public Class<AttendeesViewModel> getViewModelClass() {
        return AttendeesViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean hasContent() {
        try {
            return attendees != null && !attendees.isEmpty();
        } catch (Exception e) {
            showError(e);
            return false;
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragmen_rsvp_users;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // A missing key gives getInt's default of 0.
        if (getArguments()!=null){
            eventId = getArguments().getInt("extra_id");
            rsvpStatus = getArguments().getInt("extra_rsvp_status");
        }
    }

    /**
     * attendees is created before the adapter, so the adapter and observeAttendees share one list.
     */
    private void initViews() throws Exception {
        swipeRefreshLayout = rootView.findViewById(IdRes.swipeRefreshLayout);
        attendees = new ArrayList<>();
        recyclerView = rootView.findViewById(IdRes.rvRsvpUsers);
        adapter = new AttendeeAdapter(this, attendees, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        page = 0;
        // The attendees LiveData is reset to an empty list first. The observer registered below
        // receives the current value when it becomes active, so nothing left over from an earlier
        // load is appended to the new list.
        viewModel.getAttendees().setValue(new ArrayList<>());
        // The first page is requested before the observers exist; LiveData hands a newly active
        // observer the latest value, so a result that arrives early is not lost.
        viewModel.loadAttendees(eventId, rsvpStatus, page);
        observeAttendees();
        observeStates();
        observeErrors();
        swipeRefreshLayout.setOnRefreshListener(this);
        customizeRecycler(linearLayoutManager);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getThemeBackgroundColor());
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getRefreshBackgroundColor());
        }
    }

    private void customizeRecycler(LinearLayoutManager linearLayoutManager) {
        // hasMore defers to the view model. onLoadMore moves page forward by one and loads it, for
        // example from page 2 to page 3. Swipe refresh is disabled once the list leaves the top
        // and enabled again on reaching it, so pulling down refreshes only from the top.
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager){
            @Override
            public void onLoadMore() {
                page = page+1;
                viewModel.loadAttendees(eventId, rsvpStatus, page);
            }

            @Override
            public void onLeftTop() {
                swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public void onReachedTop() {
                swipeRefreshLayout.setEnabled(true);
            }

            @Override
            public boolean hasMore() {
                return viewModel.hasMore();
            }

            @Override
            public void onScrollIdle() {
                //no need to implement.
            }

            @Override
            public void onScrollDragging() {
                //no need to implement.
            }
        });
    }

    private void observeErrors() throws Exception {
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                showError(throwable);
            }
        });
    }

    private void observeStates() throws Exception {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                try {
                    handleState(loadingState);
                } catch (Exception e) {
                    showError(e);
                }
            }
        });
    }

    private void handleState(LoadingState2 loadingState) throws Exception {
        // Only LOADING and LOADING_COMPLETED are handled; other states leave the loading indicator
        // as it is.
        switch (loadingState){
            case LOADING: showLoading();break;
            case LOADING_COMPLETED: hideLoading();break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is set before initViews so that views built afterwards use the saved
        // language, and rootView is returned even if setup threw.
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            LocaleHelper.setLocale(getContext(), NewPreferenceHelper.getLanguage(getContext()));
            initViews();
        } catch (Exception e) {
            showError(e);
        }
        return rootView;
    }

    @Override
    public void onRetry() {
        // Retry behaves as a full refresh from page 0.
        onRefresh();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onAttendeeClicked(int position, Attendee attendee) {
        // Opens the tapped attendee's user profile by id and name and passes the user object
        // along.
        app.helpers.AppHelper.openUserProfile(getActivity(), attendee.getUser().getId(), attendee.getUser().getName(), true, attendee.getUser());
    }

    @Override
    public void onRefresh() {
        // The list is cleared before the load because observeAttendees only appends, so page 0
        // would otherwise land after the stale rows.
        try {
            page = 0;
            attendees.clear();
            adapter.notifyDataSetChanged();
            viewModel.loadAttendees(eventId, rsvpStatus, page);
        } catch (Exception e) {
            showError(e);
        }
    }

    public final void observeAttendees() {
        // Each emission is appended rather than replacing the list, which is how pages accumulate;
        // it also stops the loading and refresh indicators.
        viewModel.getAttendees().observe(getViewLifecycleOwner(), userDataList -> {
            hideLoading();
            swipeRefreshLayout.setRefreshing(false);
            attendees.addAll(userDataList);
            adapter.notifyDataSetChanged();
        });
    }

    public RsvpUsersFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the event id and RSVP status under the keys that onCreate reads.
     */
    public static RsvpUsersFragment newInstance(int eventId, int rsvpStatus) {
        RsvpUsersFragment fragment = new RsvpUsersFragment();
        Bundle args = new Bundle();
        args.putInt("extra_id", eventId);
        args.putInt("extra_rsvp_status", rsvpStatus);
        fragment.setArguments(args);
        return fragment;
    }
}
