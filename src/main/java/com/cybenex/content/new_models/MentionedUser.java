package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A user mentioned in a text, with where the mention stands in it. It is parcelled as its JSON.
 */
public class MentionedUser implements Parcelable {

    private int userId;
    private String name;
    private int position;


    public static final Creator<MentionedUser> CREATOR = new Creator<MentionedUser>() {
        @Override
        public MentionedUser createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), MentionedUser.class);
        }

        @Override
        public MentionedUser[] newArray(int size) {
            return new MentionedUser[size];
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** 0 for a mention in the text, 1 for a user tagged on a post. */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    // The mentioned user's first and last name (the editor sets them when it inserts a mention).
    private String firstName;
    private String lastName;

    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
