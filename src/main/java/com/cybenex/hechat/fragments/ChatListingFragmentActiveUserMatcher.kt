package com.cybenex.hechat.fragments

import com.cybenex.hechat.models.ActiveUser
import com.cybenex.hechat.new_models.Message

// Matches the active user entry that belongs to the given message
class ChatListingFragmentActiveUserMatcher(val message: Message) : (ActiveUser) -> Boolean {
    /**
     * Both roomId and userId must match; two nulls compare equal under ==.
     */
    override fun invoke(activeUser: ActiveUser): Boolean =
        message.roomId == activeUser.roomId && message.userId == activeUser.userId
}
