/*
 * Collects what a new or edited post sends: its raw text and post text, channel, language, media
 * ids, GIF, mentioned users, an optional schedule time and a URL preview. Callers fill it through
 * setters. Only some fields have getters, and nothing in the class checks or combines the values.
 */
package com.cybenex.socialfeed.newmodels;

import java.util.ArrayList;

public class PostFeedRequestModel {
    /**
     * Boxed, so it can be left null, which is distinct from false.
     */
    private Boolean editFlag;
    private String languageCode;
    /**
     * Media ids, kept in the order the list holds them.
     */
    private ArrayList<Integer> mediaIds;
    private String scheduledAt;
    private String urlPreview;

    public Boolean getEditFlag() {
        return editFlag;
    }

    public void setEditFlag(Boolean editFlag) {
        this.editFlag = editFlag;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public ArrayList<Integer> getMediaIds() {
        return mediaIds;
    }

    public void setMediaIds(ArrayList<Integer> mediaIds) {
        this.mediaIds = mediaIds;
    }

    public String getScheduledAt() {
        return scheduledAt;
    }

    public void setScheduledAt(String scheduledAt) {
        this.scheduledAt = scheduledAt;
    }

    public String getUrlPreview() {
        return urlPreview;
    }

    public void setUrlPreview(String urlPreview) {
        this.urlPreview = urlPreview;
    }

    private String rawText;
    private String postText;
    /**
     * Boxed like editFlag, so a request can be built without a channel id.
     */
    private Integer socialChannelId;

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public void setSocialChannelId(Integer socialChannelId) {
        this.socialChannelId = socialChannelId;
    }

    private com.cybenex.socialfeed.models.GiphyMedia giphy;
    private ArrayList<com.cybenex.content.new_models.MentionedUser> mentionedUsers;

    public void setGiphy(com.cybenex.socialfeed.models.GiphyMedia giphy) {
        this.giphy = giphy;
    }

    public void setMentionedUsers(ArrayList<com.cybenex.content.new_models.MentionedUser> mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }
}
