/*
 * Shows one content item in detail. onCreate reads the launch arguments. onCreateView finds the
 * views, attaches the LiveData observers and asks ContentViewModel2 to fetch the item in one of
 * three ways: by id and type, by a deep link URL, or as public content by UUID. Each observer
 * replaces or patches displayedContent and then re-runs the bind methods, which set what the
 * media, event and RSVP, like, comment, share, bookmark, attachment, approval and acknowledgement
 * widgets show. Like, bookmark, RSVP and acknowledge results go out on a local broadcast channel,
 * and the same channel brings changes made on other screens back here. When acknowledgement is
 * required, back and up navigation pass through refreshAcknowledgeState, and its dialogs decide
 * whether the screen may close.
 */
package app.comment.reply;

import app.base.BaseFragment2;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cybenex.ahbottomnavigation.AHBottomNavigation;
import com.cybenex.base.model.UserData;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity;
import com.cybenex.content.activities.SingleFullImageActivity;
import com.cybenex.content.new_models.Attendee;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.content.views.RecognizedUserView;
import com.cybenex.customview.ContentImageView;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.fragments.UserProfileFragment;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.DragToDismissListActivity;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.ivs.golive.GoLiveActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import app.comment.FlagDialog;
import app.comment.ShareDialogFragment;
import app.comments.ContentViewModel2;
import app.filter.CommonAlertDialog;
import app.helpers.AppHelper;
import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import res.MenuIds;
import app.helpers.ResPlurals;
import app.helpers.StringIds;
import app.recognition.AttachmentAdapter;
import app.recognition.CommentMediaAdapter;
import app.recognition.MediaPreviewAdapter;
import app.rewards.MilestoneFragment;
import app.rewards.RewardDetailsFragment;
import app.text.links.ClickableLinkSpan;
import app.upload.LoadingState2;
import approval.ui.ApprovalFragment;
import approval.ui.ApprovalListFragment;
import permissions.PermissionHelper;
import viewmodels.ActivityViewModelHolder;
import dl.FragmentViewModelHolder;
import androidx.core.util.Pair;
import androidx.core.content.ContextCompat;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import imaging.ImageLoader;
import callbacks.AlertCallback;
import io.reactivex.functions.Action;
import oo.CalendarHelper;
import app.utils.ContentDateKeys;
import locale.LocaleHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import ui.support.DebouncedClickListener;
import ui.support.FontLoader;
import app.listeners.CommentViewListener;
import analytics.AnalyticsViewModel;
import flags.FlagType;

