/*
 * Shows a paged, filterable feed of milestone content items. The user can like an item, post a
 * wish as a comment, and act on each item's head comment, and local broadcasts keep other screens
 * in step. onCreate turns the arguments into milestoneData, filterId, visibilityId and
 * milestoneType. initViews then wires the views, broadcast receivers and view-model observers and
 * asks MilestoneViewModel for page 0; observeContent adds the results to contentList, the list the
 * adapter draws. Row actions store the affected row in selectedIndex or currentContentPosition
 * before calling a view model, and the observers read that field when the result arrives, so it
 * must be set first.
 */
package com.cybenex.dashboard.fragments;

import app.base.BaseFragment2;
import app.base.EndlessScrollListener;
import app.comment.CommentReplyDialog;
import app.comment.FlagDialog;
import app.comments.ActivityViewModelFactory;
import app.comments.CommentViewModel;
import app.comments.ContentViewModel2;
import app.errors.DataException;
import app.errors.ErrorDisplayType;
import app.filter.EditCommentDialog;
import app.filter.FilterSheetFragment;
import app.filter.MilestoneFilterDialog;
import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import res.MenuIds;
import app.helpers.StringIds;
import app.upload.LoadingState2;
import callbacks.ContentListener;
import callbacks.SortListener;
import dashboard.adapters.MilestoneFooterAdapter;
import ui.support.ClickGate;
import ui.support.DebouncedClickListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity;
import app.helpers.AppHelper;
import com.cybenex.content.activities.NestedCommentsActivity;
import com.cybenex.content.new_models.Campaign;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.DeletedComment;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity;
import app.helpers.AppHelper;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.dashboard.viewmodels.MilestoneViewModel;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.view.SocialFeedView;
import com.cybenex.util.Utilities;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import androidx.core.util.Pair;
import androidx.core.content.ContextCompat;
import app.helpers.IdRes;
import theme.ThemeUtils;
import locale.LocaleHelper;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dialogs.ConfirmDialog;
import app.dialogs.DeleteCommentListener;
import flags.FlagType;

/**
 * Serves as the listener for the adapter rows, pull-to-refresh, the wish dialog, the filter
 * dialog, the comment options sheet, the flag dialog and the delete confirmation. Most of these
 * callbacks act on contentList through selectedIndex or currentContentPosition. The year, filter
 * and visibility choices live in the view model as its primary, secondary and tertiary Sort.
 */
