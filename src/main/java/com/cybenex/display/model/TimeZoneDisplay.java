package com.cybenex.display.model;

/**
 * One time zone a display can be set to, as listed in the displayTimezones.json asset or taken
 * from a location's own time zone. The name is what the list shows and what is sent.
 */
public class TimeZoneDisplay implements android.os.Parcelable {
    private String name;
    private String timeZone;
    private String value;
    private boolean enabled = true;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Parcelled as its JSON, like the other picked models. */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TimeZoneDisplay> CREATOR = new Creator<TimeZoneDisplay>() {
        @Override
        public TimeZoneDisplay createFromParcel(android.os.Parcel in) {
            return new com.google.gson.Gson().fromJson(in.readString(), TimeZoneDisplay.class);
        }

        @Override
        public TimeZoneDisplay[] newArray(int size) {
            return new TimeZoneDisplay[size];
        }
    };
}
