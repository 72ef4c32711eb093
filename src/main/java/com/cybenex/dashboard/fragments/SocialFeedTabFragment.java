/*
 * Shows a paged list of social posts in a dashboard tab and lets the user narrow it to one
 * channel, change the sort, join, leave or subscribe to channels, react to posts and open the post
 * editor. setupViews binds the views, registers four local broadcast receivers and subscribes to
 * the view models' LiveData. fetchFeedPage loads channels, observeChannels then asks for the first
 * post page, and observeFeedList merges each page into feedList, the list FeedAdapter renders.
 * Paging state (page index, channel, sort) lives in the view model, while channelId and
 * channelName are copied by buildChannelFeedParams before each feed request. Like, save, flag and
 * delete results are broadcast with pendingUpdate set, so this fragment's own receiver skips
 * rewriting the row; edits from other screens arrive through the same receivers. Online, the first
 * page and the channel list are stored as encoded JSON in a Room table, and an offline start shows
 * the stored list through loadCachedFeed.
 */
package com.cybenex.dashboard.fragments;

import adapters.FeedAdapter;
import analytics.AnalyticsViewModel;
import res.AnimRes;
import app.helpers.AppHelper;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import res.MenuIds;
import app.helpers.ResPlurals;
import app.helpers.StringIds;
import callbacks.ApprovalListCallbacks;
import app.base.BaseFragment2;
import app.base.EndlessScrollListener;
import app.base.ScrollDirectionListener;
import callbacks.ItemClickListener;
import channels.ChannelSheetFragment;
import ui.support.ClickGate;
import ui.support.DebouncedClickListener;
import app.helpers.ColorRes;
import comments.CommentActionListener;
import app.comments.ContentViewModel2;
import app.dao.CacheTabsDao;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.filter.FilterSheetFragment;
import flags.RefreshFlags;
import app.text.links.FeedActionListener;
import app.text.links.FeedAction;
import loading.FeedLoadListener;
import overlay.OverlayTip;
import overlay.OverlayTipHelper;
import spans.CustomTypefaceSpan;
import app.upload.LoadingState;
import app.upload.LoadingState2;
import theme.ThemeUtils;
import utils.FilterUtils;
import locale.LocaleHelper;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cybenex.app.model.CacheTabsModel;
import com.cybenex.appactivitytrackor.models.ActivityTrackorSource;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.newmodels.PollRequestSocialFeed;
import com.cybenex.dashboard.newmodels.PollResponse;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.apppermissionmodels.HESearch;
import com.cybenex.dashboard.newmodels.apppermissionmodels.HETab;
import com.cybenex.dashboard.newmodels.apppermissionmodels.HETabSort;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.room.AppDatabase;
import com.cybenex.socialfeed.activities.PostFeedActivityNew;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.viewmodels.SocialFeedListTabViewModel;
import com.cybenex.socialfeed.viewmodels.SocialFeedListTabViewModelFactory;
import com.cybenex.util.Utilities;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.SimpleItemAnimator;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

/**
 * Callback target for the adapter (item clicks, post and comment action results, reactions), the
 * channel and sort sheets and the swipe layout; FeedAdapter receives this fragment twice, as its
 * two listeners, in setupViews and loadCachedFeed.
 */
