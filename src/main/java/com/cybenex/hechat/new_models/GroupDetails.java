/*
 * Maps a group room's server JSON onto Java field names through @SerializedName and passes the
 * room between components as that same JSON. writeToParcel writes Gson output and CREATOR reads it
 * back, so the wire keys (roomName, roomImage, participants, isHistoryEnabled) are also the parcel
 * keys. historyEnabled is the only field with a setter.
 */
package com.cybenex.hechat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.base.model.UserData;
import com.google.gson.annotations.SerializedName;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;

/** A group room as "group-info" and the group events return it; parcelled as its JSON form. */
public class GroupDetails implements Parcelable {

    private String roomId;

    @SerializedName("roomName")
    private String name;

    @SerializedName("roomImage")
    private String imageUrl;

    /**
     * Null when the JSON has no participants key. getUsers returns this stored list itself, not a
     * copy.
     */
    @SerializedName("participants")
    private ArrayList<UserData> users;

    @SerializedName("isHistoryEnabled")
    private int historyEnabled;

    public String getRoomId() {
        return roomId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Reads the same field as getImageUrl, so both return the roomImage value.
     */
    public String getImage() {
        return imageUrl;
    }

    public ArrayList<UserData> getUsers() {
        return users;
    }

    public int getHistoryEnabled() {
        return historyEnabled;
    }

    public void setHistoryEnabled(int historyEnabled) {
        this.historyEnabled = historyEnabled;
    }

    public static final Creator<GroupDetails> CREATOR = new Creator<GroupDetails>() {
        @Override
        public GroupDetails createFromParcel(Parcel in) {
            // A null parcel string yields null, and keys missing from the JSON leave their fields
            // null or 0.
            return new Gson().fromJson(in.readString(), GroupDetails.class);
        }

        @Override
        public GroupDetails[] newArray(int size) {
            return new GroupDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    /** "group" or "individual". */
    @SerializedName("roomType")
    private String roomType;

    public String getRoomType() {
        return roomType;
    }
}
