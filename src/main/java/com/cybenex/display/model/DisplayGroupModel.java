/*
 * Holds one display group's id, name and a selected flag that a picker can toggle, and carries it
 * between Android components as a Parcel. The Parcel constructor reads id, name and the selected
 * byte in exactly the order writeToParcel writes them, so a new field has to go in at the same
 * position in both.
 */
package com.cybenex.display.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A display group of POST display/group/list, as the group picker ticks it. */
public class DisplayGroupModel implements Parcelable {

    private int id;
    private String name;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    protected DisplayGroupModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // Any nonzero byte reads as selected, while writeToParcel only ever writes 0 or 1.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DisplayGroupModel> CREATOR = new Creator<DisplayGroupModel>() {
        @Override
        public DisplayGroupModel createFromParcel(Parcel in) {
            return new DisplayGroupModel(in);
        }

        @Override
        public DisplayGroupModel[] newArray(int size) {
            return new DisplayGroupModel[size];
        }
    };
}
