/*
 * Describes one chat file as the server sends it (name, originalName, extension, url, size)
 * alongside its state on the device (filePath, originalPath, thumbnail, upload flags and
 * progress). writeToParcel turns every instance field, wherever it is declared, into JSON with
 * Gson, and CREATOR parses it back, so a parcelled copy keeps its upload state. Apart from setSize
 * and setFileSize both writing size, each setter stores only its own field.
 */
package com.cybenex.hechat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The file a chat message carries: where it is online and on the device, its name and caption. It is parcelled as its JSON.
 */
public class Attachment implements Parcelable {
    private String extension;
    private String originalName;
    private String name;
    /**
     * An int in bytes, written by both setSize and setFileSize.
     */
    private int size;
    /**
     * Gson takes the JSON key from the field name, "hasAction", not from hasAction() or
     * setAction().
     */
    private boolean hasAction;

    private String url;
    private String fileName;
    private String filePath;
    private String caption;


    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            // Gson returns null for a null string. Otherwise, fields missing from the JSON keep
            // their Java defaults: null, 0 or false.
            return new Gson().fromJson(in.readString(), Attachment.class);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // By default Gson refuses NaN and infinite floats, so aspectRatio must be finite here. For
        // example, a ratio of 0f/0f makes this call throw.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Reads the hasAction field, which is false unless setAction(true) was called or the parsed
     * JSON carried true.
     */
    public boolean hasAction() {
        return hasAction;
    }

    public void setAction(boolean hasAction) {
        this.hasAction = hasAction;
    }

    /**
     * Declared after the methods, yet serialized and parcelled like every other instance field.
     */
    private boolean video;
    private String thumbnail;

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    /** A video's still image: a local path while it is being sent. */
    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /** Upload state and the parts a chat message's file carries beside its path. */
    private String rawCaption;
    private java.util.ArrayList<com.cybenex.content.new_models.MentionedUser> mentionUsers;
    private String originalPath;
    private float aspectRatio;
    private long audioTime;
    private String mediaId;
    /**
     * uploading, uploaded and failed are independent booleans, each set on its own. Nothing here
     * keeps two of them from being true at once.
     */
    private boolean uploading;
    private boolean uploaded;
    private boolean failed;
    /**
     * No range is enforced, so the value is stored as given.
     */
    private int uploadProgress;

    public String getRawCaption() {
        return rawCaption;
    }

    public void setRawCaption(String rawCaption) {
        this.rawCaption = rawCaption;
    }

    public java.util.ArrayList<com.cybenex.content.new_models.MentionedUser> getMentionUsers() {
        return mentionUsers;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show here.
     */
    public void setMentionUsers(java.util.ArrayList<com.cybenex.content.new_models.MentionedUser> mentionUsers) {
        this.mentionUsers = mentionUsers;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public long getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(long audioTime) {
        this.audioTime = audioTime;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    /** The file's size in bytes. */
    public void setFileSize(long fileSize) {
        // The cast keeps only the low 32 bits, so sizes above Integer.MAX_VALUE wrap. For example,
        // 3,000,000,000 bytes becomes -1,294,967,296.
        this.size = (int) fileSize;
    }
}
