/*
 * Shows the comment thread of one content item in a reverse-stacked RecyclerView and lets the user
 * post, like, reply to, translate, flag, edit and delete comments. onCreate reads the arguments
 * packed by newInstance. initViews then wires the editor, the list and the LiveData observers, and
 * either loads a page through CommentViewModel or seeds the list from the comments carried by the
 * Content or SocialFeedDataModel argument. View-model results arrive through observers that change
 * the shared comments list at selectedPosition, so every click handler sets selectedPosition and
 * isParentComment before it calls the view model. Changes are sent as local action_comment_edited
 * broadcasts; the fragment's own receiver skips its echoes through the extra_from marker and the
 * commentEdited flag.
 */
package app.comment.reply;

import app.base.BaseFragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.giphy.sdk.core.models.Media;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity;
import com.cybenex.content.activities.NestedCommentsActivity;
import com.cybenex.content.adminOption.AlbumContentAdapter;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.CommentReplies;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.DeletedComment;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.dashboard.fragments.SortOptionsSheet;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.DragToDismissGiphyActivity;
import com.cybenex.hechat.views.GiphySelectionView;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.customview.views.RichEditText;
import com.cybenex.socialfeed.customview.views.RichEditorCommentReplyView;
import com.cybenex.socialfeed.models.GiphyMedia;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.models.Translation;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.tokenization.QueryToken;
import com.cybenex.socialfeed.view.SocialFeedView;
import com.cybenex.util.Utilities;

import app.base.EndlessScrollListener;
import app.comment.FlagDialog;
import app.comment.LoadingDialog;
import app.comments.ActivityViewModelFactory;
import app.comments.CommentViewModel;
import locale.LocaleHelper;
import app.dialogs.ConfirmDialog;
import app.dialogs.DeleteCommentListener;
import disposables.DisposableRegistry;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.SimpleMessageException;
import app.errors.WrappedException;
import vf.SignedUrlRequest;
import pi.SignedUrl;
import app.filter.EditCommentDialog;
import giphy.GiphyListener;
import app.helpers.AppHelper;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.listeners.CommentClickListener;
import app.listeners.CommentViewListener;
import app.listeners.MediaCallback;
import app.listeners.PositionCallback;
import app.mediapicker.MediaPicker;
import mentions.QueryTokenReceiver;
import mention.SuggestionsResultListener;
import app.recognition.CommentsAdapter;
import suggestions.SuggestionsResult;
import app.scroll.ItemSelectionListener;
import suggestions.SuggestionsListBuilder;
import theme.ThemeUtils;
import app.upload.ApiService;
import app.upload.LoadingState2;
import flags.FlagType;
import media.UploadType;
import callbacks.SortListener;
import ui.support.DebouncedClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.giphy.sdk.ui.Giphy;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements the listener interfaces of the adapter, dialogs, pickers, mention editor and GIF
 * view, so all of their callbacks land here and share the same public fields. The callbacks do not
 * pass the target comment along, so results depend on the fields set by the last click.
 */
