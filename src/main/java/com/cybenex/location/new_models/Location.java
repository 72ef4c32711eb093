package com.cybenex.location.new_models;

public class Location implements android.os.Parcelable {
    private String imageUrl;
    private String name;
    private boolean selected;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    /** Parcelled as its JSON, so every field the server sent crosses to the next screen. */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(android.os.Parcel in) {
            return new com.google.gson.Gson().fromJson(in.readString(), Location.class);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The postal address, on one line as the server sends it. */
    private String address;
    /** The location's picture (its media key); imageUrl is where it is fetched from. */
    private String image;

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }

    /** The location's time zone (an IANA id), which a display placed there takes by default. */
    private String timeZone;

    public String getTimeZone() {
        return timeZone;
    }
}
