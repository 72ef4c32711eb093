/*
 * Holds a feed post's data: counts, like, save and flag state, media, comments, author, channel,
 * GIF, tagged users and translation. expandText, prepareDisplayData and formatTranslation turn the
 * HTML raw text and translated text into styled text, which is kept in transient fields. The whole
 * object is parcelled by writing it as one Gson JSON string and reading it back. The styled text
 * is therefore null after unparcelling until one of those methods runs again.
 */
package com.cybenex.socialfeed.models.socialfeeddetails;

import androidx.core.text.HtmlCompat;

import android.content.Context;

import com.cybenex.socialfeed.models.MediaData;

import com.cybenex.base.model.UserData;

import com.cybenex.content.new_models.Comment;
import java.util.ArrayList;

public class SocialFeedDataModel implements android.os.Parcelable {
    private ArrayList<UserData> likers;
    private ArrayList<MediaData> media;
    private String link;
    private String rawText;
    private int channelVisibility;
    private int commentCount;
    private ArrayList<Comment> comments;
    /**
     * When reading JSON, Gson fills this field from "flagged" or "isFlagged"; when writing, it
     * always uses "flagged". The same holds for liked and saved below.
     */
    @com.google.gson.annotations.SerializedName(value = "flagged", alternate = "isFlagged")
    private boolean flagged;
    /**
     * Boxed, so it is null when the JSON has no id, and unboxing it then throws.
     */
    private Integer id;
    /**
     * A separate field from liked below; neither one's setter touches the other.
     */
    private boolean isLikedByMe;
    private boolean isTranslationAvailable;
    private int likeCount;
    private boolean likeInProgress;
    @com.google.gson.annotations.SerializedName(value = "liked", alternate = "isLiked")
    private boolean liked;
    private ArrayList<Object> likedUsers;
    private int postStatus;
    private boolean reactionUpdated;
    @com.google.gson.annotations.SerializedName(value = "saved", alternate = "isBookmarked")
    private boolean saved;
    private boolean showTranslation;
    private String trackingId;
    private String visitUserSource;

    public int getChannelVisibility() {
        return channelVisibility;
    }

    public void setChannelVisibility(int channelVisibility) {
        this.channelVisibility = channelVisibility;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }



    public boolean isLikedByMe() {
        return isLikedByMe;
    }

    public void setLikedByMe(boolean isLikedByMe) {
        this.isLikedByMe = isLikedByMe;
    }



    public boolean isTranslationAvailable() {
        return isTranslationAvailable;
    }

