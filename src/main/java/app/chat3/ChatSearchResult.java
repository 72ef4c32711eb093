package app.chat3;

import com.cybenex.hechat.new_models.MessageHistory;

import java.util.List;

/**
 * Search hit for searchTerm: the matching chat rooms and message history. Only messages can be
 * replaced after parsing.
 */
public class ChatSearchResult {

    @td.c_2("rooms")
    private List<ChatRoom> rooms;
    @td.c_2("searchTerm")
    private String searchTerm;
    @td.c_2("messages")
    private List<MessageHistory> messages;

    public List<MessageHistory> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageHistory> messages) {
        this.messages = messages;
    }

    public List<ChatRoom> getRooms() {
        return rooms;
    }

    public String getSearchTerm() {
        return searchTerm;
    }
}
