package com.cybenex.hechat.new_models;

import java.util.List;

/** The ack of "message-status": each asked message with its status. */
public class MessageStatusResponse extends SocketResult<List<MessageStatus>> {

    public List<MessageStatus> getStatuses() {
        return getData();
    }
}
