/*
 * Callback for added, updated and removed MessageHistory events; each may throw any Exception to
 * its caller.
 */
package quarotia;

import com.cybenex.hechat.new_models.MessageHistory;

public interface MessageHistoryHandler
{
    void onMessageAdded(MessageHistory messageHistory) throws Exception;
    void onMessageUpdated(MessageHistory messageHistory) throws Exception;
    void onMessageRemoved(MessageHistory messageHistory) throws Exception;
}
