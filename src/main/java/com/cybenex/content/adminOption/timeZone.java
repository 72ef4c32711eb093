package com.cybenex.content.adminOption;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Parcelable holder of a single time-zone string, serialized under the key "timeZone".
 */
public class timeZone implements Parcelable {

    //timezone item contains parameter timeZone
    @SerializedName("timeZone")
    private String timeZone;


    public timeZone() {

    }

    //write the time zone value to the parcel
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The only field written. The Parcel constructor must read fields in this same order.
        parcel.writeString(timeZone);
    }


    // class constructor - called by CREATOR to create objects from a parcel
    public timeZone(Parcel in) {
        timeZone = in.readString();
    }

    // used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
    public static final Creator<timeZone> CREATOR = new Creator<timeZone>() {
        @Override
        public timeZone createFromParcel(Parcel in) {
            return new timeZone(in);
        }

        @Override
        public timeZone[] newArray(int size) {
            return new timeZone[size];
        }
    };


    @Override
    public int describeContents() {
        // No file descriptors are held, so 0.
        return 0;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }


}
