package com.cybenex.hechat.new_models;

/** The room a group was left or deleted from. */
public class GroupDelete {

    private String roomId;

    public String getRoomId() {
        return roomId;
    }

    /** True in the answer to delete-group once the room is gone. */
    private boolean isDeleted;

    /** True in the answer to leave-group once the user is out of the room. */
    private boolean isLeft;

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isLeft() {
        return isLeft;
    }
}
