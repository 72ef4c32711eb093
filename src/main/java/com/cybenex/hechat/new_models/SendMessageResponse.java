package com.cybenex.hechat.new_models;

/** The ack of "send-message"/"edit-message" (and of the REST sendMessage): the stored message. */
public class SendMessageResponse extends SocketResult<SendMessage> {

    public SendMessage getSendMessage() {
        return getData();
    }

    /** The first error, else the message. */
    public String getErrorMessage() {
        return hasErrors() ? getErrors().get(0) : getMessage();
    }

    public boolean shouldShowError() {
        return hasErrors();
    }
}
