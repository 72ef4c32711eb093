package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

/** A user mentioned in a text (type 0) or tagged on it (type 1). */
public class MentionedUser implements Parcelable {

    private int userId;

    private int type;

    public MentionedUser() {
    }

    protected MentionedUser(Parcel in) {
        userId = in.readInt();
        type = in.readInt();
    }

    public static final Creator<MentionedUser> CREATOR = new Creator<MentionedUser>() {
        @Override
        public MentionedUser createFromParcel(Parcel in) {
            return new MentionedUser(in);
        }

        @Override
        public MentionedUser[] newArray(int size) {
            return new MentionedUser[size];
        }
    };

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeInt(type);
    }
}
