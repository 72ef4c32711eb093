/*
 * Shows search results in a RecyclerView and pages through them with an endless scroll listener. A
 * query change, a pull-to-refresh, a reload or a scroll to the end builds a request from the
 * current fields: product search when screenType is 3, global search otherwise. The view model
 * runs the request, and the feed observer writes the results into the shared feeds list and
 * notifies the adapter. Scrolling reports newly seen items to analytics, and a local broadcast
 * receiver patches matching items in place. setUpViews must run first, because it creates feeds,
 * the adapter, the listener and the observers that the other methods rely on.
 */
package com.cybenex.dashboard.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.GlobalSearchAdapter;
import analytics.AnalyticsViewModel;
import app.base.BaseFragment2;
import app.base.EndlessScrollListener;
import callbacks.ItemClickListener;
import com.cybenex.appactivitytrackor.models.ActivityTrackorSource;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.viewmodels.ProductSearchRequestModel;
import com.cybenex.dashboard.newmodels.GlobalSearchRequestModel;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.dashboard.viewmodels.GlobalSearchViewModel;
import com.cybenex.dashboard.viewmodels.GlobalSearchViewModelFactory;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import app.helpers.AppHelper;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.errors.DataException;
import app.errors.ErrorDisplayType;
import helpers.ContentNavigator;
import locale.LocaleHelper;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import permissions.PermissionHelper;
import app.comment.reply.SpecialContentFragment;
import app.upload.LoadingState2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The refresh callback comes from SwipeRefreshLayout, and adapter clicks arrive through
 * onItemClick with a numeric type that selects the target screen.
 */
public class PostsFragment extends BaseFragment2<GlobalSearchViewModel> implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, LocaleHelper.LocaleListener {

    public RecyclerView recyclerView;
    public GlobalSearchAdapter adapter;
    /**
     * Passed to the adapter in setUpViews and changed in place here, with each change followed by
     * adapter.notifyItemsChanged.
     */
    public ArrayList<UnifiedFeed> feeds;
    public LinearLayoutManager layoutManager;
    /**
     * Read from the arguments in onCreate, where -1 means "not given"; buildGlobalRequest turns -1
     * into null or leaves the field out.
     */
    public int tabId, tabFilterId, socialChannelId;
    public SwipeRefreshLayout swipeRefresh;
    public EndlessScrollListener scrollListener;
    /**
     * Zero-based page number sent in each request. Refresh, reload and query changes reset it to
     * 0, onLoadMore increments it, and observeFeeds empties the list when it is 0.
     */
    public int page = 0;
    /**
     * Null until onQueryChanged stores one, and onReload does nothing while it is null.
     */
    public String query;
    /**
     * 3 selects product search. -1, the argument default, leaves the type out of global requests.
     */
    public int screenType;
    /**
     * Defaults 1 and 0 come from onCreate, and only buildProductRequest sends these two.
     */
    public int sortFilter, postedBy;

    /**
     * Set by a type-3 click and reopened by onRequestResult.
     */
    public Content selectedContent;
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Set by onQueryChanged so that the next feed delivery empties feeds and restarts view
     * tracking from position 0.
     */
    public boolean resetPending;

