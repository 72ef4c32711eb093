package app.dao;

import com.cybenex.hechat.new_models.Message;
import com.cybenex.hechat.new_models.MessageHistory;

import io.reactivex.Single;

import java.util.List;

import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import io.reactivex.Flowable;

/**
 * The chat window's store: the message_history rows of each room (one per message, unique by
 * server id) and the chat_list row of the room that a sent or edited message updates.
 */
@Dao
public interface MessageHistoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHistory(MessageHistory message);

    @Query("UPDATE message_history SET fileSize = :fileSize WHERE localMessageId = :localMessageId")
    void updateMessageId(int fileSize, String localMessageId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHistories(List<MessageHistory> messages);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessage(Message message);

    @Query("DELETE FROM message_history WHERE roomId = :roomId AND messageId = :messageId")
    void deleteMessageById(String roomId, String messageId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long updateMessageHistory(MessageHistory message);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHistoryItem(MessageHistory message);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void upsertMessageHistory(MessageHistory message);

    @Query("DELETE FROM message_history WHERE roomId = :roomId")
    void deleteMessageHistory(String roomId);

    /** A message deleted for everyone keeps its row with the given text and type. */
    @Query("UPDATE message_history SET type = :type, message = :text, deleted = :deleted, status = :status WHERE messageId = :messageId")
    void insertOrUpdateMessage(String type, String text, String messageId, boolean deleted, int status);

    @Query("UPDATE message_history SET status = :status WHERE messageId IN (:messageIds)")
    void updateStatusForIds(int status, String[] messageIds);

    /** Marks the local message of the room edited now (UTC, as the server writes editDate). */
    @Query("UPDATE message_history SET editDate = strftime('%Y-%m-%dT%H:%M:%fZ', 'now') WHERE localMessageId = :localMessageId AND roomId = :roomId")
    void updateRoomMessageState(String localMessageId, String roomId);

    @Query("UPDATE chat_list SET sentDate = :sentDate WHERE roomId = :roomId AND messageId = :messageId")
    void updateMessageRoomStatus(String roomId, String messageId, String sentDate);

    @Query("SELECT * FROM message_history WHERE roomId = :roomId ORDER BY sentDate DESC")
    PagingSource<Integer, MessageHistory> getMessagePagingSource(String roomId);

    @Query("SELECT * FROM message_history WHERE roomId = :roomId AND sentDate >= :date AND messageId IN (:ids) ORDER BY sentDate")
    Flowable<List<MessageHistory>> getMessageHistoryByIds(String roomId, String date, String[] ids);

    @Query("DELETE FROM message_history")
    void deleteAllMessages();

    @Query("SELECT * FROM message_history WHERE roomId = :roomId AND sentDate >= :date ORDER BY sentDate")
    Flowable<List<MessageHistory>> getMessageHistory(String roomId, String date);

    @Query("SELECT * FROM message_history WHERE roomId = :roomId AND sentDate >= :date ORDER BY sentDate")
    Flowable<List<MessageHistory>> observeMessageHistory(String roomId, String date);

    @Query("SELECT * FROM message_history WHERE roomId = :roomId AND sentDate >= :date AND type IN (:types) ORDER BY sentDate")
    Flowable<List<MessageHistory>> observeMessageHistoryWithTypes(String roomId, String date, String[] types);

    @Query("SELECT * FROM message_history WHERE messageId = :messageId")
    MessageHistory getLastMessage(String messageId);

    /** The sent date of the room's latest message. */
    @Query("SELECT sentDate FROM message_history WHERE roomId = :roomId ORDER BY sentDate DESC LIMIT 1")
    Single<String> getLastMessageId(String roomId);

    @Query("SELECT * FROM chat_list WHERE localMessageId = :localMessageId")
    Single<Message> loadMessage(String localMessageId);

    @Query("SELECT * FROM message_history WHERE messageId = :messageId")
    Single<MessageHistory> findMessageHistory(String messageId);

    @Query("SELECT * FROM chat_list WHERE roomId = :roomId")
    Single<Message> findMessage(String roomId);

    @Query("SELECT COUNT(*) FROM chat_list WHERE roomId = :roomId")
    Single<Integer> countMessages(String roomId);

    @Query("SELECT COUNT(*) FROM message_history WHERE roomId = :roomId AND messageId = :messageId")
    int getMessageCount(String roomId, String messageId);

    /** A read room has no unread messages left in the chat list. */
    @Query("UPDATE chat_list SET unreadCount = 0 WHERE roomId = :roomId AND :read")
    void setMessagesRead(String roomId, boolean read);

    @Query("UPDATE message_history SET messageId = :messageId, message = :text, status = :status WHERE localMessageId = :localMessageId")
    void updateMessageText(int status, String messageId, String text, String localMessageId);

    @Query("UPDATE message_history SET status = :status WHERE localMessageId = :localMessageId")
    void updateMessageStatus(int status, String localMessageId);

    @Query("DELETE FROM message_history WHERE roomId = :roomId")
    void deleteMessagesForRoom(String roomId);

    @Query("DELETE FROM message_history WHERE roomId = :roomId AND messageId = :messageId")
    int deleteMessages(String roomId, String messageId);

    @Query("DELETE FROM message_history WHERE localId IN (:localIds)")
    void deleteMessagesByIds(Long[] localIds);

    /** The chat list row of a room after an own message: its text, sender and the user's picture. */
    @Query("UPDATE chat_list SET message = :message, senderName = :senderName, userId = :userId, roomImage = :image, userType = :userType WHERE roomId = :roomId")
    void updateMessageDetails(String roomId, String message, String senderName, int userId, String image, String userType);

    /** The room's messages, oldest first; the chat window picks resends and receipts from them. */
    @Query("SELECT * FROM message_history WHERE roomId = :roomId ORDER BY sentDate")
    List<MessageHistory> getRoomMessages(String roomId);

    /** Drops the history from before the given date (when the user was added to the group). */
    @Query("DELETE FROM message_history WHERE roomId = :roomId AND sentDate < :addedOn")
    int deleteMessagesBefore(String roomId, String addedOn);
}
