/*
 * Holds one hub content item as Gson maps it from the server's JSON, plus row state the screens
 * set and a few values derived for display. Because Gson binds fields by name, some getters share
 * one field: type backs getType and getContentType, and source backs getSource, getRenderContext,
 * setRenderContext and setSourceType. Parcelling writes the whole object as one JSON string, so
 * transient fields (error, postedDateText, celebrating) are lost between screens. prepare, which
 * updateState also calls, has to run before getPostedDate returns a formatted date.
 */
package com.cybenex.content.new_models;

import com.cybenex.base.model.UserData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * An item of the hub's content (post, event, news, recognition…) as the server sends it. It travels
 * between screens as "extra_content", parcelled as its JSON.
 */
public class Content implements Parcelable {
    private ArrayList<UserData> users;
    private ArrayList<UserData> attendees;
    private ArrayList<UserData> actors;
    private LinkedContent linkedContent;
    private boolean hasActedByMe;
    private MediaInfo mediaInfo;
    private MediaInfo videoInfo;
    private String description;
    private String url;

    /**
     * Android finds the Parcelable creator by this exact public static name, so it must keep it.
     */
    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            // Does the reverse of writeToParcel. Transient fields come back at their defaults, so
            // prepare has to run again on the copy to get a formatted posted date.
            return new Gson().fromJson(in.readString(), Content.class);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes every non-transient field, nested lists and objects included. An item with
        // many comments, attendees or reactions makes a large string.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        // The parcel holds only a string and no file descriptors.
        return 0;
    }

    private int attendeeCount;
    private int attendingStatus;
    private String caption;
    private int commentCount;
    private ArrayList<Comment> comments;
    private int commentsVisibility;
    private int contentTypeId;
    private int count;
    private String endDate;
    /**
     * Transient: a failure kept for the row, which Gson skips, so it is never serialized or
     * parcelled.
     */
    private transient Throwable error;
    private ArrayList<HEFeaturedItem> featuredItems;
    private int guestCount;
    private int id;
    private String imageUrl;
    private boolean isAcknowledgeRequired;
    private boolean isAcknowledged;
    private boolean isAnonymous;
    private boolean isAttachmentDownloadable;
    private boolean isBookmarked;
    private boolean isExternalShareAllowed;
    private boolean isFlagged;
    private boolean isGuestsAllowed;
    private boolean isLiked;
    private boolean isLiveStream;
    private Boolean isMaybeHidden;
    private boolean isRsvpEnabled;
    private boolean isShowAttendees;
    private int kind;
    /**
     * These pending flags are not transient, so a pending state set before parcelling travels with
     * the item to the next screen.
     */
    private boolean likeInProgress;
    /**
     * With Object as the element type, Gson fills this list with its generic maps, lists, strings
     * and doubles, not with typed models.
     */
    private ArrayList<Object> likedUsers;
    private int likesVisibility;
    private String location;
    private MilestoneData milestone;
    private String origin;
    private String originTermId;
    private int playIconVisibility;
    private String postedDate;
    private int price;
    private boolean reactionInProgress;
    private int rsvpStatus;
    private boolean rsvpUpdated;
    private int status;
    private String taggedUsersText;
    private String title;
    /**
     * Shared by getType and getContentType, so each setter overwrites the other. Gson reads it
     * from the JSON key type.
     */
    private int type;
    private String videoUrl;
    private int videoVisibility;
    private int viewType;
    private boolean wished;

    public int getAttendeeCount() {
        return attendeeCount;
    }

    public void setAttendeeCount(int attendeeCount) {
        this.attendeeCount = attendeeCount;
    }

    public int getAttendingStatus() {
        return attendingStatus;
    }

    public void setAttendingStatus(int attendingStatus) {
        this.attendingStatus = attendingStatus;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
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

    public int getCommentsVisibility() {
        return commentsVisibility;
    }

    public void setCommentsVisibility(int commentsVisibility) {
        this.commentsVisibility = commentsVisibility;
    }

    /** The item's kind (DeepLinkHelper.ContentKind: 7 a recognition, 12 the featured row): the same value as type. */
    public int getContentType() {
        return type;
    }

    public void setContentType(int contentType) {
        this.type = contentType;
    }

    public int getContentTypeId() {
        return contentTypeId;
    }

    public void setContentTypeId(int contentTypeId) {
        this.contentTypeId = contentTypeId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public ArrayList<HEFeaturedItem> getFeaturedItems() {
        return featuredItems;
    }

    public void setFeaturedItems(ArrayList<HEFeaturedItem> featuredItems) {
        this.featuredItems = featuredItems;
    }

    public int getGuestCount() {
        return guestCount;
    }

    public void setGuestCount(int guestCount) {
        this.guestCount = guestCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isAcknowledgeRequired() {
        return isAcknowledgeRequired;
    }

    public void setAcknowledgeRequired(boolean isAcknowledgeRequired) {
        this.isAcknowledgeRequired = isAcknowledgeRequired;
    }

    public boolean isAcknowledged() {
        return isAcknowledged;
    }

    public void setAcknowledged(boolean isAcknowledged) {
        this.isAcknowledged = isAcknowledged;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public boolean isAttachmentDownloadable() {
        return isAttachmentDownloadable;
    }

    public void setAttachmentDownloadable(boolean isAttachmentDownloadable) {
        this.isAttachmentDownloadable = isAttachmentDownloadable;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setBookmarked(boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public boolean isExternalShareAllowed() {
        return isExternalShareAllowed;
    }

    public void setExternalShareAllowed(boolean isExternalShareAllowed) {
        this.isExternalShareAllowed = isExternalShareAllowed;
    }

    public boolean isFlagged() {
        return isFlagged;
    }

    public void setFlagged(boolean isFlagged) {
        this.isFlagged = isFlagged;
    }

    public boolean isGuestsAllowed() {
        return isGuestsAllowed;
    }

    public void setGuestsAllowed(boolean isGuestsAllowed) {
        this.isGuestsAllowed = isGuestsAllowed;
    }



    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isLiveStream() {
        return isLiveStream;
    }

    public void setLiveStream(boolean isLiveStream) {
        this.isLiveStream = isLiveStream;
    }

    /**
     * Boxed, so it returns null when the JSON lacks the key. Unboxing that null into a boolean
     * throws a NullPointerException, so check for null first.
     */
    public Boolean isMaybeHidden() {
        return isMaybeHidden;
    }

    /**
     * Takes a primitive, so it can set true or false but can never put the field back to null.
     */
    public void setMaybeHidden(boolean isMaybeHidden) {
        this.isMaybeHidden = isMaybeHidden;
    }

    public boolean isRsvpEnabled() {
        return isRsvpEnabled;
    }

    public void setRsvpEnabled(boolean isRsvpEnabled) {
        this.isRsvpEnabled = isRsvpEnabled;
    }

    public boolean isShowAttendees() {
        return isShowAttendees;
    }

    public void setShowAttendees(boolean isShowAttendees) {
        this.isShowAttendees = isShowAttendees;
    }



    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public boolean isLikeInProgress() {
        return likeInProgress;
    }

    public void setLikeInProgress(boolean likeInProgress) {
        this.likeInProgress = likeInProgress;
    }

    public ArrayList<Object> getLikedUsers() {
        return likedUsers;
    }

    public void setLikedUsers(ArrayList<Object> likedUsers) {
        this.likedUsers = likedUsers;
    }

    public int getLikesVisibility() {
        return likesVisibility;
    }

    public void setLikesVisibility(int likesVisibility) {
        this.likesVisibility = likesVisibility;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public MilestoneData getMilestone() {
        return milestone;
    }

    public void setMilestone(MilestoneData milestone) {
        this.milestone = milestone;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getOriginTermId() {
        return originTermId;
    }

    public void setOriginTermId(String originTermId) {
        this.originTermId = originTermId;
    }

    public int getPlayIconVisibility() {
        return playIconVisibility;
    }

    public void setPlayIconVisibility(int playIconVisibility) {
        this.playIconVisibility = playIconVisibility;
    }

    /** The posted date as the screens show it once prepare has read it ("5 minutes ago"), else as the server sent it. */
    public String getPostedDate() {
        // Once prepare has set postedDateText, that value wins even if setPostedDate later changes
        // postedDate. Call prepare again to reformat.
        return postedDateText != null ? postedDateText : postedDate;
    }

    public void setPostedDate(String postedDate) {
        this.postedDate = postedDate;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isReactionInProgress() {
        return reactionInProgress;
    }

    public void setReactionInProgress(boolean reactionInProgress) {
        this.reactionInProgress = reactionInProgress;
    }

    public int getRsvpStatus() {
        return rsvpStatus;
    }

    public void setRsvpStatus(int rsvpStatus) {
        this.rsvpStatus = rsvpStatus;
    }

    public boolean isRsvpUpdated() {
        return rsvpUpdated;
    }

    public void setRsvpUpdated(boolean rsvpUpdated) {
        this.rsvpUpdated = rsvpUpdated;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTaggedUsersText() {
        return taggedUsersText;
    }

    public void setTaggedUsersText(String taggedUsersText) {
        this.taggedUsersText = taggedUsersText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getVideoVisibility() {
        // Depends on the video media object, not on videoUrl. Without that object it returns
        // View.GONE whatever setVideoVisibility stored. With it, it returns the stored value,
        // which defaults to 0 (View.VISIBLE).
        return video != null ? videoVisibility : android.view.View.GONE;
    }

    public void setVideoVisibility(int videoVisibility) {
        this.videoVisibility = videoVisibility;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isWished() {
        return wished;
    }

    public void setWished(boolean wished) {
        this.wished = wished;
    }

    public ArrayList<UserData> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<UserData> users) {
        this.users = users;
    }

    public ArrayList<UserData> getAttendees() {
        return attendees;
    }

    public void setAttendees(ArrayList<UserData> attendees) {
        this.attendees = attendees;
    }

    public ArrayList<UserData> getActors() {
        return actors;
    }

    public void setActors(ArrayList<UserData> actors) {
        this.actors = actors;
    }

    public LinkedContent getLinkedContent() {
        return linkedContent;
    }

    public void setLinkedContent(LinkedContent linkedContent) {
        this.linkedContent = linkedContent;
    }

    public boolean hasActedByMe() {
        return hasActedByMe;
    }

    public void setActedByMe(boolean hasActedByMe) {
        this.hasActedByMe = hasActedByMe;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public MediaInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(MediaInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A picture or video attached to the item.
     */
    public static class MediaInfo {

        private String url;
        /**
         * Boxed so that a missing ratio stays null. Unbox it only after a null check.
         */
        private Double aspectRatio;

        public String getUrl() {
            return url;
        }

        /** Its width-to-height ratio, when the server knows it. */
        public Double getAspectRatio() {
            return aspectRatio;
        }
    }

    /**
     * Stored apart from reactions, and setReactions does not change it.
     */
    private int likeCount;
    private String startDate;

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /** An event's start, as the server sends it (ISO date-time). */
    public String getStartDate() {
        return startDate;
    }

    private String label;
    private String source;
    private int deepLinkType;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** Where the content is opened from, e.g. "k-approval" for an approval. */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getDeepLinkType() {
        return deepLinkType;
    }

    public void setDeepLinkType(int deepLinkType) {
        this.deepLinkType = deepLinkType;
    }

    private String createdDate;

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    /** The approval screens name the source the render context, or the source type. */
    public String getRenderContext() {
        return source;
    }

    public void setRenderContext(String renderContext) {
        // Goes through setSource, so whichever of setSource, setRenderContext or setSourceType
        // runs last decides the value.
        setSource(renderContext);
    }

    public void setSourceType(String sourceType) {
        setSource(sourceType);
    }

    /**
     * Separate from comments, the list of Comment objects. Gson reads this one from the key
     * comment.
     */
    private String comment;

    /** The reviewer's comment on a rejected item. */
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    private int celebrationType;
    private int wishCount;
    private int wishVisibility;
    private String wishMessage;
    private long points;
    private String mediaUrl;
    private Media media;
    /**
     * This object, not the top-level videoUrl, is what getVideoVisibility and getMediaVisibility
     * test.
     */
    private Media video;

    /** A milestone's kind: 1 birthday, 2 anniversary, 4 new hire. */
    public int getCelebrationType() {
        return celebrationType;
    }

    public int getWishCount() {
        return wishCount;
    }

    public int getWishVisibility() {
        return wishVisibility;
    }

    public String getWishMessage() {
        return wishMessage;
    }

    /** The points that came with a milestone or recognition. */
    public long getPoints() {
        return points;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public Media getMedia() {
        return media;
    }

    public Media getVideo() {
        return video;
    }

    /** A milestone's picture (with its width-to-height ratio) or video (with its stream). */
    public static class Media {

        /**
         * Separate from the item's own imageUrl, which is the field the visibility getters test.
         */
        private String imageUrl;
        private Double aspectRatio;
        private String videoUrl;
        private String streamUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public Double getAspectRatio() {
            return aspectRatio;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getStreamUrl() {
            return streamUrl;
        }
    }

    private com.cybenex.rewards.new_models.RewardClaim rewardClaim;
    private String recognizedDate;
    private Permissions permissions;

    /** The reward a milestone came with, or null. */
    public com.cybenex.rewards.new_models.RewardClaim getRewardClaim() {
        return rewardClaim;
    }

    public String getRecognizedDate() {
        return recognizedDate;
    }

    /** What the signed-in user may do with the item. */
    public Permissions getPermissions() {
        return permissions;
    }

    public static class Permissions {

        /**
         * Each flag is false when the JSON leaves it out. getPermissions itself returns null when
         * the whole object is missing, so check that first.
         */
        private boolean canComment;
        private boolean canLike;
        private boolean canFlag;
        private boolean canViewComments;

        public boolean canComment() {
            return canComment;
        }

        public boolean canLike() {
            return canLike;
        }

        public boolean canFlag() {
            return canFlag;
        }

        public boolean canViewComments() {
            return canViewComments;
        }
    }

    private com.cybenex.dashboard.newmodels.StickyHeader stickyHeader;

    /**
     * Either read from the JSON or filled in lazily by getMilestoneInfo.
     */
    private com.cybenex.dashboard.newmodels.MilestoneInfo milestoneInfo;

    public com.cybenex.dashboard.newmodels.StickyHeader getStickyHeader() {
        return stickyHeader;
    }

    public void setStickyHeader(com.cybenex.dashboard.newmodels.StickyHeader stickyHeader) {
        this.stickyHeader = stickyHeader;
    }

    public com.cybenex.dashboard.newmodels.MilestoneInfo getMilestoneInfo() {
        // a milestones-strip entry (RecognitionViewModel) holds its people under milestone: birthdays (type 1) or anniversaries (2)
        if (milestoneInfo == null && milestone != null) {
            // Built once from milestone and then cached. For example, type 2 with items [a, b]
            // gives MilestoneInfo(null, [a, b]), and any type other than 1 or 2 leaves both lists
            // null. Later changes to milestone are not picked up, and since the cache is not
            // transient, Gson also writes it into the parcel JSON.
            milestoneInfo = new com.cybenex.dashboard.newmodels.MilestoneInfo(milestone.getType() == 1 ? milestone.getItems() : null,
                    milestone.getType() == 2 ? milestone.getItems() : null);
        }
        return milestoneInfo;
    }

    /** A milestone's celebration: its day, the day it can be celebrated until, and its counts. */
    private String milestoneDate;
    private String referenceDate;
    private boolean celebrated;
    private int celebrateCount;
    private int celebrateVisibility;
    private InteractionSettings interactionSettings;
    /** Set while the user's own celebrate request is on its way; not sent or stored. */
    private transient boolean celebrating;

    public String getMilestoneDate() {
        return milestoneDate;
    }

    public String getReferenceDate() {
        return referenceDate;
    }

    public boolean isCelebrated() {
        return celebrated;
    }

    public int getCelebrateCount() {
        return celebrateCount;
    }

    public int getCelebrateVisibility() {
        return celebrateVisibility;
    }

    public InteractionSettings getInteractionSettings() {
        return interactionSettings;
    }

    public void setCelebrating(boolean celebrating) {
        this.celebrating = celebrating;
    }

    /** Which reactions the hub allows on a milestone. */
    public static class InteractionSettings {
        /**
         * Both default to false when the JSON leaves them out.
         */
        private boolean celebrateEnabled;
        private boolean wishEnabled;

        public boolean isCelebrateEnabled() {
            return celebrateEnabled;
        }

        public boolean isWishEnabled() {
            return wishEnabled;
        }
    }

    /** The campaign category of a notification about this item, e.g. "c-com", "m-like", "k-self". */
    private String notificationType;
    private boolean approvalRequired;
    private FeedSettings settings;
    private int likeId;

    public String getNotificationType() {
        return notificationType;
    }

    public FeedSettings getSettings() {
        return settings;
    }

    public int getLikeId() {
        return likeId;
    }

    public boolean isApprovalRequired() {
        return approvalRequired;
    }

    public void setApprovalRequired(boolean approvalRequired) {
        this.approvalRequired = approvalRequired;
    }

    private transient String postedDateText;

    /**
     * Prepares a content read from the server for display (the feeds call it on every item): its
     * posted date as the comments show theirs.
     */
    public void prepare(android.content.Context context, boolean compact) {
        // updateState passes a null context, and that null is what the formatter receives then. A
        // null postedDate leaves postedDateText null, so getPostedDate falls back to the raw
        // value, which is null too.
        postedDateText = postedDate == null ? null : app.utils.ContentDateKeys.formatTime(context, postedDate);
    }

    /** The recordings of an ended live event. */
    private Recordings recordings;

    public Recordings getRecordings() {
        return recordings;
    }

    /** The stream URL of the recording at that position, or null when there is none. */
    public String getRecordingUrl(int position) {
        // Each check runs in turn so that a missing container, a null list or an index out of
        // range returns null rather than throwing. With two recordings, positions 0 and 1 give
        // their URLs, while -1 and 2 give null. A recording whose url is null also gives null.
        if (recordings == null || recordings.getItems() == null || position < 0 || position >= recordings.getItems().size()) {
            return null;
        }
        return recordings.getItems().get(position).getUrl();
    }

    public static class Recordings {
        private java.util.ArrayList<Recording> items;

        public java.util.ArrayList<Recording> getItems() {
            return items;
        }
    }

    public static class Recording {
        private String url;
        private String title;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }

    /** Who posted the content. */
    private com.cybenex.base.model.UserData author;

    public com.cybenex.base.model.UserData getAuthor() {
        return author;
    }

    /** Derives the item's shown state again after a change; the list then rebinds its row. */
    public void updateState() {
        // Re-derives only the posted-date text, with a null context and compact mode. The
        // visibility getters compute their values on every call and need no refresh.
        prepare(null, true);
    }

    /** The reaction the user gave the item and the reactions it holds; their count is the like count. */
    private int reactionType;
    /**
     * Like likedUsers, the Object elements come back as Gson's generic types, both after parsing
     * and after parcelling.
     */
    private ArrayList<Object> reactions;

    public int getReactionType() {
        return reactionType;
    }

    public void setReactionType(int reactionType) {
        this.reactionType = reactionType;
    }

    public ArrayList<Object> getReactions() {
        return reactions;
    }

    public void setReactions(ArrayList<Object> reactions) {
        this.reactions = reactions;
    }

    /** The group and the channel the item was posted in, when it was. */
    private com.cybenex.hechat.new_models.GroupDetails group;
    private com.cybenex.base.model.SocialChannelModel channel;

    public com.cybenex.hechat.new_models.GroupDetails getGroup() {
        return group;
    }

    public com.cybenex.base.model.SocialChannelModel getChannel() {
        return channel;
    }

    /** The kind of a milestone card: "birthday" (milestone type 1) or "service" (2, a work anniversary). */
    public String getCategory() {
        if (milestone == null) {
            return null;
        }
        // For example, type 2 gives "service". Type 4, any other type, or a missing milestone
        // gives null.
        return milestone.getType() == 1 ? "birthday" : milestone.getType() == 2 ? "service" : null;
    }

    /** Visibility of the divider under the milestone card when it shows no comment (View.VISIBLE by default). */
    private int dividerVisibility;

    public int getDividerVisibility() {
        return dividerVisibility;
    }

    /** The public id of the item (public links and the public content screen use it). */
    private String uuid;
    private ArrayList<UserData> taggedUsers;
    private Badge badge;
    private LiveStream liveStream;
    private ReadMore readMore;
    /**
     * Boxed, so it is null when the JSON has no approval status. Unbox it only after a null check.
     */
    private Integer approvalStatus;
    private UserData reviewer;
    private ArrayList<UserData> recognizedUsers;
    private ArrayList<com.cybenex.socialfeed.models.MediaData> mediaList;
    private int maxGuests;

    public String getUuid() {
        return uuid;
    }

    /** The users tagged in the item. */
    public ArrayList<UserData> getTaggedUsers() {
        return taggedUsers;
    }

    /** Sets the tagged-users line ("With A, B") from the first count users. */
    public void buildTaggedUsersText(android.content.Context context, ArrayList<UserData> users, int count) {
        StringBuilder names = new StringBuilder();
        // Stops at whichever is smaller, count or the list size, and a null list adds no names.
        // For example, count 2 over three users joins the first two names with a comma.
        for (int i = 0; users != null && i < count && i < users.size(); i++) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(com.cybenex.util.Utilities.getUserName(users.get(i).getFirstName(), users.get(i).getLastName()));
        }
        // With no names (count 0, an empty or a null list), the text becomes null rather than the
        // bare prefix. The context is read only when at least one name was added.
        setTaggedUsersText(names.length() == 0 ? null : context.getString(com.cybenex.R.string.with) + " " + names);
    }

    /** A recognition's badge. */
    public Badge getBadge() {
        return badge;
    }

    public static class Badge {
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /** An event's live stream: its hosts and its playback URL. */
    public LiveStream getLiveStream() {
        return liveStream;
    }

    /** The link the item's "read more" opens (open mode 1 shows it). */
    public ReadMore getReadMore() {
        return readMore;
    }

    public static class ReadMore {
        private String url;
        private int openMode;

        public String getUrl() {
            return url;
        }

        public int getOpenMode() {
            return openMode;
        }
    }

    /** A submitted item's review state (DeepLinkHelper.ApprovalStatus), and who reviewed it. */
    public Integer getApprovalStatus() {
        return approvalStatus;
    }

    public UserData getReviewer() {
        return reviewer;
    }

    /** The users a recognition recognizes. */
    public ArrayList<UserData> getRecognizedUsers() {
        return recognizedUsers;
    }

    /** The pictures and videos of a post. */
    public ArrayList<com.cybenex.socialfeed.models.MediaData> getMediaList() {
        return mediaList;
    }

    /** The most guests an attendee may bring to the event. */
    public int getMaxGuests() {
        return maxGuests;
    }

    private static int visibleIf(boolean shown) {
        // GONE rather than INVISIBLE, so hidden parts take up no space in the layout.
        return shown ? android.view.View.VISIBLE : android.view.View.GONE;
    }

    /** Whether the detail screen shows each part: only the parts the item has. */
    public int getMediaVisibility() {
        // Visible when any of three things is present: a non-empty imageUrl, a video object, or a
        // badge with a non-empty image URL. For example, a recognition with only a badge image
        // still shows the media area.
        return visibleIf(!android.text.TextUtils.isEmpty(imageUrl) || video != null || (badge != null && !android.text.TextUtils.isEmpty(badge.getImageUrl())));
    }

    public int getImageVisibility() {
        return visibleIf(!android.text.TextUtils.isEmpty(imageUrl));
    }

    /** A recognition's badge shows small beside its picture. */
    public int getSmallImageVisibility() {
        // Needs both the main picture and a badge image. A badge alone shows through
        // getMediaVisibility but not here.
        return visibleIf(!android.text.TextUtils.isEmpty(imageUrl) && badge != null && !android.text.TextUtils.isEmpty(badge.getImageUrl()));
    }

    public int getTitleVisibility() {
        return visibleIf(!android.text.TextUtils.isEmpty(title));
    }

    public int getCaptionVisibility() {
        return visibleIf(!android.text.TextUtils.isEmpty(caption));
    }

    public int getDateVisibility() {
        // Tests the raw postedDate, not the prepared text, so it does not depend on prepare having
        // run.
        return visibleIf(!android.text.TextUtils.isEmpty(postedDate));
    }

    public int getDescriptionVisibility() {
        return visibleIf(!android.text.TextUtils.isEmpty(description));
    }

    /** The description as the detail screen's web view loads it (HTML). */
    public String getFormattedDescription() {
        // Returns the description unchanged: the HTML is neither escaped nor processed here.
        return description;
    }

    /** The files attached to the item. */
    private ArrayList<Attachment> attachments;

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public static class Attachment {
        private String url;
        private String name;
        private String mimeType;

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    /** A feed row's content must name the item it shows; a row without an id is dropped. */
    public void validate() {
        // Also rejects negative ids and the default 0 that Gson leaves when the JSON has no id
        // key. The exception is unchecked, so a row is dropped only if the caller catches this
        // IllegalStateException.
        if (id <= 0) {
            throw new IllegalStateException("Content without an id");
        }
    }
}
