package chat;

import com.cybenex.hechat.new_models.Message;

/**
 * A screen that opens the chat of a message picked in a chat list it hosts.
 */
public interface ChatActionListener {

    void openChatMessage(Message item);
}
