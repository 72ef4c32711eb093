/*
 * Parcelable value object for a choice, so lists of choices can travel in Bundles and arguments.
 * The parcel constructor reads the fields in exactly the order writeToParcel writes them: id,
 * name, label, title, sortType, icon, selected, isDefault. Reordering either side without the
 * other shifts every later field.
 */
package com.cybenex.dashboard.newmodels;

/**
 * One choice of a sort or filter list: its id, label, icon and whether it is the default or the chosen one.
 */
public class Sort implements android.os.Parcelable {

    private int id;

    private String name;

    private String label;

    private String title;

    private int sortType;

    private int icon;

    private boolean selected;

    private boolean isDefault;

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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public Sort() {
    }

    /**
     * Used only through CREATOR.
     */
    protected Sort(android.os.Parcel in) {
        id = in.readInt();
        name = in.readString();
        label = in.readString();
        title = in.readString();
        sortType = in.readInt();
        icon = in.readInt();
        // Each boolean is stored as one byte, and any non-zero byte is read back as true.
        selected = in.readByte() != 0;
        isDefault = in.readByte() != 0;
    }

    /**
     * The order here must match the parcel constructor; a new field needs a write and a read at
     * the same position.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(title);
        dest.writeInt(sortType);
        dest.writeInt(icon);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel and Bundle rebuild single Sort objects and Sort arrays.
     */
    public static final Creator<Sort> CREATOR = new Creator<Sort>() {
        @Override
        public Sort createFromParcel(android.os.Parcel in) {
            return new Sort(in);
        }

        @Override
        public Sort[] newArray(int size) {
            return new Sort[size];
        }
    };

    /**
     * Not written to the parcel, so a Sort read back from one has subTitle null.
     */
    private String subTitle;

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /** The value a filter option sends to the server, e.g. "all". */
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
