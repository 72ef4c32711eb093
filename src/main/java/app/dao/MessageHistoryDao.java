package app.dao;

import com.cybenex.hechat.new_models.Message;
import com.cybenex.hechat.new_models.MessageHistory;

import io.reactivex.Single;

import java.util.List;

import androidx.paging.PagingSource;
import io.reactivex.Flowable;

public interface MessageHistoryDao {
    void insertHistory(MessageHistory message);
    void updateMessageId(int localId, String serverId);

    void updateMessageStatusByLocalId(int localId, String status);


    void insertHistories(List<MessageHistory> messages);

    void insertMessage(Message message);

    void deleteMessageById(String roomId,String messageId);

    void updateMessageHistory(MessageHistory message);

    void deleteMessageHistory(MessageHistory message);

    void saveMessageHistory(MessageHistory message);


    void insertOrUpdateMessage(
            String id,
            String from,
            String text,
            boolean isIncomingMessage,
            int status
    );

    /**
     * Status is an int here and in insertOrUpdateMessage, but a String in updateMessageStatus,
     * updateMessageStatusByLocalId and updateRoomMessageState. Keep the two forms apart.
     */
    void updateStatusForIds(int status, String[] ids);

    void updateRoomMessageState(String roomId, String status);


    PagingSource<Integer, MessageHistory> getMessagePagingSource(String uid );


    Flowable<List<MessageHistory>> getMessageHistoryByIds(String uid , String roomId,  String[] ids);

    void deleteAllMessages();

    Flowable<List<MessageHistory>> getMessageHistory(String uid, String roomId);

    Flowable<List<MessageHistory>> observeMessageHistory(String uid, String roomId);

    Flowable<List<MessageHistory>> observeMessageHistoryWithTypes(String uid, String roomId,String [] types);


    MessageHistory getLastMessage(String uid);

    Single<String> getLastMessageId( String uid);

    Single<Message> loadMessage(String entityId);
    Single<MessageHistory> findMessageHistory(String uid);

    Single<Message> findMessage(String uid);

    Single<Integer> countMessages(String uid);

    int countUnreadMessages(String uid, String roomId);

    void setMessagesRead(String uid, boolean read);

    void updateMessageText(int id, String text, String type, String status);
    void updateMessageStatus(String id, String status,String delivery_status);

    void deleteMessagesForRoom(String roomId);
    void deleteMessagesForUser(String uid);
    int deleteMessages(String roomId, String userId);

    /**
     * Local ids are Long here but int in updateMessageId, updateMessageStatusByLocalId and
     * updateMessageText.
     */
    void deleteMessagesByIds(Long[] localIds);

    /**
     * emojiFilename is an int, unlike the other detail fields, which are all Strings.
     */
    void updateMessageDetails(String id, String status, String body, String messageType, String emojiId, int emojiFilename);




}
