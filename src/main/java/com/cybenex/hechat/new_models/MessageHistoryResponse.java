package com.cybenex.hechat.new_models;

import java.util.List;

/** The ack of "history": a page of the room's messages. */
public class MessageHistoryResponse extends SocketResult<List<MessageHistory>> {

    public List<MessageHistory> getMessages() {
        return getData();
    }
}
