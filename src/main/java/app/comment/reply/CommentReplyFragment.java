/*
 * Shows one comment with its thread of replies, and lets the user reply, edit, like, delete, flag
 * or translate, and attach picked media or a GIF. initViews binds the views, registers a local
 * broadcast receiver for edits made elsewhere, attaches the CommentViewModel observers and
 * requests page 0; those observers fill the replies list shared with NestedCommentAdapter and
 * rebind mainComment. With files picked, sending runs through uploadSelectedMedia, uploadMedia,
 * applyUploadedMedia and the upload dialog into onUploadCompleted and submitComment; otherwise it
 * calls submitComment directly. isParentComment and replyPosition pick the target of later async
 * results, and broadcastReplyUpdate reports changes to other screens.
 */
package app.comment.reply;

import app.base.BaseFragment2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.giphy.sdk.core.models.Media;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity;
import com.cybenex.content.adminOption.AlbumContentAdapter;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.CommentReplies;
import com.cybenex.content.new_models.DeletedComment;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.customview.UserProfileImageView;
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
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.models.Translation;
import com.cybenex.socialfeed.tokenization.QueryToken;
import com.cybenex.socialfeed.view.GiphyMediaView;
import com.cybenex.socialfeed.view.SocialFeedView;
import com.cybenex.socialfeed.view.TranslatedReadMoreTextView;
import com.cybenex.util.Utilities;

import app.comments.ActivityViewModelFactory;
import app.comments.CommentViewModel;
import app.comment.FlagDialog;
import app.comment.LoadingDialog;
import app.dialogs.ConfirmDialog;
import app.dialogs.DeleteCommentListener;
import disposables.DisposableRegistry;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.filter.EditCommentDialog;
import app.helpers.AppHelper;
import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import suggestions.SuggestionsListBuilder;
import app.listeners.CommentClickListener;
import app.listeners.CommentViewListener;
import app.listeners.ExpandCallback;
import app.listeners.MediaCallback;
import vf.SignedUrlRequest;
import pi.SignedUrl;
import app.mediapicker.MediaPicker;
import app.readmore.ReadMoreListener;
import app.recognition.CommentMediaAdapter;
import app.scroll.ItemSelectionListener;
import mention.SuggestionsResultListener;
import suggestions.SuggestionsResult;
import theme.ThemeUtils;
import mentions.QueryTokenReceiver;
import flags.FlagType;
import media.UploadType;
import app.upload.ApiService;
import app.upload.LoadingState2;
import app.utils.ContentDateKeys;
import locale.LocaleHelper;
import callbacks.SortListener;
import ui.support.DebouncedClickListener;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import com.giphy.sdk.ui.Giphy;
import giphy.GiphyListener;

/**
 * The fragment passes itself as the listener to the adapter, sort sheet, flag, confirm and upload
 * dialogs, the mention editor and the GIF picker. Callbacks therefore all land here and dispatch
 * on the clicked view or on an action string. Most of them depend on replyPosition and
 * isParentComment, which earlier callbacks set.
 */
