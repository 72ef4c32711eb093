/*
 * Screen that lists the activities through which points are earned, fed by ActivityViewModel
 * through LiveData. onCreate applies the saved language and sets the toolbar title. It then builds
 * the list views in init, asks the view model to load, and attaches three observers: loading state
 * toggles the loader, errors go to handleError, and the activities list fills the adapter. init
 * must run before observeActivities, because that observer writes into the list and adapter that
 * init creates. The static helpers let the anonymous observers reach the activity's fields and the
 * base-class loader and logging methods.
 */
package com.cybenex.dashboard.activities;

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

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.upload.LoadingState2;
import com.cybenex.base.BaseActivity;
import adapters.ActivityAdapter;
import com.cybenex.dashboard.newmodels.ActivityModel;
import com.cybenex.dashboard.viewmodels.ActivityViewModel;
import com.cybenex.dashboard.viewmodels.ActivityViewModelFactory;
import locale.LocaleHelper;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.ArrayList;

/**
 * Shows the list of activities through which points are earned.
 */

public class EarnPointsDetail extends BaseActivity<ActivityViewModel> {

    public RecyclerView recyclerView;

    /**
     * Backing list shared with the adapter. observeActivities adds to it in place and then
     * notifies the adapter.
     */
    public ArrayList<ActivityModel> activities;
    public TextView actionTitle;
    public TextView pointsTitle;
    public ActivityAdapter adapter;

    /**
     * Starts this screen.
     *
     * @param activity : Activity whose context needs to use for start this activity.
     */
    public static void start(final Activity activity) {
        activity.startActivity(new Intent(activity, EarnPointsDetail.class));
    }

    /**
     * Show loader on fetching data.
     *
     * @param activity : Activity class object instance.
     */
    public static void showLoading(final EarnPointsDetail activity) {
        // setupLoaderHelper is the base-class call that displays the loader.
        activity.setupLoaderHelper();
    }

    /**
     * Hide loader on completion of data fetch.
     *
     * @param activity : Activity class object instance.
     */
    public static void hideLoading(final EarnPointsDetail activity) {
        activity.hideLoader();
    }

    /**
     * Logs the given error.
     *
     * @param activity  : Activity class object instance.
     * @param throwable : Throwable error instance.
     */
    public static void showError(final EarnPointsDetail activity, final Throwable throwable) {
        activity.logException(throwable);
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_earnpoints_detail;
    }

    @Override
    public Class<ActivityViewModel> getViewModelClass() {
        return ActivityViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new ActivityViewModelFactory(getApplication());
    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    @Override
    public void reconnectData() {
        //Ignore not to use in this context.
    }

    @Override
    public void refreshData() {
        //Ignore not to use in this context.
    }

    @Override
    public void setLoadingState(boolean isLoading) {
        //Ignore not to use in this context.
    }

    @Override
    public void onRetry() {
        //Ignore not to use in this context.
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        //Ignore not to use in this context.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.applyLocale(this, NewPreferenceHelper.getLanguage(this));
        setToolbarTitle(getString(StringIds.see_how_you_earn_points));
        init();
        // Loading starts before the observers attach. LiveData hands its latest value to an
        // observer when that observer becomes active, so a result posted in between is still
        // delivered.
        viewModel.loadActivities();
        observeState();
        observeErrors();
        observeActivities();
    }

    /**
     * Closes the screen when the toolbar back button is pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) button closes the screen. The event still falls through to super, and
            // super's return value is what gets reported.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void observeState() {
        viewModel.getLoadingState()
                .observe(this, new Observer<LoadingState2>() {
                    @Override
                    public void onChanged(LoadingState2 loadingState) {
                        // A null state is ignored, and any state other than LOADING or
                        // LOADING_COMPLETED leaves the loader as it is.
                        if (loadingState != null) {
                            switch (loadingState) {
                                case LOADING:
                                    showLoading(EarnPointsDetail.this);
                                    break;
                                case LOADING_COMPLETED:
                                    hideLoading(EarnPointsDetail.this);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Handle exceptions and fail cases after fetching data or loader.
     */
    private void observeErrors() {
        viewModel.getErrors().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    /**
     * Intiailze the view components.
     */
    private void init() {
        recyclerView = findViewById(IdRes.ptDetailRecyclerVw);
        actionTitle = findViewById(IdRes.actionTitle);
        // These setText calls take string resource ids. Both column headers start hidden and only
        // appear once a non-empty list arrives.
        actionTitle.setText(StringIds.actionTitle);
        actionTitle.setVisibility(View.GONE);
        pointsTitle = findViewById(IdRes.pointsTitle);
        pointsTitle.setText(StringIds.pointsTitle);
        pointsTitle.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is given this same list instance, so later additions show up after
        // notifyDataSetChanged.
        activities = new ArrayList<ActivityModel>();
        adapter = new ActivityAdapter(this, activities);
        recyclerView.setAdapter(adapter);
    }

    public final void observeActivities() {
        viewModel.getActivities()
                .observe(EarnPointsDetail.this, new Observer<ArrayList<ActivityModel>>() {
                    @Override
                    public void onChanged(ArrayList<ActivityModel> activityModels) {
                        try {
                            // Null or empty emissions change nothing. Each non-empty emission is
                            // appended to the rows already held: an emission of 3 items followed
                            // by one of 2 leaves 5 rows.
                            if (activityModels != null && !activityModels.isEmpty()) {
                                getActionTitle(EarnPointsDetail.this).setVisibility(View.VISIBLE);
                                getPointsTitle(EarnPointsDetail.this).setVisibility(View.VISIBLE);
                                getActivities(EarnPointsDetail.this).addAll(activityModels);
                                getAdapter(EarnPointsDetail.this).notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            showError(EarnPointsDetail.this, e);
                        }
                    }
                });
    }

    public static ActivityAdapter getAdapter(final EarnPointsDetail activity) {
        return activity.adapter;
    }

    /**
     * Returned as a raw ArrayList, so addAll in the observer accepts the list without a generic
     * type check.
     */
    public static ArrayList getActivities(final EarnPointsDetail activity) {
        return activity.activities;
    }

    public static TextView getActionTitle(final EarnPointsDetail activity) {
        return activity.actionTitle;
    }

    public static TextView getPointsTitle(final EarnPointsDetail activity) {
        return activity.pointsTitle;
    }
}
