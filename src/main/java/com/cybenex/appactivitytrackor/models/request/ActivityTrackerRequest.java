package com.cybenex.appactivitytrackor.models.request;

/**
 * One app-use event sent to user/activity: who, what, when, in which session on which device.
 */
public class ActivityTrackerRequest {

    private int userId;

    private String activityType;

    private String timestamp;

    private String sessionId;

    private String deviceId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** The item the event is about, the list it was shown in and the search that found it. */
    private String contentId;
    private String source;
    private String searchText;

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
