package com.cybenex.interactions.NewInteraction.models;

import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.base.model.UserData;

public class InteractionDetailsModel {
    private boolean bookmarkUpdating;
    private boolean bookmarked;
    private String description;
    private int id;
    private String infoMessage;
    private int interactionId;
    private boolean isBookmarked;
    private boolean isTestNoti;
    private boolean isTestNotification;
    private int leaderboardCount;
    private MediaData media;
    private boolean queryFlag;
    private String reference;
    private String resultKey;
    private int selectedInteractionId;
    private UserData selectedUser;
    private int submissionCount;
    private int summaryCount;
    private String title;
    private int type;
    private String url;
    private UserData userData;
    private String webLink;

    public boolean isBookmarkUpdating() {
        return bookmarkUpdating;
    }

    public void setBookmarkUpdating(boolean bookmarkUpdating) {
        this.bookmarkUpdating = bookmarkUpdating;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    public void setInfoMessage(String infoMessage) {
        this.infoMessage = infoMessage;
    }

    public int getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(int interactionId) {
        this.interactionId = interactionId;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setBookmarked(boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public boolean isTestNoti() {
        return isTestNoti;
    }

    public void setTestNoti(boolean isTestNoti) {
        this.isTestNoti = isTestNoti;
    }

    public boolean isTestNotification() {
        return isTestNotification;
    }

    public void setTestNotification(boolean isTestNotification) {
        this.isTestNotification = isTestNotification;
    }

    public int getLeaderboardCount() {
        return leaderboardCount;
    }

    public void setLeaderboardCount(int leaderboardCount) {
        this.leaderboardCount = leaderboardCount;
    }

    public MediaData getMedia() {
        return media;
    }

    public void setMedia(MediaData media) {
        this.media = media;
    }

    public boolean isQueryFlag() {
        return queryFlag;
    }

    public void setQueryFlag(boolean queryFlag) {
        this.queryFlag = queryFlag;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getResultKey() {
        return resultKey;
    }

    public void setResultKey(String resultKey) {
        this.resultKey = resultKey;
    }

    public int getSelectedInteractionId() {
        return selectedInteractionId;
    }

    public void setSelectedInteractionId(int selectedInteractionId) {
        this.selectedInteractionId = selectedInteractionId;
    }

    public UserData getSelectedUser() {
        return selectedUser;
    }

    public void setSelectedUser(UserData selectedUser) {
        this.selectedUser = selectedUser;
    }

    public int getSubmissionCount() {
        return submissionCount;
    }

    public void setSubmissionCount(int submissionCount) {
        this.submissionCount = submissionCount;
    }

    public int getSummaryCount() {
        return summaryCount;
    }

    public void setSummaryCount(int summaryCount) {
        this.summaryCount = summaryCount;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }
}
