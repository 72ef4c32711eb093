/*
 * Time zone entry read by Gson from the keys "city", "country" and "name", plus a selected flag.
 * The entry can be passed between Android components as a Parcel.
 */
package com.cybenex.content.adminOption;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TimeZoneContent implements Parcelable {
    public static final Creator<TimeZoneContent> CREATOR = new Creator<TimeZoneContent>() {
        @Override
        public TimeZoneContent createFromParcel(Parcel in) {
            return new TimeZoneContent(in);
        }

        @Override
        public TimeZoneContent[] newArray(int size) {
            return new TimeZoneContent[size];
        }
    };
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;
    @SerializedName("name")
    private String name;
    public boolean selected;

    public TimeZoneContent() {

    }

    /**
     * The read order must match writeToParcel: city, country, name, then selected as one byte,
     * where any nonzero byte means true.
     */
    public TimeZoneContent(Parcel in) {
        city = in.readString();
        country = in.readString();
        name = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(city);
        parcel.writeString(country);
        parcel.writeString(name);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }
}
