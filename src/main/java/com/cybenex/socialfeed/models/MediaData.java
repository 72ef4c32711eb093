/*
 * A parcelable media record passed between screens. Every field is written to the parcel and read
 * back in one fixed order, with the video flag carried as a byte. The path, URL, video URL,
 * thumbnail, title and video flag can be set; the media id and type have no setter in this class.
 */
package com.cybenex.socialfeed.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media item of a post or comment: a local path while it is being attached, then the server's
 * media id, type (0 image), url, and for videos the video URL and thumbnail.
 */
public class MediaData implements Parcelable {

    private int mediaId;
    private int type;
    private String path;
    private String url;
    private String videoUrl;
    private String thumbnail;
    private String title;
    private boolean video;

    public MediaData() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; a new field has to be added at the same
     * position in both methods.
     */
    protected MediaData(Parcel in) {
        mediaId = in.readInt();
        type = in.readInt();
        path = in.readString();
        url = in.readString();
        videoUrl = in.readString();
        thumbnail = in.readString();
        title = in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        video = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaId);
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeString(url);
        dest.writeString(videoUrl);
        dest.writeString(thumbnail);
        dest.writeString(title);
        dest.writeByte((byte) (video ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel in) {
            return new MediaData(in);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };

    public int getMediaId() {
        return mediaId;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    /** Type 0 is an image. */
    public boolean isImage() {
        // A MediaData built with the no-argument constructor has type 0, so it counts as an image.
        return type == 0;
    }
}
