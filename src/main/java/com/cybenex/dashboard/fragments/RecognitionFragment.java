/*
 * Shows the recognition feed. RecognitionViewModel loads pages, which are merged into the contents
 * list that ContentFeedAdapter also holds, and a sort header and an empty-state error row are
 * inserted according to the mix of item types. Offline, the first page comes from an encoded JSON
 * copy in the Room database, and each online first page is written back there. Local broadcasts
 * patch likes, bookmarks, new posts and comment changes into the same list, while isUpdating keeps
 * this fragment from re-copying a like or bookmark change it broadcast itself. Poll requests sent
 * to the dashboard view model drive a new-items banner, and scroll callbacks load further pages,
 * toggle pull-to-refresh and report seen items to analytics.
 */
package com.cybenex.dashboard.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cybenex.app.model.CacheTabsModel;
import com.cybenex.appactivitytrackor.models.ActivityTrackorSource;
import com.cybenex.base.model.UserData;
import com.cybenex.content.activities.HEPostRecognition;
import com.cybenex.content.activities.NestedCommentsActivity;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.newmodels.PollRequestMileStone;
import com.cybenex.dashboard.newmodels.PollRequestRecognition;
import com.cybenex.dashboard.newmodels.PollResponse;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.dashboard.newmodels.StickyHeader;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.apppermissionmodels.HESearch;
import com.cybenex.dashboard.viewmodels.RecognitionViewModel;
import com.cybenex.dashboard.viewmodels.RecognitionViewModelFactory;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.Submission;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.room.AppDatabase;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.util.Utilities;

import dashboard.adapters.ContentFeedAdapter;

import analytics.AnalyticsViewModel;

import app.helpers.AppHelper;
import app.helpers.DrawableRes;
import app.helpers.LayoutIds;
import res.MenuIds;
import app.helpers.StringIds;
import app.helpers.IdRes;

import callbacks.ApprovalListCallbacks;

import app.base.BaseFragment2;
import app.base.EndlessScrollListener;

import app.cache.CacheFlags;

import ui.support.ClickGate;
import ui.support.DebouncedClickListener;

import app.comments.ContentViewModel2;

import app.dao.CacheTabsDao;

import androidx.recyclerview.widget.DividerItemDecoration;
import decoration.StickyHeaders;

import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.StorageException;
import app.errors.WrappedException;

import app.comment.reply.ContentDetailFragment;
import app.comment.reply.SpecialContentFragment;

import app.filter.EditCommentDialog;
import app.filter.SortFilterSheetFragment;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import callbacks.ContentListener;
import callbacks.FeaturedListener;
import callbacks.ItemClickListener;
import callbacks.RefreshListener;

import overlay.OverlayTip;
import overlay.OverlayTipHelper;

import androidx.core.util.Pair;

import app.upload.LoadingState2;

import theme.ThemeUtils;

import common.AppContext;
import utils.DateFormatter;
import locale.LocaleHelper;
import common.DateHelper;
import androidx.core.content.ContextCompat;

/**
 * The fragment is its own listener for the adapter, the sticky header, swipe refresh and the
 * sort/filter sheets, so those components call back into the methods below.
 */
