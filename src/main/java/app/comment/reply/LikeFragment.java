/*
 * Shows the users who reacted to an item, a reaction count, and a button that toggles the current
 * user's own reaction. The fragment arguments read in onCreate decide where reactions come from: a
 * comment (loadCelebrations with the comment id) or the item itself (loadLikes). They also decide
 * which icons and empty-state messages appear. initViews wires the list, the paging scroll
 * listener and the LiveData observers on the ReactionViewModel, then requests page 0; the likers
 * observer appends each page into likedUsers, a list the adapter shares. After a toggle, the
 * content or feed observer resets the flags, broadcasts the updated object locally and reloads the
 * list from page 0.
 */
package app.comment.reply;

import app.base.BaseFragment2;
import app.base.EndlessScrollListener;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.comments.BundleViewModelFactory;
import app.comments.ReactionViewModel;
import app.errors.DismissibleException;
import app.errors.ErrorDisplayType;
import app.errors.RecoverableException;
import app.errors.RetryableException;
import app.helpers.AppHelper;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.upload.LoadingState2;

import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import locale.LocaleHelper;
import adapters.LikedUsersAdapter;
import ui.support.DebouncedClickListener;
import notifications.NotificationHelper;

/**
 * The view model class comes from getViewModelClass and is built by getViewModelFactory. Clicks on
 * the action views arrive in onClick, and pull-to-refresh arrives in onRefresh.
 */
public class LikeFragment extends BaseFragment2<ReactionViewModel> implements LikedUsersAdapter.LikedUsersAdapterListener, SwipeRefreshLayout.OnRefreshListener {

    public int argumentId;
    public int commentId;
    /**
     * Zero-based page index: onRefresh resets it to 0 and each onLoadMore increments it before
     * requesting.
     */
    public int page = 0;
    /**
     * Stays -1 when the CONTENT_TYPE argument is absent; see the defaults in onCreate.
     */
    public int contentType = -1;
    public int milestoneType = -1;

    public ImageView likeIconView;
    public ImageView actionIconView;
    public TextView likeCountView;
    public TextView actionView;
    public SwipeRefreshLayout swipeRefresh;
    public boolean canLike;
    public boolean liked;
    /**
     * The same list instance is handed to likedUsersAdapter in initViews, so every clear or addAll
     * here must be followed by notifyListChanged.
     */
    public List<UserData> likedUsers;
    public RecyclerView likedUsersView;
    public LikedUsersAdapter likedUsersAdapter;
    public LocalBroadcastManager broadcastManager;
    /**
     * Blocks a second toggle in loadLikeData until the content, feed or error observer sets it
     * back to false.
     */
    public boolean isFetching;
    public String navigatedFrom;
    /**
     * True while a refresh is in flight, so observeLoadState skips showLoading and hideLoading
     * during a pull-to-refresh. Each result or error observer clears it.
     */
    public Boolean isReload = false;