public class MilestoneFeedFragment extends BaseFragment2<MilestoneViewModel> implements ContentListener, SwipeRefreshLayout.OnRefreshListener,
        CommentReplyDialog.CommentSubmitListener, SortListener, MilestoneFilterDialog.FilterListener, FlagDialog.Listener, DeleteCommentListener {
    public RecyclerView recyclerView;
    public MilestoneFooterAdapter contentAdapter;
    /**
     * This same instance is handed to the adapter in initViews and is only cleared and refilled in
     * place. Assigning a new list to this field would leave the adapter drawing the old one.
     */
    public ArrayList<Content> contentList;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by submit just before a wish is posted. While true, comment loading states drive the
     * dialog's progress instead of the screen loader, and the next comment result is inserted as
     * the row's new head comment.
     */
    public boolean isWishing = false;
    /**
     * Set when a parent comment is liked, so that observeNewComments copies the returned like
     * state onto the row's head comment. That observer clears it afterwards.
     */
    public boolean isLiking = false;
    public ContentViewModel2 reactionViewModel;
    public CommentViewModel commentViewModel;
    /**
     * Row used for item likes and for the wish dialog. The reaction observers and submit read it
     * later to find the row to update, so it must hold that row before the view-model call is
     * made.
     */
    public int selectedIndex;
    public CommentReplyDialog profileDialog;
    /**
     * Row used by every comment action and by every item action. The delete, flag, edit and
     * new-comment handlers all act on comment 0 of this row.
     */
    public int currentContentPosition;
    public ImageView filterImage;
    public ImageView yearImage;
    public TextView filterText;
    public TextView yearText;
    /**
     * Copied from the tapped item's comment permission in onCommentAction and checked only when
     * Edit is chosen from the comment menu.
     */
    public boolean canEditComment = false;
    public MilestoneFilterDialog sortFilterDialog;
    public FilterSheetFragment filterDialog;
    public int toolbarBackgroundColor;
    public int toolbarForegroundColor;
    /**
     * Raised by performSearch so that the first result list delivered afterwards replaces the rows
     * instead of being added to them.
     */
    public boolean isSearchPending;
    /**
     * Set right after this fragment sends its own comment-edit broadcast. commentEditReceiver then
     * skips the next broadcast it receives and clears the flag, so the change it sent out is not
     * applied to its own rows a second time.
     */
    public boolean isLoadingFlag;
    /**
     * Comes from the milestone_type argument, or from milestoneData's type when milestone data is
     * passed. It is forwarded to searches and to the screens opened from rows.
     */
    public int milestoneType;
    /**
     * Request state for loadMilestones: updateSortSelections writes the chosen year, filter and
     * visibility ids into it before each reload.
     */
    public MilestoneData milestoneData;
    public String searchQuery;
    /**
     * These three mirror the view model's primary (year), secondary (filter) and tertiary
     * (visibility) sorts as last chosen here; the view model's copies are the ones compared and
     * used.
     */
    public Sort selectedYearSort = new Sort();
    public Sort selectedFilterSort = new Sort();
    public Sort selectedVisibilitySort = new Sort();
    public int filterId;
    public int visibilityId;
    /**
     * Zero-based page of the last request. Page 0 makes observeContent clear the rows and attach
     * the adapter again, and each load-more raises the page by one before the request is sent.
     */
    public int pageIndex = 0;
    public ConstraintLayout selectionLayout;
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Registered in initViews for the content-update, comment-edited and reply-update actions;
     * every intent it receives is handed to handleCommentBroadcast.
     */
    public BroadcastReceiver contentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleCommentBroadcast(intent);
        }
    };
    public boolean isFromSearch;
    public boolean isSearchMode = false;

    /**
     * The bundle may carry SEARCH, IS_FROM_SEARCH, milestone_type and extra_milestone_data, the
     * keys onCreate reads.
     */
    public static MilestoneFeedFragment newInstance(Bundle bundle) {
        MilestoneFeedFragment fragment = new MilestoneFeedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets neither search flag, so the fragment opens as a normal feed for the given milestone.
     */
    public static MilestoneFeedFragment newInstanceForMilestone(MilestoneData milestoneData) {
        MilestoneFeedFragment milestoneFeedFragment = new MilestoneFeedFragment();
        Bundle bundle = new Bundle();
        // Same key onCreate reads the milestone data from.
        bundle.putParcelable("extra_milestone_data", milestoneData);
        milestoneFeedFragment.setArguments(bundle);
        return milestoneFeedFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate runs. When milestone data is passed, its type and ids
        // take the place of milestone_type. Without it, an empty MilestoneData is used with the
        // ALL filter.
        if (getArguments() != null) {
            isSearchMode = getArguments().getBoolean("SEARCH", false);
            isFromSearch = getArguments().getBoolean("IS_FROM_SEARCH", false);

            // The default is -1 when the key is absent. It is replaced by the milestone data's
            // type in the branch below.
            milestoneType = getArguments().getInt("milestone_type", -1);
            milestoneData = getArguments().getParcelable("extra_milestone_data");
            if (milestoneData != null) {
                filterId = milestoneData.getFilterId();
                milestoneType = milestoneData.getType();
                visibilityId = milestoneData.getVisibilityId();
            } else {
                milestoneData = new MilestoneData();
                // The filter falls back to the ALL value, and the visibility id comes from a
                // freshly built MilestoneData.
                filterId = DeepLinkHelper.MilestoneFilter.ALL.getValue();
                visibilityId = milestoneData.getVisibilityId();
            }
        }
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // Required to show options menu
    }

    @Override
    public int getLayoutId() {
        // Reuses the birthday layout for every milestone type; initViews looks up its views by the
        // ids in IdRes.
        return LayoutIds.fragment_birthday;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews errors go to handleException, and rootView is still returned.
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            initViews();
        } catch (Exception e) {
            handleException(e);
        }
        return rootView;
    }

    /**
     * Order matters here: views are found and the adapter is attached before the first load is
     * requested, and observers are added after that request. LiveData hands an observer the value
     * it already holds once the view's lifecycle is active, so a fast reply is not lost.
     */
    private void initViews() throws Exception {
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("content_object_update_action");
        filter.addAction("action_comment_edited");
        filter.addAction("action_comment_reply_update");
        // commentEditReceiver listens only for comment-edited broadcasts. contentActionReceiver is
        // unregistered before it is registered again, so a second run of initViews still leaves a
        // single registration.
        localBroadcastManager.registerReceiver(commentEditReceiver, new IntentFilter("action_comment_edited"));
        localBroadcastManager.unregisterReceiver(contentActionReceiver);
        localBroadcastManager.registerReceiver(contentActionReceiver, filter);

        // The reaction view model is scoped to this fragment. The comment view model is built
        // through a factory that receives the application and the activity.
        reactionViewModel = new ViewModelProvider(this).get(ContentViewModel2.class);
        commentViewModel = new ViewModelProvider(this, new ActivityViewModelFactory(getActivity().getApplication(), getActivity())).get(CommentViewModel.class);
        contentList = new ArrayList<>();
        recyclerView = rootView.findViewById(IdRes.rvBirthday);
        yearImage = rootView.findViewById(IdRes.ivYearMilestone);
        filterImage = rootView.findViewById(IdRes.ivFilterMilestone);
        selectionLayout = rootView.findViewById(IdRes.llSelection);
        filterText = rootView.findViewById(IdRes.tvFilterMilestone);
        yearText = rootView.findViewById(IdRes.tvYearMilestone);
        swipeRefreshLayout = rootView.findViewById(IdRes.swipeRefreshLayout);
        setupToolbar();
        // The adapter gets the contentList reference and this fragment as its row listener, so
        // later changes only need a notify call.
        contentAdapter = new MilestoneFooterAdapter(contentList, true, this, isSearchMode);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The value 1 is the vertical orientation constant of DividerItemDecoration, which puts a
        // divider between stacked rows.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), DrawableRes.divider_socialfeed_item));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(contentAdapter);
        // When opened for search, nothing is loaded and a hint is shown as an error view until
        // performSearch receives a query.
        if (isFromSearch){
           showError(new DataException(buildSearchHint(), ErrorDisplayType.ERROR_VIEW));
        } else {
                 if (milestoneData != null){
                     viewModel.loadMilestones(milestoneData, pageIndex);
                 }
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        // Scrolling near the end raises pageIndex and requests that page, using the search request
        // in search mode and the milestone request otherwise. hasMore stops further calls once the
        // view model reports no next page.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                pageIndex = pageIndex + 1;
                if (isFromSearch) {
                    // Without milestone data the year id sent is -1.
                    viewModel.loadSearchResults(pageIndex, searchQuery, milestoneType, filterId, milestoneData != null ? milestoneData.getYearId() : -1,
                            visibilityId);
                } else {
                    if (milestoneData != null) {
                        viewModel.loadMilestones(milestoneData, pageIndex);
                    }
                }
            }

            @Override
            public void onReachedTop() {
                // Pull-to-refresh is enabled only while the list sits at its top. Further down, a
                // downward drag scrolls the list instead of starting a refresh.
                swipeRefreshLayout.setEnabled(true);
            }

            @Override
            public void onLeftTop() {
                swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public boolean hasMore() {
                return viewModel.hasNextPage();
            }

            @Override
            public void onScrollIdle() {

            }

            @Override
            public void onScrollDragging() {

            }
        });
        // The year and filter views all route their clicks to this fragment's onClick through a
        // debounced listener.
        yearImage.setOnClickListener(new DebouncedClickListener(this));
        yearText.setOnClickListener(new DebouncedClickListener(this));
        filterImage.setOnClickListener(new DebouncedClickListener(this));
        filterText.setOnClickListener(new DebouncedClickListener(this));

        // Each observe call below ties a view-model stream to the view lifecycle. The comment and
        // reaction observers depend on the row-index fields set by the action handlers.
        observeLoadingState();
        observeCommentLoading();
        observeContent();
        observeCampaigns();
        observeFeedErrors();
        observeReactionUpdates();
        observeReactionErrors();
        observeNewComments();
        observeCommentErrors();
        observeDeletedComments();
        observeFlagResult();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getThemeBackgroundColor());
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor((getThemeBackgroundColor()));
        }
        // The selection row is shown first and then trimmed by type. Type 2 keeps year and filter
        // and loads campaigns, types 1 and 4 hide only the year controls, and other types and
        // search mode hide the whole row.
        selectionLayout.setVisibility(View.VISIBLE);
        if (milestoneData != null) {
            if (!isSearchMode) {
                if (milestoneData.getType() == 2) {
                    // Campaigns are requested from page 0. observeCampaigns turns them into year
                    // options, and applyYearSelection then marks the current year choice.
                    viewModel.loadCampaigns(milestoneType, 0);
                    applyYearSelection(viewModel.getSortList());
                } else if (milestoneData.getType() == 1 || milestoneData.getType() == 4) {
                    yearImage.setVisibility(View.GONE);
                    yearText.setVisibility(View.GONE);
                } else {
                    selectionLayout.setVisibility(View.GONE);
                    yearImage.setVisibility(View.GONE);
                    yearText.setVisibility(View.GONE);
                }
            } else {
                selectionLayout.setVisibility(View.GONE);
                yearImage.setVisibility(View.GONE);
                yearText.setVisibility(View.GONE);
            }
        } else {
            selectionLayout.setVisibility(View.GONE);
            yearImage.setVisibility(View.GONE);
            yearText.setVisibility(View.GONE);
        }
        // These calls mark the options matching filterId and visibilityId as selected, and the
        // last one copies the view model's current sorts into milestoneData before later reloads.
        applyFilterSelection(LocaleHelper.getMilestoneFilters(getActivity(), milestoneData.getType()));
        applyVisibilitySelection(LocaleHelper.getVisibilityOptions(getActivity()));
        updateSortSelections(viewModel.getPrimarySort(), viewModel.getSecondarySort(), viewModel.getTertiarySort());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // The menu is inflated into the toolbar's own menu, not the one passed in. Clearing it
        // first keeps repeated calls, including the one from onHiddenChanged, from adding the
        // items twice.
        if (toolbar != null) {
            if (toolbar.getMenu() != null)
                toolbar.getMenu().clear();

            toolbar.inflateMenu(MenuIds.menu_idea);
            // set up menus and their listeners
            Menu actionMenu = toolbar.getMenu();
            if (actionMenu != null) {
                setupMenu(actionMenu);
                setupMenuListeners(actionMenu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The item is passed through the shared ClickGate before the search handler runs. True is
        // returned for every item, so the click always counts as handled.
        ClickGate gate = ClickGate.getInstance();
        gate.tryRun(() -> onSearchMenuClicked(item));
        return true;
    }

    private void onSearchMenuClicked(MenuItem item) {
        // Only the search item passes this test, because any id equal to action_search is already
        // different from the home id.
        if (item.getItemId() != android.R.id.home && item.getItemId() == IdRes.action_search) {
            // Handle the onClick event here
            ArrayList<Pair<View, String>> pairs = new ArrayList<>();
            Bundle bundle = new Bundle();
            // The search screen receives the current milestone data and type, plus the filter id
            // for Birthday only and the visibility id only when it is not negative. Example: a
            // Birthday feed with filterId 2 and visibilityId -1 sends the filter id but no
            // visibility id.
            if (milestoneData != null) {
                bundle.putParcelable("extra_milestone_data", milestoneData);
                bundle.putInt("milestone_type", milestoneData.getType());
                if (milestoneData.getType() == DeepLinkHelper.MilestoneType.Birthday.getValue()) {
                    if (filterId > -1)
                        bundle.putInt("milestone_filter_id", filterId);
                }
                if (visibilityId > -1)
                    bundle.putInt("milestone_visibility_id", visibilityId);
                bundle.putInt("extra_filters", milestoneData.getFilterId());
            } else{
                bundle.putInt("milestone_type", DeepLinkHelper.MilestoneType.Birthday.getValue());
            }
            // IS_FROM_SEARCH makes the new fragment's onCreate start it in search mode, so it
            // shows the hint and hides its toolbar.
            bundle.putBoolean("IS_FROM_SEARCH", true);
            SearchFragment searchFragment = SearchFragment.newInstance(bundle);
            screenOpener.openScreen(searchFragment, pairs);
        }
    }

    @Override
    public void onRefresh() {
        try {
            // A refresh restarts at page 0. In search mode it loads nothing while the query is
            // shorter than two characters after trimming.
            pageIndex = 0;
            // Rows are cleared and the adapter notified before the request, so old rows vanish at
            // once. The page-0 reply then refills the list from empty.
            contentList.clear();
            contentAdapter.notifyDataSetChanged();
            if(isFromSearch){
                if (searchQuery != null && searchQuery.trim().length() >= 2) {
                    viewModel.loadSearchResults(pageIndex, searchQuery, milestoneType, filterId,
                            milestoneData != null ? milestoneData.getYearId() : -1, visibilityId);
                } else {
                    // No request is made for a short query, so the spinner is stopped here; no
                    // reply will arrive to stop it.
                    swipeRefreshLayout.setRefreshing(false);
                }
            } else{
                if (milestoneData != null){
                    viewModel.loadMilestones(milestoneData, pageIndex);
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }


    /**
     * Handles only content action 9: on an io thread it finds the row with the broadcast item's id
     * and copies the like state onto it, then notifies that row on the main thread. The
     * one-element array lets the anonymous classes share the row index.
     */
    public BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int contentAction = intent.getIntExtra("extra_content_action", -1);
            final int[] position = new int[1];
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    // Background work here
                    try {
                        if (contentAction == 9) {
                            // Returning from the action still completes the Completable, so
                            // onComplete runs and notifies row 0, the array's default.
                            if (contentList == null || contentList.isEmpty()) {
                                return;
                            }
                            Content content = intent.getParcelableExtra("extra_content_item");
                            if (content == null) {
                                return;
                            }
                            for (int i = 0; i < contentList.size(); i++) {
                                if (contentList.get(i) != null && content.getId() == contentList.get(i).getId()) {
                                    position[0] = i;
                                    contentList.get(i).setLiked(content.isLiked());
                                    contentList.get(i).setLikeCount(content.getLikeCount());
                                    contentList.get(i).setReactionType(content.getReactionType());
                                    contentList.get(i).setReactions(content.getReactions());
                                    contentList.get(i).updateState();
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onComplete() {
                            // UI updates here
                            try {
                                if (contentAction == 9) {
                                    if (position[0] >= 0) {
                                        // The changed item is passed as the payload, which lets
                                        // the adapter do a partial rebind of that row.
                                        contentAdapter.notifyItemChanged(position[0], contentList.get(position[0]));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Handle errors here
                            showError(e);
                        }
                    });
        }
    };

    /**
     * Syncs one row's comment state from a comment-edited broadcast sent by another screen. The
     * row is matched by extra_content_id. The flag check skips the broadcast this fragment just
     * sent itself and clears the flag either way.
     */
    public BroadcastReceiver commentEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int[] position = new int[1];
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    if (!isLoadingFlag) {
                        try {
                            int contentId = intent.getIntExtra("extra_content_id", -1);
                            int actionEdit = intent.getIntExtra("action_comment_edited", -1);
                            boolean isWished = false;
                            boolean hasWished = false;
                            // hasWished tells an absent isWished extra apart from a false one. The
                            // row's wished state changes only when the extra is present.
                            if (intent != null && intent.hasExtra("isWished")) {
                                isWished = intent.getBooleanExtra("isWished", false);
                                hasWished = true;
                            }
                            int count = intent.getIntExtra("extra_comment_count", 0);
                            ArrayList<Comment> comments = intent.getParcelableArrayListExtra("extra_comment_list");
                            Utilities.logDebug("List CommentCount", String.valueOf(count));
                            if (contentList != null && !contentList.isEmpty()) {
                                for (int i = 0; i < contentList.size(); i++) {
                                    if (contentList.get(i) != null && contentId == contentList.get(i).getId()) {
                                        // Both branches set the same count, wished state and
                                        // comments. When the list is non-empty and the action
                                        // extra equals 33, the first branch also drops the head
                                        // comment if it is the broadcast's main comment.
                                        if (comments != null && comments.size() > 0) {
                                            contentList.get(i).setCommentCount(count);
                                            if (hasWished){
                                                contentList.get(i).setWished(isWished);
                                            }
                                            contentList.get(i).setComments(comments);
                                            contentList.get(i).updateState();
                                            if (actionEdit == 33) {
                                                Comment commentParent = intent.getParcelableExtra("extra_main_comment");
                                                if (commentParent != null) {
                                                    if (contentList.get(i).getComments().size() > 0) {
                                                        // Example: if the new head comment has id 10 and
                                                        // extra_main_comment has id 10, that head comment is
                                                        // removed; any other id leaves the list as sent.
                                                        if (contentList.get(i).getComments().get(0).getId() == commentParent.getId())
                                                            contentList.get(i).getComments().remove(0);
                                                    }
                                                }
                                            }
                                            position[0] = i;
                                            break;
                                        }
                                        contentList.get(i).setCommentCount(count);
                                        if (hasWished){
                                            contentList.get(i).setWished(isWished);
                                        }
                                        contentList.get(i).setComments(comments);
                                        contentList.get(i).updateState();
                                        position[0] = i;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            handleException(e);
                        }
                        isLoadingFlag = false;
                    } else {
                        isLoadingFlag = false;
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
                            // UI updates here
                            contentAdapter.notifyItemChanged(position[0]);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Handle errors here
                            showError(e);
                        }
                    });
        }
    };

    private void observeNewComments() {
        // One stream serves both posted wishes and liked parent comments; isWishing and isLiking
        // tell the cases apart. For a wish, onItemAction action 2 set selectedIndex and
        // currentContentPosition to the same row.
        commentViewModel.getCommentUpdate().observe(getViewLifecycleOwner(), new Observer<Comment>() {
            @Override
            public void onChanged(Comment comment) {
                Content item = contentList.get(selectedIndex);
                if (isWishing) {
                    // The success toast names the first user of the selected item.
                    Toast.makeText(getContext(), getContext().getResources().getString(StringIds.birthday_wish_success_msg, contentList.get(selectedIndex).getUsers().get(0).getFirstName()), Toast.LENGTH_SHORT).show();
                    contentList.get(currentContentPosition).setCommentCount(comment.getCommentCount());
                    boolean wishedByCurrentUser;
                    try {
                        // The row counts as wished only when the signed-in user's id equals the
                        // new comment's user id and that id is not -1. Any exception while reading
                        // these counts as not wished.
                        wishedByCurrentUser = NewPreferenceHelper.getUser(getActivity()) != null
                                && comment.getUser() != null && NewPreferenceHelper.getUser(getActivity()).getUserId().equals(comment.getUser().getUserId())
                                && comment.getUser().getUserId() != -1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        wishedByCurrentUser = false;
                    }
                    if (wishedByCurrentUser) {
                        contentList.get(currentContentPosition).setWished(true);
                        item.setWished(true);
                    } else {
                        item.setWished(false);
                        contentList.get(currentContentPosition).setWished(false);
                    }
                    // The new comment is inserted at index 0, making it the head comment that the
                    // delete, flag and edit handlers act on.
                    item.getComments().add(0, comment);
                    contentList.get(currentContentPosition).setComments(item.getComments());
                    contentList.get(currentContentPosition).updateState();


                }
                // Cleared for every result, so a like result that arrives after a wish is not
                // taken for another wish.
                isWishing = false;
                if (isLiking) {
                    // The like state is copied onto comment 0, the head comment that
                    // onCommentAction liked, and the whole row is then rebound.
                    Comment mainComment = (Comment) contentList.get(currentContentPosition).getComments().get(0);
                    mainComment.setLiked(comment.isLiked());
                    mainComment.setLikeCount(comment.getLikeCount());
                    contentList.get(currentContentPosition).getComments().set(0, mainComment);
                    contentAdapter.notifyItemChanged(currentContentPosition);
                    isLiking = false;
                } else {
                    contentAdapter.notifyItemChanged(currentContentPosition);
                }
                if (profileDialog != null) {
                    profileDialog.dismiss();
                }
                // In search mode the updated row is broadcast so the feed underneath shows the
                // same comments.
                if (isFromSearch) {
                    try {
                        sendCommentEditBroadcast(contentList.get(currentContentPosition));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void observeCommentErrors() {
        commentViewModel.getErrors().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                showError(throwable);
            }
        });
    }

    private void observeReactionUpdates() throws Exception {
        // Applies a like result to the row in selectedIndex, clears that row's in-progress flag
        // and rebinds it. In search mode the result is also broadcast with action 9, which
        // handleCommentBroadcast elsewhere copies onto the matching row.
        reactionViewModel.getLikeLiveData().observe(getViewLifecycleOwner(), new Observer<Content>() {
            @Override
            public void onChanged(Content content) {
                try {
                    contentList.get(selectedIndex).setLiked(content.isLiked());
                    contentList.get(selectedIndex).setLikeCount(content.getLikeCount());
                    contentList.get(selectedIndex).setReactions(content.getReactions());
                    contentList.get(selectedIndex).setLikeCount(content.getLikeCount());
                    contentList.get(selectedIndex).setReactionInProgress(false);
                    contentList.get(selectedIndex).updateState();
                    contentAdapter.notifyItemChanged(selectedIndex);
                    if(isFromSearch){
                        sendContentBroadcast(content, 9);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    private void sendContentBroadcast(Content content, final int action) {
        try {
            // The action and extras here are the ones contentActionReceiver listens for and the
            // action-9 branch of handleCommentBroadcast reads.
            Intent intent = new Intent("content_object_update_action");
            intent.putExtra("extra_content_item", content);
            intent.putExtra("extra_content_action", action);
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void observeReactionErrors() throws Exception {
        reactionViewModel.getErrorLiveData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // After a failed like, the in-progress flag on the selected row is cleared, so the
                // row can be tapped again.
                showError(throwable);
                contentList.get(selectedIndex).setReactionInProgress(false);
                contentAdapter.notifyItemChanged(selectedIndex);
            }
        });
    }

    private void observeDeletedComments() {
        commentViewModel.getDeletedComment().observe(getViewLifecycleOwner(), new Observer<DeletedComment>() {
            @Override
            public void onChanged(DeletedComment deletedComment) {
                try {
                    // The row changes only when the deleted id matches its head comment. The count
                    // then drops by one, for example 5 to 4, and the wished state comes from the
                    // server reply.
                    if (deletedComment.getCommentId() == contentList.get(currentContentPosition).getComments().get(0).getId()) {
                        contentList.get(currentContentPosition).setWished(deletedComment.isWished());
                        contentList.get(currentContentPosition).getComments().remove(0);
                        contentList.get(currentContentPosition).setWished(deletedComment.isWished());
                        contentList.get(currentContentPosition).setCommentCount( contentList.get(currentContentPosition).getCommentCount() - 1);
                        contentList.get(currentContentPosition).updateState();
                    }
                    contentAdapter.notifyDataSetChanged();
                    // The broadcast goes out even when no head comment matched, so other screens
                    // get the row's current state.
                    sendCommentEditBroadcast(contentList.get(currentContentPosition));
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }


    private void observeFlagResult() {
        commentViewModel.getFlaggedComment().observe(getViewLifecycleOwner(), new Observer<Comment>() {
            @Override
            public void onChanged(Comment comment) {
                Toast.makeText(getActivity(), getContext().getResources().getString(StringIds.success_flag_comment), Toast.LENGTH_SHORT).show();
                // Only the head comment's flagged state is set. The row is not rebound here, but
                // other screens get the change through the broadcast.
                contentList.get(currentContentPosition).getComments().get(0).setFlagged(comment.isFlagged());
                try {
                    sendCommentEditBroadcast(contentList.get(currentContentPosition));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void observeLoadingState() throws NullPointerException {
        // Loading states of the feed requests drive the screen loader through handleLoadingState.
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 LoadingState2) {
                try {
                    handleLoadingState(LoadingState2);
                } catch (Exception ex) {
                    handleException(ex);
                }
            }
        });
    }

    private void observeCommentLoading() throws NullPointerException {
        commentViewModel.getLoadState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState2) {
                try {
                    // While a wish is being posted, comment loading shows in the wish dialog;
                    // otherwise it uses the screen loader.
                    if (isWishing) {
                        handleProgressState(loadingState2);
                    } else {
                        handleLoadingState(loadingState2);
                    }
                } catch (Exception ex) {
                    handleException(ex);
                }
            }
        });
    }

    private void handleLoadingState(LoadingState2 loadingState2) throws Exception {
        switch (loadingState2) {
            case LOADING:
                // The linear loader appears only when rows are already shown. On an empty list a
                // LOADING state shows nothing here.
                if (!isEmptyState()) {
                    showLoading();
                }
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

    private void handleProgressState(LoadingState2 loadingState2) throws Exception {
        try {
            switch (loadingState2) {
                case LOADING:
                    // The dialog cannot be cancelled while the post is running. Exceptions here,
                    // such as a dialog that was never created, are only logged.
                    profileDialog.showProgress();
                    profileDialog.setCancelable(false);
                    break;
                case LOADING_COMPLETED:
                    profileDialog.hideProgress();
                    profileDialog.setCancelable(true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public final void observeContent() {
        // Each delivered page is added to contentList. Example: on page 0 the list is cleared, the
        // 10 items are added and the adapter is set again; on page 1 the next items are added
        // after them and notifyDataSetChanged is called.
        viewModel.getContentsLiveData().observe(getViewLifecycleOwner(), new Observer<List<Content>>() {
            @Override
            public void onChanged(List<Content> content) {
                try {
                    if (isFromSearch) {
                        // A new search's first reply replaces the rows even if pageIndex was not 0
                        // when it arrived.
                        if (isSearchPending) {
                            isSearchPending = false;
                            if (contentList != null) {
                                contentList.clear();
                            }
                        }
                    }
                    if (pageIndex == 0) {
                        if (contentList != null)
                            contentList.clear();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    // The loading footer is removed before adding items and put back only when the
                    // view model reports another page, so it stays at the end of the list.
                    contentAdapter.removeLoadingFooter();
                    contentList.addAll(content);
                    if (viewModel.hasNextPage()) {
                        contentAdapter.addLoadingFooter();
                    }
                    if (pageIndex == 0) {
                        // On page 0 the adapter is set again, so every row is rebound. Later pages
                        // call notifyDataSetChanged().
                        recyclerView.setAdapter(contentAdapter);
                    } else {
                        contentAdapter.notifyDataSetChanged();
                    }
                    // When the view model marks results as loaded, the rows are thrown away and
                    // milestone page 0 is requested again, and the mark is cleared so this happens
                    // once.
                    if (viewModel.isResultsLoaded()) {
                        contentList.clear();
                        contentAdapter.notifyDataSetChanged();
                        pageIndex = 0;
                        viewModel.loadMilestones(milestoneData, pageIndex);
                        viewModel.setResultsLoaded(false);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }




    public final void observeCampaigns() {
        viewModel.getCampaignsLiveData().observe(getViewLifecycleOwner(), new Observer<List<Campaign>>() {
            @Override
            public void onChanged(List<Campaign> campaigns) {
                if (campaigns != null && campaigns.size() > 0) {
                    // Campaign filters come after the locale's fixed campaign options.
                    // setSortList runs on every iteration with the growing list, so the
                    // last call holds every campaign.
                    ArrayList<Sort> sorts = new ArrayList<>(LocaleHelper.getDefaultSortList(getActivity()));
                    for (int i = 0; i < campaigns.size(); i++) {
                        Sort sort = new Sort();
                        sort.setName(campaigns.get(i).getName());
                        sort.setId(campaigns.get(i).getId());
                        sorts.add(sort);
                        viewModel.setSortList(sorts);
                    }
                }
            }
        });
    }

    public final void observeFeedErrors() {
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // After an error the rows are cleared, and the view model's current sorts are
                // written back into milestoneData for the next request.
                showError(throwable);
                contentList.clear();
                contentAdapter.notifyDataSetChanged();
                updateSortSelections(viewModel.getPrimarySort(), viewModel.getSecondarySort(), viewModel.getTertiarySort());
                isEmptyState();
            }
        });
    }

    public final ArrayList<Sort> applyYearSelection(ArrayList<Sort> sortArrayList) {
        // Returns the same list with only the current year marked selected. If no year is chosen
        // yet, the first option flagged default becomes the primary sort. Example: ids 0, 1, 2
        // with primary id 1 leaves only id 1 selected. A null or empty list is returned as is.
        if (sortArrayList != null && !sortArrayList.isEmpty()) {
            if (viewModel.getPrimarySort() == null) {
                for (Sort sort : sortArrayList) {
                    if (sort.isDefault()) {
                        viewModel.setPrimarySort(sort);
                        selectedYearSort = sort;
                        break;
                    }
                }
            }
            for (Sort sort : sortArrayList) {
                if (sort.getId() == viewModel.getPrimarySort().getId()) {
                    sort.setSelected(true);
                } else {
                    sort.setSelected(false);
                }
            }
        }
        return sortArrayList;
    }

    public final ArrayList<Sort> applyVisibilitySelection(ArrayList<Sort> sortArrayList) {
        // When no visibility is chosen yet, the option whose id equals visibilityId becomes the
        // tertiary sort. All options are then marked by comparing ids with it, and the same list
        // instance is returned.
        if (sortArrayList != null && !sortArrayList.isEmpty()) {
            if (viewModel.getTertiarySort() == null) {
                for (Sort sort : sortArrayList) {
                    if (visibilityId == sort.getId()) {
                        selectedVisibilitySort = sort;
                        viewModel.setTertiarySort(sort);
                        break;
                    }
                }
            }
            for (Sort sort : sortArrayList) {
                if (sort.getId() == viewModel.getTertiarySort().getId()) {
                    sort.setSelected(true);
                } else {
                    sort.setSelected(false);
                }
            }
        }
        return sortArrayList;
    }

    public final ArrayList<Sort> applyFilterSelection(ArrayList<Sort> sortArrayList) {
        // When no filter is chosen yet, the option whose id equals filterId becomes the secondary
        // sort. All options are then marked by comparing ids with it, and the same list instance
        // is returned.
        if (sortArrayList != null && !sortArrayList.isEmpty()) {
            if (viewModel.getSecondarySort() == null) {
                for (Sort sort : sortArrayList) {
                    if (filterId == sort.getId()) {
                        selectedFilterSort = sort;
                        viewModel.setSecondarySort(sort);
                        break;
                    }
                }
            }
            for (Sort sort : sortArrayList) {
                if (sort.getId() == viewModel.getSecondarySort().getId()) {
                    sort.setSelected(true);
                } else {
                    sort.setSelected(false);
                }
            }
        }
        return sortArrayList;
    }

    public boolean isEmptyState() {
        try {
            // True only for an existing list with no rows. A null list, or any exception, gives
            // false.
            if (contentList != null) {
                return contentList.isEmpty();
            }
            return false;
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    // Load search results
    public void performSearch(String query) {
        try {
            // Queries shorter than two characters after trimming clear the rows and show the
            // search hint. Example: " a " trims to "a", length 1, and gives the hint.
            if (TextUtils.isEmpty(query.trim()) || query.trim().length() < 2) {
                contentList.clear();
                searchQuery = query;
                contentAdapter.notifyDataSetChanged();
                showError(new DataException(buildSearchHint(), ErrorDisplayType.ERROR_VIEW));

            } else {
                if (query.trim().length() >= 2) {
                    // A valid query restarts at page 0 and raises isSearchPending so
                    // observeContent replaces the rows. Example: "ab" sends a search for page 0.
                    isSearchPending = true;
                    searchQuery = query;
                    pageIndex = 0;
                    viewModel.loadSearchResults(0, query, milestoneType, filterId, milestoneData != null ? milestoneData.getYearId() : -1,
                            visibilityId);
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public Class<MilestoneViewModel> getViewModelClass() {
        // BaseFragment2 is given this class to create the viewModel used throughout.
        return MilestoneViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }


    public void setupToolbar() {
        // The title uses the milestone name, or the birthday title when it is empty. Colors start
        // from the birthday color, and theme values override them when present. Color.parseColor
        // throws on a string it cannot read, and that exception reaches initViews' catch.
        RelativeLayout mToolbar = toolbar.findViewById(IdRes.rlInteractionDetails);
        TextView title = toolbar.findViewById(IdRes.tvTitle);
        ImageView centerImage = toolbar.findViewById(IdRes.ivImage);
        ImageView backImage = toolbar.findViewById(IdRes.ivBack);
        mToolbar.setVisibility(View.VISIBLE);
        if (milestoneData != null && !TextUtils.isEmpty(milestoneData.getName())) {
            title.setText(milestoneData.getName());
        } else {
            title.setText(getResources().getString(StringIds.birthday_title));
        }
        toolbar.setBackgroundColor(getResources().getColor(ColorRes.birthday));
        mToolbar.setBackgroundColor(getResources().getColor(ColorRes.birthday));
        HashMap<String, String> appTheme = ThemeUtils.getAppTheme(getContext());
        if (appTheme != null && appTheme.containsKey("app_toolbar_background_color")) {
            mToolbar.setBackgroundColor(Color.parseColor(appTheme.get("app_toolbar_background_color")));
            toolbar.setBackgroundColor(Color.parseColor(appTheme.get("app_toolbar_background_color")));
            toolbarBackgroundColor = Color.parseColor(appTheme.get("app_toolbar_background_color"));
        }
        if (appTheme != null && appTheme.containsKey("app_toolbar_foreground_color")) {
            title.setTextColor(Color.parseColor(appTheme.get("app_toolbar_foreground_color")));
            toolbarForegroundColor = Color.parseColor(appTheme.get("app_toolbar_foreground_color"));
        }
        // The back arrow is tinted with the theme color and goes back through the activity.
        backImage.setColorFilter(getThemeBackgroundColor());
        backImage.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        }));
        // The toolbar is hidden on the search screen. It is still set as the support action bar,
        // so options-menu callbacks come to this fragment.
        if (isFromSearch) {
            toolbar.setVisibility(View.GONE);
        } else toolbar.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

    }

    @Override
    public void onMilestoneOpen(Content content) {

    }

    @Override
    public void onContentClick(Content content) {

    }

    @Override
    public void onFilterDismissed() {

    }

    @Override
    public void onItemAction(int actionType, Object object, int position) {
        try {
            currentContentPosition = position;
            Content content = (Content) object;
            if (actionType == 1) {
                // Must be set before like, because the reaction observers update the row at
                // selectedIndex when the reply comes.
                selectedIndex = position;
                reactionViewModel.like(content);
            } else if (actionType == 6) { //Likes
                try {
                    // When both visibility values are GONE, there is nothing to open.
                    if (content.getLikesVisibility() == View.GONE && content.getCommentsVisibility() == View.GONE) return;
                    // Action 6 opens the comments-and-likes screen with extra_is_for_comment true;
                    // action 7 builds the same bundle with it false. The item's first user, its
                    // date and the milestone name are passed along.
                    Bundle args = new Bundle();
                    args.putInt("extra_id", content.getId());
                    args.putBoolean("extra_is_for_comment", true);
                    args.putBoolean("extra_can_comment", content.getPermissions().canComment());
                    args.putBoolean("extra_can_like", content.getPermissions().canLike());
                    args.putBoolean("extra_can_view_comment", true);
                    args.putBoolean("extra_is_liked", content.isLiked());
                    args.putString("extra_from", RecognitionCommentsAndLikesActivity.ContentSource.CONTENT.name());
                    args.putString("extra_label", content.getTitle());
                    args.putParcelable("extra_user", content.getUsers().get(0));
                    args.putInt("extra_toolbar_color", getResources().getColor(ColorRes.birthday));
                    args.putString("extra_recognized_date", content.getRecognizedDate());
                    args.putParcelable("extra_content", content);
                    args.putInt("CONTENT_TYPE", milestoneType);
                    args.putString("extra_milestone_name", milestoneData.getName());
                    RecognitionCommentsAndLikesActivity.start(getActivity(), args);
                } catch (Exception e) {
                    handleException(e);
                }
            } else if (actionType == 7) { //Recognitions
                try {
                    // Stops when liking is not allowed and comment visibility is GONE.
                    if (!content.getPermissions().canLike() && content.getCommentsVisibility() == View.GONE) return;
                    Bundle args = new Bundle();
                    args.putInt("extra_id", content.getId());
                    args.putBoolean("extra_is_for_comment", false);
                    args.putBoolean("extra_can_comment", content.getPermissions().canComment());
                    args.putBoolean("extra_can_like", content.getPermissions().canLike());
                    args.putBoolean("extra_can_view_comment", true);
                    args.putBoolean("extra_is_liked", content.isLiked());
                    args.putString("extra_from", RecognitionCommentsAndLikesActivity.ContentSource.CONTENT.name());
                    args.putString("extra_label", content.getTitle());
                    args.putParcelable("extra_user", content.getUsers().get(0));
                    args.putInt("extra_toolbar_color", getResources().getColor(ColorRes.birthday));
                    args.putString("extra_recognized_date", content.getRecognizedDate());
                    args.putParcelable("extra_content", content);
                    args.putInt("CONTENT_TYPE", milestoneType);
                    args.putString("extra_milestone_name", milestoneData.getName());
                    RecognitionCommentsAndLikesActivity.start(getActivity(), args);
                } catch (Exception e) {
                    handleException(e);
                }
            } else if (actionType == 2) { //User Profile dialog
                try {
                    selectedIndex = position;
                    // The dialog is built for the item's first user. With this fragment as
                    // listener, its submit posts the wish for the row in selectedIndex.
                    profileDialog = CommentReplyDialog.newInstance(content.getUsers().get(0));
                    profileDialog.setListener(this);
                    profileDialog.show(getActivity().getSupportFragmentManager(), CommentReplyDialog.class.getName());
                } catch (Exception e) {
                    handleException(e);
                }
            }
        } catch (Exception ignored) {
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle bundle = new Bundle();
        // Only the filter icon and text open the dialog; clicks on the year views stop after
        // super.onClick.
        if (v != yearImage && v != yearText && (v == filterImage || v == filterText)) {
            // The year list is passed only for type 2. All three lists are marked with the current
            // selections before the dialog sees them.
            if (milestoneData.getType() == 2)
                bundle.putParcelableArrayList("extra_milestone_year", applyYearSelection(viewModel.getSortList()));
            bundle.putParcelableArrayList("extra_milestone_visibility", applyVisibilitySelection(LocaleHelper.getVisibilityOptions(getActivity())));
            bundle.putParcelableArrayList("extra_milestone_filters", applyFilterSelection(LocaleHelper.getMilestoneFilters(getActivity(), milestoneType)));
            sortFilterDialog = MilestoneFilterDialog.newInstance(bundle);
            sortFilterDialog.setListener(this);
            sortFilterDialog.show(getActivity().getSupportFragmentManager(), MilestoneFilterDialog.class.getName());
            // A filter sheet that is still showing is told to end after the new dialog is shown.
            if (filterDialog != null && filterDialog.getDialog() != null) {
                try {
                    filterDialog.onEnd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void updateSortSelections(Sort milestoneYear, Sort milestoneFilter, Sort milestoneVisibility) {
        // Null arguments are skipped. Each non-null sort is stored in the view model and its id
        // written into milestoneData. Example: a filter sort with id 3 sets milestoneData's filter
        // id to 3 for the next loadMilestones.
        if (milestoneFilter != null) {
            viewModel.setSecondarySort(milestoneFilter);
            milestoneData.setFilterId(milestoneFilter.getId());
        }
        if (milestoneYear != null) {
            viewModel.setPrimarySort(milestoneYear);
            milestoneData.setYearId(milestoneYear.getId());
        }
        if (milestoneVisibility != null) {
            viewModel.setTertiarySort(milestoneVisibility);
            milestoneData.setVisibilityId(milestoneVisibility.getId());
        }
    }


    public void openCommentsAndLikes(int reactionCount, int selectedIndex, Content content, Comment item) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("argument_id", content.getId());
            bundle.putInt("comment_id", item.getId());
            // The only caller passes 35, which selects "parent_comment". The milestone type extra
            // is also fixed at 35, while commenting and viewing comments are turned off for the
            // opened screen.
            bundle.putString("navigated_from", reactionCount == 35 ? "parent_comment" : "child_comment");
            bundle.putInt("extra_milestone_type", 35);
            bundle.putBoolean("extra_is_liked", content.isLiked());
            bundle.putParcelable("extra_content", null);
            bundle.putInt("extra_id", content.getId());
            bundle.putBoolean("extra_is_for_comment", false);
            bundle.putBoolean("extra_can_comment", false);
            bundle.putBoolean("extra_can_like", content.getPermissions().canLike());
            bundle.putBoolean("extra_can_view_comment", false);
            bundle.putString("extra_from", RecognitionCommentsAndLikesActivity.ContentSource.CONTENT.name());
            bundle.putInt("CONTENT_TYPE", milestoneType);
            bundle.putString("extra_label", getContext().getResources().getString(StringIds.people_who_reacted));
            RecognitionCommentsAndLikesActivity.start(getActivity(), bundle);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    private void showCommentMenu(Comment comment, int position) throws Exception {
        try {
            ArrayList<Sort> sortArrayList = new ArrayList<>();
            // The signed-in user's own comment gets Delete and Edit, and anyone else's gets Flag.
            // The ids are MenuOption ordinals that onSortChanged matches after the sheet calls
            // back into this fragment.
            if (comment.getUser().getUserId().intValue() == (NewPreferenceHelper.getUserId(getContext()))) {
                Sort sort = new Sort();
                sort.setId(SocialFeedView.MenuOption.DELETE.ordinal());
                sort.setName(getResources().getString(StringIds.delete));
                sort.setIcon(DrawableRes.ic_delete_post);
                Sort editSort = new Sort();
                editSort.setId(SocialFeedView.MenuOption.EDIT.ordinal());
                editSort.setName(getResources().getString(StringIds.edit));
                editSort.setIcon(DrawableRes.ic_edit_post);
                sortArrayList.add(sort);
                sortArrayList.add(editSort);
            } else {
                Sort sort = new Sort();
                sort.setId(SocialFeedView.MenuOption.FLAG.ordinal());
                sort.setName(getResources().getString(StringIds.flag_comment));
                sort.setIcon(DrawableRes.ic_flag_grey);
                sortArrayList.add(sort);
            }
            SortOptionsSheet sortOptionsSheet = SortOptionsSheet.newInstance(sortArrayList);
            sortOptionsSheet.show(getActivity().getSupportFragmentManager(), "Menus");
            sortOptionsSheet.setCallback(this);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommentAction(Comment comment, String action, Object object, int position) {
        try {
            // The permission and row are stored first, because the menu, edit, delete and flag
            // handlers run later and read these fields instead of the comment passed here.
            Content content = (Content) object;
            canEditComment = content.getPermissions().canComment();
            currentContentPosition = position;
            if (action.equals("onReplyParentComment")) {
                openNestedComments(content, comment, position);
            } else if (action.equals("onLikeCountComment")) {
                openCommentsAndLikes(35, position, content, comment);
            } else if (action.equals("onLikeParentComment")) {
                // isLiking makes observeNewComments copy the reply's like state onto the head
                // comment. The request asks for the opposite of the comment's current like state.
                isLiking = true;
                LikeRequest likeRequest = new LikeRequest();
                likeRequest.setLike(!comment.isLiked());
                commentViewModel.likeComment(comment, content.getId(), comment.getId(), likeRequest);
            } else if (action.equals("onCommentProfileClick")) {
                // Opens the profile of the row's head comment author, whatever comment was passed
                // in.
                AppHelper.openUserProfile(getContext(), content.getComments().get(0).getUser().getUserId(), false, content.getComments().get(0).getUser());
            } else if (action.equals("onMenuParentComment")) {
                showCommentMenu(comment, position);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void submit(CommentRequest commentRequest) throws Exception {
        // isWishing must be true before the post starts, because the first LOADING state it
        // triggers has to reach the dialog's progress, not the screen loader.
        isWishing = true;
        Content item = contentList.get(selectedIndex);
        commentViewModel.handlePostComment(item.getId(), commentRequest);

    }

    private void openNestedComments(Content item, Comment comment, int adapterPosition) {
        try {
            // The keyboard is hidden before the nested comments screen opens. The poster's image
            // comes from the item's first user and the name from its author.
            LocaleHelper.hideKeyboard(getActivity());
            Bundle bundle = new Bundle();
            bundle.putInt("content_id", item.getId());
            bundle.putInt("comment_id", comment.getId());
            bundle.putInt("reply_id", 0);
            bundle.putString("comment_title", item.getTitle());
            bundle.putBoolean("extra_can_comment", item.getPermissions().canComment());
            bundle.putBoolean("extra_can_like", item.getPermissions().canLike());
            bundle.putBoolean("extra_can_view_comment", true);
            bundle.putString("navigated_from", "onLoadMoreComment");
            bundle.putString("comment_text", comment.getText());
            bundle.putString("posted_user_image", item.getUsers().get(0).getProfileImage());
            bundle.putString("posted_user_name", item.getAuthor().getFirstName() + " " + item.getAuthor().getLastName());
            bundle.putInt("CONTENT_TYPE", milestoneType);
            bundle.putParcelable("extra_content", item);
            bundle.putParcelable("extra_main_comment", comment);
            NestedCommentsActivity.start(getActivity(), bundle);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    private void sendCommentEditBroadcast(Content item) throws Exception {
        // The extras match those read by commentEditReceiver and by the comment-edited branch of
        // handleCommentBroadcast. LocalBroadcastManager delivers on the main looper after this
        // returns, so setting isLoadingFlag after the send still comes before delivery.
        Intent intent = new Intent("action_comment_edited");
        intent.putExtra("extra_comment_count", item.getCommentCount());
        intent.putParcelableArrayListExtra("extra_comment_list", item.getComments());
        intent.putExtra("isWished", item.isWished());
        intent.putExtra("extra_content_id", item.getId());
        localBroadcastManager.sendBroadcast(intent);
        isLoadingFlag = true;
    }


    /**
     * The first matching branch wins: a comment-edited action replaces a matching head comment; an
     * action_comment_edited extra of 33 removes the matching comment anywhere in a row and lowers
     * its count; content action 9 copies like state; any other intent replaces a head comment that
     * matches extra_main_comment. The touched row is then rebound.
     */
    private void handleCommentBroadcast(Intent intentReceiver) {
        // Starts at 0, so when nothing matches the first row is rebound.
        int[] position = {0};
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                try {
                    int actionEdit = intentReceiver.getIntExtra("action_comment_edited", -1);
                    // A boxed Boolean keeps null for a missing extra, and the null checks below
                    // then leave the row's wished state unchanged.
                    Boolean isWished;
                    if (intentReceiver != null && intentReceiver.hasExtra("isWished")) {
                        isWished = intentReceiver.getBooleanExtra("isWished", false);
                    } else {
                        isWished = null;
                    }
                    if (intentReceiver != null && intentReceiver.getAction() != null && intentReceiver.getAction().equalsIgnoreCase("action_comment_edited")) {
                        ArrayList<Comment> comments = intentReceiver.getParcelableArrayListExtra("extra_comment_list");
                        if (comments != null && comments.size() > 0) {
                            Comment mComment = comments.get(0);
                            if (mComment != null) {
                                // The new comment's time and text are formatted before it is
                                // stored, since rows show the stored comment.
                                mComment.formatTime(getActivity(), true);
                                mComment.formatText(getActivity(), true);
                            }
                            if (contentList != null) {
                                for (int i = 0; i < contentList.size(); i++) {
                                    if (contentList.get(i).getComments().size() > 0) {
                                        Comment oComment = contentList.get(i).getComments().get(0);
                                        // Rows are matched by their head comment's id, so an edit
                                        // to a comment that is not first in its row changes
                                        // nothing.
                                        if (oComment.getId() == mComment.getId()) {
                                            if (isWished != null){
                                                contentList.get(i).setWished(isWished);
                                            }
                                            contentList.get(i).getComments().set(0, mComment);
                                            position[0] = i;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (actionEdit == 33) {
                        Comment mainComment = intentReceiver.getParcelableExtra("extra_main_comment");
                        boolean removed = false;
                        for (int i = 0; i < contentList.size(); i++) {
                            if (mainComment != null) {
                                if (contentList.get(i).getComments().size() > 0) {
                                    // Every comment of every row is searched. Example: main
                                    // comment id 7 found at index 2 of row 4 is removed, that
                                    // row's count drops by one, and both loops stop.
                                    for (int j = 0; j < contentList.get(i).getComments().size(); j++) {
                                        Comment oComment = contentList.get(i).getComments().get(j);
                                        if (oComment.getId() == mainComment.getId()) {
                                            contentList.get(i).setWished(isWished);
                                            contentList.get(i).getComments().remove(j);
                                            contentList.get(i).setCommentCount(contentList.get(i).getCommentCount() - 1);
                                            position[0] = i;
                                            removed = true;
                                            break;
                                        }
                                    }
                                    if (removed) break;
                                }
                            }
                        }
                    } else if (intentReceiver.hasExtra("extra_content_action") && intentReceiver.getIntExtra("extra_content_action", -1) == 9) {
                        Content mContent = intentReceiver.getParcelableExtra("extra_content_item");
                        mContent.updateState();
                        for (int i = 0; i < contentList.size(); i++) {
                            // The copied item's state is rebuilt before its like fields are copied
                            // onto the matching row.
                            if (mContent.getId() == contentList.get(i).getId()) {
                                contentList.get(i).setLiked(mContent.isLiked());
                                contentList.get(i).setLikeCount(mContent.getLikeCount());
                                contentList.get(i).setReactions(mContent.getReactions());
                                contentList.get(i).updateState();
                                position[0] = i;
                                break;
                            }
                        }
                    } else {
                        int contentIdToUpdate = intentReceiver.getIntExtra("extra_main_comment_id", -1);
                        int count = intentReceiver.getIntExtra("extra_comment_count", 0);
                        ArrayList<Comment> comments = intentReceiver.getParcelableArrayListExtra("extra_comment_list");
                        final Comment mainComment = intentReceiver.getParcelableExtra("extra_main_comment");
                        if (mainComment != null) {
                            // The reply branch swaps in the broadcast's main comment when it
                            // matches the row's head comment.
                            mainComment.formatTime(getActivity(), true);
                            mainComment.formatText(getActivity(), true);
                            if (contentList != null) {
                                for (int i = 0; i < contentList.size(); i++) {
                                    if (contentList.get(i).getComments() != null && contentList.get(i).getComments().size() > 0) {
                                        Comment oComment = contentList.get(i).getComments().get(0);
                                        if (oComment.getId() == mainComment.getId()) {
                                            position[0] = i;
                                            if (isWished != null){
                                                contentList.get(i).setWished(isWished);
                                            }
                                            contentList.get(i).getComments().set(0, mainComment);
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
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        // UI updates here
                        try {
                            contentAdapter.notifyItemChanged(position[0]);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Handle errors here
                        showError(e);
                    }
                });
    }


    public void onSortSelected(int sortId) {
    }

    @Override
    public void onApply(Sort selectedYearSort, Sort selectedFilterSort, Sort selectedVisibility) {
        try {
            // Nothing happens unless at least one non-null choice has a different id from the view
            // model's current sort. Example: year 0 unchanged and filter 1 changed to 3 updates
            // only the secondary sort, then reloads page 0.
            if ((selectedYearSort != null && selectedYearSort.getId() != viewModel.getPrimarySort().getId()) || (selectedFilterSort != null && selectedFilterSort.getId() != viewModel.getSecondarySort().getId()||(selectedVisibility != null && selectedVisibility.getId() != viewModel.getTertiarySort().getId()))) {
                if (selectedYearSort != null) {
                    if (selectedYearSort.getId() != viewModel.getPrimarySort().getId()) {
                        this.selectedYearSort = selectedYearSort;
                        viewModel.setPrimarySort(selectedYearSort);

                    }
                }
                if (selectedFilterSort != null) {
                    if (selectedFilterSort.getId() != viewModel.getSecondarySort().getId()) {
                        this.selectedFilterSort = selectedFilterSort;
                        viewModel.setSecondarySort(selectedFilterSort);
                    }
                }
                if (selectedVisibility != null) {
                    if (selectedVisibility.getId() != viewModel.getTertiarySort().getId()) {
                        this.selectedVisibilitySort = selectedVisibility;
                        viewModel.setTertiarySort(selectedVisibility);
                    }
                }
                // The new choices go into milestoneData first, then the rows are cleared and page
                // 0 is requested with them.
                updateSortSelections(viewModel.getPrimarySort(), viewModel.getSecondarySort(), viewModel.getTertiarySort());
                contentList.clear();
                contentAdapter.notifyDataSetChanged();
                pageIndex = 0;
                viewModel.loadMilestones(milestoneData, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        // Year and visibility are set to one shared Sort with id 0, and the filter to id 1. These
        // ids go into milestoneData before page 0 is loaded again.
        Sort yearSort = new Sort();
        yearSort.setId(0);
        selectedYearSort = yearSort;
        viewModel.setPrimarySort(yearSort);

        selectedVisibilitySort = yearSort;
        viewModel.setTertiarySort(yearSort);

        Sort filterYearSort = new Sort();
        filterYearSort.setId(1);
        selectedFilterSort = filterYearSort;
        viewModel.setSecondarySort(filterYearSort);
        updateSortSelections(viewModel.getPrimarySort(), viewModel.getSecondarySort(), viewModel.getTertiarySort());
        contentList.clear();
        contentAdapter.notifyDataSetChanged();
        pageIndex = 0;
        viewModel.loadMilestones(milestoneData, 0);
    }

    public void onPull() {
        // Same as a swipe refresh, including the short-query check in search mode.
        onRefresh();
    }

    @Override
    public void onCancel() {
    }


    @Override
    public void onSortChanged(Sort sort, int sortFilter) {
        // Edit opens the edit dialog for the head comment of currentContentPosition only when
        // canEditComment is set; otherwise it shows a toast.
        if (sort.getId() == SocialFeedView.MenuOption.EDIT.ordinal()) {
            if (canEditComment) {
                Bundle extras = new Bundle();
                extras.putInt("content_id", contentList.get(currentContentPosition).getId());
                extras.putParcelable("parent_comment", contentList.get(currentContentPosition).getComments().get(0));
                extras.putString("navigated_from", "parent_comment");
                extras.putInt("CONTENT_TYPE", contentList.get(currentContentPosition).getContentType());
                LocaleHelper.hideKeyboard(getActivity());
                EditCommentDialog dialogFragment = EditCommentDialog.newInstance(extras);
                dialogFragment.show(getActivity().getSupportFragmentManager(), EditCommentDialog.class.getName());
            } else
                Toast.makeText(getActivity(), getActivity().getString(StringIds.editing_has_disable), Toast.LENGTH_SHORT).show();
        } else if (sort.getId() == SocialFeedView.MenuOption.DELETE.ordinal()) {
            // This fragment is the dialog's listener, so confirming calls onConfirm, which deletes
            // the head comment of the current row.
            new ConfirmDialog(getActivity(), getContext().getResources().getString(StringIds.delete), getContext().getString(StringIds.want_to_delete_comment), this).show();
        } else if (sort.getId() == SocialFeedView.MenuOption.FLAG.ordinal()) {
            // If the head comment is already flagged, a toast is shown instead of the flag dialog.
            if (!contentList.get(currentContentPosition).getComments().get(0).isFlagged()) {
                FlagDialog flagDialog = FlagDialog.newInstance(FlagType.COMMENT);
                flagDialog.show(getActivity().getSupportFragmentManager(), FlagDialog.class.getName());
                // The flag text is handed to onFlagSubmitted, which flags the head comment of the
                // current item.
                flagDialog.setListener(this::onFlagSubmitted);
            } else
                Toast.makeText(getActivity(), getActivity().getString(StringIds.comment_already_flagged), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        // The argument is Fragment's hidden flag, so this branch runs when the fragment is shown
        // again. The toolbar menu is rebuilt when it has no menu or no visible items.
        super.onHiddenChanged(isVisibleToUser);
        if (!isVisibleToUser && getActivity() != null) {
            if (toolbar != null) {
                if (toolbar.getMenu() == null || ((toolbar.getMenu() != null) && !toolbar.getMenu().hasVisibleItems())) {
                    Utilities.logDebug("Notifications Fragment", "Menu was null.. Calling OnCreateOptionsMenu Again");
                    try {
                        getActivity().invalidateOptionsMenu();
                        onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            }
        }
    }

    @Override
    public void onConfirm() {
        // The result comes back through observeDeletedComments, which checks the id against the
        // same row's head comment.
        commentViewModel.handleDeleteComment(contentList.get(currentContentPosition).getComments().get(0).getId());
    }

    @Override
    public void onFlagSubmitted(String description) throws Exception {
        // The head comment of the current row is flagged with the user's text and the value 2;
        // observeFlagResult shows the result.
        commentViewModel.handleFlagComment(contentList.get(currentContentPosition).getComments().get(0).getId(), description, 2);
    }

    @Override
    public void onDestroyView() {
        // Unregister the receivers
        localBroadcastManager.unregisterReceiver(contentActionReceiver);
        // Both receivers are removed with the view, and initViews registers them again when a new
        // view is built.
        localBroadcastManager.unregisterReceiver(commentEditReceiver);
        super.onDestroyView();
    }

    private String buildSearchHint() {
        // Builds "search for" plus the milestone name, or a type-specific default when the name is
        // empty. Example: a Birthday feed with no name gets search_for followed by a_birthday, and
        // types other than the three listed get the plain search string.
        if (milestoneData.getType() == DeepLinkHelper.MilestoneType.NEW_HIRE.getValue()) {
            return getString(StringIds.search_for) +
                    (milestoneData != null && !TextUtils.isEmpty(milestoneData.getName()) ? milestoneData.getName() : getContext().getResources().getString(StringIds.new_hire));
        } else if (milestoneData.getType() == DeepLinkHelper.MilestoneType.Anniversary.getValue()) {
            return getString(StringIds.search_for) + (milestoneData != null && !TextUtils.isEmpty(milestoneData.getName()) ? milestoneData.getName() : getContext().getResources().getString(StringIds.anniversary_small));
        } else if (milestoneData.getType() == DeepLinkHelper.MilestoneType.Birthday.getValue()) {
            return getString(StringIds.search_for) + (milestoneData != null && !TextUtils.isEmpty(milestoneData.getName()) ? milestoneData.getName() : getContext().getResources().getString(StringIds.a_birthday));
        }
        return getString(StringIds.search);
    }

    /** The toolbar menu: search only (no story posting here), hidden on the search screen itself. */
    public final void setupMenu(Menu menu) {
        // The post-story item is hidden on every milestone feed; the search item shows only
        // outside search mode.
        MenuItem postItem = menu.findItem(IdRes.action_post_story);
        if (postItem != null) {
            postItem.setVisible(false);
        }
        MenuItem searchItem = menu.findItem(IdRes.action_search);
        if (searchItem != null) {
            searchItem.setVisible(!isFromSearch);
        }
    }

    /** The toolbar's own menu items go through the same handling as the options menu. */
    public final void setupMenuListeners(Menu menu) {
        // Toolbar item clicks go through onOptionsItemSelected, so they pass the same ClickGate
        // and are always reported as handled.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }
}
