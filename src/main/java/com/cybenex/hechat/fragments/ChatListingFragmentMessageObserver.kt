package com.cybenex.hechat.fragments

import com.cybenex.hechat.activities.ChatNewActivity
import com.cybenex.hechat.new_models.Message
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

// Opens the chat for the received message; on failure requests the room or group details again.
class ChatListingFragmentMessageObserver (val fragment: ChatListingFragment) : SingleObserver<Message> {

    override fun onSubscribe(d: Disposable) { /* nothing to do on subscribe */ }

    /**
     * getActivity() must be non-null here, or the !! throws.
     */
    override fun onSuccess(message: Message) {
        ChatNewActivity.startChatWithShare(
            fragment.activity!!,
            message,
            null
        )
    }

    /**
     * A set roomId selects requestRoom, otherwise requestGroupInfo. Any exception here, including
     * a null current user, falls back to handleError with the original error e.
     */
    override fun onError(e: Throwable) {
        try {
            val user = ChatListingFragment.getCurrentUser(fragment)!!
            if (user.roomId != null) {
                ChatListingFragment.getViewModel(fragment).requestRoom(
                    ChatListingFragment.buildUserJsonFor(fragment, ChatListingFragment.getCurrentUser(fragment)!!)
                )
            } else {
                ChatListingFragment.getViewModel(fragment).requestGroupInfo(
                    ChatListingFragment.buildRoomJsonFor(fragment, ChatListingFragment.getCurrentUser(fragment)!!)
                )
            }

        } catch (ex: Exception) {
            ChatListingFragment.handleError(fragment, e)
        }
    }
}