    /**
     * The bundle becomes the arguments that onCreate reads, under keys such as "extra_tab_id" and
     * "extra_categories".
     */
    public static PostsFragment newInstance(Bundle bundle) {
        PostsFragment fragment = new PostsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    public AnalyticsViewModel analyticsViewModel;
    /**
     * Replaced in onCreate. An empty list means no category filter in the global request.
     */
    public ArrayList<Integer> categories = new ArrayList<>();


    /**
     * Both are exclusive end positions. Items in [0, loadedEnd) were already sent to trackViews,
     * so each position is reported at most once until loadedEnd goes back to 0.
     */
    public int visibleEnd = 0;
    public int loadedEnd = 0;

    @Override
    public void onPrepare() throws Exception {
    }

    @Override
    public void onCleanup() throws Exception {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the int fields keep Java's default 0 rather than the fallbacks below.
        if (getArguments() != null) {
            tabId = getArguments().getInt("extra_tab_id", -1);
            tabFilterId = getArguments().getInt("extra_tabFilter_id", -1);
            screenType = getArguments().getInt("type_to_open_screen", -1);
            sortFilter = getArguments().getInt("extra_sort_filter", 1);
            socialChannelId = getArguments().getInt("extra_social_channel_id", -1);
            postedBy = getArguments().getInt("extra_posted_by", 0);

            // The cast assumes the value was stored as an ArrayList of Integer; a missing key
            // yields null.
            categories = (ArrayList<Integer>) getArguments().getSerializable("extra_categories");
            if (categories == null) categories = new ArrayList<>();
        }

    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_global_search;
    }

    @Override
    public Class<GlobalSearchViewModel> getViewModelClass() {
        return GlobalSearchViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Needs an attached fragment, since both the application and the activity are read from
        // getActivity().
        return new GlobalSearchViewModelFactory(getActivity().getApplication(), getActivity());
    }


    /**
     * Returning false keeps the loading indicator, the reload path and pull-to-refresh active in
     * this class.
     */
    @Override
    public boolean isLoadingDisabled() {
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LocaleHelper.applyLocale(getActivity(), NewPreferenceHelper.getLocale(getActivity()));
        try {
            // The empty-search message is shown before any query is entered; onQueryChanged shows
            // the same message for short queries.
            showError(new DataException(getString(StringIds.error_empty_search_content), ErrorDisplayType.ERROR_VIEW));
            // Any failure during setup, including registering the observers, goes to
            // handleException, and rootView is still returned.
            setUpViews();
        } catch (Exception e) {
            handleException(e);
        }
        return rootView;
    }

    private void setUpViews() throws Exception {

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Unregistering first means a repeated onCreateView on the same fragment leaves a single
        // registration of the receiver.
        localBroadcastManager.unregisterReceiver(contentUpdateReceiver);
        localBroadcastManager.registerReceiver(contentUpdateReceiver, new IntentFilter("content_object_update_action"));
        swipeRefresh = rootView.findViewById(IdRes.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(IdRes.rvGlobalSearch);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        feeds = new ArrayList<>();
        adapter = new GlobalSearchAdapter(this, feeds);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), DrawableRes.divider_socialfeed_item));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setItemAnimator(null);
        // Scoped to this fragment, and used only to report viewed items.
        analyticsViewModel = new ViewModelProvider(this).get(AnalyticsViewModel.class);
        scrollListener =
                new EndlessScrollListener(layoutManager) {

                    @Override
                    public void onLoadMore() {
                        // Incremented before the request is built, so a listener at page 0 asks
                        // for page 1. resetPending stays false, so observeFeeds does not empty the
                        // list for this page.
                        page++;
                        recyclerView.getRecycledViewPool().clear();
                        // screenType 3 goes to product search, and every other type uses global
                        // search. onRefresh, onReload and onQueryChanged make the same
                        // split.
                        if (screenType == 3) {
                            viewModel.searchProducts(buildProductRequest());
                        } else {
                            viewModel.searchGlobal(buildGlobalRequest(), tabId, screenType);
                        }
                    }

                    @Override
                    public void onLeftTop() {
                        // Once the list leaves the top, pull-to-refresh is switched off, so a
                        // downward drag scrolls the list instead of refreshing it.
                        if (swipeRefresh != null) {
                            swipeRefresh.setEnabled(false);
                            swipeRefresh.setRefreshing(false);
                            swipeRefresh.setActivated(false);
                        }
                    }

                    @Override
                    public void onReachedTop() {
                        // isLoadingDisabled returns false here, so reaching the top always
                        // re-enables pull-to-refresh.
                        if (!PostsFragment.this.isLoadingDisabled()) {
                            if (swipeRefresh != null) {
                                swipeRefresh.setEnabled(true);
                                swipeRefresh.setActivated(true);

                            }
                        }

                        try{
                            // Reports the items up to the last visible row whenever the list
                            // returns to the top.
                            loadVisibleRange(layoutManager.findLastVisibleItemPosition());
                        }catch(Exception e) {
                            handleException(e);
                        }

                    }

                    @Override
                    public boolean hasMore() {
                        // Whether another page exists is decided only by the view model.
                        return viewModel.hasMore();
                    }

                    @Override
                    public void onScrollIdle() {
                        try {
                            // Collections.max throws on an empty collection, and the catch hands
                            // that to handleException.
                            loadVisibleRange(Collections.max(scrollListener.getLoadedPositions()));
                        } catch (Exception e) {
                            handleException(e);
                        }
                    }

                    @Override
                    public void onScrollDragging() {
                        try {
                            LocaleHelper.ensureLocale(getActivity());
                        } catch (Exception e) {
                            handleException(e);
                        }
                    }
                };

