/*
 * Holds a link preview's title, description, image address and URL as a Parcelable, so it can be
 * put in a Bundle; CREATOR rebuilds it through the Parcel constructor, which reads the four
 * strings back in the order that writeToParcel wrote them.
 */
package com.cybenex.socialfeed.newmodels;

import android.os.Parcel;
import android.os.Parcelable;

/** Link preview of a URL: title, description, image URL and the URL itself. */
public class UrlPreview implements Parcelable {

    private String title;
    private String description;
    private String image;
    private String url;

    public UrlPreview() {
    }

    /**
     * The reads must follow writeToParcel's order (title, description, image, url), because a
     * Parcel holds no field names; a new field has to be added at the same place on both sides.
     */
    protected UrlPreview(Parcel in) {
        title = in.readString();
        description = in.readString();
        image = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UrlPreview> CREATOR = new Creator<UrlPreview>() {
        @Override
        public UrlPreview createFromParcel(Parcel in) {
            return new UrlPreview(in);
        }

        @Override
        public UrlPreview[] newArray(int size) {
            return new UrlPreview[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
