package app.dao;

import androidx.lifecycle.LiveData;

import com.cybenex.hechat.new_models.Message;

import java.util.List;

import androidx.paging.PagingSource;

/**
 * Message ids and room ids are passed as Strings throughout this interface.
 */
public interface LocalMessageDao {
    void insertMessages(List<Message> messages);

    void insertMessage(Message message);

    void deleteAllMessages();

    Message getMessage(String id);

    List<Message> getAllMessages();

    PagingSource<Integer, Message> getMessagesPagingSource();

    LiveData<List<Message>> observeMessages();

    int countMessages();

    void updateMessageStatus(String id, String status);
    void deleteMessagesForRoom(String roomId);
}
