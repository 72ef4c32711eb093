package app.base;

/** State of the chat message the user sent last. */
public enum MessageStatus {
    MESSAGE_SENT
}
