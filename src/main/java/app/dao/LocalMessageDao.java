/*
 * Declares Room queries on the chat_list table, which Room implements from the annotations. They
 * cover inserts that replace clashing rows, reads ordered by sentDate newest first as a list,
 * paging source or LiveData, and updates and deletes by id or room.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import com.cybenex.hechat.new_models.Message;

import java.util.List;

import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface LocalMessageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessages(List<Message> messages);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessage(Message message);

    @Query("DELETE FROM chat_list")
    void deleteAllMessages();

    /**
     * Matches roomId, not messageId; when several rows share the room, only one is returned.
     */
    @Query("SELECT * FROM chat_list WHERE roomId = :id")
    Message getMessage(String id);

    @Query("SELECT * FROM chat_list ORDER BY sentDate DESC")
    List<Message> getAllMessages();

    @Query("SELECT * FROM chat_list ORDER BY sentDate DESC")
    PagingSource<Integer, Message> getMessagesPagingSource();

    @Query("SELECT * FROM chat_list ORDER BY sentDate DESC")
    LiveData<List<Message>> observeMessages();

    /**
     * Counts rows with any unread messages, not the unread total: rows with 3 and 2 unread give 2.
     */
    @Query("SELECT COUNT(*) FROM chat_list WHERE unreadCount > 0")
    int countMessages();

    @Query("UPDATE chat_list SET status = :status WHERE messageId = :id")
    void updateMessageStatus(String id, String status);
    @Query("DELETE FROM chat_list WHERE roomId = :roomId")
    void deleteMessagesForRoom(String roomId);
}
