/*
 * Runs the screen for writing a new social feed post or editing an existing one. A post can carry
 * text, mentions, tagged users, picked or shared media, one GIF, a link preview, a target channel
 * and an optional schedule. Intent extras are read first; startFlow then wires listeners, fills
 * the form when editing and registers the view model observers once. Posting runs through
 * submitPost and, when there is local media, through path resolution, size checks, a signed URL
 * request and an upload dialog, ending in postFeed or editFeed with the request built by
 * buildPostRequest. A successful server result is broadcast locally with the feed and its list
 * position, and the screen closes.
 */
package com.cybenex.socialfeed.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.giphy.sdk.core.models.Media;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.base.ShareIntentData;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dragtodismiss.DragToDismissGiphyActivity;
import com.cybenex.hechat.views.GiphySelectionView;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.customview.CustomSocialChannelView;
import com.cybenex.socialfeed.customview.views.RichEditText;
import com.cybenex.socialfeed.customview.views.RichEditorView;
import com.cybenex.socialfeed.models.GiphyMedia;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.newmodels.PostFeedRequestModel;
import com.cybenex.socialfeed.tokenization.QueryToken;
import com.cybenex.socialfeed.view.AsymmetricView;
import com.cybenex.socialfeed.view.GiphyMediaView;
import com.cybenex.socialfeed.view.UrlPreview;
import com.cybenex.socialfeed.viewmodels.ActivityViewModelFactory;
import com.cybenex.socialfeed.viewmodels.SocialFeedPostViewModel;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.ChipsViewNew;
import com.cybenex.util.Utilities;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONObject;

import app.filter.CommonAlertDialog;
import app.filter.SchedulePostDialog;
import app.upload.ApiService;
import app.upload.LoadingState2;
import callbacks.AlertCallback;
import listeners.ScheduleCallback;
import disposables.DisposableRegistry;
import app.listeners.CommentClickListener;
import app.listeners.CommentViewListener;
import editor.UserInsertListener;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;
import helpers.UriFileUtils;
import giphy.GiphyListener;
import helpers.AppUtils;
import app.text.links.ClickableLinkSpan;
import app.text.links.LinkPatterns;
import app.text.links.LinkTouchMovement;
import utils.FileSizeChecker;
import app.mediapicker.MediaPicker;
import people.MentionsAdapter;
import app.ui.base.PermissionActivity;
import app.comment.LoadingDialog;
import mentions.QueryTokenReceiver;
import sdk.PermissionUtils;
import com.cybenex.R;
import suggestions.SuggestionsListBuilder;
import ui.support.ClickGate;
import ui.support.DebouncedClickListener;
import ui.support.FontLoader;
import utils.DateFormatter;
import theme.ThemeUtils;
import locale.LocaleHelper;
import media.UploadType;
import vf.SignedUrlRequest;
import pi.SignedUrl;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.giphy.sdk.ui.Giphy;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * The activity is its own listener for mention queries, chips, user insertion, media items, GIF
 * picks, comment views and schedule picks, so many methods below are entry points called by those
 * views and dialogs rather than by this class.
 */
