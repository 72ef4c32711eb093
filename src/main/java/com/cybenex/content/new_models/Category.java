/*
 * Carries a category's id, name and enabled and selected flags between screens as a Parcelable,
 * written and read field by field.
 */
package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A content category that a post can be filed under.
 */
public class Category implements Parcelable {
    private int id;
    private boolean enabled;
    private String name;
    private boolean selected;

    public Category() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: id, enabled, name, selected.
     * Changing one order without the other misreads every later field.
     */
    protected Category(Parcel in) {
        id = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        enabled = in.readByte() != 0;
        name = in.readString();
        selected = in.readByte() != 0;
    }

    /**
     * The platform uses this to rebuild categories, including the category lists passed in result
     * intents.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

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
}
