package com.cybenex.hechat.models;

/** A user's online status, as "online-users" reports it. */
public class ActiveUser {

    private int userId;

    private String status;

    public int getUserId() {
        return userId;
    }

    public String getStatus() {
        return status;
    }

    public boolean isOnline() {
        return "online".equals(status);
    }

    /** The 1:1 room this status belongs to, when the server names it. */
    private String roomId;

    public String getRoomId() {
        return roomId;
    }
}
