/*
 * Callback for MessageHistory start, stop and expiry; each method may throw any Exception to its
 * caller.
 */
package quarotia;

import com.cybenex.hechat.new_models.MessageHistory;

public interface MessageHistoryWatcher
{
    void onHistoryStarted(MessageHistory messageHistory) throws Exception;
    void onHistoryStopped(MessageHistory messageHistory) throws Exception;
    void onHistoryExpired(MessageHistory messageHistory) throws Exception;
}