    /**
     * Only attaches the bundle; onCreate reads the expected keys from it.
     */
    public static LikeFragment newInstance(Bundle args) throws Exception {
        LikeFragment fragment = new LikeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Class<ReactionViewModel> getViewModelClass() {
        return ReactionViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The view model receives the same arguments bundle that onCreate reads.
        return new BundleViewModelFactory(getActivity().getApplication(), getArguments());
    }

    @Override
    public boolean hasContent() {
        try {
            // True only once at least one reacting user has been loaded.
            return likedUsers != null && !likedUsers.isEmpty();
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    @Override
    public void onReload() {
        // A reload from the base class follows the same path as pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        try {
            // isReload is set before the request so the load-state emissions it triggers are
            // ignored. Clearing the list makes the next likers emission replace the old entries
            // instead of appending to them.
            page = 0;
            isReload = true;
            likedUsers.clear();
            // Comment screens ("parent_comment" or "child_comment", any case) load celebrations by
            // item and comment id; every other screen loads the item's likes. initViews and
            // onLoadMore use the same branch.
            if (navigatedFrom.equalsIgnoreCase("parent_comment") || navigatedFrom.equalsIgnoreCase("child_comment")) {
                viewModel.loadCelebrations(argumentId, commentId, page);
            } else {
                viewModel.loadLikes(argumentId, page);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Listener callback from the adapter; this screen does nothing with it.
     */
    @Override
    public void onLikeCountChanged(int updatedValue) {

    }

    @Override
    public void onLikeRefreshed() {

    }

    /**
     * Sets liked to true when the logged-in user's id appears among the loaded users and stops at
     * the first match. It never sets liked to false, so an unliked state only arrives from the
     * content or feed observer. An exception on one entry is printed and the loop moves on to the
     * next.
     */
    public final void updateLikedState() {
        for (int i = 0; i < likedUsers.size(); i++) {
            try {
                if (likedUsers.get(i).getId() == NewPreferenceHelper.getUser(getContext()).getId()) {
                    liked = true;
                    updateLikeIcon();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void cancelLikeNotifications() {
        try {
            // NotificationManager.getActiveNotifications needs API 23, so on older devices nothing
            // is cancelled here.
            NotificationHelper helper = new NotificationHelper(getActivity().getApplicationContext());
            // Get access to the NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarNotification notifications[] = helper.getNotificationManager().getActiveNotifications();
                // Cancel the notifications whose id refers to this item
                for (StatusBarNotification notification : notifications) {
                    int notificationId = notification.getId();
                    notification.getGroupKey();
                    Utilities.e("Notification", "ID: " + notificationId);
                    String numStr = Integer.toString(notificationId);
                    // This holds the numeric value of the leading digit: for id 51234 it is 5,
                    // and the remaining digits are "1234".
                    int firstDigit = Character.getNumericValue(numStr.charAt(0));
                    String remainingDigits = numStr.substring(1);
                    Utilities.e("Notification", "numStr: " + numStr + " firstDigit: " + firstDigit + " remainingDigits: " + remainingDigits);
                    // Ids of three or more digits are matched by everything after the leading
                    // digit: 51234 becomes 1234 and is compared with argumentId. For shorter ids
                    // the comparison uses the leading digit's value.
                    if (!TextUtils.isEmpty(remainingDigits))
                        if (remainingDigits.length() > 1) {
                            // Worked example: id 42 gives remainingDigits "2" (length 1), so 4 is
                            // compared; id 512 gives 12.
                            firstDigit = Integer.parseInt(remainingDigits);
                        }
                    if (firstDigit == argumentId) {
                        // Cancels by the notification's full id, not by the parsed value.
                        helper.getNotificationManager().cancel(notificationId);
                    }
                }
            }
            // Second pass over the active notifications: if exactly one is active it is cancelled
            // whatever its id; otherwise only ids 6 and 7 are cancelled.
            NotificationHelper notificationHelper = new NotificationHelper(getActivity().getApplicationContext());
            // Get access to the NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarNotification notifications[] = notificationHelper.getNotificationManager().getActiveNotifications();
                if (notifications.length == 1) {
                    for (StatusBarNotification notification : notifications) {
                        notificationHelper.getNotificationManager().cancel(notification.getId());
                    }
                } else {
                    for (StatusBarNotification notification : notifications) {
                        if (notification.getId() == 6 || notification.getId() == 7) {
                            notificationHelper.getNotificationManager().cancel(notification.getId());
                        }
                    }
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onPrimaryAction() throws Exception {

    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_like;
    }

    /**
     * Must run after the base class has set rootView and viewModel, which is why onCreateView
     * calls it after super. likedUsers is created before the adapter because the adapter keeps
     * that reference. The observers are registered before the first load request so its emissions
     * are not missed.
     */
    private void initViews() throws Exception {
        isFetching = false;
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        swipeRefresh = rootView.findViewById(IdRes.swipLayout);
        likeCountView = rootView.findViewById(IdRes.tvLikeCount);
        actionView = rootView.findViewById(IdRes.tvAction);
        likeIconView = rootView.findViewById(IdRes.ivLike);
        actionIconView = rootView.findViewById(IdRes.ivIcon);
        likedUsers = new ArrayList<>();
        likedUsersView = rootView.findViewById(IdRes.rvLikedUser);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        likedUsersView.setLayoutManager(layoutManager);
        if (milestoneType != -1) {
            likedUsersAdapter = new LikedUsersAdapter(contentType, milestoneType, this, likedUsers);
        } else {
            likedUsersAdapter = new LikedUsersAdapter(contentType, milestoneType, this, likedUsers);
        }
        likedUsersView.setAdapter(likedUsersAdapter);
        // Both action views route clicks through a debounced wrapper into onClick; onClick
        // detaches them, and the observers attach them again.
        actionIconView.setOnClickListener(new DebouncedClickListener(this));
        actionView.setOnClickListener(new DebouncedClickListener(this));
        // Paging: the listener calls onLoadMore to fetch the next page, and hasMore defers to the
        // view model. Pages 1, 2 and so on follow the initial page 0, using the same
        // comment-or-item branch as onRefresh.
        likedUsersView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                page++;
                if (navigatedFrom.equalsIgnoreCase("parent_comment") || navigatedFrom.equalsIgnoreCase("child_comment")) {
                    viewModel.loadCelebrations(argumentId, commentId, page);
                } else {
                    viewModel.loadLikes(argumentId, page);
                }
            }

            @Override
            public boolean hasMore() {
                return viewModel.hasMore();
            }

            @Override
            public void onScrollDragging() {

            }

            @Override
            public void onScrollIdle() {

            }

            @Override
            public void onReachedTop() {

            }

            @Override
            public void onLeftTop() {

            }
        });
        // Count icon precedence: a birthday or anniversary milestone first; then contentType 7,
        // where comment screens get the likes icon and other screens the applause icon; all other
        // cases get the likes icon.
        if (milestoneType == DeepLinkHelper.CelebrationType.Birthday.getValue() || milestoneType == DeepLinkHelper.CelebrationType.Anniversary.getValue()) {
            likeIconView.setImageResource(DrawableRes.ic_celebrat_count);
        } else if (contentType == 7) {
            if (navigatedFrom.equalsIgnoreCase("parent_comment") || navigatedFrom.equalsIgnoreCase("child_comment")) {
                likeIconView.setImageResource(DrawableRes.ic_all_likes);
            } else {
                likeIconView.setImageResource(DrawableRes.ic_applause_count);
            }
        } else {
            likeIconView.setImageResource(DrawableRes.ic_all_likes);
        }
        observeLikeCount();
        observeLikedUsers();
        observeLoadState();
        observeError();
        observeContent();
        observeSocialFeed();

        swipeRefresh.setOnRefreshListener(this);

        if(swipeRefresh!=null)
        {
            swipeRefresh.setColorSchemeColors(getRefreshColors());
            swipeRefresh.setProgressBackgroundColorSchemeColor(getRefreshBackgroundColor());
        }

        // Initial request for page 0; later pages come from onLoadMore.
        if (navigatedFrom.equalsIgnoreCase("parent_comment") || navigatedFrom.equalsIgnoreCase("child_comment")) {
            viewModel.loadCelebrations(argumentId, commentId, page);
        } else {
            viewModel.loadLikes(argumentId, page);
        }
    }

    public final void observeContent() {
        // Runs when the view model publishes the item after a like toggle. It stops the refresh
        // spinner, clears isReload and isFetching, stores the new liked state in the view model
        // and re-attaches the click listeners that onClick removed. A zero count clears the list
        // and shows an empty-state message chosen by milestone or content type. A nonzero count
        // clears the error and reloads the list from page 0.
        viewModel.getContent().observe(getViewLifecycleOwner(), content -> {
            try {
                swipeRefresh.setRefreshing(false);
                liked = content.isLiked();
                isReload = false;
                viewModel.setLiked(liked);
                updateLikeIcon();
                actionIconView.setOnClickListener(new DebouncedClickListener(this));
                actionView.setOnClickListener(new DebouncedClickListener(this));
                isFetching = false;
                if (content.getLikeCount() == 0) {
                    likedUsers.clear();
                    if (milestoneType == DeepLinkHelper.CelebrationType.Birthday.getValue() || milestoneType == DeepLinkHelper.CelebrationType.Anniversary.getValue()) {
                        // Stays empty when the view model has no profile user, so the message is
                        // shown without text.
                        String text = "";
                        if (viewModel.getUser() != null) {
                            // Formats the message with the user's name and the lowercased birthday
                            // or anniversary word, chosen by milestoneType.
                            text = getResources().getString(StringIds.be_first_celebrate, Utilities.getUserName(viewModel.getUser().getName(), ""), milestoneType == DeepLinkHelper.CelebrationType.Birthday.getValue() ? getResources().getString(StringIds.birthday).toLowerCase() : getResources().getString(StringIds.anniversary).toLowerCase());
                        }
                        showError(new RetryableException(true, text, ErrorDisplayType.ERROR_VIEW));
                    } else if (contentType == 7) {
                        String description = getResources().getString(StringIds.be_first_applaud);
                        showError(new RecoverableException(true, description, ErrorDisplayType.ERROR_VIEW));
                    } else {
                        String description = getResources().getString(StringIds.be_first_like);
                        showError(new DismissibleException(true, description, ErrorDisplayType.ERROR_VIEW));
                    }
                } else {
                    clearError();
                    // onRefresh sets isReload back to true right after it was cleared above, so
                    // load states are ignored until the likers arrive.
                    onRefresh();
                }
                // postValue delivers on the main thread later, so the count label and icon refresh
                // after this callback returns.
                viewModel.getLikeCount().postValue(content.getLikeCount());

                likedUsersAdapter.notifyListChanged();
                // Tells other screens listening for content_object_update_action about the updated
                // item, with action code 9.
                broadcastContentUpdate(content, 9);
            } catch (Exception e) {
                handleException(e);
            }
        });
    }

    public final void observeSocialFeed() {
        // Social-feed counterpart of observeContent with the same flag resets, empty-state choice
        // and reload. It broadcasts the feed with action code 1 and its id.
        viewModel.getFeedDetails().observe(getViewLifecycleOwner(), feed -> {
            try {
                swipeRefresh.setRefreshing(false);
                liked = feed.isLiked();
                isReload = false;
                viewModel.setLiked(liked);
                isFetching = false;
                actionIconView.setOnClickListener(new DebouncedClickListener(this));
                actionView.setOnClickListener(new DebouncedClickListener(this));
                updateLikeIcon();
                if (feed.getLikeCount() == 0) {
                    likedUsers.clear();
                    if (milestoneType == DeepLinkHelper.CelebrationType.Birthday.getValue() || milestoneType == DeepLinkHelper.CelebrationType.Anniversary.getValue()) {
                        String text = "";
                        if (viewModel.getUser() != null) {
                            text = getResources().getString(StringIds.be_first_celebrate, Utilities.getUserName(viewModel.getUser().getName(), ""), milestoneType == DeepLinkHelper.CelebrationType.Birthday.getValue() ? getResources().getString(StringIds.birthday).toLowerCase() : getResources().getString(StringIds.anniversary).toLowerCase());
                        }
                        showError(new RetryableException(true, text, ErrorDisplayType.ERROR_VIEW));
                    } else if (contentType == 7) {
                        String description = getResources().getString(StringIds.be_first_applaud);
                        showError(new RecoverableException(true, description, ErrorDisplayType.ERROR_VIEW));
                    } else {
                        String description = getResources().getString(StringIds.be_first_like);
                        showError(new DismissibleException(true, description, ErrorDisplayType.ERROR_VIEW));
                    }
                } else {
                    clearError();
                    onRefresh();
                }
                viewModel.getLikeCount().postValue(feed.getLikeCount());

                likedUsersAdapter.notifyListChanged();
                broadcastSocialFeedUpdate(feed, 1);
            } catch (Exception e) {
                handleException(e);
            }
        });
    }

    public final void observeLikeCount() {
        // Each count emission rewrites the label and recomputes the action icon, which also
        // depends on liked.
        viewModel.getLikeCount().observe(getViewLifecycleOwner(), likeCount -> {
            isReload = false;
            likeCountView.setText(String.valueOf(likeCount));
            updateLikeIcon();
        });
    }

    public final void observeLikedUsers() {
        // Each page of likers clears any error and cancels the matching notifications. The loading
        // footer is removed before appending and added back only when the view model reports more
        // pages, so it always sits after the last user.
        viewModel.getLikers().observe(getViewLifecycleOwner(), likers -> {
            try {
                clearError();
                cancelLikeNotifications();
                isReload = false;
                swipeRefresh.setRefreshing(false);
                likedUsersAdapter.removeLoadingFooter();
                // Appends the page; only a reload clears the list first, in onRefresh or
                // observeContent.
                likedUsers.addAll(likers);
                // Can turn liked on when the user shows up in a later page.
                updateLikedState();
                if (viewModel.hasMore()) {
                    likedUsersAdapter.addLoadingFooter();
                }
                likedUsersAdapter.notifyListChanged();
            } catch (Exception e) {
                handleException(e);
            }
        });
    }

    public final void observeError() {
        // Restores the same flags and listeners as a successful result, so the user can toggle
        // again after a failure.
        viewModel.getError().observe(getViewLifecycleOwner(), throwable -> {
            swipeRefresh.setRefreshing(false);
            isReload = false;
            actionIconView.setOnClickListener(new DebouncedClickListener(this));
            actionView.setOnClickListener(new DebouncedClickListener(this));
            isFetching = false;
            showError(throwable);
        });
    }

    private void observeLoadState() {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), state -> {
            try {
                // Loading states are ignored during a refresh.
                if (!isReload) {
                    handleLoadState(state);
                }
            } catch (Exception e) {
                handleException(e);
            }
        });
    }

    private void handleLoadState(LoadingState2 state) throws Exception {
        // States other than these two are ignored.
        switch (state) {
            case LOADING:
                showLoading();
                break;
            case LOADING_COMPLETED:
                hideLoading();
                break;
        }
    }

    /**
     * Toggles the reaction at most once per round trip: isFetching stays true until an observer
     * resets it. Whether the feed or the content path is used depends on the view model's content
     * type, not on the arguments.
     */
    public void loadLikeData() {
        if (viewModel.getContentType() == DeepLinkHelper.ContentKind.SOCIAL.getValue()) {
            if (!isFetching) {
                isFetching = true;
                viewModel.toggleFeedLike();
            }
        } else {
            if (!isFetching) {
                isFetching = true;
                viewModel.toggleContentLike();
            }
        }
    }

    /**
     * The action code is forwarded as given; receivers read the item and the action from the
     * extras.
     */
    private void broadcastContentUpdate(Content item, int action) {
        try {
            Intent intent = new Intent("content_object_update_action");
            intent.putExtra("extra_content_item", item);
            intent.putExtra("extra_content_action", action);
            broadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            handleException(e);
        }
    }

    public final void broadcastSocialFeedUpdate(SocialFeedDataModel item, int action) {
        try {
            Intent intent = new Intent("social_feed_object_update_action");
            intent.putExtra("extra_social_feed", item);
            // The id is sent separately as well as inside the serialized feed object.
            intent.putExtra("extra_social_feed_id", item.getId());
            intent.putExtra("extra_social_feed_action", action);
            broadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * When canLike is false, both action views are hidden. For a birthday or anniversary, the
     * button appears only when the profile user exists and is not the logged-in user. Otherwise a
     * filled or outline icon is picked from liked, with a label matching the type. Even when
     * shown, setLikeControlsVisibility may still hide it.
     */
    public final void updateLikeIcon() {
        if (canLike) {
            if (milestoneType == DeepLinkHelper.CelebrationType.Birthday.getValue() || milestoneType == DeepLinkHelper.CelebrationType.Anniversary.getValue()) {
                if (viewModel.getUser() != null && viewModel.getUser().getId() != NewPreferenceHelper.getUserId()) {
                    if (liked) {
                        actionIconView.setImageResource(DrawableRes.ic_celebrate_fill);
                    } else {
                        actionIconView.setImageResource(DrawableRes.ic_celebrate);
                    }
                    actionView.setText(getResources().getString(StringIds.celebrate));
                    setLikeControlsVisibility();
                } else {
                    actionIconView.setVisibility(View.GONE);
                    actionView.setVisibility(View.GONE);
                }
            } else if (contentType == 7) {
                if (liked) {
                    actionIconView.setImageResource(DrawableRes.new_ic_applaud_fill);
                } else {
                    actionIconView.setImageResource(DrawableRes.new_ic_applaud_icon);
                }
                actionView.setText(getResources().getString(StringIds.applaud));
                setLikeControlsVisibility();
            } else {
                if (liked) {
                    actionIconView.setImageResource(DrawableRes.new_ic_liked);
                } else {
                    actionIconView.setImageResource(DrawableRes.new_ic_like);
                }
                actionView.setText(getResources().getString(StringIds.like));
                setLikeControlsVisibility();
            }
        } else {
            actionIconView.setVisibility(View.GONE);
            actionView.setVisibility(View.GONE);
        }
    }

    public final void setLikeControlsVisibility() {
        // Comment screens always hide the action views, whatever canLike says.
        if (navigatedFrom.equalsIgnoreCase("parent_comment") || navigatedFrom.equalsIgnoreCase("child_comment")) {
            actionIconView.setVisibility(View.GONE);
            actionView.setVisibility(View.GONE);
        } else {
            actionIconView.setVisibility(View.VISIBLE);
            actionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same conditions as updateLikeIcon, but for milestones it ignores canLike and checks
     * only the profile user.
     */
    public boolean isLikeEnabled() {
        if (milestoneType == DeepLinkHelper.CelebrationType.Birthday.getValue() || milestoneType == DeepLinkHelper.CelebrationType.Anniversary.getValue()) {
            return viewModel.getUser() != null && viewModel.getUser().getId() != NewPreferenceHelper.getUserId();
        } else {
            return canLike;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // argument_id and comment_id fall back to 0 when missing. navigatedFrom falls back to "",
        // so the equalsIgnoreCase checks elsewhere get a non-null string.
        argumentId = getArguments().getInt("argument_id");
        commentId = getArguments().getInt("comment_id");
        contentType = getArguments().getInt("CONTENT_TYPE", -1);
        milestoneType = getArguments().getInt("extra_milestone_type", -1);
        canLike = getArguments().getBoolean("extra_can_like", false);
        liked = getArguments().getBoolean("extra_is_liked", false);
        navigatedFrom = getArguments().getString("navigated_from", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Applies the saved language before initViews looks up strings. An exception from
            // either call goes to handleException, and rootView is still returned.
            LocaleHelper.setLocale(getContext(), NewPreferenceHelper.getLanguage(getContext()));
            initViews();
        } catch (Exception e) {
            handleException(e);
        }
        return rootView;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(View v) {
        // Only the two action views are handled. After requesting the toggle, their listeners are
        // removed, so further taps do nothing until an observer re-attaches them. Unlike
        // loadLikeData, this path does not check isFetching.
        if (v == actionIconView || v == actionView) {
            if (viewModel.getContentType() == DeepLinkHelper.ContentKind.SOCIAL.getValue()) {
                viewModel.toggleFeedLike();
                actionView.setOnClickListener(null);
                actionIconView.setOnClickListener(null);
            } else {
                viewModel.toggleContentLike();
                actionView.setOnClickListener(null);
                actionIconView.setOnClickListener(null);
            }
        }
    }

    @Override
    public void openUserProfile(UserData user) {
        // Opens the profile with both the id and the user object; the false flag is passed as
        // given.
        AppHelper.openUserProfile(getActivity(), user.getId(), false, user);
    }
}
