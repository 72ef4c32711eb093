package com.cybenex.dashboard.newmodels.notificationmodels;

/**
 * One row of the notifications list: its id, type ("m-upcoming", "m-&lt;id&gt;" or the kind of
 * item it tells of), title, date, whether it was seen and whether it has details to open.
 */
public class Notification {

    private int id;
    private String type;
    private String title;
    private String createdOn;
    private boolean isRead;
    private boolean hasDetails = true;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean hasDetails() {
        return hasDetails;
    }
}
