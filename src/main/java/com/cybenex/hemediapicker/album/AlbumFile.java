/*
 * Mutable model of one picked media item that is passed between screens as a Parcelable. It holds
 * path, thumbnail, MIME type, trim range, caption, mentions, upload state and more. writeToParcel
 * and the Parcel constructor handle every public field in one fixed order, and the two must be
 * changed together. equals and hashCode go by file path when it is set and fall back to object
 * identity otherwise. The natural order puts the newest timestamp first. The copy constructor
 * copies only some fields, and clone gives a shallow copy.
 */
package com.cybenex.hemediapicker.album;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cybenex.content.new_models.MentionedUser;

import java.util.ArrayList;

public class AlbumFile implements Parcelable, Comparable<AlbumFile>, Cloneable {

    public String displayName;
    /**
     * Starts as an empty list, but the setter and the Parcel constructor can replace it.
     * getMentionedUsers, setMentionedUsers and clone hand the same list around rather than copying
     * it.
     */
    public ArrayList<MentionedUser> mentionedUsers =new ArrayList<>();
    /**
     * A new AlbumFile starts unselected and enabled, and the copy constructor keeps these
     * defaults.
     */
    public boolean selected = false;
    public boolean enabled = true;
    public String path;
    public int orientation;
    public String thumbnailPath;
    public String originalPath;
    public String folderName;
    public boolean cropped;
    public boolean compressed;


    public String bucketName;
    public String mimeType;
    public String alias;
    public String caption;

    public long timestamp;
    public float scaleX;
    public float scaleY;

    public long size;
    public long trimStart;
    public long trimEnd;
    public long captureTime; // capture time
    public long durationMs;

    public String description;
    public boolean hidden;
    public int mediaType;

    public String uploadToken;
    public double latitude;
    public int uploadState;
    public int priority;
    public boolean locked;


