package com.cybenex.hechat.new_models;

/** The room a group was left or deleted from. */
public class GroupDelete {

    private String roomId;

    public String getRoomId() {
        return roomId;
    }
}
