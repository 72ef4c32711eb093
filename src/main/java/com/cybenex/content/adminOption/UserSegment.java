/*
 * User segment as Gson reads it from JSON, with id, default flag, name, user count, status and
 * creator. It also carries a selected flag used on screen. It travels between Android components
 * as a Parcel. Fields are written and read in one fixed order, with booleans packed as single
 * bytes.
 */
package com.cybenex.content.adminOption;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.hechat.new_models.User;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserSegment implements Parcelable {

    public static final Creator<UserSegment> CREATOR = new Creator<UserSegment>() {
        @Override
        public UserSegment createFromParcel(Parcel in) {
            return new UserSegment(in);
        }

        @Override
        public UserSegment[] newArray(int size) {
            return new UserSegment[size];
        }
    };
    @Expose
    @SerializedName("id")
    private int segmentId;
    @Expose
    @SerializedName("defaultSegment")
    private boolean defaultSegment;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("userCount")
    private int userCount;
    @Expose
    @SerializedName("status")
    private boolean status;
    @Expose
    @SerializedName("createdBy")
    private User createdBy;
    public boolean selected;

    /**
     * The read order must mirror writeToParcel field for field. Reordering either method without
     * the other shifts every later value.
     */
    public UserSegment(Parcel in) {
        segmentId = in.readInt();
        defaultSegment = in.readByte() != 0;
        name = in.readString();
        userCount = in.readInt();
        status = in.readByte() != 0;
        // The class loader of User is passed so the nested creator parcelable can be rebuilt. A
        // null creator is written and read back as null.
        createdBy = in.readParcelable(User.class.getClassLoader());
        selected = in.readByte() != 0;
    }

    public UserSegment() {

    }

    public int getSegmentId() {
        return segmentId;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(segmentId);
        parcel.writeByte((byte) (defaultSegment ? 1 : 0));
        parcel.writeString(name);
        parcel.writeInt(userCount);
        parcel.writeByte((byte) (status ? 1 : 0));
        parcel.writeParcelable(createdBy, flags);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

}
