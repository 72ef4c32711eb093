/*
 * Pages the bookmark feed into a list. load sends the current offset to FeedViewModel.loadFeed,
 * the feed-items observer merges each page into feeds, which the GlobalSearchAdapter shows, and
 * reaching the bottom or pulling to refresh moves offset and loads again. offset decides whether a
 * page replaces or extends the list, so it must be set before load is called. Taps come back
 * through onItemClick, which opens a post or a content through screenOpener.
 */
package com.cybenex.dashboard.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybenex.R;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.fragments.SocialFeedDetailFragment;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.dashboard.viewmodels.FeedViewModel;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import adapters.GlobalSearchAdapter;
import app.base.BaseFragment2;
import app.helpers.AppHelper;
import app.upload.LoadingState2;
import app.viewmodels.ViewModelFactory;
import callbacks.ItemClickListener;

/**
 * The user's bookmarks (posts and contents), a page at a time; a row opens its post or content.
 */
public class BookmarksFragment extends BaseFragment2<FeedViewModel> implements ItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Handed to the adapter by reference, so pages are added to this list and the adapter is only
     * told to refresh.
     */
    public final ArrayList<UnifiedFeed> feeds = new ArrayList<>();
    public GlobalSearchAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * The number of rows already held when the next page was requested; 0 means the next page
     * starts the list afresh.
     */
    public int offset = 0;

    public static BookmarksFragment newInstance(Bundle args) {
        BookmarksFragment fragment = new BookmarksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_content_list;
    }

    @Override
    public Class<FeedViewModel> getViewModelClass() {
        return FeedViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new ViewModelFactory(requireActivity().getApplication(), getActivity(), getArguments());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        RecyclerView list = view.findViewById(R.id.rvList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new GlobalSearchAdapter(this, feeds);
        list.setAdapter(adapter);
        try {
            viewModel.getFeedItems().observe(getViewLifecycleOwner(), page -> {
                // A page for offset 0 replaces the rows, as on the first load or a refresh; any
                // other page is appended. For example, with 20 rows held the offset is 20 and the
                // next page lands after them.
                if (offset == 0) {
                    feeds.clear();
                }
                feeds.addAll(page);
                adapter.notifyItemsChanged();
            });
        } catch (Exception e) {
            handleException(e);
        }
        // Only stops the refresh spinner; the loading state is read from the view model under its
        // survey-status name.
        viewModel.getSurveyStatus().observe(getViewLifecycleOwner(), state -> {
            if (state == LoadingState2.LOADING_COMPLETED) {
                swipeRefresh.setRefreshing(false);
            }
        });
        viewModel.getBaseErrors().observe(getViewLifecycleOwner(), this::showError);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page only when a downward scroll has reached the very bottom and
                // the view model reports more to fetch.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && viewModel.hasMoreFeed()) {
                    // The current row count becomes the offset, so the observer appends the next
                    // page rather than clearing the list.
                    offset = feeds.size();
                    load();
                }
            }
        });
        load();
    }

    public void load() {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", offset);
        viewModel.loadFeed(params);
    }

    @Override
    public void onRefresh() {
        offset = 0;
        load();
    }

    @Override
    public void onItemClick(int type, Object model, int position) {
        // Action 8 carries a social feed post, which opens in its detail screen. Any other action
        // whose model is a Content opens that content, and all remaining taps are ignored.
        if (type == 8) {
            SocialFeedDataModel feed = (SocialFeedDataModel) model;
            screenOpener.openScreen(SocialFeedDetailFragment.newInstance(feed.getId(), feed), new ArrayList<Pair<View, String>>());
        } else if (model instanceof Content) {
            AppHelper.openContent(getActivity(), (Content) model, screenOpener);
        }
    }
}
