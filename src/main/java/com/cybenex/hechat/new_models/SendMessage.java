package com.cybenex.hechat.new_models;

import com.google.gson.annotations.SerializedName;

/** The server's copy of a sent or edited message, as the send/edit acks return it. */
public class SendMessage {

    @SerializedName("id")
    private String messageId;

    @SerializedName("message")
    private String messageText;

    private String localMessageId;

    private String roomId;

    public String getMessageId() {
        return messageId;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getLocalMessageId() {
        return localMessageId;
    }

    public String getRoomId() {
        return roomId;
    }
}
