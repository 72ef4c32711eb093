/*
 * A bottom-sheet editor for changing an existing comment or reply on a content item. It reads the
 * parent comment from its arguments, and for replies also the child comment and its index, then
 * fills the rich editor with the text, mentions, attached media and any Giphy item. Typing a
 * mention token starts a paged user search through CommentViewModel, and the results go back into
 * the editor's suggestion list. On update, media still on the device first goes through a
 * signed-URL request and an upload dialog, whose completion callback gathers old and new media
 * ids; otherwise the ids are read straight from the attached files. The view model's LiveData
 * result then clears the editor, dismisses the sheet and announces the edit with a local
 * broadcast; onCreate must run before onCreateView, since initViews reads the comments and flags
 * it sets.
 */
package app.filter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.adminOption.AlbumContentAdapter;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.CommentReplies;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.hechat.views.GiphySelectionView;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.customview.views.RichEditorCommentReplyView;
import com.cybenex.socialfeed.models.GiphyMedia;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.tokenization.QueryToken;
import com.cybenex.util.Utilities;

import app.comment.LoadingDialog;
import app.comments.ActivityViewModelFactory;
import app.comments.CommentViewModel;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;
import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.helpers.StyleIds;
import app.mediapicker.MediaPicker;
import app.upload.ApiService;
import app.upload.LoadingState2;
import ui.support.DebouncedClickListener;
import media.UploadType;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import disposables.DisposableRegistry;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import theme.ThemeUtils;
import locale.LocaleHelper;
import androidx.core.content.ContextCompat;
import app.listeners.CommentClickListener;
import mentions.QueryTokenReceiver;
import suggestions.SuggestionsResult;
import mention.SuggestionsResultListener;
import suggestions.SuggestionsListBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import giphytheme.GiphyThemeSettings;
import giphymedia.GiphyMediaUtils;
import com.giphy.sdk.ui.Giphy;
import vf.SignedUrlRequest;
import pi.SignedUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import androidx.appcompat.app.AppCompatActivity;
import com.giphy.sdk.ui.views.GiphyDialogFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Implements the picker, upload, mention-query, Giphy and comment-click callbacks, so the editor,
 * media picker, upload dialog and Giphy dialog all report back to this one fragment. Most state
 * lives in public fields shared between those callbacks.
 */
