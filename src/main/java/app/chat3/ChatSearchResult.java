/*
 * Holds the payload of a chat search that Gson fills from JSON: the matching ChatRoom entries, the
 * matching MessageHistory entries and the search term. Only the message list can be replaced,
 * through setMessages.
 */
package app.chat3;

import com.cybenex.hechat.new_models.MessageHistory;

import java.util.List;
import com.google.gson.annotations.SerializedName;

public class ChatSearchResult {

    @SerializedName("rooms")
    private List<ChatRoom> rooms;
    @SerializedName("searchTerm")
    private String searchTerm;
    @SerializedName("messages")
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
