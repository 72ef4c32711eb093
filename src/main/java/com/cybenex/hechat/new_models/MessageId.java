/*
 * Wraps a list of message ids, read from JSON key "messageIds", so it can travel in a Parcel.
 * writeToParcel and the Parcel constructor carry that one list as strings, and a null list comes
 * back as null.
 */
package com.cybenex.hechat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class MessageId implements Parcelable {
    @SerializedName("messageIds")
    private ArrayList<String> messageIds;

    public MessageId(Parcel in) {
        messageIds = in.createStringArrayList();
    }

    public static final Creator<MessageId> CREATOR = new Creator<MessageId>() {
        @Override
        public MessageId createFromParcel(Parcel in) {
            return new MessageId(in);
        }

        @Override
        public MessageId[] newArray(int size) {
            return new MessageId[size];
        }
    };

    public ArrayList<String> getMessageIds() {
        return messageIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(messageIds);
    }
}
