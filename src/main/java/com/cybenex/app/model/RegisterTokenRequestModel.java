/*
 * Collects the app, user, device and token values as plain fields with no checks, so each request
 * carries exactly what the caller set.
 */
package com.cybenex.app.model;

/**
 * Body that registers or removes this device's push token.
 */
public class RegisterTokenRequestModel {

    private String appId;

    /**
     * A primitive int, so a request built without setUserId holds 0 rather than leaving the user
     * out.
     */
    private int userId;

    private String osVersion;

    private String platform;

    private String deviceId;

    /**
     * The push token itself; the other fields identify the app, platform and device it belongs to.
     */
    private String token;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
