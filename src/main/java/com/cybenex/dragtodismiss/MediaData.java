/*
 * Value object for one media item in the viewer, passed between screens as a Parcel. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them, ending with the
 * sender's UserData and sentDate, so the two lists have to change together. setDetail copies the
 * sender and date from a chat media detail when one is given, and leaves them as they were when it
 * is null.
 */
package com.cybenex.dragtodismiss;

import android.os.Parcel;

import com.cybenex.base.model.UserData;
import android.os.Parcelable;

/**
 * One page of the full-screen media viewer: an image (url), a video (videoUrl, thumbnail) or a
 * Giphy item (giphyId), with its id, type, title and file name for downloads.
 */
public class MediaData implements Parcelable {

    private int id;
    private String url;
    private String videoUrl;
    private String thumbnail;
    /**
     * Set apart from giphy; MediaListAdapter shows the thumbnail in place of url only when this is
     * true and a thumbnail exists.
     */
    private boolean video;
    private boolean giphy;
    private String giphyId;
    private int type;
    private String title;
    private String fileName;

    /**
     * Empty constructor for building an item with the setters; all flags start false, id and type
     * start at 0, and the strings start null.
     */
    public MediaData() {
    }

    /**
     * Reads by position: a single field read out of order would shift every value after it.
     */
    protected MediaData(Parcel in) {
        id = in.readInt();
        url = in.readString();
        videoUrl = in.readString();
        thumbnail = in.readString();
        video = in.readByte() != 0;
        giphy = in.readByte() != 0;
        giphyId = in.readString();
        type = in.readInt();
        title = in.readString();
        fileName = in.readString();
        // The class loader lets the Parcel rebuild the UserData Parcelable; a null userData,
        // written by writeParcelable, reads back as null.
        userData = in.readParcelable(UserData.class.getClassLoader());
        sentDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(videoUrl);
        dest.writeString(thumbnail);
        dest.writeByte((byte) (video ? 1 : 0));
        dest.writeByte((byte) (giphy ? 1 : 0));
        dest.writeString(giphyId);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(fileName);
        dest.writeParcelable(userData, flags);
        dest.writeString(sentDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds each item through the Parcel constructor, so it follows that constructor's read
     * order.
     */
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

    public void setId(int id) {
        this.id = id;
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

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isGiphy() {
        return giphy;
    }

    public void setGiphy(boolean giphy) {
        this.giphy = giphy;
    }

    public String getGiphyId() {
        return giphyId;
    }

    public void setGiphyId(String giphyId) {
        this.giphyId = giphyId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    /** Who sent the media (a chat attachment), shown over it in the detail viewer. */
    private UserData userData;

    /** When the media was sent (UTC date text). */
    private String sentDate;

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * A null detail is ignored, keeping any sender and date set before; a non-null one overwrites
     * both, even with nulls that it holds.
     */
    public void setDetail(com.cybenex.hechat.new_models.ChatMediaData.Detail detail) {
        if (detail != null) {
            userData = detail.getUserData();
            sentDate = detail.getSentDate();
        }
    }

    public String getSentDate() {
        return sentDate;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }
}
