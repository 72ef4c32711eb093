package chat;

/**
 * How a chat message is drawn: the row kind a message history entry gets from its type.
 */
public final class MessageViewType {

    public static final int TEXT = 0;
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;
    public static final int AUDIO = 3;
    public static final int DOCUMENT = 4;
    public static final int GIPHY = 5;
    public static final int SHARED_CONTENT = 6;
    public static final int NOTIFICATION = 7;
    public static final int DELETED = 8;

    private MessageViewType() {
    }
}
