/*
 * Screen that lists leaderboards supplied by a view model and opens a detail screen for a tapped
 * entry. onCreate sets the locale and title, builds the list around an adapter backed by
 * leaderboardItems, asks the view model to load, and then observes loading state, errors and the
 * leaderboard LiveData. Each new non-empty list replaces the contents of leaderboardItems in place
 * before the adapter is notified. The rank header stays hidden until such a list arrives.
 */
package com.cybenex.users.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.LeaderboardAdapter;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import app.upload.LoadingState2;

import app.viewmodels.LeaderboardViewModel2;

import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.LeaderboardModel;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.ArrayList;

import locale.LocaleHelper;

public class LeaderboardListActivity extends BaseActivity<LeaderboardViewModel2> implements LeaderboardAdapter.OnItemClickListener {

    /**
     * The same instance is given to the adapter and is only cleared and refilled, never replaced,
     * so notifyDataSetChanged shows the new rows.
     */
    public ArrayList<LeaderboardModel> leaderboardItems;
    public LeaderboardAdapter adapter;
    public RecyclerView leaderboardRecycler;
    public TextView titleView;
    public TextView pointsTitleView;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LeaderboardListActivity.class);
        activity.startActivity(intent);
    }

    private void observeErrors() {
        viewModel.getErrorEvents().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable error) {
                handleError(error);
            }
        });
    }

    private void observeStatus() {

        viewModel.getLoadingState().observe(this, new Observer<LoadingState2>() {

            @Override
            public void onChanged(LoadingState2 loadingState) {
                // A null state is ignored; only LOADING shows the loader and LOADING_COMPLETED
                // hides it, and any other state leaves it as it is.
                if (loadingState == null) {
                    return;
                }
                switch (loadingState) {
                    case LOADING:
                        setupLoaderHelper();
                        break;
                    case LOADING_COMPLETED:
                        hideLoader();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void init() {

        leaderboardRecycler = findViewById(IdRes.ptDetailRecyclerVw);

        titleView = findViewById(IdRes.actionTitle);
        titleView.setText(StringIds.leaderboard);
        pointsTitleView = findViewById(IdRes.pointsTitle);
        pointsTitleView.setText(StringIds.your_Rank);
        // Hidden until observeLeaderboard receives a non-empty list.
        pointsTitleView.setVisibility(View.GONE);
        leaderboardRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        leaderboardItems = new ArrayList();
        // Taps come back to onItemClick with the tapped model.
        adapter = new LeaderboardAdapter(this, leaderboardItems, this::onItemClick);
        leaderboardRecycler.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int leaderboardId, LeaderboardModel model) {

        Bundle bundle = new Bundle();
        // The detail screen receives the model's id, name and show-previous flag; the type sent
        // from this screen is always 0.
        bundle.putInt("extra_leader_board_id", model.getId());
        bundle.putInt("extra_leader_board_type", 0);
        bundle.putBoolean("extra_showprevious_leaderboard", model.isShowPrevious());
        bundle.putString("extra_leaderboard_name", model.getName());
        AppContentActivity.launch(this, AppContentActivity.ScreenType.LEADER_BOARD_DETAILS, bundle);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the screen, but the event is still passed to super and its result
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleHelper.setLocale(this, NewPreferenceHelper.getSavedLanguage(this));
        setToolbarTitle(getString(StringIds.My_LeaderBoards));

        init();
        // Loading is requested before the observers attach; LiveData hands its latest value to an
        // observer when it starts observing, so a result set in between still arrives.
        viewModel.loadLeaderboard();
        observeStatus();
        observeErrors();
        observeLeaderboard();

    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_earnpoints_detail;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public void setLoadingState(boolean loadingState) {

    }

    @Override
    public Class getViewModelClass() {
        return LeaderboardViewModel2.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    public final void observeLeaderboard() {
        viewModel.getLeaderboard().observe(this, new Observer<ArrayList<LeaderboardModel>>() {

            @Override
            public void onChanged(ArrayList<LeaderboardModel> leaderboardList) {
                try {
                    // A null or empty list leaves the previous rows and the header state
                    // untouched.
                    if (leaderboardList != null && !leaderboardList.isEmpty()) {
                        pointsTitleView.setVisibility(View.VISIBLE);
                        // Clearing and refilling keeps the list the adapter holds, rather than
                        // swapping in the LiveData's list.
                        leaderboardItems.clear();
                        leaderboardItems.addAll(leaderboardList);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    logException(ex);
                }
            }
        });
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onRetry() {

    }
}
