/*
 * Holds a recorded event's id, type and time as the server returned them.
 */
package com.cybenex.appactivitytrackor.models;

/**
 * An app-use event as the server recorded it.
 */
public class ActivityTracker {

    private int id;

    private String activityType;

    /**
     * Kept as the server's text rather than a parsed date, so any ordering or formatting of events
     * happens in the caller.
     */
    private String timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
}