public class ContentDetailFragment extends BaseFragment2<ContentViewModel2> implements View.OnClickListener,
        FlagDialog.Listener, ShareDialogFragment.ShareActionListener,
        MediaPreviewAdapter.OnMediaClickListener, LocaleHelper.PermissionListener, CommentViewListener {
    /**
     * Public argument key for the numeric content type; newInstance(Bundle) callers must use this
     * same key so that onCreate finds the type.
     */
    public static final String CONTENT_TYPE = "CONTENT_TYPE";
    /**
     * Argument keys read back in onCreate. Each factory fills a different subset, and that subset
     * decides which load path runs.
     */
    private static final String EXTRA_CONTENT_ID = "extra_content_id";
    private static final String EXTRA_CONTENT_UUID = "extra_content_uuid";
    private static final String PUBLIC_CONTENT_HIDE_EXTRA = "PUBLIC_CONTENT_HIDE_EXTRA";
    private static final String EXTRA_CONTENT = "extra_content";

    private static final String EXTRA_DEEP_LINK_DATA = "extra_deep_link_data";

    private static final String IS_FROM_DEEP_LINK = "is_from_deep_link";

    /**
     * Read from the arguments in onCreate. Bundle.getInt yields 0 when the key is absent, which is
     * the case for newInstanceWithContent and newInstanceFromDeepLink.
     */
    public int contentId;

    /**
     * Comes from the arguments, but onCreate overwrites it with the deep link's type id when
     * deep-link data is present.
     */
    public int contentType;
    public AppCompatButton acknowledgeButton;
    public RecognizedUserView recognizedUsers;
    /**
     * Created in registerBackCallback and added again on every onResume. exitScreen disables it so
     * that the activity's own back handling can finally run.
     */
    public OnBackPressedCallback backCallback;
    public String contentUuid;
    /**
     * Analytics model, used only for the link-click event in openExternalLink. Because it shares
     * its name with the base class field, onCreateView reads the content model through super.
     */
    public AnalyticsViewModel viewModel;
    public ContentViewModel2 contentViewModel;
    /**
     * Filled from PUBLIC_CONTENT_HIDE_EXTRA. When true, loading goes through loadPublicContent,
     * the bottom action bar is hidden and the attachment adapter receives the flag.
     */
    public boolean publicContentHidden = false;

    public AppCompatButton approveButton, rejectButton;
    public RelativeLayout approveRejectLayout;
    public TextView approveMessageText, readMoreText;
    public TextView eventDateText, eventAddressText, dateText, captionText, commentsCountText, titleText, postedByText, nameText, pointValueText, priceText;
    public TextView attendeeText, yesText, noText, maybeText, rsvpText, likeSummaryText, likeSummaryLink, postUserText;
    public ProgressBar loader;
    public ProgressBar ackProgress;
    public ContentImageView contentImage;
    public ImageView dotImage, likeIcon, shareIcon, playIcon, smallImage, videoImage, rsvpIcon, smallPlayIcon, bookmarkIcon, liveIcon, calendarIcon;
    public RelativeLayout eventDateLayout, eventAddressLayout, eventLayout, userNameLayout, rsvpLayout, rsvpSummaryLayout, userDetailsLayout, mediaLayout, videoLayout, commentLayout, shareLayout, likeLayout, bookmarkLayout, rewardLayout, recognitionLayout;
    public LinearLayout likeCommentLayout, joinLiveLayout, readMoreLayout, liveLayout;
    public LocalBroadcastManager localBroadcastManager;
    public WebView webView;
    public View bottomButtonsLayout;
    public Drawable likedDrawable, likeDrawable;
    /**
     * Set just before a share request: true for internal share, false for external share.
     * observeShare reads it when the share URL arrives to choose between sharing the item and
     * sharing plain text.
     */
    public boolean approveRequested;
    /**
     * launchContent is the parcel passed in the arguments and is never replaced. displayedContent
     * starts as that parcel and is swapped for each fetched copy. Like, bookmark, RSVP and
     * acknowledge updates patch displayedContent in place.
     */
    public Content launchContent, displayedContent;
    /**
     * The Content last passed to bindContentPreview or bindContentAll. Comment counts, media
     * clicks and RSVP dialogs read this field. After a fetch it is the same object as
     * displayedContent, because the observers bind the object they have just assigned.
     */
    public Content content;
    public View firstDivider, secondDivider, acknowledgeDivider;
    public UserProfileImageView userImage;
    public RecyclerView mediaList, attachmentList;
    public NestedScrollView scrollView;
    public RelativeLayout acknowledgeLayout;
    public CollapsingToolbarLayout collapsingToolbar;
    public Toolbar toolbar;
    public MenuItem aboutMenuItem;
    public TextView guestCountText;
    public TextView joinLiveText;

    /**
     * Acknowledgement state. acknowledged turns true once an acknowledged look is shown.
     * acknowledgeEnabled is set by updateAckButtons. canAcknowledge is cleared when the page fits
     * without scrolling. ackConfirmed marks a confirmed dialog, so the next acknowledge result
     * closes the screen.
     */
    public boolean acknowledged = false, acknowledgeEnabled = false, canAcknowledge = true, ackConfirmed = false;
    /**
     * guestCount and maxGuests are the working values of the guest stepper dialog. screenWidth is
     * the display width in pixels and sets the 60% threshold used when laying out the like and
     * comment summary.
     */
    public int guestCount = 1, maxGuests = 1, screenWidth;
    public DeepLinkData deepLinkData;
    public UserData currentUser;
    /**
     * True only when the deep-link factory created the fragment. loadContentDetails then fetches
     * by URL instead of by id.
     */
    public boolean fromDeepLink;

    public ContentDetailFragment() {
        // Required empty public constructor
    }

    public static ContentDetailFragment newInstance(int contentId, int contentType) {
        // Stores only id and type. With no parcel there is nothing to preview, so the screen stays
        // empty until the fetch answers.
        ContentDetailFragment fragment = new ContentDetailFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CONTENT_ID, contentId);
        args.putInt(CONTENT_TYPE, contentType);
        fragment.setArguments(args);
        return fragment;
    }

    public static ContentDetailFragment newInstance(Content content) {
        // Also stores the parcel, so initViews can bind a preview at once while the full copy is
        // fetched by id and type.
        ContentDetailFragment fragment = new ContentDetailFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CONTENT_ID, content.getId());
        args.putInt(CONTENT_TYPE, content.getType());
        args.putParcelable(EXTRA_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    public static ContentDetailFragment newInstanceWithContent(Content content, boolean isFromMilestone) {
        // Stores no id or type, so both read as 0 in onCreate. The UUID kept here is what
        // loadPublicContent sends, and isFromMilestone is saved as the public-content flag.
        ContentDetailFragment fragment = new ContentDetailFragment();
        Bundle args = new Bundle();
        args.putBoolean(PUBLIC_CONTENT_HIDE_EXTRA, isFromMilestone);
        args.putParcelable(EXTRA_CONTENT, content);
        args.putString(EXTRA_CONTENT_UUID, content.getUuid());
        fragment.setArguments(args);
        return fragment;
    }

    public static ContentDetailFragment newInstanceFromDeepLink(DeepLinkData data) throws Exception {
        // The type is not stored here; onCreate takes it from data.getTypeId(), and
        // loadContentDetails uses the link's URL and extras instead of an id.
        ContentDetailFragment fragment = new ContentDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_DEEP_LINK_DATA, data);
        args.putBoolean(IS_FROM_DEEP_LINK, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.new_activity_content_detail;
    }

    @Override
    public Class<ContentViewModel2> getViewModelClass() {
        return ContentViewModel2.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean hasContent() {
        // True once anything can be shown, either the launch parcel or a fetched copy. onRetry and
        // the error observer use this to tell a blank screen from one that is partly filled.
        if (launchContent != null) {
            return true;
        } else {
            return displayedContent != null;
        }
    }

    @Override
    public void onRetry() {
        // Retries the same load path that initViews chose, and only when nothing is shown yet, so
        // a failure of a later action does not refetch a screen that already has content.
        try {
            if (!hasContent()) {
                if (publicContentHidden) {
                    loadPublicContent();
                } else {
                    loadContentDetails();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupObservers() throws Exception {

    }

    public void setupListeners() throws Exception {

    }

    public void onScreenVisible() {

    }

    public void registerBackCallback() {
        // Enabled from the start, so every back press is routed to refreshAcknowledgeState instead
        // of closing the screen directly. Adding it with the view lifecycle owner removes it when
        // the view is destroyed.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                refreshAcknowledgeState();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerBackCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (backCallback != null) {
            // Adds the callback again on resume. The dispatcher calls the most recently added
            // enabled callback first, so this screen regains priority over callbacks added while
            // it was in the background.
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The base class inflates rootView and creates the view model. The super field holds the
        // ContentViewModel2, because this class's own viewModel field is the analytics model.
        super.onCreateView(inflater, container, bundle);
        contentViewModel = super.viewModel;
        try {
            // Sets the locale before initViews runs, so strings looked up during binding come out
            // in the saved language.
            LocaleHelper.setLocale(getContext(), NewPreferenceHelper.getLanguage(getContext()));
            setHasOptionsMenu(true);
            initViews();

        } catch (Exception e) {
            handleException(e);
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        // The receivers registered in initViews are released here, and the bottom navigation that
        // acknowledgement or live-stream screens may have hidden is restored.
        localBroadcastManager.unregisterReceiver(contentUpdateReceiver);
        localBroadcastManager.unregisterReceiver(commentEditedReceiver);
        localBroadcastManager.unregisterReceiver(commentReplyReceiver);
        setBottomNavHidden(false);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases the same three receivers when the view goes away; the view-bound observers stop
        // on their own through getViewLifecycleOwner.
        localBroadcastManager.unregisterReceiver(contentUpdateReceiver);
        localBroadcastManager.unregisterReceiver(commentEditedReceiver);
        localBroadcastManager.unregisterReceiver(commentReplyReceiver);
        super.onDestroyView();
    }

    /**
     * Order matters here. Views are found and listeners attached first; then the launch parcel is
     * bound as a preview; then the observers are attached; then the fetch is started. The WebView
     * client and the user tags come last.
     */
    private void initViews() throws Exception {
        currentUser = NewPreferenceHelper.getUser(getActivity());
        // Every live-stream view starts hidden; bindEventDetails shows them only for live-stream
        // events.
        liveIcon = rootView.findViewById(IdRes.liveIcon);
        liveIcon.setVisibility(View.GONE);
        joinLiveLayout = rootView.findViewById(IdRes.ll_join_live);
        joinLiveText = rootView.findViewById(IdRes.detailBtnJoinLive);
        joinLiveLayout.setVisibility(View.GONE);
        // Uses the same id as joinLiveLayout, so both fields refer to one view.
        liveLayout = rootView.findViewById(IdRes.ll_join_live);
        liveLayout.setVisibility(View.GONE);
        secondDivider = rootView.findViewById(IdRes.divider2);
        firstDivider = rootView.findViewById(IdRes.divider1);
        postUserText = rootView.findViewById(IdRes.tvPostUser);
        calendarIcon = rootView.findViewById(IdRes.ivCalender);
        eventLayout = rootView.findViewById(IdRes.rlEvent);
        eventDateText = rootView.findViewById(IdRes.tvEventDate);
        eventAddressText = rootView.findViewById(IdRes.tvEventAddress);
        eventAddressLayout = rootView.findViewById(IdRes.rlEventAddress);
        eventDateLayout = rootView.findViewById(IdRes.rlEventDate);
        attendeeText = rootView.findViewById(IdRes.tvAttendee);
        rsvpIcon = rootView.findViewById(IdRes.tvRsvp);
        rsvpText = rootView.findViewById(IdRes.Rsvp);
        yesText = rootView.findViewById(IdRes.tvYes);
        noText = rootView.findViewById(IdRes.tvNo);
        maybeText = rootView.findViewById(IdRes.tvMaybe);
        guestCountText = rootView.findViewById(IdRes.guestCount);
        rsvpSummaryLayout = rootView.findViewById(IdRes.rlRsvpSummary);
        rsvpLayout = rootView.findViewById(IdRes.rlRsvp);
        recognitionLayout = rootView.findViewById(IdRes.rlRecognitionView);
        likeCommentLayout = rootView.findViewById(IdRes.likeComment);
        loader = rootView.findViewById(IdRes.pbLoader);
        // Both summary fields resolve to the same view, so the click target and the text that
        // bindLikeCommentCounts fills are one widget.
        likeSummaryLink = rootView.findViewById(IdRes.tvLikeUserSummary);
        likeSummaryText = rootView.findViewById(IdRes.tvLikeUserSummary);
        userDetailsLayout = rootView.findViewById(IdRes.rlUserDetails);
        userNameLayout = rootView.findViewById(IdRes.rlUserNameParent);
        recognizedUsers = rootView.findViewById(IdRes.rvVerticalUserList);
        userImage = rootView.findViewById(IdRes.ivImageUser);
        postedByText = rootView.findViewById(IdRes.tvPostedBy);
        nameText = rootView.findViewById(IdRes.tvName);
        pointValueText = rootView.findViewById(IdRes.tvPointValue);
        priceText = rootView.findViewById(IdRes.tvPrice);
        acknowledgeButton = rootView.findViewById(IdRes.btnAcknowledge);
        acknowledgeNoteText = rootView.findViewById(IdRes.tv_acknowledge_note);
        acknowledgeDivider = rootView.findViewById(IdRes.acknowledge_divider);
        ackProgress = rootView.findViewById(IdRes.ack_progressbar);
        // Tints the acknowledge spinner by multiplying its drawable with the navigation blue
        // colour.
        ackProgress.getIndeterminateDrawable().setColorFilter(
                NewPreferenceHelper.appContext.getResources().getColor(ColorRes.blue_nav_bar_bg),
                PorterDuff.Mode.MULTIPLY);
        scrollView = rootView.findViewById(IdRes.mScrollView);
        acknowledgeLayout = rootView.findViewById(IdRes.ll_acknowledge);
        // Receivers are registered here and unregistered in onDestroyView and onDestroy. Comment
        // edits, reply updates and content changes from other screens arrive through them.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(commentEditedReceiver, new IntentFilter("action_comment_edited"));
        localBroadcastManager.registerReceiver(commentReplyReceiver, new IntentFilter("action_comment_reply_update"));
        localBroadcastManager.registerReceiver(contentUpdateReceiver, new IntentFilter("content_object_update_action"));
        collapsingToolbar = rootView.findViewById(IdRes.toolbar_layout);
        toolbar = rootView.findViewById(IdRes.app_bar);
        setupToolbar();
        titleText = rootView.findViewById(IdRes.tvTitle);
        dateText = rootView.findViewById(IdRes.tvDate);
        captionText = rootView.findViewById(IdRes.tvCaption);
        commentsCountText = rootView.findViewById(IdRes.tvCommentsCount);
        contentImage = rootView.findViewById(IdRes.ivImage);
        likeIcon = rootView.findViewById(IdRes.ivLike);
        shareIcon = rootView.findViewById(IdRes.ivShare);
        playIcon = rootView.findViewById(IdRes.ivPlay);
        smallPlayIcon = rootView.findViewById(IdRes.ivSmallPlay);
        smallImage = rootView.findViewById(IdRes.iv_smallImage);
        videoImage = rootView.findViewById(IdRes.ivVideo);
        mediaLayout = rootView.findViewById(IdRes.rlMedia);
        commentLayout = rootView.findViewById(IdRes.rlComment);
        shareLayout = rootView.findViewById(IdRes.rlInternalShare);
        likeLayout = rootView.findViewById(IdRes.rlLike);
        likeLayout.setVisibility(View.GONE);
        approveRejectLayout = rootView.findViewById(IdRes.rl_approve_reject);
        approveMessageText = rootView.findViewById(IdRes.tv_approve_rej_message);

        buttonLayout = rootView.findViewById(IdRes.button_lay);
        approveButton = rootView.findViewById(IdRes.btn_approve);
        rejectButton = rootView.findViewById(IdRes.btn_reject);
        // Each clickable view is wrapped in a DebouncedClickListener that forwards to this
        // fragment. onClick then branches on the identity of the view.
        approveButton.setOnClickListener(new DebouncedClickListener(this));
        rejectButton.setOnClickListener(new DebouncedClickListener(this));
        approveRejectLayout.setVisibility(View.GONE);

        bottomButtonsLayout = rootView.findViewById(IdRes.rlBottomButtons);
        bookmarkLayout = rootView.findViewById(IdRes.rlBookmark);
        bookmarkIcon = rootView.findViewById(IdRes.ivBookmark);
        // Public content shown this way gets no like, comment, share or bookmark bar.
        if (publicContentHidden) {
            bottomButtonsLayout.setVisibility(View.GONE);
        } else {
            bottomButtonsLayout.setVisibility(View.VISIBLE);
        }
        videoLayout = rootView.findViewById(IdRes.rlVideo);
        rewardLayout = rootView.findViewById(IdRes.rlReward);
        attachmentList = rootView.findViewById(IdRes.rvAttachment);
        attachmentList.setNestedScrollingEnabled(false);
        webView = rootView.findViewById(IdRes.webview);
        readMoreText = rootView.findViewById(IdRes.tv_readmore);
        readMoreLayout = rootView.findViewById(IdRes.openLinkReadMore);
        mediaList = rootView.findViewById(IdRes.rv_mediaView);
        dotImage = rootView.findViewById(IdRes.ivDot);
        dotImage.setVisibility(View.GONE);
        readMoreLayout.setOnClickListener(new DebouncedClickListener(this));
        webView.getSettings().setStandardFontFamily("Noto Sans");
        // Starts from the WebView's fixed-font size; the default size is set to 16 further down,
        // once the preview is bound.
        webView.getSettings().setDefaultFontSize(webView.getSettings().getDefaultFixedFontSize());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Returning true for ACTION_MOVE consumes drag events before the WebView sees them, so the
        // page does not scroll inside itself; taps and other actions still reach it.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        webView.setDrawingCacheEnabled(false);
        likedDrawable = getResources().getDrawable(DrawableRes.ic_liked);
        likeDrawable = getResources().getDrawable(DrawableRes.ic_like);
        joinLiveLayout.setOnClickListener(new DebouncedClickListener(this));
        likeLayout.setOnClickListener(new DebouncedClickListener(this));
        eventAddressText.setOnClickListener(new DebouncedClickListener(this));
        shareLayout.setOnClickListener(new DebouncedClickListener(this));
        likeSummaryLink.setOnClickListener(new DebouncedClickListener(this));
        commentsCountText.setOnClickListener(new DebouncedClickListener(this));
        commentLayout.setOnClickListener(new DebouncedClickListener(this));
        bookmarkLayout.setOnClickListener(new DebouncedClickListener(this));
        videoLayout.setOnClickListener(new DebouncedClickListener(this));
        smallImage.setOnClickListener(new DebouncedClickListener(this));
        contentImage.setOnClickListener(new DebouncedClickListener(this));
        attendeeText.setOnClickListener(new DebouncedClickListener(this));
        calendarIcon.setOnClickListener(new DebouncedClickListener(this));
        noText.setOnClickListener(new DebouncedClickListener(this));
        yesText.setOnClickListener(new DebouncedClickListener(this));
        maybeText.setOnClickListener(new DebouncedClickListener(this));
        guestCountText.setOnClickListener(new DebouncedClickListener(this));
        rewardLayout.setOnClickListener(new DebouncedClickListener(this));
        acknowledgeButton.setOnClickListener(new DebouncedClickListener(this));

        // A launch parcel is drawn at once, so the user sees the item while the full copy loads.
        if (launchContent != null) {
            bindContentPreview(launchContent);
        }
        webView.getSettings().setDefaultFontSize(16);
        // Every observer is tied to the view lifecycle owner, so updates stop when the view is
        // destroyed and start again for a new view.
        observeState();
        observeContentDetails();
        observePublicContent();
        observeLike();
        observeFlag();
        observeErrors();
        observeShare();
        observeBookmark();
        observeAcknowledge();
        observeAttendee();
        observeApprovalContent();
        // Picks the fetch path. Public loads need the UUID; the other path uses the deep link or
        // the id and type.
        if (publicContentHidden) {
            loadPublicContent();
        } else {
            loadContentDetails();
        }
        // At this point only the launch parcel can be shown, because the fetch has not answered
        // yet. updateAckButtons sets the acknowledge flags for that parcel, and the bottom
        // navigation is hidden while acknowledgement is pending.
        if (displayedContent != null && displayedContent.isAcknowledgeRequired()) {
            setBottomNavHidden(true);
            updateAckButtons(displayedContent);
        }
        viewModel = new ViewModelProvider(this).get(AnalyticsViewModel.class);
        // This first client only covers the time before a description loads; loadDescriptionHtml
        // replaces it with a client that also injects the stylesheet.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // A finished about:blank page triggers loading the raw description, not the
                    // formatted one that bindDescription uses.
                    if (url.equalsIgnoreCase("about:blank")) {
                        loadDescriptionHtml(displayedContent.getDescription());
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The message starts with a generic text, is replaced for the four known primary
                // errors, and always ends with the continue question. Other error codes keep the
                // generic text.
                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = getString(StringIds.certificate_not_trusted);
                        break;
                    case SslError.SSL_EXPIRED:
                        message = getString(StringIds.certificate_expired);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = getString(StringIds.certificate_hostname_mismatch);
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = getString(StringIds.certificate_not_valid);
                        break;
                }
                message += getString(StringIds.want_continue);

                // Both buttons answer the pending SslErrorHandler with cancel.
                AlertCallback alertCallback = new AlertCallback() {
                    @Override
                    public void onNegativeClick() {
                        handler.cancel();
                    }

                    @Override
                    public void onPositiveClick() {
                        handler.cancel();
                    }
                };
                CommonAlertModel commonAlertModel = new CommonAlertModel(getString(StringIds.ssl_certificate_error),
                        message,
                        getString(StringIds.ok),
                        getString(StringIds.cancel)
                );
                Dialog alertDialog = new CommonAlertDialog(getActivity(), alertCallback, commonAlertModel);

                alertDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
                alertDialog.show();
            }

            // Links are sorted by what was tapped, using the hit test. Anchors open as external
            // links, images open in the viewer or an in-app web view, and anything else goes to
            // openContactLink. Every path except an exception returns true, so the WebView itself
            // never navigates.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (result != null && (result.getType() == WebView.HitTestResult.ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {
                        if (!TextUtils.isEmpty(url)) {
                            openExternalLink(url);
                        }
                        return true;
                    } else if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                        openMediaOrLink(url);
                        return true;
                    } else {
                        openContactLink(url);
                        return true;
                    }
                } catch (Exception e) {
                    handleException(e);
                    return false;
                }
            }

            // Request-based version of the same routing, used on newer platform levels; the URL
            // comes from the WebResourceRequest.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (result != null && (result.getType() == WebView.HitTestResult.ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {
                        if (request != null && request.getUrl() != null) {
                            openExternalLink(request.getUrl().toString());
                        }
                        return true;
                    } else if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                        openMediaOrLink(request.getUrl().toString());
                        return true;
                    } else {
                        openContactLink(request.getUrl().toString());
                        return true;
                    }
                } catch (Exception e) {
                    handleException(e);
                    return false;
                }
            }
        });
        // displayedContent may still be null when no parcel was passed; bindUserTags then hides
        // the tag line.
        bindUserTags(displayedContent);
        Utilities.enableWebViewDebugging(webView);
    }

    public final void bindUserTags(Content content) throws Exception {
        // Shows the tag line only when at least one user is tagged. LinkMovementMethod is needed
        // so the clickable spans built into the tag text respond to taps.
        if (content != null && content.getTaggedUsers().size() > 0) {
            postUserText.setVisibility(View.VISIBLE);
            content.buildTaggedUsersText(getActivity(), content.getTaggedUsers(), content.getTaggedUsers().size());
            int outlineColor = 0; // Set the shadow color to transparent
            // The shadow radius equals the text size, in pixels.
            postUserText.setShadowLayer(postUserText.getTextSize(), 0, 0, outlineColor);
            postUserText.setText(content.getTaggedUsersText());
            postUserText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            postUserText.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() throws Exception {
        // Makes this fragment's toolbar the activity's action bar, which requires the host to be
        // an AppCompatActivity. Any failure, including the cast, is caught and only logged.
        try {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(DrawableRes.ic_back_arrow_shadow));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The up arrow takes the same path as a back press, so acknowledgement is checked
            // before leaving.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshAcknowledgeState();
                }
            });
            // The collapsing area, its scrim and the status bar scrim all take the theme
            // background colour, so the header stays one colour when collapsed.
            collapsingToolbar.setBackgroundColor(getThemeBackgroundColor());
            collapsingToolbar.setContentScrimColor(getThemeBackgroundColor());
            collapsingToolbar.setStatusBarScrimColor(getThemeBackgroundColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadContentDetails() {
        // Deep links fetch by URL and the link's extras map, and the id is not needed. Otherwise
        // the id and type must not be -1.
        if (fromDeepLink) {
            clearError();
            contentViewModel.fetchContent(contentType, deepLinkData.getUrl(), deepLinkData.getExtrasMap(), false);
        } else if (contentType != -1 && contentId != -1) {
            clearError();
            // Origin fields come from the last bound content, which is the launch parcel when one
            // was passed. Keys with empty values are left out.
            HashMap<String, String> hashmap = new HashMap<>();
            if (content != null) {
                if (!TextUtils.isEmpty(content.getOrigin())) {
                    hashmap.put("origin", content.getOrigin());
                }
                if (!TextUtils.isEmpty(content.getOriginTermId())) {
                    hashmap.put("originTermId", content.getOriginTermId());
                }
            }
            Log.d("MileStoneVideoFragment", "hashmap:" + hashmap.size());
            // For content opened with source p-approval, the last argument to fetchContent is
            // true, and the like and comment bar, the first divider and the flag menu item are
            // hidden. A reply from that fetch arrives through observeApprovalContent.
            if (launchContent != null && launchContent.getSource() != null && launchContent.getSource().equalsIgnoreCase("p-approval")) {
                contentViewModel.fetchContent(contentType, String.valueOf(contentId), hashmap, true);
                bottomButtonsLayout.setVisibility(View.INVISIBLE);
                firstDivider.setVisibility(View.GONE);
                if (aboutMenuItem != null) {
                    aboutMenuItem.setVisible(false);
                }

            } else {
                contentViewModel.fetchContent(contentType, String.valueOf(contentId), hashmap, false);
            }
        }
    }

    public final void loadPublicContent() {
        // Uses the same id and type guard as the private path, but the request sends only the type
        // and the UUID.
        if (contentType != -1 && contentId != -1) {
            clearError();
            contentViewModel.loadPublicContent(contentType, String.valueOf(contentUuid));
        }
    }

    public void playVideo() throws Exception {
        try {
            // Takes the URL from displayedContent.getVideo(); any failure is only logged.
            VideoPlayerActivity.launch(getActivity(), displayedContent.getVideo().getVideoUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openExternalLink(String url) throws Exception {
        // Opens a non-empty URL with the content title as label and records a content-link-click
        // event for the content id. An empty URL shows a toast instead.
        try {
            if (!TextUtils.isEmpty(url)) {
                AppHelper.openDeepLink(getActivity(), url, displayedContent.getTitle(), false);
                viewModel.trackEvent(String.valueOf(displayedContent.getId()), "content-link-click");
            } else {
                Toast.makeText(getActivity(), getString(StringIds.url_not_found), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openContactLink(String url) throws Exception {
        // Only the mailto: and tel: schemes act: mailto: starts a SENDTO intent, so a mail app
        // opens with that address, and tel: opens the dialer with the number filled in. Any other
        // URL is ignored.
        if (!TextUtils.isEmpty(url) && url.startsWith("mailto:")) {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
        } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        }
    }

    private void openMediaOrLink(String url) throws Exception {
        try {
            if (!TextUtils.isEmpty(url)) {
                // The extension is taken from the file part of the URL. For example, a URL ending
                // in photo.GIF matches case-insensitively and opens the full-screen viewer, while
                // one ending in doc.pdf opens the in-app web view.
                String fileExtension = Utilities.getFileExtension(Utilities.getFileUrl(url));
                if (!fileExtension.equalsIgnoreCase("png") && !fileExtension.equalsIgnoreCase("jpg")
                        && !fileExtension.equalsIgnoreCase("jpeg") && !fileExtension.equalsIgnoreCase("gif")) {
                    AppHelper.openWebView(getContext(), url, "", false, false);
                } else {
                    try {
                        ArrayList<MediaData> mediaDataList = new ArrayList<>();
                        MediaData mediaData = new MediaData();
                        // The single viewer entry uses id -1 and position -1 and is animated from
                        // the WebView, because no content-level media id applies to an inline
                        // image.
                        mediaData.setId(-1);
                        mediaData.setUrl(url);
                        mediaDataList.add(mediaData);
                        DragToDismissActivity.startWithDownload(getActivity(), mediaDataList, -1, -1, webView, false);
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }
            } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            if (v == likeLayout) {
                // The in-progress flag blocks a second like request until observeLike receives the
                // answer and clears the flag.
                if (!displayedContent.isLikeInProgress()) {
                    displayedContent.setLikeInProgress(true);
                    contentViewModel.like(displayedContent);
                }
            } else if (v == shareLayout) {
                requestShare();
            } else if (v == likeSummaryLink) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(EXTRA_CONTENT, displayedContent);
                bundle.putInt("extra_id", displayedContent.getId());
                bundle.putBoolean("extra_is_for_comment", false);
                bundle.putBoolean("extra_can_like", displayedContent.getPermissions().canLike());
                bundle.putBoolean("extra_is_liked", displayedContent.isLiked());
                bundle.putBoolean("extra_can_comment", LocaleHelper.canComment(displayedContent));
                bundle.putBoolean("extra_can_view_comment", LocaleHelper.canViewComments(displayedContent));
                bundle.putString("extra_from", RecognitionCommentsAndLikesActivity.ContentSource.CONTENT.name());
                bundle.putInt(CONTENT_TYPE, DeepLinkHelper.ContentKind.Post.getValue());
                bundle.putString("extra_label", displayedContent.getTitle());
                RecognitionCommentsAndLikesActivity.start(getActivity(), bundle);
            } else if (v == commentsCountText || v == commentLayout) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(EXTRA_CONTENT, displayedContent);
                bundle.putInt("extra_id", displayedContent.getId());
                bundle.putBoolean("extra_is_for_comment", true);
                bundle.putBoolean("extra_can_like", displayedContent.getPermissions().canLike());
                bundle.putBoolean("extra_is_liked", displayedContent.isLiked());
                bundle.putBoolean("extra_can_comment", LocaleHelper.canComment(displayedContent));
                bundle.putBoolean("extra_can_view_comment", LocaleHelper.canViewComments(displayedContent));
                bundle.putString("extra_from", RecognitionCommentsAndLikesActivity.ContentSource.CONTENT.name());
                bundle.putInt(CONTENT_TYPE, DeepLinkHelper.ContentKind.Post.getValue());
                bundle.putString("extra_label", displayedContent.getTitle());
                RecognitionCommentsAndLikesActivity.start(getActivity(), bundle);
            } else if (v == videoLayout) {
                playVideo();
            } else if (v == contentImage) {
                if (!TextUtils.isEmpty(displayedContent.getVideoUrl())) {
                    playVideo();
                } else {
                    ArrayList<MediaData> mediaDataList = new ArrayList<>();
                    MediaData mediaData = new MediaData();
                    mediaData.setId(displayedContent.getId());
                    // For type 7 the viewer falls back to the badge image when the content has no
                    // image URL of its own.
                    if (displayedContent.getType() == 7) {
                        if (!TextUtils.isEmpty(displayedContent.getImageUrl())) {
                            mediaData.setUrl(displayedContent.getImageUrl());
                        } else {
                            mediaData.setUrl(displayedContent.getBadge().getImageUrl());
                        }
                    } else {
                        mediaData.setUrl(displayedContent.getImageUrl());
                    }
                    mediaDataList.add(mediaData);
                    DragToDismissActivity.startWithSharedView(getActivity(), mediaDataList, displayedContent.getId(), 0, contentImage);
                }
            } else if (v == smallImage) {
                SingleFullImageActivity.launch(getActivity(), displayedContent.getBadge().getImageUrl());
            } else if (v == userDetailsLayout) {
                ArrayList<Pair<View, String>> sharedElements = new ArrayList<>();
                screenOpener.openScreen(UserProfileFragment.newInstance(getActivity(), displayedContent.getAuthor().getId(), false), sharedElements);
            } else if (v == attendeeText) {
                ArrayList<Pair<View, String>> sharedElements = new ArrayList<>();
                screenOpener.openScreen(AttendeeListFragment.newInstance(displayedContent.getTitle(), displayedContent.getId(), displayedContent.isMaybeHidden()), sharedElements);
            } else if (v == calendarIcon) {
                CalendarHelper.addToCalendar(getContext(), displayedContent);
            } else if (v == noText && displayedContent.getRsvpStatus() != 0) {
                showGuestDialog(content, 0, false);
            } else if (v == yesText && displayedContent.getRsvpStatus() != 1) {
                showGuestDialog(content, 1, false);
            } else if (v == maybeText && displayedContent.getRsvpStatus() != 2) {
                showGuestDialog(content, 2, false);
            } else if (v == guestCountText && displayedContent.isGuestsAllowed()) {
                showGuestDialog(content, displayedContent.getRsvpStatus(), true);
            } else if (v == rewardLayout) {
                // One reward kind opens the milestone screen until it has been redeemed; after
                // that only a toast appears. Every other reward claim opens the reward details
                // screen.
                if (displayedContent.getRewardClaim().isTangoReward()) {
                    if (!displayedContent.getRewardClaim().isRedeemed()) {
                        ArrayList<Pair<View, String>> sharedElements = new ArrayList<>();
                        screenOpener.openScreen(MilestoneFragment.newInstanceForReward(displayedContent.getRewardClaim().getId(), displayedContent.getRewardClaim().getRewardName()), sharedElements);

                    } else {
                        Toast.makeText(getContext(), getContext().getResources().getString(StringIds.error_redeemed_tango_reward), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ArrayList<Pair<View, String>> sharedElements = new ArrayList<>();
                    screenOpener.openScreen(RewardDetailsFragment.newInstance(displayedContent.getRewardClaim().getId(), -1, false, displayedContent.getRewardClaim().getRewardName()), sharedElements);
                }

            } else if (v == bookmarkLayout) {
                contentViewModel.bookmark(displayedContent);
            } else if (v == acknowledgeButton) {
                // Repeated taps after success do nothing, because showAcknowledgedState sets
                // acknowledged.
                if (!acknowledged) {
                    contentViewModel.acknowledge(displayedContent);
                }
            } else if (v == eventAddressText) {
                if (!TextUtils.isEmpty(content.getLocation())) {
                    // The stored location string is used directly as the URI for a VIEW intent.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(content.getLocation()));
                    getContext().startActivity(i);
                }
            } else if (v == joinLiveLayout) {
                if (LocaleHelper.isNetworkAvailable(getContext())) {
                    // The tag set in bindEventDetails picks the action. go_live opens the
                    // broadcaster with the first host's ingest server and stream key.
                    // watch_recording opens the watch screen with the first recording URL when
                    // there is one. live opens it with the stream URL.
                    if (joinLiveText.getTag().equals("go_live")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_label", displayedContent.getTitle());
                        GoLiveActivity.launch(getActivity(), displayedContent.getTitle(), displayedContent.getLiveStream().getHosts().get(0).getIngestServer(), displayedContent.getLiveStream().getHosts().get(0).getStreamKey(), displayedContent.getId());

                    } else if (joinLiveText.getTag().equals("watch_recording")) {
                        Bundle extras = new Bundle();
                        extras.putString("extra_label", displayedContent.getTitle());
                        if (!TextUtils.isEmpty(displayedContent.getRecordingUrl(0))) {
                            extras.putString("extra_url", displayedContent.getRecordingUrl(0));
                        }
                        extras.putParcelable(EXTRA_CONTENT, displayedContent);
                        AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.WATCH_LIVE, extras);
                    } else if (joinLiveText.getTag().equals("live")) {
                        Bundle extras = new Bundle();
                        extras.putString("extra_label", displayedContent.getTitle());
                        extras.putString("extra_url", displayedContent.getLiveStream().getStreamUrl());
                        extras.putParcelable(EXTRA_CONTENT, displayedContent);
                        AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.WATCH_LIVE, extras);
                    }
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(StringIds.connection_issue), Toast.LENGTH_SHORT).show();
                }

            } else if (v == readMoreLayout) {
                // Opening the read-more link also enables the acknowledge button, because for
                // content with a read-more link, opening the link is the step that unlocks
                // acknowledgement.
                AppHelper.openDeepLink(getActivity(), displayedContent.getReadMore().getUrl(), displayedContent.getTitle(), false);
                if (acknowledgeEnabled) {
                    showAckEnabledState();
                }
            } else if (v == rejectButton) {
                // Approve and reject send the id from the arguments, not the id of the displayed
                // copy.
                contentViewModel.updateApprovalStatus(contentId, DeepLinkHelper.ApprovalStatus.REJECTED.getValue());
            } else if (v == approveButton) {
                contentViewModel.updateApprovalStatus(contentId, DeepLinkHelper.ApprovalStatus.APPROVED.getValue());
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    public void onDialogAction(int deAction) {
        // 3: add the event to the calendar
        if (deAction == 3) {
            try {
                CalendarHelper.addToCalendar(getContext(), displayedContent);
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    @Override
    public void onInternalShare() {
        try {
            // Internal share first requests the share URL; observeShare then puts that URL on the
            // content and shares the item itself.
            approveRequested = true;
            contentViewModel.share(displayedContent.getId());
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onExternalShare() {
        try {
            // External share requests the same URL; observeShare then shares the title and the URL
            // as plain text.
            approveRequested = false;
            contentViewModel.share(displayedContent.getId());
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onFlagSubmitted(String note) throws Exception {
        try {
            // Sends the note with a fixed third argument of 0.
            contentViewModel.toggleFlag(displayedContent.getId(), note, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionRequired() {
        PermissionHelper.checkPermissions(this);
    }

    public final void observeBookmark() throws Exception {
        // Only the bookmark flag is copied from the reply. The icon is redrawn, and action 17 is
        // broadcast so that lists showing this item can update.
        contentViewModel.getBookmarkLiveData().observe(getViewLifecycleOwner(), new Observer<Content>() {
            @Override
            public void onChanged(Content updated) {
                try {
                    displayedContent.setBookmarked(updated.isBookmarked());
                    displayedContent.setLikeInProgress(false);
                    updateBookmark(displayedContent);
                    displayedContent.updateState();
                    sendContentBroadcast(displayedContent, 17);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    private void observeErrors() throws Exception {
        contentViewModel.getErrorLiveData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // Every error hides the acknowledge spinner and the flag menu item. The toolbar
                // becomes opaque only while nothing is shown, because a transparent toolbar over
                // an empty header would show nothing behind it.
                ackProgress.setVisibility(View.GONE);

                if (aboutMenuItem != null) {
                    aboutMenuItem.setVisible(false);
                }
                if (!hasContent()) {
                    toolbar.setBackgroundColor(getThemeBackgroundColor());
                }
                showError(throwable);
            }
        });
    }

    private void observeLike() throws Exception {
        contentViewModel.getLikeLiveData().observe(getViewLifecycleOwner(), new Observer<Content>() {
            @Override
            public void onChanged(Content updated) {
                try {
                    // The like fields are copied and the in-progress flag is cleared before
                    // binding, so bindLikeCommentCounts uses the server's count instead of its
                    // optimistic estimate. The result is then broadcast as action 9.
                    displayedContent.setLiked(updated.isLiked());
                    displayedContent.setLikeCount(updated.getLikeCount());
                    displayedContent.setReactionType(updated.getReactionType());
                    displayedContent.setFlagged(updated.isFlagged());
                    displayedContent.setLikedUsers(updated.getLikedUsers());
                    displayedContent.setLikeInProgress(false);
                    displayedContent.updateState();
                    bindLikeButton(displayedContent);
                    bindLikeCommentCounts(displayedContent);
                    sendContentBroadcast(displayedContent, 9);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    public final void observeAcknowledge() throws Exception {
        contentViewModel.getAcknowledgeLiveData().observe(getViewLifecycleOwner(), new Observer<Content>() {
            @Override
            public void onChanged(Content updated) {
                try {
                    // After the server confirms, the acknowledged look is shown and action 18 is
                    // broadcast. If the acknowledgement came from the exit dialog,
                    // refreshAcknowledgeState now sees acknowledged set and closes the screen.
                    ackProgress.setVisibility(View.GONE);
                    displayedContent.setAcknowledged(updated.isAcknowledged());
                    showAcknowledgedState();
                    displayedContent.updateState();
                    sendContentBroadcast(displayedContent, 18);
                    if (ackConfirmed) {
                        refreshAcknowledgeState();
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    private void observeState() throws Exception {
        contentViewModel.getLoadingStateLiveData().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState2) {
                try {
                    // Loading states are handled on the main thread; any exception goes to the
                    // base class handler.
                    handleLoadState(loadingState2);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    private void handleLoadState(LoadingState2 loadingState2) throws Exception {
        switch (loadingState2) {
            case LOADING:
                // While the acknowledge spinner is showing, a general loading state does not also
                // cover the screen with the full loader.
                if (ackProgress.getVisibility() == View.GONE) {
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

    public final void refreshAcknowledgeState() {
        // Decides whether back may leave. Without required acknowledgement, or once acknowledged,
        // the screen closes. Otherwise an enabled button leads to the acknowledge-now dialog. A
        // disabled button leads to the scroll prompt, unless the page fits without scrolling,
        // which clears canAcknowledge; then the read-more prompt is shown instead.
        if (getActivity() != null) {
            if (acknowledgeEnabled) {
                if (acknowledged) {
                    acknowledgeLayout.setVisibility(View.GONE);
                    setBottomNavHidden(false);
                    exitScreen();
                } else {
                    if (acknowledgeButton.isEnabled()) {
                        showAckDialog();
                    } else {
                        if (canAcknowledge) {
                            showAckConfirmDialog();
                        } else {
                            showReadMoreAckDialog();
                        }
                    }
                }
            } else {
                setBottomNavHidden(false);
                exitScreen();
            }
        }
    }

    private void exitScreen() {
        // The callback must be disabled first; otherwise onBackPressed would reach this same
        // callback again and never leave.
        backCallback.setEnabled(false);
        getActivity().onBackPressed();
    }

    public final void showAcknowledgedState() {
        // Used right after a successful acknowledge, with the thanks note. showAckDoneState
        // differs only in showing the already-acknowledged note for content acknowledged earlier.
        if (getActivity() != null) {
            acknowledgeNoteText.setText(getActivity().getString(StringIds.ack_thanks));
            acknowledgeButton.setText(getActivity().getString(StringIds.acknowledged));
            acknowledgeButton.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.white_50));
            acknowledgeButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.acknowledged_detail_drawable));
            acknowledgeButton.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.acked_icon, 0, 0, 0);
            acknowledgeButton.setCompoundDrawablePadding(15);

            acknowledged = true;
            acknowledgeLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void showAckDoneState() {
        if (getActivity() != null) {
            acknowledgeNoteText.setText(getActivity().getString(StringIds.already_ack));
            acknowledgeButton.setText(getActivity().getString(StringIds.acknowledged));
            acknowledgeButton.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.white_50));
            acknowledgeButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.acknowledged_detail_drawable));
            acknowledgeButton.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.acked_icon, 0, 0, 0);
            acknowledgeButton.setCompoundDrawablePadding(15);

            acknowledged = true;
            acknowledgeLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void showAckEnabledState() {
        // Unlocks the button once the user has scrolled to the end or opened the read-more link;
        // alpha is reset in case the button was drawn faded.
        if (getActivity() != null) {
            acknowledgeNoteText.setText(getActivity().getString(StringIds.enabled_ack_note));
            acknowledgeButton.setText(getActivity().getString(StringIds.enabled_ack_btn_txt));
            acknowledgeButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.enabled_acknowledge_detail_drawable));
            acknowledgeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            acknowledgeButton.setAlpha(1.0F);

            acknowledgeButton.setEnabled(true);
        }
    }

    public final void setAckDisabledState() {
        if (getActivity() != null) {
            // A visible read-more link means the note asks the user to open the link; otherwise it
            // asks them to scroll to the end.
            if (readMoreLayout.getVisibility() == View.VISIBLE) {
                acknowledgeNoteText.setText(getActivity().getString(StringIds.disabled_ack));
            } else {
                acknowledgeNoteText.setText(getActivity().getString(StringIds.enabled_ack_note_with_scroll));
            }
            acknowledgeButton.setText(getActivity().getString(StringIds.acknowledge));
            acknowledgeButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.disabled_acknowledge_detail_drawable));
            acknowledgeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            acknowledgeButton.setEnabled(false);
        }
    }

    public final void showAckDialog() {
        // The positive button marks the acknowledgement as confirmed, shows the small spinner and
        // sends the request; observeAcknowledge then closes the screen. Read later hides the bar,
        // restores the bottom navigation and leaves without acknowledging.
        AlertCallback alertCallback = new AlertCallback() {
            @Override
            public void onNegativeClick() {
                acknowledgeLayout.setVisibility(View.GONE);
                setBottomNavHidden(false);
                exitScreen();
            }

            @Override
            public void onPositiveClick() {
                ackConfirmed = true;
                ackProgress.setVisibility(View.VISIBLE);
                contentViewModel.acknowledge(displayedContent);
            }
        };
        CommonAlertModel commonAlertModel = new CommonAlertModel(getActivity().getString(StringIds.acknowledge),
                getActivity().getString(StringIds.acknowledge_dialog_text_no_scroll),
                getActivity().getString(StringIds.enabled_ack_btn_txt),
                getActivity().getString(StringIds.read_later)
        );
        Dialog alertDialog = new CommonAlertDialog(getActivity(), alertCallback, commonAlertModel);

        alertDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
        alertDialog.show();
    }

    public final void showAckConfirmDialog() {
        // The positive button leaves the user on the page so they can keep scrolling; only read
        // later leaves.
        AlertCallback alertCallback = new AlertCallback() {
            @Override
            public void onNegativeClick() {
                acknowledgeLayout.setVisibility(View.GONE);
                setBottomNavHidden(false);
                exitScreen();
            }

            @Override
            public void onPositiveClick() {
            }
        };
        CommonAlertModel commonAlertModel = new CommonAlertModel(getActivity().getString(StringIds.acknowledge),
                getActivity().getString(StringIds.acknowledge_dialog_text),
                getActivity().getString(StringIds.ok),
                getActivity().getString(StringIds.read_later)
        );
        Dialog alertDialog = new CommonAlertDialog(getActivity(), alertCallback, commonAlertModel);

        alertDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
        alertDialog.show();
    }

    public final void showReadMoreAckDialog() {
        // Shown when the content fits on screen but the read-more link has not been opened yet; OK
        // keeps the user here to open it.
        AlertCallback alertCallback = new AlertCallback() {
            @Override
            public void onNegativeClick() {
                acknowledgeLayout.setVisibility(View.GONE);
                setBottomNavHidden(false);
                exitScreen();
            }

            @Override
            public void onPositiveClick() {
            }
        };
        CommonAlertModel commonAlertModel = new CommonAlertModel(getString(StringIds.alert),
                getActivity().getString(StringIds.read_more_ack_dialog),
                getActivity().getString(StringIds.ok),
                getActivity().getString(StringIds.read_later)
        );
        Dialog alertDialog = new CommonAlertDialog(getActivity(), alertCallback, commonAlertModel);

        alertDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
        alertDialog.show();
    }

    public final void observeApprovalContent() throws Exception {
        contentViewModel.getApprovalContentLiveData().observe(getViewLifecycleOwner(), new Observer<Content>() {
            @Override
            public void onChanged(Content updated) {
                try {
                    showContent();
                    clearError();
                    displayedContent = updated;
                    getActivity().invalidateOptionsMenu();
                    bindContentAll(updated);
                    updateCountBadges(launchContent.getApprovalStatus());
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    public final void updateCountBadges(Integer status) {
        // Only statuses 1 and 2 post a refresh event, and they post the same one, to the static
        // holders of both approval screens, when those holders exist. A null status or any other
        // value does nothing. postValue is used, so the call works from any thread.
        if (status != null) {
            if (status == 1) {
                ActivityViewModelHolder activityViewModelHolder = ApprovalFragment.sharedViewModel;
                if (activityViewModelHolder != null) {
                    activityViewModelHolder.getRefreshEvent().postValue(true);
                }

                FragmentViewModelHolder fragmentViewModelHolder = ApprovalListFragment.sharedViewModel;
                if (fragmentViewModelHolder != null) {
                    fragmentViewModelHolder.getRefreshEvent().postValue(true);
                }
            } else if (status == 2) {
                ActivityViewModelHolder activityViewModelHolder = ApprovalFragment.sharedViewModel;
                if (activityViewModelHolder != null) {
                    activityViewModelHolder.getRefreshEvent().postValue(true);
                }
                FragmentViewModelHolder fragmentViewModelHolder2 = ApprovalListFragment.sharedViewModel;
                if (fragmentViewModelHolder2 != null) {
                    fragmentViewModelHolder2.getRefreshEvent().postValue(true);
                }
            }
        }
    }

    private void observeShare() {
        contentViewModel.getExternalShareLiveData().observe(getViewLifecycleOwner(), new Observer<ExternalShare>() {
            @Override
            public void onChanged(ExternalShare updated) {
                try {
                    // The flag set by the share choice decides the format. Internal share stores
                    // the URL on the content and shares the item; external share sends the title,
                    // a space and the URL as text.
                    if (approveRequested) {
                        displayedContent.setUrl(updated.getUrl());
                        AppHelper.shareItem(getActivity(), displayedContent);
                    } else {
                        AppHelper.shareText(getActivity(), displayedContent.getTitle() + " " + updated.getUrl());
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    public final void observeAttendee() {
        contentViewModel.getAttendeeLiveData().observe(getViewLifecycleOwner(), new Observer<Attendee>() {
            @Override
            public void onChanged(Attendee attendee) {
                try {
                    // Copies the answer, the attendee count and the guest count from the RSVP
                    // reply, redraws the RSVP widgets and broadcasts action 16.
                    displayedContent.setRsvpStatus(attendee.getStatus());
                    displayedContent.setAttendeeCount(attendee.getAttendeeCount());
                    displayedContent.setGuestCount(attendee.getGuestCount());
                    displayedContent.setRsvpUpdated(true);
                    bindRsvpSection(displayedContent);
                    bindRsvpCounts(displayedContent);
                    sendContentBroadcast(displayedContent, 16);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    public final void observeContentDetails() throws Exception {
        contentViewModel.getSessionLiveData().observe(getViewLifecycleOwner(), new Observer<Content>() {
            @Override
            public void onChanged(Content updated) {
                try {
                    // The view is shown and the error cleared before binding. The options menu is
                    // invalidated so that onCreateOptionsMenu can decide again about the flag item
                    // for the new author and permissions.
                    showContent();
                    clearError();
                    displayedContent = updated;
                    getActivity().invalidateOptionsMenu();
                    bindContentAll(updated);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    public final void observePublicContent() throws Exception {
        contentViewModel.getPublicContentLiveData().observe(getViewLifecycleOwner(), new Observer<Content>() {
            @Override
            public void onChanged(Content updated) {
                try {
                    // Public loads take the same steps as private ones; only the source LiveData
                    // differs.
                    showContent();
                    clearError();
                    displayedContent = updated;
                    getActivity().invalidateOptionsMenu();
                    bindContentAll(updated);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    public final void observeFlag() throws Exception {
        contentViewModel.getQuestionLiveData().observe(getViewLifecycleOwner(), new Observer<Content>() {
            @Override
            public void onChanged(Content updated) {
                try {
                    // Only the flagged state is copied, so the menu's already-flagged check sees
                    // it on the next tap.
                    Toast.makeText(getActivity(), getContext().getResources().getString(StringIds.success_flag_post), Toast.LENGTH_SHORT).show();
                    displayedContent.setFlagged(updated.isFlagged());
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments created without arguments keep the default field values, so no load path has
        // an id or a UUID to use.
        if (getArguments() != null) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            launchContent = getArguments().getParcelable(EXTRA_CONTENT);
            contentId = getArguments().getInt(EXTRA_CONTENT_ID);
            contentType = getArguments().getInt(CONTENT_TYPE);
            publicContentHidden = getArguments().getBoolean(PUBLIC_CONTENT_HIDE_EXTRA);
            contentUuid = getArguments().getString(EXTRA_CONTENT_UUID);
            // Seeding displayedContent from the parcel lets hasContent, the acknowledgement setup
            // in initViews and the click handlers work before the fetch answers.
            if (launchContent != null) {
                displayedContent = launchContent;
            }
            // Deep-link data overrides the type taken from CONTENT_TYPE.
            if (getArguments().containsKey(EXTRA_DEEP_LINK_DATA)) {
                fromDeepLink = getArguments().getBoolean(IS_FROM_DEEP_LINK);
                deepLinkData = getArguments().getParcelable(EXTRA_DEEP_LINK_DATA);
                contentType = deepLinkData.getTypeId();
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (toolbar != null) {
            if (toolbar.getMenu() != null) {
                // The menu goes into this fragment's own toolbar instead of the menu passed in. It
                // is cleared first, because invalidateOptionsMenu after every fetch would
                // otherwise inflate the items again.
                toolbar.getMenu().clear();
            }
            toolbar.inflateMenu(MenuIds.menu_content_details);
            if (toolbar.getMenu() != null) {
                aboutMenuItem = toolbar.getMenu().findItem(IdRes.menu_about);
                // The flag item is hidden until content is shown. For any type it stays hidden for
                // the user's own content and for p-approval launches. Type 4 also needs the
                // canFlag permission. For example, a type-4 item by another user with canFlag set,
                // opened normally, shows the item.
                if (displayedContent != null) {
                    aboutMenuItem.setVisible(false);
                    if (displayedContent.getType() == 4) {
                        if (displayedContent.getPermissions() != null && displayedContent.getPermissions().canFlag()) {
                            try {
                                if (!Objects.equals(displayedContent.getAuthor().getId(), NewPreferenceHelper.getUser(getContext()).getId())) {
                                    if (launchContent != null && launchContent.getSource() != null && launchContent.getSource().equalsIgnoreCase("p-approval")) {
                                        aboutMenuItem.setVisible(false);
                                    } else {
                                        aboutMenuItem.setVisible(true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            aboutMenuItem.setVisible(false);
                        }
                    } else {
                        try {
                            if (!Objects.equals(displayedContent.getAuthor().getId(), NewPreferenceHelper.getUser(getContext()).getId())) {
                                if (launchContent != null && launchContent.getSource() != null && launchContent.getSource().equalsIgnoreCase("p-approval")) {
                                    aboutMenuItem.setVisible(false);
                                } else {
                                    aboutMenuItem.setVisible(true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    aboutMenuItem.setVisible(false);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home leaves through exitScreen directly. The flag item shows a toast if the item is
        // already flagged, and otherwise opens the flag dialog, whose result comes back to
        // onFlagSubmitted.
        if (item.getItemId() == android.R.id.home) {
            exitScreen();
            return true;
        } else if (item.getItemId() == IdRes.menu_about) {
            if (displayedContent != null) {
                if (displayedContent.isFlagged()) {
                    Toast.makeText(getActivity(), getString(StringIds.content_already_flagged), Toast.LENGTH_SHORT).show();
                } else {
                    FlagDialog dialog = FlagDialog.newInstance(FlagType.CONTENT);
                    dialog.setListener(this);
                    dialog.show(getActivity().getSupportFragmentManager(), FlagDialog.class.getName());
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateAckButtons(Content content) {
        // Only type 4 takes part in acknowledgement. When acknowledgement is required,
        // acknowledgeEnabled is set and the button starts as done or disabled. Every other case
        // hides the bar and the divider.
        if (content.getType() == 4) {
            if (content.isAcknowledgeRequired()) {
                acknowledgeDivider.setVisibility(View.VISIBLE);
                acknowledgeEnabled = true;
                if (content.isAcknowledged()) {
                    showAckDoneState();
                } else {
                    setAckDisabledState();
                }
            } else {
                acknowledgeEnabled = false;
                acknowledgeLayout.setVisibility(View.GONE);
                acknowledgeDivider.setVisibility(View.GONE);
            }
        } else {
            acknowledgeDivider.setVisibility(View.GONE);
            acknowledgeLayout.setVisibility(View.GONE);
        }
    }

    public final void setupMediaAdapter(Content content) {
        // The flexbox manager set on the list lays media out in rows that wrap.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
        layoutManager.setFlexDirection(FlexDirection.COLUMN);

        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
        mediaList.setLayoutManager(flexboxLayoutManager);

        // The adapter is attached through the main-looper Handler 100 ms later, using the content
        // captured by this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mediaList.setAdapter(new CommentMediaAdapter(content.getMediaList(), getContext(), ContentDetailFragment.this, "isDetail", 0, 0));
            }
        }, 100L);
    }

    @Override
    public void onMediaClick(int pos, View view, String from, int commentId, int commentingUserID) {
        try {
            // A single video opens the player directly. Any other list opens the swipe viewer at
            // the tapped position; for example, tapping the second of three items opens the viewer
            // on the second. A null or empty list does nothing.
            if (content.getMediaList() == null || content.getMediaList().size() != 1) {
                if (content.getMediaList() != null && !content.getMediaList().isEmpty()) {
                    ArrayList<MediaData> mediaDataList = new ArrayList<>();
                    for (int j = 0; j < content.getMediaList().size(); j++) {
                        MediaData mediaData = new MediaData();
                        mediaData.setId(content.getMediaList().get(j).getMediaId());
                        mediaData.setUrl(content.getMediaList().get(j).getUrl());
                        if (content.getMediaList().get(j).isVideo()) {
                            mediaData.setVideo(true);
                            mediaData.setVideoUrl(content.getMediaList().get(j).getVideoUrl());
                        }
                        mediaDataList.add(mediaData);
                    }
                    // The shared-element view is the tapped cell, so the viewer animates out of
                    // it.
                    DragToDismissActivity.startWithSharedView(getActivity(), mediaDataList, content.getId(), pos, view);
                }
            } else {
                if (content.getMediaList().get(0).isVideo()) {
                    VideoPlayerActivity.launch(getActivity(), content.getMediaList().get(0).getVideoUrl());
                } else {
                    ArrayList<MediaData> mediaDataList = new ArrayList<>();
                    for (int j = 0; j < content.getMediaList().size(); j++) {
                        MediaData mediaData = new MediaData();
                        mediaData.setId(content.getMediaList().get(j).getMediaId());
                        mediaData.setUrl(content.getMediaList().get(j).getUrl());
                        if (content.getMediaList().get(j).isVideo()) {
                            mediaData.setVideo(true);
                            mediaData.setVideoUrl(content.getMediaList().get(j).getVideoUrl());
                        }
                        mediaDataList.add(mediaData);
                    }
                    DragToDismissActivity.startWithSharedView(getActivity(), mediaDataList, content.getId(), pos, view);
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onMediaListClick(int position) {
        try {
            // Only lists with more than one item open the list viewer, which is labelled with the
            // author's first name and opens at the tapped position.
            if (content != null && content.getMediaList() != null && content.getMediaList().size() > 1) {
                ArrayList<MediaData> mediaDataList = new ArrayList<>();
                for (int j = 0; j < content.getMediaList().size(); j++) {
                    MediaData mediaData = new MediaData();
                    mediaData.setId(content.getMediaList().get(j).getMediaId());
                    mediaData.setUrl(content.getMediaList().get(j).getUrl());
                    if (content.getMediaList().get(j).isVideo()) {
                        mediaData.setVideo(true);
                        mediaData.setVideoUrl(content.getMediaList().get(j).getVideoUrl());
                    }
                    mediaDataList.add(mediaData);
                }
                DragToDismissListActivity.launch(getActivity(), mediaDataList, content.getId(), content.getAuthor().getFirstName(), position, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BroadcastReceiver commentEditedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing count reads as 0, and the comment line then disappears in
                // bindLikeCommentCounts.
                int comments = intent.getIntExtra("extra_comment_count", 0);
                content.setCommentCount(comments);
                bindLikeCommentCounts(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public BroadcastReceiver commentReplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The update runs as a Completable on the main thread; failures go to the base class
            // error handler.
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        // Only the parent comment id and the new count are used. The first
                        // top-level comment whose id matches is replaced with the parcel sent in
                        // the broadcast, and the loop stops there, so the count changes only when
                        // a match is found.
                        intent.getIntExtra("extra_content_id", -1);
                        int replyParentId = intent.getIntExtra("extra_main_comment_id", -1);
                        int comments = intent.getIntExtra("extra_comment_count", -1);

                        Comment comment = intent.getParcelableExtra("extra_main_comment");
                        for (int i = 0; i < displayedContent.getComments().size(); i++) {
                            if (displayedContent.getComments().get(i).getId() == replyParentId) {
                                displayedContent.getComments().set(i, comment);
                                displayedContent.setCommentCount(comments);
                                displayedContent.updateState();
                                bindPlaceholder(displayedContent);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            }).subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                        }


                        @Override
                        public void onError(Throwable e) {
                            handleException(e);
                        }
                    });
        }
    };

    public BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action code is read before the Completable runs, so both the update step and
            // onComplete use the same value.
            final int contentAction = intent.getIntExtra("extra_content_action", -1);
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        // 9: liked, 17: bookmarked
                        if (contentAction == 9) {
                            if (displayedContent != null) {
                                Content updated = intent.getParcelableExtra("extra_content_item");
                                if (updated != null && updated.getId() == displayedContent.getId()) {
                                    displayedContent.setLiked(updated.isLiked());
                                    displayedContent.setLikeCount(updated.getLikeCount());
                                    displayedContent.setReactionType(updated.getReactionType());
                                    displayedContent.setLikedUsers(updated.getLikedUsers());
                                    displayedContent.updateState();
                                }
                            }
                        } else if (contentAction == 17 && displayedContent != null) {
                            Content updated = intent.getParcelableExtra("extra_content_item");
                            if (updated != null && updated.getId() == displayedContent.getId()) {
                                displayedContent.setBookmarked(updated.isBookmarked());
                            }
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            }).subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            try {
                                // Action 9 redraws the like text and the like icon after the flags
                                // have been copied.
                                if (contentAction == 9) {
                                    bindLikeCommentCounts(displayedContent);
                                    bindLikeButton(displayedContent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        @Override
                        public void onError(Throwable e) {
                            handleException(e);
                        }
                    });

        }
    };

    private void sendContentBroadcast(Content content, int action) {
        try {
            // Codes sent from this screen: 9 after a like, 16 after an RSVP, 17 after a bookmark,
            // 18 after an acknowledge. The content itself travels as a parcel in the intent.
            Intent intent = new Intent("content_object_update_action");
            intent.putExtra("extra_content_item", content);
            intent.putExtra("extra_content_action", action);
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            handleException(e);
        }
    }

    public final void bindMediaSection(Content content) throws Exception {
        // The list is shown and its adapter attached only when the content has media items.
        if (content.getMediaList() != null && !content.getMediaList().isEmpty()) {
            mediaList.setVisibility(View.VISIBLE);
            setupMediaAdapter(content);
        } else {
            mediaList.setVisibility(View.GONE);
        }
    }

    public final void bindMediaPreview(Content content) throws NullPointerException {
        // Type 7 uses the visibilities that the content computed for itself. Its image path loads
        // the media-info URL and falls back to the badge image, then to the video thumbnail. The
        // small badge image and the video image load in separate views.
        if (content.getType() == 7) {
            mediaLayout.setVisibility(content.getMediaVisibility());
            playIcon.setVisibility(content.getPlayIconVisibility());
            videoLayout.setVisibility(content.getVideoVisibility());
            videoImage.setVisibility(content.getVideoVisibility());
            smallPlayIcon.setVisibility(content.getVideoVisibility());
            smallImage.setVisibility(content.getSmallImageVisibility());
            contentImage.setVisibility(content.getMediaVisibility());
            contentImage.setWIDTH_PADDING(0);
            if (!TextUtils.isEmpty(content.getImageUrl())) {
                // Without a stored aspect ratio the header uses 16:9, about 1.78; a stored ratio
                // such as 1.0 gives a square header.
                double ratio = 16.0 / 9.0;
                if (content.getMediaInfo().getAspectRatio() != null) {
                    ratio = content.getMediaInfo().getAspectRatio();
                }
                contentImage.setAspectRatio(ratio, -1);
                contentImage.loadImage(content.getMediaInfo().getUrl(), true);
            } else if (content.getBadge() != null && !TextUtils.isEmpty(content.getBadge().getImageUrl())) {
                contentImage.loadImage(content.getBadge().getImageUrl(), true);
            } else if (playIcon.getVisibility() == View.VISIBLE && content.getVideo() != null && !TextUtils.isEmpty(content.getVideo().getImageUrl())) {
                double ratio = 16.0 / 9.0;
                if (content.getVideo().getAspectRatio() != null) {
                    ratio = content.getVideo().getAspectRatio();
                }
                contentImage.setAspectRatio(ratio, -1);
                contentImage.loadImage(content.getVideo().getImageUrl(), true);
            }
            if (smallImage.getVisibility() == View.VISIBLE && content.getBadge() != null && !TextUtils.isEmpty(content.getBadge().getImageUrl())) {
                ImageLoader.getInstance().loadImage(getContext(), content.getBadge().getImageUrl(), smallImage);
            }
            if (videoLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(content.getVideo().getImageUrl())) {
                ImageLoader.getInstance().loadImage(getContext(), content.getVideo().getImageUrl(), videoImage);

            }
        } else {
            mediaLayout.setVisibility(content.getMediaVisibility());
            contentImage.setVisibility(content.getImageVisibility());
            videoLayout.setVisibility(View.GONE);
            videoImage.setVisibility(View.GONE);
            smallPlayIcon.setVisibility(View.GONE);
            smallImage.setVisibility(View.GONE);

            contentImage.setWIDTH_PADDING(0);
            // A video visibility of 0 means VISIBLE. In that case the play icon is shown over
            // either the content image or the video thumbnail.
            if (content.getVideoVisibility() == 0) {
                playIcon.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(content.getImageUrl())) {
                    double ratio = 16.0 / 9.0;
                    if (content.getMediaInfo().getAspectRatio() != null) {
                        ratio = content.getMediaInfo().getAspectRatio();
                    }
                    contentImage.setAspectRatio(ratio, -1);
                    contentImage.loadImage(content.getImageUrl(), true);
                } else if (playIcon.getVisibility() == View.VISIBLE && content.getVideo() != null && !TextUtils.isEmpty(content.getVideo().getImageUrl())) {
                    double ratio = 16.0 / 9.0;
                    if (content.getVideo().getAspectRatio() != null) {
                        ratio = content.getVideo().getAspectRatio();
                    }
                    contentImage.setAspectRatio(ratio, -1);
                    contentImage.loadImage(content.getVideo().getImageUrl(), true);
                }
            } else {
                if (content.getPlayIconVisibility() == 0) {
                    playIcon.setVisibility(View.VISIBLE);
                    if (playIcon.getVisibility() == View.VISIBLE && content.getVideo() != null && !TextUtils.isEmpty(content.getVideo().getImageUrl())) {
                        double ratio = 16.0 / 9.0;
                        if (content.getVideo().getAspectRatio() != null) {
                            ratio = content.getVideo().getAspectRatio();
                        }
                        contentImage.setAspectRatio(ratio, -1);
                        contentImage.loadImage(content.getVideo().getImageUrl(), true);
                    }
                } else {
                    if (!TextUtils.isEmpty(content.getImageUrl())) {
                        playIcon.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(content.getImageUrl())) {
                            double ratio = 16.0 / 9.0;
                            if (content.getMediaInfo().getAspectRatio() != null) {
                                ratio = content.getMediaInfo().getAspectRatio();
                            }
                            contentImage.setAspectRatio(ratio, -1);
                            contentImage.loadImage(content.getImageUrl(), true);
                        }
                    }
                }
            }
        }
        // The toolbar is drawn over the header image. It is transparent when an image is shown and
        // takes the theme colour when there is none.
        if (contentImage.getVisibility() == View.GONE) {
            toolbar.setBackgroundColor(getThemeBackgroundColor());
        } else {
            toolbar.setBackgroundColor(NewPreferenceHelper.appContext.getResources().getColor(ColorRes.transparent));
        }
    }

    public final void bindRewardVisibility(Content content) throws Exception {
        // The reward row needs both a badge and a reward claim; without either it is hidden.
        if (content.getBadge() == null || content.getRewardClaim() == null) {
            rewardLayout.setVisibility(View.GONE);
        } else {
            rewardLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindTitle(Content content) throws NullPointerException {
        titleText.setVisibility(content.getTitleVisibility());
        titleText.setText(content.getTitle());
    }

    private void bindCaptionText(Content content) throws NullPointerException {
        captionText.setVisibility(content.getCaptionVisibility());
        captionText.setText(content.getCaption());
        Log.d("ContentCaption", "mTvCaption.getText():" + captionText.getText());
    }

    public final void bindPrice(Content content) throws NullPointerException {
        // Only types 2 and 3 show a price, and only when it is above zero; for example, 12.5 shows
        // as "$ 12.5". Otherwise the view keeps whatever visibility it already has.
        if (content.getType() == 2 || content.getType() == 3) {
            if (content.getPrice() > 0.0) {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText("$ " + content.getPrice());
            }
        }
    }

    private void bindEventSection(Content content) throws NullPointerException {
        dateText.setVisibility(content.getDateVisibility());
        eventDateLayout.setVisibility(View.VISIBLE);
        // For type 2, start and end dates that fall on different days each show in full. With the
        // pattern used, the comma pieces are the time, weekday, day-and-month and year; when the
        // day-and-month pieces of start and end match, the start line shows only its time.
        if (content.getType() == 2) {
            eventLayout.setVisibility(View.VISIBLE);
            dateText.setVisibility(content.getDateVisibility());
            String start_date = null;
            String end_date = null;
            start_date = ContentDateKeys.getDatePart(content.getStartDate());
            if (!TextUtils.isEmpty(content.getEndDate())) {
                end_date = ContentDateKeys.getDatePart(content.getEndDate());
            }
            if (!TextUtils.isEmpty(start_date) && !TextUtils.isEmpty(end_date) && !start_date.equalsIgnoreCase(end_date)) {
                String start = ContentDateKeys.formatDate(content.getStartDate(), "hh:mm aaa, EEE, d MMM, yyyy");
                String end = ContentDateKeys.formatDate(content.getEndDate(), "hh:mm aaa, EEE, d MMM, yyyy");
                eventDateText.setText(getContext().getString(StringIds.only_form) + start + "\n" + getContext().getString(StringIds.only_to) + end);
            } else {
                String start = ContentDateKeys.formatDate(content.getStartDate(), "hh:mm aaa, EEE, d MMM, yyyy");
                String[] start_parts = start.split(",");
                String start_day = "";
                if (start_parts.length > 2) {
                    start_day = start_parts[2];
                }
                if (!TextUtils.isEmpty(content.getEndDate())) {
                    String end = ContentDateKeys.formatDate(content.getEndDate(), "hh:mm aaa, EEE, d MMM, yyyy");
                    String[] end_parts = end.split(",");
                    String end_day = "";
                    if (end_parts.length > 2) {
                        end_day = end_parts[2];
                    }
                    if (!start_day.equalsIgnoreCase("") && !end_day.equalsIgnoreCase("") && start_day.equalsIgnoreCase(end_day)) {
                        eventDateText.setText(getContext().getString(StringIds.only_form) + start_parts[0] + "\n" + getContext().getString(StringIds.only_to) + end);
                    } else {
                        eventDateText.setText(getContext().getString(StringIds.only_form) + start + "\n" + getContext().getString(StringIds.only_to) + end);
                    }
                } else {
                    eventDateText.setText(start);
                }
            }
            // RSVP binding failures are only logged, so the address section below still binds.
            try {
                bindRsvpSection(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(content.getLocation())) {
                eventAddressLayout.setVisibility(View.VISIBLE);
                LocaleHelper.setAddressLink(eventAddressText, content.getLocation());
            } else {
                eventAddressLayout.setVisibility(View.GONE);
            }

        } else {
            dateText.setText(content.getPostedDate());
            eventLayout.setVisibility(View.GONE);
        }
    }

    private void bindUserDetails(Content content) throws Exception {
        // Users whose first name is "Demo" never see author details.
        boolean showDetails = true;
        try {
            if (currentUser != null) {
                if (currentUser.getFirstName().equalsIgnoreCase("Demo")) {
                    showDetails = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (content.getAuthor() != null && !content.isAnonymous() && showDetails) {
            userDetailsLayout.setVisibility(View.VISIBLE);
            userNameLayout.setVisibility(View.VISIBLE);
            userImage.setVisibility(View.VISIBLE);
            // The comment-count view gets the posted date here. bindLikeCommentCounts runs later
            // in bindContentAll and sets that view's text again.
            if (content.getType() == 7) {
                commentsCountText.setText(content.getPostedDate());
            } else {
                commentsCountText.setText(content.getPostedDate());
            }
            nameText.setText(Utilities.getNameWithLastInitials(content.getAuthor().getFirstName(), content.getAuthor().getLastName()));
            postedByText.setText(content.getPostedDate());
            dateText.setVisibility(View.GONE);
            userImage.setUserImage(Utilities.getName(content.getAuthor().getFirstName(), content.getAuthor().getLastName()), content.getAuthor().getProfileImage());
            // The author block becomes clickable only when it is shown; when it is hidden, its
            // listener is removed.
            userDetailsLayout.setOnClickListener(new DebouncedClickListener(this));
        } else {
            userImage.setVisibility(View.GONE);
            userNameLayout.setVisibility(View.GONE);
            userDetailsLayout.setOnClickListener(null);
        }
    }

    private void bindRsvpSection(Content content) throws Exception {
        if (content.isRsvpEnabled()) {
            // Past events the user never answered (status below 0) hide the RSVP buttons; upcoming
            // events, or any event with an answer, show them.
            if (!ContentDateKeys.isUpcoming(content.getStartDate()) && content.getRsvpStatus() < 0) {
                rsvpLayout.setVisibility(View.GONE);
            } else {
                rsvpLayout.setVisibility(View.VISIBLE);
            }
            rsvpText.setVisibility(View.GONE);

            // The attendee summary needs attendees to be public and the count to be non-zero.
            if (content.isShowAttendees() && content.getAttendeeCount() != 0) {
                rsvpSummaryLayout.setVisibility(View.VISIBLE);
                String count = Integer.toString(content.getAttendeeCount());
                String text = count + getContext().getResources().getString(StringIds.event_people);
                attendeeText.setText(text);
            } else {
                rsvpSummaryLayout.setVisibility(View.GONE);
            }
        } else {
            rsvpLayout.setVisibility(View.GONE);
            rsvpText.setVisibility(View.GONE);

        }
    }


    public final void bindCommentLayout(Content content) throws Exception {
        // The divider under the action bar depends on which of like, comment and share are
        // visible, so it is recalculated after each change.
        commentLayout.setVisibility(content.getCommentsVisibility());
        updateDividerVisibility();
    }

    public void showGuestDialog(Content content, int status, boolean isGuest) {
        // Nothing happens for events that are no longer upcoming. A no answer, or an event without
        // guests, sends the RSVP with 0 guests. A yes or maybe from the buttons with guests
        // already recorded sends the stored count again without a dialog. Every other case opens
        // the stepper.
        if (ContentDateKeys.isUpcoming(content.getStartDate())) {
            if (status != 0 && content.isGuestsAllowed()) {
                if (status != 0 && content.isGuestsAllowed() && content.getGuestCount() > 0 && !isGuest) {
                    contentViewModel.requestRSVP(content.getId(), status, content.getGuestCount());
                    return;
                }
                guestCount = content.getGuestCount();
                maxGuests = content.getMaxGuests();

                Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(LayoutIds.layout_stepper_dialog);

                TextView tvTitle = dialog.findViewById(IdRes.tvTitle);
                TextView tvSubTitle = dialog.findViewById(IdRes.tvSubTitle);
                tvSubTitle.setVisibility(View.VISIBLE);
                TextView tvQuantity = dialog.findViewById(IdRes.tvQuantity);
                TextView tvLimit = dialog.findViewById(IdRes.tvLimit);

                ImageView ivMinus = dialog.findViewById(IdRes.ivMinus);
                ImageView ivPlus = dialog.findViewById(IdRes.ivPlus);

                ImageView ivClose = dialog.findViewById(IdRes.ivClose);

                AppCompatButton btnClaim;

                btnClaim = dialog.findViewById(IdRes.btnClaim);

                tvSubTitle.setText(getContext().getResources().getString(StringIds.add_guest_subtitle));

                if (isGuest) {
                    btnClaim.setText(getContext().getResources().getString(StringIds.update_capital));
                    tvTitle.setText(getContext().getResources().getString(StringIds.update_guest));
                } else {
                    btnClaim.setText(getContext().getResources().getString(StringIds.done));
                    tvTitle.setText(getContext().getResources().getString(StringIds.add_guest));
                }
                GradientDrawable gradientDrawable = (GradientDrawable) btnClaim.getBackground().mutate();
                gradientDrawable.setColor(getContext().getResources().getColor(ColorRes.public_blue));

                tvQuantity.setText(String.valueOf(guestCount));

                ivMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stepper keeps guestCount between 0 and maxGuests. For example, with
                        // a maximum of 3 and a count of 3, plus does nothing and minus gives 2.
                        if (guestCount > 0) {
                            guestCount--;
                            tvQuantity.setText(String.valueOf(guestCount));
                        }
                    }
                });

                ivPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (guestCount + 1 <= maxGuests) {
                            guestCount++;
                            tvQuantity.setText(String.valueOf(guestCount));
                        }
                    }
                });

                btnClaim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The count sent is read back from the quantity text, which always holds
                        // the last stepper value.
                        contentViewModel.requestRSVP(content.getId(), status, Integer.parseInt(tvQuantity.getText().toString()));
                        dialog.dismiss();
                    }
                });
                ivClose.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }));
                dialog.show();
                // The dialog is as wide as the screen minus 100 px; a transparent window
                // background lets the rounded drawable on the decor view show.
                dialog.getWindow().setLayout(Utilities.getWidth(getContext()) - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.getWindow().getDecorView().setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.rounded_corner_for_dialog));
            } else {
                contentViewModel.requestRSVP(content.getId(), status, 0);
            }
        }
    }

    public final void bindShareButton(Content content) throws Exception {
        // The share entry appears if either external or internal sharing is possible; requestShare
        // decides which one runs.
        if (content.isExternalShareAllowed() || AppHelper.canShare(getContext())) {
            shareLayout.setVisibility(View.VISIBLE);
            shareIcon.setImageDrawable(getResources().getDrawable(DrawableRes.new_ic_share));
        } else {
            shareLayout.setVisibility(View.GONE);
        }
        updateDividerVisibility();
    }

    private void bindDescription(Content content) throws Exception {
        webView.setVisibility(content.getDescriptionVisibility());
        // The read-more row appears only for open mode 1, and its label joins the two strings read
        // and more.
        if (displayedContent.getReadMore() != null && displayedContent.getReadMore().getOpenMode() == 1) {
            readMoreText.setText(getString(StringIds.read) + getString(StringIds.more));
            readMoreLayout.setVisibility(View.VISIBLE);
        } else {
            readMoreLayout.setVisibility(View.GONE);
        }
        // The escaped-quote sequence is removed from the formatted description before it is
        // loaded.
        if (!TextUtils.isEmpty(content.getFormattedDescription()))
            loadDescriptionHtml(content.getFormattedDescription().replace("\\&quot;", ""));
    }

    private void loadDescriptionHtml(String text) throws UnsupportedEncodingException {
        // Installs a new client that injects the stylesheet when a page finishes. This replaces
        // the client set in initViews, so its about:blank reload no longer applies after this
        // point.
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadStyleCss();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same routing as the first client, but every path, including an exception,
                // returns true, so the description page never navigates in place.
                if (!TextUtils.isEmpty(url)) {
                    try {
                        WebView.HitTestResult result = view.getHitTestResult();
                        if (result != null && (result.getType() == WebView.HitTestResult.ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {
                            if (!TextUtils.isEmpty(url)) {
                                openExternalLink(url);
                            }
                            return true;
                        } else if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                            openMediaOrLink(url);
                            return true;
                        } else {
                            openContactLink(url);
                            return true;
                        }
                    } catch (Exception e) {
                        handleException(e);
                        return true;
                    }
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request != null && request.getUrl() != null) {
                    try {
                        WebView.HitTestResult result = view.getHitTestResult();
                        if (result != null && (result.getType() == WebView.HitTestResult.ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {
                            if (request.getUrl() != null) {
                                openExternalLink(request.getUrl().toString());
                            }
                            return true;
                        } else if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                            openMediaOrLink(request.getUrl().toString());
                            return true;
                        } else {
                            openContactLink(request.getUrl().toString());
                            return true;
                        }
                    } catch (Exception e) {
                        handleException(e);
                        return true;
                    }
                }
                return true;
            }
        });
        // The asset base URL lets relative references in the description resolve against the app's
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "base64", null);
    }

    public final void loadStyleCss() {
        try {
            // available() sizes the buffer for the whole asset, and the file is read in one call.
            InputStream is = getResources().getAssets().open("style_rich_text.css");

            byte[] buffer = new byte[is.available()];
            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);
            is.close();
            // NO_WRAP keeps the Base64 text on one line, so it can sit inside a single-quoted
            // JavaScript string. atob decodes it in the page, and the style element is appended to
            // the head.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            webView.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()");
            // The acknowledgement watchers start only after the styled page has finished loading,
            // so the scroll and fit checks measure real heights.
            if (displayedContent.isAcknowledgeRequired()) {
                finishAcknowledgeSetup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void finishAcknowledgeSetup() {
        // The layout check and the scroll check both unlock the button, depending on whether the
        // page needs scrolling; the bar is shown after both are attached.
        observeWebLayout();
        observeScroll();
        acknowledgeLayout.setVisibility(View.VISIBLE);
    }

    private void bindPlaceholder(Content content) throws Exception {
    }

    public final void observeScroll() {
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The end is reached when the child's bottom is at or above the visible bottom
                // edge. For example, a child bottom of 2000 with a height of 800 and a scroll of
                // 1200 gives 2000 <= 2000. The listener then removes itself, so it acts only once.
                if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
                    scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
                    if (acknowledgeEnabled && !acknowledged && readMoreLayout.getVisibility() == View.GONE) {
                        showAckEnabledState();
                    }
                }
            }
        });
    }

    public final void observeWebLayout() {
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Content fits on screen without scrolling
                if (!scrollView.canScrollVertically(1)) {
                    canAcknowledge = false;
                    if (acknowledgeEnabled && !acknowledged && readMoreLayout.getVisibility() == View.GONE) {
                        showAckEnabledState();
                    }
                }
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public final void updateDividerVisibility() throws Exception {
        try {
            // The second divider is shown when at least one of like, comment and share is visible.
            if (likeLayout.getVisibility() == View.VISIBLE || commentLayout.getVisibility() == View.VISIBLE || shareLayout.getVisibility() == View.VISIBLE) {
                secondDivider.setVisibility(View.VISIBLE);
            } else {
                secondDivider.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateBookmark(Content content) {
        // Type 3 has no bookmark entry; every other type shows the filled or outline icon
        // according to the flag.
        if (content.getType() != 3) {
            bookmarkLayout.setVisibility(View.VISIBLE);
            if (content.isBookmarked()) {
                bookmarkIcon.setImageResource(DrawableRes.ic_bookmarked);
            } else {
                bookmarkIcon.setImageResource(DrawableRes.ic_bookmark);
            }
        } else {
            bookmarkLayout.setVisibility(View.GONE);
            bookmarkIcon.setVisibility(View.GONE);
        }
    }

    public final void bindLikeButton(Content content) throws Exception {
        // The row's visibility comes from the content; the icon shows the liked state.
        likeLayout.setVisibility(content.getLikesVisibility());
        if (content.isLiked()) {
            likeIcon.setImageDrawable(likedDrawable);
        } else {
            likeIcon.setImageDrawable(likeDrawable);
        }
        updateDividerVisibility();
    }

    private void bindAttachments(Content content) throws Exception {
        // Attachments appear in a two-column grid. Downloadability and the public flag are passed
        // to the adapter. An empty list leaves the view's visibility unchanged.
        if (content.getAttachments() != null && !content.getAttachments().isEmpty()) {
            GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
            new LinearLayoutManager(getActivity());
            attachmentList.setVisibility(View.VISIBLE);
            attachmentList.setLayoutManager(manager);
            attachmentList.setAdapter(new AttachmentAdapter(getActivity(), content.getAttachments(), content.isAttachmentDownloadable(), publicContentHidden));
        }
    }

    private void bindEventDetails(Content content) throws Exception {
        // Runs after bindEventSection in both bind methods, so its English From/To text replaces
        // the date text set there. This version compares the second comma piece of the formatted
        // start and end.
        if (content.getType() == 2) {
            eventLayout.setVisibility(View.VISIBLE);
            dateText.setVisibility(content.getDateVisibility());
            dateText.setText(content.getPostedDate());
            String start_date = null;
            String end_date = null;
            start_date = ContentDateKeys.getDatePart(content.getStartDate());
            if (!TextUtils.isEmpty(content.getEndDate())) {
                end_date = ContentDateKeys.getDatePart(content.getEndDate());
            }
            if (!TextUtils.isEmpty(start_date) && !TextUtils.isEmpty(end_date) && !start_date.equalsIgnoreCase(end_date)) {
                String start = ContentDateKeys.formatDate(content.getStartDate(), "hh:mm aaa, EEE, d MMM, yyyy");
                String end = ContentDateKeys.formatDate(content.getEndDate(), "hh:mm aaa, EEE, d MMM, yyyy");
                eventDateText.setText("From " + start + "\nTo " + end);
            } else {
                String start = ContentDateKeys.formatDate(content.getStartDate(), "hh:mm aaa, EEE, d MMM, yyyy");
                String[] start_parts = start.split(",");
                String start_day = start_parts[1];
                String end_day = "";
                if (!TextUtils.isEmpty(content.getEndDate())) {
                    String end = ContentDateKeys.formatDate(content.getEndDate(), "hh:mm aaa, EEE, d MMM, yyyy");
                    String[] end_parts = end.split(",");
                    end_day = end_parts[1];
                    if (start_day.equalsIgnoreCase(end_day)) {
                        eventDateText.setText("From " + start_parts[0] + "\nTo " + end);
                    } else {
                        eventDateText.setText("From " + start + "\nTo " + end);
                    }
                } else {
                    eventDateText.setText(start);
                }
            }
            bindRsvpSection(content);

            // A null maybe-hidden value is treated as hidden.
            if (content.isMaybeHidden() == null || content.isMaybeHidden()) {
                maybeText.setVisibility(View.GONE);
            } else {
                maybeText.setVisibility(View.VISIBLE);
            }
            bindRsvpCounts(content);

            eventAddressText.setText(content.getLocation());
            LocaleHelper.setAddressLink(eventAddressText, content.getLocation());
            // Live-stream events show the join button and hide the calendar icon and the bottom
            // navigation. During the event the button is set to watch, or to host when the current
            // user is one of the hosts. After the event it is set to watch the recording when one
            // exists. In any other case the button is hidden and the navigation comes back.
            if (content.isLiveStream()) {
                liveIcon.setVisibility(View.VISIBLE);
                liveLayout.setVisibility(View.VISIBLE);
                joinLiveLayout.setVisibility(View.VISIBLE);
                calendarIcon.setVisibility(View.GONE);
                setBottomNavHidden(true);
                if (ContentDateKeys.isOngoing(content.getStartDate(), content.getEndDate())) {
                    joinLiveText.setText(getContext().getResources().getString(StringIds.watch_live_stream));
                    joinLiveText.setTag("live");
                    liveIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(ColorRes.live_darkblue), PorterDuff.Mode.SRC_IN));
                    if (content.getLiveStream().getHosts() != null && content.getLiveStream().getHosts().size() > 0) {
                        for (int i = 0; i < content.getLiveStream().getHosts().size(); i++) {
                            // The first host whose user id matches the current user switches the
                            // button to the host action.
                            if (content.getLiveStream().getHosts().get(i).getUser() != null && Objects.equals(currentUser.getId(), content.getLiveStream().getHosts().get(i).getUser().getId())) {
                                joinLiveText.setText(getContext().getResources().getString(StringIds.host_live_stream));
                                joinLiveText.setTag("go_live");
                                break;
                            }
                        }
                    }
                } else if (ContentDateKeys.isPast(content.getEndDate()) && !TextUtils.isEmpty(content.getRecordingUrl(0))) {
                    liveIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(ColorRes.live_gray), PorterDuff.Mode.SRC_IN));
                    if (content.getLiveStream().isRecordingAvailable()) {
                        joinLiveText.setText(getContext().getResources().getString(StringIds.watch_recording));
                        joinLiveText.setTag("watch_recording");
                    } else {
                        setBottomNavHidden(false);
                        joinLiveLayout.setVisibility(View.GONE);
                    }
                } else {
                    joinLiveLayout.setVisibility(View.GONE);
                    setBottomNavHidden(false);
                }
            } else {
                liveIcon.setVisibility(View.GONE);
                joinLiveLayout.setVisibility(View.GONE);
                setBottomNavHidden(false);
            }
        } else {
            eventLayout.setVisibility(View.GONE);
        }
    }

    public final void styleYesButton(TextView button) throws Exception {
        button.setBackgroundTintList(getContext().getResources().getColorStateList(ColorRes.event_yes));
        button.setTextColor(getContext().getResources().getColor(ColorRes.white));
    }

    private void styleNoButton(TextView button) throws Exception {
        button.setBackgroundTintList(getContext().getResources().getColorStateList(ColorRes.event_no));
        button.setTextColor(getContext().getResources().getColor(ColorRes.white));
    }

    private void styleNeutralButton(TextView button) throws Exception {
        button.setBackgroundTintList(null);
        button.setBackground(getContext().getResources().getDrawable(DrawableRes.ic_curved_border));
        button.setTextColor(getContext().getResources().getColor(ColorRes.event_btn));
    }

    private void bindRsvpCounts(Content content) throws Exception {
        // The chosen answer gets its colour and the other two get the outlined style. Any other
        // status, such as an unanswered one, leaves the button styles unchanged.
        int status = content.getRsvpStatus();
        if (status == 0) {
            styleNoButton(noText);
            styleNeutralButton(yesText);
            styleNeutralButton(maybeText);
        } else if (status == 1) {
            styleYesButton(yesText);
            styleNeutralButton(noText);
            styleNeutralButton(maybeText);
        } else if (status == 2) {
            styleMaybeButton(maybeText);
            styleNeutralButton(noText);
            styleNeutralButton(yesText);
        }
        // The guest line applies only to yes and maybe answers when guests are allowed. For
        // example, 2 guests gives the plural string for 2, and 0 guests gives the add-guest
        // prompt.
        if (content.isGuestsAllowed() && status > 0) {
            if (content.getGuestCount() > 0) {
                guestCountText.setText(getContext().getResources().getQuantityString(ResPlurals.plurals_with_guest, content.getGuestCount(), content.getGuestCount()));
            } else {
                guestCountText.setText(getContext().getResources().getString(StringIds.add_guest));
            }
            guestCountText.setVisibility(View.VISIBLE);
        } else {
            guestCountText.setVisibility(View.GONE);
        }

    }

    private void styleMaybeButton(TextView button) throws Exception {
        button.setBackgroundTintList(getContext().getResources().getColorStateList(ColorRes.event_maybe));
        button.setTextColor(getContext().getResources().getColor(ColorRes.white));
    }

    public final void bindLikeCommentCounts(Content content) throws Exception {
        try {
            // While a like request is pending, the text is built from a temporary Content that
            // predicts the result. An unliked item with 4 likes is shown as liked with 5 likes and
            // the current user first. The flag on the real content is then flipped.
            if (content.isLikeInProgress()) {
                if (!content.isLiked()) {
                    bindLikeButton(content);
                    Content newContent = new Content();
                    newContent.setLiked(!content.isLiked());
                    newContent.setLikeCount(content.getLikeCount() + 1);
                    newContent.setLikedUsers(content.getLikedUsers());
                    if (newContent.getLikedUsers() == null) {
                        newContent.setLikedUsers(new ArrayList<>());
                    }
                    newContent.getLikedUsers().add(0, NewPreferenceHelper.getUser(getContext()));
                    likesText = AppHelper.getLikeText(getContext(), newContent);
                    content.setLiked(!content.isLiked());
                } else {
                    bindLikeButton(content);
                    Content newContent = new Content();
                    newContent.setLiked(content.isLiked());
                    // Unliking predicts one like fewer. The current user is removed from the
                    // liked-user list only when that list holds one entry, or two entries with the
                    // user in either place.
                    newContent.setLikeCount(content.getLikeCount() - 1);
                    newContent.setLikedUsers(new ArrayList<>());
                    if (content.getLikedUsers() != null && content.getLikedUsers().size() > 0) {
                        newContent.getLikedUsers().addAll(content.getLikedUsers());
                    }
                    if (newContent.getLikedUsers() != null && !newContent.getLikedUsers().isEmpty()) {
                        if (newContent.getLikedUsers().size() == 1 && ((UserData) newContent.getLikedUsers().get(0)).getId() == NewPreferenceHelper.getUserId(getContext())) {
                            newContent.getLikedUsers().remove(0);
                        } else if (newContent.getLikedUsers().size() == 2) {
                            if (((UserData) newContent.getLikedUsers().get(0)).getId() == NewPreferenceHelper.getUserId(getContext())) {
                                newContent.getLikedUsers().remove(0);
                            } else if (((UserData) newContent.getLikedUsers().get(1)).getId() == NewPreferenceHelper.getUserId(getContext())) {
                                newContent.getLikedUsers().remove(1);
                            }
                        }
                    }
                    likesText = AppHelper.getLikeText(getContext(), newContent);
                    content.setLiked(!content.isLiked());
                }
            } else {
                likesText = AppHelper.getLikeText(getContext(), content);
            }
            // The comment text reads the bound content field, not the parameter.
            if (this.content.getCommentCount() > 0) {
                commentsText = getContext().getResources().getQuantityString(ResPlurals.plurals_comment, this.content.getCommentCount(), this.content.getCommentCount());
            } else {
                commentsText = "";
            }
            if (!TextUtils.isEmpty(likesText) && this.content.getPermissions().canLike()) {
                likeSummaryText.setVisibility(View.VISIBLE);
                likeSummaryText.setText(likesText);
            } else {
                likeSummaryText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(commentsText) && this.content.getPermissions().canViewComments()) {
                commentsCountText.setVisibility(View.VISIBLE);
                commentsCountText.setText(commentsText);
            } else {
                commentsCountText.setVisibility(View.GONE);
            }

            // After layout, the like and comment line is laid out side by side with a dot when the
            // like text is narrower than 60% of the screen; for example, 648 px on a 1080 px
            // screen. Otherwise the two lines stack. The listener removes itself after one pass.
            likeSummaryText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!TextUtils.isEmpty(likesText) && !TextUtils.isEmpty(commentsText) && likeSummaryText.getVisibility() == View.VISIBLE && commentsCountText.getVisibility() == View.VISIBLE) {
                        double likeSummaryTextWidth = likeSummaryText.getMeasuredWidth();
                        double requiredWidth = screenWidth * 0.6;
                        if (likeSummaryTextWidth < requiredWidth) {
                            dotImage.setVisibility(View.VISIBLE);
                            likeCommentLayout.setOrientation(LinearLayout.HORIZONTAL);
                        } else {
                            likeCommentLayout.setOrientation(LinearLayout.VERTICAL);
                            dotImage.setVisibility(View.GONE);
                        }
                    } else {
                        dotImage.setVisibility(View.GONE);
                    }
                    likeSummaryText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            if (TextUtils.isEmpty(likesText) && TextUtils.isEmpty(commentsText)) {
                likeCommentLayout.setVisibility(View.GONE);
            } else {
                likeCommentLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept as fields so that the layout listener in bindLikeCommentCounts reads the texts computed
     * in the same pass.
     */
    public String likesText = "", commentsText = "";

    public final void bindContentPreview(Content content) throws Exception {
        // prepare must run before binding, because the bind methods read the visibilities it
        // computes. The preview leaves out bookmark, acknowledgement, RSVP counts, tags,
        // recognized users and the approval banner, which need the fetched copy.
        content.prepare(getContext(), false);
        this.content = content;
        bindMediaPreview(content);
        bindRewardVisibility(content);
        bindTitle(content);
        bindCaptionText(content);
        bindPrice(content);
        bindEventSection(content);
        bindUserDetails(content);
        bindDescription(content);
        bindPlaceholder(content);
        bindLikeCommentCounts(content);
        bindLikeButton(content);
        bindCommentLayout(content);
        bindShareButton(content);
        bindAttachments(content);
        bindEventDetails(content);
        bindMediaSection(content);

    }

    public final void bindContentAll(Content content) throws Exception {
        // Full bind after a fetch. The order matters: bindEventDetails overwrites the event date
        // text from bindEventSection, and bindLikeCommentCounts overwrites the comment view text
        // set in bindUserDetails.
        content.prepare(getContext(), false);
        this.content = content;
        bindMediaPreview(content);
        bindRewardVisibility(content);
        bindTitle(content);
        bindCaptionText(content);
        bindPrice(content);
        bindEventSection(content);
        bindUserDetails(content);
        bindDescription(content);
        bindPlaceholder(content);
        bindLikeCommentCounts(content);
        bindLikeButton(content);
        bindCommentLayout(content);
        bindShareButton(content);
        bindAttachments(content);
        bindEventDetails(content);
        updateBookmark(content);
        updateAckState(content);
        bindMediaSection(content);
        bindRsvpCounts(content);
        bindUserTags(displayedContent);
        // Taps on a recognized user go to onRecognizedUserClick with the position and the user.
        recognizedUsers.setUsers(displayedContent.getRecognizedUsers(), this::onRecognizedUserClick);
        bindApprovalBanner();
    }

    public LinearLayout buttonLayout;

    public final void bindApprovalBanner() {
        // Builds the banner from styled pieces. The status text uses the link colour, and names
        // use the semibold author style.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        // Content waiting for approval shows the review message with the author's first name, or
        // the you string for the user's own content, and shows the approve and reject buttons.
        if (displayedContent.getApprovalStatus() == DeepLinkHelper.ApprovalStatus.NEEDSAPPROVAL.getValue()) {
            buttonLayout.setVisibility(View.VISIBLE);
            approveMessageText.setVisibility(View.VISIBLE);
            approveRejectLayout.setBackgroundColor(getResources().getColor(ColorRes.white));
            if (displayedContent.getAuthor() != null) {
                String reviewThis = getResources().getString(StringIds.review_this);
                SpannableString reviewThisSpan = new SpannableString(reviewThis);
                reviewThisSpan.setSpan(createLinkSpan(ContextCompat.getColor(getContext(), ColorRes.calendar_day), getActivity()), 0, reviewThisSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.append(reviewThisSpan);

                String title = getResources().getString(StringIds.title_content).toLowerCase() + " ";
                SpannableString titleSpan = new SpannableString(title);
                titleSpan.setSpan(createLinkSpan(ContextCompat.getColor(getContext(), ColorRes.calendar_day), getActivity()), 0, titleSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.append(titleSpan);

                String submittedBy = getResources().getString(StringIds.submitted_by);
                SpannableString submittedBySpan = new SpannableString(submittedBy);
                submittedBySpan.setSpan(createLinkSpan(ContextCompat.getColor(getContext(), ColorRes.calendar_day), getActivity()), 0, submittedBySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.append(submittedBySpan);


                SpannableString name;
                if (displayedContent.getAuthor().getId() == NewPreferenceHelper.getUserId(getActivity())) {
                    name = new SpannableString(" " + getContext().getResources().getString(StringIds.you));
                } else {
                    name = new SpannableString(" " + displayedContent.getAuthor().getFirstName());
                }
                name.setSpan(createAuthorSpan(ContextCompat.getColor(getContext(), ColorRes.usernamecolor), getActivity()), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.append(name);

                String punc = getResources().getString(StringIds.approve_publish);
                SpannableString puncSpan = new SpannableString(punc);
                puncSpan.setSpan(createLinkSpan(ContextCompat.getColor(getContext(), ColorRes.calendar_day), getActivity()), 0, puncSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.append(puncSpan);

                approveMessageText.setText(stringBuilder);
            }
        } else if (displayedContent.getApprovalStatus() == DeepLinkHelper.ApprovalStatus.REJECTED.getValue()) {
            buttonLayout.setVisibility(View.GONE);
            approveMessageText.setVisibility(View.VISIBLE);
            approveRejectLayout.setBackgroundColor(getResources().getColor(ColorRes.form_reject));
            if (displayedContent.getAuthor() != null) {
                if (displayedContent.getReviewer() != null) {

                    SpannableString first;
                    if (displayedContent.getAuthor().getId() == NewPreferenceHelper.getUserId(getActivity())) {
                        first = new SpannableString(getContext().getResources().getString(StringIds.your));
                    } else {
                        first = new SpannableString(displayedContent.getAuthor().getFirstName() + getContext().getResources().getString(StringIds.s));
                    }
                    first.setSpan(createAuthorSpan(ContextCompat.getColor(getContext(), ColorRes.usernamecolor), getActivity()), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.append(first);

                    String reject = getResources().getString(StringIds.content_has_been_rejected_by);
                    SpannableString rejectSpan = new SpannableString(reject);
                    rejectSpan.setSpan(createLinkSpan(ContextCompat.getColor(getContext(), ColorRes.calendar_day), getActivity()), 0, rejectSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.append(rejectSpan);


                    SpannableString name;
                    if (displayedContent.getReviewer().getId() == NewPreferenceHelper.getUserId(getActivity())) {
                        name = new SpannableString(getContext().getResources().getString(StringIds.you));
                    } else {
                        String firstname = Utilities.toTitleCase(displayedContent.getReviewer().getFirstName());
                        String lastname = Utilities.toTitleCase(displayedContent.getReviewer().getLastName());
                        name = new SpannableString(firstname + " " + lastname);
                    }
                    name.setSpan(createAuthorSpan(ContextCompat.getColor(getContext(), ColorRes.usernamecolor), getActivity()), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.append(name);
                    approveMessageText.setText(stringBuilder);
                }
            }
        } else {
            buttonLayout.setVisibility(View.GONE);
            approveMessageText.setVisibility(View.VISIBLE);
            approveRejectLayout.setBackgroundColor(getResources().getColor(ColorRes.form_approve));
            if (displayedContent.getAuthor() != null) {
                if (displayedContent.getReviewer() != null) {

                    SpannableString first;
                    if (displayedContent.getAuthor().getId() == NewPreferenceHelper.getUserId(getActivity())) {
                        first = new SpannableString(getContext().getResources().getString(StringIds.your));
                    } else {
                        first = new SpannableString(displayedContent.getAuthor().getFirstName() + getContext().getResources().getString(StringIds.s));
                    }
                    first.setSpan(createAuthorSpan(ContextCompat.getColor(getContext(), ColorRes.usernamecolor), getActivity()), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.append(first);

                    String approve = getResources().getString(StringIds.content_has_been_approved_by);
                    SpannableString approveSpan = new SpannableString(approve);
                    approveSpan.setSpan(createLinkSpan(ContextCompat.getColor(getContext(), ColorRes.calendar_day), getActivity()), 0, approveSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.append(approveSpan);


                    SpannableString name;
                    if (displayedContent.getReviewer().getId() == NewPreferenceHelper.getUserId(getActivity())) {
                        name = new SpannableString(getContext().getResources().getString(StringIds.you));
                    } else {
                        String firstname = Utilities.toTitleCase(displayedContent.getReviewer().getFirstName());
                        String lastname = Utilities.toTitleCase(displayedContent.getReviewer().getLastName());
                        name = new SpannableString(firstname + " " + lastname);
                    }
                    name.setSpan(createAuthorSpan(ContextCompat.getColor(getContext(), ColorRes.usernamecolor), getActivity()), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.append(name);
                    approveMessageText.setText(stringBuilder);
                }
            }
        }
        // The banner becomes visible only for p-approval launches; initViews hid it, so other
        // launches never show it.
        if (launchContent != null && launchContent.getSource() != null && launchContent.getSource().equalsIgnoreCase("p-approval")) {
            acknowledgeDivider.setVisibility(View.VISIBLE);
            approveRejectLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onRecognizedUserClick(int position, UserData toUser) {
        try {
            if (displayedContent != null) {
                // A copy of the recognized-user list is passed on, together with the tapped
                // position and the content title.
                ArrayList<UserData> recognizedUserList = new ArrayList<>(displayedContent.getRecognizedUsers());
                ArrayList<Pair<View, String>> sharedElements = new ArrayList<>();
                screenOpener.openScreen(RecognizedUsersFragment.newInstance(recognizedUserList, position, displayedContent.getTitle()), sharedElements);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateAckState(Content content) {
        // Re-applies the acknowledgement button state for the fetched content.
        updateAckButtons(content);
    }

    public final ClickableLinkSpan createAuthorSpan(int color, Activity activity) {
        // Styled clickable span that draws author names in the semibold typeface, with light grey
        // as the second colour; its click does nothing.
        return new ClickableLinkSpan(color, Color.LTGRAY, false, FontLoader.getInstance().getSemiboldTypeface(activity)) {
            @Override
            public void onClick(View widget) {

            }
        };
    }

    public final ClickableLinkSpan createLinkSpan(int color, Activity activity) {
        // Same as the author span but in the regular typeface, used for the message text around
        // the names.
        return new ClickableLinkSpan(color, Color.LTGRAY, false, FontLoader.getInstance().getRegularTypeface(activity)) {
            @Override
            public void onClick(View widget) {

            }
        };
    }

    public TextView acknowledgeNoteText;

    public final void requestShare() throws Exception {
        // When both kinds of sharing are possible, the chooser dialog opens; when only one is
        // possible, that path runs directly; when neither is possible, nothing happens.
        if (displayedContent.isExternalShareAllowed() && AppHelper.canShare(getContext())) {
            ShareDialogFragment dialog = ShareDialogFragment.newInstance();
            dialog.show(getActivity().getSupportFragmentManager(), ShareDialogFragment.class.getName());
            dialog.setShareListener(this);
        } else if (displayedContent.isExternalShareAllowed()) {
            onExternalShare();
        } else if (AppHelper.canShare(getContext())) {
            onInternalShare();
        }
    }


    public void setBottomNavHidden(boolean bottomNavHidden) {
        // Only a DashboardActivity host has the bottom navigation, so other hosts are left alone.
        if (getActivity() instanceof DashboardActivity) {
            AHBottomNavigation bottomNavigation = ((AHBottomNavigation) getActivity().findViewById(IdRes.bottom_navigation_dashboard));
            if (bottomNavHidden) {
                bottomNavigation.setVisibility(View.GONE);
            } else {
                bottomNavigation.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onPermissionDenied() {

    }

    /** For a host that already holds the arguments, e.g. the extras it was started with. */
    public static ContentDetailFragment newInstance(Bundle args) {
        // The bundle must use the same keys that onCreate reads, or no load path will have an id,
        // UUID or deep link.
        ContentDetailFragment fragment = new ContentDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
