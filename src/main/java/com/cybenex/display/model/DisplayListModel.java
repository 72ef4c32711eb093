/*
 * Model of one display, parcelled by turning the whole object into a JSON string with Gson and
 * rebuilding it from that string on the other side. Because writeToParcel and createFromParcel
 * both go through toJson and fromJson on this class, every field, including one added later,
 * crosses the parcel without hand-written read and write code. Each field's JSON name is its Java
 * name, so renaming a field changes what the JSON holds.
 */
package com.cybenex.display.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A display (a screen the hub shows content on): its state (status AUTHENTICATED,
 * NOT_AUTHENTICATED or VERIFY_AUTHENTICATION, connected, enabled), its device and its login. It
 * travels to the dialogs as "display_list", parcelled as its JSON. As a socket login/logout request
 * it carries the display id, its device id, the type "d" and this phone's device details.
 */
public class DisplayListModel implements Parcelable {

    /**
     * Pairs with writeToParcel: the parcel holds exactly one string, so both sides must keep using
     * a single writeString and readString.
     */
    public static final Creator<DisplayListModel> CREATOR = new Creator<DisplayListModel>() {
        @Override
        public DisplayListModel createFromParcel(Parcel in) {
            // Fields missing from the JSON keep their defaults: null for the strings and for
            // connected and requiresAuth, 0 for id and false for enabled.
            return new Gson().fromJson(in.readString(), DisplayListModel.class);
        }

        @Override
        public DisplayListModel[] newArray(int size) {
            return new DisplayListModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson's default output leaves null fields out, so a null connected or requiresAuth comes
        // back as null rather than false.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private String name;
    private String status;
    /**
     * A primitive int, so an id absent from the JSON reads as 0.
     */
    private int id;
    private String deviceId;
    private String deviceType;
    private String deviceDetails;
    private String deviceInfo;
    /**
     * Boxed, so null (not sent) stays distinct from false; getConnected can return null, and
     * unboxing that in a condition would throw.
     */
    private Boolean connected;
    /**
     * Primitive, unlike connected and requiresAuth: a missing value reads as false.
     */
    private boolean enabled;
    /**
     * Boxed like connected, so check it for null before using it as a boolean.
     */
    private Boolean requiresAuth;
    private String username;
    private String password;
    private String locationName;
    private String timezone;
    private String appVersion;
    private String osVersion;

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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceDetails() {
        return deviceDetails;
    }

    public void setDeviceDetails(String deviceDetails) {
        this.deviceDetails = deviceDetails;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public Boolean getConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getRequiresAuth() {
        return requiresAuth;
    }

    public void setRequiresAuth(Boolean requiresAuth) {
        this.requiresAuth = requiresAuth;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
