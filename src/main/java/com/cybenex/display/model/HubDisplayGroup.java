/*
 * Holds a display group's id, name and selected flag, and parcels it as one Gson JSON string that
 * CREATOR turns back into an instance with fromJson. Since id has no setter, it is only filled by
 * Gson when an instance is parsed from JSON, such as the parcel's own string.
 */
package com.cybenex.display.model;

public class HubDisplayGroup implements android.os.Parcelable {
    private String name;
    private boolean selected;



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Declared after the accessors but serialized like the other fields; where a field sits in the
     * class does not matter to the JSON form.
     */
    private int id;

    public int getId() {
        return id;
    }

    /** Parcelled as its JSON, so every field the server sent crosses to the next screen. */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HubDisplayGroup> CREATOR = new Creator<HubDisplayGroup>() {
        @Override
        public HubDisplayGroup createFromParcel(android.os.Parcel in) {
            return new com.google.gson.Gson().fromJson(in.readString(), HubDisplayGroup.class);
        }

        @Override
        public HubDisplayGroup[] newArray(int size) {
            return new HubDisplayGroup[size];
        }
    };
}
