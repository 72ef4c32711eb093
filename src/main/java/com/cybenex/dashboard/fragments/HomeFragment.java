/*
 * Builds the home tab from two lists in one vertical RecyclerView, joined by a ConcatAdapter: a
 * header (the featured row, then milestone cards) and the paged unified feed. The menus sit in a
 * separate horizontal list. Each kind of data comes from its own HomeFragmentViewModel LiveData,
 * and each observer rewrites the matching list field and refreshes its adapter. The offset field
 * links paging and refresh: a request at offset 0 makes the arriving page replace the feed and be
 * written to the Room tab cache while online. Pull-to-refresh and reaching the bottom of the list
 * both go through loadFeed.
 */
package com.cybenex.dashboard.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybenex.R;
import com.cybenex.app.model.CacheTabsModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.viewmodels.HomeFragmentViewModel;
import com.cybenex.dashboard.viewmodels.HomeFragmentViewModelFactory;
import com.cybenex.room.AppDatabase;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import adapters.GlobalSearchAdapter;
import app.base.BaseFragment2;
import app.dao.CacheTabsDao;
import app.helpers.AppHelper;
import app.upload.LoadingState2;
import callbacks.FeaturedListener;
import callbacks.ItemClickListener;
import dashboard.adapters.ContentFeedAdapter;
import locale.LocaleHelper;

/**
 * The dashboard's home tab: the hub's menus in a row above the featured items, today's and upcoming
 * milestone cards and the unified feed, all loaded by HomeFragmentViewModel. A menu with sub menus
 * shows them in a popup (through MenuRefreshTask), any other menu opens its screen; a feed row opens
 * its post or content, a featured item its screen.
 */
public class HomeFragment extends BaseFragment2<HomeFragmentViewModel> implements ItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, FeaturedListener {

    /**
     * Read from the tab_position argument in onViewCreated.
     */
    public int tabPosition;
    public final ArrayList<AppMenu> menus = new ArrayList<>();
    public final ArrayList<UnifiedFeed> feeds = new ArrayList<>();
    /** Above the feed: the featured row (type 12, hidden while it has no items), then the milestone cards. */
    public final ArrayList<Content> header = new ArrayList<>();
    public LinearLayoutManager horizontalLayoutManager;
    public GlobalSearchAdapter feedAdapter;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Where the next feed request starts: 0 for a first load or a refresh, otherwise the number of
     * rows already shown.
     */
    public int offset = 0;
    /**
     * The last page object the feed event delivered, kept so the same object delivered again can
     * be spotted.
     */
    private Object shownFeedPage;

    /**
     * The position is stored under tab_position; onViewCreated reads it back and uses 0 when there
     * are no arguments.
     */
    public static HomeFragment newInstance(int position) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("tab_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public Class<HomeFragmentViewModel> getViewModelClass() {
        return HomeFragmentViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new HomeFragmentViewModelFactory(requireActivity().getApplication(), getActivity());
    }