    /**
     * Returns 0: the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format. The Parcel constructor must read the same types in
     * the same order, or every later field is read from the wrong bytes. Booleans are written as
     * single bytes, 1 for true and 0 for false.
     */
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.displayName);
        dest.writeTypedList(this.mentionedUsers);
        dest.writeString(this.path);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.originalPath);
        dest.writeLong(this.size);
        dest.writeInt(this.mediaType);
        dest.writeString(this.folderName);
        dest.writeString(this.bucketName);
        dest.writeString(this.mimeType);
        dest.writeString(this.alias);
        dest.writeLong(this.timestamp);
        dest.writeFloat(this.scaleX);
        dest.writeFloat(this.scaleY);
        dest.writeLong(this.trimStart);
        dest.writeLong(this.trimEnd);
        dest.writeLong(this.captureTime);
        dest.writeLong(this.durationMs);
        dest.writeString(this.description);
        dest.writeInt(this.orientation);
        dest.writeString(this.caption);
        dest.writeByte(this.compressed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.cropped ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeString(this.uploadToken);
        dest.writeDouble(this.latitude);
        dest.writeInt(this.uploadState);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.priority);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirror of writeToParcel. Any byte other than 0 reads back as true.
     */
    public AlbumFile(Parcel in) {

        this.displayName = in.readString();
        // MentionedUser.CREATOR rebuilds each element of the typed list into a new ArrayList.
        this.mentionedUsers = in.createTypedArrayList(MentionedUser.CREATOR);
        this.path = in.readString();
        this.thumbnailPath = in.readString();
        this.originalPath = in.readString();
        this.size = in.readLong();
        this.mediaType = in.readInt();
        this.folderName = in.readString();
        this.bucketName = in.readString();
        this.mimeType = in.readString();
        this.alias = in.readString();
        this.timestamp = in.readLong();
        this.scaleX = in.readFloat();
        this.scaleY = in.readFloat();
        this.trimStart = in.readLong();
        this.trimEnd = in.readLong();
        this.captureTime = in.readLong();
        this.durationMs = in.readLong();
        this.description = in.readString();
        this.orientation = in.readInt();
        this.caption = in.readString();
        this.compressed = in.readByte() != 0;
        this.cropped = in.readByte() != 0;
        this.hidden = in.readByte() != 0;
        this.locked = in.readByte() != 0;
        this.uploadToken = in.readString();
        this.latitude = in.readDouble();
        this.uploadState = in.readInt();
        this.selected = in.readByte() != 0;
        this.priority = in.readInt();
        this.enabled = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild AlbumFile objects and arrays from a parcel.
     */
    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel source) {
            return new AlbumFile(source);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };

    public String getUploadToken() {
        return uploadToken;
    }

    public long getSize() {
        return size;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getOrientation() {
        return orientation;
    }

    public ArrayList<MentionedUser> getMentionedUsers() {
        return mentionedUsers;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public String getAlias() {
        return alias;
    }

    public void setCaptureTime(long captureTime) {
        this.captureTime = captureTime;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCaptureTime() {
        return captureTime;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setTrimStart(long trimStart) {
        this.trimStart = trimStart;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isCropped() {
        return cropped;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Sorts by timestamp, newest first, because the difference is the other file's timestamp minus
     * this one's. For example, this=1000 and other=3000 gives 2000, so this file sorts after the
     * newer one. Differences outside the int range are clamped so the sign survives the cast:
     * 5,000,000,000 returns Integer.MAX_VALUE, and the lower bound is -Integer.MAX_VALUE.
     */
    @Override
    public int compareTo(@NonNull AlbumFile file) {
        long dif = file.getTimestamp() - getTimestamp();
        if (dif > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        else if (dif < -Integer.MAX_VALUE) return -Integer.MAX_VALUE;
        else return (int) dif;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares mentionedUsers with its source.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * When both paths are non-null, two files are equal exactly when their paths match, whatever
     * else differs. If either path is null, it falls back to Object.equals, which is reference
     * identity.
     */
    @Override
    public boolean equals(@Nullable Object object) {
        if (object != null && object instanceof AlbumFile) {
            String path = ((AlbumFile) object).getPath();
            if (this.path != null && path != null) return this.path.equals(path);
        }
        return super.equals(object);
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    /**
     * Agrees with equals: it uses the path's hash when path is set and the identity hash
     * otherwise, so hash-based lookups of picked files go by path.
     */
    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : super.hashCode();
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setTrimEnd(long trimEnd) {
        this.trimEnd = trimEnd;
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getCaption() {
        return caption;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public long getTrimEnd() {
        return trimEnd;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setMentionedUsers(ArrayList<MentionedUser> mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }


    /**
     * Leaves every field at its default, with an empty mention list and enabled true.
     */
    public AlbumFile() {
    }


    /**
     * Copies only path, original path, folder, bucket, caption, MIME type, alias, orientation and
     * the hidden flag. Size, timestamps, trim range, mentions, selection and upload fields stay at
     * their defaults. Because path is copied, the copy equals its source whenever the path is
     * non-null.
     */
    public AlbumFile(AlbumFile albumfile) {

        setPath(albumfile.getPath());
        setOriginalPath(albumfile.getOriginalPath());
        setFolderName(albumfile.getFolderName());
        setBucketName(albumfile.getBucketName());
        setPath(albumfile.getPath());
        setCaption(albumfile.getCaption());
        setMimeType(albumfile.getMimeType());
        setAlias(albumfile.getAlias());
        setOrientation(albumfile.getOrientation());
        setHidden(albumfile.isHidden());

    }

    /** The caption with its mention tags, and a picked GIF's id and shape (not parcelled). */
    private String rawCaption;
    private String mediaId;
    private float aspectRatio;

    public String getRawCaption() {
        return rawCaption;
    }

    public void setRawCaption(String rawCaption) {
        this.rawCaption = rawCaption;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /** The file's 1-based place among the picked files (kept in priority, which is parcelled). */
    public void setPosition(int position) {
        this.priority = position;
    }
}