        recyclerView.addOnScrollListener(scrollListener);
        swipeRefresh.setOnRefreshListener(this);
        // Pull-to-refresh stays off until results arrive in observeFeeds or the list reaches the
        // top.
        swipeRefresh.setEnabled(false);
        applyRefreshColors();
        observeLoadState();
        observeFeeds();
        observeErrors();

    }


    /**
     * Example: last visible position 9 gives visibleEnd 10. With 12 feeds and loadedEnd 4, items 4
     * through 9 (six items) go to trackViews, tagged with the search source and the current query,
     * and loadedEnd becomes 10. If feeds holds fewer than visibleEnd items, nothing is reported
     * this time.
     */
    private void loadVisibleRange(int lastVisiblePosition) throws Exception {
        visibleEnd = lastVisiblePosition + 1;
        // The second test makes scrolling back up report nothing, because loadedEnd is already at
        // or past visibleEnd.
        if (feeds.size() >= visibleEnd && loadedEnd < visibleEnd) {
            List<UnifiedFeed> feedList = feeds.subList(loadedEnd, visibleEnd);
            loadedEnd = visibleEnd;
            analyticsViewModel.trackViews(feedList, ActivityTrackorSource.SEARCH.getValue(), query);
        }

    }

    /**
     * Colours come from the base class getters and are applied only when the swipe layout exists.
     */
    private void applyRefreshColors() throws Exception {

        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(getRefreshColors());
            swipeRefresh.setProgressBackgroundColorSchemeColor(getRefreshBackgroundColor());
        }
    }

    /**
     * Registered in setUpViews for "content_object_update_action" and unregistered in onDestroy.
     * Each missing int extra reads as -1, which matches neither action.
     */
    public BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is processed on the main thread, where feeds is modified, and the adapter
            // is refreshed in onComplete. An early return still completes, so the adapter is notified
            // anyway.
            Completable.fromAction(new Action() {
                        @Override
                        public void run() throws Exception {
                            try {
                                int action = intent.getIntExtra("extra_content_action", -1);
                                int contentId = intent.getIntExtra("extra_content_id", -1);
                                int commentCount = intent.getIntExtra("extra_content_comment_count", -1);
                                // Action 9 copies title, summary and thumbnail onto the first
                                // type-0 item with the same id. Action 16 passes the whole object
                                // to setContent for the first item of any type with that id.
                                // Any other action changes nothing.
                                if (action == 9) {
                                    if (feeds == null || feeds.isEmpty()) return;

                                    Content updatedContent = intent.getParcelableExtra("extra_content_item");

                                    for (UnifiedFeed feed : feeds) {
                                        // Only items with view type 0 are compared for action 9;
                                        // other view types are skipped even when their ids match.
                                        if (feed.getViewType() == 0) {
                                            Content content = feed.getContent();
                                            // A null extra never matches, so the loop runs without
                                            // changing anything.
                                            if (content != null && updatedContent != null
                                                    && updatedContent.getId() == content.getId()) {

                                                // Update content fields
                                                content.setTitle(updatedContent.getTitle());
                                                content.setDescription(updatedContent.getDescription());
                                                content.setImageUrl(updatedContent.getImageUrl());
                                                // Only the first matching item is updated; later
                                                // items with the same id keep their old fields.
                                                break;
                                            }
                                        }
                                    }
                                } else if (action == 16) {
                                    if (feeds == null || feeds.isEmpty()) return;
                                    Content updatedContent = intent.getParcelableExtra("extra_content_item");
                                    for (UnifiedFeed feed : feeds) {
                                        if (feed != null && feed.getContent() != null) {
                                            if (updatedContent != null && updatedContent.getId() == feed.getContent().getId()) {
                                                // setContent receives the activity along with the
                                                // new object.
                                                feed.setContent(updatedContent, getActivity());
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Exceptions in the action are handled here, so the Completable
                                // still completes and onError is not reached for them.
                                handleException(e);
                            }
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onComplete() {
                            // UI update must be on main thread

                            adapter.notifyItemsChanged();

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Reached only for errors thrown outside the try block in the action.
                            showError(e);
                        }
                    });
        }
    };

    private void observeFeeds() throws Exception {
        viewModel.getFeeds().observe(getViewLifecycleOwner(), new Observer<List<UnifiedFeed>>() {
            @Override
            public void onChanged(List<UnifiedFeed> feedDataModels) {
                // The reset happens here rather than in onQueryChanged, so old results stay on
                // screen until the new ones arrive.
                if (resetPending) {
                    resetPending = false;
                    loadedEnd = 0;
                    if (feeds != null) {
                        feeds.clear();
                    }
                }
                onLoadFinished();
                if (page == 0 && feeds != null) {
                    feeds.clear();
                }
                // Any delivery of results ends the refresh spinner and turns pull-to-refresh back
                // on.
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                    swipeRefresh.setEnabled(true);
                    swipeRefresh.setActivated(true);
                }
                adapter.clearItems();
                // Within this method, feeds is emptied first only on a pending reset or when page
                // is 0; on later pages the delivered items are added to what is already there.
                feeds.addAll(feedDataModels);
                adapter.notifyItemsChanged();
                // The loading footer is added only while the view model reports another page.
                if (viewModel.hasMore())
                    adapter.addLoadingFooter();
            }
        });
    }

    private void observeErrors() throws Exception {
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable error) {
                // swipeRefresh is assigned in setUpViews before this observer is registered. An
                // error turns pull-to-refresh off until the next successful delivery.
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(false);
                swipeRefresh.setActivated(false);
                showError(error);
                if (adapter != null) {
                    // isLoadingDisabled is false here, so current items stay visible beside the
                    // error.
                    if (isLoadingDisabled()) {
                        adapter.clearItems();
                    }
                }

            }
        });
    }

    private void observeLoadState() throws Exception {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                try {
                    handleLoadState(loadingState);
                } catch (Exception e) {
                    handleException(e);
                }

            }
        });
    }

    /**
     * A plain LOADING shows the base loader only when no pull-refresh spinner is running, so the
     * two indicators never show together. Survey states show and hide the loader without that
     * check, and every other state is ignored.
     */
    private void handleLoadState(LoadingState2 state) throws Exception {

        switch (state) {

            case LOADING:
                if (!swipeRefresh.isRefreshing() && !PostsFragment.this.isLoadingDisabled())
                    showLoading();
                break;

            case LOADING_COMPLETED:
                hideLoading();
                break;

            case SURVEY_LOADING:
                showLoading();
                break;

            case SURVEY_LOADING_COMPLETED:
                hideLoading();
                break;

            default:
                break;
        }
    }



    @Override
    public void onPermissionRequest() {
        // The fragment itself is handed over for the permission check.
        PermissionHelper.checkPermissions(this);
    }

    @Override
    public void onPermissionCancel() {
    }

    @Override
    public void onRefresh() {
        // Requests the first page again, and observeFeeds then replaces the list because page is
        // 0.
        page = 0;
        if (screenType == 3) {
            viewModel.searchProducts(buildProductRequest());
        } else {
            viewModel.searchGlobal(buildGlobalRequest(), tabId, screenType);
        }
    }

    @Override
    public void onReload() {
        if (PostsFragment.this.isLoadingDisabled()) return;

        // The second test holds only when the first does, so any non-blank query passes and the
        // first page is requested again.
        if (query != null && (!TextUtils.isEmpty(query.trim()) || query.trim().length() > 2)) {
            page = 0;
            if (screenType == 3) {
                viewModel.searchProducts(buildProductRequest());
            } else {
                viewModel.searchGlobal(buildGlobalRequest(), tabId, screenType);
            }
        }
    }


    /**
     * Page size is fixed at 10 for products. The global request sets no page size.
     */
    public final ProductSearchRequestModel buildProductRequest() {

        ProductSearchRequestModel request = new ProductSearchRequestModel();
        request.setSearchText(query);
        request.setPageNumber(page);
        request.setPageSize(10);
        request.setType(screenType);
        request.setSortFilter(sortFilter);
        request.setPostedBy(postedBy);
        return request;
    }

    public final GlobalSearchRequestModel buildGlobalRequest() {
        GlobalSearchRequestModel request = new GlobalSearchRequestModel();
        request.setSearchText(query);
        request.setPageNumber(page);
        // For the content tab with the feature enabled, the early return sends only the text and
        // page, skipping tab, filter, type, social channel and categories.
        if (tabId == AppHelper.FeedSection.CONTENT.getValue() && LocaleHelper.isFeatureEnabled(getContext())) {
            return request;
        } else {
            // The -1 "not given" value is sent as null instead of a number.
            if (tabId != -1)
                request.setTabId(tabId);
            else
                request.setTabId(null);

            if (tabFilterId != -1)
                request.setTabFilterId(tabFilterId);
            else
                request.setTabFilterId(null);
        }
        if (screenType != -1) {
            request.setType(screenType);
            // A social channel is added only for the social content kind, and only when one was
            // given.
            if (screenType == DeepLinkHelper.ContentKind.SOCIAL.getValue()) {
                if (socialChannelId != -1)
                    request.setSocialChannelId(socialChannelId);
            }
        }
        // Categories are added only when at least one is present.
        if (categories != null && !categories.isEmpty())
            request.setCategories(categories);

        return request;
    }


    public void onQueryChanged(String query) {

        try {

            // A trimmed query shorter than 2 characters clears the results and shows the
            // empty-search message without sending a request. A null query throws at trim and ends
            // in handleException.
            if (TextUtils.isEmpty(query.trim()) || query.trim().length() < 2) {
                feeds.clear();
                this.query = query;
                adapter.notifyItemsChanged();
                showError(new DataException(getString(StringIds.error_empty_search_content), ErrorDisplayType.ERROR_VIEW));
                return;
            } else if (query.trim().length() >= 2) {
                // The list is not emptied now. The flag makes observeFeeds empty it when the new
                // results arrive, and it also resets loadedEnd.
                resetPending = true;
                this.query = query;
                page = 0;
                if (screenType == 3) {
                    viewModel.searchProducts(buildProductRequest());
                } else {
                    viewModel.searchGlobal(buildGlobalRequest(), tabId, screenType);
                }
            }
        } catch (Exception e) {
            handleException(e);
        }

    }


    @Override
    public void onEmptyAction() {
    }

    @Override
    public void onRequestResult(int requestCode) {
        // Reopens the content kept by the last type-3 click. If no such click happened,
        // selectedContent is still null.
        if (requestCode == 3) {
            try {
                ContentNavigator.openDetails(getContext(), selectedContent);
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * The type fixes both the cast of object and the target: 8 social feed detail, 0 content, 16
     * user profile by Integer id, 3 content details, 9 survey load. Other types do nothing. A
     * wrong object type throws ClassCastException, which is only caught and printed for types 8
     * and 0.
     */
    @Override
    public void onItemClick(int type, Object object, int position) {
        if (type == 8) {
            try {
                SocialFeedDataModel dataModel = (SocialFeedDataModel) object;
                ArrayList<Pair<View, String>> toolbarElements = new ArrayList<>();
                // The empty list means no shared elements for the screen transition.
                screenOpener.openScreen(SocialFeedDetailFragment.newInstance(getActivity(), dataModel, dataModel.getId(), position, false), toolbarElements);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 0) {
            try {
                Content content = (Content) object;
                ArrayList<Pair<View, String>> toolbarElements = new ArrayList<>();
                // Content type 7 opens in SpecialContentFragment, and every other content type goes
                // to AppHelper.openContent.
                if (content.getContentType() == 7) {
                    screenOpener.openScreen(SpecialContentFragment.newInstanceForContent(content), toolbarElements);
                } else {
                    AppHelper.openContent(getActivity(), content, screenOpener);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 16) {
            ArrayList<Pair<View, String>> toolbarElements = new ArrayList<>();
            // The Integer is unboxed as the profile id, so a null object throws
            // NullPointerException.
            screenOpener.openScreen(UserProfileFragment.newInstance(getActivity(),(Integer) object,false), toolbarElements);

        } else if (type == 3) {
            // The clicked content is kept so that onRequestResult can reopen it for request
            // code 3.
            selectedContent = (Content) object;
            try {
                ContentNavigator.openDetails(getContext(), selectedContent);
            } catch (Exception e) {
                handleException(e);
            }
        } else if (type == 9) {
            InteractionDetailsModel interaction = (InteractionDetailsModel) object;
            // Only the interaction id goes to the view model for the survey load.
            viewModel.loadSurveyById(interaction.getId());
        }
    }


    @Override
    public void onDestroy() {
        localBroadcastManager.unregisterReceiver(contentUpdateReceiver);  // Unregister the receiver
        super.onDestroy();
    }
}