    public LinearLayoutManager getHorizontalLayoutManager() {
        return horizontalLayoutManager;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabPosition = getArguments() != null ? getArguments().getInt("tab_position") : 0;
        // A new view always starts paging from the top, so the first page it receives replaces the
        // rows it had.
        offset = 0;
        RecyclerView menuList = view.findViewById(R.id.rvMenu);
        horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        menuList.setLayoutManager(horizontalLayoutManager);
        MenuAdapter menuAdapter = new MenuAdapter();
        menuList.setAdapter(menuAdapter);

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        RecyclerView feedList = view.findViewById(R.id.rvList);
        feedList.setLayoutManager(new LinearLayoutManager(getContext()));
        feedAdapter = new GlobalSearchAdapter(this, feeds);
        // The featured row is header item 0, created here with an empty list so the row exists
        // before the featured event fills it; milestone cards follow it.
        Content featuredRow = new Content();
        featuredRow.setType(12);
        featuredRow.setFeaturedItems(new ArrayList<>());
        header.clear();
        header.add(featuredRow);
        ContentFeedAdapter headerAdapter = new ContentFeedAdapter(this, null, header);
        headerAdapter.setViewPagerListener(this);
        // ContentFeedAdapter binds by the holder's view type, so the two adapters share their view types (which differ)
        feedList.setAdapter(new ConcatAdapter(new ConcatAdapter.Config.Builder().setIsolateViewTypes(false).build(), headerAdapter, feedAdapter));
        feedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Asks for the next page only when scrolling down has reached the bottom, the
                // model reports another page and no load is running. The offset becomes the number
                // of rows shown, for example 20 after a first page of 20 rows.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && viewModel.hasNextPage() && !viewModel.isFeedLoading()) {
                    offset = feeds.size();
                    loadFeed();
                }
            }
        });

        viewModel.getMenuEvent().observe(getViewLifecycleOwner(), list -> {
            menus.clear();
            if (list != null) {
                menus.addAll(list);
            }
            menuAdapter.notifyDataSetChanged();
        });
        try {
            viewModel.getFeedEvent().observe(getViewLifecycleOwner(), page -> {
                // Ignoring the same page object delivered again keeps it from being appended
                // twice.
                if (page != null && page == shownFeedPage) {
                    return;
                }
                shownFeedPage = page;
                // Offset 0 means a first page or a refresh, so the old rows are dropped before the
                // page is added.
                if (offset == 0) {
                    feeds.clear();
                }
                if (page != null) {
                    feeds.addAll(page);
                    // the first page, as it came online, is what the tab shows offline
                    if (offset == 0 && LocaleHelper.isOnline(getContext())) {
                        saveFeedCache(page);
                    }
                }
                feedAdapter.notifyItemsChanged();
            });
        } catch (Exception e) {
            reportGenericError(e);
        }
        viewModel.getLoadingEvent().observe(getViewLifecycleOwner(), state -> {
            // Only completion matters here: it stops the pull-to-refresh spinner.
            if (state == LoadingState2.LOADING_COMPLETED) {
                swipeRefresh.setRefreshing(false);
            }
        });
        viewModel.getFeedErrorEvent().observe(getViewLifecycleOwner(), error -> {
            // The spinner is also stopped on a feed error; otherwise it would keep turning after a
            // failed refresh.
            swipeRefresh.setRefreshing(false);
            showError(error);
        });
        viewModel.getMenuErrorEvent().observe(getViewLifecycleOwner(), this::showError);
        viewModel.getFeaturedEvent().observe(getViewLifecycleOwner(), items -> {
            featuredRow.setFeaturedItems(items);
            // featuredRow is the same object as header item 0, so only position 0 is rebound.
            headerAdapter.notifyItemChanged(0);
            // as the feed's first page: what came online is what the tab shows offline
            if (!items.isEmpty() && LocaleHelper.isOnline(getContext())) {
                // Stored as Gson JSON encoded by LocaleHelper; cacheTabs creates the cache row
                // first if there is none.
                cacheTabs().updateHomeFeatureFeeds(LocaleHelper.encode(new Gson().toJson(items)));
            }
        });
        viewModel.getFeaturedErrorEvent().observe(getViewLifecycleOwner(), this::showError);
        viewModel.getMilestoneEvent().observe(getViewLifecycleOwner(), milestones -> {
            // Everything after the featured row is removed, so each milestone event rebuilds the
            // cards instead of appending them. For example, a header of 4 (the featured row plus 3
            // cards) shrinks to 1 before the new cards are added.
            header.subList(1, header.size()).clear();
            for (MilestoneData milestone : milestones) {
                Content card = new Content();
                card.setMilestone(milestone);
                header.add(card);
            }
            headerAdapter.notifyDataSetChanged();
        });
        // Menus, featured items and the first feed page load separately, and each result arrives
        // through its own observer registered above.
        viewModel.loadMenus();
        viewModel.loadFeaturedItems(new HashMap<>());
        loadFeed();
    }

    /**
     * Sends the current offset as the only parameter; an exception thrown while starting the
     * request goes to the error handler instead of to the caller.
     */
    public void loadFeed() {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", offset);
        try {
            viewModel.loadFeed(params);
        } catch (Exception e) {
            reportGenericError(e);
        }
    }

    /**
     * HomeFragmentViewModel.getCachedFeedResponse decodes the page again.
     */
    public final void saveFeedCache(ArrayList<UnifiedFeed> page) {
        // The page is serialised with Gson and encoded by LocaleHelper before it is stored in the
        // home feeds column.
        cacheTabs().updateHomeUnifiedFeeds(LocaleHelper.encode(new Gson().toJson(page)));
    }

    /**
     * The Room cache of the tabs; an empty row is inserted first when the cache has none.
     */
    public final CacheTabsDao cacheTabs() {
        CacheTabsDao cacheTabsDao = AppDatabase.getInstance(requireContext()).cacheTabsDao();
        // Checking and then inserting means the update calls that follow always have a row to
        // write to.
        if (cacheTabsDao.getCacheTabs() == null) {
            cacheTabsDao.insertCacheTabs(new CacheTabsModel());
        }
        return cacheTabsDao;
    }

    @Override
    public void onRefresh() {
        // With the offset reset, the page that arrives replaces the feed and is cached again.
        offset = 0;
        viewModel.loadMenus();
        viewModel.loadFeaturedItems(new HashMap<>());
        loadFeed();
    }

    public void onMenuClick(int position, View view) {
        AppMenu menu = menus.get(position);
        // A null or empty sub menu list counts as a plain menu and opens its screen directly.
        if (menu.getSubmenus() != null && !menu.getSubmenus().isEmpty()) {
            try {
                // Every tap creates a new java.util.Timer, which runs the task on its own
                // background thread right away, since the delay is 0.
                new Timer().schedule(new MenuRefreshTask(this, position, menu, AppHelper.getAppStyle(getContext()), view), 0);
            } catch (Exception e) {
                reportGenericError(e);
            }
        } else {
            AppHelper.openMenu(getActivity(), screenOpener, menu, false);
        }
    }

    /**
     * Lists the sub menus under the anchor; picking one opens its screen.
     */
    public void showSubMenuFor(ArrayList<AppMenu> subMenus, AppStyle style, View anchor) {
        PopupMenu popup = new PopupMenu(requireContext(), anchor);
        for (int i = 0; i < subMenus.size(); i++) {
            // Each item's id is its index in subMenus, and the click handler uses that id to find
            // the menu again.
            popup.getMenu().add(Menu.NONE, i, i, subMenus.get(i).getTitle());
        }
        popup.setOnMenuItemClickListener(item -> {
            AppHelper.openMenu(getActivity(), screenOpener, subMenus.get(item.getItemId()), false);
            // Returning true marks the click as handled.
            return true;
        });
        popup.show();
    }

    public void reportGenericError(Exception e) {
        handleException(e);
    }

    @Override
    public void onItemClick(int type, Object model, int position) {
        // Type 8 rows carry a SocialFeedDataModel and open its detail screen. Other rows open only
        // when their model is a Content, and anything else is ignored.
        if (type == 8) {
            SocialFeedDataModel feed = (SocialFeedDataModel) model;
            screenOpener.openScreen(SocialFeedDetailFragment.newInstance(feed.getId(), feed), new ArrayList<>());
        } else if (model instanceof Content) {
            AppHelper.openContent(getActivity(), (Content) model, screenOpener);
        }
    }

    @Override
    public void onFeaturedClick(HEFeaturedItem item, int position) {
        AppHelper.openFeaturedItem(getActivity(), item, screenOpener);
    }

    @Override
    public void onMilestoneClick(MilestoneData milestoneData, int position) {
    }

    /**
     * Shows one text label per entry in the fragment's menus list; the menu observer refreshes it
     * in full.
     */
    public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView label = new TextView(parent.getContext());
            label.setPadding(32, 24, 32, 24);
            return new RecyclerView.ViewHolder(label) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(menus.get(position).getTitle());
            // The position is read when the label is tapped, so the index matches the current
            // menus list.
            holder.itemView.setOnClickListener(v -> onMenuClick(holder.getAdapterPosition(), v));
        }

        @Override
        public int getItemCount() {
            return menus.size();
        }
    }
}
