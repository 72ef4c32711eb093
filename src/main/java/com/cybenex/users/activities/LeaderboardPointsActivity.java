/*
 * Shows the point-earning activities of one leaderboard in a vertical list. onCreate applies the
 * saved language, reads the leaderboard id and name from the intent, builds the list on an empty
 * backing list, attaches observers for loading state, errors and activities, and then asks the
 * view model to load activities for that id. When activities arrive, observeLeaderboard refills
 * the shared pointsList and rebuilds the adapter so the points column matches the first result's
 * type. Back and the toolbar home button both finish the screen.
 */
package com.cybenex.users.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.LeaderboardAdapter;

import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.helpers.IdRes;
import app.viewmodels.LeaderboardActivityViewModel;

import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.newmodels.LeaderboardActivityModel;
import com.cybenex.users.newmodels.LeaderboardActivityWithPointsModel;

import java.util.ArrayList;

import locale.LocaleHelper;

public class LeaderboardPointsActivity extends BaseActivity<LeaderboardActivityViewModel> {

    /**
     * Read from the "leaderboardId" extra in onCreate and passed unchanged to the view model.
     */
    public int leaderboardId;
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public TextView pointsTitle, actionTitle;

    /**
     * Boxed flag handed to each new LeaderboardAdapter; it is set only in observeLeaderboard from
     * the first model's type, and init passes whatever value it holds at that moment.
     */
    public Boolean pointsEnabled;
    public LeaderboardAdapter adapter;
    /**
     * One list shared with every adapter this screen creates; observeLeaderboard clears and
     * refills it in place.
     */
    public ArrayList<LeaderboardActivityWithPointsModel> pointsList;

    @Override
    public int getLayoutResId() {
        return LayoutIds.fragment_leaderboard_activities_points;
    }

    @Override
    public Class<LeaderboardActivityViewModel> getViewModelClass() {
        return LeaderboardActivityViewModel.class;
    }


    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }


    private void observeErrors() {
        viewModel.getErrorEvents().observe(this, throwable -> handleError(throwable));
    }

    private void observeState() {
        // A null state, or any state other than LOADING and LOADING_COMPLETED, is ignored, so the
        // loader stays as it was.
        viewModel.getLoadingState().observe(this, state -> {
            if (state != null) {
                switch (state) {
                    case LOADING_COMPLETED:
                        hideLoader();
                        break;

                    case LOADING:
                        setupLoaderHelper();
                        break;
                }
            }
        });
    }

    private void init() {

        recyclerView = findViewById(IdRes.ptDetailRecyclerVw);
        toolbar = findViewById(IdRes.app_bar);
        pointsTitle = findViewById(IdRes.pointsTitle);
        actionTitle = findViewById(IdRes.actionTitle);

        // Both column titles start hidden and appear only once a non-empty result arrives.
        pointsTitle.setVisibility(View.GONE);
        actionTitle.setVisibility(View.GONE);


        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        pointsList = new ArrayList<>();
        adapter = new LeaderboardAdapter(this, pointsList, pointsEnabled);
        recyclerView.setAdapter(adapter);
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Failures in language, title or intent reading are logged here, so the second block still
        // builds the list and starts loading.
        try {
            LocaleHelper.setLanguageConfig(this, NewPreferenceHelper.getLanguage(this));
            setToolbarTitle(getResources().getString(StringIds.leaderboard));

            Intent intent = getIntent();
            // A missing extra gives 0, which is still passed to viewModel.loadActivities.
            leaderboardId = intent.getIntExtra("leaderboardId", 0);
            // Replaces the generic title set just above with the leaderboard name from the intent.
            setToolbarTitle(intent.getStringExtra("leaderboardName"));

            setOnBackPressed();
        } catch (Exception e) {
            logException(e);
        }


        // Observers are attached before loadActivities is called, so the loaded activities and
        // loading state reach them.
        try {
            init();
            observeState();
            observeErrors();
            observeLeaderboard();


            viewModel.loadActivities(leaderboardId);
        } catch (Exception er) {
            er.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes through the dispatcher so the callback from setOnBackPressed finishes the
                // screen.
                getOnBackPressedDispatcher().onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean shouldShowToast() {
        return false;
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

    public final void observeLeaderboard() {
        viewModel.getActivities().observe(this, models -> {

            try {
                // A null or empty result leaves the titles hidden and the current list unchanged.
                if (models != null && !models.isEmpty()) {

                    pointsTitle.setVisibility(View.VISIBLE);
                    actionTitle.setVisibility(View.VISIBLE);

                    // Only the first model is used; its type decides the points column and its
                    // activities fill the list.
                    LeaderboardActivityModel model = models.get(0);

                    // Type 1 hides the points title and builds the adapter with pointsEnabled
                    // false; any other type shows it and uses true.
                    if (model.getType() == 1) {
                        pointsTitle.setVisibility(View.GONE);
                        pointsEnabled = false;
                    } else {
                        pointsTitle.setVisibility(View.VISIBLE);
                        pointsEnabled = true;
                    }

                    pointsList.clear();
                    for (int j = 0; j < model.getActivities().size(); j++) {
                        pointsList.add(model.getActivities().get(j));
                    }

                    // A new adapter is built because the points flag is passed at construction; it
                    // reuses the same pointsList.
                    adapter = new LeaderboardAdapter(LeaderboardPointsActivity.this, pointsList, pointsEnabled);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                logException(e);
            }
        });
    }

}
