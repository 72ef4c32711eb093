/*
 * Holds a server reply with a list of users (JSON "data") and a list of error strings ("errors"),
 * and it travels in a Parcel in that order. isSuccessful judges the reply from both lists.
 * postProcess does nothing here.
 */
package com.cybenex.hechat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.base.model.UserData;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class MessageInfoResult implements Parcelable, com.cybenex.network.processapi.PostProcessable {
    @SerializedName("data")
    private ArrayList<com.cybenex.base.model.UserData> users;
    @SerializedName("errors")
    private ArrayList<String> errors;

    public MessageInfoResult() {
    }

    public MessageInfoResult(Parcel in) {
        users = in.createTypedArrayList(UserData.CREATOR);
        errors = in.createStringArrayList();
    }

    public static final Creator<MessageInfoResult> CREATOR = new Creator<MessageInfoResult>() {
        @Override
        public MessageInfoResult createFromParcel(Parcel in) {
            return new MessageInfoResult(in);
        }

        @Override
        public MessageInfoResult[] newArray(int size) {
            return new MessageInfoResult[size];
        }
    };

    public ArrayList<com.cybenex.base.model.UserData> getUsers() {
        return users;
    }

    @Override
    public void postProcess() {

    }

    /**
     * Succeeds only with no error strings and with either a present errors list (even an empty
     * one) or a non-empty user list. For example, errors [] with no data succeeds, errors null
     * with data [] fails, and any error string fails.
     */
    public boolean isSuccessful() {
        return (errors == null || errors.size() <= 0) &&
                ((errors != null) || (getUsers() != null && !getUsers().isEmpty()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(users);
        dest.writeStringList(errors);
    }
}
