package com.cybenex.base.model;

public class Department implements android.os.Parcelable {
    private boolean selected;



    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(android.os.Parcel source) {
            return new com.google.gson.Gson().fromJson(source.readString(), Department.class);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
