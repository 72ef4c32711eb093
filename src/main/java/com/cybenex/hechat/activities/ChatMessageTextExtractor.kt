/*
 * Joins, with no separator, the message of each set entry whose type is "text"; the order follows
 * HashSet iteration.
 */
package com.cybenex.hechat.activities

import com.cybenex.hechat.new_models.MessageHistory

class ChatMessageTextExtractor : Function1<HashSet<MessageHistory>, String> {
    override fun invoke(messages: HashSet<MessageHistory>): String {
        val sb = StringBuilder()
        for (history in messages) {
            if (history.type == "text") {
                sb.append(history.message)
            }
        }
        return sb.toString()
    }
}