public class EditCommentDialog extends BottomSheetDialogFragment implements
        View.OnClickListener,
        AlbumContentAdapter.AlbumItemListener, MediaUploadItemView.OnMediaItemListener, QueryTokenReceiver,
        GiphyDialogFragment.GifSelectionListener, CommentClickListener {

    /**
     * Argument "navigated_from". Only the value "parent_comment", in any letter case, selects
     * parent-comment editing; any other value, including null or empty, selects reply editing.
     */
    public String navigatedFrom;
    public SuggestionsResult mentionAdapter;
    public SuggestionsResultListener tokenCallback;
    public RichEditorCommentReplyView commentEditor;
    public View dialogView;
    public ProgressBar progressBar;
    /**
     * In parent mode this is the comment being edited. In reply mode it is the reply's parent,
     * used for the parent id and in both broadcasts.
     */
    public Comment parentComment;
    public CommentReplies childComment;
    public ListView suggestionsList;
    public int contentId;
    public int parentCommentId;
    public int childCommentId;
    /**
     * Chooses which model fills the editor, which view-model update is called and which LiveData
     * result follows.
     */
    public boolean isParentComment;
    public CommentViewModel viewModel;
    public LocalBroadcastManager broadcastManager;
    public List<Person> persons;
    /**
     * Page of the user search. Each new query token resets it to 0, and the suggestions-list
     * scroll listener increments it. Page 0 replaces the people list; later pages append to it.
     */
    public int page=0;
    /**
     * Latest mention token. The scroll listener and the people observer both read it, so paging
     * only works after onQueryTokenReceived has stored one.
     */
    public QueryToken queryToken;
    /**
     * Set when the user starts a touch scroll of the suggestions list and cleared after one page
     * request, so each drag asks for at most one further page.
     */
    public boolean loadingMore;
    /**
     * Attached media in display order. Remote files have a path containing "http" and carry the
     * server media id in both the size and media type fields. Other files were picked on the
     * device and still need uploading.
     */
    public ArrayList<AlbumFile> albumFiles = new ArrayList<>();
    /**
     * Mirrors albumFiles so a removal at a position can be repeated here. It is created only when
     * existing media is loaded, so it can stay null.
     */
    public ArrayList<AlbumFile> selectedFiles;
    /**
     * Media already on the edited comment; loadMediaData turns these into album files.
     */
    public ArrayList<MediaData> mediaData = new ArrayList<>();

    public LinearLayoutManager layoutManager;
    public AlbumContentAdapter mediaAdapter;
    public GiphySelectionView giphySelectionView;
    /**
     * Gif or sticker attached to the comment, null when there is none. Its presence alone lets the
     * update button be enabled.
     */
    public GiphyMedia giphyMedia;
    public ColorStateList countTextColors;
    /**
     * Upload batch handed to the upload dialog. uploadMediaFiles adds at most one entry, so the
     * signed-URL code always works on index 0.
     */
    public ArrayList<UploadMediaType> uploadMediaTypes = new ArrayList<>();
    /**
     * Ids sent after an upload completes: ids of existing remote files first, then the newly
     * uploaded ones.
     */
    public ArrayList<Integer> mediaIds = new ArrayList<>();
    public LoadingDialog mediaDialog;
    public Bundle arguments;
    /**
     * Position of the edited reply in its parent's reply list, read from "child_comment_index"
     * with a default of 0.
     */
    public int childIndex=0;
    /**
     * Set by the text watcher on every change made after the editor is first filled. The cancel
     * button reads it to decide whether to broadcast.
     */
    public boolean isTextChanged = false;



    /**
     * Attaches the argument bundle, which onCreate reads. Callers supply "content_id" and
     * "parent_comment", and in reply mode also "child_comment" and optionally
     * "child_comment_index".
     */
    public static EditCommentDialog newInstance(Bundle args) {
        EditCommentDialog fragment = new EditCommentDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, StyleIds.DialogStyle);
        // Precondition: arguments must be present and hold a parent comment, because its id is
        // read unconditionally at the end of this method.
        arguments = getArguments();
        navigatedFrom = arguments.getString("navigated_from");
        contentId = arguments.getInt("content_id");
        if (!TextUtils.isEmpty(navigatedFrom) && navigatedFrom.equalsIgnoreCase("parent_comment")) {
            parentComment = arguments.getParcelable("parent_comment");
            isParentComment = true;
        } else {
            parentComment = arguments.getParcelable("parent_comment");
            childComment = arguments.getParcelable("child_comment");
            childIndex = arguments.getInt("child_comment_index",0);
            isParentComment = false;
            // Reply mode needs "child_comment". Its id is read here at once, so a missing reply
            // stops creation.
            childCommentId = childComment.getId();
        }
        parentCommentId = parentComment.getId();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Giphy.INSTANCE.configure(getContext(), "YOUR_GIPHY_API_KEY", false);
        dialogView = inflater.inflate(LayoutIds.dialog_edit_comment, container, false);

        // When the dialog shows, the sheet container is looked up and switched to STATE_EXPANDED.
        // A layout pass is then requested on the coordinator's parent so the new state takes
        // effect at once.
        getDialog().setOnShowListener(dialog -> {
            FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(IdRes.design_bottom_sheet);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            coordinatorLayout.getParent().requestLayout();
        });

        // Failures while wiring the views are logged instead of thrown, so the inflated layout is
        // still returned even if part of initViews did not run.
        try {
            initViews();
        } catch (Exception e) {
            Utilities.Log(e);
        }

        return dialogView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog style is applied again right before the dialog is built, in addition to the
        // call in onCreate.
        setStyle(STYLE_NORMAL, StyleIds.DialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onGifSelected(Media media, String text, GPHContentType gphContentType) {
        giphySelectionView.setVisibility(View.GONE);
        commentEditor.getIvCamera().setVisibility(View.GONE);
        giphyMedia = new GiphyMedia();
        giphyMedia.setUrl(media.getImages().getOriginal().getGifUrl());
        giphyMedia.setId(media.getId());
        giphyMedia.setAspectRatio(GiphyMediaUtils.getMediaInfo(media));
        // A gif alone counts as content, so the update button is forced on here.
        setSendEnabled(true);
        commentEditor.getRlGphSelected().setVisibility(View.VISIBLE);
        commentEditor.getGphSelectedMediaView().setVisibility(View.VISIBLE);
        commentEditor.getGphSelectedMediaView().bind(giphyMedia, "parent_comment", 0, 0,this,false);
    }

    @Override
    public void onDismissed(GPHContentType gphContentType) {

    }

    private void initViews() throws Exception{

        // Not cancelable: the sheet closes only through the cancel or update buttons, or after a
        // save result arrives.
        setCancelable(false);
        Giphy.INSTANCE.configure(getContext(), "YOUR_GIPHY_API_KEY", false);
        commentEditor = dialogView.findViewById(IdRes.editor);
        giphySelectionView = dialogView.findViewById(IdRes.giphySelectionView);
        commentEditor.setmShowSendButton(false);
        commentEditor.setNestedScrollingEnabled(true);
        // The progress bar and the suggestions list are looked up inside the editor's own layout,
        // not the dialog's.
        progressBar = commentEditor.findViewById(IdRes.commentPb);
        suggestionsList = commentEditor.findViewById(IdRes.suggestions_list);
        // The view model is scoped to this fragment, so its LiveData and paging state last as long
        // as the dialog.
        viewModel  = new ViewModelProvider(EditCommentDialog.this, new ActivityViewModelFactory(getActivity().getApplication(), getActivity())).get(CommentViewModel.class);
        persons = new ArrayList<>();
        // A suggestions result kept from an earlier query is handed back to the editor. On first
        // creation it is null and nothing happens.
        if( mentionAdapter != null) {
            commentEditor.onReceiveSuggestionsResult(mentionAdapter, "people-database");
        }
        commentEditor.setQueryTokenReceiver(this);
        commentEditor.setSuggestionsListBuilder(new SuggestionsListBuilder());

        // The editor itself receives the search results. observePeople pushes each new result
        // through this callback, under the same bucket name that onQueryTokenReceived returns.
        tokenCallback = commentEditor;
        suggestionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    loadingMore = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page of users once the list is scrolled to its end
                if (loadingMore) {
                    if (viewModel.hasMoreUsers()) {
                        // This condition means the last row is visible. With 10 rows above, 5
                        // visible and 15 in total, 10 + 5 == 15, so page 0 becomes page 1.
                        // hasMoreUsers stops requests once the view model reports no further
                        // pages.
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            page+=1;
                            // The first character of the token is dropped before searching, so
                            // "@ann" searches "ann". Unlike the first query, this one is not
                            // trimmed.
                            viewModel.loadUserList(queryToken.getTokenString().substring(1, queryToken.getTokenString().length()), page);
                            loadingMore = false;
                        }
                    }
                }
            }
        });
        // Observers are registered only after viewModel exists. Each is tied to the view lifecycle
        // owner, so this must run from onCreateView or later.
        observePeople();

        observeComments();
        observeErrors();
        observeReplies();

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());

        // The giphy is taken only when its URL is non-empty. An empty giphy object therefore
        // leaves giphyMedia null and does not count as content.
        if(isParentComment){
            if(parentComment.getGiphy() != null && parentComment.getGiphy().getUrl() != null && !parentComment.getGiphy().getUrl().equals("")){
                giphyMedia = parentComment.getGiphy();
            }
            mediaData = parentComment.getMediaList();
        }
        else {
            if(childComment.getGiphy() != null && childComment.getGiphy().getUrl() != null && !childComment.getGiphy().getUrl().equals("")) {
                giphyMedia = childComment.getGiphy();
            }
            mediaData = childComment.getMediaList();
        }

        // In edit mode the bottom buttons (cancel and update) are shown, and the editor's send
        // icon and its frame are hidden.
        commentEditor.getLlBottomButtons().setVisibility(View.VISIBLE);
        commentEditor.getIvSend().setVisibility(View.GONE);
        commentEditor.getIvSendFrame().setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        commentEditor.getRvMorePhotos().setLayoutManager(layoutManager);

        // Opens the Giphy dialog offering stickers, gifs, text, emoji and recents, with a
        // confirmation screen. The choice comes back through onGifSelected.
        commentEditor.getIvGif().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.applyLocale(getActivity());
                GiphyThemeSettings.INSTANCE.setThemeColor(Color.BLACK);
                GPHSettings settings = new GPHSettings();
                settings.setMediaTypeConfig(new GPHContentType[]{GPHContentType.sticker,
                        GPHContentType.gif, GPHContentType.text, GPHContentType.emoji, GPHContentType.recents});
                settings.setShowConfirmationScreen(true);
                GiphyDialogFragment giphyDialog = GiphyDialogFragment.Companion.newInstance(settings);
                giphyDialog.setGifSelectionListener(EditCommentDialog.this);
                giphyDialog.show(getActivity().getSupportFragmentManager(), "giphy_dialog");
            }
        });


        // Removing the gif brings back the camera button and clears giphyMedia.
        // setSendEnabled(false) then re-checks the text and files, so the button stays on if other
        // content remains.
        commentEditor.getIvDeleteGph().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentEditor.getIvCamera().setVisibility(View.VISIBLE);
                giphyMedia = null;
                commentEditor.getGphSelectedMediaView().setItemAvailble(false);
                commentEditor.getRlGphSelected().setVisibility(View.GONE);
                setSendEnabled(false);
            }
        });

        UserData userData = NewPreferenceHelper.getUserData(getActivity());
        // The admin switch is shown only to admin users. Its checked state is set from the edited
        // comment further down and sent as postAsAdmin.
        if(userData != null && userData.isAdmin()){
            commentEditor.getRel_comment_as_admin().setVisibility(View.VISIBLE);
        }
        else {
            commentEditor.getRel_comment_as_admin().setVisibility(View.GONE);
        }

        // Text and mentions are restored before the text watcher is attached later in this method,
        // so this fill does not set isTextChanged.
        if(isParentComment)
            commentEditor.getEtComment().setTextWithMentions(parentComment.getText(), parentComment.getMentions());
        else {
            commentEditor.getEtComment().setTextWithMentions(childComment.getText(), childComment.getMentions());
        }

        try{
            commentEditor.getEtComment().setMinLines(5);
            commentEditor.getEtComment().setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            commentEditor.getEtComment().setGravity(2);
            commentEditor.getEtComment().setBackground(getActivity().getDrawable(DrawableRes.bg_darkgray_border));
            // Places the cursor after the existing text, takes focus and asks for the soft
            // keyboard.
            commentEditor.getEtComment().setSelection(commentEditor.getEtComment().length());
            commentEditor.getEtComment().requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(commentEditor.getEtComment(), InputMethodManager.SHOW_IMPLICIT);

        }
        catch (Exception ex){
            Utilities.Log(ex);
        }

        // Depends on mediaData and giphyMedia having been set above; it rebuilds albumFiles from
        // the existing media.
        loadMediaData();


        if(isParentComment)
            commentEditor.getSwitch_admin().setChecked(parentComment.isPostedAsAdmin());
        else
            commentEditor.getSwitch_admin().setChecked(childComment.isPostedAsAdmin());


        // The camera button opens the media picker, preselecting the files already attached.
        commentEditor.getIvCamera().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaPicker();
            }

        }));

        commentEditor.getTvCancelComment().setOnClickListener(this::onCancelClicked);
        commentEditor.getTvUpdateComment().setOnClickListener(this::onUpdateClicked);
        // The check uses the raw length, spaces included. Between 1 and 1000 characters update is
        // enabled; 1001 or more disables it. When the field is emptied, the button is disabled
        // only if there are no attached files and no gif; otherwise its state is left as it was.
        commentEditor.getEtComment().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isTextChanged = true;
                if (s.length() > 0) {
                    if(s.length() <= 1000){
                        commentEditor.getTvUpdateComment().setTextColor(ContextCompat.getColor(getContext(), ColorRes.title_color));
                        commentEditor.getTvUpdateComment().setEnabled(true);
                    }
                    else if(s.length() > 1000){
                        commentEditor.getTvUpdateComment().setTextColor(ContextCompat.getColor(getContext(), ColorRes.color_switch_disabled));
                        commentEditor.getTvUpdateComment().setEnabled(false);
                    }
                } else {
                    if (commentEditor.getRvMorePhotos().getAdapter() == null) {
                        if (!commentEditor.getGphSelectedMediaView().isItemAvailable()) {
                            commentEditor.getTvUpdateComment().setEnabled(false);
                            commentEditor.getTvUpdateComment().setTextColor(getContext().getResources().getColor(ColorRes.color_switch_disabled));
                        }
                    } else {
                        if (commentEditor.getRvMorePhotos().getAdapter().getItemCount() > 0) {

                        } else {
                            if (commentEditor.getGphSelectedMediaView().isItemAvailable()) {

                            } else {
                                commentEditor.getTvUpdateComment().setEnabled(false);
                                commentEditor.getTvUpdateComment().setTextColor(getContext().getResources().getColor(ColorRes.color_switch_disabled));
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // While a finger is on the editor, the parent is asked not to intercept touches, so the
        // text area scrolls instead of the sheet. On ACTION_UP interception is allowed again.
        // Returning false lets the editor still handle the event.
        commentEditor.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == IdRes.editor) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });


        // This does not force the button off. With existing text, files or a gif in place, the
        // re-check turns it on.
        setSendEnabled(false);
    }

    // Files whose path is not a URL have not been uploaded yet
    private boolean hasLocalMedia() {
        for (int i = 0; i < albumFiles.size(); i++) {
            if (!albumFiles.get(i).getPath().contains("http")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also registers the loading-state observer. observeReplies does the same, so two observers
     * react to each loading change.
     */
    private void observeComments() {
        observeLoadingState();
        // Fires when the view model returns the updated parent comment. The editor and media lists
        // are cleared, then broadcastCommentEdited dismisses the sheet and announces the result.
        // Clearing the text runs the watcher, which sets isTextChanged.
        viewModel.getCommentUpdate().observe(getViewLifecycleOwner(), new Observer<Comment>() {
            @Override
            public void onChanged(Comment comment) {
                try {

                    commentEditor.getEtComment().setText("");
                    commentEditor.getEtComment().getMentionedUsers().clear();

                    if(selectedFiles != null && selectedFiles.size() > 0)
                        selectedFiles.clear();
                    if(albumFiles != null && albumFiles.size() > 0)
                        albumFiles.clear();
                    if (commentEditor.getRvMorePhotos() != null) {
                        commentEditor.getRvMorePhotos().setVisibility(View.GONE);
                    }

                    broadcastCommentEdited(comment);
                }
                catch (Exception ex){
                    Utilities.Log(ex);
                }
            }
        });
    }

    private void observeReplies() {
        observeLoadingState();
        // The same cleanup as for a parent comment, applied to an updated reply, followed by
        // broadcastReplyEdited.
        viewModel.getRepliesUpdate().observe(getViewLifecycleOwner(), new Observer<CommentReplies>() {
            @Override
            public void onChanged(CommentReplies commentReplies) {
                try {
                    commentEditor.getEtComment().setText("");
                    commentEditor.getEtComment().getMentionedUsers().clear();

                    if (selectedFiles != null && selectedFiles.size() > 0)
                        selectedFiles.clear();
                    if (albumFiles != null && albumFiles.size() > 0)
                        albumFiles.clear();
                    if (commentEditor.getRvMorePhotos() != null) {
                        commentEditor.getRvMorePhotos().setVisibility(View.GONE);
                    }
                    broadcastReplyEdited(commentReplies);
                } catch (Exception ex) {
                    Utilities.Log(ex);
                }

            }
        });
    }

    private void observeLoadingState() {
        // LOADING shows the editor's progress bar and LOADING_COMPLETED hides it.
        // handleLoadingState ignores any other state.
        viewModel.getLoadState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 state) {
                try {
                    handleLoadingState(state);
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        });
    }

    private void observeErrors() {
        // Any error from the view model appears as a generic short toast; the throwable itself is
        // not shown.
        viewModel.getErrors().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                Toast.makeText(getActivity(), EditCommentDialog.this.getString(StringIds.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void observePeople() {
        // Each UserData becomes a Person built from its id, name, vendor partner id and profile
        // image. Page 0 replaces the list and later pages append, so 20 results on page 0 plus 20
        // on page 1 give 40 suggestions. A new suggestions result is built over the whole list
        // every time.
        viewModel.getUserList().observe(getViewLifecycleOwner(), new Observer<List<UserData>>() {
            @Override
            public void onChanged(List<UserData> userData) {
                try {
                    if(page == 0)
                        persons.clear();
                    for (UserData user : userData) {
                        Person person = new Person(user.getId(), user.getName(), user.getVendorPartnerId().intValue(), user.getProfileImage());
                        persons.add(person);
                    }
                    mentionAdapter = new SuggestionsResult(queryToken, persons);
                    tokenCallback.onReceiveSuggestionsResult(mentionAdapter, "people-database");
                } catch (Exception ex) {
                    Utilities.Log(ex);
                }
            }
        });

    }


    /**
     * true forces the update button on. false re-evaluates it: the button is disabled only when
     * the trimmed text is empty, no files are attached and no gif is set; otherwise it is enabled.
     */
    private void setSendEnabled(Boolean sendVisible) {
        if (sendVisible) {

            commentEditor.getTvUpdateComment().setEnabled(true);
            commentEditor.getTvUpdateComment().setTextColor(getContext().getResources().getColor(ColorRes.title_color));
        }
        else {
            if (commentEditor.getEtComment().getText().toString().trim().length()==0 && albumFiles.size() == 0 && giphyMedia == null) {

                commentEditor.getTvUpdateComment().setEnabled(false);
                commentEditor.getTvUpdateComment().setTextColor(getContext().getResources().getColor(ColorRes.color_switch_disabled));

            } else {
                commentEditor.getTvUpdateComment().setEnabled(true);
                commentEditor.getTvUpdateComment().setTextColor(getContext().getResources().getColor(ColorRes.title_color));

            }
        }
    }



    /**
     * Gathers every path without "http" into one batch. Remote files stay in albumFiles and are
     * picked up later in onUploadCompleted. With no local paths, nothing starts.
     */
    private void uploadMediaFiles() throws Exception {
        if(uploadMediaTypes != null)
            uploadMediaTypes.clear();
        UploadMediaType mediaType = new UploadMediaType(UploadType.CONTENTCOMMENT, getString(StringIds.media));
        ArrayList<String> imagePathList = new ArrayList<>();
        if (albumFiles != null) {
            for (int i = 0; i < albumFiles.size(); i++) {
                if (!albumFiles.get(i).getPath().contains("http")) {
                    imagePathList.add(albumFiles.get(i).getPath());
                }
            }
        }
        if (uploadMediaTypes != null && !imagePathList.isEmpty()) {
            try{
                mediaType.setFilePaths(imagePathList);
                uploadMediaTypes.add(mediaType);
                if (uploadMediaTypes != null) {
                    try {
                        // Starts the signed-URL request for batch index 0. The upload and the
                        // comment submission then continue asynchronously.
                        submitMediaUpload(0, UploadType.CONTENTCOMMENT.getValue());
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }
            }
            catch (Exception ex){
                Utilities.Log(ex);
            }

        }

    }

    /**
     * Builds the update request from the editor: the admin switch, the gif, the trimmed raw text
     * and the media ids. Blank text is sent as null, so a media-only comment carries no text. A
     * null or empty id list leaves the media ids unset.
     */
    private void submitComment(ArrayList<Integer> mediaIdList) {
        CommentRequest commentRequest = new CommentRequest();
        commentRequest.setPostAsAdmin(commentEditor.getSwitch_admin().isChecked());
        if (giphyMedia != null)
            commentRequest.setGiphy(giphyMedia);

        if(commentEditor.getEtComment().getRawText().trim().equalsIgnoreCase(""))
            commentRequest.setComment(null);
        else
            commentRequest.setComment(commentEditor.getEtComment().getRawText().trim());
        if (mediaIdList != null && mediaIdList.size() > 0) {
            commentRequest.setMediaIds(mediaIdList);
        }

        // Mentions are de-duplicated by user id, with every position set to 0. If the same user is
        // mentioned twice, the later entry replaces the earlier one, so two mentions of one user
        // yield one MentionedUser.
        if(commentEditor.getEtComment().getMentionedUsers() != null && !commentEditor.getEtComment().getMentionedUsers().isEmpty()) {
            HashMap<Integer,MentionedUser> mentionedUsersMap = new HashMap<>();
            for(MentionedUser mentionedUser : commentEditor.getEtComment().getMentionedUsers()) {
                mentionedUser.setPosition(0);
                mentionedUsersMap.put(mentionedUser.getUserId(), mentionedUser);
            }
            ArrayList<MentionedUser> users = new ArrayList<>(mentionedUsersMap.values());
            commentRequest.setMentionedUsers(users);
        }
        // A parent comment is updated by content id and comment id; a reply also needs its child
        // id. The result arrives through the LiveData observers registered in initViews.
        if (isParentComment)
            viewModel.handleUpdateComment(contentId, parentCommentId, commentRequest);
        else
            viewModel.handleUpdateReplies(contentId, parentCommentId, childCommentId, commentRequest);
    }


    /**
     * Rebuilds the adapter for the given list and shows it. With files present, the gif button is
     * hidden and update is forced on. With none, the gif button returns and the button state is
     * re-checked.
     */
    private void setupMediaList(ArrayList<AlbumFile> result) {
        try {
            mediaAdapter = new AlbumContentAdapter(this, result);
            mediaAdapter.notifyDataSetChanged();
            commentEditor.getRvMorePhotos().setAdapter(mediaAdapter);
            commentEditor.getRvMorePhotos().setVisibility(View.VISIBLE);
            if (result.size() > 0){
                setSendEnabled(true);
                commentEditor.getIvGif().setVisibility(View.GONE);
            }
            else{
                commentEditor.getIvGif().setVisibility(View.VISIBLE);
                setSendEnabled(false);
            }
        }
        catch (Exception ex){
            Utilities.Log(ex);
        }

    }

    private void handleLoadingState(LoadingState2 state) throws Exception {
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
     * Does nothing when the progress bar was not found in the editor layout.
     */
    private void hideLoading() {
        try{
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception ex){
            Utilities.Log(ex);
        }

    }

    private void showLoading() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex){
            Utilities.Log(ex);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onGiphyAction(String group, int start, int end, View view) {

    }

    @Override
    public List<String> onQueryTokenReceived(QueryToken queryToken) {
        List<String> buckets = new ArrayList<>();
        // The user search is posted to the main looper after 2 ms instead of running inline. The
        // bucket name is returned right away, and the editor matches it against the name passed to
        // onReceiveSuggestionsResult.
        Handler handler = new Handler(Looper.getMainLooper());
        buckets.add("people-database");
        handler.postDelayed(new Runnable() {
            public void run() {
                // The token is stored and paging reset to 0, so the people observer replaces the
                // list rather than appending. Only tokens longer than one character search: "@"
                // alone sends nothing, while "@jo " searches "jo".
                EditCommentDialog.this.queryToken = queryToken;
                page=0;
            if(EditCommentDialog.this.queryToken.getTokenString().length()>1) {
                viewModel.loadUserList(EditCommentDialog.this.queryToken.getTokenString().substring(1, EditCommentDialog.this.queryToken.getTokenString().length()).trim(), page);
            }
            }
        }, 2);
        return buckets;
    }

    /**
     * Limits the picker to five items and passes the current files as the preselection. The result
     * replaces albumFiles completely, so files deselected in the picker are dropped here too.
     */
    public final void openMediaPicker() {
        try {
            int maxFileCount = 5;
            if (albumFiles != null) {
                renumberMediaFiles();

                MediaPicker.pickImagesAndVideosWithLimit(getActivity(), true, false, true, maxFileCount, albumFiles, ThemeUtils.getPickerWidget(getContext())
                        , new MediaPicker.PickCallback() {
                            @Override
                            public void onResult(MediaPicker.MediaType mediaType, ArrayList selectedFiles) {
                                try {
                                    albumFiles.clear();
                                    albumFiles.addAll(selectedFiles);
                                    setupMediaList(albumFiles);
                                }
                                catch (Exception ex){
                                    Utilities.Log(ex);
                                }
                            }
                            @Override
                            public void onError(String errorMessage) {

                            }

                        });
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Stores each file's 1-based position in its upload state before the list goes to the picker;
     * for example, three files get 1, 2 and 3.
     */
    private void renumberMediaFiles() {
        for (int i = 0; i < albumFiles.size(); i++) {
            AlbumFile newFile = albumFiles.get(i);
            newFile.setUploadState(i + 1);
            albumFiles.set(i, newFile);
        }
    }

    /**
     * The dialog receives the prepared batch with its signed URLs and reports back through
     * onUploadCompleted or onCancelled.
     */
    private void showUploadDialog() {
        try {
            mediaDialog = new LoadingDialog((AppCompatActivity) getActivity(), uploadMediaTypes, this);
            mediaDialog.show();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void onItemClick(int position, AlbumFile file) {
        if(albumFiles != null && albumFiles.size() > 0) {
            albumFiles.remove(position);
            if(selectedFiles != null && selectedFiles.size() > position)
                selectedFiles.remove(position);
            mediaAdapter = new AlbumContentAdapter(this, albumFiles);
            mediaAdapter.notifyDataSetChanged();
            commentEditor.getRvMorePhotos().setAdapter(mediaAdapter);
        }
        if(albumFiles != null && albumFiles.size() == 0) {
            commentEditor.getRvMorePhotos().setVisibility(View.GONE);
            commentEditor.getIvGif().setVisibility(View.VISIBLE);
            setSendEnabled(false);
        }
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onUploadCompleted(UploadType type, List<UploadedMedia> medias) {
        mediaDialog.dismiss();
        mediaIds.clear();
        if(albumFiles != null) {
            for(int i=0;i<albumFiles.size();i++) {
                if(albumFiles.get(i).getPath().startsWith("http")) {
                    if(albumFiles.get(i).getMediaType() > 0){
                        mediaIds.add(albumFiles.get(i).getMediaType());
                    }
                }
            }
        }
        for (int i = 0; i < uploadMediaTypes.size(); i++) {
            for (int j = 0; j < uploadMediaTypes.get(i).getMediaIds().size(); j++) {
                mediaIds.add(uploadMediaTypes.get(i).getMediaIds().get(j));
            }
        }
        submitComment(mediaIds);
    }

    public void submitMediaUpload(int index, String contentType) throws Exception {
        // Only the file name after the last "/" is sent for each path, so "/storage/DCIM/a.jpg"
        // becomes "a.jpg".
        String[] mediaArray = new String[uploadMediaTypes.get(index).getPaths().size()];
        for(int i=0;i<uploadMediaTypes.get(index).getPaths().size();i++) {
            List<String> fileList = Arrays.asList(uploadMediaTypes.get(index).getPaths().get(i).split("/"));
            if (fileList.size() > 0) {
                mediaArray[i] = fileList.get(fileList.size() - 1);
            }
        }
        SignedUrlRequest uploadMediaRequest = new SignedUrlRequest();
        uploadMediaRequest.setType(contentType);
        // The request type is the caller's content type and the category is the batch's upload
        // type value; in this class both come from CONTENTCOMMENT.
        uploadMediaRequest.setCategory(uploadMediaTypes.get(index).getUploadType().getValue());
        uploadMediaRequest.setFileNames(Arrays.asList(mediaArray));
        ApiService.getInstance().getSignedUrlList(uploadMediaRequest)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .doFinally(new Action() {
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
                    public void onSubscribe(Disposable d) {
                        // The subscription is registered with DisposableRegistry instead of being
                        // held by the fragment.
                        DisposableRegistry.add(d);
                    }

                    @Override
                    public void onNext(BaseModel<List<SignedUrl>> b) {
                        // A null response or missing data ends the flow here: no upload dialog
                        // appears and the comment is not submitted.
                        if(b==null || b.getData()==null) {
                            return;
                        }
                        try {
                            // Signed URLs must be bound before the dialog is created, because the
                            // dialog receives uploadMediaTypes.
                            bindUploadedMedia(b.getData());
                            showUploadDialog();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Pairs the response with the batch paths by position, but only when the counts match, for
     * example three paths and three signed URLs. The add calls append to the batch, and the final
     * setters replace its lists with the ones built here. A count mismatch therefore leaves the
     * batch with empty id and URL lists.
     */
    private void bindUploadedMedia(List<SignedUrl> data) {
        ArrayList<String> mediaList = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        if(uploadMediaTypes.get(0).getPaths().size()==data.size()) {
            for (int i = 0; i< uploadMediaTypes.get(0).getPaths().size(); i++) {
                uploadMediaTypes.get(0).addSignedUrl(data.get(i).getSignedUrl());
                uploadMediaTypes.get(0).addMediaId(data.get(i).getMediaId());
                mediaList.add(data.get(i).getSignedUrl());
                ids.add(data.get(i).getMediaId());
            }
        }
        uploadMediaTypes.get(0).setMediaIds(ids);
        uploadMediaTypes.get(0).setSignedUrls(mediaList);
    }

    /**
     * Turns existing media into album files. Videos take the video URL and thumbnail; images of
     * type 0 take their URL. In both cases the server media id goes into size and media type,
     * which onUpdateClicked and onUploadCompleted read back later. Each file's upload state is its
     * 1-based position.
     */
    private void loadMediaData() throws Exception{

        try {
            commentEditor.getIvGif().setVisibility(View.VISIBLE);
            if(mediaData != null && mediaData.size() > 0) {
                commentEditor.getRvMorePhotos().setVisibility(View.VISIBLE);
                commentEditor.getIvGif().setVisibility(View.GONE);

                // Fresh lists are created here, so selectedFiles is non-null only after existing
                // media has been loaded.
                albumFiles.clear();
                albumFiles = new ArrayList<>();
                selectedFiles = new ArrayList<>();
                for (int i = 0; i < mediaData.size(); i++) {

                    try {
                        AlbumFile file = new AlbumFile();
                        if(mediaData.get(i).isVideo()){
                            file.setOrientation(2);
                            if(mediaData.get(i).isVideo()){
                                file.setPath(mediaData.get(i).getVideoUrl());
                                file.setThumbnailPath(mediaData.get(i).getThumbnail());
                                file.setSize(mediaData.get(i).getMediaId());
                                file.setMediaType(mediaData.get(i).getMediaId());
                            }
                        }
                        else{
                            file.setOrientation(1);
                            if(mediaData.get(i).getType() == 0){
                                file.setSize(mediaData.get(i).getMediaId());
                                file.setMediaType(mediaData.get(i).getMediaId());
                                file.setPath(mediaData.get(i).getUrl());
                            }

                        }

                        file.setUploadState(i+1);
                        albumFiles.add(file);
                        selectedFiles.add(file);
                    } catch (Exception ex) {
                        Utilities.Log(ex);
                    }
                }

            }
            else {
                commentEditor.getRvMorePhotos().setVisibility(View.GONE);
            }

            // The adapter is attached even for an empty list, so the text watcher later sees a
            // non-null adapter and checks its item count.
            mediaAdapter = new AlbumContentAdapter(this, albumFiles);
            commentEditor.getRvMorePhotos().setAdapter(mediaAdapter);
            mediaAdapter.notifyDataSetChanged();


            // A stored gif is shown in the selection view and the camera button hidden, the same
            // state onGifSelected produces.
            if (giphyMedia != null) {
                commentEditor.getIvGif().setVisibility(View.VISIBLE);
                commentEditor.getIvCamera().setVisibility(View.GONE);
                commentEditor.getRlGphSelected().setVisibility(View.VISIBLE);
                commentEditor.getGphSelectedMediaView().setVisibility(View.VISIBLE);
                commentEditor.getGphSelectedMediaView().bind(giphyMedia, "parent_comment", 0, 0,this,false);
            }
            // Sets the counter for the prefilled text. The text watcher does not call this method.
            updateCharCount(commentEditor.getEtComment().getText().toString());
        }
        catch (Exception ex){
            Utilities.Log(ex);
        }

    }

    /**
     * The counter reads "n / 1000" and is hidden for empty text. Up to 1000 the current text
     * colors are kept. Above the limit, for example at 1001, it reads "1001 / 1000" in red and the
     * send icons are hidden.
     */
    private void updateCharCount(String etComment) throws Exception {
        try {
            int count = etComment.length();
            if(count>=1) {
                commentEditor.getTvCount().setVisibility(View.VISIBLE);
            }else {
                commentEditor.getTvCount().setVisibility(View.GONE);
            }
            if (count <= 1000) {
                countTextColors = commentEditor.getTvCount().getTextColors();
                commentEditor.getTvCount().setText(count + " / 1000");
                commentEditor.getTvCount().setTextColor(countTextColors);
            }
            else if (count > 1000) {
                commentEditor.getTvCount().setTextColor(getResources().getColor(ColorRes.red));
                commentEditor.getTvCount().setText(count + " / 1000");
                commentEditor.getIvSend().setVisibility(View.GONE);
                commentEditor.getIvSendFrame().setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Dismisses first, then sends "action_comment_edited" through LocalBroadcastManager. User and
     * replies are copied from parentComment into the returned comment, and a comment count of 0
     * falls back to the parent's count. The list extra holds just this one comment.
     */
    public final void broadcastCommentEdited(Comment comment) throws Exception {
        commentEditor.getEtComment().requestFocus(0);
        dismiss();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_comment_edited");
        Intent intent = new Intent();
        intent.setAction("action_comment_edited");
        ArrayList<Comment> updatedComment = new ArrayList<>();
        comment.setUser(parentComment.getUser());
        comment.setReplies(parentComment.getReplies());
        updatedComment.add(comment);
        intent.putExtra("extra_comment_count", comment.getCommentCount() == 0 ? parentComment.getCommentCount() : comment.getCommentCount());
        intent.putParcelableArrayListExtra("extra_comment_list", updatedComment);
        intent.putExtra("extra_content_id", contentId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Only index 0 of the parent's reply list is ever replaced: either childIndex is 0, or the
     * first reply has the same id as the edited one. Other indexes leave the list unchanged. The
     * broadcast still carries the reply, childIndex and the parent id.
     */
    public final void broadcastReplyEdited(CommentReplies reply) throws Exception {
        commentEditor.getEtComment().requestFocus(0);
        dismiss();

        if(parentComment != null && parentComment.getReplies() != null && parentComment.getReplies().size() > 0
                && childIndex == 0){
            if(parentComment.getReplies() != null && parentComment.getReplies().size() > childIndex) {
                parentComment.getReplies().set(childIndex,reply);
                parentComment.setReplies(parentComment.getReplies());
            }
        }
        else if(parentComment != null && parentComment.getReplies() != null && parentComment.getReplies().size() > 0
                && (parentComment.getReplies().get(0).getId() == reply.getId())) {
            parentComment.getReplies().set(0, reply);
        }
        Intent intent = new Intent("action_comment_reply_edited");
        intent.putExtra("extra_main_comment",parentComment);
        intent.putExtra("extra_child_comment",reply);
        intent.putExtra("extra_content_id",contentId);
        intent.putExtra("child_comment_index", childIndex);
        intent.putExtra("extra_main_comment_id", parentComment.getId());
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Dismisses at once. If the text changed at any point, broadcastCommentEdited is sent with the
     * parent comment from the arguments, and that method calls dismiss again.
     */
    public final void onCancelClicked(View view) {
        try {
            commentEditor.getEtComment().requestFocus(0);
            dismiss();

            if(isTextChanged) {
                broadcastCommentEdited(parentComment);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Checks run in order. No trimmed text, no files and no gif shows the enter-comment toast.
     * More than 1000 trimmed characters shows the length error. Any local file starts the upload
     * chain. Otherwise the comment is submitted directly: two remote files with ids 41 and 42
     * submit [41, 42], read from the size field, and no files submits null.
     */
    public final void onUpdateClicked(View view) {
        try {
            if (commentEditor.getEtComment().getText().toString().trim().length() == 0 && albumFiles.size() == 0 && giphyMedia == null) {
                Toast.makeText(getActivity(), getString(StringIds.enter_comment), Toast.LENGTH_SHORT).show();
            } else if (commentEditor.getEtComment().getText().toString().trim().length() > 1000) {
                // The error string is formatted with the comment label and the limit of 1000.
                String errorMessage = getString(StringIds.error_length, getString( StringIds.comment), 1000);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            } else if (albumFiles != null && albumFiles.size() > 0 && hasLocalMedia()) {
                uploadMediaFiles();
            } else {
                if (albumFiles == null || albumFiles.isEmpty()) {
                    submitComment(null);
                } else {
                    ArrayList<Integer> mediaIds = new ArrayList<>();
                    for (AlbumFile albumFile : albumFiles) {
                        mediaIds.add((int) albumFile.getSize());
                    }
                    submitComment(mediaIds);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }


}