public class PostFeedActivityNew extends BaseActivity<SocialFeedPostViewModel>
        implements QueryTokenReceiver, ChipsViewNew.OnTagSelectListener, UserInsertListener,
        ChipsViewNew.OnTagDeleteListener, CommentViewListener,
        MediaUploadItemView.OnMediaItemListener, GiphyListener, CommentClickListener, ScheduleCallback {

    public GiphySelectionView giphySelectionView;
    public LocalBroadcastManager broadcastManager;
    /**
     * Holds the last scheduled link preview fetch, so that a newer URL typed within the one second
     * delay can remove it from the handler before it runs.
     */
    public UrlFetchTask pendingUrlTask;
    /**
     * Channel id of the post being edited, compared in broadcastFeedUpdate with the channel of the
     * feed the server returns. It stays 0 for new posts.
     */
    public int originalChannelId;
    public LoadingDialog uploadProgressDialog;
    public UserProfileImageView userProfileImage;
    public RelativeLayout postingOnLayout;
    public ImageView timerIcon;
    public GiphyMedia selectedGiphy;
    public TextView postedOnText;
    public Button clearScheduleButton;
    public Toolbar toolbar;
    public RichEditText postText;
    public RichEditorView richEditor;
    public ChipsViewNew chipsView;
    public TextView lengthText;
    public TextView channelTitleText;
    public TextView userNameHeader;
    public ImageView tagUserButton;
    public ImageView addMediaButton;
    public ImageView timerButton;
    public CustomSocialChannelView socialChannelView;
    public ProgressBar socialChannelProgress;
    public RelativeLayout channelLayout;
    /**
     * Set only from the edit extra in readIntentExtras. It switches the button text, toolbar title
     * and channel handling, and decides whether editFeed or postFeed is called.
     */
    public boolean isEditing;
    public boolean isFromChannel;
    public boolean isUrlPreviewShown;
    /**
     * Position of the edited feed in the caller's list. It is echoed back unchanged in the
     * broadcast and stays 0 when the intent does not carry it.
     */
    public int feedPosition;
    public List<Person> peopleList;
    public SocialFeedDataModel feedData;
    public SocialChannelModel socialChannel;
    public ColorStateList lengthDefaultColor;
    public MentionsAdapter mentionsAdapter;
    public QueryToken queryToken;
    public AsymmetricView mediaGridView;
    public RelativeLayout giphyLayout;
    public GiphyMediaView giphyMediaView;
    public ImageView deleteGiphyButton;
    public RelativeLayout topLayout;
    public UrlPreview urlPreview;
    public ListView suggestionsList;
    /**
     * Turned on by a touch scroll of the suggestions list and off after one page request, so each
     * touch scroll can ask for at most one further page.
     */
    public boolean canLoadMore;
    public Handler mainHandler;
    /**
     * Upload batches for the signed URL request. addMediaToUploads clears the list and adds at
     * most one entry, and the upload code always reads index 0.
     */
    public ArrayList<UploadMediaType> uploadMediaTypes;
    public Button postBtn;
    public ImageView addGifButton;
    /**
     * URL whose preview was last requested. The same URL matched again is not fetched, and the
     * field is cleared when the text no longer holds a link.
     */
    public String lastPreviewUrl = "";
    /**
     * JSON of the last received preview. It is sent with the post only while isUrlPreviewShown is
     * still true.
     */
    public String urlPreviewJson = "";
    /**
     * Page of user search results. Each new mention query resets it to 0, and scrolling to the end
     * of the suggestions raises it by one.
     */
    public int pageNumber = 0;
    /**
     * Media shown in the grid and checked before upload. loadMediaFromAlbums rebuilds it from
     * selectedFiles.
     */
    public ArrayList<MediaData> mediaDataList = new ArrayList<>();
    public ArrayList<UserData> taggedUsers = new ArrayList<>();
    /**
     * Picked media. Paths containing "http" are already on the server, and for those entries
     * populateEditFeed stores the server media id in the size field.
     */
    public ArrayList<AlbumFile> selectedFiles = new ArrayList<>();
    /**
     * Media ids sent with the post. collectMediaIds or onUploadCompleted refills this list before
     * each request that uses it.
     */
    public ArrayList<Integer> mediaIds = new ArrayList<>();
    /**
     * The upload dialog opens only when this value equals both the number of batches and
     * requestCount. applyUploadResults sets it to 1 for the single request made.
     */
    public int responseCount = 0;
    /**
     * Raised once per signed URL request in uploadMediaAndNext and reset together with
     * responseCount in addMediaToUploads.
     */
    public int requestCount = 0;
    /**
     * Keeps the LiveData observers from being registered a second time when startFlow runs again.
     */
    private boolean observersRegistered = false;
    public int activityResultRequestCode = 0;
    /**
     * True when the edited post had a default channel or no channel at all. It decides the channel
     * change flag when the server's feed carries no channel.
     */
    public boolean originalChannelIsDefault = false;
    /**
     * Schedule value passed to the server. An empty string means the post goes out now;
     * onScheduleSelected sets it, and populateEditFeed sets it for already scheduled posts.
     */
    public String scheduledDateTime = "";
    /**
     * Name shown first in the header. showTaggedUsers appends the tagged users text after it.
     */
    public String userDisplayName = "";

    /**
     * Shared launcher for the user list and the channel picker. handleActivityResult sorts each
     * result by the request code the called screen puts back into the returned intent.
     */
    public ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleActivityResult(result)
    );

    private void handleActivityResult(ActivityResult result) {
        int requestCode = 0;

        // The request code travels in the returned intent. A result without data keeps code 0 and
        // is dropped after the share flag below is reset.
        if (result.getData() != null) {
            requestCode = result.getData().getIntExtra("activity_result_request_code", 0);
        }

        // The share flag is cleared for every result, cancelled ones included, before the null
        // check returns.
        NewPreferenceHelper.shareActive = false;
        if (result.getData() == null) return;

        // 302 is the code that openUserListForTagging passes to the user list.
        if (requestCode == 302) {
            ArrayList<UserData> users = result.getData().getParcelableArrayListExtra("extra_user_list");
            if (users != null && users.size() > 0) {
                for (UserData userData : users) {
                    // Each returned user is marked as selected, so that showTaggedUsers, which
                    // keeps only status 1, lists all of them.
                    userData.setUserSelectionStatus(1);
                }
                taggedUsers = users;
            } else {
                // An empty or missing list means every tag was removed, so the old tags are
                // dropped before the header is redrawn.
                taggedUsers.clear();
                taggedUsers = new ArrayList<>();
            }
            try {
                showTaggedUsers();
            } catch (Exception e) {
                logException(e);
            }

        } else if (requestCode == 102) {
            // A 102 result carries a channel in the extra. A null channel leaves the current
            // choice untouched, and a new one refreshes the selector row.
            try {
                SocialChannelModel channel = result.getData().getParcelableExtra("extra_social_channel");
                if (channel != null) {
                    socialChannel = channel;
                    updateChannelView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the screen for a new post in a given channel and returns through the caller's
     * launcher. Nothing happens when the fragment is not attached to an activity.
     */
    public static void launchForChannel(
            Fragment fragment,
            int requestCode,
            SocialChannelModel channel,
            boolean isFromChannel,
            ActivityResultLauncher<Intent> resultLauncher) {
        if (fragment == null || fragment.getActivity() == null) return;

        Intent intent = new Intent(fragment.getActivity(), PostFeedActivityNew.class);
        intent.putExtra("extra_social_channel", channel);
        intent.putExtra("extra_is_from_channel", isFromChannel);
        intent.putExtra("activity_result_request_code", requestCode);

        resultLauncher.launch(intent);
    }

    /**
     * Opens the screen for a new post. A non-empty title becomes the toolbar title, and without a
     * request code the screen is started plainly, so no result comes back to the caller.
     */
    public static void launchWithTitle(
            Fragment fragment,
            String title,
            Integer requestCode,
            ActivityResultLauncher<Intent> resultLauncher) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }

        Intent intent = new Intent(fragment.getActivity(), PostFeedActivityNew.class);

        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }

        if (requestCode != null) {
            intent.putExtra("activity_result_request_code", requestCode);
            resultLauncher.launch(intent);
        } else {
            fragment.startActivity(intent);
        }
    }

    /**
     * Opens the screen to edit a feed. feed must not be null, since its id is read while the
     * intent is built. The from-channel flag is only put when a channel is passed, so
     * readIntentExtras reads it as false otherwise.
     */
    public static void launchForEdit(
            Fragment fragment,
            int requestCode,
            SocialFeedDataModel feed,
            int position,
            SocialChannelModel channel,
            boolean isEdit,
            ActivityResultLauncher<Intent> resultLauncher) {
        if (fragment == null || fragment.getActivity() == null) return;

        Intent intent = new Intent(fragment.getActivity(), PostFeedActivityNew.class)
                .putExtra("extra_feed_data", feed)
                .putExtra("extra_feed_id", feed.getId())
                .putExtra("extra_is_for_edit_feed", isEdit)
                .putExtra("extra_feed_position", position)
                .putExtra("extra_social_channel", channel);

        if (channel != null) {
            intent.putExtra("extra_is_from_channel", true);
        }

        intent.putExtra("activity_result_request_code", requestCode);
        resultLauncher.launch(intent);
    }

    /**
     * Deferred link preview request posted on the main handler. lastPreviewUrl is set only when
     * the task runs, so a URL that keeps changing during typing replaces the pending task instead
     * of being stopped by the duplicate check.
     */
    public class UrlFetchTask implements Runnable {
        public String url;

        public UrlFetchTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            Utilities.logInfo("Url", url + "    Inside run");
            lastPreviewUrl = url;
            viewModel.fetchUrlPreview(url);
        }
    }

    /**
     * Only the first link in the text counts, and only when it opens the text or follows a space,
     * newline or zero width space, so a link glued to a word gets no preview. Fetches are
     * debounced by 1000 ms: while a link is being typed, each change removes the pending task and
     * posts a new one, so only the URL present one second after the last change is requested.
     */
    private void handleUrlInText(String text) throws Exception {
        Matcher matcher = LinkPatterns.findUrls(text);
        try {
            if (matcher.find()) {
                // When the match starts at 0, this reads the character at 0 instead of a preceding
                // one. The start == 0 test below accepts that case on its own.
                char prevChar = text.charAt(matcher.start() == 0 ? 0 : matcher.start() - 1);
                if (Character.isSpaceChar(prevChar)
                        || prevChar == '\n'
                        || matcher.start() == 0
                        || prevChar == '\u200B') {

                    String url = Utilities.GetUrlForPreview(matcher.group());
                    // The case-insensitive compare keeps a link that is already previewed from
                    // being fetched again on every keystroke elsewhere in the text.
                    if (!lastPreviewUrl.equalsIgnoreCase(url)) {
                        try {
                            if (pendingUrlTask != null) {
                                mainHandler.removeCallbacks(pendingUrlTask);
                            }
                            pendingUrlTask = new UrlFetchTask(url);
                            mainHandler.postDelayed(pendingUrlTask, 1000);
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                }
            } else {
                // With no link left, the preview is hidden and lastPreviewUrl is reset, so the
                // same link typed again is fetched anew.
                hideUrlPreview();
                lastPreviewUrl = "";
                Utilities.logInfo("Url", "Not Found");
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Builds the single upload batch from local files and starts the signed URL request. Paths
     * containing "http" are skipped because those media already exist on the server and keep their
     * ids through selectedFiles. Both counters are reset first, so the dialog check in
     * uploadMediaItem starts from zero. When no local path remains, no request is made.
     */
    private void addMediaToUploads() throws Exception {
        if (uploadMediaTypes != null)
            uploadMediaTypes.clear();
        requestCount = 0;
        responseCount = 0;
        UploadMediaType galleryType = new UploadMediaType(UploadType.SOCIALFEED, getString(R.string.media));
        ArrayList<String> filesToUpload = new ArrayList<>();
        if (selectedFiles != null) {
            for (int i = 0; i < selectedFiles.size(); i++) {
                if (!(selectedFiles.get(i).getPath().contains("http"))) {
                    filesToUpload.add(selectedFiles.get(i).getPath());
                }
            }
        }
        if (uploadMediaTypes != null && !filesToUpload.isEmpty()) {
            try {
                galleryType.setUrls(filesToUpload);
                uploadMediaTypes.add(galleryType);
                uploadMediaAndNext();
            } catch (Exception ex) {
                Utilities.Log(ex);
            }
        }
    }

    /**
     * When editing, the ids of kept remote media come first, read back from the size field where
     * populateEditFeed stored them, followed by the ids of freshly uploaded media. For a new post
     * the field is pointed at the batch's own id list; since addMediaToUploads builds one batch,
     * that is the list of its uploads.
     */
    private void collectMediaIds() {
        if (isEditing) {
            mediaIds.clear();
            for (int i = 0; i < selectedFiles.size(); i++) {
                if (selectedFiles.get(i).getPath().contains("http")) {
                    mediaIds.add((int) selectedFiles.get(i).getSize());
                }
            }
            for (int i = 0; i < uploadMediaTypes.size(); i++) {
                if (uploadMediaTypes.get(i).getMediaIds() != null && uploadMediaTypes.get(i).getMediaIds().size() > 0) {
                    for (int j = 0; j < uploadMediaTypes.get(i).getMediaIds().size(); j++) {
                        mediaIds.add(uploadMediaTypes.get(i).getMediaIds().get(j));
                    }
                }
            }
        } else {
            for (int i = 0; i < uploadMediaTypes.size(); i++) {
                mediaIds.clear();
                mediaIds = uploadMediaTypes.get(i).getMediaIds();
            }
        }
    }

    /**
     * Wraps the whole text in one clickable span in the user name colour, and a click opens the
     * tagging list. showTaggedUsers uses it for the "+N" part that stands for the hidden tagged
     * users.
     */
    private SpannableStringBuilder buildLinkedSpan(String text, Activity activity) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        SpannableString copy = new SpannableString(text);
        SpannableString updated = new SpannableString(text);
        updated.setSpan(
                createTagSpan(
                        ContextCompat.getColor(activity, R.color.usernamecolor),
                        0,
                        "",
                        activity
                ),
                0,
                text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        result.append(updated);
        return result;
    }

    /**
     * Span for one tagged user's name. It colours the name with a light gray highlight, and its
     * click does nothing.
     */
    private ClickableLinkSpan createUserSpan(int linkColor, int userId, String imageUrl, String username, Activity activity) {
        return new ClickableLinkSpan(linkColor, Color.LTGRAY, false) {
            @Override
            public void onClick(View widget) {

            }
        };
    }

    /**
     * Span whose click opens the tagging user list. The call goes through ClickGate's tryRun.
     */
    private ClickableLinkSpan createTagSpan(int linkColor, int highlightColor, String tag, Activity activity) {
        return new ClickableLinkSpan(linkColor, Color.LTGRAY, false) {
            @Override
            public void onClick(View widget) {
                ClickGate.getInstance().tryRun(new ClickGate.Callback() {
                    @Override
                    public void run() {
                        openUserListForTagging();
                    }
                });
            }
        };
    }

    /**
     * Span for the linking words such as "with" and "and". It uses the regular typeface and the
     * user name colour, and its click runs an empty action through ClickGate.
     */
    private ClickableLinkSpan createPlaceholderSpan(int linkColor, Activity activity) {
        return new ClickableLinkSpan(
                linkColor,
                Color.LTGRAY,
                false,
                FontLoader.getInstance().getRegularTypeface(activity)
        ) {
            @Override
            public void onClick(View widget) {
                ClickGate.getInstance().tryRun(new ClickGate.Callback() {
                    @Override
                    public void run() {
                    }
                });
            }
        };
    }

    /**
     * Returns the text covered from start to end by one placeholder span. showTaggedUsers uses it
     * for the words between names in the header.
     */
    private SpannableStringBuilder buildStyledText(String text, Activity activity) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        SpannableString updated = new SpannableString(text);
        updated.setSpan(
                createPlaceholderSpan(
                        ContextCompat.getColor(activity, R.color.usernamecolor),
                        activity
                ),
                0,
                text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        result.append(updated);
        return result;
    }

    /**
     * Joins the users' full names, each with its own user span. The first name has no prefix; each
     * later one starts with ", ", and its span also covers those two characters, which is why the
     * span ends at name.length() + 2. For users A and B the text reads "A, B", with spans over "A"
     * and over ", B". A null or empty list gives an empty builder.
     */
    private SpannableStringBuilder buildTaggedUsersText(ArrayList<UserData> users, Activity activity) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        if (users != null && users.size() > 0) {
            for (UserData user : users) {
                if (result.length() > 0) {
                    String name = Utilities.getUserName(user.getFirstName(), user.getLastName());
                    SpannableString updated = new SpannableString(", " + name);
                    updated.setSpan(
                            createUserSpan(
                                    ContextCompat.getColor(activity, R.color.usernamecolor),
                                    user.getId(),
                                    user.getImageUrl(),
                                    user.getFirstName(),
                                    activity
                            ),
                            0,
                            name.length() + 2,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    result.append(updated);
                } else {
                    String name = Utilities.getUserName(user.getFirstName(), user.getLastName());
                    SpannableString updated = new SpannableString(name);
                    updated.setSpan(
                            createUserSpan(
                                    ContextCompat.getColor(activity, R.color.usernamecolor),
                                    user.getId(),
                                    user.getImageUrl(),
                                    user.getFirstName(),
                                    activity
                            ),
                            0,
                            name.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    result.append(updated);
                }
            }
        }
        return result;
    }

    /**
     * Fills the edit and channel fields from the launching intent. The edit extra wins: the
     * from-channel branch is read only when the edit extra is absent. In edit mode a null channel
     * becomes the global channel with id -1, while on the new-post path an id of -1 counts as no
     * channel, which leaves the choice to the loaded channel list.
     */
    private void readIntentExtras() {
        try {
            if (getIntent() == null) {
                return;
            }
            // Kept for the broadcast, so the receiver can match the feed to the launch that
            // produced it.
            activityResultRequestCode = getIntent().getIntExtra("activity_result_request_code", 0);
            if (getIntent().hasExtra("extra_is_for_edit_feed")) {
                isEditing = getIntent().getBooleanExtra("extra_is_for_edit_feed", false);
                if (isEditing) {
                    isFromChannel = getIntent().getBooleanExtra("extra_is_from_channel", false);
                    if (getIntent().hasExtra("extra_feed_data")) {
                        feedData = getIntent().getParcelableExtra("extra_feed_data");
                    }
                    if (getIntent().hasExtra("extra_feed_position")) {
                        feedPosition = getIntent().getIntExtra("extra_feed_position", -1);
                    }
                    if (getIntent().hasExtra("extra_social_channel")) {
                        try {
                            SocialChannelModel channel = getIntent().getParcelableExtra("extra_social_channel");
                            if (channel != null) {
                                // A channel passed for editing is marked selected before it is
                                // shown.
                                channel.setSelected(true);
                                socialChannel = channel;
                            } else {
                                socialChannel = createGlobalChannel();
                            }
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                }
            } else if (getIntent().hasExtra("extra_is_from_channel")) {
                isFromChannel = getIntent().getBooleanExtra("extra_is_from_channel", false);
                if (getIntent().hasExtra("extra_social_channel")) {
                    socialChannel = getIntent().getParcelableExtra("extra_social_channel");
                    if (socialChannel != null && socialChannel.getId() == -1) {
                        isFromChannel = false;
                        socialChannel = null;
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Binds the views, creates the handler and broadcast manager, and installs the listeners. In
     * onCreate it runs before readIntentExtras, so isEditing is still false here and the update
     * label is set later by populateEditFeed.
     */
    private void initViews() throws Exception {
        // Main looper handler used to delay link preview fetches.
        mainHandler = new Handler(Looper.getMainLooper());

        broadcastManager = LocalBroadcastManager.getInstance(PostFeedActivityNew.this);

        uploadMediaTypes = new ArrayList<>();
        topLayout = findViewById(R.id.rlPostFeedTopLayout);
        urlPreview = findViewById(R.id.rlPreview);
        richEditor = findViewById(R.id.editor);
        suggestionsList = richEditor.findViewById(R.id.suggestions_list);
        richEditor.setQueryTokenReceiver(PostFeedActivityNew.this);
        richEditor.setUserInsertListener(PostFeedActivityNew.this);
        richEditor.setSuggestionsListBuilder(new SuggestionsListBuilder());

        peopleList = new ArrayList<Person>();
        // mentionsAdapter is normally created later by observePeople, so this only binds one that
        // already exists.
        if (mentionsAdapter != null) {
            try {
                richEditor.setAdapter(mentionsAdapter, "people-database");
            } catch (Exception e) {
                logException(e);
            }
        }
        toolbar = findViewById(R.id.app_bar);
        mediaGridView = findViewById(R.id.asymmetricView);
        giphyLayout = findViewById(R.id.rlGphSelected);
        giphyLayout.setVisibility(View.GONE);
        giphyMediaView = findViewById(R.id.giphyMediaView);
        // Tapping the shown GIF opens it in a drag to dismiss viewer. It reads selectedGiphy,
        // which showGiphy sets before it makes this view visible.
        giphyMediaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DragToDismissGiphyActivity.launch(PostFeedActivityNew.this, selectedGiphy.getUrl(), 0, giphyMediaView);
            }
        });
        deleteGiphyButton = findViewById(R.id.ivDeleteGph);
        deleteGiphyButton.setOnClickListener(new DebouncedClickListener(PostFeedActivityNew.this));
        channelLayout = findViewById(R.id.rlChannel);

        socialChannelView = findViewById(R.id.llSocialChannel);
        socialChannelView.setOnClickListener(new DebouncedClickListener(PostFeedActivityNew.this));
        socialChannelProgress = findViewById(R.id.progress_bar_social_channel);
        // Tints the channel loading spinner with the toolbar colour.
        socialChannelProgress.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(), PorterDuff.Mode.SRC_IN);
        tagUserButton = findViewById(R.id.llTagUser);
        addMediaButton = findViewById(R.id.llAddMedia);
        timerButton = findViewById(R.id.iv_timer);
        timerButton.setOnClickListener(this::onClick);
        lengthText = findViewById(R.id.tvLength);
        channelTitleText = findViewById(R.id.tvChannelTitle);
        userNameHeader = findViewById(R.id.tvUserNameHeader);
        userProfileImage = findViewById(R.id.ivUserProfile);
        // The original counter colours are saved so that updateCharacterCount can restore them
        // after showing the red over-limit text.
        lengthDefaultColor = lengthText.getTextColors();

        postText = findViewById(R.id.etPostText);
        postBtn = findViewById(R.id.postBtn);
        postingOnLayout = findViewById(R.id.rlPostingOn);
        timerIcon = findViewById(R.id.imgTimer);
        postedOnText = findViewById(R.id.tvPostedOn);
        clearScheduleButton = findViewById(R.id.clearBtn);
        clearScheduleButton.setOnClickListener(this::onClick);

        addGifButton = findViewById(R.id.ivGif);
        addGifButton.setOnClickListener(this::onClick);

        giphySelectionView = findViewById(R.id.giphySelectionView);
        chipsView = findViewById(R.id.chipsView);
        chipsView.setOnTagSelectListener(this);
        chipsView.setOnTagDeleteListener(this);
        chipsView.setVisibility(View.VISIBLE);
        // Chips are shown but disabled; tagged users appear through the header text instead.
        chipsView.setChipsEnabled(false);

        ThemeUtils.applyButtonColors(postBtn, ThemeUtils.getPrimaryColor(PostFeedActivityNew.this), ThemeUtils.getSecondaryColor(PostFeedActivityNew.this));
        ThemeUtils.applyButtonColors(clearScheduleButton, ThemeUtils.getPrimaryColor(this), ThemeUtils.getSecondaryColor(this));

        if (isEditing) {
            postBtn.setText(getString(R.string.update_capital));
        } else {
            postBtn.setText(getString(R.string.action_menu_post));
        }
        urlPreview.closeButton.setOnClickListener(new DebouncedClickListener(this));
        postText.requestFocus();

        // Every text change refreshes the counter and scans the whole text for a link.
        postText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                try {
                    updateCharacterCount(text.toString());
                    handleUrlInText(text.toString());
                } catch (Exception e) {
                    logException(e);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        suggestionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                try {
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        canLoadMore = true;
                    }
                } catch (Exception ex) {
                    logException(ex);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // A page is requested only after a touch scroll, while the view model reports
                    // more items and the last row is visible. The token's first character is cut
                    // off, as in onQueryTokenReceived, but here the rest is not trimmed.
                    // canLoadMore is cleared right after, so a new touch scroll is needed for the
                    // next page.
                    if (canLoadMore && viewModel.hasMoreItems()) {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            pageNumber++;
                            viewModel.searchUsers(queryToken.getTokenString().substring(1, queryToken.getTokenString().length()), pageNumber);
                            canLoadMore = false;
                        }
                    }
                } catch (Exception ex) {
                    logException(ex);
                }
            }
        });
    }

    /**
     * Creates the progress dialog over the current batches, which by now hold signed URLs and
     * media ids, and shows it.
     */
    private void showUploadDialog() {
        try {
            uploadProgressDialog = new LoadingDialog(this, uploadMediaTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadProgressDialog.show();
    }

    /**
     * Every error the view model posts goes to the shared handleError.
     */
    private void observeErrors() {
        viewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    /**
     * Shows the general loader while the view model reports LOADING and hides it on
     * LOADING_COMPLETED. Other states and null are ignored.
     */
    private void observeProgressState() {
        viewModel.getLoadingStatus().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loading) {
                if (loading != null) {
                    try {
                        switch (loading) {
                            case LOADING:
                                setupLoaderHelper();
                                break;
                            case LOADING_COMPLETED:
                                hideLoader();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    /**
     * Each preview from the view model is shown and serialised, and the shown flag lets
     * buildPostRequest include it.
     */
    private void observeUrlPreview() {
        viewModel.getUrlPreview().observe(this, new Observer<com.cybenex.socialfeed.newmodels.UrlPreview>() {
            @Override
            public void onChanged(com.cybenex.socialfeed.newmodels.UrlPreview preview) {
                try {
                    isUrlPreviewShown = true;
                    urlPreview.setData(preview);
                    urlPreviewJson = buildUrlPreviewJson(preview);
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Reopens the album picker at the tapped position with the current selection. The picked list
     * replaces selectedFiles and the grid is rebuilt from it. Picker errors are ignored.
     */
    private void openMediaEditor(int position) throws Exception {
        try {
            MediaPicker.pickAlbumWithSelection(this, position, false, null, selectedFiles, new MediaPicker.PickCallback() {
                @Override
                public void onResult(MediaPicker.MediaType mediaType, ArrayList items) {
                    try {
                        selectedFiles.clear();
                        selectedFiles = new ArrayList<>(items);
                        loadMediaFromAlbums(selectedFiles);
                    } catch (Exception e) {
                        logException(e);
                    }
                }

                @Override
                public void onError(String message) {
                }
            });
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Stores the signed URLs and media ids returned for the single batch at index 0. responseCount
     * is set to 1, not increased, matching the one request made. The lists are filled only when
     * the server returned one entry per file; otherwise the batch ends with empty lists.
     */
    private void applyUploadResults(List<SignedUrl> results) {
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        responseCount = 1;
        if (uploadMediaTypes.get(0).getUrls().size() == results.size()) {
            for (int i = 0; i < uploadMediaTypes.get(0).getUrls().size(); i++) {
                // Each signed URL and media id is added as it is read; the full lists set below
                // then replace them in the same order.
                uploadMediaTypes.get(0).addSignedUrl(results.get(i).getSignedUrl());
                uploadMediaTypes.get(0).addMediaId(results.get(i).getMediaId());
                urls.add(results.get(i).getSignedUrl());
                ids.add(results.get(i).getMediaId());
            }
        }
        uploadMediaTypes.get(0).setMediaIds(ids);
        uploadMediaTypes.get(0).setSignedUrls(urls);
    }

    /**
     * With media on the edited feed, shows the grid and hides the GIF button; without media, does
     * the reverse.
     */
    private void updateMediaPreview() throws Exception {
        try {
            if (feedData.getMedia() != null && !feedData.getMedia().isEmpty()) {
                addGifButton.setVisibility(View.GONE);
                mediaGridView.setVisibility(View.VISIBLE);
                mediaGridView.setMediaList(feedData.getMedia(), this);
            } else {
                addGifButton.setVisibility(View.VISIBLE);
                mediaGridView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Picks the title: the update form when editing, otherwise the intent's title extra, otherwise
     * create plus post. The update string is lowercased and its first letter capitalised, so an
     * all capital "UPDATE" becomes "Update".
     */
    private void setupToolbarTitle() throws Exception {
        try {
            String update = getString(R.string.update_capital).toLowerCase();
            String capitalizedUpdate = update.substring(0, 1).toUpperCase() + update.substring(1);
            ThemeUtils.setToolbarTitle(this, toolbar,
                    isEditing ? capitalizedUpdate + " " + getString(R.string.action_menu_post)
                            : getIntent() != null && getIntent().hasExtra(Intent.EXTRA_TITLE)
                            ? getIntent().getStringExtra(Intent.EXTRA_TITLE)
                            : getString(R.string.create) + " " + getString(R.string.action_menu_post));
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Starts the screen once the intent is read: sets the title, shows or loads channels, wires
     * click listeners, fills the edit form, and registers the observers once.
     */
    private void startFlow() {
        try {
            invalidateOptionsMenu();
            setupToolbarTitle();
            // && binds before ||, so this reads as editing with a non-default channel, or coming
            // from a channel.
            if (isEditing && socialChannel != null && !socialChannel.isDefaultChannel() || isFromChannel) {
                updateChannelView();
            }
            // Channels are only fetched when no specific channel was chosen beforehand
            if (socialChannel == null || socialChannel.isDefaultChannel() && !isFromChannel) {
                viewModel.loadSocialChannels();
            }
            // Listeners and edit data are set on every run, unlike the observers below.
            setClickListeners();
            populateEditFeed();
            // startFlow can run again when handleShareIntent handles a new intent. The flag keeps
            // LiveData observers from being added twice and firing twice for each change.
            if (!observersRegistered) {
                observersRegistered = true;
                observeProgressState();
                observeUploadStatus();
                observeErrors();
                observeErrorState();
                observeLoadingFlag();
                observeChannels();
                observeFeedData();
                observePeople();
                observeUrlPreview();
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Shown by the back handler when the draft holds text, media or tags.
     */
    private void showDiscardDialog() {
        try {
            Dialog dialog = new CommonAlertDialog(this, new AlertCallback() {
                @Override
                public void onPositiveClick() {

                }

                @Override
                public void onNegativeClick() {
                    // Leaving happens in onNegativeClick. onPositiveClick keeps the screen open.
                    finish();
                }
            }, new CommonAlertModel(getString(R.string.discard), getString(R.string.discard_changes), getString(R.string.ok), getString(R.string.cancel)));
            // Gives the dialog window the rounded corner background before it is shown.
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corner_for_dialog));
            dialog.show();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Rebuilds the header as the user's name followed by the selected tagged users. For example,
     * with five selected users it reads name, "with", the first two names, "and", then a clickable
     * "+3" using the plural string for 3. With no tags, the chips are cleared and the header keeps
     * only the name.
     */
    private void showTaggedUsers() throws Exception {
        // Resetting to the plain name first keeps repeated calls from stacking old tag text.
        userNameHeader.setText(userDisplayName);
        if (taggedUsers != null && taggedUsers.size() > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            try {
                builder = new SpannableStringBuilder();

                ArrayList<String> ids = new ArrayList<String>();
                if (taggedUsers != null && taggedUsers.size() > 0) {
                    final ArrayList<UserData> taggedUsersWithSelections = new ArrayList<>();
                    for (int i = 0; i < taggedUsers.size(); i++) {
                        UserData user = taggedUsers.get(i);
                        // Only users with selection status 1 are listed.
                        if (user.getSelectionStatus() == 1) {
                            taggedUsersWithSelections.add(user);
                        }
                    }

                    if (!TextUtils.isEmpty(buildTaggedUsersText(taggedUsersWithSelections, PostFeedActivityNew.this))) {
                        builder.append(buildStyledText(getString(R.string.with), PostFeedActivityNew.this));

                        // With more than two users, the first two are named and the rest fold into
                        // one clickable "+N" part that opens the tagging list. Two or fewer users
                        // are all named.
                        if (taggedUsersWithSelections.size() > 2) {
                            ArrayList<UserData> chipsUserData = new ArrayList<>();
                            for (int i = 0; i < 2; i++) {
                                chipsUserData.add(taggedUsersWithSelections.get(i));
                            }
                            ArrayList<UserData> currentUserData = new ArrayList<>();
                            for (int i = 2; i < taggedUsersWithSelections.size(); i++) {
                                currentUserData.add(taggedUsersWithSelections.get(i));
                            }

                            builder.append(buildTaggedUsersText(chipsUserData, PostFeedActivityNew.this));

                            int othersCount = taggedUsersWithSelections.size() - 2;
                            String othersText = "+" + getResources().getQuantityString(R.plurals.plurals_only_other, othersCount, othersCount);
                            builder.append(buildStyledText(getString(R.string.only_and), PostFeedActivityNew.this));
                            builder.append(buildLinkedSpan(othersText, PostFeedActivityNew.this));
                        } else {
                            builder.append(buildTaggedUsersText(taggedUsersWithSelections, PostFeedActivityNew.this));
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The built text is appended after the name, and LinkTouchMovement makes its spans
            // clickable.
            userNameHeader.append(builder);
            userNameHeader.setMovementMethod(new LinkTouchMovement());
        } else {
            chipsView.clear();
        }
    }

    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                try {
                    // Unsaved content means non-blank text, any picked file or any tagged user. A
                    // selected GIF alone does not count.
                    if ((postText != null && !TextUtils.isEmpty(postText.getPostText()) && !TextUtils.isEmpty(postText.getPostText().trim()))
                            || (selectedFiles != null && !selectedFiles.isEmpty()) || (taggedUsers != null && !taggedUsers.isEmpty())) {

                        showDiscardDialog();
                    } else {
                        // Without unsaved content, back first closes an open GIF picker and
                        // restores the media button; only a later back leaves the screen.
                        if (giphySelectionView.getVisibility() == View.VISIBLE) {
                            addMediaButton.setVisibility(View.VISIBLE);
                            giphySelectionView.setVisibility(View.GONE);
                        } else {
                            finish();
                        }
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * The counter is hidden for empty text and shows the characters left out of 5000. Past 5000 it
     * shows the length error in red.
     */
    private void updateCharacterCount(String postText) throws Exception {
        try {
            String remaining;
            int texCount = postText.length();
            if (texCount >= 1) {
                lengthText.setVisibility(View.VISIBLE);
            } else {
                lengthText.setVisibility(View.GONE);
            }
            if (texCount <= 5000) {
                int tagCount = 5000 - texCount;
                // The singular word is used for 1 and also for 0. So 4999 characters give "1" plus
                // the singular, 5000 give "0" plus the singular, and 4990 give "10" plus the
                // plural.
                remaining = String.valueOf(tagCount) + String.valueOf(tagCount != 1 && tagCount != 0 ? getString(R.string.characters) : getString(R.string.character)) + getString(R.string.remaining);
                lengthText.setText(remaining);
                lengthText.setTextColor(lengthDefaultColor);
            } else if (texCount > 5000) {
                // Over 5000 characters the counter shows the length error in red; submitPost also
                // refuses such text.
                remaining = getString(R.string.error_length, getString(R.string.text), 5000);
                lengthText.setText(remaining);
                lengthText.setTextColor(getResources().getColor(R.color.red));
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Counts the request and asks for signed URLs for the batch at index 0 using the gallery
     * upload type.
     */
    private void uploadMediaAndNext() {
        if (uploadMediaTypes != null) {
            try {
                requestCount++;
                uploadMediaItem(0, UploadType.MEDIA_GALLERY.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the user list in pick mode with the current tags preselected. The result comes back
     * under request code 302 to handleActivityResult.
     */
    private void openUserListForTagging() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("extra_label", getString(R.string.search_user_to_tag));
            bundle.putString("extra_action", UserListActivity.ListMode.PICK.name());
            bundle.putInt("CONTENT_TYPE", 15);
            bundle.putParcelableArrayList("extra_user_list", taggedUsers);
            UserListActivity.launchForResult(this, bundle, 302, activityResultLauncher);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Hides the preview and clears the shown flag, so buildPostRequest leaves the preview JSON
     * out.
     */
    private void hideUrlPreview() throws Exception {
        try {
            urlPreview.hide();
            isUrlPreviewShown = false;
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Serialises the title, description and url. The image key is added only when non-empty. The
     * result is sent as the url preview string in the post request.
     */
    private String buildUrlPreviewJson(com.cybenex.socialfeed.newmodels.UrlPreview preview) throws Exception {
        JSONObject object = new JSONObject();
        object.put("title", preview.getTitle());
        object.put("description", preview.getDescription());
        if (!TextUtils.isEmpty(preview.getImage())) {
            object.put("image", preview.getImage());
        }
        object.put("url", preview.getUrl());
        return object.toString();
    }

    @Override
    public void onChipClicked(UserData user, int position) {
    }

    /**
     * Turns picked image paths that are not web addresses into file paths through their URI, so
     * size checks and uploads read real files. Videos and http paths are left as they are, and an
     * empty result keeps the old path. processMediaThenSubmit runs this on an io thread.
     */
    public final void resolveMediaPaths() {
        try {
            if (!mediaDataList.isEmpty()) {
                for (MediaData mediaData : mediaDataList) {
                    if (!mediaData.isVideo() && !mediaData.getPath().startsWith("http") && !mediaData.getPath().startsWith("https")) {
                        Uri uri = Uri.parse(mediaData.getPath());
                        if (uri != null) {
                            String path = UriFileUtils.getPathFromUri(this, uri);
                            if (!TextUtils.isEmpty(path)) {
                                mediaData.setPath(path);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onMediaPickRequested(int position) {
        try {
            openMediaEditor(position);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Builds the global channel with id -1, the same id that readIntentExtras treats as no channel
     * on the new-post path.
     */
    public final SocialChannelModel createGlobalChannel() {
        SocialChannelModel channel = new SocialChannelModel();
        channel.setId(-1);
        channel.setName(getResources().getString(R.string.global));
        channel.setGlobal(true);
        return channel;
    }

    @Override
    public void onGiphySelected(String url, Media media) {
        Log.e("onGiphySelection", url);
        // The width is cast to float before dividing, so a 480 by 270 original gives about 1.78
        // and not the integer 1.
        showGiphy(media.getId(), url, (float) media.getImages().getOriginal().getWidth() / media.getImages().getOriginal().getHeight());
    }

    @Override
    public void onGiphyCleared() {
        addMediaButton.setVisibility(View.VISIBLE);
        selectedGiphy = null;
    }

    @Override
    public int getLayoutResId() {
        // Configures the Giphy SDK as a side effect each time the layout id is asked for.
        Giphy.INSTANCE.configure(this, "YOUR_GIPHY_API_KEY", false);
        return R.layout.activity_post_feed_new;
    }

    @Override
    public void onRetry() {
    }

    /**
     * Handles media shared into the app. A single item goes to handleSingleShare and several go to
     * handleMultipleShare, after both read and write permission are checked. Missing permission
     * shows the channel permission alert and returns before startFlow, and so does an exception.
     * Otherwise the normal flow starts, also when nothing was shared.
     */
    public final void handleShareIntent() {
        try {
            ShareIntentData shareData = getIntent().getParcelableExtra("extra_param_result_key");
            if (shareData != null) {
                String action = shareData.getAction();
                String type = shareData.getType();
                if ("android.intent.action.SEND".equals(action) && type != null) {
                    if (!PermissionUtils.hasReadPermission(this) || !PermissionUtils.hasWritePermission(this)) {
                        showChannelPermissionError();
                        return;
                    }
                    if (type.startsWith("image/")) {
                        handleSingleShare(shareData);
                    } else {
                        handleSingleShare(shareData);
                    }
                } else if ("android.intent.action.SEND_MULTIPLE".equals(action) && type != null) {
                    if (!PermissionUtils.hasReadPermission(this) || !PermissionUtils.hasWritePermission(this)) {
                        showChannelPermissionError();
                        return;
                    }
                    if (type.startsWith("image/")) {
                        handleMultipleShare(shareData);
                    } else {
                        handleMultipleShare(shareData);
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
            return;
        }
        try {
            startFlow();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void refreshData() {
    }

    /**
     * Only the first URI is checked for null. The picker reads the share data, and its result
     * replaces selectedFiles and rebuilds the grid. A null URI or a picker error shows the
     * unable-to-share toast.
     */
    public void handleSingleShare(ShareIntentData shareData) {
        try {
            shareData.getAction();
            shareData.getType();
            Uri uri = (Uri) shareData.getUris().get(0);
            mediaDataList.clear();
            if (uri != null) {
                MediaPicker.pickSharedFile(this, shareData, new MediaPicker.PickCallback() {
                    @Override
                    public void onResult(MediaPicker.MediaType mediaType, ArrayList items) {
                        try {
                            selectedFiles.clear();
                            selectedFiles.addAll(items);
                            loadMediaFromAlbums(selectedFiles);
                        } catch (Exception e) {
                            logException(e);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        try {
                            Toast.makeText(PostFeedActivityNew.this, getResources().getString(R.string.unable_to_share), Toast.LENGTH_SHORT).show();
                        } catch (Resources.NotFoundException e) {
                            logException(e);
                        }
                    }
                });
            } else {
                Toast.makeText(this, getResources().getString(R.string.unable_to_share), Toast.LENGTH_SHORT).show();
            }
            if (mediaDataList != null && mediaDataList.size() > 0) {
                mediaGridView.setMediaList(mediaDataList, this);
            }
        } catch (Resources.NotFoundException e) {
            logException(e);
        }
    }

    /**
     * Resolves media paths on an io thread while the loader is shown, hides the loader on the main
     * thread, then checks sizes. The upload starts only when every item is within its limit.
     */
    public final void processMediaThenSubmit() {
        Completable.fromAction(() -> resolveMediaPaths())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> onMediaProcessingStart(disposable))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> hideLoader())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onComplete() {
                        try {
                            if (validateMediaSizes()) {
                                addMediaToUploads();
                            }
                        } catch (Exception e) {
                            logException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Handles several shared items. More items than the picker maximum show a limit toast and
     * close the screen; otherwise the picker result replaces selectedFiles and rebuilds the grid.
     */
    public void handleMultipleShare(ShareIntentData shareData) {
        try {
            ArrayList<Uri> uris = shareData.getUris();
            mediaDataList.clear();
            if (uris == null) {
                return;
            }
            if (uris.size() > MediaPicker.maxImageCount) {
                Toast.makeText(this, getResources().getString(R.string.media_item_limit, MediaPicker.maxImageCount), Toast.LENGTH_SHORT)
                        .show();
                finish();
                return;
            }
            MediaPicker.pickSharedFiles(this, shareData, new MediaPicker.PickCallback() {
                @Override
                public void onResult(MediaPicker.MediaType mediaType, ArrayList items) {
                    try {
                        selectedFiles.clear();
                        selectedFiles.addAll(items);
                        loadMediaFromAlbums(selectedFiles);
                    } catch (Exception e) {
                        logException(e);
                    }
                }

                @Override
                public void onError(String message) {
                    Toast.makeText(PostFeedActivityNew.this, getResources().getString(R.string.unable_to_share), Toast.LENGTH_SHORT).show();
                }
            });
            if (mediaDataList == null || mediaDataList.size() <= 0) {
                return;
            }
        } catch (Resources.NotFoundException e) {
            logException(e);
            return;
        }
        try {
            mediaGridView.setMediaList(mediaDataList, this);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Stores the picked schedule and switches the UI to scheduled mode: the posting-on row shows,
     * the timer icon becomes an edit icon, and the button reads schedule. date must be in MM/dd/yy
     * form, and a parse failure is rethrown as RuntimeException. dateTime is stored unchanged in
     * scheduledDateTime for the request.
     */
    @Override
    public void onScheduleSelected(String date, String time, String dateTime) {
        try {
            postingOnLayout.setVisibility(View.VISIBLE);
            timerButton.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_edit));
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");
            Date startDate;
            startDate = df.parse(date);
            String newDateString = new SimpleDateFormat("EEE, MMM dd").format(startDate);
            scheduledDateTime = dateTime;
            String upCommingSpannableTxt = getString(R.string.posting_on) + newDateString + getString(R.string.at) + time + ".";
            postedOnText.setText(upCommingSpannableTxt);
            postBtn.setText(getString(R.string.btn_schedule));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True as soon as any picked path lacks "http", meaning at least one file still has to be
     * uploaded.
     */
    public final boolean hasNonRemoteMedia() {
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (!(selectedFiles.get(i).getPath().contains("http"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Class getViewModelClass() {
        return SocialFeedPostViewModel.class;
    }

    /**
     * Stops at the first item over its limit, shows one toast and returns false. Videos are
     * checked by FileSizeChecker and other media by AppUtils, and each message fills both
     * placeholders with the same maximum.
     */
    public final boolean validateMediaSizes() {
        for (int i = 0; i < mediaDataList.size(); i++) {
            MediaData mediaData = mediaDataList.get(i);

            if (mediaData.isVideo()) {
                if (!FileSizeChecker.isWithinSizeLimit(mediaData.getPath())) {
                    String errorMessage = MessageFormat.format(
                            getString(R.string.upload_video_size_limit_msg),
                            FileSizeChecker.maxSizeMb,
                            FileSizeChecker.maxSizeMb
                    );
                    showToast(errorMessage);
                    return false;
                }
            } else if (!AppUtils.isWithinMediaLimit(mediaData.getPath())) {
                String errorMessage = MessageFormat.format(
                        getString(R.string.upload_media_size_limit_msg),
                        MediaPicker.maxFileSizeMb,
                        MediaPicker.maxFileSizeMb
                );
                showToast(errorMessage);
                return false;
            }
        }
        return true;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new ActivityViewModelFactory(getApplication(), this);
    }

    /**
     * Shows the loader on the UI thread when path processing is subscribed.
     */
    public final void onMediaProcessingStart(Disposable disposable) throws Exception {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupLoaderHelper();
            }
        });
    }

    /**
     * Stores the token and, two milliseconds later on the main thread, resets paging and searches
     * users. The returned bucket name matches the one the mentions adapter is set under, so
     * results land in the same suggestion list.
     */
    @Override
    public List<String> onQueryTokenReceived(final QueryToken queryToken) {

        final List<String> buckets = new ArrayList<String>();
        final Handler handler = new Handler(Looper.getMainLooper());
        buckets.add("people-database");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PostFeedActivityNew.this.queryToken = queryToken;
                    pageNumber = 0;
                    // A one character token starts no search. Longer tokens search on the text
                    // after their first character, trimmed.
                    if (PostFeedActivityNew.this.queryToken.getTokenString().length() > 1) {

                        viewModel.searchUsers(queryToken.getTokenString()
                                .substring(1, queryToken.getTokenString().length()).trim(), pageNumber);
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        }, 2);

        return buckets;
    }

    @Override
    public void onCancelled() {
        // Marks the open upload dialog as cancelled, if there is one.
        LoadingDialog dialog = uploadProgressDialog;
        if (dialog != null) {
            dialog.setUploadCancelled(true);
        }
    }

    /**
     * On a successful response, edits and unscheduled new posts are broadcast and the screen
     * closes in broadcastFeedUpdate. A scheduled new post, with feedData null and a schedule set,
     * just closes, with no broadcast and no result.
     */
    public final void observeFeedData() {
        viewModel.getFeedResult().observe(this, new Observer<BaseModel<SocialFeedDataModel>>() {
            @Override
            public void onChanged(BaseModel<SocialFeedDataModel> response) {
                try {
                    if (response != null && response.getData() != null && response.isSuccess()) {
                        SocialFeedDataModel newFeed = response.getData();
                        if (feedData != null || scheduledDateTime.equalsIgnoreCase("")) {
                            broadcastFeedUpdate(newFeed);
                        } else {
                            finish();
                        }
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Page 0 replaces the suggestion list and later pages append to it. Each user becomes a Person
     * with the image URL, or an empty string, as the fourth argument. A new adapter bound to the
     * current token is set on the editor each time.
     */
    public final void observePeople() {
        viewModel.getUserList().observe(this, new Observer<List<UserData>>() {
            @Override
            public void onChanged(List<UserData> people) {
                try {
                    final RichEditorView editor = richEditor;
                    if (people != null) {
                        if (pageNumber == 0) {
                            peopleList.clear();
                        }
                        for (int i = 0; i < people.size(); i++) {
                            String uniqueName = "";
                            if (people.get(i).getImageUrl() != null) {
                                uniqueName = people.get(i).getImageUrl();
                            }
                            Person person = new Person(people.get(i).getFirstName(), people.get(i).getLastName(), people.get(i).getId(), uniqueName);
                            peopleList.add(person);
                        }
                        mentionsAdapter = new MentionsAdapter(queryToken, peopleList);
                        editor.setAdapter(mentionsAdapter, "people-database");
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    @Override
    public void onGiphyAction(String userTag, int userId, int userSelectionStatus, View view) {
        // Reads selectedGiphy, so it relies on a GIF being selected.
        DragToDismissGiphyActivity.launch(PostFeedActivityNew.this, selectedGiphy.getUrl(), 0, view);
    }

    public final void observeLoadingFlag() {
        viewModel.getChannelsLoaded().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {

            }
        });
    }

    /**
     * Closes the dialog and rebuilds mediaIds: ids of remote media kept in selectedFiles come
     * first, read from their size field, then the ids just uploaded, in order. The list goes to
     * editFeed when editing a loaded feed, or to postFeed otherwise.
     */
    @Override
    public void onUploadCompleted(UploadType uploadType, List<UploadedMedia> uploadedMedia) {
        try {
            uploadProgressDialog.dismiss();
            mediaIds.clear();
            for (AlbumFile albumFile : selectedFiles) {
                if (albumFile.getPath().contains("http")) {
                    mediaIds.add((int) albumFile.getSize());
                }
            }
            for (UploadedMedia media : uploadedMedia) {
                mediaIds.add(media.getId());
            }
            if (isEditing) {
                if (feedData != null) {
                    viewModel.editFeed(feedData.getId(), buildPostRequest(mediaIds));
                }
            } else {
                viewModel.postFeed(buildPostRequest(mediaIds));
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void observeErrorState() {
        viewModel.getLoadErrors().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // Channel loading failed, so the channel row is hidden unless a channel was
                // already fixed by the launch. The error is handled and the permission alert is
                // shown.
                if (!isFromChannel && !isEditing) {
                    channelLayout.setVisibility(View.GONE);
                }
                handleError(throwable);
                showChannelPermissionError();
            }
        });
    }

    /**
     * Counter refresh from the editor callback; it counts the visible text, like the text watcher
     * does.
     */
    @Override
    public void onTextChanged() {
        try {
            updateCharacterCount(postText.getText().toString());
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * A single available channel is taken automatically and treated as coming from a channel. With
     * several, the selector refreshes so the user can pick one. With none, the channel row hides
     * and the permission alert shows.
     */
    public final void observeChannels() {
        viewModel.getChannelsLiveData().observe(this, new Observer<ArrayList<SocialChannelModel>>() {
            @Override
            public void onChanged(ArrayList<SocialChannelModel> socialChannels) {
                if (socialChannels != null && socialChannels.size() > 0) {
                    if (socialChannels.size() == 1) {
                        socialChannel = socialChannels.get(0);
                        isFromChannel = true;
                    }
                    updateChannelView();
                } else {
                    channelLayout.setVisibility(View.GONE);
                    showChannelPermissionError();
                }
            }
        });
    }

    /**
     * Drives the spinner on the channel row while channels load.
     */
    public final void observeUploadStatus() {
        viewModel.getLoadingLiveData().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loading) {
                if (loading != null) {
                    try {
                        switch (loading) {
                            case LOADING:
                                socialChannelProgress.setVisibility(View.VISIBLE);
                                break;
                            case LOADING_COMPLETED:
                                socialChannelProgress.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    /**
     * True only while a feed is being edited, since only readIntentExtras in edit mode sets
     * feedData.
     */
    @Override
    public boolean shouldShowToast() {
        return feedData != null;
    }

    /**
     * Removes the tag at the given position from both the chips and the list. An index out of
     * range is caught and logged.
     */
    @Override
    public void onUserInserted(UserData user, int position) {
        try {
            chipsView.removeChip(taggedUsers.get(position));
            taggedUsers.remove(position);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Checks run in order: a channel must be chosen, the text must be non-blank, at most 5000
     * characters, and the network must be up. Each failure shows its own toast and stops. For
     * example, blank text with no channel shows only the channel toast.
     */
    public void submitPost() {
        try {
            String postString = postText.getPostText().trim();

            if (socialChannel == null) {
                Toast.makeText(this, getString(R.string.please) + " " + getString(R.string.select_channel).toLowerCase(), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(postString)) {
                Toast.makeText(this, getString(R.string.enter_post), Toast.LENGTH_SHORT).show();
            } else if (postString.length() > 5000) {
                Toast.makeText(this, getString(R.string.max_characters, 5000), Toast.LENGTH_SHORT).show();
            } else if (!LocaleHelper.isNetworkAvailable(this)) {
                Toast.makeText(this, getString(R.string.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            } else {
                // Local media must be uploaded first. Otherwise the request is sent directly, with
                // no upload step.
                if (mediaDataList != null && !mediaDataList.isEmpty() && hasNonRemoteMedia()) {
                    processMediaThenSubmit();
                } else {
                    if (isEditing) {
                        if (feedData != null) {
                            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                                // Kept media ids come from the size field that populateEditFeed
                                // filled. A local list is used here, so the mediaIds field is left
                                // untouched.
                                ArrayList<Integer> mediaIds = new ArrayList<>();
                                for (AlbumFile albumFile : selectedFiles) {
                                    mediaIds.add((int) albumFile.getSize());
                                }
                                viewModel.editFeed(feedData.getId(), buildPostRequest(mediaIds));
                            } else {
                                // An edit with no files sends an empty list, which
                                // buildPostRequest leaves out of the request.
                                viewModel.editFeed(feedData.getId(), buildPostRequest(new ArrayList<>()));
                            }
                        }
                    } else {
                        // null makes buildPostRequest collect the media ids itself.
                        viewModel.postFeed(buildPostRequest(null));
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Broadcasts the saved feed to local receivers with its list position, id, request code,
     * action and a channel change flag, then closes the screen.
     */
    public final void broadcastFeedUpdate(SocialFeedDataModel socialFeed) {
        try {
            Intent intent = new Intent("social_feed_object_update_action");
            intent.putExtra("extra_social_feed", socialFeed);
            intent.putExtra("extra_feed_position", feedPosition);

            SocialChannelModel channel = socialFeed.getSocialChannel();
            boolean channelChanged = false;

            if (channel != null) {
                // For example, editing a post from channel 7 that comes back in channel 9 reports
                // a change. A new post keeps originalChannelId at 0, so any channel id other than
                // 0 reports a change.
                channelChanged = originalChannelId != socialFeed.getSocialChannel().getId();
                intent.putExtra("extra_social_channel_change", channelChanged);
            } else {
                // With no channel in the response, a change is reported unless the original post
                // had a default channel or none.
                if (originalChannelIsDefault) {
                    intent.putExtra("extra_social_channel_change", false);
                } else {
                    intent.putExtra("extra_social_channel_change", true);
                }
            }

            intent.putExtra("extra_social_feed_id", socialFeed.getId());
            intent.putExtra("activity_result_request_code", activityResultRequestCode);

            if (isEditing) {
                // The action extra is 555 for an edit and 13 for a new post.
                intent.putExtra("extra_social_feed_action", 555);
            } else {
                intent.putExtra("extra_social_feed_action", 13);
            }

            broadcastManager.sendBroadcast(intent);

            // Only new posts also return the intent as the activity result; edits are reported by
            // the broadcast alone.
            if (!isEditing) {
                setResult(RESULT_OK, intent);
            }

            finish();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Attaches debounced click listeners to the tag, media and post buttons. onClick tells the
     * views apart.
     */
    public final void setClickListeners() throws Exception {
        try {
            tagUserButton.setOnClickListener(new DebouncedClickListener(this));
            addMediaButton.setOnClickListener(new DebouncedClickListener(this));
            postBtn.setOnClickListener(new DebouncedClickListener(this));
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Fills the form from the edited feed: media as AlbumFile entries, the GIF, original channel
     * data, any schedule, the text, the counter and the tags. It does nothing outside edit mode.
     */
    public final void populateEditFeed() throws Exception {
        try {
            if (isEditing) {
                if (feedData != null && feedData.getMedia() != null) {
                    selectedFiles.clear();
                    addGifButton.setVisibility(View.GONE);
                    selectedFiles = new ArrayList<>();
                    for (int i = 0; i < feedData.getMedia().size(); i++) {
                        try {
                            AlbumFile albumFile = new AlbumFile();
                            // Videos get orientation 2 with the video URL and thumbnail, and
                            // images get orientation 1. loadMediaFromAlbums maps these values back
                            // to video and image.
                            if (feedData.getMedia().get(i).isVideo()) {
                                albumFile.setOrientation(2);
                                if (feedData.getMedia().get(i).isVideo()) {
                                    albumFile.setPath(feedData.getMedia().get(i).getVideoUrl());
                                    albumFile.setThumbnailPath(feedData.getMedia().get(i).getThumbnail());
                                    // The server media id is stored in the size field.
                                    // collectMediaIds, onUploadCompleted and submitPost read it
                                    // back with an int cast.
                                    albumFile.setSize(feedData.getMedia().get(i).getMediaId());
                                }
                            } else {
                                albumFile.setOrientation(1);
                                if (feedData.getMedia().get(i).getType() == 0) {
                                    albumFile.setSize(feedData.getMedia().get(i).getMediaId());
                                    albumFile.setPath(feedData.getMedia().get(i).getPath());
                                }

                            }
                            // Upload state is the 1 based position of the item.
                            albumFile.setUploadState(i + 1);
                            selectedFiles.add(albumFile);

                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                }
                if (feedData != null && feedData.getGiphyInfo() != null && feedData.getGiphyInfo().getId() != null && !feedData.getGiphyInfo().getId().equalsIgnoreCase("")) {
                    showGiphy(feedData.getGiphyInfo().getId(), feedData.getGiphyInfo().getUrl(), feedData.getGiphyInfo().getAspectRatio());
                }

                // The original channel is recorded for the channel change flag in
                // broadcastFeedUpdate. A missing channel counts as default.
                if (feedData.getSocialChannel() != null) {
                    originalChannelId = feedData.getSocialChannel().getId();
                    originalChannelIsDefault = feedData.getSocialChannel().isDefaultChannel();
                } else {
                    originalChannelIsDefault = true;
                }
                // Scheduling controls stay hidden for edits unless the post is already scheduled.
                timerButton.setVisibility(View.GONE);
                postBtn.setText(getString(R.string.update_capital));
                // Status 5 marks a scheduled post
                if (feedData.getScheduledAt() != null && !feedData.getScheduledAt().equalsIgnoreCase("") && feedData.getPostStatus() == 5) {
                    String targetDate = DateFormatter.convertDateString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "EEE, MMM dd", feedData.getScheduledAt());
                    String targetTime = DateFormatter.convertDateString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a", feedData.getScheduledAt());
                    String upCommingSpannableTxt = getString(R.string.posting_on) + targetDate + getString(R.string.at) + targetTime + ".";
                    postedOnText.setText(upCommingSpannableTxt);
                    // The stored schedule is the first 19 characters with T replaced by a space,
                    // so yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss. A shorter value leaves
                    // the schedule empty.
                    scheduledDateTime = feedData.getScheduledAt().length() >= 19 ? feedData.getScheduledAt().substring(0, 19).replace('T', ' ') : "";
                    timerButton.setVisibility(View.VISIBLE);
                    timerButton.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_edit));
                    postingOnLayout.setVisibility(View.VISIBLE);
                    postBtn.setText(getString(R.string.btn_schedule));
                }
                // The text is set from the feed and the cursor moved to its end before the media,
                // counter and tags are refreshed.
                postText.setRawText(feedData);
                postText.setSelection(postText.getText().length());
                updateMediaPreview();
                updateCharacterCount(postText.getText().toString());
                loadTaggedUsersForEdit();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Adds the feed's tags with status 1 to taggedUsers, then draws the header when any were
     * added.
     */
    public final void loadTaggedUsersForEdit() throws Exception {
        try {
            if (feedData != null && feedData.getTaggedUsers() != null && feedData.getTaggedUsers().size() > 0) {
                for (int i = 0; i < feedData.getTaggedUsers().size(); i++) {
                    UserData user = feedData.getTaggedUsers().get(i);
                    if (user.getSelectionStatus() == 1)
                        taggedUsers.add(user);
                }
                if (taggedUsers != null && taggedUsers.size() > 0) {
                    try {
                        showTaggedUsers();
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Shows the user's image and sets the header name. The display first name is preferred, and
     * the real first name is used when it is empty. A null user changes nothing.
     */
    public void setCurrentUser(UserData userModel) {
        if (userModel != null) {
            if (!TextUtils.isEmpty(userModel.getDisplayFirstName())) {
                userProfileImage.setUserImage(Utilities.getName(userModel.getDisplayFirstName(), userModel.getLastName()), userModel.getImageUrl());
                userDisplayName = Utilities.getUserName(userModel.getDisplayFirstName(), userModel.getLastName());
            } else {
                userProfileImage.setUserImage(Utilities.getName(userModel.getFirstName(), userModel.getLastName()), userModel.getImageUrl());
                userDisplayName = Utilities.getUserName(userModel.getFirstName(), userModel.getLastName());
            }
            userNameHeader.setText(userDisplayName);
        }
    }

    /**
     * Single click handler for the buttons and views of the form, matched by identity against the
     * bound view fields.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view == addMediaButton) {
                try {
                    if (selectedFiles != null) {
                        // Opens the album picker with the current selection. The result replaces
                        // selectedFiles and rebuilds the grid; errors are ignored.
                        MediaPicker.pickAlbumWithOptions(PostFeedActivityNew.this,
                                true, false,
                                true, selectedFiles, ThemeUtils.getThemeOverrides(PostFeedActivityNew.this), new MediaPicker.PickCallback() {
                                    @Override
                                    public void onResult(MediaPicker.MediaType mediaType, ArrayList items) {
                                        try {
                                            selectedFiles.clear();
                                            selectedFiles.addAll(items);
                                            loadMediaFromAlbums(selectedFiles);
                                        } catch (Exception ex) {
                                            logException(ex);
                                        }
                                    }

                                    @Override
                                    public void onError(String message) {
                                    }
                                });
                    }
                } catch (Exception e) {
                    logException(e);
                }
            } else if (view == tagUserButton || view == chipsView) {
                // Both the tag button and the chips view open the tagging list.
                openUserListForTagging();
            } else if (view == urlPreview.closeButton) {
                hideUrlPreview();
            } else if (view == socialChannelView) {
                // The channel picker opens with the current channel, and its result returns
                // through the shared launcher.
                SocialChannelPickActivity.launch(this, socialChannel, activityResultLauncher);
            } else if (view == postBtn) {
                submitPost();
            } else if (view == addGifButton) {
                // The media button is hidden while the GIF picker is open; back, clearing the GIF
                // or deleting it shows the button again.
                addMediaButton.setVisibility(View.GONE);
                AppUtils.initGiphy(PostFeedActivityNew.this);
                giphySelectionView.show("social");
            } else if (view == deleteGiphyButton) {
                // Deleting the GIF drops it from the request and restores the media button.
                selectedGiphy = null;
                addMediaButton.setVisibility(View.VISIBLE);
                giphyLayout.setVisibility(View.GONE);
            } else if (view == timerButton) {
                // The current schedule is passed so the dialog can start from it. A pick returns
                // through onScheduleSelected.
                SchedulePostDialog schedulePostDialog = SchedulePostDialog.newInstance(new Bundle(), scheduledDateTime);
                schedulePostDialog.setListener(this);
                schedulePostDialog.show(getSupportFragmentManager(), SchedulePostDialog.class.getName());
            } else if (view == clearScheduleButton) {
                // Clearing the schedule reverts the icon, hides the posting-on row and restores
                // the post label, so the post goes out now.
                scheduledDateTime = "";
                timerButton.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_clock));
                postingOnLayout.setVisibility(View.GONE);
                postBtn.setText(getString(R.string.action_menu_post));
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Sets the language, binds views and shows the current user. Online, the intent is read and,
     * when share data is present, media permission is requested with code 210, and the flow starts
     * from onPermissionGranted; otherwise the flow starts directly. Offline, only the no-internet
     * alert is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOnBackPressed();

        try {
            LocaleHelper.applyLanguage(this, NewPreferenceHelper.getLanguage(this));
            setLayoutEnabled(false);
            initViews();

            UserData currentUser = NewPreferenceHelper.getUserData(getApplicationContext());
            setCurrentUser(currentUser);

            if (LocaleHelper.isNetworkAvailable(this)) {
                readIntentExtras();

                ShareIntentData shareData = getIntent().getParcelableExtra("extra_param_result_key");
                if (shareData != null) {
                    // The permission set depends on the platform version: above S_V2 the media
                    // read permissions, from R through S_V2 the read storage permission, and below
                    // R the storage permissions.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                        requestPermissions(PermissionActivity.READ_IMAGES_VIDEO_PERMISSIONS, 210);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        requestPermissions(PermissionActivity.READ_STORAGE_PERMISSION, 210);
                    } else {
                        requestPermissions(PermissionActivity.STORAGE_PERMISSIONS, 210);
                    }
                } else {
                    startFlow();
                }
            } else {
                // Offline, the no-internet alert is shown and the flow is not started.
                showAlertDialog(
                        getResources().getString(R.string.no_internet),
                        getResources().getString(R.string.HE_CONNECTION_ERROR_MESSAGE),
                        getResources().getString(R.string.ok)
                );
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The new intent replaces the current one and media permission is asked again, so its share
     * data is read by handleShareIntent after the grant.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            setIntent(intent);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                requestPermissions(PermissionActivity.READ_IMAGES_VIDEO_PERMISSIONS, 210);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                requestPermissions(PermissionActivity.READ_STORAGE_PERMISSION, 210);
            } else {
                requestPermissions(PermissionActivity.STORAGE_PERMISSIONS, 210);
            }

        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                // Toolbar home is routed through the back dispatcher, so the discard check applies
                // to it too.
                getOnBackPressedDispatcher().onBackPressed();
            } else {
                item.getItemId();
            }
        } catch (Exception e) {
            logException(e);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Any granted request code leads to handleShareIntent, which ends by starting the flow.
        handleShareIntent();
    }

    /**
     * Shows the given GIF and stores it as the selection for the request. An empty id is ignored.
     * The media button and GIF picker are hidden.
     */
    public final void showGiphy(String id, String url, float aspectRatio) {
        if (!id.equals("")) {
            addMediaButton.setVisibility(View.GONE);
            giphySelectionView.setVisibility(View.GONE);
            selectedGiphy = new GiphyMedia();
            selectedGiphy.setUrl(url);
            selectedGiphy.setId(id);
            selectedGiphy.setAspectRatio(aspectRatio);
            giphyLayout.setVisibility(View.VISIBLE);
            giphyMediaView.setVisibility(View.VISIBLE);
            giphyMediaView.bind(selectedGiphy, "social", 0, 0, this, false);
        }
    }

    /**
     * With a channel, shows its name and image, with initials from the name when there is no
     * image. The next arrow is hidden while editing. Without a channel, shows a select channel
     * prompt with no icon.
     */
    public final void updateChannelView() {
        try {
            if (socialChannel != null) {
                socialChannelProgress.setVisibility(View.GONE);
                channelTitleText.setVisibility(View.GONE);
                channelLayout.setVisibility(View.VISIBLE);
                if (isEditing) {
                    channelTitleText.setText(getString(R.string.posting_channel));
                } else {
                    channelTitleText.setText(getString(R.string.select_channel));
                }
                socialChannelView.setVisibility(View.VISIBLE);
                socialChannelView.setTitle(socialChannel.getName());
                if (socialChannel.getImage() != null && !TextUtils.isEmpty(socialChannel.getImage())) {
                    socialChannelView.setChannelImage(Utilities.getName(socialChannel.getName(), ""), socialChannel.getImage());
                } else {
                    socialChannelView.setChannelImage(Utilities.getName(socialChannel.getName(), ""), "");
                }
                if (isEditing) {
                    socialChannelView.setNextButtonVisibility(View.GONE);
                } else {
                    socialChannelView.setNextButtonVisibility(View.VISIBLE);
                }
            } else {
                channelLayout.setVisibility(View.VISIBLE);
                socialChannelView.setVisibility(View.VISIBLE);
                channelTitleText.setVisibility(View.GONE);
                socialChannelView.setTitle(getString(R.string.select_channel));
                socialChannelView.setIvIconVisibility(View.GONE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Rebuilds mediaDataList from the given files. Orientations 1 and 3 become images and 2
     * becomes a video, with the path also used as thumbnail and title; other values are skipped.
     * The grid is shown and the GIF button is visible only when no file is picked.
     */
    public final void loadMediaFromAlbums(ArrayList<AlbumFile> selectedFiles) throws Exception {
        try {
            mediaDataList.clear();
            if (selectedFiles != null && selectedFiles.size() > 0) {
                for (int i = 0; i < selectedFiles.size(); i++) {
                    if (selectedFiles.get(i).getOrientation() == 1) {
                        MediaData socialMediaNewData = new MediaData();
                        socialMediaNewData.setPath(selectedFiles.get(i).getPath());
                        mediaDataList.add(socialMediaNewData);
                    } else if (selectedFiles.get(i).getOrientation() == 3) {
                        MediaData socialMediaNewData = new MediaData();
                        socialMediaNewData.setPath(selectedFiles.get(i).getPath());
                        mediaDataList.add(socialMediaNewData);
                    } else if (selectedFiles.get(i).getOrientation() == 2) {
                        MediaData socialMediaNewData = new MediaData();
                        socialMediaNewData.setThumbnail(selectedFiles.get(i).getPath());
                        socialMediaNewData.setPath(selectedFiles.get(i).getPath());
                        socialMediaNewData.setTitle(selectedFiles.get(i).getPath());
                        socialMediaNewData.setVideo(true);
                        mediaDataList.add(socialMediaNewData);
                    }

                }
            }
            // The parameter shadows the field, so this checks the list that was passed in.
            if (selectedFiles.size() == 0) {
                addGifButton.setVisibility(View.VISIBLE);
            } else {
                addGifButton.setVisibility(View.GONE);
            }
            mediaGridView.setVisibility(View.VISIBLE);
            mediaGridView.setMediaList(mediaDataList, PostFeedActivityNew.this);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Shows a non-cancelable alert, with defaults for empty title, message or button text. The
     * form and the toolbar title are hidden behind it.
     */
    public void showAlertDialog(String alertTitle, String alertMessage, String buttonTitle) {
        try {
            AlertCallback callback = new AlertCallback() {
                @Override
                public void onPositiveClick() {
                }

                @Override
                public void onNegativeClick() {
                    // The negative action goes through the back dispatcher, so the back handler
                    // decides between the discard dialog and finishing.
                    getOnBackPressedDispatcher().onBackPressed();
                }
            };

            if (TextUtils.isEmpty(alertTitle)) {
                alertTitle = getString(R.string.information);
            }

            if (TextUtils.isEmpty(alertMessage)) {
                alertMessage = getString(R.string.feature_not_available);
            }
            if (TextUtils.isEmpty(buttonTitle)) {
                buttonTitle = getString(R.string.ok);
            }
            CommonAlertModel alertModel = new CommonAlertModel(alertTitle, alertMessage, buttonTitle, "");
            Dialog dialog = new CommonAlertDialog(this, callback, alertModel);
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corner_for_dialog));
            dialog.setCancelable(false);
            dialog.show();
            // The form behind the alert is hidden and the toolbar title cleared.
            topLayout.setVisibility(View.GONE);
            ThemeUtils.setToolbarTitle(PostFeedActivityNew.this, toolbar, "");
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Posts the toast to the UI thread, so it can be called from background work.
     */
    public final void showToast(String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(PostFeedActivityNew.this, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            });
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Requests signed URLs for the batch at position, sending each file's name, its upload type
     * and the batch module as category. A successful response stores the URLs and ids and, once
     * the counters match, opens the upload dialog. Errors are shown through handleError.
     */
    public void uploadMediaItem(int position, String mediaUploadType) throws Exception {
        int pos = position;
        String[] fileNames = new String[uploadMediaTypes.get(pos).getUrls().size()];

        for (int i = 0; i < uploadMediaTypes.get(pos).getUrls().size(); i++) {
            // The name is the last segment after "/", so "/storage/pics/a.jpg" sends "a.jpg".
            List<String> items = Arrays.asList(uploadMediaTypes.get(pos).getUrls().get(i).split("/"));
            if (items.size() > 0) {
                fileNames[i] = items.get(items.size() - 1);
            }
        }

        SignedUrlRequest uploadRequest = new SignedUrlRequest();
        uploadRequest.setType(mediaUploadType);
        uploadRequest.setCategory(uploadMediaTypes.get(pos).getModule().getValue());
        uploadRequest.setFileNames(Arrays.asList(fileNames));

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
                .onErrorResumeNext(new Function<Throwable, Observable<BaseModel<List<SignedUrl>>>>() {
                    @Override
                    public Observable<BaseModel<List<SignedUrl>>> apply(Throwable throwable) throws Exception {
                        // Failures are wrapped with the toast display type before they reach
                        // onError and handleError.
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                        return Observable.error(wrappedException);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<BaseModel<List<SignedUrl>>>() {
                    @Override
                    public void onNext(BaseModel<List<SignedUrl>> response) {
                        if (response != null && response.getData() != null) {
                            try {
                                applyUploadResults(response.getData());
                                // With one batch and one request, both counters reach 1 after the
                                // first response, which opens the dialog.
                                if ((responseCount == uploadMediaTypes.size()) && (responseCount == requestCount)) {
                                    showUploadDialog();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The subscription is added to the shared DisposableRegistry.
                        DisposableRegistry.add(disposable);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        handleError(e);
                    }
                });
    }

    public final void showChannelPermissionError() {
        showAlertDialog(getString(R.string.alert), getString(R.string.error_msg_channel_permission), "");
    }

    @Override
    public void reconnectData() {
    }

    @Override
    public void onMediaClick(int position, View view, String path, int width, int height) {
        try {
            openMediaEditor(position);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void setLoadingState(boolean visible) {
    }

    /**
     * This returns null when the raw text is blank after trimming. When no ids are passed, it
     * refills the mediaIds field through collectMediaIds and reads that instead.
     */
    public final PostFeedRequestModel buildPostRequest(ArrayList<Integer> mediaIds) {
        PostFeedRequestModel postFeedRequestModel = new PostFeedRequestModel();
        ArrayList<MentionedUser> mentionedUsers = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(postText.getRawText().trim())) {
                // The request carries both the raw text and the trimmed display text, plus the
                // keyboard language code.
                postFeedRequestModel.setRawText(postText.getRawText().trim());
                if (selectedGiphy != null) {
                    postFeedRequestModel.setGiphy(selectedGiphy);
                }
                postFeedRequestModel.setPostText(postText.getPostText().trim());
                postFeedRequestModel.setLanguageCode(Utilities.GetKeyBoardLanguageCode(this));
                if (mediaIds == null) {
                    collectMediaIds();
                    mediaIds = this.mediaIds;
                }
                if (mediaIds != null && !mediaIds.isEmpty()) {
                    postFeedRequestModel.setMediaIds(mediaIds);
                }

                // Tagged users are sent as type 1, one entry per tagged user.
                if (!taggedUsers.isEmpty()) {
                    for (UserData user : taggedUsers) {
                        MentionedUser mentionedUser = new MentionedUser();
                        mentionedUser.setType(1);
                        mentionedUser.setUserId(user.getId());
                        mentionedUsers.add(mentionedUser);
                    }
                }

                // Mentions from the text are deduplicated by user
                HashMap<Object, MentionedUser> mentionedUserHashMap = new HashMap<>();
                // Users mentioned in the text are sent as type 0. A user both tagged and mentioned
                // appears once for each type.
                if (postText.getMentionedUsersFromPostText_UserData() != null && !postText.getMentionedUsersFromPostText_UserData().isEmpty()) {
                    for (UserData user : postText.getMentionedUsersFromPostText_UserData()) {
                        MentionedUser mentionedUser = new MentionedUser();
                        mentionedUser.setType(0);
                        mentionedUser.setUserId(user.getId());
                        mentionedUserHashMap.put(mentionedUser.getUserId(), mentionedUser);
                    }
                }

                if (mentionedUserHashMap.size() > 0) {
                    mentionedUsers.addAll(mentionedUserHashMap.values());
                }

                if (!mentionedUsers.isEmpty()) {
                    postFeedRequestModel.setMentionedUsers(mentionedUsers);
                }
                // A default channel sends no channel id.
                if (socialChannel != null && !socialChannel.isDefaultChannel()) {
                    postFeedRequestModel.setSocialChannelId(socialChannel.getId());
                }
                // A schedule is sent when set, and an edit of a scheduled post also sets the edit
                // flag.
                if (!scheduledDateTime.equalsIgnoreCase("")) {
                    if (isEditing) {
                        postFeedRequestModel.setEditFlag(Boolean.TRUE);
                    }
                    postFeedRequestModel.setScheduledAt(scheduledDateTime);
                }
                // The preview JSON is sent only while the preview is still shown.
                if (isUrlPreviewShown && !TextUtils.isEmpty(urlPreviewJson)) {
                    postFeedRequestModel.setUrlPreview(urlPreviewJson);
                }
                return postFeedRequestModel;
            }
        } catch (Exception e) {
            logException(e);
        }
        return null;
    }
}
