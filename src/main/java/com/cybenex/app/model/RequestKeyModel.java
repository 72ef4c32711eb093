/*
 * Gathers what a support form collects: who is asking, how to reach them, the request itself, and
 * the app and device it came from. Every field is a String with a getter and setter and no checks,
 * so empty or null values pass on as they are.
 */
package com.cybenex.app.model;

/**
 * Body of a support request (asking for an access key or reporting a problem).
 */
public class RequestKeyModel {

    /**
     * The requester's identity and contact details, as the form supplies them.
     */
    private String fullName;

    private String company;

    private String email;

    private String phone;

    private String title;

    /**
     * title, reason and message describe the request itself; title and reason are free text here,
     * not a fixed set of values.
     */
    private String reason;

    private String message;

    /**
     * The fields from here down describe the account, app, device and hub the request was sent
     * from, not the person's own contact details.
     */
    private String userName;

    private String appName;

    private String osVersion;

    private String platform;

    private String deviceId;

    private String hubId;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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

    public String getHubId() {
        return hubId;
    }

    public void setHubId(String hubId) {
        this.hubId = hubId;
    }
}
