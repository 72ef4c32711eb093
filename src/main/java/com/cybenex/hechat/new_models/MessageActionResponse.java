package com.cybenex.hechat.new_models;

/** The ack of "delete-message"/"deleted-messages": the ids it applied to. */
public class MessageActionResponse extends SocketResult<MessageId> {

    public boolean isError() {
        return hasErrors();
    }
}