public class SocialFeedTabFragment extends BaseFragment2<SocialFeedListTabViewModel> implements
        SwipeRefreshLayout.OnRefreshListener, FeedLoadListener, FeedActionListener,
        ItemClickListener,
        ApprovalListCallbacks, CommentActionListener {
    /**
     * Read from the "tab_position" argument in onCreate and passed to the toolbar setup and to the
     * user-update redraw.
     */
    public int tabPosition;
    /**
     * Recreated on every showFilterSheet call; observeChannelPosition reads the channel list back
     * from whichever instance is current.
     */
    public ChannelSheetFragment filterSheet;
    public LinearLayout selectionLayout;
    public FilterSheetFragment sortSheet;
    public RelativeLayout socialChannelLayout;
    public TextView newPostsText;
    public UserProfileImageView socialChannelImage;
    public LinearLayout newItemsLayout;
    public TextView socialChannelTitle;
    public ImageView newPostIcon;
    public ImageView closeIcon;
    public LinearLayout filterChannelLayout;
    public RelativeLayout actionsLayout;
    public ImageView filterIcon;
    public TextView filterText;
    public TextView sortText;
    public ImageView sortIcon;
    public TextView channelActionText;
    public TextView leaveAcceptText;
    public ExtendedFloatingActionButton postFab;
    public String tabLabel;
    public RecyclerView feedRecyclerView;
    public Toolbar toolbar;
    public TextView hashTagText;
    public LinearLayout hashTagLayout;
    public View channelDivider;
    public String channelName;
    /**
     * Copied from the selected channel by buildChannelFeedParams, and 0 when no channel is set.
     * observeFeedList compares it with -1, 107 and 110 to choose between cacheFeed and
     * cacheFeedForPosition for the first page.
     */
    public int channelId;
    public RelativeLayout channelDetailsLayout;
    /**
     * Built over feedList itself, so a change to feedList shows only after a notify call on this
     * adapter; loadCachedFeed replaces the list and the adapter together.
     */
    public FeedAdapter feedAdapter;
    public LinearLayoutManager layoutManager;
    public SwipeRefreshLayout swipeRefresh;
    public FloatingActionButton scrollTopFab;
    /**
     * Read from the "extra_can_submit" argument in onViewCreated, false when the argument is
     * absent.
     */
    public boolean canSubmit;
    public LocalBroadcastManager localBroadcastManager;
    public EndlessScrollListener scrollListener;
    public AnalyticsViewModel analyticsViewModel;
    public ContentViewModel2 channelViewModel;
    /**
     * The post chosen for sharing by onItemClick type 23; observeExternalShare attaches the
     * returned URL to it.
     */
    public SocialFeedDataModel pendingFeed;
    /**
     * Set by broadcastFeedUpdate just before it sends; feedUpdateReceiver skips its row
     * replacement while this is true and then clears it, so a row this fragment has already
     * updated is not overwritten by its own broadcast.
     */
    public boolean pendingUpdate;
    public View rootView;
    public RelativeLayout centreChannelLayout;
    public UserProfileImageView centreChannelImage;
    public TextView centreChannelTitle;
    public TextView centreJoinButton;
    public HESearch searchFilter;
    /**
     * lastVisiblePosition and trackedPosition bound the view-tracking window in trackVisibleFeeds:
     * items from trackedPosition up to lastVisiblePosition minus one are reported once, then
     * trackedPosition moves up to lastVisiblePosition.
     */
    public int lastVisiblePosition = 0;
    public int trackedPosition = 0;
    /**
     * Cleared by setupHashTag when a hashtag is shown for a global channel.
     */
    public boolean showTitle = true;
    /**
     * The list object handed to FeedAdapter. observeFeedList appends pages to it and the receivers
     * edit it in place, while loadCachedFeed swaps in a new list and a new adapter.
     */
    public ArrayList<SocialFeedDataModel> feedList = new ArrayList<>();
    /**
     * Sent as "offset" by buildFeedParams for the channel-list request, and set to 0 by the reload
     * step in observeFeedList.
     */
    public int feedOffset = 0;
    public int pendingCount = 0;
    /**
     * True while updateChannelHeader has a channel on screen. Updated posts then hide their
     * channel label, and a 555 broadcast reporting a channel change removes that post from the
     * list.
     */
    public boolean channelSelected = false;

// === Broadcast Receivers ===

    public final BroadcastReceiver userEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which matches no action here.
            int action = intent.getIntExtra("extra_user_edit_action", -1);
            UserData userData = intent.getParcelableExtra("extra_user");
            if (action == 108 && toolbar != null) {
                ThemeUtils.updateToolbarUser(SocialFeedTabFragment.this, toolbar, SocialFeedTabFragment.this.getString(StringIds.social), tabPosition, userData);
            }
        }
    };

    /**
     * Applies a comment edit made elsewhere to the matching post: the count and comment list are
     * replaced, display data is rebuilt and only that row is redrawn.
     */
    public BroadcastReceiver commentEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int contentId = intent.getIntExtra("extra_content_id", -1);
            final int commentCount = intent.getIntExtra("extra_comment_count", 0);
            // A one-element array because the index is written inside run and read in onComplete,
            // and anonymous classes can only capture effectively final locals.
            final int[] index = {-1};

            // subscribeOn the main thread posts the search to the main looper instead of running
            // it inside onReceive, so list access stays on the UI thread.
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        ArrayList<Comment> comments = intent.getParcelableArrayListExtra("extra_comment_list");
                        Utilities.logDebug("List CommentCount", String.valueOf(commentCount));
                        if (feedList != null && !feedList.isEmpty()) {
                            for (int i = 0; i < feedList.size(); i++) {
                                if (feedList.get(i) != null) {
                                    if (contentId == feedList.get(i).getId()) {
                                        feedList.get(i).setCommentCount(commentCount);
                                        feedList.get(i).setComments(comments);
                                        feedList.get(i).prepareDisplayData();
                                        index[0] = i;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Failures inside run end here, so the Completable still completes and
                        // onComplete runs; index[0] then stays -1 unless a match was found before
                        // the failure.
                        handleException(e);
                    }
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            // With no matching post, or a broadcast without a content id, no row
                            // is redrawn.
                            if (contentId != -1 && index[0] != -1) {
                                feedAdapter.notifyItemChanged(index[0], feedList.get(index[0]));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            showError(e);
                        }
                    });
        }
    };

    /**
     * Replaces one top-level comment of a post after a reply changed it. The post is found by its
     * id and the comment by "extra_main_comment_id", and the post's comment count is updated.
     */
    public BroadcastReceiver commentReplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        int contentId = intent.getIntExtra("extra_content_id", -1);
                        int commendId = intent.getIntExtra("extra_main_comment_id", -1);
                        // Unlike commentEditReceiver, a missing count here defaults to -1 and is
                        // written to the post as it is.
                        int commentCount = intent.getIntExtra("extra_comment_count", -1);
                        Comment mainComment = intent.getParcelableExtra("extra_main_comment");
                        if (feedList != null && !feedList.isEmpty()) {
                            for (int i = 0; i < feedList.size(); i++) {
                                if (feedList.get(i) != null) {
                                    if (contentId == feedList.get(i).getId()) {
                                        // The inner break ends only this comment scan; the outer
                                        // loop goes on over the remaining posts.
                                        for (int j = 0; j < feedList.get(i).getComments().size(); j++) {
                                            Comment comment = feedList.get(i).getComments().get(j);
                                            if (comment.getId() == commendId) {
                                                ArrayList<Comment> list = feedList.get(i).getComments();
                                                list.set(j, mainComment);
                                                feedList.get(i).setCommentCount(commentCount);
                                                feedList.get(i).setComments(list);
                                                feedList.get(i).prepareDisplayData();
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
            }).subscribeOn(AndroidSchedulers.mainThread()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onComplete() {
                            // The whole list is redrawn because this receiver does not record
                            // which row changed.
                            feedAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                            showError(e);
                        }
                    });
        }
    };

    /**
     * Keeps feedList in step with posts changed elsewhere, keyed by "extra_social_feed_action" and
     * "extra_social_feed_id". Codes not listed, such as 273 sent by observeChannelPosition, fall
     * to default and change nothing.
     */
    public BroadcastReceiver feedUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int action = intent.getIntExtra("extra_social_feed_action", -1);
                int feedId = intent.getIntExtra("extra_social_feed_id", -1);
                switch (action) {
                    case 1:
                    case 6:
                    case 555:
                    case 11:
                    case 12:
                    case 41:
                        // Update the feed item with the new data
                        if (feedList != null && !feedList.isEmpty()) {
                            // Skipped after this fragment's own broadcastFeedUpdate, whose row is
                            // already current; the flag below is cleared whenever the list is
                            // non-empty, whether or not this pass ran.
                            if (!pendingUpdate) {
                                for (int i = 0; i < feedList.size(); i++) {
                                    if (feedList.get(i) != null) {
                                        if (feedList.get(i).getId() == feedId) {
                                            SocialFeedDataModel updatedFeed = intent.getParcelableExtra("extra_social_feed");

                                            // The incoming copy replaces the stored one, so it is
                                            // prepared the same way as loaded posts: text
                                            // expanded, display data built, and the channel label
                                            // hidden while a channel is selected.
                                            updatedFeed.expandText(getActivity(), true);
                                            updatedFeed.prepareDisplayData();
                                            updatedFeed.setChannelVisibility(channelSelected ? View.GONE : View.VISIBLE);

                                            feedList.set(i, updatedFeed);

                                            if (feedAdapter != null) {
                                                feedAdapter.notifyItemChanged(i, feedList.get(i));
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            pendingUpdate = false;
                        }

                        // Action 555 also drops the row at the sent position when the post's
                        // channel changed and a single channel is on screen. Example: moving the
                        // post at position 3 out of the selected channel removes row 3.
                        if (action == 555) {
                            int position = intent.getIntExtra("extra_feed_position", -1);
                            boolean socialChannelUpdated = intent.getBooleanExtra("extra_social_channel_change", false);
                            if (socialChannelUpdated && position >= 0 && channelSelected) {
                                feedList.remove(position);
                                feedAdapter.notifyDataSetChanged();
                            }
                        }
                        break;

                    // Delete clears the flag first, so a delete broadcast is never skipped, and
                    // the matching row is removed with a single-row notify.
                    case 5:
                        pendingUpdate = false;
                        // Remove the feed item from the list
                        if (feedList != null && !feedList.isEmpty()) {
                            for (int i = 0; i < feedList.size(); i++) {
                                if (feedList.get(i).getId() == feedId) {
                                    feedList.remove(feedList.get(i));
                                    if (feedAdapter != null) {
                                        feedAdapter.notifyItemRemoved(i);
                                    }
                                    break;
                                }
                            }
                        }
                        break;

                    // A new post: it is prepared, its channel label is hidden when it belongs to
                    // the selected channel, and it is handed to the view model only if it fits the
                    // current view.
                    case 13: {
                        final SocialFeedDataModel feedData;
                        try {
                            feedData = intent.getParcelableExtra("extra_social_feed");
                            if (feedData != null)
                                feedData.prepareDisplayData();
                            feedData.expandText(getActivity(), true);
                        } catch (Exception e) {
                            handleException(e);
                            break;
                        }
                        try {
                            if (feedData.getSocialChannel() != null && viewModel.getChannel() != null) {
                                if (feedData.getSocialChannel().getId() == viewModel.getChannel().getId()) {
                                    feedData.setChannelVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        try {
                            // First case: the selected channel has id -1 and the post has no
                            // channel. Second: channel and post match (both absent, or the same
                            // id) and the sort is not type 1. Example: with channel 7 selected and
                            // sort type 3, a post in channel 7 is added and a post in channel 8 is
                            // not.
                            if (viewModel.getChannel() != null && viewModel.getChannel().getId() == -1 && feedData.getSocialChannel() == null) {
                                viewModel.addFeed(feedData);
                                viewModel.setLatestFeedDate(feedData.getCreatedAt());
                                viewModel.setLatestFeedId(feedData.getId());
                                // Forcing the poll restarts it from the new latest id and date
                                // even when the list is past page 0.
                                requestPoll(true);
                            } else if (((viewModel.getChannel() == null && feedData.getSocialChannel() == null) || (viewModel.getChannel() != null && feedData.getSocialChannel() != null && viewModel.getChannel().getId() == feedData.getSocialChannel().getId())) && (viewModel.getSort() == null || (viewModel.getSort() != null && viewModel.getSort().getSortType() != 1))) {
                                viewModel.addFeed(feedData);
                                viewModel.setLatestFeedDate(feedData.getCreatedAt());
                                viewModel.setLatestFeedId(feedData.getId());
                                requestPoll(true);
                            }
                        } catch (Exception e) {
                            handleException(e);
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                handleException(e);
            }
        }
    };

    public boolean refreshPending = false;
    public ActivityResultLauncher<Intent> postLauncher;

    /**
     * The launcher is registered in the constructor so it exists before the fragment is created,
     * as the Activity Result API requires; results go to onPostResult.
     */
    public SocialFeedTabFragment() {
        postLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPostResult(result));
    }

    /**
     * The tab position goes into the arguments and is read back in onCreate.
     */
    public static SocialFeedTabFragment newInstance(int tabPosition) {
        Bundle bundle = new Bundle();
        bundle.putInt("tab_position", tabPosition);
        SocialFeedTabFragment fragment = new SocialFeedTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_social_feed_tab;
    }

    /**
     * Shows the filter tip, anchored on filterIcon, through OverlayTipHelper; dismissal needs no
     * follow-up here.
     */
    private void showOverlayTips() {
        ArrayList<OverlayTip> overlayList = new ArrayList<>();
        overlayList.add(buildOverlay());

        if (!overlayList.isEmpty()) {
            OverlayTipHelper.show(getActivity(), overlayList, IdRes.targetLayout1, IdRes.btnSkip1, new OverlayTipHelper.DismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }
// === OverlayTip Builders ===

    public final OverlayTip buildOverlay() {
        // A tip is built only while the preference "overly_social_feed_list_filter" reads false,
        // so setShown on this branch receives false; once the key is true the method returns null.
        if (!NewPreferenceHelper.getBoolean(getActivity(), "overly_social_feed_list_filter")) {
            OverlayTip overlayTip = new OverlayTip();
            overlayTip.setTitle("");
            overlayTip.setMessage(getResources().getString(StringIds.overlay_social_feed_filter));
            overlayTip.setKey("overly_social_feed_list_filter");
            overlayTip.setShown(NewPreferenceHelper.getBoolean(getActivity(), "overly_social_feed_list_filter"));
            overlayTip.setTargetView(filterIcon);
            return overlayTip;
        } else {
            return null;
        }
    }

    @Override
    public void onEmptyAction() {

    }

    /**
     * Errors from getErrorLiveData remove the loading row and hide the scroll-top button. A 401
     * goes to onSessionExpired, and any other error is shown unless the selected channel is
     * private and the user is not an approved member.
     */
    private void observeChannelLoadErrors() {
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    if (feedAdapter != null)
                        feedAdapter.removeLoadingItem();
                    animateFab(scrollTopFab, true);
                    if (throwable instanceof HttpException) {
                        HttpException exception = (HttpException) throwable;
                        if (exception.code() == 401) {
                            onSessionExpired();
                        } else {
                            // For a private channel the error is shown only to a member whose
                            // membership is approved; for anyone else it is dropped.
                            if (viewModel.getChannel() != null && viewModel.getChannel().isPrivate()) {
                                if (viewModel.getChannel().getIsMember() != null && viewModel.getChannel().getIsMember() && viewModel.getChannel().getIsApproved() != null && viewModel.getChannel().getIsApproved())
                                    showError(throwable);
                            } else {
                                showError(throwable);
                            }
                        }
                    } else {
                        if (viewModel.getChannel() != null && viewModel.getChannel().isPrivate()) {
                            if (viewModel.getChannel().getIsMember() != null && viewModel.getChannel().getIsMember() && viewModel.getChannel().getIsApproved() != null && viewModel.getChannel().getIsApproved())
                                showError(throwable);
                        } else {
                            showError(throwable);
                        }
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * The share URL is attached to pendingFeed, the post chosen in onItemClick type 23. A null
     * pendingFeed throws and goes to handleException.
     */
    private void observeExternalShare() {
        channelViewModel.getExternalShareLiveData().observe(getViewLifecycleOwner(), new Observer<ExternalShare>() {
            @Override
            public void onChanged(ExternalShare externalShare) {
                try {
                    pendingFeed.setShareUrl(externalShare.getUrl());
                    AppHelper.shareItem(getActivity(), pendingFeed);
                } catch (Exception e) {
                    handleException(e);
                }

            }
        });
    }

    /**
     * Merges each page delivered by getSocialFeeds into feedList and drives the follow-up steps:
     * polling, caching, the loading row, a requested reload and a pending channel-details fetch.
     */
    private void observeFeedList() throws NullPointerException {
        viewModel.getSocialFeeds().observe(getViewLifecycleOwner(), new Observer<List<SocialFeedDataModel>>() {
            @Override
            public void onChanged(List<SocialFeedDataModel> socialFeedDataModels) {
                clearError();
                feedAdapter.removeLoadingItem();

                // Clear existing data for new loads
                if (viewModel.getPageIndex() == 0) {
                    if (feedList != null && !feedList.isEmpty()) {
                        feedList.clear();
                    }
                }

                if (viewModel.getPageIndex() == 0) {
                    if (swipeRefresh != null)
                        swipeRefresh.setEnabled(true);
                    // Polling restarts only from the first page, using the latest id and date the
                    // view model now holds.
                    requestPoll(false);
                }

                // Append new items
                feedList.addAll(socialFeedDataModels);

                feedAdapter.notifyDataSetChanged();

                // Only the first page is cached, and only online. Example: with no channel,
                // channelId is 0, so cacheFeed writes the general slot; 107 or 110 write their own
                // slots through cacheFeedForPosition, and -1 writes the general slot by that
                // route.
                if (viewModel.getPageIndex() < 1 && LocaleHelper.isNetworkAvailable(getContext())) {
                    if (channelId != -1 && channelId != 110 && channelId != 107) {
                        cacheFeed();
                    } else {
                        cacheFeedForPosition(channelId);
                    }
                }

                // The loading row is added after the new items, so it sits at the end of the list
                // while hasMorePages is true.
                if (viewModel.hasMorePages()) {
                    feedAdapter.addLoadingItem();
                }

                // A reload requested by the view model empties the list and fetches again with the
                // current page index and channel; the flag is cleared only after the request is
                // issued.
                if (viewModel.isReloadRequired()) {
                    feedList.clear();
                    feedAdapter.notifyDataSetChanged();

                    feedOffset = 0;

                    viewModel.loadFeed(buildChannelFeedParams(), channelName, channelId);

                    viewModel.setReloadRequired(false);
                }

                // refreshPending defers the channel-details fetch until a page has arrived;
                // clearing it first makes the fetch happen once.
                if (refreshPending) {
                    refreshPending = false;
                    logSource("observeSocialFeedList");
                    fetchChannelDetails();
                }
            }
        });
    }

    // === Swipe/pagination ===
    @Override
    public void onLoadMore(int position) {
    }

    @Override
    public void onLoadStarted() throws Exception {
    }

    @Override
    public void onLoadFinished() {
    }

    /**
     * Reacts to the channel list: none hides the selection bar, exactly one locks the tab to that
     * channel, and several show the channel filter controls.
     */
    private void observeChannels() {
        viewModel.getChannels().observe(getViewLifecycleOwner(), new Observer<ArrayList<SocialChannelModel>>() {
            @Override
            public void onChanged(ArrayList<SocialChannelModel> socialChannelModels) {
                try {
                    if (socialChannelModels != null && socialChannelModels.size() > 0) {
                        selectionLayout.setVisibility(View.VISIBLE);
                        if (socialChannelModels.size() == 1) {
                            SocialChannelModel selectedChannel = socialChannelModels.get(0);
                            setSocialChannel(selectedChannel);

                        } else {
                            filterChannelLayout.setVisibility(View.VISIBLE);
                            filterIcon.setVisibility(View.VISIBLE);
                            filterText.setVisibility(View.VISIBLE);
                        }
                        // Online only, the list is cached and the first post page is requested 300
                        // ms later on the main thread. Offline, no feed request is made here, and
                        // setupViews shows the cached list instead.
                        if (LocaleHelper.isNetworkAvailable(getContext())) {
                            cacheChannels(socialChannelModels);
                            Completable.timer(300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Action() {
                                @Override
                                public void run() throws Exception {
                                    requestFeedPage();
                                }
                            });
                        }
                    } else {
                        selectionLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * getLoadingState, channelViewModel's loading state and getChannelLoadingState all feed
     * handleLoadingState, so progress from any of the three drives the same indicators.
     */
    private void observeLoadState() throws NullPointerException {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 state) {
                try {
                    handleLoadingState(state);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Registered only when the host is DashboardActivity, whose view model holds the poll
     * response.
     */
    private void observePolling() {
        if (getActivity() != null && getActivity() instanceof DashboardActivity) {
            final DashboardActivity activity = (DashboardActivity) getActivity();
            activity.getDashboardViewModel().getPollResponse().observe(getViewLifecycleOwner(), new Observer<PollResponse>() {
                @Override
                public void onChanged(PollResponse pollResponse) {
                    if (pollResponse.getData() != null) {
                        // With no channel selected, new posts badge tab 1, clear the stored poll
                        // request and show the banner; with a channel selected the badge is
                        // cleared instead.
                        if (pollResponse.getData().hasNewPosts()) {
                            if (viewModel.getChannel() == null) {
                                activity.setTabBadge(1, true);
                                activity.getDashboardViewModel().setPollRequestSocialFeed(null);
                                showNewPostsBanner(pollResponse);
                            } else
                                activity.setTabBadge(1, false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public Class<SocialFeedListTabViewModel> getViewModelClass() {
        return SocialFeedListTabViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory gets the host activity, its application and this fragment's arguments.
        return new SocialFeedListTabViewModelFactory(getActivity().getApplication(), getActivity(), getArguments());
    }

    /**
     * Switches the tab to one channel chosen in the channel sheet.
     */
    @Override
    public void onChannelSelected(int pos, final SocialChannelModel channelModel) {
        boolean shouldProceed = false;

        // Proceeds when online, or offline when the view model has cached posts for this channel
        // id; otherwise a toast is shown and nothing changes.
        if (LocaleHelper.isNetworkAvailable(getContext()) || viewModel.getCachedFeeds(channelModel.getId()).size() != 0)
            shouldProceed = true;

        if (!shouldProceed) {
            Toast.makeText(getContext(), getContext().getResources().getString(StringIds.connection_issue), Toast.LENGTH_SHORT).show();
            return;
        }
        if (channelModel.canPost()) {
            animateExtendedFab(postFab, false);
        } else {
            animateExtendedFab(postFab, true);
        }
        // Channel, page and list are reset before the sort is recomputed, because getSortOptions
        // offers sort type 2 only with no channel or a global one.
        viewModel.setChannel(channelModel);
        viewModel.setPageIndex(0);
        feedList.clear();
        viewModel.setSort(null);
        updateSortVisibility();
        updateChannelHeader();
        // A private channel whose approval is not TRUE gets an empty list and the centre join
        // panel instead of a feed request; any other channel is refreshed.
        if (viewModel.getChannel() != null && viewModel.getChannel().isPrivate() && !Boolean.TRUE.equals(viewModel.getChannel().getIsApproved())) {

            viewModel.getSocialFeeds().postValue(new ArrayList<SocialFeedDataModel>());
            centreChannelLayout.setVisibility(View.VISIBLE);
            centreChannelImage.setUserImage(Utilities.getName(viewModel.getChannel().getName(), " "),
                    viewModel.getChannel().getImage() != null ? viewModel.getChannel().getImage() : "");
            centreChannelTitle.setText(viewModel.getChannel().getName());
            clearError();
        } else {
            centreChannelLayout.setVisibility(View.GONE);
            onRefresh();
        }
        // Details are fetched only online and for a channel id other than -1; otherwise the leave
        // and action texts are hidden.
        if (LocaleHelper.isNetworkAvailable(getContext()) && viewModel.getChannel() != null && viewModel.getChannel().getId() != -1) {
            logSource("onChannelSelected");
            fetchChannelDetails();
        } else {
            leaveAcceptText.setVisibility(View.GONE);
            channelActionText.setVisibility(View.GONE);
        }

        if (filterSheet != null && filterSheet.isVisible()) {
            filterSheet.dismiss();
        }
    }

    public final void logSource(String source) {
        Utilities.logDebug("Social Channel Details From", "" + source);
    }

    /**
     * Returns the tab to all posts. Channel, sort and page are cleared before updateSortVisibility
     * and requestFeedPage, so the new request carries no channel and channelId falls back to 0.
     */
    public final void resetChannelView() {
        channelSelected = false;
        centreChannelLayout.setVisibility(View.GONE);
        socialChannelLayout.setVisibility(View.GONE);
        leaveAcceptText.setVisibility(View.GONE);
        filterText.setVisibility(View.VISIBLE);
        filterIcon.setVisibility(View.VISIBLE);
        channelActionText.setVisibility(View.GONE);
        viewModel.setChannel(null);
        viewModel.setSort(null);
        viewModel.setPageIndex(0);
        closeIcon.setVisibility(View.GONE);
        filterIcon.setImageResource(DrawableRes.ic_channel_filter);
        // With no channel set, animateExtendedFab with hide false always shows the button.
        postFab.show();
        animateExtendedFab(postFab, false);
        feedList.clear();
        updateSortVisibility();
        requestFeedPage();
        updateChannelState();
    }

    /**
     * Paired with setScrollButtonListeners by onScrollStateChanged in setupScrollListener.
     */
    public final void clearSortListeners() {
        sortText.setOnClickListener(null);
        sortIcon.setOnClickListener(null);
    }

    // === Caching helpers ===
    public final void cacheChannels(ArrayList<SocialChannelModel> models) {
        CacheTabsDao cacheDao = AppDatabase.getInstance(getContext()).cacheTabsDao();
        if (cacheDao.getCacheTabs() == null)
            cacheDao.insertCacheTabs(new CacheTabsModel());

        Gson gson = new Gson();
        cacheDao.updateSociaFeedChannelList(LocaleHelper.encode(gson.toJson(models)));
    }

    /**
     * Stores the whole of feedList in the general slot; loadCachedFeed reads back only this slot.
     */
    public final void cacheFeed() {
        CacheTabsDao cacheDao = AppDatabase.getInstance(getContext()).cacheTabsDao();
        if (cacheDao.getCacheTabs() == null)
            cacheDao.insertCacheTabs(new CacheTabsModel());

        Gson gson = new Gson();
        cacheDao.updateSociaFeedList(LocaleHelper.encode(gson.toJson(feedList)));
        cacheDao.getCacheTabs();
    }

    public final void cacheFeedForPosition(int positionType) {
        CacheTabsDao cacheDao = AppDatabase.getInstance(getContext()).cacheTabsDao();
        if (cacheDao.getCacheTabs() == null)
            cacheDao.insertCacheTabs(new CacheTabsModel());
        Gson gson = new Gson();
        final String values = LocaleHelper.encode(gson.toJson(feedList));
        // Example: positionType 107 writes updateSocialFeedPrivateChannelData. Case -1 writes the same general
        // slot that cacheFeed uses. Any other value writes nothing.
        switch (positionType) {
            case -1:
                cacheDao.updateSociaFeedList(values);
                break;
            case 107:
                cacheDao.updateSocialFeedPrivateChannelData(values);
                break;
            case 110:
                cacheDao.updateSocialFeedEmptyChannelData(values);
                break;
        }
        cacheDao.getCacheTabs();
    }

    /**
     * Locks the tab to the one available channel. The filter controls and close icon are hidden
     * and the layout's click listener is removed, so the user can neither open the sheet nor clear
     * the channel.
     */
    public final void setSocialChannel(SocialChannelModel channel) {
        filterChannelLayout.setVisibility(View.VISIBLE);

        filterChannelLayout.setOnClickListener(null);
        filterIcon.setVisibility(View.GONE);
        filterText.setVisibility(View.GONE);

        closeIcon.setVisibility(View.GONE);
        socialChannelTitle.setText(channel.getName());
        socialChannelImage.setUserImage(Utilities.getName(channel.getName(), " "),
                channel.getImage() != null ? channel.getImage() : "");
        viewModel.setChannel(channel);
        logSource("setSocialChannel");
        fetchChannelDetails();
        viewModel.setSort(null);
        updateSortVisibility();
        updateChannelDisplay(false);
    }

    // === Sorting/filter sheet ===
    public final void updateSortVisibility() {
        ArrayList<Sort> sorts = getSortOptions();
        if (sorts != null && getSortOptions().size() == 1) {
            sortText.setVisibility(View.GONE);
            sortIcon.setVisibility(View.GONE);
            viewModel.setSort(getSortOptions().get(0));
        } else {
            if (viewModel.getChannel() != null && !viewModel.getChannel().isGlobal() && viewModel.getSort() != null && viewModel.getSort().getSortType() != 2) {
                sortText.setText(viewModel.getSort().getName());
                return;
            }
            if (getSortOptions() != null && getSortOptions().size() > 1) {
                sortText.setVisibility(View.VISIBLE);
                sortIcon.setVisibility(View.VISIBLE);
                // Example: the tab settings allow types 2, 3 and 1 and no sort is set. With no
                // channel, type 2 is marked selected and taken; with a non-global channel type 2
                // is left out, so type 3 is taken.
                for (int i = 0; i < getSortOptions().size(); i++) {
                    if (getSortOptions().get(i).isSelected()) {
                        viewModel.setSort(getSortOptions().get(i));
                        sortText.setText(viewModel.getSort().getName());
                        return;
                    }
                }
            } else {
                sortText.setVisibility(View.GONE);
                sortIcon.setVisibility(View.GONE);
            }
        }
    }

    public final void setScrollButtonListeners() {
        sortText.setOnClickListener(new DebouncedClickListener(this::onClick));
        sortIcon.setOnClickListener(new DebouncedClickListener(this::onClick));
    }

    /**
     * Opens a fresh channel sheet with this fragment as callback, then closes the sort sheet if
     * its dialog exists so both sheets are not open together; a failed dismiss is only printed.
     */
    public final void showFilterSheet() {
        if (filterSheet != null && filterSheet.isVisible()) {
            filterSheet.dismiss();
        }
        filterSheet = ChannelSheetFragment.newInstance(new Bundle());
        filterSheet.setCallback(this);
        filterSheet.show(getActivity().getSupportFragmentManager(), ChannelSheetFragment.class.getName());
        if (sortSheet != null && sortSheet.getDialog() != null) {
            try {
                sortSheet.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean hasData() {
        return feedList != null && feedList.size() > 0;
    }

    // Kept for its getter calls only; the result is not used.
    public final void updateChannelState() {
        if (AppHelper.isChannelFilterEnabled(getActivity()) && viewModel.getChannel() != null && (viewModel.getChannel() == null || !viewModel.getChannel().isGlobal() || !AppHelper.isGlobalChannelFilterEnabled(getActivity()))) {
            if (viewModel.getChannel() != null) {
                viewModel.getChannel().canPost();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Loads the channel list, not posts, with buildFeedParams; the first post page follows from
     * observeChannels once the list arrives online.
     */
    public final void fetchFeedPage() {
        viewModel.loadSocialChannels(buildFeedParams());
    }


    // --- UI updaters ---
    public final void updateChannelHeader() {
        // With a channel set, the channel chip and close icon replace the filter controls and the
        // centre panel is shown; onChannelSelected hides that panel again afterwards unless the
        // channel still needs approval. Without a channel, the filter controls return.
        SocialChannelModel selectedChannel = viewModel.getChannel();
        if (selectedChannel != null) {
            closeIcon.setVisibility(View.VISIBLE);
            filterText.setVisibility(View.GONE);
            filterIcon.setVisibility(View.GONE);
            socialChannelTitle.setText(viewModel.getChannel().getName());
            socialChannelImage.setUserImage(Utilities.getName(viewModel.getChannel().getName(), " "),
                    viewModel.getChannel().getImage() != null ? viewModel.getChannel().getImage() : "");
            socialChannelLayout.setVisibility(View.VISIBLE);
            channelSelected = true;
            clearError();
            centreChannelLayout.setVisibility(View.VISIBLE);
            centreChannelImage.setUserImage(Utilities.getName(viewModel.getChannel().getName(), " "),
                    viewModel.getChannel().getImage() != null ? viewModel.getChannel().getImage() : "");
            centreChannelTitle.setText(viewModel.getChannel().getName());
        } else {
            channelSelected = false;
            socialChannelLayout.setVisibility(View.GONE);
            filterText.setVisibility(View.VISIBLE);
            filterIcon.setVisibility(View.VISIBLE);
            centreChannelLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabPosition = getArguments().getInt("tab_position");
        }
    }

    /**
     * A count above zero shows the up icon with the plural text; otherwise the refresh icon and
     * refresh text are shown. The plural is looked up with quantity 2 and an empty format
     * argument, whatever the count.
     */
    public final void showNewPostsBanner(PollResponse pollResponse) {
        try {
            String text;
            if (pollResponse.getData() != null && pollResponse.getData().hasNewPosts() && pollResponse.getData().getNewPostCount() > 0) {
                newPostIcon.setImageResource(DrawableRes.ic_polling_up);
                text = getResources().getQuantityString(ResPlurals.plurals_new_posts, 2, "");
            } else {
                newPostIcon.setImageResource(DrawableRes.ic_refresh_icon);
                text = getResources().getString(StringIds.refresh_txt);
            }
            newPostsText.setText(text);
            newItemsLayout.setVisibility(View.VISIBLE);
            // bringToFront keeps the banner drawn above the list.
            newItemsLayout.bringToFront();
        } catch (Exception e) {
            handleException(e);
        }
    }

    // === Helpers ===
    public final HashMap<String, Object> buildFeedParams() {
        // Holds only "offset", taken from feedOffset, for the channel-list request.
        HashMap<String, Object> params = new HashMap<>();
        params.put("offset", feedOffset);
        return params;
    }

    /**
     * The menu is cleared before menu_feed_search is applied, so repeated calls, such as the one
     * from onHiddenChanged, do not stack items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            if (toolbar != null) {
                if (toolbar.getMenu() != null) {
                    toolbar.getMenu().clear();
                }
                toolbar.inflateMenu(MenuIds.menu_feed_search);

                if (toolbar.getMenu() != null) {
                    // Once app permissions have supplied search settings, setupSearchMenu decides
                    // whether search shows; before that, setupMenu hides it.
                    if (searchFilter != null) {
                        setupSearchMenu(toolbar, searchFilter);
                    } else {
                        setupMenu(toolbar.getMenu());
                    }
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Builds the sort options from the tab's feed settings in the order 2, 3, 1 and marks the
     * first option added as selected. Type 2 is offered only with no channel or a global channel.
     */
    public final ArrayList<Sort> getSortOptions() {
        HETab tab = AppHelper.getHETab(getContext());
        HETabSort sort = null;
        if (tab != null && tab.getFeedSettings() != null && tab.getFeedSettings().getSort() != null)
            sort = tab.getFeedSettings().getSort();
        ArrayList<Sort> sortOptions = new ArrayList<>();
        if (sort != null) {
            boolean isSelected = false;
            if (viewModel.getChannel() == null || (viewModel.getChannel() != null && viewModel.getChannel().isGlobal())) {
                if (sort.hasSortType2()) {
                    Sort model = LocaleHelper.getSort(getActivity(), 2);
                    model.setSelected(true);
                    isSelected = true;
                    sortOptions.add(model);
                }
            }
            if (sort.hasSortType3()) {
                Sort model = LocaleHelper.getSort(getActivity(), 3);
                if (!isSelected) {
                    model.setSelected(true);
                    isSelected = true;
                }
                sortOptions.add(model);
            }
            if (sort.hasSortType1()) {
                Sort model = LocaleHelper.getSort(getActivity(), 1);
                if (!isSelected) {
                    model.setSelected(true);
                    isSelected = true;
                }
                sortOptions.add(model);
            }
        }
        // A sort already in the view model moves the selection to the option of the same type; if
        // none matches, every option ends up unselected. Example: options 3 and 1 with sort type 1
        // set give 3 unselected and 1 selected.
        if (viewModel.getSort() != null && sortOptions.size() > 0) {
            for (int i = 0; i < sortOptions.size(); i++) {
                if (viewModel.getSort().getSortType() == sortOptions.get(i).getSortType()) {
                    sortOptions.get(i).setSelected(true);
                } else {
                    sortOptions.get(i).setSelected(false);
                }
            }
        } else if (viewModel.getSort() != null && sortOptions.size() > 0) {
            int selectedIndex = -1;
            for (int i = 0; i < sortOptions.size(); i++) {
                if (sortOptions.get(i).isSelected()) {
                    selectedIndex = i;
                    break;
                }
            }
            for (int i = 0; i < sortOptions.size(); i++) {
                if (i == selectedIndex) {
                    sortOptions.get(i).setSelected(true);
                } else {
                    sortOptions.get(i).setSelected(false);
                }
            }
            return sortOptions;
        }
        return sortOptions;
    }


    @Override
    public void onReturnToTab() throws Exception {
        super.onReturnToTab();
        // RefreshFlags.cacheLoaded is set by loadCachedFeed, so returning to the tab after an
        // offline start shows the offline toast.
        if (RefreshFlags.cacheLoaded) {
            showOfflineMessage();
        }
    }

    /**
     * The scroll-top button uses smooth scrolling only when layoutManager.findLastVisibleItemPosition() is 10 or less.
     * Larger values take the other call and hide the button.
     */
    @Override
    public void onClick(View view) {
        // The channel details overlay hides itself, the post button opens the editor, the sort
        // controls open the sort sheet, and any other view goes to the base class.
        if (view.getId() == IdRes.fbScrollTop) {
            if (feedList != null && !feedList.isEmpty()) {
                if (layoutManager.findLastVisibleItemPosition() > 10) {
                    feedRecyclerView.getLayoutManager().scrollToPosition(0);
                    animateFab(scrollTopFab, true);
                } else {
                    feedRecyclerView.getLayoutManager().smoothScrollToPosition(feedRecyclerView, null, 0);
                }
            }
        } else if (view == channelDetailsLayout) {
            hideChannelDetails();
        } else if (view != sortText && view != sortIcon) {
            if (view == postFab) {
                launchPostEditor();
            } else {
                super.onClick(view);
            }
        } else {
            // The sort sheet gets a freshly built option list and this fragment as callback, and
            // an open channel sheet is closed.
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("extra_sorts", getSortOptions());
            sortSheet = FilterSheetFragment.newInstanceWithState(bundle, 0);
            sortSheet.setCallback(this);
            sortSheet.show(getActivity().getSupportFragmentManager(), FilterSheetFragment.class.getName());
            if (filterSheet != null) filterSheet.dismiss();
        }
    }

    /**
     * The receivers belong to the fragment's lifetime, not its view's, so they are unregistered
     * here rather than when the view goes.
     */
    @Override
    public void onDestroy() {
        try {
            if (localBroadcastManager != null) {
                localBroadcastManager.unregisterReceiver(feedUpdateReceiver);
                localBroadcastManager.unregisterReceiver(commentEditReceiver);
                localBroadcastManager.unregisterReceiver(commentReplyReceiver);
                localBroadcastManager.unregisterReceiver(userEditReceiver);
            }
        } catch (Exception e) {
            handleException(e);
        }
        super.onDestroy();
    }

    /**
     * A null sort is ignored; otherwise the list restarts from page 0 under the new sort.
     */
    @Override
    public void onFilterApplied(Sort sort, Sort model) {
        if (sort != null) {
            viewModel.setSort(sort);
            sortText.setText(viewModel.getSort().getName());
            viewModel.setPageIndex(0);
            feedList.clear();
            hideNewPostsBanner();
            requestFeedPage();
        }
    }


    @Override
    public void onFeedLikeChanged(int position, int action, boolean isLiked, SocialFeedDataModel feed) {
        // Only action 41 is handled, copying isLiked into the saved flag and redrawing the row.
        if (action == 41) {
            feedList.get(position).setSaved(isLiked);
            feedAdapter.notifyItemChanged(position, feedList.get(position));
        }
    }

    /**
     * Also clears the badge on tab 1 when the host is DashboardActivity.
     */
    public final void hideNewPostsBanner() {
        if (newItemsLayout != null) {
            newItemsLayout.setVisibility(View.GONE);
        }
        if (getActivity() instanceof DashboardActivity) {
            ((DashboardActivity) getActivity()).setTabBadge(1, false);
        }
    }

    // === Lifecycle/visibility ===

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the tab shows again the sort is recomputed, and if the toolbar menu has no visible
        // items the menu is rebuilt and the filter tip may be shown.
        if (!hidden) {
            updateSortVisibility();
            if (getActivity() != null) {
                if (toolbar != null && (toolbar.getMenu() == null || (this.toolbar.getMenu() != null && !this.toolbar.getMenu().hasVisibleItems()))) {
                    try {
                        getActivity().invalidateOptionsMenu();
                        onCreateOptionsMenu(this.toolbar.getMenu(), getActivity().getMenuInflater());

                        try {
                            if (!isHidden() && filterIcon.getVisibility() == View.VISIBLE) {
                                showOverlayTips();
                            }
                        } catch (Exception e) {
                            handleException(e);
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            }

        }
        // Keeps the keyboard hidden and stops the window resizing for it while this tab is shown.
        if (!hidden) {
            try {
                requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /**
     * Applies a sort chosen in the sort sheet; the parameter old carries the sort to apply.
     * Offline, only a toast is shown.
     */
    @Override
    public void onFilterSubmitted(Sort old, Sort changed, boolean removeGroup, int sortPosType) {
        if (LocaleHelper.isNetworkAvailable(getContext())) {
            // sortPosType 1 resets to the first option and refreshes; old is then that same sort,
            // so the check below returns.
            if (sortPosType == 1) {
                ArrayList<Sort> sortsList = getSortOptions();
                viewModel.setSort(sortsList.get(0));
                old = viewModel.getSort();
                sortText.setText(viewModel.getSort().getName());
                feedList.clear();
                onRefresh();
            }
            if (old == null) {
                return;
            } else {
                // Example: with sort type 3 active, old type 1 applies type 1 and reloads from
                // page 0, while old type 3 changes nothing.
                if (viewModel.getSort() != null && viewModel.getSort().getSortType() == old.getSortType()) {
                    return;
                }
            }
            viewModel.setSort(old);
            sortText.setText(viewModel.getSort().getName());
            viewModel.setPageIndex(0);
            feedList.clear();
            hideNewPostsBanner();
            requestFeedPage();
        } else {
            Toast.makeText(getContext(), getContext().getResources().getString(StringIds.connection_issue), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the general cached feed. A new list and a new adapter are built, because the parsed
     * list is a different object from the one the old adapter holds.
     */
    public final void loadCachedFeed() {
        CacheTabsDao cacheDao = AppDatabase.getInstance(getContext()).cacheTabsDao();
        final CacheTabsModel model = cacheDao.getCacheTabs();
        // Skipped when there is no cache row or the stored string is empty.
        if (model != null && !model.getSociaFeedList().equalsIgnoreCase("")) {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            Type type = new TypeToken<ArrayList<SocialFeedDataModel>>() {
            }.getType();
            feedList.clear();
            // This flag makes onReturnToTab show the offline toast.
            RefreshFlags.cacheLoaded = true;
            feedList = new ArrayList<>();
            feedList = (ArrayList<SocialFeedDataModel>) gson.fromJson(LocaleHelper.decode(model.getSociaFeedList()), type);
            feedAdapter = new FeedAdapter(getContext(), feedList, this, this);
            feedRecyclerView.setAdapter(feedAdapter);
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * getApiStatus carries subscribe and channel-details progress to handleApiStatus.
     */
    private void observeApiStatus() throws NullPointerException {
        viewModel.getApiStatus().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState status) {
                try {
                    handleApiStatus(status);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Stores the search settings and invalidates the menu so that onCreateOptionsMenu rebuilds it
     * through setupSearchMenu.
     */
    private void observeAppPermissions() {
        if (getActivity() instanceof DashboardActivity && ((DashboardActivity) getActivity()).getDashboardViewModel() != null) {
            ((DashboardActivity) getActivity()).getDashboardViewModel().getPermissions().observe(getViewLifecycleOwner(), new Observer<AppPermissions>() {
                @Override
                public void onChanged(AppPermissions permissions) {
                    if (permissions != null) {
                        try {
                            searchFilter = permissions.getSearch();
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

    private void observeContentLoadingState() throws NullPointerException {
        channelViewModel.getLoadingStateLiveData().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 state) {
                try {
                    handleLoadingState(state);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Any channel update redraws the channel controls with refresh true, which reloads the feed
     * for an approved private member; the Boolean value is not looked at.
     */
    private void observeChannelUpdates() {
        viewModel.getChannelUpdated().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean updated) {
                try {
                    updateChannelDisplay(true);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * A channel error is shown and the feed page is still requested.
     */
    public final void observeChannelErrors() {
        viewModel.getChannelErrorLiveData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    showError(throwable);
                    requestFeedPage();
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * A channel position from the view model is selected through onChannelSelected when
     * filterSheet.isVisible() is true. Action 273 is then broadcast, which feedUpdateReceiver ignores.
     */
    public final void observeChannelPosition() throws NullPointerException {
        viewModel.getChannelPosition().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                try {
                    if (position != null && position.intValue() > -1) {
                        if (filterSheet != null && filterSheet.isVisible()) {
                            filterSheet.setSelectedPosition(position);
                            filterSheet.dismiss();
                            SocialChannelModel model = (SocialChannelModel) filterSheet.getChannels().get(position);
                            if (model != null) {
                                onChannelSelected(position, model);
                            }
                        }
                        Intent intent = new Intent("social_feed_object_update_action");
                        intent.putExtra("extra_social_feed_action", 273);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    public final void observeChannelLoadingState() throws NullPointerException {
        viewModel.getChannelLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 state) {
                try {
                    handleLoadingState(state);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Same handling as observeChannelLoadErrors, for errors on getFeedErrorLiveData.
     */
    public final void observeFeedErrors() {
        viewModel.getFeedErrorLiveData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    if (feedAdapter != null) {
                        feedAdapter.removeLoadingItem();
                    }
                    animateFab(scrollTopFab, true);
                    if (throwable instanceof HttpException && ((HttpException) throwable).code() == 401) {
                        onSessionExpired();
                    } else if (viewModel.getChannel() != null && viewModel.getChannel().isPrivate()) {
                        if (viewModel.getChannel().getIsMember() != null && viewModel.getChannel().getIsMember()
                                && viewModel.getChannel().getIsApproved() != null && viewModel.getChannel().getIsApproved()) {
                            showError(throwable);
                        }
                    } else {
                        showError(throwable);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * On success, copies the saved flag from the response, redraws the row and broadcasts action
     * 41; errors are only printed.
     */
    private void handleSaveResult(int position, BaseModel<SocialFeedDataModel> model) {
        try {
            if (model.isSuccess()) {
                feedList.get(position).setSaved(model.getData().isSaved());
                feedAdapter.notifyItemChanged(position, feedList.get(position));
                broadcastFeedUpdate(feedList.get(position), 41);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The delete is broadcast before the row is removed, because the broadcast reads the post at
     * that position. A list left empty gets an empty list and an error view built from the tab
     * title.
     */
    private void handleDeleteResult(int position, BaseModel<SocialFeedDataModel> model) {
        try {
            if (model.getData() != null) {
                broadcastFeedUpdate(feedList.get(position), 5);
                feedList.remove(position);
                feedAdapter.notifyItemRemoved(position);
            }
            if (feedList == null || feedList != null && feedList.size() == 0) {
                viewModel.getSocialFeeds().postValue(new ArrayList<SocialFeedDataModel>());
                String message = getActivity().getResources().getString(StringIds.empty_message, viewModel.getTabTitle());
                // observeChannelLoadErrors receives this and shows it unless a private channel is
                // awaiting approval.
                viewModel.getErrorLiveData().postValue(new MessageException(message, ErrorDisplayType.ERROR_VIEW));
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Marks the post flagged, tells the user and broadcasts action 6; the caller redraws the row.
     */
    private void handleFlagResult(int position, BaseModel<SocialFeedDataModel> model) {
        if (model.getData() != null) {
            feedList.get(position).setFlagged(true);
            Toast.makeText(getContext(), getString(StringIds.post_flagged), Toast.LENGTH_SHORT).show();
            broadcastFeedUpdate(feedList.get(position), 6);
        }
    }

    /**
     * Copies like count, liked state and reactions from the response and ends the in-progress
     * state. Liked users are replaced only when the response has some, so an empty list there
     * keeps the old users.
     */
    private void handleLikeResult(int position, BaseModel<SocialFeedDataModel> model) {
        SocialFeedDataModel result = model.getData();
        feedList.get(position).setLikeCount(result.getLikeCount());
        feedList.get(position).setLiked(result.isLiked());
        feedList.get(position).setLikeInProgress(false);
        feedList.get(position).setReactions(result.getReactions());
        feedList.get(position).setReactionUpdated(true);
        if (result.getLikedUsers() != null && !result.getLikedUsers().isEmpty()) {
            if (feedList.get(position).getLikedUsers() != null) {
                feedList.get(position).getLikedUsers().clear();
            } else {
                feedList.get(position).setLikedUsers(new ArrayList<>());
            }
            feedList.get(position).getLikedUsers().addAll(result.getLikedUsers());
        }
        broadcastFeedUpdate(feedList.get(position), 1);
    }

    /**
     * The translation is shown only when the response has one with non-empty text; every other
     * case hides it. Nothing is broadcast.
     */
    private void handleTranslateResult(int position, BaseModel<SocialFeedDataModel> model) {
        if (model != null && model.getData() != null) {
            if (model.getData().isTranslationAvailable() && !TextUtils.isEmpty(model.getData().getTranslatedText())) {
                feedList.get(position).setTranslatedText(model.getData().getTranslatedText());
                feedList.get(position).formatTranslation(getActivity(), true);
                feedList.get(position).setShowTranslation(true);
            } else {
                feedList.get(position).setShowTranslation(false);
            }
        } else {
            feedList.get(position).setShowTranslation(false);
        }
    }

    /**
     * LocalBroadcastManager delivers asynchronously on the main thread, so pendingUpdate is
     * already true when feedUpdateReceiver gets this intent.
     */
    private void broadcastFeedUpdate(SocialFeedDataModel model, int action) {
        try {
            pendingUpdate = true;
            Intent intent = new Intent("social_feed_object_update_action");
            intent.putExtra("extra_social_feed", model);
            intent.putExtra("extra_social_feed_id", model.getId());
            intent.putExtra("extra_social_feed_action", action);
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Tints the post button with the theme's primary colour, and its icon and text with the
     * primary text colour.
     */
    private void applyFabTheme() {
        if (postFab != null) {
            postFab.setBackgroundTintList(ColorStateList.valueOf(ThemeUtils.getPrimaryColor(getActivity())));
            postFab.setIconTint(ColorStateList.valueOf(ThemeUtils.getPrimaryTextColor(getActivity())));
            postFab.setTextColor(ThemeUtils.getPrimaryTextColor(getActivity()));
        }
    }

    /**
     * Sets the join, leave, subscribe and post controls for a channel whose id is not -1 while no
     * hashtag is shown; refresh true also reloads the feed for an approved private member.
     */
    private void updateChannelDisplay(boolean refresh) {
        if (viewModel.getChannel() != null && viewModel.getChannel().getId() != -1 && TextUtils.isEmpty(viewModel.getHashTag())) {
            boolean joinRequired;
            if (viewModel.getChannel().isPrivate()) {
                // A private channel needs both membership and approval. Without both, the centre
                // join panel is shown and the subscribe text below is suppressed.
                if (viewModel.getChannel().getIsMember() == null || !viewModel.getChannel().getIsMember()
                        || viewModel.getChannel().getIsApproved() == null || !viewModel.getChannel().getIsApproved()) {
                    leaveAcceptText.setText(StringIds.join);
                    leaveAcceptText.setVisibility(View.GONE);
                    clearError();
                    centreChannelLayout.setVisibility(View.VISIBLE);
                    centreChannelImage.setUserImage(Utilities.getName(viewModel.getChannel().getName(), " "),
                            viewModel.getChannel().getImage() != null ? viewModel.getChannel().getImage() : "");
                    centreChannelTitle.setText(viewModel.getChannel().getName());
                    joinRequired = true;
                } else {
                    leaveAcceptText.setVisibility(View.VISIBLE);
                    leaveAcceptText.setText(getString(StringIds.leave_channel));
                    centreChannelLayout.setVisibility(View.GONE);
                    channelActionText.setVisibility(View.GONE);
                    if (refresh) {
                        onRefresh();
                    }
                    joinRequired = false;
                }
            } else {
                leaveAcceptText.setVisibility(View.GONE);
                joinRequired = false;
            }
            // The checks run in order: posting allowed shows the post button; otherwise a pending
            // subscription shows the pending text; otherwise, when no join is needed and
            // subscribing is allowed, the subscribe text shows; otherwise the post button is
            // hidden.
            if (viewModel.getChannel().canPost()) {
                channelActionText.setVisibility(View.GONE);
                updateChannelState();
                if (viewModel.getChannel().canPost()) {
                    animateExtendedFab(postFab, false);
                } else {
                    animateExtendedFab(postFab, true);
                }
            } else if (viewModel.getChannel().isSubscriptionPending()) {
                actionsLayout.setVisibility(View.VISIBLE);
                leaveAcceptText.setVisibility(View.GONE);
                channelActionText.setText(getString(StringIds.subscribe_pending));
                channelActionText.setVisibility(View.VISIBLE);
            } else if (!joinRequired && viewModel.getChannel().canSubscribe()) {
                leaveAcceptText.setVisibility(View.GONE);
                actionsLayout.setVisibility(View.VISIBLE);
                // Newlines are replaced so the text matches the comparison in channelActionText's
                // click handler.
                String subscribeText = getString(StringIds.subscribe).replace("\n", " ");
                channelActionText.setText(subscribeText);
                channelActionText.setVisibility(View.VISIBLE);
            } else {
                postFab.setVisibility(View.GONE);
            }
        } else {
            // While a hashtag is shown the controls are left as they are.
            if (!TextUtils.isEmpty(viewModel.getHashTag())) {
                return;
            }
            if (viewModel.hasChannels()) {
                updateChannelState();
            }
        }
    }

    /**
     * Subscribe start shows progress. Subscribe end marks the channel subscribed on success,
     * refetches details either way and hides progress. Details completion rebuilds the menu and
     * shows the channel header.
     */
    private void handleApiStatus(LoadingState status) throws Exception {
        switch (status) {
            case LOADING_STARTED_SUBSCRIBE_CHANNEL:
                showLoading();
                break;
            case LOADING_COMPLETED_SUBSCRIBE_CHANNEL:
                if (viewModel.isSubscribeSuccess()) {
                    viewModel.getChannel().setSubscribed(true);
                    Toast.makeText(getContext(), getString(StringIds.channel_subscribe), Toast.LENGTH_LONG).show();
                    updateChannelDisplay(false);
                }
                logSource("apiStatusChanged");
                fetchChannelDetails();
                hideLoading();
                break;
            case LOADING_COMPLETED_GET_CHANNEL_DETAILS:
                getActivity().invalidateOptionsMenu();
                if (viewModel.getChannel() != null) {
                    showChannelDetails();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the channel header using the theme toolbar colours. A colour parsing to 0, or a
     * missing key, counts as unset, and the built-in status and nav bar colours are used instead.
     * A malformed colour string throws and goes to handleException.
     */
    private void showChannelDetails() {
        try {
            String emptyUrl = "";
            animateExtendedFab(postFab, false);
            HashMap<String, String> colors = ThemeUtils.getThemeColors(getContext());
            int backgroundColor;
            if (colors != null && colors.containsKey("app_toolbar_background_color")) {
                backgroundColor = Color.parseColor(colors.get("app_toolbar_background_color"));
            } else {
                backgroundColor = 0;
            }
            int foregroundColor;
            if (colors != null && colors.containsKey("app_toolbar_foreground_color")) {
                foregroundColor = Color.parseColor(colors.get("app_toolbar_foreground_color"));
            } else {
                foregroundColor = 0;
            }
            View topLayout = rootView.findViewById(IdRes.rlTop);
            TextView titleView = rootView.findViewById(IdRes.tvTitle);
            TextView descriptionView = rootView.findViewById(IdRes.tvDescription);
            descriptionView.setMovementMethod(new ScrollingMovementMethod());
            UserProfileImageView channelImage = rootView.findViewById(IdRes.ivSocialChannel);
            if (backgroundColor != 0) {
                getActivity().getWindow().setStatusBarColor(backgroundColor);
            } else {
                getActivity().getWindow().setStatusBarColor(getResources().getColor(ColorRes.blue_status_bar_bg));
            }
            if (!TextUtils.isEmpty(viewModel.getChannel().getDescription())) {
                descriptionView.setVisibility(View.VISIBLE);
                SpannableStringBuilder builder = new SpannableStringBuilder(viewModel.getChannel().getDescription());
                builder.setSpan(new CustomTypefaceSpan(getContext(), "fonts/roboto_light.ttf"), 0, builder.length(), 34);
                descriptionView.setText(builder);
            } else {
                descriptionView.setVisibility(View.INVISIBLE);
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(viewModel.getChannel().getName());
            builder.setSpan(new CustomTypefaceSpan(getContext(), "fonts/roboto_light.ttf"), 0, builder.length(), 34);
            titleView.setText(builder);
            if (backgroundColor != 0) {
                topLayout.setBackgroundColor(backgroundColor);
            } else {
                topLayout.setBackgroundColor(getResources().getColor(ColorRes.blue_nav_bar_bg));
            }
            if (foregroundColor != 0) {
                titleView.setTextColor(foregroundColor);
                descriptionView.setTextColor(foregroundColor);
            } else {
                titleView.setTextColor(getResources().getColor(android.R.color.white));
            }
            channelImage.setUserImage(Utilities.getName(viewModel.getChannel().getName(), ""),
                    viewModel.getChannel() != null && viewModel.getChannel().getImage() != null && !TextUtils.isEmpty(viewModel.getChannel().getImage())
                            ? viewModel.getChannel().getImage() : emptyUrl);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Acts only on private channels: an approved member leaves, and anyone else asks to join with
     * position -1; a public channel does nothing.
     */
    private void toggleMembership() {
        if (viewModel.getChannel().isPrivate()) {
            if (viewModel.getChannel().getIsMember() != null && viewModel.getChannel().getIsMember()
                    && viewModel.getChannel().getIsApproved() != null && viewModel.getChannel().getIsApproved()) {
                viewModel.leaveChannel(viewModel.getChannel());
            } else {
                viewModel.joinChannel(viewModel.getChannel(), -1);
            }
        }
    }

    /**
     * handleApiStatus shows the channel header on LOADING_COMPLETED_GET_CHANNEL_DETAILS.
     */
    private void fetchChannelDetails() {
        viewModel.loadChannelDetails();
    }

    /**
     * Progress is shown only for an empty list, and not while swipeRefresh.isRefreshing() is true, so a
     * loaded list is not covered during a refresh.
     */
    private void handleLoadingState(LoadingState2 state) throws Exception {
        switch (state) {
            case LOADING:
                if (!swipeRefresh.isRefreshing() && !hasData()) {
                    showLoading();
                }
                break;
            // Completion also stops the swipe spinner and runs a pending channel-details fetch
            // once.
            case LOADING_COMPLETED: {
                hideLoading();
                getActivity().invalidateOptionsMenu();
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                if (refreshPending) {
                    refreshPending = false;
                    logSource("statusChanged");
                    fetchChannelDetails();
                }
                break;
            }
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
     * Arguments are evaluated left to right, so buildChannelFeedParams has already updated
     * channelName and channelId when they are read.
     */
    private void requestFeedPage() {
        viewModel.loadFeed(buildChannelFeedParams(), channelName, channelId);
    }

    // Reports the feeds that became visible since the last report.
    private void trackVisibleFeeds(int position) throws Exception {
        // Example: with trackedPosition 0 and position 4, items 0 to 4 are reported and
        // trackedPosition becomes 5; a later position 7 reports items 5 to 7. If the list holds
        // fewer than position plus one items, nothing is reported and the window stays.
        lastVisiblePosition = position + 1;
        int size = feedList.size();
        int end = lastVisiblePosition;
        if (size >= end) {
            int start = trackedPosition;
            if (start < end) {
                List<SocialFeedDataModel> list = feedList.subList(start, end);
                trackedPosition = lastVisiblePosition;
                analyticsViewModel.trackViews(list, ActivityTrackorSource.FEED.getValue(), "");
            }
        }
    }

    /**
     * Example: page 2, channel 7 and sort type 3 give offset "2", socialChannelIds "7" and sort
     * "3". Here offset is the page index, not feedOffset.
     */
    private Map<String, String> buildChannelFeedParams() {
        Map<String, String> map = new HashMap<>();
        map.put("offset", "" + viewModel.getPageIndex());
        if (viewModel.getChannel() != null) {
            map.put("socialChannelIds", String.valueOf(viewModel.getChannel().getId()));
            // Side effect: channelId and channelName are kept here. observeFeedList uses channelId
            // to choose the cache slot, and uses both for the reload call. With no channel set,
            // channelId goes back to 0 and channelName keeps its last value.
            channelId = viewModel.getChannel().getId();
            if (viewModel.getChannel().getName() != null) {
                channelName = viewModel.getChannel().getName();
            }
        } else {
            channelId = 0;
        }
        if (viewModel.getSort() != null) {
            map.put("sort", String.valueOf(viewModel.getSort().getSortType()));
        }
        return map;
    }

    /**
     * Sets tabLabel and the hashtag bar. A hashtag with a non-global channel shows a themed bar
     * and uses the channel name; with a global channel the bar is hidden, the channel name is used
     * and showTitle is cleared; otherwise the "extra_label" argument or the default label is used.
     */
    private void setupHashTag() throws NullPointerException {
        if (!TextUtils.isEmpty(viewModel.getHashTag())) {
            if (viewModel.getChannel() != null && !viewModel.getChannel().isGlobal()) {
                tabLabel = viewModel.getChannel().getName();
                hashTagLayout.setVisibility(View.VISIBLE);
                hashTagText.setText(viewModel.getHashTag());
                hashTagLayout.setBackgroundColor(getThemeBackgroundColor());
                hashTagText.setBackgroundColor(getThemeBackgroundColor());
                hashTagText.setTextColor(getThemeTextColor());
            } else {
                hashTagLayout.setVisibility(View.GONE);
                if (viewModel.getChannel() != null && viewModel.getChannel().isGlobal()) {
                    tabLabel = viewModel.getChannel().getName();
                    showTitle = false;
                } else {
                    tabLabel = getArguments().getString("extra_label") != null ? getArguments().getString("extra_label") : getString(StringIds.social_feed);
                }
            }
        } else {
            hashTagText.setVisibility(View.GONE);
            tabLabel = getArguments().getString("extra_label") != null ? getArguments().getString("extra_label") : getString(StringIds.social_feed);
        }
    }

    /**
     * Uses request code 10; onPostResult acts only on results whose extra request code is 555, the
     * code onItemClick uses for editing.
     */
    private void launchPostEditor() {
        if (viewModel.getChannel() != null) {
            PostFeedActivityNew.launchForChannel(this, 10, viewModel.getChannel(), true, postLauncher);
        } else {
            PostFeedActivityNew.launchWithTitle(this, "", 10, postLauncher);
        }
    }

    /**
     * Hiding fades the button out only if it is not already gone. Showing always happens without a
     * channel; with one, only when it allows posting or has id -1, and otherwise visibility stays
     * as it was.
     */
    private void animateExtendedFab(ExtendedFloatingActionButton button, boolean hide) {
        if (button != null) {
            if (hide) {
                if (button.getVisibility() != View.GONE) {
                    button.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), AnimRes.fadeout);
                    animation.reset();
                    button.clearAnimation();
                    button.startAnimation(animation);
                    postFab.hide();
                }
            } else if (viewModel.getChannel() == null) {
                button.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), AnimRes.fadein);
                animation.reset();
                button.clearAnimation();
                button.startAnimation(animation);
                postFab.show();
            } else if (viewModel.getChannel() != null && viewModel.getChannel().canPost() || viewModel.getChannel().getId() == -1) {
                button.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), AnimRes.fadein);
                animation.reset();
                button.clearAnimation();
                button.startAnimation(animation);
                postFab.show();
            }
        }
    }

    /**
     * The same fade pattern as animateExtendedFab, without the channel rules.
     */
    private void animateFab(FloatingActionButton button, boolean hide) {
        if (button != null) {
            if (hide) {
                if (button.getVisibility() != View.GONE) {
                    button.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), AnimRes.fadeout);
                    animation.reset();
                    button.clearAnimation();
                    button.startAnimation(animation);
                }
            } else {
                button.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), AnimRes.fadein);
                animation.reset();
                button.clearAnimation();
                button.startAnimation(animation);
            }
        }
    }

    /**
     * Fades the details overlay to transparent over 200 ms, then makes it unclickable and gone so
     * touches reach the list.
     */
    private void hideChannelDetails() {
        channelDetailsLayout.animate().alpha(0.0F).setDuration(200L).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                channelDetailsLayout.setClickable(false);
                channelDetailsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
    }

    /**
     * Binds views, sets listeners, builds the list and registers receivers and observers, then
     * starts loading. Observers are attached before fetchFeedPage so the first results are seen,
     * and channelViewModel is created before observeExternalShare and observeContentLoadingState
     * read it.
     */
    private void setupViews(View view) throws Exception {
        toolbar = view.findViewById(IdRes.app_bar);
        hashTagText = view.findViewById(IdRes.tvHashTag);
        hashTagLayout = view.findViewById(IdRes.llHashTag);
        channelDivider = view.findViewById(IdRes.channelDivider);
        selectionLayout = view.findViewById(IdRes.llSelection);
        selectionLayout.setVisibility(View.GONE);
        filterChannelLayout = view.findViewById(IdRes.rlFilterChannel);
        actionsLayout = view.findViewById(IdRes.rlActions);
        filterIcon = view.findViewById(IdRes.ivFilter);
        filterText = view.findViewById(IdRes.tvFilter);
        channelActionText = view.findViewById(IdRes.tvSocialChannelAction);
        leaveAcceptText = view.findViewById(IdRes.tvSocialLeaveAccept);
        socialChannelLayout = view.findViewById(IdRes.rlSocialChannel);
        socialChannelImage = view.findViewById(IdRes.ivSocialChannelImage);
        socialChannelTitle = view.findViewById(IdRes.tvSocialChannelTitle);
        closeIcon = view.findViewById(IdRes.ivClose);
        channelActionText.setVisibility(View.GONE);
        leaveAcceptText.setVisibility(View.GONE);
        sortText = view.findViewById(IdRes.tvSort);
        sortIcon = view.findViewById(IdRes.ivSort);
        postFab = view.findViewById(IdRes.fabPost);
        centreChannelLayout = view.findViewById(IdRes.rlCentreSocialChannel);
        centreChannelImage = view.findViewById(IdRes.ivCentreSocialChannel);
        centreChannelTitle = view.findViewById(IdRes.tvCentreTitle);
        centreJoinButton = view.findViewById(IdRes.btnCentreJoin);
        newPostsText = view.findViewById(IdRes.btnNewPostsAvailable);
        newItemsLayout = view.findViewById(IdRes.llNewItems);
        newPostIcon = view.findViewById(IdRes.ivNewPostAvailable);
        if (newItemsLayout != null) {
            ThemeUtils.applyRoundedBackground(newItemsLayout, ThemeUtils.getPrimaryColor(getActivity()), ThemeUtils.getPrimaryTextColor(getActivity()), Utilities.dpToPx(2, getResources()));
            newPostIcon.setColorFilter(ThemeUtils.getPrimaryTextColor(getActivity()));
            newPostsText.setTextColor(ThemeUtils.getPrimaryTextColor(getActivity()));
        }
        // Tapping the new-posts banner scrolls to the top and refreshes, but only when the list
        // has rows.
        newItemsLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (hasData()) {
                        feedRecyclerView.scrollToPosition(0);
                        swipeRefresh.setRefreshing(true);
                        onRefresh();
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        }));
        postFab.setText(getString(StringIds.submit) + " " + getString(StringIds.social_post));
        postFab.setOnClickListener(new DebouncedClickListener(this::onClick));
        // shrink leaves the button as icon only; its text shows only when expanded.
        postFab.shrink();
        closeIcon.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetChannelView();
            }
        }));
        // With a channel set the filter icon clears it; otherwise it opens the channel sheet.
        filterIcon.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewModel.getChannel() != null) {
                    resetChannelView();
                } else {
                    showFilterSheet();
                }
            }
        }));
        channelActionText.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the subscribe text acts; the pending text set by updateChannelDisplay does
                // nothing when tapped.
                if (channelActionText.getText().toString().trim()
                        .equalsIgnoreCase(getString(StringIds.subscribe).replace("\n", " "))) {
                    try {
                        if (viewModel.getChannel() != null) {
                            viewModel.subscribeChannel(viewModel.getChannel().getId());
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            }
        }));
        // The centre join button and leaveAcceptText share toggleMembership, which picks join or
        // leave from the channel's state.
        centreJoinButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMembership();
            }
        }));
        leaveAcceptText.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMembership();
            }
        }));
        filterChannelLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterSheet();
            }
        }));
        channelDetailsLayout = view.findViewById(IdRes.rlSocialChannelDetails);
        feedRecyclerView = view.findViewById(IdRes.rvSocialFeed);
        layoutManager = new LinearLayoutManager(getContext());
        feedRecyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) feedRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter is given feedList itself and this fragment as both listeners.
        feedAdapter = new FeedAdapter(getContext(), feedList, this, this);
        feedRecyclerView.setAdapter(feedAdapter);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.divider_socialfeed_item));
        feedRecyclerView.addItemDecoration(decoration);
        feedRecyclerView.setItemAnimator(null);
        swipeRefresh = view.findViewById(IdRes.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        scrollTopFab = view.findViewById(IdRes.fbScrollTop);
        scrollTopFab.hide();
        // These registrations are paired with unregisterReceiver in onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.registerReceiver(feedUpdateReceiver, new IntentFilter("social_feed_object_update_action"));
        localBroadcastManager.registerReceiver(userEditReceiver, new IntentFilter("extra_user_edit_action"));
        localBroadcastManager.registerReceiver(commentEditReceiver, new IntentFilter("action_comment_edited"));
        localBroadcastManager.registerReceiver(commentReplyReceiver, new IntentFilter("action_comment_reply_update"));
        scrollTopFab.setOnClickListener(new DebouncedClickListener(this::onClick));
        channelDetailsLayout.setOnClickListener(new DebouncedClickListener(this::onClick));
        setScrollButtonListeners();
        setupScrollListener();
        feedRecyclerView.addOnScrollListener(scrollListener);
        // Both view models are scoped to this fragment.
        analyticsViewModel = new ViewModelProvider(this).get(AnalyticsViewModel.class);
        channelViewModel = new ViewModelProvider(this).get(ContentViewModel2.class);
        ThemeUtils.setupToolbar(this, toolbar, LocaleHelper.getLoggedInUser(getActivity()), tabPosition);
        applyFabTheme();
        observeAppPermissions();
        observeLoadState();
        observeContentLoadingState();
        observeChannelLoadingState();
        observeApiStatus();
        observeChannelPosition();
        observeChannelLoadErrors();
        observeChannelErrors();
        observeFeedErrors();
        observeFeedList();
        observePolling();
        observeExternalShare();
        observeChannelUpdates();
        observeChannels();
        updateSortVisibility();
        // Starts the chain: channels load, then observeChannels requests the first post page.
        fetchFeedPage();
        // Offline at start, the cached general feed is shown at once.
        if (!LocaleHelper.isNetworkAvailable(getContext())) {
            loadCachedFeed();
        }
        // A channel the view model already holds gets its details at start.
        if (viewModel.getChannel() != null && viewModel.getChannel().getId() != -1) {
            logSource("initview");
            fetchChannelDetails();
        }
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(getThemeTextColor());
            this.swipeRefresh.setProgressBackgroundColorSchemeColor(getThemeBackgroundColor());
        }
        updateChannelState();
    }

    // === Scrolling listeners ===
    private void setupScrollListener() {
        // The endless scroll listener drives paging. onLoadMore moves the page index forward before
        // requesting.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While a scroll is under way the sort controls have no click listener, so taps on
                // them do nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setScrollButtonListeners();
                } else {
                    clearSortListeners();
                }
            }

            @Override
            public void onLoadMore() {
                // The page index moves forward first, so requestFeedPage builds params for the
                // next page.
                SocialFeedTabFragment.this.viewModel.setPageIndex(SocialFeedTabFragment.this.viewModel.getPageIndex() + 1);
                requestFeedPage();
            }

            @Override
            public void onLeftTop() {
            }

            // At the top, pull-to-refresh is enabled again and the visible rows are tracked.
            @Override
            public void onReachedTop() {
                try {
                    if (swipeRefresh != null) {
                        swipeRefresh.setEnabled(true);
                    }
                    trackVisibleFeeds(SocialFeedTabFragment.this.layoutManager.findLastVisibleItemPosition());
                } catch (Exception e) {
                    handleException(e);
                }
            }

            @Override
            public boolean hasMore() {
                return SocialFeedTabFragment.this.viewModel.hasMorePages();
            }

            @Override
            public void onScrollDragging() {
                try {
                    if (postFab != null && hasData()) {
                        animateExtendedFab(postFab, false);
                    }
                    // The scroll-top button appears once the list is scrolled 500 px or more.
                    if (feedRecyclerView != null && feedRecyclerView.computeVerticalScrollOffset() >= 500
                            && scrollTopFab != null) {
                        animateFab(scrollTopFab, false);
                    }
                    // An empty set of visible positions makes Collections.max throw, which goes to
                    // handleException.
                    trackVisibleFeeds(Collections.max(SocialFeedTabFragment.this.scrollListener.getLoadedPositions()).intValue());
                } catch (Exception e) {
                    handleException(e);
                }
            }

            @Override
            public void onScrollIdle() {
                // When scrolling stops, both floating buttons are hidden.
                if (scrollTopFab != null) {
                    animateFab(scrollTopFab, true);
                }
                if (postFab != null) {
                    animateExtendedFab(postFab, true);
                }
            }
        };
        // Either direction shrinks and hides the post button; it reappears from onScrollDragging.
        scrollListener.setScrollDirectionListener(new ScrollDirectionListener() {
            @Override
            public void onScrolledUp() {
                if (postFab != null) {
                    updateChannelState();
                    postFab.shrink();
                    animateExtendedFab(postFab, true);
                }
            }

            @Override
            public void onScrolledDown() {
                if (postFab != null) {
                    updateChannelState();
                    postFab.shrink();
                    animateExtendedFab(postFab, true);
                }
            }
        });
    }

    private void onPostResult(ActivityResult result) {
        SocialFeedDataModel feed;
        try {
            // Only a result code of -1 whose data carries request code 555 is handled; anything
            // else returns.
            if (result.getResultCode() != -1 || result.getData() == null
                    || result.getData().getIntExtra("activity_result_request_code", 0) != 555 || result.getData() == null) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            feed = result.getData().getParcelableExtra("extra_param_result_key");
            if (feed == null) {
                return;
            }
            feed.expandText(getActivity(), true);
        } catch (Exception e) {
            handleException(e);
            return;
        }
        try {
            // The channel label is hidden when the edited post belongs to the selected channel.
            if (feed.getSocialChannel() != null && viewModel.getChannel() != null && feed.getSocialChannel().getId() == viewModel.getChannel().getId()) {
                feed.setChannelVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        try {
            // The edited post replaces the row at "socialFeedPosition"; a position of -1 makes set
            // throw, which is logged, and no row is redrawn.
            int position = result.getData().getIntExtra("socialFeedPosition", -1);
            try {
                feedList.set(position, feed);
            } catch (Exception e) {
                Utilities.Log(e);
            }
            if (position != -1) {
                feedAdapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Sends the dashboard a poll request built from the latest id and date, the shown post ids and
     * the sort type, then starts polling. Without force it runs only on page 0.
     */
    public final void requestPoll(boolean force) {
        try {
            if (force || viewModel.getPageIndex() == 0) {
                PollRequestSocialFeed feed = new PollRequestSocialFeed();
                feed.setLatestFeedId(viewModel.getLatestFeedId());
                // Post ids are left out under sort type 1. Example: page 1 without force does
                // nothing, while page 0 under sort type 3 sends ids, date, latest id and type 3.
                if (viewModel.getSort() == null || viewModel.getSort() != null && viewModel.getSort().getSortType() != 1) {
                    feed.setFeedIds(FilterUtils.toCommaSeparated(viewModel.getFeedIds()));
                }
                feed.setLatestFeedDate(viewModel.getLatestFeedDate());
                if (viewModel.getSort() != null) {
                    feed.setSortType(viewModel.getSort().getSortType());
                }
                if (getActivity() != null && getActivity() instanceof DashboardActivity) {
                    DashboardActivity activity = (DashboardActivity) getActivity();
                    activity.getDashboardViewModel().setPollRequestSocialFeed(feed);
                    activity.getDashboardViewModel().startPolling();
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onCommentActionResult(int position, int action, BaseModel<Comment> model) {
    }

    @Override
    public void onItemClick(int type, Object item, int position) {
        // Offline, every item click only shows a connection toast.
        if (LocaleHelper.isNetworkAvailable(getContext())) {
            // Type 8 opens the post detail with the feed as visit source.
            if (type == 8) {
                try {
                    SocialFeedDataModel model = (SocialFeedDataModel) item;
                    model.setVisitSource(ActivityTrackorSource.FEED.getValue());
                    model.setVisitUserSource("");
                    ArrayList<Pair<View, String>> list = new ArrayList<>();
                    screenOpener.openScreen(SocialFeedDetailFragment.newInstance(getActivity(), model, model.getId(), position, true), list);
                } catch (Exception e) {
                    handleException(e);
                }
            } else if (type == 16) {
                // Type 16 carries a user id as an Integer and opens that user's profile.
                ArrayList<Pair<View, String>> list = new ArrayList<>();
                Bundle bundle = new Bundle();
                bundle.putInt("extra_user_id", (Integer) item);
                bundle.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", false);
                bundle.putBoolean("ExtraParamsDeepLink", true);
                screenOpener.openScreen(UserProfileFragment.newInstanceFromBundle(bundle), list);
            } else if (type == 19) {
                // Type 19 opens the editor with request code 555, whose result comes back through
                // onPostResult.
                SocialFeedDataModel model = (SocialFeedDataModel) item;
                model.setVisitSource(ActivityTrackorSource.FEED.getValue());
                model.setVisitUserSource("");
                PostFeedActivityNew.launchForEdit(this, 555, model, position,
                        model.getSocialChannel() != null && model.getSocialChannel() != null ? model.getSocialChannel() : null,
                        true, postLauncher);
            } else if (type == 22) {
                // Type 22 opens settings for the post's channel, when it has one.
                if (item instanceof SocialFeedDataModel) {
                    try {
                        if (((SocialFeedDataModel) item).getSocialChannel() != null) {
                            ArrayList<Pair<View, String>> list = new ArrayList<>();
                            screenOpener.openScreen(SettingsFragment.newInstance(((SocialFeedDataModel) item).getSocialChannel()), list);
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            } else if (type == 23 && item instanceof SocialFeedDataModel) {
                // Type 23 asks for a share URL; observeExternalShare completes the share with
                // pendingFeed.
                try {
                    pendingFeed = (SocialFeedDataModel) item;
                    channelViewModel.share(pendingFeed.getId());
                } catch (Exception e) {
                    handleException(e);
                }
            }
        } else {
            Toast.makeText(getContext(), getContext().getResources().getString(StringIds.connection_issue), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onFeedActionResult(int position, int action, BaseModel<SocialFeedDataModel> model) {
        // Dispatches a post action result by code: 1 like, 5 delete, 14 translate, 6 flag, 41
        // save. A delete redraws the whole list because later rows shift; the others redraw only
        // their row.
        try {
            if (action == 1) {
                handleLikeResult(position, model);
                feedAdapter.notifyItemChanged(position, feedList.get(position));
            } else if (action == 5) {
                handleDeleteResult(position, model);
                feedAdapter.notifyDataSetChanged();
            } else if (action == 14) {
                handleTranslateResult(position, model);
                feedAdapter.notifyItemChanged(position, feedList.get(position));
            } else if (action == 6) {
                handleFlagResult(position, model);
                feedAdapter.notifyItemChanged(position, feedList.get(position));
            } else if (action == 41) {
                handleSaveResult(position, model);
                feedAdapter.notifyItemChanged(position, feedList.get(position));
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onJoinChannel(int position, SocialChannelModel model) {
        // Joining from the sheet passes the row position on, unlike toggleMembership, which passes
        // -1.
        viewModel.joinChannel(model, position);
    }

    @Override
    public void onApply(Sort sort, Sort previousSort, ArrayList<Integer> list, List<RecognitionTemplet> templates) {
    }

    @Override
    public void updateTheme() {
        // Reapplies theme colours to the post button, the toolbar and the new-posts banner.
        applyFabTheme();
        if (toolbar != null) {
            ThemeUtils.setupToolbar(this, toolbar, LocaleHelper.getLoggedInUser(getActivity()), tabPosition);
        }
        try {
            if (newItemsLayout != null) {
                ThemeUtils.applyRoundedBackground(newItemsLayout, ThemeUtils.getPrimaryColor(getActivity()), ThemeUtils.getPrimaryTextColor(getActivity()), Utilities.dpToPx(2, getResources()));
                newPostIcon.setColorFilter(ThemeUtils.getPrimaryTextColor(getActivity()));
                newPostsText.setTextColor(ThemeUtils.getPrimaryTextColor(getActivity()));
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        try {
            // setHasOptionsMenu makes onCreateOptionsMenu run for this fragment.
            setHasOptionsMenu(true);
            canSubmit = getArguments().getBoolean("extra_can_submit", false);
            LocaleHelper.setLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
        } catch (Exception e) {
            handleException(e);
        }
        try {
            // rootView is kept before setupViews because showChannelDetails looks up the header
            // views through it; failures in this block are only logged.
            this.rootView = view;
            setupViews(view);
            setupHashTag();
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh, banner taps and channel changes land here; the old rows stay until page
        // 0 arrives and observeFeedList clears them.
        try {
            hideNewPostsBanner();
            viewModel.setPageIndex(0);
            requestFeedPage();
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onReactionUpdated(int position, int action, boolean liked, boolean inProgress) {
        // Only action 1 is handled: the liked flag and in-progress state are set before the server
        // answers, and handleLikeResult later overwrites them.
        if (action == 1) {
            feedList.get(position).setLiked(liked);
            feedList.get(position).setReactionUpdated(true);
            feedList.get(position).setLikeInProgress(inProgress);
            feedAdapter.notifyItemChanged(position, feedList.get(position));
        }
    }

    @Override
    public void onFeedAction(FeedAction source, String value, SocialFeedDataModel model) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu action runs through ClickGate, while the return value always comes from the
        // base class.
        ClickGate.getInstance().tryRun(new ClickGate.Callback() {
            @Override
            public void run() {
                int itemId = item.getItemId();
                if (itemId == IdRes.action_search) {
                    ArrayList<Pair<View, String>> list = new ArrayList<>();
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_tab_id", AppHelper.FeedSection.SOCIAL.getValue());
                    SocialFeedTabFragment.this.screenOpener.openScreen(SearchFragment2.newInstance(bundle), list);
                } else if (itemId == IdRes.action_notification) {
                    ArrayList<Pair<View, String>> list = new ArrayList<>();
                    new Bundle();
                    SocialFeedTabFragment.this.screenOpener.openScreen(NotificationsFragment.newInstance(), list);
                } else if (itemId == IdRes.action_social_channel) {
                    showFilterSheet();
                }
            }
        });
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReload() {
        // Reloads channel details and the feed only when the list is empty.
        if (!hasData()) {
            logSource("reload");
            fetchChannelDetails();
            onRefresh();
        }
    }

    /**
     * Search shows only when the hub allows searching posts; the channel picker shows once there
     * are channels to pick from.
     */
    public final void setupSearchMenu(Toolbar toolbar, HESearch search) {
        setupMenu(toolbar.getMenu());
        MenuItem searchItem = toolbar.getMenu().findItem(IdRes.action_search);
        if (searchItem != null) {
            searchItem.setVisible(search.getPosts() != null && search.getPosts().isEnabled());
        }
    }

    /**
     * Search is hidden here by default; the channel picker shows only when the view model has
     * channels.
     */
    public final void setupMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(IdRes.action_search);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
        MenuItem channelItem = menu.findItem(IdRes.action_social_channel);
        if (channelItem != null) {
            channelItem.setVisible(viewModel != null && viewModel.hasChannels());
        }
    }

    /**
     * Tells the user the list shown is the offline copy.
     */
    public final void showOfflineMessage() {
        Toast.makeText(getContext(), getString(StringIds.internet_offline), Toast.LENGTH_SHORT).show();
    }
}
