package com.cybenex.content.new_models.Request;

import java.util.ArrayList;

public class ContentPostRequest {
    private ArrayList<Integer> categoryIds;
    private int contentType;
    private String description;
    private Integer imageId;
    private ArrayList<Integer> mediaIds;
    private boolean isPrivate;
    private String recognitionType;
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

    private ArrayList<AttachmentRequest> attachments;
    private int recognitionId;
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
}
