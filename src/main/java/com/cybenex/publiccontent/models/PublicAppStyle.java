package com.cybenex.publiccontent.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.appstylemodels.BackgroundImages;
import com.google.gson.Gson;

import java.util.List;

/**
 * The look of a hub's public (signed-out) pages (GET pub/hub): name, colours, background, the
 * languages they are offered in and the About text. It travels to the About and Terms screens,
 * parcelled as its JSON.
 */
public class PublicAppStyle implements Parcelable {

    private String name;
    private String logo;
    private AppStyle colors;
    private Background background;
    private List<PublicLanguage> languages;
    private String about;

    public static final Creator<PublicAppStyle> CREATOR = new Creator<PublicAppStyle>() {
        @Override
        public PublicAppStyle createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), PublicAppStyle.class);
        }

        @Override
        public PublicAppStyle[] newArray(int size) {
            return new PublicAppStyle[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public AppStyle getColors() {
        return colors;
    }

    public Background getBackground() {
        return background;
    }

    public List<PublicLanguage> getLanguages() {
        return languages;
    }

    public String getAbout() {
        return about;
    }

    /**
     * The background picture of the public pages.
     */
    public static class Background {

        private BackgroundImages images;

        public BackgroundImages getImages() {
            return images;
        }
    }
}
