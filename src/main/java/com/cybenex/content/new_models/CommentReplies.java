/*
 * Holds one reply to a comment, as Gson maps it from the server's JSON. Alongside the server
 * fields it keeps row state the list changes (expanded, liked, translating) and display text it
 * builds from the HTML. Parcelling writes the whole object as one Gson JSON string and reads it
 * back the same way, so the transient fields (the cached spannables, formatted text and time
 * label) come back null on the copy. getExpandedText builds its spannable on the first call and
 * keeps it, so set text or translatedText before that call; setText alone does not rebuild it.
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

public class CommentReplies implements Parcelable {
    /**
     * Gson reads and writes these fields by their own names, not through the accessors, so
     * renaming a field changes its JSON key and drops its value from any JSON already written.
     */
    private boolean expanded;
    private int id;
    private boolean isAdmin;
    private boolean isCollapsed;
    private boolean isEdited;
    private boolean isExpandable;
    private boolean isFlagged;
    private boolean isLiked;
    private boolean isPostedAsAdmin;
    private boolean isTranslated;
    private boolean isWished;
    private int likeCount;
    private String text;
    private int translateVisibility;
    private boolean translating;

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

    public boolean isCollapsed() {
        return isCollapsed;
    }

    public void setCollapsed(boolean isCollapsed) {
        this.isCollapsed = isCollapsed;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public void setEdited(boolean isEdited) {
        this.isEdited = isEdited;
    }

    public boolean isExpandable() {
        return isExpandable;
    }

    public void setExpandable(boolean isExpandable) {
        this.isExpandable = isExpandable;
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

    public boolean isTranslated() {
        return isTranslated;
    }

    public void setTranslated(boolean isTranslated) {
        this.isTranslated = isTranslated;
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
    private int commentId;
    private String translatedText;
    /**
     * Changed through setShowTranslation, but the field name is still the JSON key Gson uses.
     */
    private boolean isShowingTranslation;
    private boolean isTranslationRequested;
    private boolean isAnonymous;

    /** Parcelled as its JSON, like the other comment models. */
    public static final Creator<CommentReplies> CREATOR = new Creator<CommentReplies>() {
        @Override
        public CommentReplies createFromParcel(Parcel in) {
            // Reads back the single string writeToParcel wrote. Gson skips transient fields, so
            // the cached spannables and labels are null on the new copy until they are built
            // again.
            return new Gson().fromJson(in.readString(), CommentReplies.class);
        }

        @Override
        public CommentReplies[] newArray(int size) {
            return new CommentReplies[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One string carries every non-transient field, including the nested user, media, mentions
        // and parent objects, so those types must also round-trip through Gson.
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

    /** The id of the comment this reply answers. */
    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public boolean isShowingTranslation() {
        return isShowingTranslation;
    }

    public void setShowTranslation(boolean showTranslation) {
        this.isShowingTranslation = showTranslation;
    }

    public boolean isTranslationRequested() {
        return isTranslationRequested;
    }

    public void setTranslationRequested(boolean translationRequested) {
        this.isTranslationRequested = translationRequested;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    private GiphyMedia giphy;

    /** The GIF of the comment, if it has one. */
    public GiphyMedia getGiphy() {
        return giphy;
    }

    public void setGiphy(GiphyMedia giphy) {
        this.giphy = giphy;
    }

    // The parent comment as the server sends it with a posted or edited reply (its reply count).
    private Comment parent;

    /**
     * Filled only by formatText and formatTime. Being transient, Gson neither writes nor reads
     * them.
     */
    private transient CharSequence formattedText;
    private transient String timeText;

    public Comment getParent() {
        return parent;
    }

    /**
     * Caches used by getExpandedText. They are null until built, and null again after the reply is
     * parcelled.
     */
    private transient android.text.SpannableStringBuilder textSpannable;
    private transient android.text.SpannableStringBuilder translatedSpannable;

    /** Builds the reply's text for display (its HTML as styled text), as Comment.buildText does. */
    public void buildText(android.content.Context context, boolean compact) {
        // Replaces the cache with a fresh build on each call, so call it after setText to show new
        // text. A null text stores null.
        textSpannable = styled(text, compact);
    }

    /** Builds the translated text for display the same way. */
    public void buildTranslatedText(android.content.Context context, boolean compact) {
        // Follows the same rule for translatedText. getTranslatedSpannable returns whatever this
        // last stored, which may be null.
        translatedSpannable = styled(translatedText, compact);
    }

    /**
     * The text a reply row shows: the translation while it is shown, else the reply's own text
     * (built on first use). The row shows it whole or cut to its first lines.
     */
    public android.text.SpannableStringBuilder getExpandedText() {
        // Uses the translation only when translating is true and translatedText is non-empty.
        // While translating is true but no translation has arrived, the original text shows.
        // isShowingTranslation is not read here.
        if (translating && !android.text.TextUtils.isEmpty(translatedText)) {
            if (translatedSpannable == null) {
                // Built in compact mode with no context. The cache keeps that styling until
                // buildTranslatedText is called again.
                buildTranslatedText(null, true);
            }
            return translatedSpannable;
        }
        if (textSpannable == null) {
            buildText(null, true);
        }
        // Null when text is null.
        return textSpannable;
    }

    public android.text.SpannableStringBuilder getCollapsedText() {
        // Returns the very same spannable as getExpandedText. Cutting it to a few lines is left to
        // the view.
        return getExpandedText();
    }

    private static android.text.SpannableStringBuilder styled(String html, boolean compact) {
        // fromHtml returns a Spanned, and wrapping it gives a mutable copy that callers can add
        // spans to. Compact mode separates block elements with one newline, and legacy mode uses
        // two.
        return html == null ? null : new android.text.SpannableStringBuilder(androidx.core.text.HtmlCompat.fromHtml(html,
                compact ? androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT : androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    public android.text.SpannableStringBuilder getTranslatedSpannable() {
        return translatedSpannable;
    }

    /** Prepares the text for display: the reply's HTML as styled text (as Comment.formatText). */
    public void formatText(android.content.Context context, boolean compact) {
        // Produces a plain Spanned that is separate from the cached builder getExpandedText
        // returns. Changing one leaves the other as it was.
        formattedText = text == null ? null : androidx.core.text.HtmlCompat.fromHtml(text,
                compact ? androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT : androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** Prepares the time label of the reply, e.g. "5m" or a date, from its creation time. */
    public void formatTime(android.content.Context context, boolean compact) {
        // Passes the server's creation string unchanged. A null createdAt leaves timeText null and
        // does not call the formatter.
        timeText = createdAt == null ? null : app.utils.ContentDateKeys.formatTime(context, createdAt);
    }
}
