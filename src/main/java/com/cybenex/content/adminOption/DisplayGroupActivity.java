/*
 * Shows a list of display groups fetched through the view model, lets the user tick groups, and
 * hands the ticked ones back to the caller. onCreate applies the saved locale, registers the back
 * handler and runs init. init wires the views and reads any preselected groups from the launching
 * intent. It then subscribes to loading, group and error data before calling fetchGroups. When
 * groups arrive they are added to allGroups, and any whose id matches a preselected group is
 * marked selected. Ticks and unticks from the adapter update selectedGroups. The Back button, the
 * toolbar home button and Done all go through the back dispatcher, which finishes with RESULT_OK
 * and the selected list.
 */
package com.cybenex.content.adminOption;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.display.model.DisplayGroupModel;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.upload.LoadingState2;
import theme.ThemeUtils;
import locale.LocaleHelper;
import ui.support.DebouncedClickListener;

public class DisplayGroupActivity extends BaseActivity<DisplayGroupViewModel> implements DisplayGroupAdapter.OnGroupToggleListener, SwipeRefreshLayout.OnRefreshListener {
    public List<DisplayGroupModel> displayGroups;
    public DisplayGroupAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ShimmerFrameLayout shimmerLayout;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Every group received so far. The adapter is handed this list in init, and the groups
     * observer adds into it later and then notifies the adapter.
     */
    public ArrayList<DisplayGroupModel> allGroups = new ArrayList<>();
    /**
     * Groups the user has chosen. init replaces it with the list from the launching intent,
     * onGroupToggled edits it, and the back handler returns it.
     */
    public ArrayList<DisplayGroupModel> selectedGroups = new ArrayList<>();
    public boolean loading;
    public Button doneButton;
    public Handler handler = new Handler();
    public long refreshDelayMillis = 800;
    public long lastRefreshTime = 0;

    @Override
    public int getLayoutResId() {
        return LayoutIds.layout_usersegmant;
    }

    @Override
    public Class<DisplayGroupViewModel> getViewModelClass() {
        return DisplayGroupViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }
    @Override
    public void onPermissionGranted(int requestCode) {

    }
    @Override
    public void reconnectData() {

    }
    @Override
    public void onRetry2() {

    }
    @Override
    public void setLoadingState(boolean isLoading) {

    }

