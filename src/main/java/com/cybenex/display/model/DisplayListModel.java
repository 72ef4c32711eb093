package com.cybenex.display.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A display (a screen the hub shows content on) as the display list names it. It travels to the
 * authentication dialog as "display_list", parcelled as its JSON.
 */
public class DisplayListModel implements Parcelable {

    public static final Creator<DisplayListModel> CREATOR = new Creator<DisplayListModel>() {
        @Override
        public DisplayListModel createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), DisplayListModel.class);
        }

        @Override
        public DisplayListModel[] newArray(int size) {
            return new DisplayListModel[size];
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

    private String name;
    private String status;
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
