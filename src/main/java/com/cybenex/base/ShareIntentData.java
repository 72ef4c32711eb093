package com.cybenex.base;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What another app shared into this one (or the link that opened it): the intent's action and
 * MIME type, the shared files and the opened link. It rides along from the launcher to the screen
 * that posts it.
 */
public class ShareIntentData implements Parcelable {

    private String action;
    private String type;
    private Uri data;
    private ArrayList<Uri> uris;

    public ShareIntentData() {
    }

    protected ShareIntentData(Parcel in) {
        action = in.readString();
        type = in.readString();
        data = in.readParcelable(Uri.class.getClassLoader());
        uris = in.createTypedArrayList(Uri.CREATOR);
    }

    public static final Creator<ShareIntentData> CREATOR = new Creator<ShareIntentData>() {
        @Override
        public ShareIntentData createFromParcel(Parcel in) {
            return new ShareIntentData(in);
        }

        @Override
        public ShareIntentData[] newArray(int size) {
            return new ShareIntentData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(type);
        dest.writeParcelable(data, flags);
        dest.writeTypedList(uris);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Uri getData() {
        return data;
    }

    public void setData(Uri data) {
        this.data = data;
    }

    public ArrayList<Uri> getUris() {
        return uris;
    }

    public void setUris(ArrayList<Uri> uris) {
        this.uris = uris;
    }

    /** Makes the shared files a list to read: a share that only set the link gives a list of it. */
    public void prepare() {
        if (uris == null) {
            uris = new ArrayList<>();
            if (data != null) {
                uris.add(data);
            }
        }
    }
}
