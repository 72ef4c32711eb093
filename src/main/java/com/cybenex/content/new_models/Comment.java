/*
 * Holds one comment as the server sends it, together with screen state such as expansion,
 * translation progress and load-more flags, and display text derived from it. A comment crosses
 * screens as its Gson JSON inside a parcel, so every non-transient field travels with it. The
 * transient display fields do not travel and must be rebuilt afterwards with buildText, formatTime
 * or buildTranslatedText. prepare() replaces absent lists with empty ones for screens that iterate
 * them.
 */
package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.base.model.UserData;
import com.cybenex.socialfeed.models.GiphyMedia;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.socialfeed.newmodels.UrlPreview;
import com.google.gson.Gson;

import java.util.ArrayList;

public class Comment implements Parcelable {
    private int commentCount;
    /**
     * These UI flags are not transient, so they travel in the JSON when the comment is parcelled,
     * and they default to false or 0 when the parsed JSON lacks them.
     */
    private boolean expanded;
    private int id;
    private boolean isAdmin;
    private boolean isAnonymous;
    private boolean isEdited;
    private boolean isFlagged;
    private boolean isLiked;
    private boolean isPostedAsAdmin;
    private boolean isShowingTranslation;
    private boolean isSuccess;
    private boolean isTranslated;
    private boolean isTranslationRequested;
    private boolean isWished;
    private int likeCount;
    /**
     * Replies loaded under this comment; this can be null until prepare() runs.
     */
    private ArrayList<CommentReplies> replies;
    private int replyCount;
    private boolean showLoadMore;
    private boolean showTranslation;
    private String text;
    private int translateVisibility;
    private String translatedText;
    private boolean translating;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public void setEdited(boolean isEdited) {
        this.isEdited = isEdited;
    }



    public boolean isFlagged() {
        return isFlagged;
    }

