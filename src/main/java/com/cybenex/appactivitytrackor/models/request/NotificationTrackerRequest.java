package com.cybenex.appactivitytrackor.models.request;

public class NotificationTrackerRequest {
    // The fields of the tracking JSON that NotificationHandlerActivity and ActionHandlerService build.
    private String sessionId;
    private int id;
    private boolean viewed;
    private String viewedOn;
    private boolean opened;
    private String openedOn;
}