    public void setTranslationAvailable(boolean isTranslationAvailable) {
        this.isTranslationAvailable = isTranslationAvailable;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLikeInProgress() {
        return likeInProgress;
    }

    public void setLikeInProgress(boolean likeInProgress) {
        this.likeInProgress = likeInProgress;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public ArrayList<Object> getLikedUsers() {
        return likedUsers;
    }

    public void setLikedUsers(ArrayList<Object> likedUsers) {
        this.likedUsers = likedUsers;
    }

    public int getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(int postStatus) {
        this.postStatus = postStatus;
    }

    public boolean isReactionUpdated() {
        return reactionUpdated;
    }

    public void setReactionUpdated(boolean reactionUpdated) {
        this.reactionUpdated = reactionUpdated;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isShowTranslation() {
        return showTranslation;
    }

    public void setShowTranslation(boolean showTranslation) {
        this.showTranslation = showTranslation;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getVisitUserSource() {
        return visitUserSource;
    }

    public void setVisitUserSource(String visitUserSource) {
        this.visitUserSource = visitUserSource;
    }

    public ArrayList<UserData> getLikers() {
        return likers;
    }

    public void setLikers(ArrayList<UserData> likers) {
        this.likers = likers;
    }

    public ArrayList<MediaData> getMedia() {
        return media;
    }

    public void setMedia(ArrayList<MediaData> media) {
        this.media = media;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getRawText() {
        return rawText;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    /**
     * The post's text as shown: the raw text (HTML) turned into styled text. Not sent or stored.
     */
    private transient CharSequence formattedText;

    /**
     * Null until expandText or prepareDisplayData has run, and null again after the object is
     * unparcelled.
     */
    public CharSequence getFormattedText() {
        return formattedText;
    }

    /**
     * Builds the shown text from the raw text.
     */
    public void expandText(Context context, boolean collapsed) {
        // Only rawText decides the result; for example, "<b>Hi</b>" becomes "Hi" with a bold span.
        // Compact mode separates block elements with single line breaks, and a null rawText gives
        // null.
        formattedText = rawText == null ? null : HtmlCompat.fromHtml(rawText, HtmlCompat.FROM_HTML_MODE_COMPACT);
    }

    /** Travels between screens as "extra_social_feed", parcelled as its JSON. */
    public static final Creator<SocialFeedDataModel> CREATOR = new Creator<SocialFeedDataModel>() {
        @Override
        public SocialFeedDataModel createFromParcel(android.os.Parcel in) {
            // A new Gson reads back the JSON that writeToParcel wrote, so field names and
            // SerializedName keys must match in both directions. Transient fields come back null.
            return new com.google.gson.Gson().fromJson(in.readString(), SocialFeedDataModel.class);
        }

        @Override
        public SocialFeedDataModel[] newArray(int size) {
            return new SocialFeedDataModel[size];
        }
    };

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Every non-transient field, nested lists included, goes into a single string, so a large
        // post makes a large parcel.
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The campaign category of a notification about this post, e.g. "c-com" or "c-like". */
    private String notificationType;
    /** The like a "c-like" notification is about; -1 when there is none. */
    private int likeId = -1;
    private com.cybenex.content.new_models.FeedSettings settings;

    public String getNotificationType() {
        return notificationType;
    }

    public com.cybenex.content.new_models.FeedSettings getSettings() {
        return settings;
    }

    public int getLikeId() {
        return likeId;
    }

    /**
     * These fields are filled from JSON. createdAt and scheduledAt are kept as strings and are not
     * parsed here.
     */
    private String createdAt;
    private String visitSource;
    private ArrayList<Object> reactions;
    private String translatedText;
    /**
     * The styled form of translatedText, built by formatTranslation. Like formattedText it is
     * transient, so it is lost in a parcel.
     */
    private transient CharSequence formattedTranslation;
    /** The channel the post is in, its GIF, when it is scheduled for (status 5) and the users tagged on it. */
    private com.cybenex.base.model.SocialChannelModel socialChannel;
    /**
     * The JSON key is "giphy", not the field name.
     */
    @com.google.gson.annotations.SerializedName("giphy")
    private com.cybenex.socialfeed.models.GiphyMedia giphyInfo;
    private String scheduledAt;
    private ArrayList<UserData> taggedUsers;

    /** Who wrote the post. */
    private UserData author;

    public UserData getAuthor() {
        return author;
    }

    public com.cybenex.base.model.SocialChannelModel getSocialChannel() {
        return socialChannel;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setVisitSource(String visitSource) {
        this.visitSource = visitSource;
    }

    /**
     * Rebuilds the shown text after the post (or its comments) changed.
     */
    public void prepareDisplayData() {
        // Passes a null context and collapsed as true; expandText accepts both because it reads
        // only rawText.
        expandText(null, true);
    }

    public ArrayList<Object> getReactions() {
        return reactions;
    }

    public void setReactions(ArrayList<Object> reactions) {
        this.reactions = reactions;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    /**
     * Builds the shown translation from the translated text (HTML), as expandText does for the post.
     */
    public void formatTranslation(Context context, boolean collapsed) {
        // The same conversion as expandText, applied to translatedText; null gives null, and
        // formattedText is left untouched.
        formattedTranslation = translatedText == null ? null : HtmlCompat.fromHtml(translatedText, HtmlCompat.FROM_HTML_MODE_COMPACT);
    }

    /** The post's share link (the link a share carries). */
    public void setShareUrl(String shareUrl) {
        // Overwrites link, so getLink returns the share URL afterwards and the JSON carries it
        // under "link".
        this.link = shareUrl;
    }

    public com.cybenex.socialfeed.models.GiphyMedia getGiphyInfo() {
        return giphyInfo;
    }

    public String getScheduledAt() {
        return scheduledAt;
    }

    public ArrayList<UserData> getTaggedUsers() {
        return taggedUsers;
    }
}
