package com.cybenex.hechat.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.base.model.UserData;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The message a reply quotes, with its sender; parcelled as its serialized form. */
public class QuotedMessage implements Serializable, Parcelable {

    @SerializedName("id")
    private String messageId;

    private String message;

    private String type;

    private UserData from;

    public String getMessageId() {
        return messageId;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getFirstName() {
        return from == null ? null : from.getFirstName();
    }

    public String getLastName() {
        return from == null ? null : from.getLastName();
    }

    public static final Creator<QuotedMessage> CREATOR = new Creator<QuotedMessage>() {
        @Override
        public QuotedMessage createFromParcel(Parcel in) {
            return (QuotedMessage) in.readSerializable();
        }

        @Override
        public QuotedMessage[] newArray(int size) {
            return new QuotedMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
