/*
 * Room entity row that pairs a group room id with the text of when the signed-in user joined it.
 * The surrogate id, not roomId, is the key, so nothing here stops several rows for one room.
 */
package com.cybenex.hechat.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * When the signed-in user was added to a group chat room.
 */
@Entity
public class ChatListGroupAddOnDate {

    /**
     * With autoGenerate, a value of 0 on insert tells Room to assign the next id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String roomId;

    private String currentUserAddedOn;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getCurrentUserAddedOn() {
        return currentUserAddedOn;
    }

    public void setCurrentUserAddedOn(String currentUserAddedOn) {
        this.currentUserAddedOn = currentUserAddedOn;
    }
}
