/*
 * Shows the paged news list of the public screen, with pull-to-refresh and load-more. A single
 * mutable list, contents, is shared with NewsAdapter. The page field decides whether each page
 * from the view model's content LiveData replaces the list (page 0) or is appended to it. The
 * scroll listener raises page and asks for the next one while the view model reports more content,
 * and a refresh or reload sets page back to 0. Loading and error data switch the loading views and
 * the error display, and tapping an item opens its details screen.
 */
package com.cybenex.publiccontent.fragments;

import app.base.BaseFragment2;
import app.base.EndlessScrollListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;

import app.upload.LoadingState2;

import callbacks.ItemClickListener;
import callbacks.PageCallbacks;

import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.activities.AppContentActivity;

import androidx.core.content.ContextCompat;

import adapters.NewsAdapter;

import decorations.ColorDividerItemDecoration;

import androidx.recyclerview.widget.DividerItemDecoration;

import viewmodel.AppContentViewModel;
import viewmodel.AppContentViewModelFactory;

import java.util.ArrayList;
import java.util.List;

public class PublicContentNewsFragment extends BaseFragment2<AppContentViewModel> implements SwipeRefreshLayout.OnRefreshListener, PageCallbacks, ItemClickListener {
    /**
     * This is the same list instance the adapter was built with, so changes made here appear after
     * notifyDataSetChanged.
     */
    public List<Content> contents;
    public NewsAdapter newsAdapter;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Index of the last requested page; observeContents reads it to decide between replacing and
     * appending.
     */
    public int page = 0;
    /**
     * The last state handled by handleLoadState.
     */
    public LoadingState2 loadState;
    public LinearLayoutManager layoutManager;

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_public_content_news_tab;
    }

    @Override
    public Class getViewModelClass() {
        return AppContentViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new AppContentViewModelFactory(requireActivity().getApplication(), requireActivity());
    }

    @Override
    public boolean hasContent() {
        try {
            // A null list, before setup has run, or an empty one both count as having no content.
            if (contents != null && !contents.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            handleException(e);
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            setupRecyclerView();
        } catch (Exception e) {
            handleException(e);
        }
        return rootView;
    }

    private void setupRecyclerView() throws Exception {
        // The list, page and adapter are rebuilt each time the view is created, so a recreated
        // view starts again from page 0.
        contents = new ArrayList<>();
        page = 0;
        newsAdapter = new NewsAdapter(contents, this);
        final RecyclerView recyclerView = rootView.findViewById(IdRes.recyclerview);
        swipeRefresh = rootView.findViewById(IdRes.swipe_refresh);
        // A refresh fires only after a 150-pixel pull.
        swipeRefresh.setDistanceToTriggerSync(150);
        layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(newsAdapter);
        recyclerView.setItemAnimator(null);
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(requireActivity(), DrawableRes.divider_socialfeed_item));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(requireActivity(), getResources().getColor(ColorRes.app_default_bg_color)));
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // hasMore is checked again so a scroll event cannot request a page past the end.
                // page is raised before the fetch, so the observer appends the result instead of
                // replacing the list.
                if (hasMore()) {
                    PublicContentNewsFragment.this.page += 1;
                    viewModel.fetchContentPage(page);
                }
            }

            @Override
            public boolean hasMore() {
                return viewModel.isHasMoreContent();
            }

            @Override
            public void onScrollDragging() {

            }

            @Override
            public void onScrollIdle() {

            }

            // Pull-to-refresh is enabled only while the list is at its top, so dragging down in
            // the middle of the list scrolls instead of refreshing.
            @Override
            public void onLeftTop() {
                swipeRefresh.setEnabled(false);
            }

            @Override
            public void onReachedTop() {
                swipeRefresh.setEnabled(true);
            }
        });
        observeLoadState();
        observeContents();
        observeErrors();
        viewModel.fetchContentPage(page);
        swipeRefresh.setOnRefreshListener(this);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(getRefreshColors());
            swipeRefresh.setProgressBackgroundColorSchemeColor(getRefreshBackgroundColor());
        }
    }

    private void observeContents() {
        viewModel.getContentList().observe(getViewLifecycleOwner(), new Observer<List<Content>>() {
            @Override
            public void onChanged(List<Content> contentPage) {
                try {
                    // Each delivered page stops any refresh spinner and removes the trailing
                    // loading row before adding items, so that row can be re-added at the end.
                    swipeRefresh.setRefreshing(false);
                    newsAdapter.removeLoadingItem();
                    // page is 0 on the first load and after onRefresh, so those results replace
                    // the list. For example, after pages 0 and 1 with 10 items each the list holds
                    // 20 items, and a refresh then leaves only the 10 items of the new page 0.
                    if (page == 0) {
                        contents.clear();
                    }
                    contents.addAll(contentPage);
                    if (contentPage != null && !contentPage.isEmpty()) {
                        resetAdapter();
                    }
                    // The loading row is added back only while the view model reports more
                    // content, marking where the next page will appear.
                    if (viewModel.isHasMoreContent()) {
                        newsAdapter.addLoadingItem();
                    }
                    newsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    handleException(e);
                }
            }

        });
    }

    private void resetAdapter() {
        if (newsAdapter != null && newsAdapter.isEmptyStateShown()) {
            newsAdapter.clearEmptyState();
        }
    }

    private void observeErrors() throws Exception {
        viewModel.getErrorData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable error) {
                // On an error, the refresh gesture is stopped and disabled. It is turned back on
                // only when the scroll listener's onReachedTop fires.
                try {
                    swipeRefresh.setRefreshing(false);
                    swipeRefresh.setEnabled(false);
                    swipeRefresh.setActivated(false);
                    showError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void observeLoadState() throws NullPointerException {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 state) {
                try {
                    handleLoadState(state);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    private void handleLoadState(LoadingState2 state) {
        // The state is stored before acting on it. A null state throws at the switch and is passed
        // to handleException by the observer. Any state other than these four cases is ignored.
        loadState = state;
        switch (state) {
            case LOADING:
                showLoading();
                break;

            case LOADING_COMPLETED:
                hideLoading();
                break;

            case CIRCULAR_LOADING:
                showCircularLoading();
                break;

            case CIRCULAR_LOADING_COMPLETED:
                hideCircularLoading();
                break;
        }
    }


    @Override
    public void onPageSelected(int pos) {

    }

    @Override
    public void onItemClick(int actionType, Object value, int position) {
        // Only ACTION_OPEN is handled, and value is expected to be the tapped Content. The item is
        // passed to the details screen along with the extra flag set to true.
        if (actionType == NewsAdapter.ACTION_OPEN) {
            final Content content = (Content) value;
            final Bundle extras = new Bundle();
            extras.putParcelable("extra_content", content);
            extras.putBoolean("PUBLIC_CONTENT_HIDE_EXTRA", true);
            AppContentActivity.launch(requireActivity(), AppContentActivity.ScreenType.CONTENT_DETAILS, extras);
        }
    }

    @Override
    public void onReload() {
        // A reload does exactly what a pull-to-refresh does.
        onRefresh();
    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onRefresh() {
        try {
            // page is reset before the fetch so that observeContents clears the list when the
            // result arrives, instead of appending to it.
            resetAdapter();
            page = 0;
            viewModel.fetchContentPage(page);
        } catch (Exception e) {
            handleException(e);
        }
    }
}