public class CommentFragment extends BaseFragment2<CommentViewModel> implements PositionCallback, QueryTokenReceiver,
        View.OnClickListener, LocaleHelper.ConfirmationListener,
        SwipeRefreshLayout.OnRefreshListener, FlagDialog.Listener, ItemSelectionListener, SortListener,
        CommentViewListener, AlbumContentAdapter.AlbumItemListener, MediaCallback, MediaUploadItemView.OnMediaItemListener,
        DeleteCommentListener, GiphyListener, CommentClickListener {

    /**
     * Follows the admin switch. postComment reads the switch's checked state directly rather than
     * this field.
     */
    public boolean adminChecked;
    public LinearLayout bottomButtons;
    public TextView seeMoreBottom;
    public Content content;
    public SocialFeedDataModel socialFeedData;
    public LinearLayoutManager layoutManager;
    public LoadingDialog uploadProgressDialog;
    /**
     * Index into comments of the parent comment that the last action targeted. The like, delete,
     * flag, translation and edit results read it when they arrive, so it must still point at the
     * same item when the view model answers.
     */
    public int selectedPosition;
    /**
     * Set to true by sendCommentEditedIntent just before it broadcasts, and reset to false at the
     * end of handleIntent. The next broadcast received after an own send therefore leaves the list
     * untouched.
     */
    public boolean commentEdited;
    public int contentId;
    public RecyclerView commentsRecycler;
    public CommentsAdapter commentAdapter;
    /**
     * List shared with CommentsAdapter. Index 0 is the newest entry and, because the layout is
     * reversed, it is drawn at the bottom next to the input. In notification mode it stays null
     * unless the arguments carry comments to seed it.
     */
    public ArrayList<Comment> comments;
    public RelativeLayout chatLayout;
    public RichEditorCommentReplyView commentEditor;
    public RichEditText commentInput;
    public TextView commentCountView;
    public SuggestionsResult peopleAdapter;
    public List<Person> people;
    public SwipeRefreshLayout refreshLayout;
    public SuggestionsResultListener suggestionsReceiver;
    public QueryToken queryToken;
    public LocalBroadcastManager broadcastManager;
    public boolean canComment;
    public boolean canLike;
    public boolean canViewComment;
    public ProgressBar progressBar;
    public ListView suggestionsList;
    /**
     * Set by a touch scroll of the suggestions list. The next time the list end is reached, one
     * more page of users is loaded and the flag is cleared, so layout-driven onScroll calls alone
     * never page.
     */
    public boolean suggestionsScrolled;
    public RelativeLayout commentCountLayout;
    public UserData user;
    public int fromType;
    public int contentType;
    public String postedUserImage;
    public String commentTitle;
    public String postedUserName;
    public GiphySelectionView giphySelection;
    /**
     * -1 means a normal open. Any other value is the id of a comment to scroll to once; both
     * scroll helpers set it back to -1 after the first jump.
     */
    public int notificationCommentId;
    public int pageNumber;
    public GiphyMedia gifMedia;
    public RelativeLayout attachmentLayout;
    public AlbumContentAdapter mediaAdapter;
    public UploadMediaType uploadType;
    public ArrayList<AlbumFile> selectedAlbumFiles;
    /**
     * Chooses whether the like, delete, flag, translation and count results apply to the comment
     * at selectedPosition or to its first reply.
     */
    public Boolean isParentComment = Boolean.TRUE;
    public Boolean editRequested = Boolean.FALSE;
    public Comment deletedComment = null;
    public Boolean isWished = null;
    /**
     * page counts up as older pages are requested through the adapter's load-more row. pageIndex
     * counts down as newer pages are requested from the bottom edge or the see-more view. nextPage
     * is the page of user suggestions for the current mention token.
     */
    public int page = 0;
    public int nextPage = 0;
    public int pageIndex = 0;
    /**
     * Keeps the bottom-edge scroll listener from requesting a second page while one is pending.
     * observeComments and observeErrors clear it.
     */
    public boolean paginating = false;
    /**
     * Index of the reply used by the child-like branches. It starts at 0 and is not reassigned in
     * this class.
     */
    public int childPosition = 0;
    public int pageSize = 37;
    public Boolean defaultTrueBox = Boolean.TRUE;
    /**
     * Comma-joined ids of expanded comments, e.g. "" becomes ",12" and then ",12,40".
     * observeComments appends a trailing comma and searches for ",id,", so id 4 does not match 40.
     * The expanded state survives reloads this way; onRefresh empties both strings.
     */
    public String expandedParentIds = "";
    public String expandedChildIds = "";
    public ArrayList<AlbumFile> albumFiles = new ArrayList<>();
    /**
     * True while a like request is in flight. observeNewComments and observeReplies then treat the
     * emitted item as a like result to merge, not as a new entry. postComment sets it back to
     * false.
     */
    public boolean loading = false;
    /**
     * true appends a loaded page after the current items (older pages). false prepends it (newer
     * pages). Each loader sets it before calling handleLoadComments.
     */
    public boolean loadMore = true;
    /**
     * Upload batches for the current send. Only index 0 is filled, by uploadMediaTypesInternal,
     * and uploadMedia and applyUploadedUrls read that entry.
     */
    public ArrayList<UploadMediaType> uploadTypes = new ArrayList<>();
    /**
     * Forwards every matching local broadcast to handleIntent. initViews registers it and
     * onDestroyView unregisters it.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    };
    public ArrayList<Integer> uploadedMediaIds = new ArrayList<>();

    /**
     * Packs every value into a Bundle under the keys onCreate reads back. Pass -1 as
     * notificationCommentId for a normal open: any other value, 0 included, takes the notification
     * path in initViews.
     */
    public static CommentFragment newInstance(int contentId, boolean canAddComment,
                                              boolean canViewComment, boolean canLike, UserData data,
                                              int fromType, int contentType,
                                              String commentTitle, String postedUserImage, String postedUserName,
                                              int notificationCommentId, int pageNumber,
                                              Content content, SocialFeedDataModel socialFeedData) {
        CommentFragment f = new CommentFragment();
        Bundle args = new Bundle();
        args.putInt("argument_id", contentId);
        args.putInt("notification_comment_id", notificationCommentId);
        args.putInt("page_number", pageNumber);
        args.putBoolean("extra_can_comment", canAddComment);
        args.putBoolean("extra_can_view_comment", canViewComment);
        args.putBoolean("extra_can_like", canLike);
        args.putParcelable("extra_user", data);
        args.putInt("extra_from", fromType);
        args.putString("comment_title", commentTitle);
        args.putParcelable("extra_content", content);
        args.putParcelable("extra_social_feed", socialFeedData);
        args.putString("posted_user_image", postedUserImage);
        args.putString("posted_user_name", postedUserName);
        args.putInt("CONTENT_TYPE", contentType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt falls back to 0 when a key is missing, so arguments without
        // notification_comment_id select the notification path. The three permission flags fall
        // back to true.
        this.contentId = getArguments().getInt("argument_id");
        this.notificationCommentId = getArguments().getInt("notification_comment_id");
        this.pageNumber = getArguments().getInt("page_number");
        this.canComment = getArguments().getBoolean("extra_can_comment", true);
        this.canLike = getArguments().getBoolean("extra_can_like", true);
        this.canViewComment = getArguments().getBoolean("extra_can_view_comment", true);
        this.user = getArguments().getParcelable("extra_user");
        this.fromType = getArguments().getInt("extra_from");
        this.contentType = getArguments().getInt("CONTENT_TYPE");
        this.commentTitle = getArguments().getString("comment_title");
        this.content = getArguments().getParcelable("extra_content");
        this.socialFeedData = getArguments().getParcelable("extra_social_feed");
        this.postedUserImage = getArguments().getString("posted_user_image");
        this.postedUserName = getArguments().getString("posted_user_name");
    }

    @Override
    public Class<CommentViewModel> getViewModelClass() {
        return CommentViewModel.class;
    }

    @Override
    public int getLayoutId() {
        // Configures the GIF SDK as a side effect of supplying the layout id, so the GIF selection
        // view in the layout can query it after inflation.
        Giphy.INSTANCE.configure(getContext(), "YOUR_API_KEY", false);
        return LayoutIds.fragment_comment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before initViews so strings looked up while wiring views use the
        // saved language. A failure in either step goes to handleException, and rootView is
        // returned even if wiring stopped partway.
        super.onCreateView(inflater, container, savedInstanceState);

        // TO change language
        try {
            LocaleHelper.setLocale(getContext(), NewPreferenceHelper.getLanguage(getContext()));
            initViews();
        } catch (Exception e) {
            handleException(e);
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
        page = 0;
        expandedParentIds = "";
        expandedChildIds = "";
        paginating = false;
        if (canViewComment) {
            viewModel.handleLoadComments(contentId, 0);
        }
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new ActivityViewModelFactory(getActivity().getApplication(), getActivity());
    }

    public void onSubscribeNull() {

    }

    /**
     * dispatchLoadState uses this to decide between the full-screen loader and the pull-to-refresh
     * spinner. A null or empty list counts as no content.
     */
    @Override
    public boolean hasContent() {
        boolean hasItems = false;
        try {
            if (comments != null && !comments.isEmpty()) {
                hasItems = true;
            }
            return hasItems;
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    public void onRetryUnused3() throws Exception {

    }

    public void onRetryUnused2() throws Exception {
    }

    public void onRetryUnused(int viewId) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            if (v == seeMoreBottom) {
                loadMore = false;
                pageIndex = pageIndex - 1;
                if (pageIndex >= 0) {
                    viewModel.handleLoadComments(contentId, pageIndex);
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Hides only the inline progress bar that showProgressAndDisplay shows; the full-screen loader
     * is handled by dispatchLoadState.
     */
    private void hideProgress() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Order matters here. The view model gets its feed context first, views are bound before any
     * listener touches them, the observers are attached before the first load, and the send button
     * listener is set last.
     */
    private void initViews() throws Exception {
        viewModel.setFeedContext(fromType, canComment, canViewComment, user);
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        commentCountLayout = rootView.findViewById(IdRes.rlCommentCount);
        refreshLayout = rootView.findViewById(IdRes.swipLayout);
        commentCountView = rootView.findViewById(IdRes.tvCommentCount);
        chatLayout = rootView.findViewById(IdRes.rlChat);
        commentEditor = rootView.findViewById(IdRes.editor);
        suggestionsList = commentEditor.findViewById(IdRes.suggestions_list);
        progressBar = rootView.findViewById(IdRes.commentPb);
        giphySelection = rootView.findViewById(IdRes.giphySelectionView);
        giphySelection.setGiphySelectionListener(this);

        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("action_comment_reply_update");
        broadcastFilter.addAction("action_comment_edited");
        broadcastFilter.addAction("action_comment_reply_edited");
        // Unregistering first keeps one registration of the receiver when initViews runs again for
        // a new view of the same fragment.
        broadcastManager.unregisterReceiver(broadcastReceiver);
        broadcastManager.registerReceiver(broadcastReceiver, broadcastFilter);
        adminChecked = false;
        seeMoreBottom = rootView.findViewById(IdRes.tvSeeMoreComments_bottom);
        seeMoreBottom.setOnClickListener(new DebouncedClickListener(this));
        seeMoreBottom.setVisibility(View.GONE);

        attachmentLayout = rootView.findViewById(IdRes.rel_attachment);
        // A photo or video attachment and a GIF are mutually exclusive. Opening the album picker
        // therefore drops any chosen GIF and hides the GIF picker.
        commentEditor.getIvCamera().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifMedia = null;
                commentEditor.getGphSelectedMediaView().setItemAvailble(false);
                giphySelection.setVisibility(View.GONE);
                LocaleHelper.hideKeyboard(getActivity());
                openAlbumPicker();
            }
        });
        // Choosing a GIF hides the camera button, so media cannot be added while the GIF picker is
        // open. The debounced wrapper filters out repeated quick taps.
        commentEditor.getIvGif().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentEditor.getIvCamera().setVisibility(View.GONE);
                LocaleHelper.hideKeyboard(getActivity());
                giphySelection.show("parent_comment");
            }
        }));
        bottomButtons = rootView.findViewById(IdRes.llBottomButtons);
        bottomButtons.setVisibility(View.GONE);

        // Removes the chosen GIF, shows the camera button again, and recomputes the send button
        // from what is left, such as typed text.
        commentEditor.getIvDeleteGph().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentEditor.getIvCamera().setVisibility(View.VISIBLE);
                gifMedia = null;
                commentEditor.getGphSelectedMediaView().setItemAvailble(false);
                commentEditor.getRlGphSelected().setVisibility(View.GONE);
                updateSendButton(false);
            }
        });
        attachmentLayout.setVisibility(View.VISIBLE);
        // Horizontal manager for the strip of picked media inside the editor. It is kept in the
        // field so the strip uses the same instance.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        commentEditor.getRvMorePhotos().setLayoutManager(layoutManager);
        adminChecked = false;
        commentEditor.getSwitch_admin().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    adminChecked = true;
                } else {
                    adminChecked = false;
                }
            }
        });

        // With a page number from a notification, both counters start there. Older pages are then
        // reached by counting page up and newer ones by counting pageIndex down.
        Log.e("noti_page_number", String.valueOf(pageNumber));
        Log.e("noti_comment_id", String.valueOf(notificationCommentId));
        if (pageNumber > 0) {
            page = pageNumber;
            pageIndex = pageNumber;
        }

        // A failure while reading the admin flag is only printed; the switch row then keeps
        // whatever visibility the layout gave it.
        try {
            updateAdminSwitch(NewPreferenceHelper.getInstance(getContext()).isAdmin());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The editor asks this fragment for suggestions through onQueryTokenReceived.
        // observePeople pushes results back through suggestionsReceiver, which is the same editor.
        commentEditor.setQueryTokenReceiver(this);
        commentEditor.setSuggestionsListBuilder(new SuggestionsListBuilder());
        suggestionsReceiver = commentEditor;

        // Without comment permission the input area is hidden and a toast explains why, but the
        // list can still be read.
        if (canComment) {
            chatLayout.setVisibility(View.VISIBLE);
            commentEditor.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getActivity(), getActivity().getString(StringIds.replies_has_disable), Toast.LENGTH_SHORT).show();
            chatLayout.setVisibility(View.GONE);
            commentEditor.setVisibility(View.GONE);
        }
        commentInput = rootView.findViewById(IdRes.etComment);
        people = new ArrayList<>();
        // peopleAdapter is only set by observePeople, so on a fresh fragment this is skipped. On a
        // recreated view it replays the last suggestions.
        if (peopleAdapter != null)
            commentEditor.onReceiveSuggestionsResult(peopleAdapter, "people-database");

        // Returning false lets the input still take focus and handle the touch; the listener only
        // closes the GIF picker on the way.
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                giphySelection.setVisibility(View.GONE);
                return false;
            }
        });

        commentsRecycler = rootView.findViewById(IdRes.rvComments);

        // -1 marks a normal open. In that case the list starts empty and is filled by
        // handleLoadComments below.
        if (notificationCommentId == -1) {
            comments = new ArrayList<>();
        }

        // In notification mode comments may still be null here. This adapter is replaced below
        // once the list has been seeded.
        commentAdapter = new CommentsAdapter(getActivity(), comments, this,
                this, this, this, pageSize, contentType, viewModel.hasMore(), notificationCommentId, canComment, canLike);
        // Reverse layout with stack-from-end draws index 0 at the bottom and starts there. New
        // comments added at index 0 appear next to the input.
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setReverseLayout(true);
        lm.setStackFromEnd(true);
        commentsRecycler.setLayoutManager(lm);
        commentsRecycler.setAdapter(commentAdapter);

        updateHint();

        commentsRecycler.addOnScrollListener(new EndlessScrollListener(lm) {
            @Override
            public void onScrolled(RecyclerView view, int scrollX, int scrollY) {
                // Fires when the list is dragged down to its bottom edge, where index 0 sits. If
                // no load is running and no page is pending, the next newer page is requested and
                // prepended. Example: opened from a notification at page 3, the first bottom drag
                // loads page 2.
                if (!view.canScrollVertically(1) && scrollY > 0) {
                    if (pageIndex >= 0 && viewModel.getLoadState().getValue() != LoadingState2.LOADING && !paginating) {
                        paginating = true;
                        loadMore = false;
                        pageIndex--;
                        if (pageIndex >= 0) {
                            viewModel.handleLoadComments(contentId, pageIndex);
                        }
                    }
                } else {
                    view.canScrollVertically(-1);
                }
            }

            @Override
            public void onLoadMore() {
            }

            @Override
            public void onScrollDragging() {
            }

            @Override
            public void onLeftTop() {
            }

            @Override
            public boolean hasMore() {
                return viewModel.hasMore();
            }

            @Override
            public void onReachedTop() {
            }

            @Override
            public void onScrollIdle() {
            }
        });

        suggestionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The token string's first character is dropped before the query, and the user
                // search continues at the next page. observePeople appends those users because
                // nextPage is no longer 0.
                if (suggestionsScrolled && viewModel.hasMoreUsers() && firstVisibleItem + visibleItemCount == totalItemCount) {
                    nextPage++;
                    viewModel.loadUserList(queryToken.getTokenString().substring(1, queryToken.getTokenString().length()), nextPage);
                    suggestionsScrolled = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    suggestionsScrolled = true;
                }
            }
        });

        // The observers are attached before the first load below starts, so the first state and
        // result reach them.
        observeLoadStateFlow();
        observeErrors();
        observeComments();
        observeNewComments();
        observeReplies();
        observeDeletedComments();
        observeLikeCounts();
        observePeople();
        observeFlaggedComment();
        observeTranslations();

        if (notificationCommentId == -1) {

            // Normal open: load the starting page, or show the error view when viewing comments is
            // not allowed.
            if (canViewComment) {
                viewModel.handleLoadComments(contentId, page);
            } else {
                showError(new MessageException(ErrorDisplayType.ERROR_VIEW));
            }

        } else {

            // Seeds the list from the comments in the arguments. Each one is inserted at index 0,
            // which reverses the source order, so source index i ends at size-1-i. Example: 5
            // comments with the target at i=1 gives list index 3. The text of each inserted item
            // is built right after insertion, while it is still at index 0.
            int scrollPosition = 0;
            if (content != null && content.getComments() != null && content.getComments().size() > 0) {
                comments = new ArrayList<>();
                for (int i = 0; i < content.getComments().size(); i++) {
                    comments.add(0, content.getComments().get(i));
                    if (content.getComments().get(i).getId() == notificationCommentId) {
                        scrollPosition = content.getComments().size() - 1 - i;
                    }
                    comments.get(0).buildText(getActivity(), false);
                    comments.get(0).buildTranslatedText(getActivity(), false);
                }
                updateCountView(content.getCommentCount());
                // After the loop, index 0 holds the last source comment. Its hasMoreComments flag
                // decides whether the view model reports more pages.
                if (comments.get(0).hasMoreComments()) {
                    viewModel.setHasMore(true);
                }
            } else if (socialFeedData != null && socialFeedData.getComments() != null && socialFeedData.getComments().size() > 0) {
                comments = new ArrayList<>();
                for (int i = 0; i < socialFeedData.getComments().size(); i++) {
                    comments.add(0, socialFeedData.getComments().get(i));
                    if (socialFeedData.getComments().get(i).getId() == notificationCommentId) {
                        scrollPosition = socialFeedData.getComments().size() - 1 - i;
                    }
                    comments.get(0).buildText(getActivity(), false);
                    comments.get(0).buildTranslatedText(getActivity(), false);
                }
                updateCountView(socialFeedData.getCommentCount());
                if (comments.get(0).hasMoreComments()) {
                    viewModel.setHasMore(true);
                }
            }

            // The list object was replaced above, so a new adapter is created to hold the seeded
            // list.
            commentAdapter = new CommentsAdapter(getActivity(), comments, this,
                    this, this, this, pageSize, contentType, viewModel.hasMore(), notificationCommentId, canComment, canLike);
            commentsRecycler.setAdapter(commentAdapter);
            setCommentCountVisible(pageIndex > 0);
            int finalScrollPosition = scrollPosition;
            // The delay lets the new adapter lay out before the one-shot jump to the notified
            // comment.
            commentsRecycler.postDelayed(() ->
                    scrollToCommentPosition(finalScrollPosition), 300);
        }

        commentEditor.getIvSend().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: empty text with no media and no GIF, then more than
                // 1000 trimmed characters. Only after both pass is the button disabled, which
                // blocks a second send until the result resets the editor.
                if (commentInput.getText().toString().trim().length() == 0 && albumFiles.size() == 0 && gifMedia == null) {
                    Toast.makeText(getActivity(), getString(StringIds.enter_comment), Toast.LENGTH_SHORT).show();
                } else if (commentInput.getText().toString().trim().length() > 1000) {
                    String maxLengthError = getString(StringIds.error_length, getString(StringIds.comment), 1000);
                    Toast.makeText(getActivity(), maxLengthError, Toast.LENGTH_SHORT).show();
                } else {
                    commentEditor.getIvSend().setEnabled(false);
                    commentEditor.setSendActive(false);
                    // With media attached, the files are uploaded first and the comment is posted
                    // from onUploadCompleted with the returned ids.
                    if (albumFiles != null && albumFiles.size() > 0) {
                        try {
                            LocaleHelper.hideKeyboard(getActivity());
                            uploadMediaTypesInternal();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        postComment(null);
                    }
                }
            }
        });
        // Pull-to-refresh goes to onRefresh, which restarts loading from page 0.
        refreshLayout.setOnRefreshListener(this);
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(getRefreshColors());
        }
        // Sets the initial send state from the still empty input.
        updateSendButton(false);
    }

    /**
     * Shows the upload dialog for the batches in uploadTypes, with this fragment as its callback.
     * onUploadCompleted and onUploadError are the callbacks it can reach here. A failure to show
     * it is only printed.
     */
    private void showUploadTypeDialog() {
        try {
            uploadProgressDialog = new LoadingDialog((AppCompatActivity) getActivity(),
                    uploadTypes, this);
            uploadProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true forces the button on. false recomputes it from the editor's state. Example: clearing a
     * GIF while text is still typed leaves the button enabled.
     */
    private void updateSendButton(Boolean isAvailable) {
        if (isAvailable) {
            commentEditor.getIvSend().setEnabled(true);
            commentEditor.setSendActive(true);
        } else {
            if (commentInput.getText().toString().trim().length() == 0 && albumFiles.size() == 0 && gifMedia == null) {
                commentEditor.getIvSend().setEnabled(false);
                commentEditor.setSendActive(false);
            } else {
                commentEditor.getIvSend().setEnabled(true);
                commentEditor.setSendActive(true);
            }
        }
    }

    /**
     * Numbers the current files first, then opens a picker for up to five images or videos with
     * the current albumFiles passed in. The result replaces the contents of the same albumFiles
     * object.
     */
    private void openAlbumPicker() {
        try {
            if (albumFiles != null) {
                uploadMediaTypesAction();
                MediaPicker.pickImagesAndVideosWithLimit(getActivity(), true, false, true, 5, albumFiles, ThemeUtils.getPickerWidget(getContext()),
                        new MediaPicker.PickCallback() {
                            @Override
                            public void onResult(MediaPicker.MediaType type, ArrayList result) {
                                try {
                                    albumFiles.clear();
                                    albumFiles.addAll(result);
                                    showSelectedMedia(albumFiles);
                                } catch (Exception e) {
                                    handleException(e);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                if (albumFiles.size() == 0) {
                                    commentEditor.getIvGif().setVisibility(View.VISIBLE);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Opens the album picker at the given position over the current albumFiles. Unlike
     * openAlbumPicker, the result is stored in a new albumFiles list object.
     */
    public final void openMediaPicker(int position) throws Exception {
        try {
            MediaPicker.pickAlbumWithSelection(getActivity(), position, false, null,
                    albumFiles, new MediaPicker.PickCallback() {
                        @Override
                        public void onResult(MediaPicker.MediaType type, ArrayList result) {
                            try {
                                albumFiles.clear();
                                albumFiles = new ArrayList<>(result);
                                showSelectedMedia(albumFiles);
                            } catch (Exception e) {
                                handleException(e);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            if (albumFiles.size() == 0) {
                                commentEditor.getIvGif().setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Builds a signed-url request from batch i of uploadTypes. Each file name is the last path
     * segment, e.g. "/a/b/img.jpg" gives "img.jpg". The request runs on the io scheduler and
     * delivers on the main thread.
     */
    public void uploadMedia(int i, String uploadTypeId) throws Exception {
        String[] files = new String[uploadTypes.get(i).getPaths().size()];

        for (int index = 0; index < uploadTypes.get(i).getPaths().size(); index++) {
            List<String> items = Arrays.asList(uploadTypes.get(i).getPaths().get(index).split("/"));
            if (items.size() > 0) {
                String url = items.get(items.size() - 1);
                files[index] = url;
            }
        }

        SignedUrlRequest uploadRequest = new SignedUrlRequest();
        uploadRequest.setType(uploadTypeId);
        uploadRequest.setCategory(uploadTypes.get(i).getUploadType().getValue());
        uploadRequest.setFileNames(Arrays.asList(files));

        ApiService.getInstance().getSignedUrlList(uploadRequest)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                })
                .onErrorReturn(new Function<Throwable, BaseModel<List<SignedUrl>>>() {
                    @Override
                    public BaseModel<List<SignedUrl>> apply(Throwable throwable) throws Exception {
                        new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<BaseModel<List<SignedUrl>>>() {
                    @Override
                    public void onNext(BaseModel<List<SignedUrl>> baseModel) {
                        // A usable response stores the returned urls and media ids into batch 0
                        // and then opens the upload dialog. No dialog opens when the response or
                        // its data is null.
                        if (baseModel != null && baseModel.getData() != null) {
                            try {
                                applyUploadedUrls(baseModel.getData());
                                showUploadTypeDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is kept in DisposableRegistry so it can be disposed
                        // together with the others held there.
                        DisposableRegistry.add(d);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure a connection toast is shown and the send button is recomputed
                        // from the editor's contents.
                        e.printStackTrace();
                        Toast.makeText(getContext(), getContext().getResources().getString(StringIds.connection_issue), Toast.LENGTH_SHORT).show();
                        updateSendButton(false);
                    }
                });

    }

    @Override
    public void onUploadCompleted(UploadType type, List<UploadedMedia> list) {
        uploadProgressDialog.dismiss();
        uploadedMediaIds.clear();
        for (int i = 0; i < uploadTypes.size(); i++) {
            for (int j = 0; j < uploadTypes.get(i).getMediaIds().size(); j++) {
                uploadedMediaIds.add(uploadTypes.get(i).getMediaIds().get(j));
            }
        }
        postComment(uploadedMediaIds);
    }

    @Override
    public void onCommentAction(int position, String selectedMenu) {
        selectedPosition = position;
        if (selectedMenu.equalsIgnoreCase("onUserParentComment")) {
            if (!comments.get(position).isAnonymous()) {
                AppHelper.openUserProfile(getActivity(), comments.get(position).getUser().getId(), false, comments.get(position).getUser());
            }
        } else if (selectedMenu.equalsIgnoreCase("onLikeParentComment")) {
            isParentComment = true;
            loading = true;
            LikeRequest likeRequest = new LikeRequest();
            // Sends the opposite of the current like state. loading is set so the emitted comment
            // is merged into the existing item instead of being added as new.
            likeRequest.setLike(!comments.get(position).isLiked());
            viewModel.likeComment(comments.get(position), contentId, comments.get(position).getId(),
                    likeRequest);
        } else if (selectedMenu.equalsIgnoreCase("onReplyParentComment")) {
            isParentComment = true;
            // The nested screen gets the parent's id and the id of its first reply, or 0 when
            // there are no replies.
            openNestedComments(comments.get(position).getId(),
                    comments.get(position).getReplies() != null && comments.get(position).getReplies().size() > 0 ?
                            comments.get(position).getReplies().get(0).getId() : 0, comments.get(position).getText(),
                    "onReplyParentComment", comments.get(position).getText(), comments.get(position));
        } else if (selectedMenu.equalsIgnoreCase("onMenuParentComment")) {
            isParentComment = true;
            try {
                showCommentMenu(comments.get(position), -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (selectedMenu.equalsIgnoreCase("onTranslationParentComment")) {
        } else if (selectedMenu.equalsIgnoreCase("onUser")) {
            if (comments.get(position).getReplies().size() > 0 && !comments.get(position).getReplies().get(0).isAnonymous()) {
                AppHelper.openUserProfile(getActivity(), comments.get(position).getReplies().get(0).getUser().getId(), false, comments.get(position).getReplies().get(0).getUser());
            }
        } else if (selectedMenu.equalsIgnoreCase("onLikeChildComment")) {
            isParentComment = false;
            LikeRequest likeRequest = new LikeRequest();
            // Toggles the like of the reply at childPosition and marks the request as a like so
            // observeReplies merges the result.
            likeRequest.setLike(!comments.get(selectedPosition).getReplies().get(childPosition).isLiked());
            loading = true;
            viewModel.likeReplies(comments.get(selectedPosition).getReplies().get(childPosition), contentId, comments.get(selectedPosition).getReplies().get(childPosition).getId(),
                    likeRequest);
        } else if (selectedMenu.equalsIgnoreCase("onReplyChildComment")) {
            isParentComment = false;
            openNestedComments(comments.get(position).getId(),
                    comments.get(position).getReplies() != null && comments.get(position).getReplies().size() > 0
                            ? comments.get(position).getReplies().get(0).getId() : 0, comments.get(position).getText(),
                    "onReplyChildComment", comments.get(position).getText(), comments.get(position));
        } else if (selectedMenu.equalsIgnoreCase("onMenuChildComment")) {
            try {
                isParentComment = false;
                showCommentMenu(comments.get(selectedPosition), 0);
            } catch (Exception e) {

            }
        } else if (selectedMenu.equalsIgnoreCase("onTranslationChildComment")) {

        } else if (selectedMenu.equalsIgnoreCase("onLoadMoreComment")) {
            openNestedComments(comments.get(position).getId(), comments.get(position).getReplies() != null && comments.get(position).getReplies().size() > 0
                            ? comments.get(position).getReplies().get(0).getId() : 0, comments.get(position).getText(),
                    "onLoadMoreComment", comments.get(position).getText(), comments.get(position));
        } else if (selectedMenu.equalsIgnoreCase("onLoadPaginationComment")) {
            // Asks for the next older page and appends it, as loadMore is true. Nothing happens
            // when the view model reports no more pages.
            loadMore = true;
            if (viewModel.hasMore()) {
                page = page + 1;
                viewModel.handleLoadComments(contentId, page);
            }
        } else if (selectedMenu.equalsIgnoreCase("onLikeCountComment")) {
            // 35 selects the parent comment in openCommentsAndLikes and 36 its first reply.
            openCommentsAndLikes(35, position);
        } else if (selectedMenu.equalsIgnoreCase("onLikeCountChildComment")) {
            openCommentsAndLikes(36, position);
        } else if (selectedMenu.equalsIgnoreCase("onViewMoreParentComment")) {
            // Records the id so observeComments re-expands this comment after a reload, then
            // redraws only that row.
            expandedParentIds = expandedParentIds + "," + comments.get(position).getId();
            Comment c = comments.get(selectedPosition);
            c.setExpanded(true);
            comments.set(selectedPosition, c);
            commentAdapter.notifyItemChanged(selectedPosition);
        } else if (selectedMenu.equalsIgnoreCase("onViewMoreChildComment")) {
            // Same as the parent case, but for the first reply, whose id goes into
            // expandedChildIds.
            Comment c = comments.get(selectedPosition);
            expandedChildIds = expandedChildIds + "," + c.getReplies().get(0).getId();
            c.getReplies().get(0).setExpanded(true);
            comments.set(selectedPosition, c);
            commentAdapter.notifyItemChanged(selectedPosition);
        } else if (selectedMenu.equalsIgnoreCase("onGiphyChildComment")) {
            isParentComment = false;
            LocaleHelper.hideKeyboard(getActivity());
            DragToDismissGiphyActivity.launch(getActivity(), comments.get(selectedPosition).getReplies().get(0).getGiphy().getUrl(),
                    position, commentsRecycler);
        } else if (selectedMenu.equalsIgnoreCase("onGiphyParentComment")) {
            isParentComment = true;
            LocaleHelper.hideKeyboard(getActivity());
            DragToDismissGiphyActivity.launch(getActivity(), comments.get(selectedPosition).getGiphy().getUrl(),
                    position, commentsRecycler);
        }
    }

    @Override
    public void onPositionEnd(int position) {
        AppHelper.openUserProfile(getActivity(), comments.get(position).getUser().getId(), false, comments.get(position).getUser());
    }

    @Override
    public void onPositionStart(int position) {
        int userId = comments.get(position).getUser().getId();
        selectedPosition = position;
        isParentComment = true;
        if (userId == NewPreferenceHelper.getCurrentUserId()) {
            LocaleHelper.showConfirmDialog(getActivity(), CommentFragment.this,
                    getString(StringIds.delete), getString(StringIds.want_to_delete_comment),
                    getString(StringIds.yes), getString(StringIds.no));
        } else {
            if (comments.get(position).isFlagged()) {
                Toast.makeText(getActivity(), getString(StringIds.comment_already_flagged), Toast.LENGTH_SHORT).show();
            } else {
                FlagDialog flagDialog = FlagDialog.newInstance(FlagType.COMMENT);
                flagDialog.setListener(CommentFragment.this);
                flagDialog.show(getActivity().getSupportFragmentManager(), FlagDialog.class.getName());
            }
        }
    }

    @Override
    public void onMediaClick(int index, View view, String source, int parentComment, int replyPosition) {
        if (source.equalsIgnoreCase("isComments")) {
            try {

                if (comments.get(parentComment).getMediaList() != null && comments.get(parentComment).getMediaList().size() == 1) {
                    if (comments.get(parentComment).getMediaList().get(0).isVideo()) {
                        VideoPlayerActivity.launch(this.rootView.getContext(), comments.get(parentComment).getMediaList().get(0).getVideoUrl());
                    } else {
                        ArrayList<com.cybenex.dragtodismiss.MediaData> newMedia = new ArrayList<>();
                        for (int i = 0; i < comments.get(parentComment).getMediaList().size(); i++) {
                            com.cybenex.dragtodismiss.MediaData MediaData = new com.cybenex.dragtodismiss.MediaData();
                            MediaData.setUrl(comments.get(parentComment).getMediaList().get(i).getUrl());
                            MediaData.setThumbnail(comments.get(parentComment).getMediaList().get(i).getThumbnail());

                            if (comments.get(parentComment).getMediaList().get(i).isVideo()) {
                                MediaData.setVideo(true);
                                MediaData.setVideoUrl(comments.get(parentComment).getMediaList().get(i).getVideoUrl());
                            }

                            newMedia.add(MediaData);
                        }

                        if (newMedia.size() > 1) {
                            DragToDismissActivity.startWithSharedView((FragmentActivity) getContext(), newMedia,
                                    comments.get(parentComment).getId(), index,
                                    view);
                        } else {
                            DragToDismissActivity.startWithSharedView(getActivity(), newMedia,
                                    comments.get(parentComment).getId(), index,
                                    view);
                        }
                    }
                } else if (comments.get(parentComment).getMediaList() != null && !comments.get(parentComment).getMediaList().isEmpty()) {
                    ArrayList<com.cybenex.dragtodismiss.MediaData> dragMedia = new ArrayList<>();
                    for (int i = 0; i < comments.get(parentComment).getMediaList().size(); i++) {
                        com.cybenex.dragtodismiss.MediaData MediaData = new com.cybenex.dragtodismiss.MediaData();
                        MediaData.setUrl(comments.get(parentComment).getMediaList().get(i).getUrl());
                        MediaData.setThumbnail(comments.get(parentComment).getMediaList().get(i).getThumbnail());

                        if (comments.get(parentComment).getMediaList().get(i).isVideo()) {
                            MediaData.setVideo(true);
                            MediaData.setVideoUrl(comments.get(parentComment).getMediaList().get(i).getVideoUrl());
                        }

                        dragMedia.add(MediaData);
                    }
                    if (dragMedia.size() > 1) {
                        DragToDismissActivity.startWithSharedView(getActivity(), dragMedia, comments.get(parentComment).getId(), index, view);
                    } else {
                        DragToDismissActivity.startWithSharedView(getActivity(), dragMedia, comments.get(parentComment).getId(), index, view);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //is reply
            try {

                if (comments.get(parentComment).getReplies().get(replyPosition).getMediaList() != null && comments.get(parentComment).getReplies().get(replyPosition).getMediaList().size() == 1) {
                    if (comments.get(parentComment).getReplies().get(replyPosition).getMediaList().get(0).isVideo()) {
                        VideoPlayerActivity.launch(this.rootView.getContext(), comments.get(parentComment).getReplies().get(replyPosition).getMediaList().get(0).getVideoUrl());
                    } else {
                        ArrayList<com.cybenex.dragtodismiss.MediaData> newMedia = new ArrayList<>();
                        for (int i = 0; i < comments.get(parentComment).getReplies().get(replyPosition).getMediaList().size(); i++) {
                            com.cybenex.dragtodismiss.MediaData MediaData = new com.cybenex.dragtodismiss.MediaData();
                            MediaData.setUrl(comments.get(parentComment).getReplies().get(replyPosition).getMediaList().get(i).getUrl());
                            MediaData.setThumbnail(comments.get(parentComment).getReplies().get(replyPosition).getMediaList().get(i).getThumbnail());

                            if (comments.get(parentComment).getReplies().get(replyPosition).getMediaList().get(i).isVideo()) {
                                MediaData.setVideo(true);
                                MediaData.setVideoUrl(comments.get(parentComment).getReplies().get(replyPosition).getMediaList().get(i).getVideoUrl());
                            }

                            newMedia.add(MediaData);
                        }

                        if (newMedia.size() > 1) {
                            DragToDismissActivity.startWithSharedView(getActivity(), newMedia,
                                    comments.get(parentComment).getReplies().get(replyPosition).getId(), index,
                                    view);
                        } else {
                            DragToDismissActivity.startWithSharedView(getActivity(), newMedia,
                                    comments.get(parentComment).getReplies().get(replyPosition).getId(), index,
                                    view);
                        }
                    }
                } else if (comments.get(parentComment).getReplies().get(replyPosition).getMediaList() != null && !comments.get(parentComment).getReplies().get(replyPosition).getMediaList().isEmpty()) {
                    ArrayList<com.cybenex.dragtodismiss.MediaData> dragMedia = new ArrayList<>();
                    for (int i = 0; i < comments.get(parentComment).getReplies().get(replyPosition).getMediaList().size(); i++) {
                        com.cybenex.dragtodismiss.MediaData MediaData = new com.cybenex.dragtodismiss.MediaData();
                        MediaData.setUrl(comments.get(parentComment).getReplies().get(replyPosition).getMediaList().get(i).getUrl());
                        MediaData.setThumbnail(comments.get(parentComment).getReplies().get(replyPosition).getMediaList().get(i).getThumbnail());

                        if (comments.get(parentComment).getReplies().get(replyPosition).getMediaList().get(i).isVideo()) {
                            MediaData.setVideo(true);
                            MediaData.setVideoUrl(comments.get(parentComment).getReplies().get(replyPosition).getMediaList().get(i).getVideoUrl());
                        }

                        dragMedia.add(MediaData);
                    }
                    if (dragMedia.size() > 1) {
                        DragToDismissActivity.startWithSharedView(getActivity(), dragMedia, comments.get(parentComment).getReplies().get(replyPosition).getId(), index, view);
                    } else {
                        DragToDismissActivity.startWithSharedView(getActivity(), dragMedia, comments.get(parentComment).getReplies().get(replyPosition).getId(), index, view);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the parent comment at selectedPosition whatever isParentComment holds.
     */
    public void onDeleteCommentRequested() {
        viewModel.handleDeleteComment(comments.get(selectedPosition).getId());
    }

    @Override
    public List<String> onQueryTokenReceived(final QueryToken token) {
        final List<String> buckets = new ArrayList<>();
        final Handler handler = new Handler(Looper.getMainLooper());
        buckets.add("people-database");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryToken = token;
                nextPage = 0;
                if (queryToken.getTokenString().length() > 1) {
                    viewModel.loadUserList(queryToken.getTokenString().substring(1, queryToken.getTokenString().length()).trim(), nextPage);
                }
            }
        }, 2);
        return buckets;
    }

    @Override
    public void onItemClick(int index, AlbumFile data) {
        if (selectedAlbumFiles != null && selectedAlbumFiles.size() > 0) {
            albumFiles.remove(index);
            selectedAlbumFiles.remove(data);
            mediaAdapter = new AlbumContentAdapter(this, selectedAlbumFiles);
            mediaAdapter.notifyDataSetChanged();
            commentEditor.getRvMorePhotos().setAdapter(mediaAdapter);
        }
        if (selectedAlbumFiles != null && selectedAlbumFiles.size() == 0) {
            commentEditor.getRvMorePhotos().setVisibility(View.GONE);
            commentEditor.getIvGif().setVisibility(View.VISIBLE);
            updateSendButton(false);
        }
    }

    /**
     * The request code is passed on as the position the picker opens at.
     */
    public void onPickMedia(int requestCode) {
        try {
            openMediaPicker(requestCode);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * selectedAlbumFiles becomes a new copy of files. Media hides the GIF button, because the two
     * are exclusive, and enables sending. The strip is made visible in both branches.
     */
    private void showSelectedMedia(ArrayList<AlbumFile> files) throws Exception {
        try {
            uploadType = new UploadMediaType(UploadType.CONTENT, UploadType.MEDIA_GALLERY, getString(StringIds.media));
            new ArrayList<>();
            selectedAlbumFiles = new ArrayList<>();
            if (files != null && files.size() > 0) {
                commentEditor.getIvGif().setVisibility(View.GONE);
                commentEditor.getIvSend().setVisibility(View.VISIBLE);
                updateSendButton(true);
                selectedAlbumFiles.addAll(files);
            } else {
                updateSendButton(false);
                commentEditor.getIvGif().setVisibility(View.VISIBLE);
            }
            mediaAdapter = new AlbumContentAdapter(this, selectedAlbumFiles);
            mediaAdapter.notifyDataSetChanged();
            commentEditor.getRvMorePhotos().setAdapter(mediaAdapter);
            commentEditor.getRvMorePhotos().setVisibility(View.VISIBLE);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onGiphySelected(final String url, final Media gifMediaApi) {
        giphySelection.setVisibility(View.GONE);
        commentEditor.getIvCamera().setVisibility(View.GONE);
        commentEditor.getIvSend().setVisibility(View.VISIBLE);
        updateSendButton(true);
        gifMedia = new GiphyMedia();
        gifMedia.setUrl(url);
        gifMedia.setId(gifMediaApi.getId());
        gifMedia.setUrl(gifMediaApi.getImages().getOriginal().getGifUrl());
        commentEditor.getGphSelectedMediaView().setVisibility(View.VISIBLE);
        commentEditor.getGphSelectedMediaView().bind(gifMedia, "parent_comment", 0, 0, this, true);
        commentEditor.getGphSelectedMediaView().setVisibility(View.VISIBLE);
        commentEditor.getRlGphSelected().setVisibility(View.VISIBLE);
    }

    @Override
    public void onGiphyCleared() {

    }

    @Override
    public void onUploadError() {
        LoadingDialog dialog = uploadProgressDialog;
        if (dialog != null)
            dialog.setCompleted(true);
    }

    @Override
    public void onGiphyAction(String key, int position, int index, View view) {

    }

    public void onAttachmentCleared() {

    }

    @Override
    public void onCancelled() {

    }

    public void onUploadStarted() {

    }

    /**
     * Shows the camera button again and drops the chosen GIF, so the next send carries none.
     */
    public void onGifRemoved() {
        commentEditor.getIvCamera().setVisibility(View.VISIBLE);
        gifMedia = null;
        commentEditor.getGphSelectedMediaView().setItemAvailble(false);
    }

    /**
     * One emission is either a like result (loading true), merged into the item at
     * selectedPosition, or a newly posted comment, inserted at index 0 and scrolled to. In both
     * cases the composer is reset: text, mentions, media, GIF and admin switch. The change is then
     * broadcast as event 28 with the wished flag.
     */
    private void observeNewComments() {
        observeLoadStateHelper();

        viewModel.getCommentUpdate().observe(getViewLifecycleOwner(), new Observer<Comment>() {
            @Override
            public void onChanged(Comment com) {
                try {
                    LocaleHelper.hideKeyboard(getActivity());
                    commentInput.setText("");
                    // Clearing the text alone would leave old mentions in place, and postComment
                    // would send them with the next comment.
                    commentInput.getMentionedUsers().clear();
                    if (canViewComment) {

                        clearError();

                        if (loading) {
                            Comment parent = comments.get(selectedPosition);
                            parent.setLiked(com.isLiked());
                            parent.setLikeCount(com.getLikeCount());
                            comments.set(selectedPosition, parent);
                            commentAdapter.notifyItemChanged(selectedPosition);
                        } else {
                            comments.add(0, com);
                            commentsRecycler.scrollToPosition(0);
                            commentAdapter.notifyDataSetChanged();
                        }

                        if (selectedAlbumFiles != null && selectedAlbumFiles.size() > 0) {
                            selectedAlbumFiles.clear();
                        }

                        if (albumFiles != null && albumFiles.size() > 0) {
                            albumFiles.clear();
                        }

                        if (commentEditor.getRvMorePhotos() != null) {
                            commentEditor.getRvMorePhotos().setVisibility(View.GONE);
                        }

                        commentEditor.getRlGphSelected().setVisibility(View.GONE);
                        commentEditor.getIvCamera().setVisibility(View.VISIBLE);
                        commentEditor.getIvGif().setVisibility(View.VISIBLE);
                        gifMedia = null;
                        commentEditor.getGphSelectedMediaView().setItemAvailble(false);
                        updateSendButton(false);
                        commentEditor.getSwitch_admin().setChecked(false);
                        sendCommentEditedIntent(28, com != null ? Boolean.valueOf(com.isWished()) : null);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * A like result (loading true) updates the reply at childPosition under selectedPosition and
     * redraws that row. Any other emission is only broadcast as event 28.
     */
    private void observeReplies() {
        observeLoadStateHelper();

        viewModel.getRepliesUpdate().observe(getViewLifecycleOwner(), new Observer<CommentReplies>() {
            @Override
            public void onChanged(CommentReplies replies) {
                try {
                    LocaleHelper.hideKeyboard(getActivity());
                    commentInput.setText("");
                    commentInput.getMentionedUsers().clear();
                    if (canViewComment) {

                        clearError();

                        if (loading) {
                            ArrayList<CommentReplies> replyComments = comments.get(selectedPosition).getReplies();
                            CommentReplies reply = replyComments.get(childPosition);
                            reply.setLiked(replies.isLiked());
                            reply.setLikeCount(replies.getLikeCount());
                            replyComments.set(childPosition, reply);
                            Comment parent = comments.get(selectedPosition);
                            parent.setReplies(replyComments);
                            comments.set(selectedPosition, parent);
                            commentAdapter.notifyItemChanged(selectedPosition);
                        } else {
                            sendCommentEditedIntent(28, replies != null ? Boolean.valueOf(replies.isWished()) : null);
                        }
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Pairs the results with batch 0's paths only when the counts match. Example: 3 paths and 3
     * results give 3 urls and ids in response order. The final setters replace whatever the add
     * calls built with exactly this response's lists, so with mismatched counts both lists become
     * empty.
     */
    private void applyUploadedUrls(List<SignedUrl> resultList) {
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<Integer> mediaIds = new ArrayList<>();
        if (uploadTypes.get(0).getPaths().size() == resultList.size()) {
            for (int i = 0; i < uploadTypes.get(0).getPaths().size(); i++) {
                uploadTypes.get(0).addSignedUrl(resultList.get(i).getSignedUrl());
                uploadTypes.get(0).addMediaId(resultList.get(i).getMediaId());
                urls.add(resultList.get(i).getSignedUrl());
                mediaIds.add(resultList.get(i).getMediaId());
            }
        }
        uploadTypes.get(0).setMediaIds(mediaIds);
        uploadTypes.get(0).setSignedUrls(urls);
    }

    /**
     * The secondary state drives the full-screen loader through dispatchLoadState.
     */
    private void observeLoadStateFlow() {
        viewModel.getSecondaryState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState2) {
                try {
                    dispatchLoadState(loadingState2);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * The primary load state drives the inline progress bar through handleState.
     * observeNewComments and observeReplies both call this helper.
     */
    private void observeLoadStateHelper() {
        viewModel.getLoadState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState2) {
                try {
                    handleState(loadingState2);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Receives the value of getCommentCount and shows it in the count view, but only when the last
     * action targeted a parent comment.
     */
    public final void observeLikeCounts() {
        viewModel.getCommentCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer likeCount) {
                try {
                    if (isParentComment) {
                        updateCountView(likeCount);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * With nextPage 0 (a new token) the people list is cleared; later pages are appended. The
     * results are wrapped with the current token and pushed to the editor's suggestions.
     */
    private void observePeople() {
        viewModel.getUserList().observe(getViewLifecycleOwner(), new Observer<List<UserData>>() {
            @Override
            public void onChanged(List<UserData> users) {
                try {
                    if (nextPage == 0) {
                        people.clear();
                    }
                    for (UserData data : users) {
                        Person person = new Person(data.getName(), data.getProfileImage(), data.getId(), data.getUserName());
                        people.add(person);
                    }
                    peopleAdapter = new SuggestionsResult(queryToken, people);
                    suggestionsReceiver.onReceiveSuggestionsResult(peopleAdapter, "people-database");
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * An empty translated text makes the original text the translation and hides the translate
     * control for that item. Otherwise the returned text is stored and shown. A reply result
     * always goes to the first reply of the comment at selectedPosition.
     */
    private void observeTranslations() {
        viewModel.getTranslation().observe(getViewLifecycleOwner(), new Observer<BaseModel<Translation>>() {
            @Override
            public void onChanged(BaseModel<Translation> translation) {
                if (isParentComment) {
                    if (translation.getData().getTranslatedText().equalsIgnoreCase("")) {
                        comments.get(selectedPosition).setShowTranslation(true);
                        comments.get(selectedPosition).setTranslatedText(comments.get(selectedPosition).getText());
                        comments.get(selectedPosition).buildTranslatedText(getActivity(), true);
                        comments.get(selectedPosition).setTranslateVisibility(View.GONE);
                    } else {
                        comments.get(selectedPosition).setShowTranslation(true);
                        comments.get(selectedPosition).setTranslatedText(translation.getData().getTranslatedText());
                        comments.get(selectedPosition).buildTranslatedText(getActivity(), true);
                    }
                    commentAdapter.notifyItemChanged(selectedPosition);
                } else {
                    if (translation.getData().getTranslatedText().equalsIgnoreCase("")) {
                        comments.get(selectedPosition).getReplies().get(0).setShowTranslation(true);
                        comments.get(selectedPosition).getReplies().get(0).setTranslatedText(comments.get(selectedPosition).getReplies().get(0).getText());
                        comments.get(selectedPosition).getReplies().get(0).buildTranslatedText(getActivity(), true);
                        comments.get(selectedPosition).getReplies().get(0).setTranslateVisibility(View.GONE);
                    } else {
                        comments.get(selectedPosition).getReplies().get(0).setShowTranslation(true);
                        comments.get(selectedPosition).getReplies().get(0).setTranslatedText(translation.getData().getTranslatedText());
                        comments.get(selectedPosition).getReplies().get(0).buildTranslatedText(getActivity(), true);
                    }
                    commentAdapter.notifyItemChanged(selectedPosition);
                }
            }
        });
    }

    /**
     * Merges one loaded page. Page 0 clears the list first, and expanded states are re-applied
     * from the id strings. With loadMore false the page is inserted from its end: [A,B,C] inserts
     * C, then B, then A at index 0, so it keeps its order ahead of the old items.
     */
    public final void observeComments() {
        viewModel.getComments().observe(getViewLifecycleOwner(), new Observer<List<Comment>>() {
            @Override
            public void onChanged(List<Comment> loadedComments) {
                try {
                    clearError();
                    refreshLayout.setRefreshing(false);
                    commentAdapter.resetLoadMore();

                    if (page == 0 && comments != null) {
                        comments.clear();
                    }

                    int scrollPosition = 0;
                    for (int i = 0; i < loadedComments.size(); i++) {
                        if ((expandedParentIds + ",").contains("," + loadedComments.get(i).getId() + ",")) {
                            loadedComments.get(i).setExpanded(true);
                        }
                        if (loadedComments.get(i).getReplies() != null && loadedComments.get(i).getReplies().size() > 0
                                && (expandedChildIds + ",").contains("," + loadedComments.get(i).getReplies().get(0).getId() + ",")) {
                            loadedComments.get(i).getReplies().get(0).setExpanded(true);
                        }
                        // Older pages go to the end, newer ones are prepended in reverse order
                        if (loadMore) {
                            comments.add(loadedComments.get(i));
                        } else {
                            comments.add(0, loadedComments.get(loadedComments.size() - 1 - i));
                        }

                        // i is the position in the loaded page. It equals the list index on a
                        // first page, where the list was cleared and the order is kept either way.
                        if (loadedComments.get(i).getId() == notificationCommentId) {
                            scrollPosition = i;
                        }
                    }

                    // The last item is the oldest and sits at the top of the reversed list;
                    // marking it makes the adapter show the load-more row there.
                    if (viewModel.hasMore()) {
                        Comment last = comments.get(comments.size() - 1);
                        last.setShowLoadMore(true);
                        comments.set(comments.size() - 1, last);
                    }
                    setCommentCountVisible(pageIndex > 0);
                    if (page == 0) {
                        try {
                            // On a first-page load the cached view holders are discarded, so rows
                            // are rebuilt for the new list instead of reused.
                            if (commentsRecycler != null && commentsRecycler.getRecycledViewPool() != null) {
                                commentsRecycler.getRecycledViewPool().clear();
                                commentsRecycler.setRecycledViewPool(new RecyclerView.RecycledViewPool());
                            }
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        int finalScrollPosition = scrollPosition;
                        commentsRecycler.postDelayed(() -> scrollTo(finalScrollPosition), 300);
                    }
                    commentAdapter.notifyDataSetChanged();
                    // paginating is cleared both on success and in the catch, so the bottom-edge
                    // listener can request again either way.
                    paginating = false;
                } catch (Exception e) {
                    paginating = false;
                    handleException(e);
                }
            }

            // Jumps to the notified comment once and then sets the id back to -1; later first-page
            // loads scroll to index 0, the bottom.
            public final void scrollTo(int scrollPosition) {
                if (notificationCommentId != -1) {
                    notificationCommentId = -1;
                    commentsRecycler.scrollToPosition(scrollPosition);
                } else {
                    commentsRecycler.scrollToPosition(0);
                }
            }
        });
    }

    /**
     * A non-zero status means the delete took effect. For a parent, the removed comment is kept in
     * deletedComment so the event 33 broadcast can still send it. For a reply, the parent's
     * replies are dropped and its reply count is taken from the response when it is present and at
     * least 0.
     */
    private void observeDeletedComments() {
        viewModel.getDeletedComment().observe(getViewLifecycleOwner(), new Observer<DeletedComment>() {
            @Override
            public void onChanged(DeletedComment deletedComment) {
                try {
                    if (isParentComment) {
                        if (deletedComment.getStatus() != 0) {
                            CommentFragment.this.deletedComment = new Comment();
                            CommentFragment.this.deletedComment = comments.get(selectedPosition);
                            comments.remove(selectedPosition);
                        }
                    } else {
                        if (deletedComment.getStatus() != 0) {
                            Comment reply = comments.get(selectedPosition);
                            reply.setReplies(null);
                            if (deletedComment.getCounts() != null && deletedComment.getCounts().getReplyCount() > -1)
                                reply.setReplyCount(deletedComment.getCounts().getReplyCount());
                            comments.set(selectedPosition, reply);
                        }
                    }
                    commentAdapter.notifyDataSetChanged();
                    if (comments.isEmpty()) {
                        // An empty list after the delete shows the view model's empty message in
                        // the error view.
                        showError(new MessageException(viewModel.buildEmptyMessage(), ErrorDisplayType.ERROR_VIEW));
                    }
                    if (isParentComment) {
                        sendCommentEditedIntent(33, deletedComment != null ? Boolean.valueOf(deletedComment.isWished()) : null);
                    } else {
                        sendCommentEditedIntent(34, deletedComment != null ? Boolean.valueOf(deletedComment.isWished()) : null);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Shows the success toast, copies the flagged state onto the parent or its first reply, and
     * broadcasts event 2.
     */
    private void observeFlaggedComment() {
        viewModel.getFlaggedComment().observe(getViewLifecycleOwner(), new Observer<Comment>() {
            @Override
            public void onChanged(Comment comment) {
                Toast.makeText(getActivity(), getContext().getResources().getString(StringIds.success_flag_comment), Toast.LENGTH_SHORT).show();
                if (isParentComment) {
                    comments.get(selectedPosition).setFlagged(comment.isFlagged());
                } else {
                    comments.get(selectedPosition).getReplies().get(0).setFlagged(comment.isFlagged());
                }

                try {
                    sendCommentEditedIntent(2, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops the refresh spinner and releases the pagination guard, so a failed load does not block
     * later ones.
     */
    private void observeErrors() {
        viewModel.getErrors().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable error) {
                refreshLayout.setRefreshing(false);
                paginating = false;
                showError(error);
            }
        });
    }

    /**
     * Zero shows the empty message and hides the count row. sendCommentEditedIntent parses this
     * text back into an integer, so it must stay a plain number.
     */
    public final void updateCountView(Integer commentCount) throws Exception {
        if (commentCount == 0) {
            showError(new SimpleMessageException(viewModel.buildEmptyMessage(), ErrorDisplayType.ERROR_VIEW));
            commentCountLayout.setVisibility(View.GONE);
        } else {
            commentCountLayout.setVisibility(View.VISIBLE);
        }
        commentCountView.setText(String.valueOf(commentCount));

    }

    /**
     * Shows or hides the inline bar; other states leave it as it is.
     */
    private void handleState(LoadingState2 state) throws Exception {
        switch (state) {
            case LOADING:
                showProgressAndDisplay();
                break;
            case LOADING_COMPLETED:
                hideProgress();
                break;
            default:
                break;
        }

    }

    /**
     * With content already on screen the full-screen loader is skipped when the refresh layout is
     * missing or is already spinning. Example: a pull-to-refresh over a filled list shows only the
     * spinner, while an empty list always gets the loader.
     */
    private void dispatchLoadState(LoadingState2 state) throws Exception {
        switch (state) {
            case LOADING:
                // A full-screen loader is shown only when there is nothing on screen or no pull-to-refresh running
                if (hasContent()) {
                    SwipeRefreshLayout layout = refreshLayout;
                    if (layout == null || layout.isRefreshing()) {
                        break;
                    }
                }
                showLoading();
                break;
            case LOADING_COMPLETED:
                hideLoading();
                break;
            default:
                break;
        }
    }

    /**
     * Applies changes broadcast by other screens, running the work and its completion on the main
     * thread. When commentEdited is set (an own send came just before) the list is left alone and
     * only the flag and isWished are updated. Intents marked with extra_from "comment" come from
     * this fragment and return early.
     */
    public final void handleIntent(final Intent intent) {
        final int[] scrollPosition = {0};

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                try {
                    if (!commentEdited) {
                        if (intent != null && intent.hasExtra("extra_from") && intent.getStringExtra("extra_from").equals("comment")) {
                            return;
                        }

                        // action_comment_edited carries a list; its first comment is rebuilt and
                        // replaces the local item with the same id, keeping the local replies. An
                        // empty list clears the local list.
                        if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("action_comment_edited")) {
                            ArrayList<Comment> mainComments = intent.getParcelableArrayListExtra("extra_comment_list");

                            if (intent.hasExtra("isWished"))
                                isWished = intent.getBooleanExtra("isWished", false);

                            if (mainComments != null && mainComments.size() > 0) {
                                Comment c = mainComments.get(0);
                                if (c != null) {
                                    c.prepare();
                                    c.buildText(getActivity(), true);
                                }

                                if (comments != null) {
                                    for (int i = 0; i < comments.size(); i++) {
                                        if (comments.get(i).getId() == c.getId()) {
                                            c.setReplies(comments.get(i).getReplies());
                                            comments.set(i, c);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                comments.clear();
                            }
                        } else {
                            // Reply updates carry the parent's id and, optionally, the updated
                            // parent. With one local item and no parent the list is cleared.
                            // Otherwise the matching item is replaced by the new parent, or
                            // removed when there is none or the event is 33.
                            int mainCommentId = intent.getIntExtra("extra_main_comment_id", -1);

                            Comment c = intent.getParcelableExtra("extra_main_comment");
                            if (c != null) {
                                c.prepare();
                                c.buildText(getActivity(), true);
                            }

                            if (comments != null && comments.size() == 1 && c == null) {
                                comments.clear();
                            } else if (comments != null) {
                                ArrayList<Comment> copyMainComment = new ArrayList<>();
                                copyMainComment = comments;
                                // If any Comment is null in the list, remove it.
                                for (int i = 0; i < comments.size(); i++) {
                                    if (comments.get(i) == null) {
                                        copyMainComment.remove(i);
                                    }
                                }
                                comments = copyMainComment;
                                for (int i = 0; i < comments.size(); i++) {

                                    //if item in the list is null, remove it
                                    if (comments.get(i) == null)
                                        comments.remove(i);

                                    if (comments.get(i) != null && comments.get(i).getId() == mainCommentId) {
                                        if (c != null && (!intent.hasExtra("action_comment_edited") || intent.getIntExtra("action_comment_edited", -1) != 33)) {
                                            scrollPosition[0] = i;
                                            comments.set(i, c);
                                            break;
                                        }
                                        comments.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    commentEdited = false;
                    if (intent != null && intent.hasExtra("isWished")) {
                        isWished = intent.getBooleanExtra("isWished", false);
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

                    public final void scrollTo(int[] positions) {
                        commentsRecycler.scrollToPosition(positions[0]);
                        try {
                            sendCommentEditedIntent(28, isWished);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The count is recomputed from the list size. The jump to the changed item
                        // is skipped during a like and for action_comment_edited. The delayed
                        // scrollTo also rebroadcasts event 28, which sets commentEdited again.
                        commentAdapter.notifyDataSetChanged();
                        try {
                            LocaleHelper.hideKeyboard(getActivity());
                            updateCountView(comments.size());

                            if (!loading && !intent.getAction().equalsIgnoreCase("action_comment_edited")) {
                                commentsRecycler.postDelayed(() -> scrollTo(scrollPosition), 300);
                            }
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleException(e);
                    }
                });
    }

    /**
     * The switch always starts unchecked. The comment-as-admin row and its divider are shown only
     * to admins.
     */
    private void updateAdminSwitch(Boolean isAdmin) {
        if (isAdmin) {
            commentEditor.getSwitch_admin().setChecked(false);
            commentEditor.getRel_comment_as_admin().setVisibility(View.VISIBLE);
            commentEditor.getView_divider_admin().setVisibility(View.VISIBLE);
        } else {
            commentEditor.getSwitch_admin().setChecked(false);
            commentEditor.getRel_comment_as_admin().setVisibility(View.GONE);
            commentEditor.getView_divider_admin().setVisibility(View.GONE);
        }
    }

    /**
     * When the feed belongs to another user, the input hint becomes the wish text followed by that
     * user's formatted name. Otherwise the layout's hint stays.
     */
    public final void updateHint() {
        if (user != null && user.getId() != NewPreferenceHelper.getCurrentUserId()) {
            String reply = getContext().getResources().getString(StringIds.wish);
            String name = LocaleHelper.formatName(user.getName());
            String spaceText = reply + " " + name;
            commentInput.setHint(spaceText);
        }
    }

    /**
     * commentEdited is set before sending so handleIntent skips the echo; extra_from "comment"
     * marks it too. Event 33 sends the deleted parent, because it is no longer in comments; every
     * other event sends the item at selectedPosition. The count is parsed from the count view's
     * text.
     */
    private void sendCommentEditedIntent(int commentEvent, Boolean isWished) throws Exception {
        commentEdited = true;
        Intent intent = new Intent("action_comment_edited");
        intent.putExtra("extra_comment_count", Integer.valueOf(commentCountView.getText().toString()));
        intent.putParcelableArrayListExtra("extra_comment_list", comments);

        intent.putExtra("extra_content_id", contentId);
        intent.putExtra("action_comment_edited", commentEvent);
        intent.putExtra("extra_from", "comment");
        if (isWished != null) {
            intent.putExtra("isWished", isWished);
        }
        if (commentEvent == 33) {
            intent.putExtra("extra_main_comment", deletedComment);
        } else {
            intent.putExtra("extra_main_comment", comments.get(selectedPosition));
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Opens the reply screen with this fragment's permissions, content and parent comment.
     * comment_title is written twice, and the Bundle keeps the second value, commentTitle.
     */
    public final void openNestedComments(int commentId, int replyId, String postText, String
            navigatedFrom, String commentText, Comment c) {

        try {
            LocaleHelper.hideKeyboard(getActivity());
            Bundle args = new Bundle();
            args.putInt("content_id", contentId);
            args.putInt("comment_id", commentId);
            args.putInt("reply_id", replyId);
            args.putString("comment_title", postText);
            args.putBoolean("extra_can_comment", canComment);
            args.putBoolean("extra_can_like", canLike);
            args.putBoolean("extra_can_view_comment", canViewComment);
            args.putString("navigated_from", navigatedFrom);
            args.putString("comment_text", commentText);
            args.putString("comment_title", commentTitle);
            args.putString("posted_user_image", postedUserImage);
            args.putString("posted_user_name", postedUserName);
            args.putInt("CONTENT_TYPE", contentType);
            args.putParcelable("extra_content", content);
            args.putParcelable("extra_social_feed", socialFeedData);
            args.putParcelable("extra_main_comment", c);
            NestedCommentsActivity.start(getActivity(), args);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public final void setCommentCountVisible(boolean hasMoreResults) {
        if (hasMoreResults) {
            seeMoreBottom.setVisibility(View.GONE);
        } else {
            seeMoreBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Same one-shot rule as scrollTo in observeComments: the notified comment the first time,
     * index 0 afterwards.
     */
    public final void scrollToCommentPosition(int finalScrollPosition) {
        if (notificationCommentId != -1) {
            notificationCommentId = -1;
            commentsRecycler.scrollToPosition(finalScrollPosition);
        } else {
            commentsRecycler.scrollToPosition(0);
        }
    }

    /**
     * The inline bar stays hidden while a like is in flight or the refresh spinner is showing, so
     * those actions do not show a second indicator.
     */
    private void showProgressAndDisplay() {
        try {
            if (!loading && refreshLayout != null && !refreshLayout.isRefreshing()) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Gives each picked file upload state 1 to n in list order, e.g. three files get 1, 2 and 3.
     */
    private void uploadMediaTypesAction() {

        for (int i = 0; i < albumFiles.size(); i++) {
            albumFiles.get(i).setUploadState(i + 1);
            albumFiles.set(i, albumFiles.get(i));
        }

    }

    /**
     * Rebuilds batch 0 from the picked files. Paths containing "http" are left out, so only local
     * files are uploaded. When none remain, no batch is added and no upload starts.
     */
    private void uploadMediaTypesInternal() throws Exception {
        if (uploadTypes != null)
            uploadTypes.clear();

        UploadMediaType uploadMediaType = new UploadMediaType(UploadType.CONTENTCOMMENT, getString(StringIds.media));
        ArrayList<String> postFiles = new ArrayList<>();

        if (albumFiles != null) {
            for (int i = 0; i < albumFiles.size(); i++) {
                if (!albumFiles.get(i).getPath().contains("http"))
                    postFiles.add(albumFiles.get(i).getPath());
            }
        }

        if (uploadTypes != null && !postFiles.isEmpty()) {

            try {
                uploadMediaType.setFilePaths(postFiles);
                uploadTypes.add(uploadMediaType);
                if (uploadTypes != null) {
                    try {
                        uploadMedia(0, UploadType.CONTENTCOMMENT.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                Utilities.Log(ex);
            }
        }
    }

    /**
     * Code 35 selects the parent's id and like state, any other code its first reply's. The
     * milestone type is always 35, and commenting and viewing are turned off for the opened likes
     * screen.
     */
    public void openCommentsAndLikes(int pageNumber, int position) {
        try {
            Bundle args = new Bundle();
            args.putInt("argument_id", contentId);
            args.putInt("comment_id", pageNumber == 35 ?
                    comments.get(position).getId() : comments.get(position).getReplies().get(0).getId());
            args.putString("navigated_from", pageNumber == 35 ? "parent_comment" : "child_comment");
            args.putInt("extra_milestone_type", 35);
            args.putBoolean("extra_is_liked", pageNumber == 35 ?
                    comments.get(position).isLiked() : comments.get(position).getReplies().get(0).isLiked());
            args.putParcelable("extra_content", null);
            args.putInt("extra_id", contentId);
            args.putBoolean("extra_is_for_comment", false);
            args.putBoolean("extra_can_comment", false);
            args.putBoolean("extra_can_like", canLike);
            args.putBoolean("extra_can_view_comment", false);
            args.putString("extra_from", RecognitionCommentsAndLikesActivity.ContentSource.CONTENT.name());
            args.putInt("CONTENT_TYPE", contentType);
            args.putString("extra_label", getContext().getResources().getString(StringIds.people_who_reacted));

            RecognitionCommentsAndLikesActivity.start(getActivity(), args);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Sets loading to false so the result is handled as a new comment. Blank text is sent as null,
     * which allows GIF- or media-only comments. Mentions are keyed by user id, so a user mentioned
     * twice is sent once with position 0, the last entry kept.
     */
    private void postComment(ArrayList<Integer> mediaIds) {
        loading = false;
        CommentRequest request = new CommentRequest();
        request.setPostAsAdmin(commentEditor.getSwitch_admin().isChecked());
        GiphyMedia giphy = gifMedia;
        if (giphy != null) {
            request.setGiphy(giphy);
        }
        if (commentInput.getRawText().trim().equalsIgnoreCase("")) {
            request.setComment(null);
        } else {
            request.setComment(commentInput.getRawText().trim());
        }
        if (mediaIds != null && mediaIds.size() > 0) {
            request.setMediaIds(mediaIds);
        }
        if (commentInput.getMentionedUsers() != null && !commentInput.getMentionedUsers().isEmpty()) {
            // Keep one entry per mentioned user
            HashMap<Object, MentionedUser> map = new HashMap<>();
            for (MentionedUser mentionedUser : commentInput.getMentionedUsers()) {
                mentionedUser.setPosition(0);
                map.put(mentionedUser.getUserId(), mentionedUser);
            }
            request.setMentionedUsers(new ArrayList<>(map.values()));
        }
        viewModel.handlePostComment(contentId, request);
    }

    /**
     * replyIndex 0 or more checks that reply's author, -1 checks the parent's. The author gets
     * delete and edit, anyone else flag. The ids are MenuOption ordinals, which onSortChanged
     * compares against.
     */
    private void showCommentMenu(Comment comment, int replyIndex) throws Exception {
        try {
            ArrayList<Sort> menus = new ArrayList<>();
            if ((replyIndex >= 0 ? comment.getReplies().get(replyIndex).getUser().getId()
                    : comment.getUser().getId()) == NewPreferenceHelper.getUserId(getContext())) {
                Sort deleteOption = new Sort();
                deleteOption.setId(SocialFeedView.MenuOption.DELETE.ordinal());
                deleteOption.setTitle(getResources().getString(StringIds.delete));
                deleteOption.setIcon(DrawableRes.ic_delete_post);
                Sort editOption = new Sort();
                editOption.setId(SocialFeedView.MenuOption.EDIT.ordinal());
                editOption.setTitle(getResources().getString(StringIds.edit));
                editOption.setIcon(DrawableRes.ic_edit_post);
                menus.add(deleteOption);
                menus.add(editOption);
            } else {
                Sort flagOption = new Sort();
                flagOption.setId(SocialFeedView.MenuOption.FLAG.ordinal());
                flagOption.setTitle(getResources().getString(StringIds.flag_comment));
                flagOption.setIcon(DrawableRes.ic_flag_grey);
                menus.add(flagOption);
            }
            SortOptionsSheet sheet = SortOptionsSheet.newInstance(menus);
            sheet.show(getActivity().getSupportFragmentManager(), "Menus");
            sheet.setCallback(this);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSortChanged(final Sort sort, final int position) {
        editRequested = false;
        if (sort.getId() == SocialFeedView.MenuOption.EDIT.ordinal()) {
            if (canComment) {
                editRequested = true;
                Bundle bundle = new Bundle();
                bundle.putInt("content_id", contentId);
                bundle.putParcelable("parent_comment", comments.get(selectedPosition));
                if (isParentComment) {
                    bundle.putString("navigated_from", "parent_comment");
                } else {
                    bundle.putString("navigated_from", "child_comment");
                    bundle.putParcelable("child_comment", comments.get(selectedPosition).getReplies().get(0));
                }
                bundle.putInt("CONTENT_TYPE", contentType);
                LocaleHelper.hideKeyboard(getActivity());
                EditCommentDialog dialog = EditCommentDialog.newInstance(bundle);
                dialog.show(getActivity().getSupportFragmentManager(), EditCommentDialog.class.getName());
            } else
                Toast.makeText(getActivity(), getActivity().getString(StringIds.editing_has_disable), Toast.LENGTH_SHORT).show();
        } else if (sort.getId() == SocialFeedView.MenuOption.DELETE.ordinal()) {
            new ConfirmDialog(getActivity(), getContext().getResources().getString(StringIds.delete),
                    isParentComment ? getContext().getString(StringIds.want_to_delete_comment) :
                            getContext().getString(StringIds.delete_reply), this).show();

        } else if (sort.getId() == SocialFeedView.MenuOption.FLAG.ordinal()) {
            boolean parentFlagged = true;
            if (isParentComment) {
                parentFlagged = comments.get(selectedPosition).isFlagged();
            } else {
                parentFlagged = comments.get(selectedPosition).getReplies().get(0).isFlagged();
            }
            if (!parentFlagged) {
                FlagDialog flagDialog = FlagDialog.newInstance(FlagType.COMMENT);
                flagDialog.show(getActivity().getSupportFragmentManager(), FlagDialog.class.getName());
                flagDialog.setListener(this::onFlagSubmitted);
            } else
                Toast.makeText(getActivity(), getActivity().getString(StringIds.comment_already_flagged), Toast.LENGTH_SHORT).show();
        }
    }

    /** Both confirmation callbacks have an empty cancel; declining a delete changes nothing. */
    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        if (isParentComment) {
            viewModel.handleDeleteComment(comments.get(selectedPosition).getId());
        } else {
            viewModel.handleDeleteReplies(comments.get(selectedPosition).getId(), comments.get(selectedPosition).getReplies().get(0).getId());
        }
    }

    @Override
    public void onFlagSubmitted(final String reason) throws Exception {
        try {
            if (isParentComment) {
                viewModel.handleFlagComment(comments.get(selectedPosition).getId(), reason, 2);
            } else {
                viewModel.handleFlagComment(comments.get(selectedPosition).getReplies().get(0).getId(), reason, 4);
            }

        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Pairs each kind with a fixed code, 1 and 2. allKinds returns a new array in declaration
     * order on each call.
     */
    public enum MilestoneKind {
        Recognition(1),
        MILESTONE(2);

        public int code;

        MilestoneKind(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static MilestoneKind[] allKinds() {
            return new MilestoneKind[]{
                    Recognition, MILESTONE
            };
        }
    }

    @Override
    public void onLoadMoreState(final int position, final boolean newState) {
        selectedPosition = position;
        isParentComment = !newState;

        if (newState) {
            Log.e("tvCommentChild", "tvCommentChild clicked");
            // Reply translation is showing: switch back to the original text
            if (comments.get(position).getReplies().get(0).isShowingTranslation()) {
                BaseModel<Translation> translation = new BaseModel<>();
                comments.get(position).getReplies().get(0).setShowTranslation(false);

                commentAdapter.notifyItemChanged(selectedPosition);
            }
            // No translation loaded yet: request it when online
            else if (TextUtils.isEmpty(comments.get(position).getReplies().get(0).getTranslatedText())) {
                if (!LocaleHelper.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), getContext().getResources().getString(StringIds.connection_issue), Toast.LENGTH_SHORT).show();
                } else if (!comments.get(position).getReplies().get(0).isTranslationRequested()) {
                    viewModel.translateComment(contentId, comments.get(position).getReplies().get(0).getId());
                }
            }
            // Translation already loaded: show it
            else {
                BaseModel<Translation> translation = new BaseModel<>();
                comments.get(position).getReplies().get(0).setShowTranslation(true);
                commentAdapter.notifyItemChanged(selectedPosition);
            }
        } else {
            Log.e("expCommentTextView", "expCommentTextView clicked");
            // Comment translation is showing: switch back to the original text
            if (comments.get(position).isShowingTranslation()) {
                BaseModel<Translation> translation = new BaseModel<>();
                comments.get(position).setShowTranslation(false);
                commentAdapter.notifyItemChanged(selectedPosition);
            }
            // No translation loaded yet: request it when online
            else if (TextUtils.isEmpty(comments.get(position).getTranslatedText())) {
                if (!LocaleHelper.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), getContext().getResources().getString(StringIds.connection_issue), Toast.LENGTH_SHORT).show();
                } else if (!comments.get(position).isTranslationRequested()) {
                    viewModel.translateComment(contentId, comments.get(position).getId());
                }
            }
            // Translation already loaded: show it
            else {
                BaseModel<Translation> translation = new BaseModel<>();
                comments.get(position).setShowTranslation(true);
                commentAdapter.notifyItemChanged(selectedPosition);
            }
        }
    }

    @Override
    public void onExtraAction(int position, final String key, View view) {
        LocaleHelper.hideKeyboard(getActivity());
        if (key.equalsIgnoreCase("onGiphyChildComment")) {
            isParentComment = false;
            DragToDismissGiphyActivity.launch(getActivity(), comments.get(position).getReplies().get(0).getGiphy().getUrl(),
                    position, view);
        } else if (key.equalsIgnoreCase("onGiphyParentComment")) {
            isParentComment = true;
            DragToDismissGiphyActivity.launch(getActivity(), comments.get(position).getGiphy().getUrl(),
                    position, view);
        }
    }

    @Override
    public void onDestroyView() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onRetry() {
        onRefresh();
    }
}
