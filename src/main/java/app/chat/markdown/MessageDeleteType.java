package app.chat.markdown;

/** How a message was deleted: the status its row keeps. */
public final class MessageDeleteType {

    public static final int FOR_ME = 1;
    public static final int FOR_EVERYONE = 2;

    private MessageDeleteType() {
    }
}