    /**
     * Called by the adapter when a row's check changes. A tick appends the group without checking
     * for duplicates. An untick removes only the first entry with the same id. For example, with
     * ids [3, 7] selected, unticking id 7 removes index 1 and stops.
     */
    @Override
    public void onGroupToggled(int position, DisplayGroupModel group, Boolean isChecked) {
        if (isChecked) {
            selectedGroups.add(group);
        } else {
            for (int i = 0; i < selectedGroups.size(); i++) {
                if (selectedGroups.get(i).getId() == group.getId()) {
                    selectedGroups.remove(i);
                    break;
                }
            }
        }
    }
    @Override
    public void refreshData() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the stored language is in force before init builds the
        // screen and sets the title.
        LocaleHelper.applyLocale(this,NewPreferenceHelper.getLanguage(this));
       setOnBackPressed();
        // Any failure while building the screen is logged and the activity stays open. In that
        // case the toolbar title is not set, because the throw skips that line.
        try {
             init();
            setToolbarTitle("Display Groups");
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Registered with this activity as lifecycle owner. Every exit path (Back, toolbar home, Done)
     * ends here, so the result is always set the same way.
     */
    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent ide = new Intent();
                // The extra is added only when at least one group is selected. With nothing
                // selected, the caller gets RESULT_OK with an intent that has no
                // "display_group_list" extra.
                if (selectedGroups != null && selectedGroups.size() > 0) {
                    ide.putParcelableArrayListExtra("display_group_list", selectedGroups);
                }
                setResult(RESULT_OK, ide);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int mId = item.getItemId();
        if (mId == android.R.id.home) {
            // Sends the toolbar up arrow through the same back callback, so it also returns the
            // selection instead of just closing.
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores groups chosen earlier under the same "display_group_list" key the back handler
     * writes. If that extra is absent, it falls back to an empty list so later size checks never
     * see null.
     */
    private void loadSelectedGroupsFromIntent() throws Exception {
        if (getIntent() != null) {
            selectedGroups = getIntent().getParcelableArrayListExtra("display_group_list");
            if (selectedGroups == null) {
                selectedGroups = new ArrayList<>();
            }
        }
    }


    private void init() throws Exception {
        displayGroups = new ArrayList<>();
        refreshLayout = findViewById(IdRes.sReFreshLayout);
        doneButton = findViewById(IdRes.btnDone);
        shimmerLayout = findViewById(IdRes.shimmerLayout);
        recyclerView = findViewById(IdRes.userSegmentRecycle);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // With no item animator, rows redraw straight away when the data set changes.
        recyclerView.setItemAnimator(null);
        adapter = new DisplayGroupAdapter(this::onGroupToggled);
        // The adapter is given the still-empty allGroups list. Rows appear only after the groups
        // observer fills that list and calls notifyDataSetChanged.
        adapter.setGroups(allGroups);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // This must run before the groups observer fires, because that observer uses
        // selectedGroups to pre-mark rows.
        loadSelectedGroupsFromIntent();
        final SwipeRefreshLayout pullToRefresh = refreshLayout;
        if (pullToRefresh != null) {
            // The pull-to-refresh spinner takes the toolbar's foreground color, drawn on the
            // toolbar's background color.
            pullToRefresh.setColorSchemeColors(getToolbarForegroundColor());
            refreshLayout.setProgressBackgroundColorSchemeColor(getToolbarBackgroundColor());
        }
        ThemeUtils.styleButton(doneButton,ThemeUtils.getButtonColor(this), ThemeUtils.getButtonTextColor(this));
        refreshLayout.setOnRefreshListener(this);
        doneButton.setOnClickListener(new DebouncedClickListener(this));
        observeLoadingState();
        observeGroups();
        observeErrors();
        // The fetch starts only after all three observers are attached, so the first loading, data
        // and error values are handled.
        viewModel.fetchGroups();
        // A View keeps only the last click listener set, so Done uses this one. It triggers the
        // back callback and returns the same result as Back.
        doneButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        }));
    }

    private void observeErrors() {
        viewModel.getErrorData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // An error stops the pull-to-refresh spinner and clears the loading flag before
                // the base class handles the throwable.
                refreshLayout.setRefreshing(false);
                loading = false;
                handleError(throwable);
            }
        });
    }

    private void observeLoadingState() {
        viewModel.getStateData().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                if (loadingState != null) {
                    try {
                        switch (loadingState) {
                            case LOADING:
                                // The loader is shown only when the pull-to-refresh spinner is not
                                // already spinning; shouldShowToast returns false here. States
                                // other than LOADING and LOADING_COMPLETED are ignored.
                                if (refreshLayout != null && !refreshLayout.isRefreshing() && !shouldShowToast())
                                    showShimmer();
                                break;
                            case LOADING_COMPLETED:
                                hideShimmer();
                                break;
                        }
                    } catch (Exception ex) {
                        onLoadError(ex);
                    }
                }
            }
        });
    }

    private void observeGroups() {
        viewModel.getGroupsData().observe(this, new Observer<List<DisplayGroupModel>>() {
            @Override
            public void onChanged(List<DisplayGroupModel> displayGroupModels) {
                try {
                    refreshLayout.setRefreshing(false);
                    loading = false;
                    // A null list makes addAll throw. The catch below logs that error and leaves
                    // the adapter untouched.
                    allGroups.addAll(displayGroupModels); // Show groups
                    // Marks each fetched group whose id matches a preselected one. For example,
                    // selected ids {3} and fetched ids [1, 3, 5] set selected only on the entry
                    // with id 3.
                    if (selectedGroups.size() > 0) {
                        for (int i = 0; i < selectedGroups.size(); i++) {
                            DisplayGroupModel group = selectedGroups.get(i);
                            for (int j = 0; j < allGroups.size(); j++) {
                                if (allGroups.get(j).getId() == selectedGroups.get(i).getId()) {
                                    allGroups.get(j).setSelected(true);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged(); // Notify adapter for new groups
                } catch (Exception ex) {
                    onDataError(ex);
                }
            }
        });
    }

    private void showShimmer() {
        setupLoaderHelper();
    }

    private void hideShimmer() {
        hideLoader();
    }

    private void onLoadError(Exception ex) {
        logException(ex);
    }

    private void onDataError(Exception ex) {
        logException(ex);
    }

    @Override
    public void onRefresh() {
    }

}
