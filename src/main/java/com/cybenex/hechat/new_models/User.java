/*
 * Holds a user's numeric id and first and last names as Gson maps them from JSON. writeToParcel
 * and CREATOR must stay symmetric: the first writes exactly one string, the whole object as Gson
 * JSON, and the second reads that one string back, so any field Gson serializes crosses the parcel
 * without per-field code.
 */
package com.cybenex.hechat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A user as chat and user-segment answers name them (who created a segment). It is parcelled as its
 * JSON.
 */
public class User implements Parcelable {

    private int id;
    private String firstName;
    private String lastName;

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            // Reads the single string written by writeToParcel; reading anything else first would
            // hand Gson the wrong text.
            return new Gson().fromJson(in.readString(), User.class);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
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

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