public class RecognitionFragment extends BaseFragment2<RecognitionViewModel>
        implements ContentListener, ItemClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshListener, ApprovalListCallbacks, FeaturedListener {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public Toolbar toolbar;
    public FloatingActionButton addButton;
    public ImageView newPostsIcon;
    public TextView newPostsText;
    public LinearLayout newItemsLayout;
    /**
     * Built in bindViews around contents and built again in loadCachedContents when contents is
     * replaced, so that the adapter and the field refer to the same list.
     */
    public ContentFeedAdapter adapter;
    public LinearLayoutManager layoutManager;
    public LocalBroadcastManager localBroadcastManager;
    public DividerItemDecoration dividerDecoration;
    public EndlessScrollListener endlessScrollListener;
    public ContentViewModel2 contentViewModel;
    public AnalyticsViewModel analyticsViewModel;
    public Content selectedContent;
    /**
     * The list the adapter renders. The receivers, the content observer and the title step edit it
     * in place and then notify the adapter.
     */
    public ArrayList<Content> contents;
    /**
     * Template-based filter ids from the filter sheet, sent with every first-page load and every
     * later page request.
     */
    public ArrayList<Integer> filterTabIds;
    /**
     * Current sort and filter. loadSortOptions and loadFilterSorts pick defaults from the options
     * flagged selected, and applyFilters replaces them with non-null choices.
     */
    public Sort selectedSort, selectedFilter;
    /**
     * Templates last chosen in a sort/filter sheet. They are handed to each new sheet and compared
     * in onApply to decide whether to refresh.
     */
    public List<RecognitionTemplet> recognitionTemplets;
    /**
     * Search permission taken from the dashboard permissions. When it is set, onCreateOptionsMenu
     * shows the search item.
     */
    public HESearch searchFilter;
    /**
     * Kept so that opening one sheet can dismiss the other while its dialog is still showing.
     */
    public SortFilterSheetFragment sortsDialog, filtersDialog;

    /**
     * trackSeenContent sets this to the last visible position plus one, which is the exclusive end
     * of the range to report.
     */
    public int lastRequestedPosition = 0; // tracks requested content position
    /**
     * Start of the next unreported range. It only moves forward, so each position is sent to
     * analytics at most once.
     */
    public int lastReportedPosition = 0; // tracks last reported content position
    public int tabPosition; // stores the tab position
    /**
     * At 0, the next delivery replaces the list. onLoadMore increments it before fetching and
     * onRefresh resets it. Poll requests and the cache write happen only at 0.
     */
    public int pageIndex = 0; // page of data fetched
    /**
     * Set by onItemClick before a share request. It is true for action 23, which shares the item
     * with its link, and false for action 17, which shares title and link as text.
     */
    public boolean isSharing; // use for sharing content
    /**
     * Set by replaceContentAndNotify and cleared by contentUpdateReceiver for actions 9, 16 and 17.
     */
    public boolean isUpdating;

    /**
     * The tab position is stored in the arguments bundle so that it survives recreation; onCreate
     * reads it back.
     */
    public static RecognitionFragment newInstance(int tabPosition) {
        Bundle args = new Bundle();
        args.putInt("tab_position", tabPosition);
        RecognitionFragment fragment = new RecognitionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles only action 108, which redraws the toolbar with the edited user data. Any other
     * action, including a missing extra read as -1, is ignored.
     */
    public final BroadcastReceiver userEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // get the intent action
            int action = intent.getIntExtra("extra_user_edit_action", -1);
            // get the user object from the intent
            UserData userData = intent.getParcelableExtra("extra_user");

            switch (action) {
                case 108:
                    if (toolbar != null)
                        ThemeUtils.updateToolbarUser(RecognitionFragment.this, toolbar, getString(StringIds.recognition), tabPosition, userData);
                    break;
            }
        }
    };

    /**
     * Updates the comment count and list of the first item whose id matches, on the main thread,
     * then redraws the whole list. A missing content id defaults to -1 and a missing count to 0.
     */
    public BroadcastReceiver commentEditedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The update runs on the main thread through a Completable. Errors inside the action
            // are caught, so onComplete still follows and redraws every row; no position is
            // recorded.
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        int contentId = intent.getIntExtra("extra_content_id", -1);
                        int commentCount = intent.getIntExtra("extra_comment_count", 0);
                        ArrayList<Comment> commentList = intent.getParcelableArrayListExtra("extra_comment_list");
                        Utilities.debug("List CommentCount", String.valueOf(commentCount));
                        if (contents != null && !contents.isEmpty()) {
                            for (Content content : contents) {
                                if (content != null && contentId == content.getId()) {
                                    content.setCommentCount(commentCount);
                                    content.setComments(commentList);
                                    content.updateState();
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                    showError(e);
                }
            });
        }
    };

    /**
     * Replaces the comment whose id equals extra_main_comment_id inside each content whose id is
     * extra_content_id, and stores the new comment count. A missing count is stored as -1. The
     * break stops only the inner comment loop, so later contents with the same id are searched
     * too.
     */
    public BroadcastReceiver commentReplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        int contentId = intent.getIntExtra("extra_content_id", -1);
                        int mainCommentId = intent.getIntExtra("extra_main_comment_id", -1);
                        Comment mainComment = intent.getParcelableExtra("extra_main_comment");
                        int commentCount = intent.getIntExtra("extra_comment_count", -1);

                        if (contents != null && !contents.isEmpty()) {
                            for (int i = 0; i < contents.size(); i++) {
                                if (contents.get(i) != null) {
                                    if (contentId == contents.get(i).getId()) {
                                        // A matching content must have a non-null comment list
                                        // here; a null list throws, and the catch below handles
                                        // it.
                                        for (int j = 0; j < contents.get(i).getComments().size(); j++) {
                                            if (contents.get(i).getComments().get(j).getId() == mainCommentId) {
                                                ArrayList<Comment> comments = contents.get(i).getComments();
                                                // The list is changed in place with set, so
                                                // setComments below passes back the same list
                                                // object.
                                                comments.set(j, mainComment);
                                                contents.get(i).setCommentCount(commentCount);
                                                contents.get(i).setComments(comments);
                                                contents.get(i).updateState();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {
                    // No position is tracked, so the whole list is redrawn.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                    showError(e);
                }
            });
        }
    };

    /**
     * Applies a content change from a local broadcast in two steps on the main thread. The Action
     * edits contents and records the changed index in position; onComplete then notifies the
     * adapter for that index. Action 9 copies like state, 11 inserts a new post, 17 copies
     * bookmark state and 16 only clears isUpdating.
     */
    public BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final int action = intent.getIntExtra("extra_content_action", -1);
            intent.getIntExtra("extra_content_id", -1);
            intent.getIntExtra("extra_content_comment_count", -1);
            // A one-element array lets the inner Action record the matched index and onComplete
            // read it later, since anonymous classes can only capture effectively final locals. It
            // stays -1 when no item matches.
            final int[] position = new int[]{-1};

            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        switch (action) {
                            // Like update. When isUpdating is true, the broadcast came from this
                            // fragment's own replaceContentAndNotify, whose row was already
                            // replaced, so the copy is skipped and position stays -1. The flag is
                            // then cleared, but only when contents is non-empty.
                            case 9:
                                if (contents != null && !contents.isEmpty()) {
                                    Content content = intent.getParcelableExtra("extra_content_item");
                                    if (!isUpdating && content != null) {
                                        for (int i = 0; i < contents.size(); i++) {
                                            if (contents.get(i) != null) {
                                                if (content.getId() == contents.get(i).getId()) {
                                                    position[0] = i;
                                                    contents.get(i).setLiked(content.isLiked());
                                                    contents.get(i).setLikeCount(content.getLikeCount());
                                                    contents.get(i).setLikedUsers(content.getLikedUsers());
                                                    contents.get(i).setReactionType(content.getReactionType());
                                                    // prepare and updateState run after the copied
                                                    // fields are set, so they see the new like values.
                                                    contents.get(i).prepare(getActivity(), true);
                                                    contents.get(i).updateState();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    isUpdating = false;
                                }
                                break;

                            case 11: {
                                Content content = intent.getParcelableExtra("extra_content_item");

                                // a new post goes in front of the first post card among the leading items
                                if (contents != null && !contents.isEmpty()) {
                                    // Only the first five slots are checked. When none of them
                                    // holds a type 7 item, the content is not inserted. A null
                                    // list is replaced by a new list; a null or empty list then
                                    // holds only this content.
                                    if (contents.size() > 0 && contents.get(0).getType() == 7) {
                                        // Example: for types [3, 0, 7, 7], slots 0 and 1 fail and
                                        // slot 2 is type 7, so the new post goes to index 2 and
                                        // the former index-2 item moves to 3.
                                        contents.add(0, content);
                                    } else if (contents.size() > 1 && contents.get(1) != null && contents.get(1).getType() == 7) {
                                        contents.add(1, content);
                                    } else if (contents.size() > 2 && contents.get(2) != null && contents.get(2).getType() == 7) {
                                        contents.add(2, content);
                                    } else if (contents.size() > 3 && contents.get(3) != null && contents.get(3).getType() == 7) {
                                        contents.add(3, content);
                                    } else if (contents.size() > 4 && contents.get(4) != null && contents.get(4).getType() == 7) {
                                        contents.add(4, content);
                                    }
                                } else {
                                    if (contents == null)
                                        contents = new ArrayList<>();
                                    contents.add(0, content);
                                }
                                // indexOf gives the inserted index, or -1 when none of the first
                                // five slots was type 7. onComplete uses -1 to skip the redraw.
                                position[0] = contents.indexOf(content);
                                break;
                            }

                            // Bookmark update, with the same isUpdating rule as action 9. Only the
                            // bookmarked flag is copied before prepare and updateState.
                            case 17:
                                if (contents != null && !contents.isEmpty()) {
                                    Content content = intent.getParcelableExtra("extra_content_item");
                                    if (!isUpdating && content != null) {
                                        for (int i = 0; i < contents.size(); i++) {
                                            if (contents.get(i) != null && contents.get(i) != null) {
                                                if (content.getId() == contents.get(i).getId()) {
                                                    position[0] = i;
                                                    contents.get(i).setBookmarked(content.isBookmarked());
                                                    contents.get(i).prepare(getActivity(), true);
                                                    contents.get(i).updateState();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    isUpdating = false;
                                }
                                break;

                            // This action carries no list change here. It only clears the flag set
                            // by replaceContentAndNotify, and position stays -1, so onComplete
                            // does nothing.
                            case 16:
                                isUpdating = false;
                                break;
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {
                    try {
                        switch (action) {
                            case 11:
                                // A new post is redrawn only when it was inserted and the current
                                // sort is either absent or has an id other than 1. With sort id 1,
                                // no redraw is requested.
                                if (selectedSort == null || selectedSort != null && selectedSort.getId() != 1) {
                                    if (position[0] >= 0) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                break;

                            case 9:
                            case 17:
                            case 14:
                            case 15:
                            case 16:
                                // Actions 14 and 15 never set position in the first step. For
                                // them, as for an unmatched 9, 16 or 17, position is -1 and
                                // nothing is redrawn. A match redraws only that row, with the item
                                // as payload.
                                if (position[0] >= 0) {
                                    adapter.notifyItemChanged(position[0], contents.get(position[0]));
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    showError(e);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, tabPosition keeps its default of 0.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabPosition = getArguments().getInt("tab_position");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A failure during binding is handled and the view is still returned, so the screen
        // appears even if setup stopped partway.
        try {
            // because there is a menu in toolbar
            setHasOptionsMenu(true);
            bindViews();
            updateTheme();
        } catch (Exception e) {
            handleException(e);
        }
        return rootView;
    }

    @Override
    public Class<RecognitionViewModel> getViewModelClass() {
        return RecognitionViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory receives both the Application and the activity, so getActivity() must not be
        // null when the view model is requested.
        return new RecognitionViewModelFactory(getActivity().getApplication(), getActivity());
    }

    /**
     * Order matters here. Receivers are registered, the contents list and adapter are built, and
     * the sort and filter defaults are chosen before the first load sends them. Then observers and
     * listeners are attached.
     */
    private void bindViews() throws Exception {
        toolbar = rootView.findViewById(IdRes.app_bar);
        addButton = rootView.findViewById(IdRes.fbAdd);

        // register communication channels
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The four receivers registered here are unregistered in onDestroyView.
        localBroadcastManager.registerReceiver(contentUpdateReceiver, new IntentFilter("content_object_update_action"));
        localBroadcastManager.registerReceiver(commentEditedReceiver, new IntentFilter("action_comment_edited"));
        localBroadcastManager.registerReceiver(userEditReceiver, new IntentFilter("extra_user_edit_action"));
        localBroadcastManager.registerReceiver(commentReplyReceiver, new IntentFilter("action_comment_reply_update"));

        swipeRefreshLayout = rootView.findViewById(IdRes.swipeRefreshLayout);
        newPostsText = rootView.findViewById(IdRes.btnNewPostsAvailable);
        newItemsLayout = rootView.findViewById(IdRes.llNewItems);
        newPostsIcon = rootView.findViewById(IdRes.ivNewPostAvailable);
        // The adapter receives this same list object, so in-place edits of contents appear after a
        // notify.
        contents = new ArrayList<>();
        recyclerView = rootView.findViewById(IdRes.rvRecognition);
        adapter = new ContentFeedAdapter(this, this, contents);
        adapter.setClickListener(this);
        adapter.setViewPagerListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // With no item animator, the single-row notifyItemChanged calls from the receivers redraw
        // rows without a change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new StickyHeaders(recyclerView, adapter, this));
        // Both view models are scoped to this fragment and are reached through these fields by the
        // share observer and the scroll tracking.
        contentViewModel = new ViewModelProvider(this).get(ContentViewModel2.class);
        analyticsViewModel = new ViewModelProvider(this).get(AnalyticsViewModel.class);

        // prepare selected sort values
        loadFilterSorts();
        // Like the call above, this runs for its side effect of choosing selectedSort; the
        // returned list is discarded.
        loadSortOptions();

        // Offline, the cached copy is shown instead. That also sets CacheFlags.dirty, so
        // onConnectionRestored reloads later.
        if (LocaleHelper.isOnline(getContext())) {
            loadRecognitions();
        } else {
            loadCachedContents();
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        // Both clicks reach onClick below through a debounced wrapper.
        newItemsLayout.setOnClickListener(new DebouncedClickListener(this));
        addButton.setOnClickListener(new DebouncedClickListener(this));

        if (newItemsLayout != null) {
            // The new-items banner, its icon and its text take their colors from the theme.
            ThemeUtils.applyBackground(newItemsLayout, ThemeUtils.getPrimaryColor(getActivity()), ThemeUtils.getAccentColor(getActivity()), Utilities.dpToPx(2, getResources()));
            newPostsIcon.setColorFilter(ThemeUtils.getAccentColor(getActivity()));
            newPostsText.setTextColor(ThemeUtils.getAccentColor(getActivity()));
        }

        // Handles the toolbar's own menu clicks. Only the search item does anything, and every
        // click is reported as consumed by returning true.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == IdRes.action_search) {
                    ArrayList<Pair<View, String>> pairs = new ArrayList<>();
                    Bundle bundle = new Bundle();
                    // The search screen is told it was opened from the recognition section and,
                    // when a filter is chosen, which filter id was active.
                    bundle.putInt("extra_tab_id", AppHelper.FeedSection.RECOGNITION.getValue());
                    if (selectedFilter != null)
                        bundle.putInt("extra_tabFilter_id", selectedFilter.getId());
                    screenOpener.openScreen(SearchFragment2.newInstance(bundle), pairs);
                }
                return true;
            }
        });

        // The scroll listener drives paging, pull-to-refresh and seen-item tracking. It is kept in
        // a field because onScrollIdle reads its loaded positions.
        endlessScrollListener = createEndlessScrollListener(layoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);

        // setup toolbar title
        ThemeUtils.setupToolbar(this, toolbar, LocaleHelper.getDefaultTitle(getActivity()), tabPosition);

        // observe view changes
        observeViewState();
        observePermissions();
        observeContents();
        observeErrors();

        // The add button shows only when recognition is enabled and the user may post one.
        // Otherwise GONE removes it from layout.
        if (AppHelper.isRecognitionFeatureEnabled(getActivity()) && AppHelper.canPostRecognition(getActivity())) {
            ThemeUtils.prepareFab(this.addButton);
            this.addButton.setVisibility(View.VISIBLE);
        } else {
            this.addButton.setVisibility(View.GONE);
        }

        // observeExternalShare needs contentViewModel, which is created above.
        observeExternalShare();
        observePoll();
    }

    /**
     * Observes changes to the list of contents inside the view model.
     * Populates the adapter with the contents received and notifies the adapter
     * so it can make UI updates.
     */
    public final void observeContents() {
        viewModel.getContents().observe(getViewLifecycleOwner(), new Observer<List<Content>>() {
            @Override
            public void onChanged(List<Content> contentList) {
                try {
                    // When the only item is not a post (type 7), the list is centred in its
                    // parent.
                    if (contentList.size() == 1 && contentList.get(0).getType() != 7) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        recyclerView.setLayoutParams(params);
                    }
                    // Once data arrives, any earlier error row is removed.
                    if (!contentList.isEmpty()) {
                        cancelAdapterAnimation();
                    }
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // The loading footer is dropped before the list changes. It is added back
                    // below only when the device is online and more pages exist.
                    adapter.removeLoadingFooter();
                    // For later pages, the delivered items are appended. For page 0, the list is
                    // then cleared and refilled so it holds only this delivery, and
                    // prepareContentsWithTitle adds the header and empty-state rows.
                    contents.addAll(contentList);

                    if (pageIndex == 0) {
                        contents.clear();
                        contents.addAll(contentList);
                        prepareContentsWithTitle(contents);
                    }
                    if (LocaleHelper.isOnline(getContext()) && viewModel.getHasNext()) {
                        adapter.addLoadingFooter();
                    }
                    adapter.notifyDataSetChanged();
                    // Only the first page is cached, and only when online. The cached copy is the
                    // delivered list, not contents.
                    if (pageIndex < 1) {
                        if (LocaleHelper.isOnline(getContext())) {
                            saveContentsCache((ArrayList<Content>) contentList);
                        }
                    }
                    if (contents != null && !contents.isEmpty()) {
                        notifyContentsLoaded();
                    }

                    // Both poll requests act only when pageIndex is 0, so later pages do not send
                    // them again.
                    sendRecognitionPollRequest();
                    sendMilestonePollRequest();

                    // The divider is rebuilt for each first page. The last index of type 0 in the
                    // delivered list gets no divider offset. Example: types [7, 0, 7, 0] give
                    // index 3; with no type 0, the index stays 0.
                    if (pageIndex == 0) {
                        int emptyPosition = 0;
                        for (int i = 0; i < contentList.size(); i++) {
                            if (contentList.get(i).getType() == 0)
                                emptyPosition = i;
                        }
                        // The previous decoration is removed first so that dividers do not stack
                        // across refreshes.
                        if (dividerDecoration != null) {
                            recyclerView.removeItemDecoration(dividerDecoration);
                        }
                        final int emptyItemPosition = emptyPosition;
                        dividerDecoration = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL) {
                            @Override
                            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                if (parent.getChildAdapterPosition(view) == emptyItemPosition) {
                                    outRect.setEmpty();
                                } else {
                                    super.getItemOffsets(outRect, view, parent, state);
                                }
                            }
                        };
                        dividerDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), DrawableRes.divider_socialfeed_item));
                        recyclerView.addItemDecoration(dividerDecoration);
                    }

                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * On a load error, the refresh spinner stops. If the list is empty and no error row is shown
     * yet, a sort header is added to contents and an error row to the adapter. The milestone poll
     * request is still sent after a failure.
     */
    public final void observeErrors() {
        viewModel.getErrors().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // hide loading indicators
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // show errors
                if (!hasContent() && adapter != null && !adapter.isErrorShown()) {
                    adapter.setShowSticky(false);
                    try {
                        addSortHeader(0, contents);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    adapter.addErrorItem(throwable);
                }
                sendMilestonePollRequest();
            }
        });
    }

    /**
     * Each loading state from the view model goes to dispatchViewState; a failure while handling
     * it goes to handleException.
     */
    private void observeViewState() throws NullPointerException {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 state) {
                try {
                    dispatchViewState(state);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Maps view-model loading states to the base loading indicators and ignores any other state.
     */
    private void dispatchViewState(LoadingState2 state) throws Exception {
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
            default:
                break;
        }
    }

    /**
     * A share link from contentViewModel is applied to selectedContent, which onItemClick set
     * together with isSharing before the request. With isSharing true, the item itself is shared
     * with its url set; otherwise only the title and url are shared as text.
     */
    private void observeExternalShare() {
        contentViewModel.getExternalShareLiveData().observe(getViewLifecycleOwner(), new Observer<ExternalShare>() {
            @Override
            public void onChanged(ExternalShare externalShare) {
                try {
                    if (isSharing) {
                        selectedContent.setUrl(externalShare.getUrl());
                        AppHelper.shareItem(getActivity(), selectedContent);
                    } else {
                        AppHelper.shareText(getActivity(), selectedContent.getTitle() + " " + externalShare.getUrl());
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Only inside DashboardActivity. Each permissions update stores the search permission and
     * invalidates the options menu, so onCreateOptionsMenu runs again and shows or hides the
     * search item.
     */
    private void observePermissions() {
        if (getActivity() instanceof DashboardActivity) {
            if (((DashboardActivity) getActivity()).getDashboardViewModel() != null) {
                ((DashboardActivity) getActivity()).getDashboardViewModel().getPermissions().observe(getViewLifecycleOwner(), new Observer<AppPermissions>() {
                    @Override
                    public void onChanged(AppPermissions appPermissions) {
                        if (appPermissions != null) {
                            try {
                                searchFilter = appPermissions.getSearch();
                                if (getActivity() != null) {
                                    ((DashboardActivity) getActivity()).invalidateOptionsMenu();
                                }
                            } catch (Exception e) {
                                handleException(e);
                            }
                        }
                    }
                });
            }
        }
    }

    private void observePoll() {
        Utilities.debug("observePoll", "RecognitionFragment initialized");
        if (getActivity() != null && getActivity() instanceof DashboardActivity) {
            Utilities.debug("observePoll", "RecognitionFragment");
            final DashboardActivity activity = (DashboardActivity) getActivity();
            // Observed with the view lifecycle owner, so updates arrive only while this
            // fragment's view exists. A milestone poll with
            // new items takes precedence and clears the poll request. Both paths badge tab 3 and
            // show the banner.
            activity.getDashboardViewModel().getPollResponse().observe(getViewLifecycleOwner(), new Observer<PollResponse>() {
                @Override
                public void onChanged(PollResponse pollResponse) {
                    // A milestone poll counts only when it reports new items. The recognition poll
                    // counts for new items or for changes.
                    if (pollResponse.getMilestonePoll() != null && pollResponse.getMilestonePoll().isNewItems()) {
                        activity.setTabBadge(3, true);
                        activity.getDashboardViewModel().setPollRequestRecognition(null);
                        showPollingBanner(pollResponse);
                    } else if (pollResponse.getRecognitionPoll() != null && (pollResponse.getRecognitionPoll().isNewItems() || pollResponse.getRecognitionPoll().hasChanges())) {
                        activity.setTabBadge(3, true);
                        showNewItemsBanner(pollResponse);
                    }
                }
            });
        }
    }

    /**
     * Builds the recognition poll from the view model's recognition ids, the current sort id when
     * one is chosen, and the formatted cursor date, then hands it to the dashboard view model and
     * starts polling. It runs only on the first page, only when the recognition tab is enabled,
     * and only inside DashboardActivity.
     */
    public final void sendRecognitionPollRequest() {
        try {
            if (pageIndex == 0 && AppHelper.isRecognitionTabEnabled(getContext())) {
                PollRequestRecognition pollRequest = new PollRequestRecognition();
                pollRequest.setFilter(viewModel.getRecognitionIds());
                if (selectedSort != null) {
                    pollRequest.setSortId(selectedSort.getId());
                }
                pollRequest.setDate(DateFormatter.format(viewModel.getCursor()));
                if (getActivity() != null && getActivity() instanceof DashboardActivity) {
                    final DashboardActivity activity = (DashboardActivity) getActivity();
                    activity.getDashboardViewModel().setPollRequestRecognition(pollRequest);
                    activity.getDashboardViewModel().startPolling();
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * On the first page, when milestone polling is enabled, registers an enabled milestone poll
     * request with the dashboard view model. Unlike the recognition request, it does not call
     * startPolling itself.
     */
    public final void sendMilestonePollRequest() {
        try {
            if (pageIndex == 0 && AppHelper.isMilestonePollEnabled(getContext())) {
                PollRequestMileStone pollRequestMileStone = new PollRequestMileStone();
                pollRequestMileStone.setEnabled(true);
                if (getActivity() != null && getActivity() instanceof DashboardActivity) {
                    DashboardActivity activity = (DashboardActivity) getActivity();
                    activity.getDashboardViewModel().setPollRequestMileStone(pollRequestMileStone);
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_recognition;
    }

    /**
     * setup basic theme colors for the widgets in the fragment.
     */
    @Override
    public void updateTheme() {
        try {
            if (toolbar != null) {
                ThemeUtils.setupToolbar(this, toolbar, "", tabPosition);
            }

            if (swipeRefreshLayout != null) {
                // The spinner uses the accent color on the theme background color.
                swipeRefreshLayout.setColorSchemeColors(getAccentColor());
                swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getThemeBackgroundColor());
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Both branches show the same refresh text; only the icon differs. It is ic_polling_up when
     * the milestone poll reports new items with a count above zero, and the refresh icon
     * otherwise. bringToFront keeps the banner above the list.
     */
    public final void showPollingBanner(PollResponse pollResponse) {
        try {
            String text;
            if (pollResponse.getMilestonePoll() != null && pollResponse.getMilestonePoll().isNewItems() && pollResponse.getMilestonePoll().getCount() > 0) {
                newPostsIcon.setImageResource(DrawableRes.ic_polling_up);
                text = getResources().getString(StringIds.refresh_txt);
            } else {
                newPostsIcon.setImageResource(DrawableRes.ic_refresh_icon);
                text = getResources().getString(StringIds.refresh_txt);
            }
            text = text.trim();
            newPostsText.setText(text);
            newItemsLayout.setVisibility(View.VISIBLE);
            newItemsLayout.bringToFront();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Shows the banner with the refresh text and leaves the icon as it was last set.
     */
    private void showNewItemsBanner(PollResponse pollResponse) {
        try {
            String text = getResources().getString(StringIds.refresh_txt).trim();
            newPostsText.setText(text);
            newItemsLayout.setVisibility(View.VISIBLE);
            newItemsLayout.bringToFront();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Tapping the banner hides it and refreshes. The add button opens the post screen only while
     * no refresh is running.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == newItemsLayout) {
            newItemsLayout.setVisibility(View.GONE);
            onRefresh();
        } else if (view == addButton) {
            try {
                if (getActivity() != null) {
                    if (!swipeRefreshLayout.isRefreshing()) {
                        Intent intent = new Intent(getActivity(), HEPostRecognition.class);
                        getActivity().startActivity(intent);
                    }
                }
            } catch (Exception ex) {
                handleException(ex);
            }
        }
    }

    /**
     * Shows the add-button tip only while the overlay_submit_recognition preference is false. The
     * dismiss callback does nothing.
     */
    private void showRecognitionOverlay() {
        ArrayList<OverlayTip> tips = new ArrayList<>();
        if (!NewPreferenceHelper.getBoolean(getActivity(), "overlay_submit_recognition")) {
            tips.add(createRecognitionOverlay());
        }
        if (!tips.isEmpty()) {
            OverlayTipHelper.show(getActivity(), tips, IdRes.targetLayoutRecognition, IdRes.btnSkipRecognition, new OverlayTipHelper.DismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    /**
     * The tip's key is the same preference name that showRecognitionOverlay checks, and its target
     * is the add button.
     */
    public final OverlayTip createRecognitionOverlay() {
        OverlayTip overlayTip = new OverlayTip();
        overlayTip.setTitle(getResources().getString(StringIds.overlay_submit_recognition_title));
        overlayTip.setMessage(getResources().getString(StringIds.overlay_submit_recognition_msg));
        overlayTip.setKey("overlay_submit_recognition");
        overlayTip.setShown(NewPreferenceHelper.getBoolean(getActivity(), "overlay_submit_recognition"));
        overlayTip.setTargetView(addButton);
        return overlayTip;
    }

    /**
     * Starts over from page 0. It clears contents and redraws so that old rows disappear at once,
     * reloads, hides the banner and clears the badge on dashboard tab 3. Offline, it only stops
     * the spinner and keeps the current list.
     */
    @Override
    public void onRefresh() {
        try {
            if (LocaleHelper.isOnline(getContext())) {
                cancelAdapterAnimation();
                pageIndex = 0;
                contents.clear();
                adapter.notifyDataSetChanged();
                loadRecognitions();
                newItemsLayout.setVisibility(View.GONE);
                if (getActivity() instanceof DashboardActivity) {
                    ((DashboardActivity) getActivity()).setTabBadge(3, false);
                }
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Dispatches adapter actions by number. The item is a Content for most actions, an Integer
     * user id for 16, and an error for 26. A mismatched cast throws ClassCastException, which the
     * outer catch handles.
     */
    @Override
    public void onItemClick(int action, final Object item, int position) {
        try {
            ArrayList<Pair<View, String>> pairs = new ArrayList<>();
            if (action == 0) {
                Content content = (Content) item;
                if (content.getType() == 7) {
                    // Action 0 opens only posts (type 7); other item types do nothing.
                    screenOpener.openScreen(SpecialContentFragment.newInstanceForContent(content), pairs);
                }
            } else if (action == 1) {
                // Actions 1 and 29 both replace the row and broadcast action 9; only action 1
                // calls prepare first.
                Content content = (Content) item;
                content.prepare(getActivity(), true);
                replaceContent(position, content);
                replaceContentAndNotify(content, 9);
            } else if (action == 29) {
                try {
                    Content content = (Content) item;
                    replaceContent(position, content);
                    replaceContentAndNotify(content, 9);
                } catch (Exception e) {
                    handleException(e);
                }
            } else if (action == 26) {
                // Action 26 shows the error on the UI thread. Items that are not a
                // WrappedException are ignored.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (item instanceof WrappedException) {
                            showError((WrappedException) item);
                        }
                    }
                });
            } else if (action == 16) {
                Integer id = (Integer) item;
                screenOpener.openScreen(UserProfileFragment.newInstance(getActivity(), id, false), pairs);
            } else if (action == 17) {
                // A share request asks for a link. The result arrives in observeExternalShare,
                // which reads the selectedContent and isSharing set here.
                isSharing = false;
                selectedContent = (Content) item;
                contentViewModel.share(selectedContent.getId());
            } else if (action == 23) {
                isSharing = true;
                selectedContent = (Content) item;
                contentViewModel.share(selectedContent.getId());
            } else if (action == 18) {
                // Action 18 reloads through onReload, which calls onRefresh.
                onReload();
            } else if (action == 28 || action == 43) {
                // Both actions open the thread at the first comment of the item, so
                // getComments() must not be empty. The reply id is added only when that comment
                // has replies.
                Content content = (Content) item;
                Bundle bundle = new Bundle();
                bundle.putInt("content_id", content.getId());
                bundle.putInt("comment_id", content.getComments().get(0).getId());
                if (content.getComments().get(0).getReplies() != null && content.getComments().get(0).getReplies().size() > 0) {
                    bundle.putInt("reply_id", content.getComments().get(0).getReplies().get(0).getId());
                }
                // The avatar falls back from the author's profile image to the group image, then
                // the channel image, and finally an empty string.
                String postedUserImage = "";
                if (content.getAuthor() != null && !TextUtils.isEmpty(content.getAuthor().getProfileImage())) {
                    postedUserImage = content.getAuthor().getProfileImage();
                } else if (content.getGroup() != null && !TextUtils.isEmpty(content.getGroup().getImage())) {
                    postedUserImage = content.getGroup().getImage();
                } else if (content.getChannel() != null && !TextUtils.isEmpty(content.getChannel().getImage())) {
                    postedUserImage = content.getChannel().getImage();
                }
                bundle.putString("posted_user_image", postedUserImage);
                // Unlike the avatar, the name requires a non-null author.
                bundle.putString("posted_user_name", content.getAuthor().getFirstName() + " " + content.getAuthor().getLastName());
                bundle.putString("comment_title", content.getTitle());
                bundle.putBoolean("extra_can_comment", LocaleHelper.canComment(content));
                bundle.putBoolean("extra_can_view_comment", LocaleHelper.canViewComment(content));
                // 43 marks a reply to the parent comment; 28 opens the parent comment thread.
                bundle.putString("navigated_from", action == 43 ? "onReplyParentComment" : "parent_comment");
                bundle.putString("comment_text", content.getComments().get(0).getText());
                bundle.putInt("CONTENT_TYPE", content.getType());
                bundle.putParcelable("extra_main_comment", content.getComments().get(0));
                NestedCommentsActivity.start(getActivity(), bundle);
            } else if (action == 31) {
                // Action 31 edits the first comment of the item, passed as parent_comment.
                Content content = (Content) item;
                Bundle bundle = new Bundle();
                bundle.putInt("content_id", content.getId());
                bundle.putString("navigated_from", "parent_comment");
                bundle.putParcelable("parent_comment", content.getComments().get(0));
                bundle.putInt("CONTENT_TYPE", content.getType());
                EditCommentDialog.newInstance(bundle).show(getActivity().getSupportFragmentManager(), EditCommentDialog.class.getName());
            } else if (action == 32) {
                // Action 32 edits the first reply of the first comment, so that comment must have
                // at least one reply.
                Content content = (Content) item;
                Bundle bundle = new Bundle();
                bundle.putInt("content_id", content.getId());
                bundle.putString("navigated_from", "child_comment");
                bundle.putParcelable("parent_comment", content.getComments().get(0));
                bundle.putParcelable("child_comment", content.getComments().get(0).getReplies().get(0));
                bundle.putInt("CONTENT_TYPE", content.getType());
                EditCommentDialog.newInstance(bundle).show(getActivity().getSupportFragmentManager(), EditCommentDialog.class.getName());
            } else if (action == 30 || action == 33) {
                // Actions 30 and 33 open the thread at the first reply. The item itself is also
                // passed, comment_text comes from that reply, and 33 marks a reply to the child
                // comment.
                Content content = (Content) item;
                Bundle bundle = new Bundle();
                bundle.putInt("content_id", content.getId());
                bundle.putInt("comment_id", content.getComments().get(0).getId());
                bundle.putParcelable("extra_content", content);
                if (content.getComments().get(0).getReplies() != null && content.getComments().get(0).getReplies().size() > 0) {
                    bundle.putInt("reply_id", content.getComments().get(0).getReplies().get(0).getId());
                }
                bundle.putString("comment_title", content.getTitle());
                bundle.putBoolean("extra_can_comment", LocaleHelper.canComment(content));
                bundle.putBoolean("extra_can_view_comment", LocaleHelper.canViewComment(content));
                bundle.putString("navigated_from", action == 33 ? "onReplyChildComment" : "child_comment");
                bundle.putString("comment_text", content.getComments().get(0).getReplies().get(0).getText());
                bundle.putInt("CONTENT_TYPE", content.getType());
                NestedCommentsActivity.start(getActivity(), bundle);
            } else if (action == 4) {
                // Action 4 replaces the row and broadcasts 16, which in the receiver only clears
                // isUpdating.
                Content content = (Content) item;
                replaceContent(position, content);
                replaceContentAndNotify(content, 16);
            } else if (action == 40) {
                // Action 40 replaces the row and broadcasts 17, the bookmark update.
                Content content = (Content) item;
                updateContent(position, content);
                replaceContentAndNotify(content, 17);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onContentClick(Content content) {
        try {
            ArrayList<Pair<View, String>> pairs = new ArrayList<>();
            // Opens the posts screen with an empty bundle; the clicked content is not passed.
            screenOpener.openScreen(PostsFragment.newInstance(new Bundle()), pairs);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onMilestoneOpen(Content content) {
        try {
            ArrayList<Pair<View, String>> pairs = new ArrayList<>();
            content.getMilestone().setSource(DeepLinkHelper.Source.ALL.getValue());
            content.getMilestone().setOffset(0);
            content.getMilestone().setLimit(0);
            screenOpener.openScreen(MilestoneFeedFragment.newInstanceForMilestone(content.getMilestone()), pairs);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onMilestoneClick(MilestoneData milestoneData, int position) {

    }

    /**
     * Broadcasts the change to every receiver of content_object_update_action. isUpdating is set
     * first because LocalBroadcastManager.sendBroadcast delivers later on the main thread. When
     * this fragment's own receiver runs, the flag is still true, so actions 9 and 17 skip
     * re-copying into a row that replaceContent already updated and then reset the flag.
     */
    private void replaceContentAndNotify(Content content, int action) {
        try {
            isUpdating = true;
            Intent intent = new Intent("content_object_update_action");
            intent.setClass(requireActivity(), RecognitionFragment.class);
            intent.putExtra("extra_content_item", content);
            intent.putExtra("extra_content_action", action);
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Swaps the row at position and redraws it with the item as payload. position must be a valid
     * index into contents, or set throws.
     */
    public void replaceContent(int position, Content content) throws Exception {
        contents.set(position, content);
        adapter.notifyItemChanged(position, contents.get(position));
    }

    /**
     * Same steps as replaceContent; onItemClick uses it for action 40.
     */
    public void updateContent(int position, Content content) throws Exception {
        contents.set(position, content);
        adapter.notifyItemChanged(position, contents.get(position));
    }

    /**
     * Ignored while overlay tips are showing. Types 9, 10 and 11 open a survey built from the
     * featured item, with media copied when present. Type 7 opens the special content screen, and
     * every other type opens content detail.
     */
    @Override
    public void onFeaturedClick(HEFeaturedItem featuredItem, int position) {
        try {
            if (!OverlayTipHelper.tipsShowing) {
                ArrayList<Pair<View, String>> pairs = new ArrayList<>();
                if (featuredItem.getType() == 9
                        || featuredItem.getType() == 10
                        || featuredItem.getType() == 11) {
                    InteractionDetailsModel detailsModel = new InteractionDetailsModel();
                    detailsModel.setId(featuredItem.getId());
                    detailsModel.setTitle(featuredItem.getTitle());
                    detailsModel.setType(featuredItem.getType());
                    Submission submission = new Submission();
                    submission.setData(featuredItem.getSubmissionText());
                    detailsModel.setSubmission(submission);
                    if (featuredItem.getMedia() != null) {
                        MediaData mediaData = new MediaData();
                        mediaData.setUrl(featuredItem.getMedia().getUrl());
                        mediaData.setThumbnail(featuredItem.getMedia().getThumb());
                        detailsModel.setMedia(mediaData);
                    }
                    detailsModel.notifyChanged();
                    detailsModel.setOrigin(ActivityTrackorSource.FEED.getValue());
                    detailsModel.setReference("");
                    AppHelper.openSurvey(getActivity(), detailsModel);
                } else if (featuredItem.getType() == 7) {
                    screenOpener.openScreen(SpecialContentFragment.createForItem(
                            featuredItem.getId(),
                            featuredItem.getType(), featuredItem), pairs);
                } else {
                    screenOpener.openScreen(ContentDetailFragment.newInstance(featuredItem.getId(), featuredItem.getType()), pairs);
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onPageSelected(int tabPosition) {

    }

    /**
     * When the fragment becomes visible, it shows the add-button tip if due and rebuilds the
     * toolbar menu if it has no visible items. It also records today as milestone_visited_date and
     * sets the window not to resize for the keyboard and to keep it hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            if (hidden) {
                hasPosts();
            } else {
                showRecognitionOverlay();
                hasPosts();
                if (getActivity() != null) {
                    if (this.toolbar != null) {
                        // The menu is checked for null before hasVisibleItems. An empty menu is
                        // refilled by calling onCreateOptionsMenu directly.
                        if (this.toolbar.getMenu() == null ||
                                (toolbar.getMenu() != null &&
                                        !toolbar.getMenu().hasVisibleItems())) {
                            try {
                                getActivity().invalidateOptionsMenu();
                                onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
                            } catch (Exception e) {
                                handleException(e);
                            }
                        }
                    }
                }
                NewPreferenceHelper.putString(AppContext.getContext(), "milestone_visited_date", DateHelper.getToday());
            }

            if (!hidden) {
                try {
                    requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onEmpty() {

    }

    public void onClose() {

    }

    /**
     * Opens the filter sheet only when sort options exist. More than one filter option is passed
     * as is. Otherwise a single selected All filter with id -1 is passed, which the load calls
     * later send as no filter. An open sort sheet is dismissed so that only one sheet shows.
     */
    @Override
    public void onFilterClicked() {
        if (loadSortOptions() != null && loadSortOptions().size() > 0) {
            Bundle bundle = new Bundle();
            if (loadFilterSorts() != null && loadFilterSorts().size() > 1) {
                bundle.putParcelableArrayList("extra_filters", loadFilterSorts());
            } else {
                Sort sort = new Sort();
                sort.setLabel("All");
                sort.setSelected(true);
                sort.setId(-1);
                ArrayList<Sort> tempList = new ArrayList<>();
                tempList.add(sort);
                bundle.putParcelableArrayList("extra_filters", tempList);
            }
            filtersDialog = SortFilterSheetFragment.newInstance(bundle);
            filtersDialog.setRecognitionData(this, recognitionTemplets);
            filtersDialog.show(getActivity().getSupportFragmentManager(), SortFilterSheetFragment.class.getName());

            if (sortsDialog != null && sortsDialog.getDialog() != null) {
                try {
                    sortsDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onReload() {
        onRefresh();
    }

    public void onActionItem(int action, Object item, int position) {

    }

    /**
     * Opens the sort sheet when more than one sort option exists and dismisses an open filter
     * sheet. With a single option, nothing opens.
     */
    @Override
    public void onRetry() {
        if (loadSortOptions() != null && loadSortOptions().size() > 1) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("extra_sorts", loadSortOptions());
            sortsDialog = SortFilterSheetFragment.newInstance(bundle);
            sortsDialog.setRecognitionData(this, recognitionTemplets);
            sortsDialog.show(getActivity().getSupportFragmentManager(), SortFilterSheetFragment.class.getName());

            if (filtersDialog != null && filtersDialog.getDialog() != null) {
                try {
                    filtersDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFilterApplied(Sort sort, Sort filter) {

    }

    /**
     * True only when contents exists and is not empty.
     */
    @Override
    public boolean hasContent() {
        try {
            if (contents != null) {
                return contents == null || !contents.isEmpty();
            }
            return false;
        } catch (Exception e) {
            handleException(e);
        }
        return false;
    }

    @Override
    public void onFilterSubmitted(Sort sort, Sort filter, boolean isSort, int position) {

    }

    /**
     * Cancels outstanding view-model requests first, keeps the current sort or filter when null is
     * passed, and reloads from page 0.
     */
    public final void applyFilters(Sort filter, Sort sort) {
        viewModel.disposeRequests();
        if (sort != null)
            this.selectedSort = sort;
        if (filter != null)
            this.selectedFilter = filter;
        onRefresh();
    }

    /**
     * Offline, only a connection toast is shown. Online, the templates and tab ids are stored. The
     * feed refreshes when the template list went from non-empty to empty, or when both the old and
     * new sort, or filter, are set with different ids. Otherwise it refreshes unless the new
     * template list is empty. Example: old templates [] and new [] with an unchanged sort do
     * nothing.
     */
    @Override
    public void onApply(Sort filter, Sort sort, ArrayList<Integer> filterTabIds, List<RecognitionTemplet> recognitionTemplets) {
        if (LocaleHelper.isOnline(getContext())) {
            if (this.recognitionTemplets != null && recognitionTemplets != null &&
                    this.recognitionTemplets.size() > 0 && recognitionTemplets.size() == 0) {
                this.recognitionTemplets = recognitionTemplets;
                this.filterTabIds = filterTabIds;
                Utilities.debug("onFilterApply", "Called");
                applyFilters(filter, sort);
            } else {
                this.recognitionTemplets = recognitionTemplets;
                Utilities.debug("onFilterApply", "Called");
                this.filterTabIds = filterTabIds;
                if ((this.selectedSort != null && sort != null && (this.selectedSort == null || this.selectedSort.getId() != sort.getId())) || (this.selectedFilter != null && filter != null && (this.selectedFilter == null || this.selectedFilter.getId() != filter.getId()))) {
                    applyFilters(filter, sort);
                } else if (this.recognitionTemplets != null && this.recognitionTemplets.isEmpty()) {
                    //do nothing
                } else
                    applyFilters(filter, sort);
            }
        } else {
            Toast.makeText(getContext(), getContext().getResources().getString(StringIds.connection_issue), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCommentAction(Comment comment, String action, Object object, int position) {

    }

    /**
     * Returns true when the first item carries at least one featured item. It returns false with
     * no adapter or an empty list.
     */
    private boolean hasPosts() {
        if (adapter != null) {
            if (contents != null && contents.size() > 0 && contents.get(0).getFeaturedItems() != null &&
                    contents.get(0).getFeaturedItems().size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing sort is sent as null. A filter with id -1 is also sent as null; onFilterClicked builds
     * such an "All" filter when fewer than two filters exist.
     */
    public final void loadRecognitions() {
        viewModel.loadRecognitions(pageIndex, (selectedSort != null ? selectedSort.getId() : null),
                (selectedFilter != null && selectedFilter.getId() != -1 ? selectedFilter.getId() : null),
                this.filterTabIds);
    }

    /**
     * Removes the adapter's error row if one is showing.
     */
    private void cancelAdapterAnimation() {
        if (adapter != null && adapter.isErrorShown()) {
            adapter.removeErrorItem();
        }
    }

    private EndlessScrollListener createEndlessScrollListener(final LinearLayoutManager manager) {
        return new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore() {
                // pageIndex moves forward before the request, so observeContents treats the result
                // as a later page and appends it.
                pageIndex++;
                viewModel.fetchRecognitions(pageIndex, (selectedSort != null ? selectedSort.getId() : null),
                        (selectedFilter != null && selectedFilter.getId() != -1 ? selectedFilter.getId() : null),
                        filterTabIds);
            }

            @Override
            public boolean hasMore() {
                // Paging stops once the view model reports no next page.
                return viewModel.getHasNext();
            }

            @Override
            public void onLeftTop() {
                // Once the list leaves the top, pull-to-refresh is disabled. A refresh already
                // running is left alone.
                if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setEnabled(false);
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setActivated(false);
                }
            }

            @Override
            public void onReachedTop() {
                try {
                    // Pull-to-refresh comes back at the top only when there is content. Items up
                    // to the last visible row are then reported as seen.
                    if (hasContent()) {
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnabled(true);
                            swipeRefreshLayout.setActivated(true);
                        }
                    }
                    trackSeenContent(manager.findLastVisibleItemPosition());
                } catch (Exception e) {
                    handleException(e);
                }
            }

            @Override
            public void onScrollIdle() {
                try {
                    if (manager.findFirstCompletelyVisibleItemPosition() <= 2 && manager.findFirstCompletelyVisibleItemPosition() != -1) {
                        hasPosts();
                    } else {
                        hasPosts();
                    }
                    // Reports items up to the highest loaded position as seen. An empty position
                    // collection makes Collections.max throw, and the catch only logs it.
                    if (hasContent()) {
                        trackSeenContent(Collections.max(endlessScrollListener.getLoadedPositions()));
                    }
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }

            @Override
            public void onScrollDragging() {

            }
        };
    }

    /**
     * When no filter is chosen yet, the first option flagged selected becomes the choice. After
     * that, only the option with the chosen id keeps a flag, copied from the chosen option; all
     * others are cleared. When no choice has been made, the second loop clears every flag.
     */
    private ArrayList<Sort> loadFilterSorts() {
        ArrayList<Sort> sorts = LocaleHelper.getFilterOptions(getActivity());
        if (sorts != null && !sorts.isEmpty()) {
            if (selectedFilter == null) {
                for (Sort e : sorts) {
                    if (e.isSelected()) {
                        this.selectedFilter = e;
                        break;
                    }
                }
            }
            for (Sort e : sorts) {
                if (this.selectedFilter != null && e.getId() == this.selectedFilter.getId()) {
                    e.setSelected(this.selectedFilter.isSelected());
                } else {
                    e.setSelected(false);
                }
            }
        }
        return sorts;
    }

    /**
     * Does for sort options what loadFilterSorts does for filters. A missing sort takes the first
     * option flagged selected, and then only the option with the chosen id keeps the chosen
     * option's flag.
     */
    private ArrayList<Sort> loadSortOptions() {
        ArrayList<Sort> sorts = LocaleHelper.getSortOptions(getActivity());
        if (sorts != null && !sorts.isEmpty()) {
            if (selectedSort == null) {
                for (Sort sort : sorts) {
                    if (sort.isSelected()) {
                        selectedSort = sort;
                        break;
                    }
                }
            }
            for (Sort sort : sorts) {
                if (sort.getId() == selectedSort.getId()) {
                    sort.setSelected(selectedSort.isSelected());
                } else {
                    sort.setSelected(false);
                }
            }
        }
        return sorts;
    }

    /**
     * Inserts a sticky header row of view type -1 at position. selectedSort is first rebound to
     * the matching instance from a fresh load of the options, carrying its flag over. The sort
     * title appears only with more than one option, and the filter text is the chosen filter's
     * label or filter_all. Nothing is added without options, without a chosen sort, or when the
     * sort header is disabled. A null list throws AppException.
     */
    public final void addSortHeader(int position, List<Content> contents) throws Exception {
        if (contents != null) {
            if (loadSortOptions() != null && loadSortOptions().size() > 0 && selectedSort != null) {
                for (Sort sort : loadSortOptions()) {
                    if (sort.getId() == selectedSort.getId()) {
                        sort.setSelected(selectedSort.isSelected());
                        selectedSort = sort;
                    }
                }
                Content content = new Content();
                content.setViewType(-1);
                StickyHeader header = new StickyHeader();
                header.setSortIcon(DrawableRes.ic_channel_sort_up);
                if (selectedSort != null && loadSortOptions().size() > 1) {
                    header.setSortTitle(selectedSort.getLabel());
                }
                if (selectedFilter != null) {
                    header.setFilterText(selectedFilter.getLabel());
                } else
                    header.setFilterText(getString(StringIds.filter_all));
                content.setStickyHeader(header);
                header.setVisibility(View.VISIBLE);
                header.setTopMargin(0);
                if (AppHelper.isSortHeaderEnabled(getActivity())) {
                    contents.add(position, content);
                }
            }

        } else
            throw new AppException("Contentlist is null");
    }

    /**
     * The error row has view type 18 and carries the throwable. position must lie between 0 and
     * the list size.
     */
    public final void addErrorItem(Throwable throwable, int position, List<Content> contents) {
        Content content = new Content();
        content.setViewType(18);
        content.setError(throwable);
        contents.add(position, content);
    }

    @Override
    public void onResume() {
        super.onResume();
        hasPosts();

    }

    @Override
    public void onPause() {
        super.onPause();
        hasPosts();

    }

    /**
     * A reload runs only after the cached copy was shown, which loadCachedContents marks through
     * CacheFlags.dirty.
     */
    @Override
    public void onConnectionRestored() throws Exception {
        super.onConnectionRestored();
        if (CacheFlags.dirty) {
            reloadContent();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The toolbar menu is cleared before inflating so that repeated calls do not stack items.
        // The search item then shows only once a search permission has been received.
        try {
            if (toolbar != null) {
                if (toolbar.getMenu() != null) {
                    toolbar.getMenu().clear();
                }
                toolbar.inflateMenu(MenuIds.menu_post_search);
                if (toolbar.getMenu() != null) {
                    if (this.searchFilter != null) {
                        setupSearchMenu(toolbar, this.searchFilter);
                    } else
                        setupDefaultMenu(toolbar.getMenu());
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The click runs through ClickGate's tryRun rather than directly, and the base handling
        // still runs afterwards.
        ClickGate.getInstance().tryRun(() -> onSearchMenuItemClick(item));
        return super.onOptionsItemSelected(item);
    }

    /**
     * Search opens with the recognition section id and, when one is chosen, the filter id. The
     * notification item opens notifications.
     */
    private void onSearchMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == IdRes.action_search) {
            ArrayList<Pair<View, String>> pairs = new ArrayList<>();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_tab_id", AppHelper.FeedSection.RECOGNITION.getValue());
            if (selectedFilter != null)
                bundle.putInt("extra_tabFilter_id", selectedFilter.getId());
            SearchFragment2 searchFragment = SearchFragment2.newInstance(bundle);
            screenOpener.openScreen(searchFragment, pairs);
        } else if (itemId == IdRes.action_notification) {
            ArrayList<Pair<View, String>> pairs = new ArrayList<>();
            new Bundle();
            NotificationsFragment notificationsFragment = NotificationsFragment.newInstance();
            screenOpener.openScreen(notificationsFragment, pairs);
        }
    }

    /**
     * prepareContentsWithTitle calls this on the main thread once the title is chosen.
     */
    public final void setToolbarTitle(String title) {
        ThemeUtils.setupToolbar(this, toolbar, title, tabPosition);
    }

    /**
     * Runs on the calling thread and inserts the sort header, plus an error row built from
     * empty_recognition when there is nothing of type 7 to show. The chosen title is then posted
     * to the toolbar on the main thread.
     */
    public final void prepareContentsWithTitle(final List<Content> contents) {
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                String title = LocaleHelper.getDefaultTitle(getActivity());
                String errorMessage = getActivity().getResources().getString(StringIds.empty_recognition);
                ErrorDisplayType displayType = ErrorDisplayType.ERROR_VIEW;
                String errorDescription = getActivity().getResources().getString(StringIds.no_data_description_common,
                        getActivity().getResources().getString(StringIds.recognitions));
                // One empty-state error is built up front and reused by every branch that adds an
                // error row.
                StorageException storageException = new StorageException(errorMessage, displayType, errorDescription);
                WrappedException wrappedException = new WrappedException(storageException, displayType);
                // A single non-post item: birthday, service and featured items get the header and
                // the error after them, with sticky headers off. Any other item gets the header at
                // 0 and the error at the end.
                if (contents.size() == 1) {
                    if (contents.get(0).getType() != 7) {
                        if (!TextUtils.isEmpty(contents.get(0).getCategory()) && contents.get(0).getCategory().equalsIgnoreCase("birthday")) {
                            title = LocaleHelper.getDefaultTitle(getActivity());
                            adapter.setShowSticky(false);
                            addSortHeader(contents.size(), contents);
                            addErrorItem(wrappedException, contents.size(), contents);
                        } else if (!TextUtils.isEmpty(contents.get(0).getCategory()) && contents.get(0).getCategory().equalsIgnoreCase("service")) {
                            title = LocaleHelper.getDefaultTitle(getActivity());
                            adapter.setShowSticky(false);
                            addSortHeader(contents.size(), contents);
                            addErrorItem(wrappedException, contents.size(), contents);
                        } else if (contents.get(0) != null && contents.get(0).getFeaturedItems() != null && contents.get(0).getFeaturedItems().size() > 0) {
                            adapter.setShowSticky(false);
                            addSortHeader(contents.size(), contents);
                            addErrorItem(wrappedException, contents.size(), contents);
                        } else {
                            addSortHeader(0, contents);
                            addErrorItem(wrappedException, contents.size(), contents);
                        }
                    } else {
                        // A single post gets the header at the top, sticky headers on, and no
                        // error row.
                        title = LocaleHelper.getDefaultTitle(getActivity());
                        adapter.setShowSticky(true);
                        addSortHeader(0, contents);
                    }
                } else if (contents.size() == 2) {
                    // For two items: with no post, the milestone title is used and the header and
                    // error go at the end. Two posts get the recognition title with the header
                    // first. A mix puts the header at index 1, so [non-post, post] becomes
                    // [non-post, header, post].
                    if (contents.get(0).getType() != 7 && contents.get(1).getType() != 7) {
                        title = getResources().getString(StringIds.milestone_title);
                        adapter.setShowSticky(true);
                        addSortHeader(contents.size(), contents);
                        addErrorItem(wrappedException, contents.size(), contents);
                    } else if (contents.get(0).getType() == 7 &&
                            contents.get(1).getType() == 7) {
                        title = getResources().getString(StringIds.recognition);
                        adapter.setShowSticky(true);
                        addSortHeader(0, contents);
                    } else {
                        title = getResources().getString(StringIds.milestone_recognition_title);
                        adapter.setShowSticky(true);
                        addSortHeader(1, contents);
                    }
                } else {
                    // An empty list or three or more items: the mixed title applies when the first
                    // item is not a post.
                    if (!contents.isEmpty() && contents.get(0).getType() != 7) {
                        title = getResources().getString(StringIds.milestone_recognition_title);
                        adapter.setShowSticky(true);
                    } else {
                        title = LocaleHelper.getDefaultTitle(getActivity());
                    }
                    // the sort header goes before the first post, or at the end when there is none
                    int headerPosition = -1;
                    int postPosition = -1;
                    // Example: types [3, 3, 7, 7] put the header at 2 and add no error row. [3, 3,
                    // 3] put the header at 3 and append an error row. An empty list gets no header
                    // but still gets the error row.
                    for (int i = 0; i < contents.size(); i++) {
                        if (contents.get(i).getType() == 7) {
                            headerPosition = i;
                            postPosition = i;
                            break;
                        }
                    }
                    if (headerPosition == -1) {
                        if (contents != null && contents.size() > 0) {
                            headerPosition = contents.size();
                        }
                    }
                    if (headerPosition > -1)
                        addSortHeader(headerPosition, contents);
                    if (postPosition == -1)
                        addErrorItem(wrappedException, contents.size(), contents);
                }
                return title;
            }
        };
        // Errors thrown in the callable, including AppException from addSortHeader on a null list,
        // reach showError on the main thread.
        Observable.fromCallable(callable)
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String title) {
                        setToolbarTitle(title);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shows the first page saved by saveContentsCache. The stored text is decoded and parsed as a
     * Content list. Because contents then refers to a new list, a new adapter is built and set on
     * the recycler. Nothing happens when there is no cache row or its feed text is empty.
     */
    public final void loadCachedContents() {
        CacheTabsModel cacheTabsModel = AppDatabase.getInstance(getContext()).cacheTabsDao().getCacheTabs();
        if (cacheTabsModel != null && !TextUtils.isEmpty(cacheTabsModel.getRecognitionFeedList())) {
            // Marks the shown data as cached so that onConnectionRestored reloads it.
            CacheFlags.dirty = true;
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            Type type = new TypeToken<ArrayList<Content>>() {
            }.getType();
            contents.clear();
            ArrayList<Content> cachedContents = new ArrayList<Content>();
            cachedContents = gson.fromJson(LocaleHelper.decodeData(cacheTabsModel.getRecognitionFeedList()), type);
            contents = cachedContents;
            // Header and empty-state rows are added before the new adapter is created, so they
            // appear in its first draw.
            prepareContentsWithTitle(contents);

            adapter = new ContentFeedAdapter(this, this, contents);
            adapter.setClickListener(this);
            adapter.setViewPagerListener(this);
            recyclerView.setAdapter(adapter);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Creates a cache row when none exists, then overwrites its recognition feed with the encoded
     * JSON of the given list.
     */
    public final void saveContentsCache(final ArrayList<Content> contents) {
        CacheTabsDao cacheTabsDao = AppDatabase.getInstance(getContext()).cacheTabsDao();
        if (cacheTabsDao.getCacheTabs() == null)
            cacheTabsDao.insertCacheTabs(new CacheTabsModel());
        cacheTabsDao.updateRecognitionFeedList(LocaleHelper.encodeData(new Gson().toJson(contents)));
    }

    @Override
    public void onDestroyView() {
        // clear the broadcast receivers
        localBroadcastManager.unregisterReceiver(contentUpdateReceiver);
        // All four are unregistered before super.onDestroyView; a new view registers them again in
        // bindViews.
        localBroadcastManager.unregisterReceiver(commentEditedReceiver);
        localBroadcastManager.unregisterReceiver(userEditReceiver);
        localBroadcastManager.unregisterReceiver(commentReplyReceiver);
        super.onDestroyView();
    }

    /**
     * Reports each newly seen range once. Example: with lastReportedPosition 0 and last visible 4,
     * lastRequestedPosition becomes 5. With at least five items, items 0 to 4 are sent and
     * lastReportedPosition becomes 5. A later call with last visible 3 asks for 4, which is not
     * past 5, so nothing is sent. Nothing is sent either when the list is shorter than the
     * requested end.
     */
    private void trackSeenContent(int lastSeenPosition) throws Exception {
        lastRequestedPosition = lastSeenPosition + 1;
        if (contents.size() >= lastRequestedPosition && lastReportedPosition < lastRequestedPosition) {
            List<Content> seenContent = contents.subList(lastReportedPosition, lastRequestedPosition);
            lastReportedPosition = lastRequestedPosition;
            analyticsViewModel.trackViews(seenContent, ActivityTrackorSource.FEED.getValue(), "");
        }
    }

    /** Search is allowed: the toolbar's search item shows. */
    public final void setupSearchMenu(Toolbar toolbar, HESearch search) {
        MenuItem searchItem = toolbar.getMenu().findItem(IdRes.action_search);
        if (searchItem != null) {
            searchItem.setVisible(search != null);
        }
    }

    /** No search permission: the search item is hidden. */
    public final void setupDefaultMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(IdRes.action_search);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
    }

    /** The feed adapter's item actions take the same path as the other list callbacks. */
    @Override
    public void onItemAction(int action, Object item, int position) {
        onItemClick(action, item, position);
    }
}
