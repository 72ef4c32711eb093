package com.cybenex.hechat.fragments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Scrolls the chat list back to the first item after a short delay
class ChatListingFragmentScrollToTop(val fragment: ChatListingFragment) {
    suspend operator fun  CoroutineScope.invoke() {
        // The scroll waits 50 ms and is dropped if the scope is cancelled first.
        delay(50L)
        ChatListingFragment.getChatListRecycler(fragment).scrollToPosition(0)
    }
}
