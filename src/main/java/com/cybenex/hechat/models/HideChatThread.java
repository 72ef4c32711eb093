package com.cybenex.hechat.models;

/** The room hidden from the chat list. */
public class HideChatThread {

    private String roomId;

    public String getRoomId() {
        return roomId;
    }
}
