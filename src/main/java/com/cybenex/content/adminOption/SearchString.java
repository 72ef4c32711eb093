/*
 * Parcelable wrapper for one search text, which Gson maps to the JSON key "search".
 */
package com.cybenex.content.adminOption;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchString implements Parcelable {
    public static final Creator<SearchString> CREATOR = new Creator<SearchString>() {
        @Override
        public SearchString createFromParcel(Parcel in) {
            return new SearchString(in);
        }

        @Override
        public SearchString[] newArray(int size) {
            return new SearchString[size];
        }
    };
    @SerializedName("search")
    private String search;

    /**
     * Reads back the single string written by writeToParcel. A null search survives the round trip
     * as null.
     */
    public SearchString(Parcel in) {
        search = in.readString();
    }

    public SearchString() {

    }

    public void setSearch(String search) {
        this.search = search;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(search);
    }
}
