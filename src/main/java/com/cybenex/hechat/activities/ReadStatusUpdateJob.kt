/*
 * After a 100 ms pause, moves the read-status marker in the chat adapter by scanning its loaded
 * items with peek. The first pass finds the item whose id matches the adapter's
 * readStatusMessageId and posts a "remove_message-read-status" change payload for its position.
 * The second pass finds the first own message with status 1, marks it read in the adapter and
 * posts a "message-read-status" payload. Both adapter updates are posted to the UI thread through
 * runOnUiThread.
 */
package com.cybenex.hechat.activities

import adapter.MarkdownChatAdapter
import com.cybenex.hechat.new_models.MessageHistory
import kotlinx.coroutines.delay

internal class ReadStatusUpdateJob(private val activity: ChatNewActivity) {

    companion object {
        private fun notifyRemovedAt(activity: ChatNewActivity, i: Int) {
            ChatNewActivity.getChatAdapter(activity).notifyItemChanged(i, "remove_message-read-status")
        }

        private fun markMessageReadAt(activity: ChatNewActivity, history: MessageHistory, i : Int) {
            ChatNewActivity.getChatAdapter(activity).markMessageRead(history.messageId)
            ChatNewActivity.getChatAdapter(activity).notifyItemChanged(i, "message-read-status")
        }
    }

    // Clears the previous read marker, then shows it on the first own message with status 1
    suspend fun execute() {
        delay(100)
        val adapter: MarkdownChatAdapter = ChatNewActivity.getChatAdapter(activity)
        val messageId : CharSequence = adapter.readStatusMessageId
        if (messageId.length > 0) {
            for (i in 0 until adapter.snapshot().size) {
                // Scanning stops at the first null slot, so items past it are never checked.
                if (adapter.peek(i) == null) break
                val history = adapter.peek(i)
                if (history != null && history.messageId == messageId) {
                    activity.runOnUiThread {
                        notifyRemovedAt(activity, i)
                    }
                    break
                }
            }
        }
        for (i in 0 until adapter.snapshot().size) {
            if (adapter.peek(i) == null) break
            val history = adapter.peek(i)
            if (history != null && history.isFromCurrentUser && history.status == 1) {
                activity.runOnUiThread {
                    markMessageReadAt(activity, history, i)
                }
                break
            }
        }
    }
}