    public void setFlagged(boolean isFlagged) {
        this.isFlagged = isFlagged;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isPostedAsAdmin() {
        return isPostedAsAdmin;
    }

    public void setPostedAsAdmin(boolean isPostedAsAdmin) {
        this.isPostedAsAdmin = isPostedAsAdmin;
    }

    /**
     * Reads and writes the same showTranslation flag as isShowTranslation and setShowTranslation,
     * so both pairs see one value.
     */
    public boolean isShowingTranslation() {
        return showTranslation;
    }

    public void setShowingTranslation(boolean isShowingTranslation) {
        this.showTranslation = isShowingTranslation;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isTranslated() {
        return isTranslated;
    }

    public void setTranslated(boolean isTranslated) {
        this.isTranslated = isTranslated;
    }



    public boolean isTranslationRequested() {
        return isTranslationRequested;
    }

    public void setTranslationRequested(boolean isTranslationRequested) {
        this.isTranslationRequested = isTranslationRequested;
    }

    public boolean isWished() {
        return isWished;
    }

    public void setWished(boolean isWished) {
        this.isWished = isWished;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Returns the list itself, so a caller that adds to it changes this comment.
     */
    public ArrayList<CommentReplies> getReplies() {
        return replies;
    }

    public void setReplies(ArrayList<CommentReplies> replies) {
        this.replies = replies;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public boolean isShowLoadMore() {
        return showLoadMore;
    }

    public void setShowLoadMore(boolean showLoadMore) {
        this.showLoadMore = showLoadMore;
    }

    public boolean isShowTranslation() {
        return showTranslation;
    }

    public void setShowTranslation(boolean showTranslation) {
        this.showTranslation = showTranslation;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTranslateVisibility() {
        return translateVisibility;
    }

    public void setTranslateVisibility(int translateVisibility) {
        this.translateVisibility = translateVisibility;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public boolean isTranslating() {
        return translating;
    }

    public void setTranslating(boolean translating) {
        this.translating = translating;
    }

    // The author, time, media, mentions and link preview of the comment, as the server sends them.
    private UserData user;
    private String createdAt;
    private ArrayList<MediaData> media;
    private ArrayList<MentionedUser> mentionedUsers;
    private UrlPreview urlPreview;

    /** Parcelled as its JSON, like the other comment models. */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            // Rebuilds the comment from the one string writeToParcel wrote; transient display
            // fields come back null.
            return new Gson().fromJson(in.readString(), Comment.class);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The JSON is written as a single string, and createFromParcel reads exactly one string
        // back, so nothing else may be written here.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public UserData getUser() {
        return user;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The getters for media and mentions have different names from their fields; the default Gson
     * used here names the JSON keys after the fields, media and mentionedUsers.
     */
    public ArrayList<MediaData> getMediaList() {
        return media;
    }

    public void setMediaList(ArrayList<MediaData> media) {
        this.media = media;
    }

    public ArrayList<MentionedUser> getMentions() {
        return mentionedUsers;
    }

    public void setMentions(ArrayList<MentionedUser> mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }

    public UrlPreview getUrlPreview() {
        return urlPreview;
    }

    public void setUrlPreview(UrlPreview urlPreview) {
        this.urlPreview = urlPreview;
    }

    /**
     * Caches filled by formatText and formatTime; they are null until those run and again after
     * parcelling.
     */
    private transient CharSequence formattedText;
    private transient String timeText;

    /** Prepares the text for display: the comment's HTML as styled text. */
    public void formatText(android.content.Context context, boolean compact) {
        // A null text leaves the cache null rather than empty. COMPACT mode separates block
        // elements with single line breaks, and LEGACY mode with double ones.
        formattedText = text == null ? null : androidx.core.text.HtmlCompat.fromHtml(text,
                compact ? androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT : androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** Prepares the time label of the comment, e.g. "5m" or a date, from its creation time. */
    public void formatTime(android.content.Context context, boolean compact) {
        // Only createdAt feeds the label; without it the label is null.
        timeText = createdAt == null ? null : app.utils.ContentDateKeys.formatTime(context, createdAt);
    }

    public CharSequence getFormattedText() {
        return formattedText;
    }

    public String getTimeText() {
        return timeText;
    }

    private GiphyMedia giphy;

    /** The GIF of the comment, if it has one. */
    public GiphyMedia getGiphy() {
        return giphy;
    }

    public void setGiphy(GiphyMedia giphy) {
        this.giphy = giphy;
    }

    private transient android.text.SpannableStringBuilder textSpannable;
    private transient android.text.SpannableStringBuilder translatedSpannable;

    /** Builds the text for display (the comment's HTML as styled text), read by getTextSpannable. */
    public void buildText(android.content.Context context, boolean compact) {
        // formatText runs first to fill formattedText, and that text is then copied into an
        // editable spannable, so callers can add spans without touching the cached text.
        formatText(context, compact);
        textSpannable = formattedText == null ? null : new android.text.SpannableStringBuilder(formattedText);
    }

    /** Builds the translated text for display the same way, read by getTranslatedSpannable. */
    public void buildTranslatedText(android.content.Context context, boolean compact) {
        // Parses translatedText with the same two modes as the main text; a null translation
        // clears the spannable.
        translatedSpannable = translatedText == null ? null : new android.text.SpannableStringBuilder(androidx.core.text.HtmlCompat.fromHtml(translatedText,
                compact ? androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT : androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    public android.text.SpannableStringBuilder getTextSpannable() {
        return textSpannable;
    }

    public android.text.SpannableStringBuilder getTranslatedSpannable() {
        return translatedSpannable;
    }

    /** The loaded translation as the comment's text view takes it, or null while there is none. */
    public com.cybenex.socialfeed.models.Translation getTranslation() {
        // Both null and "" count as no translation; otherwise each call makes a new Translation
        // that wraps only the text.
        if (android.text.TextUtils.isEmpty(translatedText)) {
            return null;
        }
        com.cybenex.socialfeed.models.Translation translation = new com.cybenex.socialfeed.models.Translation();
        translation.setTranslatedText(translatedText);
        return translation;
    }

    /**
     * There is no setter; the value comes from the parsed JSON and defaults to false.
     */
    private boolean hasMoreComments;

    /** Whether the server has more comments after this one (a notification's comments carry it). */
    public boolean hasMoreComments() {
        return hasMoreComments;
    }

    /**
     * Readies a comment that came from another screen as its JSON, where absent lists arrive as
     * null: its replies, media and mentions become empty lists, as the comment screens read them.
     */
    public void prepare() {
        // Each list is replaced only when it is null, so lists already present, even empty ones,
        // are kept as they are.
        if (replies == null) {
            replies = new ArrayList<>();
        }
        if (media == null) {
            media = new ArrayList<>();
        }
        if (mentionedUsers == null) {
            mentionedUsers = new ArrayList<>();
        }
    }
}
