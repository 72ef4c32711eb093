/*
 * A department that can be picked in a list and handed between screens. It is parcelled by writing
 * itself out as one Gson JSON string and rebuilt by parsing that string. Every non-transient
 * field, selected included, therefore survives the trip.
 */
package com.cybenex.base.model;

public class Department implements android.os.Parcelable {
    private boolean selected;



    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private String name;

    public String getName() {
        return name;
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

    /**
     * createFromParcel reads the single string that writeToParcel wrote; changing one side without
     * the other breaks unparcelling.
     */
    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(android.os.Parcel in) {
            return new com.google.gson.Gson().fromJson(in.readString(), Department.class);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
