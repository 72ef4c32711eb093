/*
 * Holds a quoted message's id, sender names and text behind plain getters and setters. It crosses
 * Parcel boundaries as one JSON string: writeToParcel turns every instance field into JSON with
 * Gson, and CREATOR parses that string back. Any field added to the class therefore travels
 * without extra parcel code.
 */
package com.cybenex.hechat.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The message a chat reply quotes: its id, its sender's names and its text. It is parcelled as its JSON.
 */
public class QuotedMessage implements Parcelable {

    private String id;
    private String firstName;
    private String lastName;
    private String message;


    public static final Creator<QuotedMessage> CREATOR = new Creator<QuotedMessage>() {
        @Override
        public QuotedMessage createFromParcel(Parcel in) {
            // Reads the single string that writeToParcel wrote. Gson leaves null fields out of its
            // JSON, so they come back null.
            return new Gson().fromJson(in.readString(), QuotedMessage.class);
        }

        @Override
        public QuotedMessage[] newArray(int size) {
            return new QuotedMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not used, because the whole object becomes one string.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