public class CommentReplyFragment extends BaseFragment2<CommentViewModel> implements View.OnClickListener, ItemSelectionListener, QueryTokenReceiver,
        SortListener, SwipeRefreshLayout.OnRefreshListener, CommentViewListener, AlbumContentAdapter.AlbumItemListener, FlagDialog.Listener, ExpandCallback, MediaCallback, MediaUploadItemView.OnMediaItemListener, DeleteCommentListener, ReadMoreListener, CommentClickListener, GiphyListener {
    /**
     * Looked up in initViews. Its raw text and its mentioned users become the request body in
     * submitComment, and its text also decides whether send is enabled.
     */
    public RichEditText commentEditor;
    public SuggestionsResult peopleSuggestionsBuilder;
    public SuggestionsResultListener suggestionsReceiver;
    public NestedCommentAdapter replyAdapter;
    /**
     * The same list instance is handed to replyAdapter through init and setReplies. It must be
     * changed in place and followed by a notify call; replacing the field would leave the adapter
     * drawing the old list. replyPosition indexes into it.
     */
    public ArrayList<CommentReplies> replies;
    public TextView commentedUserTitle, commentedUserNameText;
    public TextView likeCountText, commentTimeText, replyCountText;
    public TextView replyHeaderText;
    public RecyclerView commentsRecycler;
    public ImageView menuButton, likeIcon;
    public RecyclerView mediaRecycler;
    /**
     * True when the next menu, delete, flag or translation result belongs to mainComment; false
     * when it belongs to replies[replyPosition]. Every entry point that opens one of those flows
     * sets it first.
     */
    public Boolean isParentComment = true;
    public TextView replyButton, likeButton, seeMoreBottomButton;
    public TextView seeMoreTopButton, editedLabel;
    public LinearLayout replyLayout, likeLayout;
    public RelativeLayout chatLayout;
    public LinearLayout likeCountLayout, replyCountLayout;
    public RelativeLayout mainLayout;
    public RelativeLayout attachmentLayout;
    public RichEditorCommentReplyView richEditorView;
    public ListView suggestionsList;
    public List<Person> people;
    /**
     * mainComment becomes null once the parent comment is deleted. Before that happens,
     * deletedComment keeps the last instance so that broadcastReplyUpdate can still send it with
     * code 33.
     */
    public Comment mainComment, deletedComment;
    /**
     * Page of the mention-user search. It is separate from page, which pages the replies. A new
     * query token resets it to 0, and scrolling the suggestion list to its end increments it.
     */
    public int pageIndex = 0;
    public int mainCommentId;
    /**
     * replyId starts as the reply to mark from the arguments. broadcastReplyUpdate, the like-count
     * action and the flag menu overwrite it, and edits and flags send whatever value it holds at
     * that moment.
     */
    public int replyId, notificationReplyId, notificationPageNumber;
    public NestedScrollView scrollView;
    public ProgressBar loadingBar;
    public SwipeRefreshLayout swipeRefresh;
    public boolean canComment, canLike, canViewComment;
    public UserData user;
    /**
     * Latest mention token from the editor. The delayed search and the suggestion paging both read
     * its token string, and observeUsers pairs it with the returned people.
     */
    public QueryToken currentQuery;

    public GiphySelectionView giphySelectionView;
    public GiphyMediaView giphyMediaView;
    /**
     * GIF attached to the next reply. A non-null value counts as content for setSendEnabled and is
     * sent by submitComment. It is cleared by the camera button, the delete-GIF button,
     * onGiphyCleared and a posted reply.
     */
    public GiphyMedia selectedGiphy;
    public CommentMediaAdapter commentMediaAdapter;
    public AlbumContentAdapter albumContentAdapter;
    public UploadMediaType uploadTypeGallery;
    /**
     * Copy of albumFiles that backs the AlbumContentAdapter preview strip. onItemClick removes the
     * tapped file from both lists so that they stay in step.
     */
    public ArrayList<AlbumFile> selectedAlbumFiles;
    public int contentId;
    public TranslatedReadMoreTextView commentText;
    public View rootView;
    /**
     * Set when the user drags the suggestion list, and cleared once the next user page is
     * requested, so each drag that reaches the end asks for at most one more page.
     */
    public boolean userScrolling;
    /**
     * Index in replies of the reply the user last acted on. Like, translation, delete and flag
     * results arrive later and are applied at this index.
     */
    public int replyPosition;
    /**
     * True while a like on a reply is in flight. observeReplyAdded reads it to treat the next
     * replies update as a like result: only the like fields are copied and the composer is left
     * alone.
     */
    public boolean pendingLike = false;
    /**
     * Starts true and is set false by the first bindMainComment(false), so the navigation-specific
     * editor setup runs once. showSoftKeyboard also uses it to choose between toggling the
     * keyboard and showing it.
     */
    public boolean shouldShowKeyboard = true;
    public String navigatedFrom, postedUserImage, draftText;
    public String postedUserName = "";
    /**
     * commentCount is taken from mainComment on each page load. A parent delete replaces it with
     * the id field of the deleted model. It is sent as extra_comment_count in each broadcast.
     */
    public int fromSource, commentCount;
    /**
     * When true, observeComments inserts each loaded reply at index 0; when false, it appends. The
     * see-more buttons set it true.
     */
    public boolean canLoadMore = true;
    /**
     * Reply page to load next. Page 0 makes observeComments clear the list first; see-more clicks
     * and reaching the bottom of the scroll view increment it only while viewModel.hasMore() is
     * true.
     */
    public int page = 0;
    /**
     * Comma-joined ids of replies the user expanded, for example "" then ",12" then ",12,40".
     * Reloaded replies whose id appears in it are expanded again.
     */
    public String mentionedUserIds = "";
    /**
     * Files chosen in the picker. They are passed back to the picker as the current selection.
     * When the list is non-empty, send takes the upload path instead of posting at once.
     */
    public ArrayList<AlbumFile> albumFiles = new ArrayList<>();
    /**
     * uploadSelectedMedia clears it and adds at most one entry. That entry then holds the file
     * names, signed URLs and media ids that the upload dialog and onUploadCompleted read.
     */
    public ArrayList<UploadMediaType> uploadTypes = new ArrayList<>();

    public int contentType;
    public ActionCallback commentCallback = new ActionCallback() {
    };
    public ActionCallback replyCallback = new ActionCallback() {
    };
    /**
     * Media ids collected from uploadTypes once the upload finishes, and passed to submitComment.
     */
    public ArrayList<Integer> uploadedMediaIds = new ArrayList<>();
    public UserProfileImageView userProfileImage;

    // Applies edits made to the main comment or to a reply from another screen.
    public BroadcastReceiver commentEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A one-element array so the index written inside the Action can be read afterwards in
            // onComplete. A captured local variable could not be reassigned there.
            final int[] childIndex = new int[1];
            // Empty when the intent is null. onComplete's TextUtils.isEmpty check then skips the
            // view work, and it does the same when getAction() returns null.
            final String action = intent != null ? intent.getAction() : "";
            // The model updates run on the main thread, where the adapter reads them. View updates
            // wait for onComplete.
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        // broadcastReplyUpdate leaves isBroadcastHandling true after sending.
                        // While it is true, this broadcast's data is skipped; the flag is reset
                        // below either way, so the following broadcast is applied.
                        if (!isBroadcastHandling) {
                            if (intent != null && intent.getAction() != null) {
                                if (intent.getAction().equalsIgnoreCase("action_comment_edited")) {
                                    ArrayList<Comment> comments = intent.getParcelableArrayListExtra("extra_comment_list");
                                    // Only the first comment in the list is used, and an empty or
                                    // missing list changes nothing.
                                    if (comments != null && comments.size() > 0) {
                                        Comment comment = comments.get(0);
                                        // The spannable is built here, before onComplete calls
                                        // bindMainComment, because bindTranslatedText reads it.
                                        comment.buildText(requireActivity(), true);
                                        mainComment = comment;
                                    }
                                } else if (intent.getAction().equalsIgnoreCase("action_comment_reply_edited")) {
                                    CommentReplies editedReply = (CommentReplies) intent.getParcelableExtra("extra_child_comment");
                                    if (editedReply != null) {
                                        editedReply.buildText(requireActivity(), true);
                                        // Defaults to -1 when the extra is absent. The parent
                                        // comment sent with the edit also replaces mainComment, so
                                        // its reply count and preview stay in step with the edited
                                        // reply.
                                        int index = intent.getIntExtra("child_comment_index", -1);
                                        mainComment = (Comment) intent.getParcelableExtra("extra_main_comment");
                                        childIndex[0] = index;
                                        if (replies != null && replies.size() > index) {
                                            replies.set(childIndex[0], editedReply);
                                        }
                                    }
                                }
                            }
                        }
                        isBroadcastHandling = false;
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable disposable) {
                }

                @Override
                public void onComplete() {
                    // Any edit made on another screen ends this screen's edit mode, so the next
                    // send posts a new reply.
                    isEditing = Boolean.FALSE;
                    try {
                        // Keyboard hiding and rebinding only run when the intent had an action.
                        if (!TextUtils.isEmpty(action)) {
                            LocaleHelper.hideKeyboard(requireActivity());
                            if (intent.getAction().equalsIgnoreCase("action_comment_edited")) {
                                // fromUpdate is true, so the one-time navigation setup in
                                // bindMainComment does not run again.
                                bindMainComment(true);
                            } else if (intent.getAction().equalsIgnoreCase("action_comment_reply_edited") && childIndex[0] > -1) {
                                // Only refreshes when an index of 0 or more was received. The
                                // whole list is notified because the replaced row was written
                                // without a position notify.
                                replyAdapter.notifyDataSetChanged();
                            }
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
    };

    /**
     * Packs every argument under the keys that onCreate reads back, so a renamed key has to change
     * in both places. The notificationCommentId parameter is stored under "notification_reply_id",
     * and the draft text under "comment_text".
     */
    public static CommentReplyFragment newInstance(int commentId, int contentId, int replyId, String title, boolean canComment, boolean canViewComment, boolean canLike, UserData user, int fromSource, String navigatedFrom, String draftText, int contentType, String postedUserImage, String postedUserName, int notificationCommentId, int notificationPageNumber, Comment comment) {
        CommentReplyFragment commentReplyFragment = new CommentReplyFragment();
        Bundle args = new Bundle();
        args.putInt("comment_id", commentId);
        args.putInt("content_id", contentId);
        args.putInt("reply_id", replyId);
        args.putInt("notification_reply_id", notificationCommentId);
        args.putInt("page_number", notificationPageNumber);
        args.putString("comment_title", title);
        args.putBoolean("extra_can_comment", canComment);
        args.putBoolean("extra_can_like", canLike);
        args.putBoolean("extra_can_view_comment", canViewComment);
        args.putParcelable("extra_user", user);
        args.putParcelable("extra_main_comment", comment);
        args.putInt("extra_from", fromSource);
        args.putString("navigated_from", navigatedFrom);
        args.putString("comment_text", draftText);
        args.putInt("CONTENT_TYPE", contentType);
        args.putString("posted_user_image", postedUserImage);
        args.putString("posted_user_name", postedUserName);
        commentReplyFragment.setArguments(args);
        return commentReplyFragment;
    }

    /**
     * True once at least one reply is loaded. onViewStateChanged uses it to skip the full-screen
     * loader while replies are already visible.
     */
    @Override
    public boolean hasContent() {
        boolean hasContent;

        try {
            hasContent = this.replies != null && !this.replies.isEmpty();
        } catch (Exception e) {
            hasContent = false;
            handleException(e);
        }

        return hasContent;
    }

    public void onTopReached() {
        Log.e("onTopReached", "onTopReached");
    }

    public void onBottomReached() {
        Log.e("onBottomReached", "onBottomReached");
    }

    @Override
    public void onLoadFinished() {
    }

    /**
     * Brings back the camera button and drops the selection. Send enablement is not recalculated
     * here.
     */
    @Override
    public void onGiphyCleared() {
        richEditorView.getIvCamera().setVisibility(View.VISIBLE);
        selectedGiphy = null;
        richEditorView.getGphSelectedMediaView().setItemAvailble(false);
    }

    /**
     * Builds the selected GIF from the original GIF URL and hides the camera button while a GIF is
     * attached. Passing FALSE to setSendEnabled makes it recompute, and because selectedGiphy is
     * now set, send ends up enabled.
     */
    @Override
    public void onGiphySelected(String type, Media media) {
        giphySelectionView.setVisibility(View.GONE);
        richEditorView.getIvCamera().setVisibility(View.GONE);
        richEditorView.getRlGphSelected().setVisibility(View.VISIBLE);
        selectedGiphy = new GiphyMedia();
        selectedGiphy.setType(type);
        selectedGiphy.setId(media.getId());
        selectedGiphy.setUrl(media.getImages().getOriginal().getGifUrl());
        richEditorView.getGphSelectedMediaView().setVisibility(View.VISIBLE);
        // The source tag "action_comment_edited" is what onGiphyAction checks to open
        // selectedGiphy instead of the main comment's GIF.
        richEditorView.getGphSelectedMediaView().bind(selectedGiphy, "action_comment_edited", 0, 0, this, true);
        setSendEnabled(Boolean.FALSE);
    }

    /**
     * Two kinds with codes 1 and 2. all() lists both in declaration order.
     */
    public enum MilestoneType {
        Recognition(1), MILESTONE(2);
        public int code;

        MilestoneType(int code) {
            this.code = code;
        }

        public static MilestoneType[] all() {
            return new MilestoneType[]{Recognition, MILESTONE};
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * True when the next send should update an existing reply (handleUpdateReplies with replyId)
     * rather than post a new one. Cleared after each result and by the reply actions.
     */
    public Boolean isEditing = false;

    /**
     * Copies the arguments into fields before any view exists. Missing booleans default to true,
     * missing ints to 0 and missing strings to null; requireArguments throws if no Bundle was set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainCommentId = requireArguments().getInt("comment_id");
        contentId = requireArguments().getInt("content_id");
        replyId = requireArguments().getInt("reply_id");
        notificationReplyId = requireArguments().getInt("notification_reply_id");
        notificationPageNumber = requireArguments().getInt("page_number");
        canComment = requireArguments().getBoolean("extra_can_comment", true);
        canLike = requireArguments().getBoolean("extra_can_like", true);
        canViewComment = requireArguments().getBoolean("extra_can_view_comment", true);
        user = requireArguments().getParcelable("extra_user");
        mainComment = requireArguments().getParcelable("extra_main_comment");
        fromSource = requireArguments().getInt("extra_from");
        navigatedFrom = requireArguments().getString("navigated_from");
        postedUserImage = requireArguments().getString("posted_user_image");
        postedUserName = requireArguments().getString("posted_user_name");
        draftText = requireArguments().getString("comment_text");
        contentType = requireArguments().getInt("CONTENT_TYPE");
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Builds the CommentViewModel factory from the hosting activity and its Application.
        return new ActivityViewModelFactory(requireActivity().getApplication(), requireActivity());
    }

    @Override
    public Class<CommentViewModel> getViewModelClass() {
        return CommentViewModel.class;
    }


    public LocalBroadcastManager localBroadcastManager;

    /**
     * Locale preferences are applied before initViews so the strings resolved while binding follow
     * them. Each step catches its own exceptions, so a locale failure does not stop the views from
     * initialising.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;

        try {
            LocaleHelper.applyPreferences(requireActivity(), NewPreferenceHelper.getPreferences(requireActivity()));
        } catch (Exception e) {
            handleException(e);
        }

        try {
            initViews();
        } catch (Exception e) {
            handleException(e);
        }
    }


    /**
     * Configures the Giphy SDK with the fragment's context on every call, before handing back the
     * layout id, so the GIF views in that layout find it configured.
     */
    @Override
    public int getLayoutId() {
        Giphy.INSTANCE.configure(requireContext(), "YOUR_API_KEY", false);
        return LayoutIds.fragment_comment_reply;
    }

    /**
     * Dismisses the progress dialog, then flattens the media ids of every uploadTypes entry in
     * order. For example, one entry with ids [7, 9] gives [7, 9], which submitComment then
     * attaches to the reply.
     */
    @Override
    public void onUploadCompleted(UploadType uploadType, List<UploadedMedia> uploadedMedia) {
        uploadProgressDialog.dismiss();
        uploadedMediaIds.clear();
        for (int i = 0; i < uploadTypes.size(); i++) {
            for (int j = 0; j < uploadTypes.get(i).getIds().size(); j++) {
                uploadedMediaIds.add(uploadTypes.get(i).getIds().get(j));
            }
        }
        submitComment(uploadedMediaIds);
    }

    /**
     * A position of 0 or more targets replies[position]; -1 targets cmt. The owner of the target
     * gets Delete and Edit, anyone else gets Flag. The MenuOption ordinals used as ids are what
     * onSortChanged compares against. Only Resources.NotFoundException is caught here, and callers
     * catch the rest.
     */
    public final void showSortMenu(Comment cmt, int position) throws Exception {
        try {
            LocaleHelper.hideKeyboard(requireActivity());
            ArrayList<Sort> sortList = new ArrayList<>();
            int userId;
            if (position >= 0) {
                userId = replies.get(position).getUser().getId();
            } else {
                userId = cmt.getUser().getId();
            }

            if (userId == NewPreferenceHelper.getUserId(requireContext())) {
                Sort deleteMenu = new Sort();
                deleteMenu.setId(SocialFeedView.MenuOption.DELETE.ordinal());
                deleteMenu.setTitle(getResources().getString(StringIds.delete));
                deleteMenu.setIcon(DrawableRes.ic_delete_post);

                Sort editMenu = new Sort();
                editMenu.setId(SocialFeedView.MenuOption.EDIT.ordinal());
                editMenu.setTitle(getResources().getString(StringIds.edit));
                editMenu.setIcon(DrawableRes.ic_edit_post);

                sortList.add(deleteMenu);
                sortList.add(editMenu);
            } else {
                Sort flagMenu = new Sort();
                flagMenu.setId(SocialFeedView.MenuOption.FLAG.ordinal());
                flagMenu.setTitle(getResources().getString(StringIds.flag_comment));
                flagMenu.setIcon(DrawableRes.ic_flag_grey);
                sortList.add(flagMenu);
            }

            SortOptionsSheet sortOptionsSheet = SortOptionsSheet.newInstance(sortList);
            sortOptionsSheet.show(requireActivity().getSupportFragmentManager(), "Menus");
            sortOptionsSheet.setCallback(this);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting page to 0 makes observeComments clear the list before adding the reloaded
        // replies. resetMainComment also drops the remembered expanded replies.
        page = 0;
        resetMainComment();
        if (canViewComment) {
            viewModel.handleLoadComment(mainCommentId, page);
        }
    }

    /**
     * 35 selects the main comment; any other value uses replyId and replies[replyPosition], which
     * the caller must set first. The milestone type extra is 35 in both cases.
     */
    public void openCommentsAndLikes(int actionType) {
        try {
            Bundle extras = new Bundle();
            extras.putInt("argument_id", contentId);
            extras.putInt("comment_id", actionType == 35 ? mainCommentId : replyId);
            extras.putString("navigated_from", actionType == 35 ? "parent_comment" : "child_comment");
            extras.putInt("extra_milestone_type", 35);
            extras.putBoolean("extra_can_like", canLike);
            extras.putBoolean("extra_is_liked", actionType == 35 ? mainComment.isLiked() : replies.get(replyPosition).isLiked());
            extras.putParcelable("extra_content", null);
            extras.putInt("extra_id", contentId);
            extras.putBoolean("extra_is_for_comment", false);
            extras.putBoolean("extra_can_comment", false);
            extras.putBoolean("extra_can_view_comment", false);
            extras.putString("extra_from", RecognitionCommentsAndLikesActivity.ContentSource.CONTENT.name());
            String label = requireContext().getResources().getString(StringIds.people_who_reacted);
            extras.putString("extra_label", label);
            extras.putInt("CONTENT_TYPE", contentType);
            RecognitionCommentsAndLikesActivity.start(requireActivity(), extras);
        } catch (Exception e) {
            Utilities.Log(e);
        }

    }

    /**
     * Positions are renumbered before opening so the picker receives the current order. The picker
     * allows up to 5 items. A result replaces albumFiles completely and rebuilds the preview, and
     * picker errors are ignored.
     */
    public final void pickMedia() {
        try {
            if (albumFiles != null) {
                renumberAlbumFiles();
                MediaPicker.pickImagesAndVideosWithLimit(requireActivity(), true, false, true, 5, albumFiles, ThemeUtils.getThemeMap(requireContext()), new MediaPicker.PickCallback<AlbumFile>() {
                    @Override
                    public void onResult(MediaPicker.MediaType type, ArrayList<AlbumFile> resultList) {
                        try {
                            albumFiles.clear();
                            albumFiles.addAll(resultList);
                            updateGalleryMedia(albumFiles);
                        } catch (Exception e) {
                            handleException(e);
                        }
                    }

                    @Override
                    public void onError(String message) {

                    }
                });
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Gives each file a 1-based position in list order; for example [a, b, c] become 1, 2, 3. Each
     * object is written back at the same index.
     */
    public final void renumberAlbumFiles() {
        int index = 0;
        while (index < albumFiles.size()) {
            AlbumFile albumFile = albumFiles.get(index);
            index++;
            albumFile.setPosition(index);
            albumFiles.set(index - 1, albumFile);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity. initViews wraps each of these views in a
        // DebouncedClickListener with this fragment as the target.
        super.onClick(v);
        if (v == replyButton) {
            // Starting a plain reply clears the editor and leaves edit mode. The chat layout and
            // keyboard are shown after the next layout pass, via post.
            commentEditor.setText("");
            scrollView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            chatLayout.setVisibility(View.VISIBLE);
                            showSoftKeyboard();
                            isEditing = false;
                        }
                    }
            );

        } else if (v == likeButton) {
            LikeRequest request = new LikeRequest();
            // Asks for the opposite of the current state. The result arrives in observeAddComment,
            // which copies the like fields into mainComment.
            request.setLike(!this.mainComment.isLiked());
            viewModel.likeComment(mainComment, contentId, this.mainCommentId, request);
            chatLayout.setVisibility(canComment ? View.VISIBLE : View.GONE);
        } else if (v == seeMoreTopButton) {
            // Both see-more buttons load the next page, and page only advances when the ViewModel
            // reports more.
            canLoadMore = true;
            if (viewModel.hasMore()) {
                page++;

                viewModel.handleLoadComment(mainCommentId, page);
            }
        } else if (v == richEditorView.getIvGif()) {
            LocaleHelper.hideKeyboard(requireActivity());
            richEditorView.getIvCamera().setVisibility(View.GONE);
            giphySelectionView.show("child_comment");
        } else if (v == seeMoreBottomButton) {
            canLoadMore = true;
            if (viewModel.hasMore()) {
                page++;

                viewModel.handleLoadComment(mainCommentId, page);

            }
        } else if (v == commentedUserNameText || v == userProfileImage) {
            // Comments posted as admin open no profile.
            if (!mainComment.isAdmin()) {
                AppHelper.openUserProfile(requireActivity(), mainComment.getUser().getId(), false, mainComment.getUser());
            }
        } else if (v == menuButton) {
            try {
                isParentComment = true;
                showSortMenu(mainComment, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == richEditorView.getIvSend()) {
            // Send needs text, picked files or a GIF. A reply of 1001 trimmed characters is
            // refused with a toast, while 1000 is accepted.
            if ((commentEditor.getText().toString().trim().length() == 0 && albumFiles.size() == 0 && selectedGiphy == null)) {
                Toast.makeText(requireActivity(), getString(StringIds.enter_comment), Toast.LENGTH_SHORT).show();
            } else if (commentEditor.getText().toString().trim().length() > 1000) {
                String errorMsg = getString(StringIds.error_length, getString(StringIds.comment), 1000);
                Toast.makeText(requireActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                // Send is disabled before any async work starts. observeReplyAdded re-enables it
                // through setSendEnabled once the reply is back.
                richEditorView.getIvSend().setEnabled(false);
                richEditorView.setSendActive(false);
                // Picked media must be uploaded first. The reply is then submitted from
                // onUploadCompleted with the returned media ids.
                if (albumFiles != null && albumFiles.size() > 0) {
                    try {
                        uploadSelectedMedia();
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                } else {
                    submitComment(null);
                }
            }
        } else if (v == richEditorView.getIvCamera()) {
            // Choosing the camera drops any selected GIF and closes the GIF picker before the
            // media picker opens.
            selectedGiphy = null;
            richEditorView.getGphSelectedMediaView().setItemAvailble(false);
            giphySelectionView.setVisibility(View.GONE);
            pickMedia();
        } else if (v == likeCountLayout) {
            // 35 opens the likers of the main comment.
            openCommentsAndLikes(35);
        }
    }

    /**
     * The count row is hidden when the main comment has no replies.
     */
    public final void updateReplyCount() {
        replyCountText.setText(String.valueOf(mainComment.getReplyCount()));
        replyCountLayout.setVisibility(mainComment.getReplyCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public boolean adminChecked;


    /**
     * Toggles the fragment's own progress bar. onViewStateChanged uses the base class loader
     * instead.
     */
    public final void showLoading() {
        try {
            if (loadingBar != null)
                loadingBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            handleException(e);
        }
    }

    public final void hideLoading() {
        try {
            if (loadingBar != null)
                loadingBar.setVisibility(View.GONE);
        } catch (Exception e) {
            handleException(e);
        }
    }


    /**
     * Registered in observeViewState on the same LiveData as observeLoadingState, so each state
     * drives both this base loader and the local bar.
     */
    public final void onViewStateChanged(LoadingState2 state) throws Exception {
        switch (state) {
            case LOADING:
                // Do not show progress bar if any data already loaded
                if (!hasContent() && (swipeRefresh == null || !swipeRefresh.isRefreshing())) {
                    super.showLoading();
                }
                break;
            case LOADING_COMPLETED:
                super.hideLoading();
                break;
            default:
                break;
        }
    }

    @Override
    public List<String> onQueryTokenReceived(QueryToken queryToken) {
        List<String> buckets = new ArrayList<>();
        String suggestionBucketId = "people-database";
        Handler handler = new Handler(Looper.getMainLooper());
        buckets.add(suggestionBucketId);
        handler.postDelayed(() -> {
            currentQuery = queryToken;
            pageIndex = 0;
            if (currentQuery.getTokenString().length() > 1)
                viewModel.loadUserList(currentQuery.getTokenString().substring(1, currentQuery.getTokenString().length()).trim(), pageIndex);
        }, 2);
        return buckets;
    }

    public boolean isBroadcastHandling = false;

    /**
     * Cuts mainComment's replies down to the last entry of replies as the preview, and stores that
     * entry's id in replyId; for example [r1, r2, r3] gives [r3]. The int code goes under
     * "action_comment_edited": 28 for a post, edit or like, 2 for a flag, 33 for a parent delete,
     * 34 for a reply delete. Requires replies to be non-null whenever mainComment is.
     */
    public final void broadcastReplyUpdate(int isEditing, Boolean isSuccess) throws Exception {
        if (mainComment != null) {
            if (replies.size() > 0) {
                ArrayList<CommentReplies> repliesArrayList = new ArrayList<>();
                repliesArrayList.add(0, replies.get(replies.size() - 1));
                replyId = replies.get(replies.size() - 1).getId();
                mainComment.setReplies(repliesArrayList);
            } else {
                mainComment.setReplies(null);
            }
        }
        isBroadcastHandling = false;
        Intent intent = new Intent("action_comment_reply_update");
        if (mainComment != null) {
            intent.putExtra("extra_main_comment", mainComment);
        }
        intent.putExtra("extra_content_id", contentId);

        if (isSuccess != null) {
            intent.putExtra("isWished", isSuccess);
        }
        intent.putExtra("extra_comment_count", this.commentCount);
        intent.putExtra("extra_main_comment_id", mainCommentId);
        intent.putExtra("action_comment_edited", isEditing);
        // For a parent delete, mainComment is already null, so the kept instance is sent in its
        // place.
        if (isEditing == 33)
            intent.putExtra("extra_main_comment", deletedComment);
        // Set just before sending. commentEditReceiver reads it to skip the next edit broadcast it
        // receives.
        isBroadcastHandling = true;
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Before the first bind, the keyboard is toggled forcibly from the window token; after that it
     * is shown for the editor. Focus is requested last in both cases.
     */
    public final void showSoftKeyboard() {
        InputMethodManager keyboard = (InputMethodManager)
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (shouldShowKeyboard) {
            keyboard.toggleSoftInputFromWindow(commentEditor.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        } else {
            keyboard.showSoftInput(commentEditor, InputMethodManager.SHOW_FORCED);
        }
        commentEditor.requestFocus();
    }

    @Override
    public void onCommentAction(int index, String type) {
        replyPosition = index;
        if (type.equalsIgnoreCase("onLikeChildComment")) {
            LikeRequest request = new LikeRequest();
            // Toggles the reply's like. pendingLike tells observeReplyAdded that the next update
            // is a like result, not a new reply.
            request.setLike(!this.replies.get(index).isLiked());
            pendingLike = true;
            viewModel.likeReplies(this.replies.get(index), contentId, this.replies.get(index).getId(), request);
        } else if (type.equalsIgnoreCase("onReplyChildComment")) {
            isEditing = false;
            // Replying to a reply mentions its author in the editor instead of quoting it.
            addMentionToEditor(replies.get(index));
            showSoftKeyboard();

        } else if (type.equalsIgnoreCase("onMenuChildComment")) {
            try {
                isParentComment = false;

                showSortMenu(mainComment, index);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type.equalsIgnoreCase("onTranslationChildComment")) {
            isParentComment = false;

            // Three cases: a reply showing its translation goes back to the original; a reply with
            // no translated text requests one when online and not already translating; a reply
            // with cached text shows it without a request.
            if (replies.get(replyPosition).isTranslated()) {
                BaseModel<Comment> model = new BaseModel<>();
                replies.get(replyPosition).setTranslating(false);
                replyAdapter.notifyItemChanged(replyPosition);
            } else if (TextUtils.isEmpty(replies.get(replyPosition).getTranslatedText())) {
                if (LocaleHelper.isNetworkAvailable(requireContext())) {
                    if (!replies.get(replyPosition).isTranslating()) {
                        if (!replies.get(replyPosition).isTranslating()) {
                            viewModel.translateComment(contentId, replies.get(replyPosition).getId());
                        }
                    }
                } else {
                    Toast.makeText(requireContext(), requireContext().getResources().getString(StringIds.connection_issue), Toast.LENGTH_SHORT).show();
                }
            } else {
                BaseModel<Comment> model = new BaseModel<>();
                replies.get(replyPosition).setTranslating(true);
                replyAdapter.notifyItemChanged(replyPosition);
            }
        } else if (type.equalsIgnoreCase("onLikeCountChildComment")) {
            // openCommentsAndLikes with 36 reads replyId and replies[replyPosition], so both are
            // set first.
            replyId = replies.get(index).getId();
            openCommentsAndLikes(36);
        } else if (type.equalsIgnoreCase("onViewMoreChildComment")) {
            // Records the id so a reload keeps this reply expanded; for example id 40 turns ",12"
            // into ",12,40".
            mentionedUserIds = mentionedUserIds + "," + String.valueOf(replies.get(index).getId());
            replies.get(index).setExpanded(true);
            replyAdapter.notifyItemChanged(replyPosition);
        } else if (type.equalsIgnoreCase("onGiphyChildComment")) {
            isParentComment = false;
            LocaleHelper.hideKeyboard(requireActivity());
            DragToDismissGiphyActivity.launch(requireActivity(), replies.get(replyPosition).getGiphy().getUrl(), index, commentsRecycler);
        }
        // Checked after the if/else chain, not as part of it. A tap on the user opens the profile
        // only while the reply is collapsed.
        if (type.equalsIgnoreCase("onUser") && !replies.get(index).isExpanded()) {
            AppHelper.openUserProfile(requireActivity(), replies.get(index).getUser().getId(), false, replies.get(index).getUser());
        }
    }

    public void onItemDetached(int index) {

    }

    /**
     * Builds a fresh copy and a new adapter each time. With files picked, the GIF button is hidden
     * and send is enabled; with none, the GIF button comes back and send is recomputed from the
     * text and GIF.
     */
    public final void updateGalleryMedia(ArrayList<AlbumFile> mediaFiles) throws Exception {
        try {
            uploadTypeGallery = new UploadMediaType(UploadType.CONTENT, UploadType.MEDIA_GALLERY, getString(StringIds.media));

            ArrayList<String> paths = new ArrayList<>();
            selectedAlbumFiles = new ArrayList<>();
            if (mediaFiles != null && mediaFiles.size() > 0) {
                richEditorView.getIvGif().setVisibility(View.GONE);
                setSendEnabled(true);
                selectedAlbumFiles.addAll(mediaFiles);
            } else {
                setSendEnabled(false);
                richEditorView.getIvGif().setVisibility(View.VISIBLE);
            }

            albumContentAdapter = new AlbumContentAdapter(this, selectedAlbumFiles);
            albumContentAdapter.notifyDataSetChanged();
            richEditorView.getRvMorePhotos().setAdapter(albumContentAdapter);
            richEditorView.getRvMorePhotos().setVisibility(View.VISIBLE);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Only paths without "http" are uploaded, since those files are still local. If none remain,
     * no upload starts, and submitComment is not reached from this path.
     */
    public final void uploadSelectedMedia() throws Exception {
        if (uploadTypes != null) {
            uploadTypes.clear();
        }
        UploadMediaType uploadMediaType = new UploadMediaType(UploadType.CONTENTCOMMENT, getString(StringIds.media));
        ArrayList<String> localPaths = new ArrayList<>();
        if (albumFiles != null) {
            for (int i = 0; i < albumFiles.size(); i++) {
                // Only files that are not yet hosted remotely need uploading
                if (!albumFiles.get(i).getPath().contains("http")) {
                    localPaths.add(albumFiles.get(i).getPath());
                }
            }
        }
        if (uploadTypes != null && !localPaths.isEmpty()) {
            try {
                uploadMediaType.setFileNames(localPaths);
                uploadTypes.add(uploadMediaType);
                if (uploadTypes != null) {
                    try {
                        // Index 0 is the single entry added just above.
                        uploadMedia(0, UploadType.CONTENTCOMMENT.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /**
     * Builds the request from the composer state. Empty trimmed text is sent as null so a
     * media-only or GIF-only reply has no text. Mentions are deduplicated by user id through a
     * HashMap, the last one wins, and positions are reset to 0.
     */
    public final void submitComment(ArrayList<Integer> mediaIds) {
        CommentRequest commentRequest = new CommentRequest();
        commentRequest.setPostAsAdmin(richEditorView.getSwitch_admin().isChecked());
        if (mediaIds != null && mediaIds.size() > 0) {
            commentRequest.setMediaIds(mediaIds);
        }
        if (selectedGiphy != null) {
            commentRequest.setGiphy(selectedGiphy);
        }
        if (commentEditor.getRawText().trim().equalsIgnoreCase("")) {
            commentRequest.setComment(null);
        } else {
            commentRequest.setComment(commentEditor.getRawText().trim());
        }
        if (commentEditor.getMentionedUsers() != null && !commentEditor.getMentionedUsers().isEmpty()) {
            HashMap<Integer, MentionedUser> map = new HashMap<>();
            for (MentionedUser mentionedUser : commentEditor.getMentionedUsers()) {
                mentionedUser.setPosition(0);
                map.put(mentionedUser.getUserId(), mentionedUser);
            }
            commentRequest.setMentionedUsers(new ArrayList<>(map.values()));
        }
        // In edit mode, replyId picks the reply to update. Otherwise pendingLike is cleared so
        // that observeReplyAdded appends the result as a new reply.
        if (isEditing) {
            viewModel.handleUpdateReplies(contentId, mainCommentId, replyId, commentRequest);
        } else {
            pendingLike = false;
            viewModel.handlePostReplies(contentId, mainCommentId, commentRequest);

        }
    }

    public final void observeAddComment() {
        observeLoadingState();
        // Receives main comment updates, as sent back after likeComment. Only text, liked state
        // and like count are copied into mainComment; its other fields stay. The composer is
        // cleared and the change is broadcast with code 28.
        viewModel.getCommentUpdate().observe(getViewLifecycleOwner(), new Observer<Comment>() {
            @Override
            public void onChanged(Comment comment) {
                try {
                    commentEditor.setText("");
                    selectedGiphy = null;
                    richEditorView.getGphSelectedMediaView().setItemAvailble(false);
                    commentEditor.getMentionedUsers().clear();
                    mainComment.setText(comment.getText());
                    mainComment.setLiked(comment.isLiked());
                    mainComment.setLikeCount(comment.getLikeCount());
                    isEditing = false;
                    bindMainComment(false);
                    broadcastReplyUpdate(28, comment.isSuccess());
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });

    }

    /**
     * true forces send on. false recomputes: send stays enabled while any text, picked file or GIF
     * remains. For example, empty text with two picked files still enables it.
     */
    public final void setSendEnabled(Boolean state) {
        if (state) {
            richEditorView.getIvSend().setEnabled(true);
            richEditorView.setSendActive(true);
        } else {
            if ((commentEditor.getText().toString().trim().length() == 0 && albumFiles.size() == 0 && selectedGiphy == null)) {
                richEditorView.getIvSend().setEnabled(false);
                richEditorView.setSendActive(false);
            } else {
                richEditorView.getIvSend().setEnabled(true);
                richEditorView.setSendActive(true);
            }
        }


    }

    public final void observeReplyAdded() {
        observeLoadingState();
        // One stream carries three results. With pendingLike, only the like fields are copied into
        // replies[replyPosition]. With isEditing, the returned reply replaces that entry.
        // Otherwise it is appended. Only new and edited replies clear the editor, reset the
        // composer and scroll to the bottom.
        viewModel.getRepliesUpdate().observe(getViewLifecycleOwner(), new Observer<CommentReplies>() {
            @Override
            public void onChanged(CommentReplies commentReplies) {
                if (commentReplies != null) {
                    try {
                        LocaleHelper.hideKeyboard(requireActivity());
                        if (!pendingLike) {
                            commentEditor.setText("");
                            commentEditor.getMentionedUsers().clear();
                        }
                        if (canViewComment) {
                            showContent();
                            if (pendingLike || isEditing) {
                                if (pendingLike) {

                                    // Handling reply like action...
                                    CommentReplies reply = replies.get(replyPosition);
                                    reply.setLikeCount(commentReplies.getLikeCount());
                                    reply.setLiked(commentReplies.isLiked());
                                    replies.set(replyPosition, reply);

                                } else replies.set(replyPosition, commentReplies);

                                replyAdapter.notifyItemChanged(replyPosition);
                            } else {
                                replies.add(commentReplies);
                                replyAdapter.notifyDataSetChanged();
                            }
                            isEditing = false;

                            // A parent reply count of 0 from the server is ignored, and the
                            // current count is kept.
                            if (commentReplies.getParent() != null && commentReplies.getParent().getReplyCount() != 0) {
                                mainComment.setReplyCount(commentReplies.getParent().getReplyCount());
                            }
                            updateReplyCount();

                            // After a new or edited reply, the composer is reset: selected media,
                            // GIF, admin switch and send state. This stops leftovers from going
                            // out with the next reply.
                            if (!pendingLike) {
                            if (selectedAlbumFiles != null && selectedAlbumFiles.size() > 0) {
                                selectedAlbumFiles.clear();
                            }

                            if (albumFiles != null && albumFiles.size() > 0) {
                                albumFiles.clear();
                            }
                            if (richEditorView.getRvMorePhotos() != null)
                                richEditorView.getRvMorePhotos().setVisibility(View.GONE);
                            richEditorView.getRlGphSelected().setVisibility(View.GONE);
                            richEditorView.getIvCamera().setVisibility(View.VISIBLE);
                            richEditorView.getIvGif().setVisibility(View.VISIBLE);
                            richEditorView.getGphSelectedMediaView().setItemAvailble(false);
                            selectedGiphy = null;
                            setSendEnabled(false);
                            richEditorView.getSwitch_admin().setChecked(false);
                            }

                            if (!pendingLike)
                                scrollRepliesToBottom();
                            pendingLike = false;
                            broadcastReplyUpdate(28, commentReplies.isWished());


                        }
                    } catch (Exception e) {
                        handleException(e);
                    }


                }


            }
        });
    }

    public final void scrollRepliesToBottom() {
        // Posted so the scroll runs after the new row has been laid out and the content height
        // includes it.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Drives only the local progress bar: shown while LOADING, hidden at LOADING_COMPLETED.
     */
    public final void handleLoadingStateSimple(LoadingState2 loadingState2) throws Exception {
        switch (loadingState2) {
            case LOADING:
                showLoading();
                break;
            case LOADING_COMPLETED:
                hideLoading();
                break;
            default:
                break;
        }

    }


    @Override
    public void onMediaClick(int index, View view, String action, int position, int contentId) {
        if (action.equalsIgnoreCase("isReply")) {
            try {
                if (replies.get(position).getMediaList() != null && replies.get(position).getMediaList().size() == 1) {
                    if (replies.get(position).getMediaList().get(0).isVideo()) {
                        VideoPlayerActivity.launch(rootView.getContext(), replies.get(position).getMediaList().get(0).getVideoUrl());
                    } else {
                        ArrayList<com.cybenex.dragtodismiss.MediaData> tiles = new ArrayList<>();
                        for (int i = 0; i < replies.get(position).getMediaList().size(); i++) {
                            com.cybenex.dragtodismiss.MediaData mediaTile = new com.cybenex.dragtodismiss.MediaData();
                            mediaTile.setUrl(replies.get(position).getMediaList().get(i).getUrl());
                            mediaTile.setThumbnail(replies.get(position).getMediaList().get(i).getThumbnail());
                            if (replies.get(position).getMediaList().get(i).isVideo()) {
                                mediaTile.setVideo(true);
                                mediaTile.setVideoUrl(replies.get(position).getMediaList().get(i).getVideoUrl());
                            }
                            tiles.add(mediaTile);
                        }
                        if (tiles.size() > 1)
                            DragToDismissActivity.startWithSharedView((FragmentActivity) requireContext(), tiles, replies.get(position).getId(), index, view);
                        else
                            DragToDismissActivity.startWithSharedView(requireActivity(), tiles, replies.get(position).getId(), index, view);
                    }

                } else if (replies.get(position).getMediaList() != null && !replies.get(position).getMediaList().isEmpty()) {
                    ArrayList<com.cybenex.dragtodismiss.MediaData> tiles = new ArrayList<>();
                    for (int i = 0; i < replies.get(position).getMediaList().size(); i++) {
                        com.cybenex.dragtodismiss.MediaData mediaTile = new com.cybenex.dragtodismiss.MediaData();
                        mediaTile.setUrl(replies.get(position).getMediaList().get(i).getUrl());
                        mediaTile.setThumbnail(replies.get(position).getMediaList().get(i).getThumbnail());
                        if (replies.get(position).getMediaList().get(i).isVideo()) {
                            mediaTile.setVideo(true);
                            mediaTile.setVideoUrl(replies.get(position).getMediaList().get(i).getVideoUrl());
                        }
                        tiles.add(mediaTile);
                    }
                    if (tiles.size() > 1)
                        DragToDismissActivity.startWithSharedView(requireActivity(), tiles, replies.get(position).getId(), index, view);
                    else
                        DragToDismissActivity.startWithSharedView(requireActivity(), tiles, replies.get(position).getId(), index, view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ArrayList<MediaData> mediaDataList = new ArrayList<>();
            if (commentMediaAdapter != null) {
                mediaDataList = commentMediaAdapter.getMediaList();
            }
            try {
                if (mediaDataList != null && mediaDataList.size() == 1) {
                    if (mediaDataList.get(0).isVideo()) {
                        VideoPlayerActivity.launch(requireContext(), mediaDataList.get(0).getVideoUrl());
                    } else {
                        ArrayList<com.cybenex.dragtodismiss.MediaData> tiles = new ArrayList<>();
                        for (int i = 0; i < mediaDataList.size(); i++) {
                            com.cybenex.dragtodismiss.MediaData mediaTile = new com.cybenex.dragtodismiss.MediaData();
                            mediaTile.setUrl(mediaDataList.get(i).getUrl());
                            mediaTile.setThumbnail(mediaDataList.get(i).getThumbnail());
                            if (mediaDataList.get(i).isVideo()) {
                                mediaTile.setVideo(true);
                                mediaTile.setVideoUrl(mediaDataList.get(i).getVideoUrl());
                            }
                            tiles.add(mediaTile);
                        }
                        DragToDismissActivity.startWithSharedView((FragmentActivity) requireContext(), tiles, mainComment.getId(), index, view);
                    }
                } else if (mediaDataList != null && !mediaDataList.isEmpty()) {
                    ArrayList<com.cybenex.dragtodismiss.MediaData> tiles = new ArrayList<>();
                    for (int i = 0; i < mediaDataList.size(); i++) {
                        com.cybenex.dragtodismiss.MediaData mediaTile = new com.cybenex.dragtodismiss.MediaData();
                        mediaTile.setUrl(mediaDataList.get(i).getUrl());
                        mediaTile.setThumbnail(mediaDataList.get(i).getThumbnail());
                        if (mediaDataList.get(i).isVideo()) {
                            mediaTile.setVideo(true);
                            mediaTile.setVideoUrl(mediaDataList.get(i).getVideoUrl());
                        }
                        tiles.add(mediaTile);
                    }
                    DragToDismissActivity.startWithSharedView((FragmentActivity) requireContext(), tiles, mainComment.getId(), index, view);
                }

            } catch (Exception e) {
                Utilities.Log(e);
            }

        }
    }

    @Override
    public void onExtraAction(int index, String type, View view) {
        // Opens a reply's GIF in the viewer, starting from the view passed in.
        if (type.equalsIgnoreCase("onGiphyChildComment")) {

            isParentComment = false;

            LocaleHelper.hideKeyboard(requireActivity());
            DragToDismissGiphyActivity.launch(requireActivity(), replies.get(index).getGiphy().getUrl(), index, view);
        }
    }

    @Override
    public void onGiphyAction(String source, int position, int index, View view) {
        // The "action_comment_edited" source is the composer's own GIF, bound in onGiphySelected.
        // Any other source opens the main comment's GIF, starting from giphyMediaView.
        isParentComment = true;
        LocaleHelper.hideKeyboard(requireActivity());
        DragToDismissGiphyActivity.launch(requireActivity(), (source.equalsIgnoreCase("action_comment_edited") ? selectedGiphy : mainComment.getGiphy()).getUrl(), 0, giphyMediaView);
    }

    @Override
    public void onItemClick(int index, AlbumFile albumFile) {
        if (selectedAlbumFiles != null && selectedAlbumFiles.size() > 0) {
            albumFiles.remove(index);
            selectedAlbumFiles.remove(albumFile);
            albumContentAdapter = new AlbumContentAdapter(this, selectedAlbumFiles);
            albumContentAdapter.notifyDataSetChanged();
            richEditorView.getRvMorePhotos().setAdapter(albumContentAdapter);
        }
        if (selectedAlbumFiles != null && selectedAlbumFiles.size() == 0) {
            richEditorView.getRvMorePhotos().setVisibility(View.GONE);
            setSendEnabled(Boolean.FALSE);
            richEditorView.getIvGif().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfirm() {
        if (isParentComment) {
            viewModel.handleDeleteComment(mainComment.getId());
        } else {
            viewModel.handleDeleteReplies(mainCommentId, replies.get(replyPosition).getId());
        }
    }

    public LinearLayoutManager mediaLayoutManager;

    @Override
    public void onCancelled() {
        if (uploadProgressDialog != null) {
            uploadProgressDialog.dismiss(true);
        }
    }

    /**
     * Created for each upload from uploadTypes, with this fragment as listener, and dismissed in
     * onUploadCompleted or onCancelled.
     */
    public LoadingDialog uploadProgressDialog;

    public final void showUploadProgressDialog() {
        try {
            uploadProgressDialog = new LoadingDialog((AppCompatActivity) requireActivity(), uploadTypes, this);
            uploadProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFlagSubmitted(String message) throws Exception {
        try {
            viewModel.handleFlagComment(replyId, message, isParentComment ? 2 : 4);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onExpand(int position, boolean isCollapsed) {
        if (!isCollapsed) {
            mainComment.setExpanded(true);
        }
    }

    /**
     * Renders mainComment. fromUpdate true skips the one-time editor setup that follows
     * navigation. The header is HTML with the author's name in bold, or the admin label for admin
     * comments. The media recycler is hidden and then setupMediaRecycler shows it again when the
     * comment has media.
     */
    public final void bindMainComment(boolean fromUpdate) {
        if (mainComment != null) {

            UserData mainUserData = mainComment.getUser();
            if (mainUserData != null) {

                String name = requireContext().getResources().getString(StringIds.replies_to) + "<b>" + (mainComment.isAdmin() ? requireContext().getResources().getString(StringIds.admin_small) : Utilities.getUserName(mainUserData.getFirstName(), mainUserData.getLastName())) + "'s </b>" + requireContext().getResources().getString(StringIds.comment_on_this) + "<b>" + requireContext().getResources().getString(StringIds.action_menu_post) + "</b>";
                replyHeaderText.setText(Html.fromHtml(name));
                commentText.setTranslation(mainComment.getTranslation());
                commentedUserNameText.setText(Utilities.getUserName(mainUserData.getFirstName(), mainUserData.getLastName()));
                if (mainUserData.getTitle() == null) {
                    commentedUserTitle.setVisibility(View.GONE);
                } else {
                    commentedUserTitle.setVisibility(View.GONE);
                    commentedUserTitle.setText(mainUserData.getTitle());
                }
                if (mainComment.isAdmin()) {
                    commentedUserNameText.setText(requireContext().getResources().getString(StringIds.admin_small));
                    userProfileImage.setUserImage(Utilities.getName(requireContext().getResources().getString(StringIds.admin_small), ""), "");
                } else {
                    userProfileImage.setUserImage(Utilities.getName(mainUserData.getFirstName(), mainUserData.getLastName()), mainUserData.getImageUrl());
                }

            }

            // Update like button color based on like status.
            if (mainComment.isLiked()) {
                likeButton.setText(requireContext().getResources().getString(StringIds.liked));
                likeIcon.setImageDrawable(requireContext().getResources().getDrawable(DrawableRes.ic_liked));
                likeButton.setTextColor(requireContext().getResources().getColor(ColorRes.blue));
            } else {
                likeButton.setText(requireContext().getResources().getString(StringIds.like));
                likeIcon.setImageDrawable(requireContext().getResources().getDrawable(DrawableRes.ic_like_comment));
                likeButton.setTextColor(requireContext().getResources().getColor(ColorRes.text_color_medium_dark_grey));
            }
            likeCountText.setText(String.valueOf(mainComment.getLikeCount()));

            likeCountLayout.setVisibility(mainComment.getLikeCount() > 0 ? View.VISIBLE : View.GONE);
            updateReplyCount();

            bindTranslatedText();

            String commentTimeString = ContentDateKeys.formatDate(requireContext(), mainComment.getCreatedAt());
            //In case of comment edit by user
            if (mainComment.isEdited()) {
                editedLabel.setText(requireContext().getString(StringIds.edited));
                editedLabel.setVisibility(View.VISIBLE);
            } else {
                editedLabel.setVisibility(View.GONE);
            }

            commentTimeText.setText(commentTimeString);
            mediaRecycler.setVisibility(View.GONE);

            setupMediaRecycler();
            try {
                setAdminSwitchVisibility(NewPreferenceHelper.getUserPreferences(requireContext()).isAdminAllowed());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mainLayout.setVisibility(View.VISIBLE);
            Log.e("noti_page_number", String.valueOf(notificationPageNumber));
            Log.e("noti_reply_id", String.valueOf(notificationReplyId));
            // Runs once: shouldShowKeyboard turns false at the end. "parent_comment", as passed by
            // the Content factory, matches no branch, so it only clears that flag. The edit
            // branches prefill draftText and switch the next send to an update.
            if (!fromUpdate) {
                if (navigatedFrom.equalsIgnoreCase("onReplyParentComment")) {
                    if (shouldShowKeyboard) {
                        commentEditor.post(new Runnable() {
                            @Override
                            public void run() {
                                commentEditor.setSelection(commentEditor.getText().length());
                                commentEditor.requestFocus();
                            }
                        });
                        showSoftKeyboard();
                    }
                } else if (navigatedFrom.equalsIgnoreCase("onReplyChildComment")) {
                    if (shouldShowKeyboard) {
                        // Mentions the author of the first reply in the list.
                        addMentionToEditor(replies.get(0));
                        showSoftKeyboard();
                    }
                } else if (navigatedFrom.equalsIgnoreCase("onEditParentComment")) {
                    if (shouldShowKeyboard) {
                        isEditing = true;
                        commentEditor.setText(draftText);
                    }
                } else if (navigatedFrom.equalsIgnoreCase("onEditChildComment")) {
                    if (shouldShowKeyboard) {
                        isEditing = true;
                        commentEditor.setText(draftText);
                    }
                }
                shouldShowKeyboard = false;
            }
        }
    }


    /**
     * Shows the translated spannable only while translating with text present, and the original
     * otherwise. The text is expanded for a translation and collapsed for the original. The
     * translate control is enabled only once the comment is expanded, and a GIF with a non-empty
     * id replaces the media grid.
     */
    public final void bindTranslatedText() {
        SpannableStringBuilder spannableStringBuilder;
        if (mainComment.isTranslating() && !TextUtils.isEmpty(mainComment.getTranslatedText())) {
            mainComment.buildTranslatedText((Activity) requireContext(), true);
            spannableStringBuilder = mainComment.getTranslatedSpannable();
        } else {
            mainComment.buildText((Activity) requireContext(), true);
            spannableStringBuilder = mainComment.getTextSpannable();
        }
        if (!TextUtils.isEmpty(spannableStringBuilder)) {
            commentText.setVisibility(View.VISIBLE);
            commentText.setText(spannableStringBuilder);
            if (mainComment.isTranslating()) {
                commentText.expand();
            } else
                commentText.collapse();
        } else {
            commentText.setVisibility(View.GONE);
        }
        if (mainComment.isExpanded()) {
            commentText.setTranslatable(true);
        } else {
            commentText.setTranslatable(false);
        }

        if (mainComment.getGiphy() != null && mainComment.getGiphy().getId() != null && !mainComment.getGiphy().getId().equalsIgnoreCase("")) {
            mediaRecycler.setVisibility(View.GONE);
            giphyMediaView.setVisibility(View.VISIBLE);
            giphyMediaView.bind(mainComment.getGiphy(), "parent_comment", replyPosition, 0, this, true);
        } else {
            giphyMediaView.setVisibility(View.GONE);

        }
    }

    /**
     * Only runs when the comment has media. A Flexbox layout manager with direction 0 lays tiles
     * in a row. The adapter is attached 10 ms later through a Handler on the calling thread's
     * looper.
     */
    public final void setupMediaRecycler() {
        if (mainComment.getMediaList() != null && mainComment.getMediaList().size() > 0) {
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(requireActivity(), 0);
            layoutManager.setFlexDirection(0);
            mediaRecycler.setLayoutManager(layoutManager);
            mediaRecycler.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            commentMediaAdapter = new CommentMediaAdapter(mainComment.getMediaList(), requireContext(), this, "isComments", 0, 0);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaRecycler.setAdapter(commentMediaAdapter);
                }
            }, 10L);
        }
    }

    public final void observeComments() {

        observeLoadingState();
        // Handles each loaded page. Page 0 clears replies first. The loaded comment supplies only
        // replies; mainComment keeps its own fields, and commentCount is read from it. The top
        // see-more button follows viewModel.hasMore().
        viewModel.getSingleComment().observe(getViewLifecycleOwner(), new Observer<Comment>() {
            @Override
            public void onChanged(Comment comment) {
                try {
                    showContent();
                    swipeRefresh.setRefreshing(false);
                    commentCount = mainComment.getCommentCount();
                    commentEditor.getMentionedUsers().clear();
                    if (page == 0 && replies != null)
                        replies.clear();
                    if (canViewComment) {
                        if (comment.getReplies() != null) {
                            if (viewModel.hasMore()) {
                                seeMoreTopButton.setVisibility(View.VISIBLE);
                            } else {
                                seeMoreTopButton.setVisibility(View.GONE);
                            }

                            // Expanded ids are restored first. A reply whose id matches replyId is
                            // replaced by mainComment's preview reply when there is one, with its
                            // text rebuilt. With canLoadMore each reply goes to index 0, so a page
                            // [a, b, c] ends up c, b, a at the front.
                            for (CommentReplies commentReply : comment.getReplies()) {
                                if ((mentionedUserIds + ",").contains("," + commentReply.getId() + ","))
                                    commentReply.setExpanded(true);
                                if (canLoadMore) {
                                    if (commentReply.getId() == replyId) {
                                        if (mainComment.getReplies() != null && mainComment.getReplies().size() > 0) {
                                            mainComment.getReplies().get(0).buildTranslatedText((Activity) requireContext(), true);
                                            mainComment.getReplies().get(0).buildText((Activity) requireContext(), true);
                                            replies.add(0, mainComment.getReplies().get(0));
                                        } else {
                                            replies.add(0, commentReply);
                                        }
                                    } else {
                                        replies.add(0, commentReply);
                                    }
                                } else {
                                    if (commentReply.getId() == replyId) {
                                        if (mainComment.getReplies() != null && mainComment.getReplies().size() > 0) {
                                            mainComment.getReplies().get(0).buildTranslatedText((Activity) requireContext(), true);
                                            mainComment.getReplies().get(0).buildText((Activity) requireContext(), true);
                                            replies.add(mainComment.getReplies().get(0));
                                        } else {
                                            replies.add(commentReply);
                                        }
                                    } else {
                                        replies.add(commentReply);
                                    }
                                }

                            }
                            replyAdapter.notifyDataSetChanged();
                            // On a first page, the recycled views are dropped and the scroll view
                            // is moved to the bottom after layout.
                            if (page == 0) {
                                try {
                                    if (commentsRecycler != null && commentsRecycler.getRecycledViewPool() != null)
                                        commentsRecycler.getRecycledViewPool().clear();
                                } catch (Exception e) {
                                    Utilities.Log(e);
                                }
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(View.FOCUS_DOWN);
                                    }
                                });
                            }

                        }

                        bindMainComment(false);
                    }

                } catch (Exception e) {
                    handleException(e);

                }
            }
        });

    }

    /**
     * Sends only the last path segment of each file; "/storage/x/img.jpg" becomes "img.jpg". The
     * category comes from the entry's upload type. The request runs on the io scheduler, results
     * return on the main thread and the subscription is registered in DisposableRegistry.
     */
    public void uploadMedia(int position, String uploadMediaType) throws Exception {
        String[] mediaFileNames = new String[uploadTypes.get(position).getFileNames().size()];
        for (int j = 0; j < uploadTypes.get(position).getFileNames().size(); j++) {
            List<String> pathParts = Arrays.asList(uploadTypes.get(position).getFileNames().get(j).split("/"));
            if (pathParts.size() > 0) {
                mediaFileNames[j] = pathParts.get(pathParts.size() - 1);
            }
        }
        SignedUrlRequest uploadRequest = new SignedUrlRequest();


        uploadRequest.setType(uploadMediaType);
        uploadRequest.setCategory(uploadTypes.get(position).getUploadType().getValue());
        uploadRequest.setFileNames(Arrays.asList(mediaFileNames));


        ApiService.getInstance().getSignedUrlList(uploadRequest).doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                }).onErrorReturn(new Function<Throwable, BaseModel<List<SignedUrl>>>() {
                    @Override
                    public BaseModel<List<SignedUrl>> apply(Throwable throwable) throws Exception {
                        new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                        return null;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<BaseModel<List<SignedUrl>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DisposableRegistry.add(d);
                    }

                    @Override
                    public void onNext(BaseModel<List<SignedUrl>> uploadResultBaseModel) {
                        // A null response or null data does nothing, and the dialog is not shown.
                        if (uploadResultBaseModel != null && uploadResultBaseModel.getData() != null) {
                            try {
                                // The upload ids and paths are recorded before the loading dialog
                                // is shown. The dialog is built from uploadTypes and calls back
                                // into onUploadCompleted.
                                applyUploadedMedia(uploadResultBaseModel.getData());
                                showUploadProgressDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed request shows the connection toast and recomputes send state
                        // from the composer.
                        Toast.makeText(requireContext(), requireContext().getResources().getString(StringIds.connection_issue), Toast.LENGTH_SHORT).show();
                        setSendEnabled(Boolean.FALSE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Pairs signed URLs and media ids with the files by index, but only when the counts match; for
     * example, two files and two results give ids [m1, m2]. With a mismatch the final setIds and
     * setSignedUrls calls store empty lists.
     */
    public final void applyUploadedMedia(List<SignedUrl> resultList) {
        ArrayList<String> mediaUrllist = new ArrayList<>();
        ArrayList<Integer> mediaIds = new ArrayList<>();

        if (uploadTypes.get(0).getFileNames().size() == resultList.size()) {
            for (int i = 0; i < uploadTypes.get(0).getFileNames().size(); i++) {
                uploadTypes.get(0).addSignedUrl(resultList.get(i).getSignedUrl());
                uploadTypes.get(0).addMediaId(resultList.get(i).getMediaId());
                mediaUrllist.add(resultList.get(i).getSignedUrl());
                mediaIds.add(resultList.get(i).getMediaId());
            }
        }
        uploadTypes.get(0).setIds(mediaIds);
        uploadTypes.get(0).setSignedUrls(mediaUrllist);
    }

    public void onPageChanged(int index) {

    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onReload() {
    }

    public void onEditorCleared() {
    }

    public void onDismissed() {
    }

    /**
     * The switch is unchecked in both cases, so each bind resets to posting as the user. The row
     * and divider are shown only when admin posting is allowed.
     */
    public final void setAdminSwitchVisibility(Boolean isAllowed) {
        if (isAllowed) {
            richEditorView.getSwitch_admin().setChecked(false);
            richEditorView.getRel_comment_as_admin().setVisibility(View.VISIBLE);
            richEditorView.getView_divider_admin().setVisibility(View.VISIBLE);
        } else {
            richEditorView.getSwitch_admin().setChecked(false);
            richEditorView.getRel_comment_as_admin().setVisibility(View.GONE);
            richEditorView.getView_divider_admin().setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        try {
            LocaleHelper.hideKeyboard(requireActivity());
            localBroadcastManager.unregisterReceiver(commentEditReceiver);
        } catch (Exception e) {
            Utilities.Log(e);
        }

        super.onDestroyView();

    }

    @Override
    public void onSortChanged(Sort sort, int position) {
        isEditing = false;
        if (sort.getId() == SocialFeedView.MenuOption.EDIT.ordinal()) {
            if (canComment) {
                isEditing = true;
                Bundle bundle = new Bundle();
                bundle.putInt("content_id", contentId);
                bundle.putParcelable("parent_comment", mainComment);
                if (isParentComment) {
                    bundle.putString("navigated_from", "parent_comment");
                } else {
                    bundle.putString("navigated_from", "child_comment");
                    bundle.putInt("child_comment_index", replyPosition);
                    bundle.putParcelable("child_comment", replies.get(replyPosition));
                }
                bundle.putInt("CONTENT_TYPE", contentType);
                EditCommentDialog.newInstance(bundle).show((requireActivity()).getSupportFragmentManager(), EditCommentDialog.class.getName());
            } else {
                Toast.makeText(requireActivity(), requireActivity().getString(StringIds.editing_has_disable), Toast.LENGTH_SHORT).show();
            }
        } else if (sort.getId() == SocialFeedView.MenuOption.DELETE.ordinal()) {

            ConfirmDialog confirmDialog = new ConfirmDialog(requireActivity(), requireContext().getResources().getString(StringIds.delete), isParentComment ? requireContext().getString(StringIds.want_to_delete_comment) : requireContext().getString(StringIds.delete_reply), this);
            confirmDialog.show();

        } else if (sort.getId() == SocialFeedView.MenuOption.FLAG.ordinal()) {
            boolean isFlagged;
            // replyId is reused here to hold the id of the flag target, main comment or reply,
            // because onFlagSubmitted sends replyId.
            if (isParentComment) {
                isFlagged = mainComment.isFlagged();
                replyId = mainComment.getId();
            } else {
                isFlagged = replies.get(replyPosition).isFlagged();
                replyId = replies.get(replyPosition).getId();
            }
            if (!isFlagged) {
                FlagDialog dialog = FlagDialog.newInstance(FlagType.COMMENT);
                dialog.setListener(this);
                dialog.show(requireActivity().getSupportFragmentManager(), FlagDialog.class.getName());

            } else
                Toast.makeText(requireContext(), requireContext().getString(StringIds.comment_already_flagged), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReadMoreClick(int clickedLayout, boolean showVue) {
        // clickedLayout is commentText's id for the main comment, and a reply position otherwise.
        // The main comment toggles as replies do: showing a translation returns to the original, a
        // missing translation is requested when online, and cached text is shown without a
        // request.
        if (clickedLayout == commentText.getId()) {
            isParentComment = true;
            if (mainComment.isTranslating()) {
                BaseModel<Comment> model = new BaseModel<>();
                mainComment.setTranslating(false);
                model.setData(mainComment);
                bindTranslatedText();
            } else if (TextUtils.isEmpty(mainComment.getTranslatedText())) {
                if (LocaleHelper.isNetworkAvailable(requireContext())) {
                    if (!mainComment.isTranslated()) {
                        if (!mainComment.isTranslated()) {
                            viewModel.translateComment(contentId, this.mainCommentId);
                        }
                    }
                } else {
                    Toast.makeText(requireContext(), requireContext().getResources().getString(StringIds.connection_issue), Toast.LENGTH_SHORT).show();
                }
            } else {
                BaseModel<Comment> model = new BaseModel<>();
                mainComment.setTranslating(true);
                model.setData(mainComment);
                bindTranslatedText();
            }
        } else {
            Log.e("tvCommentChild", "tvCommentChild clicked");
            isParentComment = false;


            // The clicked value is the reply position, so it also becomes replyPosition for the
            // translation result.
            replyPosition = clickedLayout;
            if (replies.get(clickedLayout).isTranslated()) {
                BaseModel<Comment> model = new BaseModel<>();
                replies.get(replyPosition).setTranslating(false);
                replyAdapter.notifyItemChanged(replyPosition);
            } else if (TextUtils.isEmpty(replies.get(replyPosition).getTranslatedText())) {
                if (LocaleHelper.isNetworkAvailable(requireContext())) {
                    if (!replies.get(replyPosition).isTranslating()) {
                        if (!replies.get(replyPosition).isTranslating()) {
                            viewModel.translateComment(contentId, replies.get(replyPosition).getId());
                        }
                    }
                } else {
                    Toast.makeText(requireContext(), requireContext().getResources().getString(StringIds.connection_issue), Toast.LENGTH_SHORT).show();
                }
            } else {
                BaseModel<Comment> model = new BaseModel<>();
                replies.get(replyPosition).setTranslating(true);
                replyAdapter.notifyItemChanged(replyPosition);
            }
        }
    }

    /**
     * Clears the editor and mentions the reply's author unless that is the current user. A name
     * already mentioned (first and last, case-insensitive) returns early and skips the cursor
     * move. Otherwise the cursor goes to the end after layout.
     */
    public final void addMentionToEditor(CommentReplies commentReplies) {
        this.commentEditor.setText("");
        if (commentReplies.getUser().getId() != NewPreferenceHelper.getUserId(requireContext())) {
            Person person = new Person(commentReplies.getUser().getFirstName(), commentReplies.getUser().getLastName(), commentReplies.getUser().getId(), commentReplies.getUser().getImageUrl());
            RichEditText editor = this.commentEditor;
            if (editor != null) {
                ArrayList<MentionedUser> mentionedUsers = editor.getMentionedUsers();
                if (mentionedUsers != null && mentionedUsers.size() > 0) {
                    for (int i = 0; i < mentionedUsers.size(); i++) {
                        // The user is already mentioned in the editor
                        if (mentionedUsers.get(i).getFirstName().equalsIgnoreCase(person.getFirstName())
                                && mentionedUsers.get(i).getLastName().equalsIgnoreCase(person.getLastName())) {
                            return;
                        }
                    }
                }
                this.commentEditor.insertMention(person);
            }
        }
        this.commentEditor.post(new Runnable() {
            @Override
            public void run() {
                commentEditor.setSelection(commentEditor.getText().length());
                commentEditor.requestFocus();
            }
        });
    }

    public final void observeUsers() {
        // Page 0 replaces people and later pages append to it. The result goes to the editor under
        // "people-database", the bucket onQueryTokenReceived returns.
        viewModel.getUserList().observe(getViewLifecycleOwner(), new Observer<List<UserData>>() {
            @Override
            public void onChanged(List<UserData> userData) {
                try {
                    if (pageIndex == 0) {
                        people.clear();
                    }
                    for (UserData user : userData
                    ) {
                        Person person = new Person(user.getFirstName(), user.getLastName(), user.getId(), user.getImageUrl());
                        people.add(person);
                    }

                    peopleSuggestionsBuilder = new SuggestionsResult(currentQuery, people);
                    suggestionsReceiver.onReceiveSuggestionsResult(peopleSuggestionsBuilder, "people-database");
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    public final void observeTranslation() {
        // An empty translation shows the original text as the translation and hides the translate
        // control. isParentComment picks the target. For a reply the translated spannable is built
        // here for the adapter; for the main comment bindTranslatedText builds it.
        viewModel.getTranslation().observe(getViewLifecycleOwner(), new Observer<BaseModel<Translation>>() {
            @Override
            public void onChanged(BaseModel<Translation> translationBaseModel) {
                if (isParentComment) {
                    if (translationBaseModel.getData().getTranslatedText().equalsIgnoreCase("")) {
                        mainComment.setTranslating(true);
                        mainComment.setTranslatedText(mainComment.getText());
                        mainComment.setTranslateVisibility(View.GONE);
                    } else {
                        mainComment.setTranslating(true);
                        mainComment.setTranslatedText(translationBaseModel.getData().getTranslatedText());
                    }

                    bindTranslatedText();

                } else {
                    if (translationBaseModel.getData().getTranslatedText().equalsIgnoreCase("")) {
                        replies.get(replyPosition).setTranslating(true);
                        replies.get(replyPosition).setTranslatedText(replies.get(replyPosition).getText());
                        replies.get(replyPosition).buildTranslatedText(requireActivity(), true);
                        replies.get(replyPosition).setTranslateVisibility(View.GONE);
                    } else {
                        replies.get(replyPosition).setTranslating(true);
                        replies.get(replyPosition).setTranslatedText(translationBaseModel.getData().getTranslatedText());
                        replies.get(replyPosition).buildTranslatedText(requireActivity(), true);
                    }

                    replyAdapter.notifyItemChanged(replyPosition);
                }
            }
        });
    }

    public final void observeFlagSuccess() {
        // Copies the flagged state to the current target and broadcasts code 2.
        viewModel.getFlaggedComment().observe(getViewLifecycleOwner(), new Observer<Comment>() {
            @Override
            public void onChanged(Comment comment) {
                Toast.makeText(requireActivity(), requireContext().getResources().getString(StringIds.success_flag_comment), Toast.LENGTH_SHORT).show();
                if (isParentComment) {
                    mainComment.setFlagged(comment.isFlagged());
                } else {
                    replies.get(replyPosition).setFlagged(comment.isFlagged());
                }
                try {
                    broadcastReplyUpdate(2, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void observeDeletedComment() {
        // Deleting the parent keeps it in deletedComment, takes commentCount from the returned id,
        // clears everything, broadcasts 33 and leaves the screen. Deleting a reply uses a returned
        // comment id above -1 as the new reply count, removes replies[replyPosition] and
        // broadcasts 34.
        viewModel.getDeletedComment().observe(getViewLifecycleOwner(), new Observer<DeletedComment>() {
            @Override
            public void onChanged(DeletedComment baseModel) {
                try {
                    if (isParentComment) {
                        deletedComment = new Comment();
                        deletedComment = mainComment;
                        commentCount = baseModel.getId();
                        mainComment = null;
                        replies.clear();
                        broadcastReplyUpdate(33, baseModel.isSuccess());
                        requireActivity().onBackPressed();
                    } else {
                        if (baseModel != null && baseModel.getComment() != null && baseModel.getComment().getId() > -1) {
                            mainComment.setReplyCount(baseModel.getComment().getId());
                            updateReplyCount();
                        }
                        replies.remove(replyPosition);
                        replyAdapter.notifyDataSetChanged();
                        updateReplyCount();
                        CommentReplyFragment.super.hideLoading();
                        broadcastReplyUpdate(34, baseModel != null ? baseModel.isSuccess() : null);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    public final void observeErrors() {
        // Stops the refresh spinner before the base class shows the error.
        viewModel.getErrors().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                swipeRefresh.setRefreshing(false);
                showError(throwable);
            }
        });
    }

    public final void observeViewState() {
        // Feeds each loading state to onViewStateChanged, the base loader.
        viewModel.getLoadState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 viewState) {
                try {
                    onViewStateChanged(viewState);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Adds a new observer on every call. observeComments, observeAddComment and observeReplyAdded
     * each call it, so every state reaches handleLoadingStateSimple once per registered observer.
     */
    public final void observeLoadingState() {
        viewModel.getLoadState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                try {
                    handleLoadingStateSimple(loadingState);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Order matters. The ViewModel context and the broadcast receiver are set up before the views.
     * The shared replies list goes to the adapter before any observer can fill it. The observers
     * are attached before the first load is requested.
     */
    public final void initViews() throws Exception {

        viewModel.setFeedContext(fromSource, canComment, canViewComment, user);

        localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity());

        swipeRefresh = rootView.findViewById(IdRes.swipLayout);
        IntentFilter f = new IntentFilter();
        f.addAction("action_comment_edited");
        f.addAction("action_comment_reply_edited");


        localBroadcastManager.registerReceiver(commentEditReceiver, f);

        mainLayout = rootView.findViewById(IdRes.rel_main);
        likeLayout = rootView.findViewById(IdRes.rlLike);
        replyLayout = rootView.findViewById(IdRes.lin_reply_main);
        seeMoreTopButton = rootView.findViewById(IdRes.tvSeeMoreComments);
        seeMoreBottomButton = rootView.findViewById(IdRes.tvSeeMoreComment_bottom);
        replyButton = rootView.findViewById(IdRes.tvCommentReply);
        likeButton = rootView.findViewById(IdRes.tvCommentLike);
        likeIcon = rootView.findViewById(IdRes.ivLike);
        replyHeaderText = rootView.findViewById(IdRes.tvCommented_user_name);
        commentsRecycler = rootView.findViewById(IdRes.rv_comment);
        commentedUserTitle = rootView.findViewById(IdRes.tvCommentedUserTitle);
        editedLabel = rootView.findViewById(IdRes.tv_edited);
        mediaRecycler = rootView.findViewById(IdRes.rvCommentMedia);
        likeCountText = rootView.findViewById(IdRes.tvCommentLikeCount);
        replyCountText = rootView.findViewById(IdRes.tvReplyCount);
        commentTimeText = rootView.findViewById(IdRes.tvCommentTime);
        menuButton = rootView.findViewById(IdRes.ivMenusComment);
        likeCountLayout = rootView.findViewById(IdRes.lin_like_count);
        replyCountLayout = rootView.findViewById(IdRes.lin_reply_count);
        attachmentLayout = rootView.findViewById(IdRes.rel_attachment);
        loadingBar = rootView.findViewById(IdRes.commentPb);
        commentEditor = rootView.findViewById(IdRes.etComment);
        richEditorView = rootView.findViewById(IdRes.editor);
        scrollView = rootView.findViewById(IdRes.scrollView);
        scrollView.setNestedScrollingEnabled(false);
        suggestionsList = richEditorView.findViewById(IdRes.suggestions_list);
        chatLayout = rootView.findViewById(IdRes.rlChat);
        // Kept invisible until bindMainComment has data to show.
        mainLayout.setVisibility(View.INVISIBLE);
        giphySelectionView = rootView.findViewById(IdRes.giphySelectionView);
        giphySelectionView.setGiphySelectionListener(this);
        giphyMediaView = rootView.findViewById(IdRes.giphyMediaView);
        commentText = rootView.findViewById(IdRes.expand_text_viewww);
        commentedUserNameText = rootView.findViewById(IdRes.tvCommentedUserName);
        userProfileImage = rootView.findViewById(IdRes.ivCommentedUser);

        if (scrollView != null) {
            scrollView.setOnScrollChangeListener(
                    new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            if (scrollY > oldScrollY) {
                                Log.e("Scroll DOWN", "Scroll DOWN");
                            }
                            if (scrollY < oldScrollY) {
                                Log.e("Scroll UP", "Scroll UP");
                            }

                            if (scrollY == 0) {
                                Log.e("TOP SCROLL", "TOP SCROLL");
                            }

                            // The bottom is reached when scrollY equals content height minus view
                            // height; for example 2400 − 1600 = 800. The next page loads only
                            // while more exist.
                            if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                                Log.e("BOTTOM SCROLL", "BOTTOM SCROLL");
                                if (viewModel.hasMore()) {
                                    page++;
                                    viewModel.handleLoadComment(mainCommentId, page);
                                }
                            }
                        }
                    }
            );
        }

        replies = new ArrayList<>();
        // The same replies instance is passed to both init and setReplies, so changes made in
        // place show up in the adapter.
        replyAdapter = new NestedCommentAdapter<>();
        replyAdapter.init(replies, requireActivity(), this, this, this, canComment, canLike);
        replyAdapter.setReplies(replies);
        replyAdapter.setListener(this);
        commentsRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        commentsRecycler.setLayoutManager(linearLayoutManager);
        // The recycler does not scroll itself and moves with the NestedScrollView, whose bottom
        // triggers paging.
        commentsRecycler.setNestedScrollingEnabled(false);
        commentsRecycler.setAdapter(replyAdapter);

        commentedUserNameText.setOnClickListener(new DebouncedClickListener(this));
        userProfileImage.setOnClickListener(new DebouncedClickListener(this));
        replyButton.setOnClickListener(new DebouncedClickListener(this));
        likeButton.setOnClickListener(new DebouncedClickListener(this));
        seeMoreTopButton.setOnClickListener(new DebouncedClickListener(this));
        seeMoreBottomButton.setOnClickListener(new DebouncedClickListener(this));
        menuButton.setOnClickListener(new DebouncedClickListener(this));
        richEditorView.getIvSend().setOnClickListener(new DebouncedClickListener(this));
        richEditorView.getIvCamera().setOnClickListener(new DebouncedClickListener(this));
        richEditorView.getIvGif().setOnClickListener(new DebouncedClickListener(this));
        likeCountLayout.setOnClickListener(new DebouncedClickListener(this));

        // With an empty composer, false recomputes to disabled.
        setSendEnabled(false);

        // Removing the GIF brings back the camera button, clears the selection and recomputes
        // send.
        richEditorView.getIvDeleteGph().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                richEditorView.getIvCamera().setVisibility(View.VISIBLE);
                selectedGiphy = null;
                richEditorView.getGphSelectedMediaView().setItemAvailble(false);
                richEditorView.getRlGphSelected().setVisibility(View.GONE);
                setSendEnabled(Boolean.FALSE);
            }
        });


        attachmentLayout.setVisibility(View.VISIBLE);
        mediaLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        richEditorView.getRvMorePhotos().setLayoutManager(mediaLayoutManager);
        adminChecked = false;
        // adminChecked mirrors the switch. submitComment reads the switch itself.
        richEditorView.getSwitch_admin().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    adminChecked = true;
                } else {
                    adminChecked = false;
                }
            }
        });
        richEditorView.setQueryTokenReceiver(this);
        SuggestionsListBuilder suggestionsListBuilder = new SuggestionsListBuilder();
        richEditorView.setSuggestionsListBuilder(suggestionsListBuilder);
        // The editor view receives the suggestion results that observeUsers pushes.
        suggestionsReceiver = richEditorView;

        if (canLike) {

            likeLayout.setVisibility(View.VISIBLE);
        } else {

            likeLayout.setVisibility(View.GONE);
        }


        if (canComment) {
            replyLayout.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.VISIBLE);
            richEditorView.setVisibility(View.VISIBLE);
        } else {
            // Without comment rights, the whole composer and reply row are hidden and a toast
            // explains why.
            Toast.makeText(requireActivity(), requireActivity().getString(StringIds.replies_has_disable), Toast.LENGTH_SHORT).show();
            replyLayout.setVisibility(View.GONE);
            chatLayout.setVisibility(View.GONE);
            richEditorView.setVisibility(View.GONE);
        }

        commentEditor = rootView.findViewById(IdRes.etComment);
        people = new ArrayList<>();
        if (peopleSuggestionsBuilder != null)
            richEditorView.onReceiveSuggestionsResult(peopleSuggestionsBuilder, "people-database");

        // Touching the editor closes the GIF picker. Returning false lets the editor handle the
        // touch as usual.
        commentEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                giphySelectionView.setVisibility(View.GONE);
                return false;
            }
        });
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 8.0f);
        params.setMarginStart(Utilities.dpToPx(5, getResources()));
        params.setMarginEnd(Utilities.dpToPx(5, getResources()));
        // Both callbacks are keyed by commentText's id, which onReadMoreClick compares to tell the
        // main comment from a reply.
        commentText.setExpandCallback(this::onExpand, commentText.getId(), false);
        commentText.setOnTranslateListener(this, commentText.getId(), false);
        observeViewState();
        observeErrors();
        observeComments();
        observeUsers();
        observeAddComment();
        observeReplyAdded();
        observeDeletedComment();
        observeFlagSuccess();
        observeTranslation();
        // Without view rights, nothing is loaded and an error view is shown instead.
        if (canViewComment) {
            viewModel.handleLoadComment(mainCommentId, page);
        } else {
            showError(new MessageException(ErrorDisplayType.ERROR_VIEW));
        }
        swipeRefresh.setOnRefreshListener(this);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(getRefreshColors());
            swipeRefresh.setProgressBackgroundColorSchemeColor(getRefreshBackgroundColor());
        }
        suggestionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next user page once the last suggestion is visible after a user drag;
                // for example 10 + 5 visible == 15 total. The query here is not trimmed.
                if (userScrolling && viewModel.hasMoreUsers() &&
                        (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    pageIndex++;
                    viewModel.loadUserList(currentQuery.getTokenString().substring(1, currentQuery.getTokenString().length()), pageIndex);
                    userScrolling = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolling = true;
                }

            }
        });

    }

    /**
     * Clears the remembered expanded replies and collapses the main comment and its preview reply,
     * so a refresh starts collapsed. Requires mainComment to be non-null.
     */
    public final void resetMainComment() {
        mentionedUserIds = "";
        mainComment.setExpanded(false);
        if (mainComment.getReplies() != null && mainComment.getReplies().size() > 0) {
            mainComment.getReplies().get(0).setExpanded(false);
        }
    }

    /**
     * The thread of a content item's first comment (a notification's item), opened as the
     * recognition feed opens it: the comment's first reply marked, the item's permissions, title
     * and poster.
     */
    public static CommentReplyFragment newInstance(Content content) {
        // With no comments, an empty Comment is used, and without replies replyId is 0.
        Comment comment = content.getComments() != null && !content.getComments().isEmpty() ? content.getComments().get(0) : new Comment();
        int replyId = comment.getReplies() != null && !comment.getReplies().isEmpty() ? comment.getReplies().get(0).getId() : 0;
        UserData author = content.getAuthor();
        // Liking is allowed when the content has no permissions object.
        boolean canLike = content.getPermissions() == null || content.getPermissions().canLike();
        // Passes no user, source 0 and zero notification ids. The author's image goes to the
        // poster-image argument and "First Last" to the poster-name argument, with empty strings
        // when there is no author.
        return newInstance(comment.getId(), content.getId(), replyId, content.getTitle(), LocaleHelper.canComment(content), LocaleHelper.canViewComment(content),
                canLike, null, 0, "parent_comment", comment.getText(), content.getType(), author != null ? author.getProfileImage() : "",
                author != null ? author.getFirstName() + " " + author.getLastName() : "", 0, 0, comment);
    }
}
