/*
 * Records which user id ("readBy") read which message ("messageId"), and it can travel in a
 * Parcel. The Parcel constructor reads in the order writeToParcel writes, readBy then messageId.
 * Only the message id has a getter.
 */
package com.cybenex.hechat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReadMessage implements Parcelable {
    @SerializedName("readBy")
    int readBy;
    @SerializedName("messageId")
    String messageId;

    public ReadMessage(Parcel in) {
        readBy = in.readInt();
        messageId = in.readString();
    }

    public static final Creator<ReadMessage> CREATOR = new Creator<ReadMessage>() {
        @Override
        public ReadMessage createFromParcel(Parcel in) {
            return new ReadMessage(in);
        }

        @Override
        public ReadMessage[] newArray(int size) {
            return new ReadMessage[size];
        }
    };

    public String getMessageId() {
        return messageId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(readBy);
        dest.writeString(messageId);
    }
}
