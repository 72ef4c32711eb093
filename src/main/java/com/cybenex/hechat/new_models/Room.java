package com.cybenex.hechat.new_models;

import com.google.gson.annotations.SerializedName;

/** A chat room as "get-room" answers it; userId is the other party the caller asked for. */
public class Room {

    @SerializedName("roomId")
    private String id;

    private String roomType;

    private String roomName;

    private int userId;

    public String getId() {
        return id;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
