/*
 * Builds the body for creating a post: its content type, text, media, categories and privacy, and
 * for a recognition the recognized users, recognition id and points. A second group holds the post
 * settings of a user allowed to manage posts, in boxed types and lists that stay null when not
 * set. Those settings, the attachments, the recognition id and the points have setters only, so
 * the app writes them but never reads them back from this class.
 */
package com.cybenex.content.new_models.Request;

import com.cybenex.base.model.Department;
import com.cybenex.base.model.UserData;
import com.cybenex.content.adminOption.UserSegment;
import com.cybenex.content.new_models.ContentEmailPushNotification;
import com.cybenex.content.new_models.ContentPushNotification;
import com.cybenex.display.model.DisplayGroupModel;
import com.cybenex.location.new_models.Location;
import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;

public class ContentPostRequest {
    private ArrayList<Integer> categoryIds;
    private int contentType;
    private String description;
    /**
     * imageId and videoId are boxed so they can stay null when there is no image or video, where a
     * primitive would default to 0.
     */
    private Integer imageId;
    private ArrayList<Integer> mediaIds;
    private boolean isPrivate;
    private String recognitionType;
    /**
     * Plain ids, separate from the users list further down, which holds full UserData objects.
     */
    private ArrayList<Integer> userIds;
    private Integer videoId;

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getImageId() {
        return imageId;
    }

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public ArrayList<Integer> getMediaIds() {
        return mediaIds;
    }

    public void setMediaIds(ArrayList<Integer> mediaIds) {
        this.mediaIds = mediaIds;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getRecognitionType() {
        return recognitionType;
    }

    public void setRecognitionType(String recognitionType) {
        this.recognitionType = recognitionType;
    }

    public ArrayList<Integer> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<Integer> userIds) {
        this.userIds = userIds;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public ArrayList<Integer> getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(ArrayList<Integer> categoryIds) {
        this.categoryIds = categoryIds;
    }

    /**
     * Set through setAttachmentRequests, whose name differs from the field; with no SerializedName
     * here, Gson keys the JSON by the field name, attachments.
     */
    private ArrayList<AttachmentRequest> attachments;
    /**
     * A primitive int, so unlike the boxed ids above it is always present and is 0 when never set.
     */
    private int recognitionId;
    /**
     * A long, defaulting to 0 when setPoints is never called.
     */
    private long points;

    public void setAttachmentRequests(ArrayList<AttachmentRequest> attachments) {
        this.attachments = attachments;
    }

    public void setRecognitionId(int recognitionId) {
        this.recognitionId = recognitionId;
    }

    /** Points for each recognized person. */
    public void setPoints(long points) {
        this.points = points;
    }

    // What a user allowed to manage posts sets for the post (the composer's post settings, displays and
    // publish dialog); null for everyone else, so left out of the request.
    private Boolean isPublishNow;
    /**
     * Boolean rather than boolean, so null means not set, while false is an explicit choice.
     */
    private Boolean isFeatured;
    /**
     * featuredUntil and expiryDate are strings passed through as given; nothing here checks their
     * format or that one comes before the other.
     */
    private String featuredUntil;
    private String expiryDate;
    private Boolean isLikeDisabled;
    private Boolean isCommentDisabled;
    private Boolean isShowInHomeFeed;
    private Boolean isExternalShareAllowed;
    private String externalShareText;
    private Boolean isAttachmentDownloadable;
    /**
     * Both notifications have the same fields, since ContentEmailPushNotification extends
     * ContentPushNotification; only an email's per-language entries also use the subject.
     */
    private ContentPushNotification pushNotification;
    private ContentEmailPushNotification emailNotification;
    /**
     * The audience lists, each null unless its setter is called: segments, profile-attribute
     * groups, single users, locations, departments and display groups.
     */
    private ArrayList<UserSegment> userSegments;
    private ArrayList<UserProfileAttribute> userGroups;
    private ArrayList<UserData> users;
    private ArrayList<Location> locations;
    private ArrayList<Department> departments;
    private ArrayList<DisplayGroupModel> displayGroups;

    /**
     * These setters take Boolean, so passing null returns a setting to not set.
     */
    public void setPublishNow(Boolean isPublishNow) {
        this.isPublishNow = isPublishNow;
    }

    public void setFeatured(Boolean isFeatured) {
        this.isFeatured = isFeatured;
    }

    public void setFeaturedUntil(String featuredUntil) {
        this.featuredUntil = featuredUntil;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setLikeDisabled(Boolean isLikeDisabled) {
        this.isLikeDisabled = isLikeDisabled;
    }

    public void setCommentDisabled(Boolean isCommentDisabled) {
        this.isCommentDisabled = isCommentDisabled;
    }

    public void setShowInHomeFeed(Boolean isShowInHomeFeed) {
        this.isShowInHomeFeed = isShowInHomeFeed;
    }

    public void setExternalShareAllowed(Boolean isExternalShareAllowed) {
        this.isExternalShareAllowed = isExternalShareAllowed;
    }

    public void setExternalShareText(String externalShareText) {
        this.externalShareText = externalShareText;
    }

    public void setAttachmentDownloadable(Boolean isAttachmentDownloadable) {
        this.isAttachmentDownloadable = isAttachmentDownloadable;
    }

    /**
     * Stores the caller's object itself, so changes made to it afterwards, before the request is
     * sent, show up in the request.
     */
    public void setPushNotification(ContentPushNotification pushNotification) {
        this.pushNotification = pushNotification;
    }

    public void setEmailNotification(ContentEmailPushNotification emailNotification) {
        this.emailNotification = emailNotification;
    }

    /**
     * Keeps the caller's list rather than a copy, so adding to it later changes what is sent.
     */
    public void setUserSegments(ArrayList<UserSegment> userSegments) {
        this.userSegments = userSegments;
    }

    public void setUserGroups(ArrayList<UserProfileAttribute> userGroups) {
        this.userGroups = userGroups;
    }

    public void setUsers(ArrayList<UserData> users) {
        this.users = users;
    }

    public void setLocations(ArrayList<Location> locations) {
        this.locations = locations;
    }

    public void setDepartments(ArrayList<Department> departments) {
        this.departments = departments;
    }

    public void setDisplayGroups(ArrayList<DisplayGroupModel> displayGroups) {
        this.displayGroups = displayGroups;
    }
}
