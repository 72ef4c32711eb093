/*
 * Callback for loaded, cleared, synced and failed MessageHistory events; every method declares
 * throws Exception, so callers must catch or propagate it.
 */
package quarotia;

import com.cybenex.hechat.new_models.MessageHistory;

public interface MessageHistoryObserver
{
     void onHistoryLoaded(MessageHistory messageHistory) throws Exception;
     void onHistoryCleared(MessageHistory messageHistory) throws Exception;
     void onHistorySynced(MessageHistory messageHistory) throws Exception;
     void onHistoryFailed(MessageHistory messageHistory) throws Exception;
}
