/*
 * Carries one message id and its integer status from JSON ("messageId", "status") and across a
 * Parcel. The Parcel constructor reads the fields in the same order writeToParcel writes them: id
 * first, then status.
 */
package com.cybenex.hechat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MessageStatus implements Parcelable {
    @SerializedName("messageId")
    private String messageId;
    @SerializedName("status")
    private int status;

    public MessageStatus(Parcel in) {
        messageId = in.readString();
        status = in.readInt();
    }

    public static final Creator<MessageStatus> CREATOR = new Creator<MessageStatus>() {
        @Override
        public MessageStatus createFromParcel(Parcel in) {
            return new MessageStatus(in);
        }

        @Override
        public MessageStatus[] newArray(int size) {
            return new MessageStatus[size];
        }
    };

    public String getMessageId() {
        return messageId;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeInt(status);
    }
}
