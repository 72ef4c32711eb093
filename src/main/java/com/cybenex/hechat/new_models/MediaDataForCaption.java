/*
 * Carries one picked image or video through the caption step as mutable fields with bare getters
 * and setters. These cover the media's URLs and thumbnail, its type and video flag, duration,
 * size, aspect ratio and id, plus the caption as shown, its raw form and the mentioned users.
 * Nothing is computed here: each value is whatever the last setter stored, and unset fields stay
 * null, 0 or false.
 */
package com.cybenex.hechat.new_models;

import com.cybenex.content.new_models.MentionedUser;

import java.util.ArrayList;

/** One picked media item on its way into a chat message, with the caption typed for it. */
public class MediaDataForCaption {

    private String type;
    private String imageUrl;
    private String videoUrl;
    private String thumbnailUrl;
    private String caption;
    private String rawCaption;
    /**
     * Null until set. setMentionUsers keeps the given list itself, so later changes to that list
     * show here.
     */
    private ArrayList<MentionedUser> mentionUsers;
    /**
     * A plain flag tied to no other field or item; setting it on one item clears nothing
     * elsewhere.
     */
    private boolean selected;
    private boolean video;
    private long duration;
    private String fileName;
    /**
     * A long here, whereas Attachment.setFileSize narrows the same kind of value to int.
     */
    private long fileSize;
    private String mediaId;
    private float aspectRatio;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getRawCaption() { return rawCaption; }
    public void setRawCaption(String rawCaption) { this.rawCaption = rawCaption; }
    public ArrayList<MentionedUser> getMentionUsers() { return mentionUsers; }
    public void setMentionUsers(ArrayList<MentionedUser> mentionUsers) { this.mentionUsers = mentionUsers; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean isVideo() { return video; }
    public void setVideo(boolean video) { this.video = video; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public String getMediaId() { return mediaId; }
    public void setMediaId(String mediaId) { this.mediaId = mediaId; }
    public float getAspectRatio() { return aspectRatio; }
    public void setAspectRatio(float aspectRatio) { this.aspectRatio = aspectRatio; }
}
