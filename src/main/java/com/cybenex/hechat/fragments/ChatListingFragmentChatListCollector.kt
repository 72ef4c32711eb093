package com.cybenex.hechat.fragments

import androidx.paging.PagingData
import androidx.paging.filter
import com.cybenex.hechat.new_models.Message
import com.cybenex.util.Utilities
import kotlinx.coroutines.flow.FlowCollector
import app.upload.LoadingState2

// Collects the chat list pages, drops hidden messages and submits the rest to the adapter
class ChatListingFragmentChatListCollector (val fragment: ChatListingFragment) :
    FlowCollector<PagingData<Message>?> {

    /**
     * A null page is ignored, leaving adapter and loading state unchanged.
     */
    override suspend fun emit(value: PagingData<Message>?) {
        emitMessages(value)

    }

    private suspend fun emitMessages(messages: PagingData<Message>?) {
        messages?.let {
            Utilities.d("Paging3", "observeChatList")
            // Setting this flag lets onReachedTop re-enable swipe-refresh.
            ChatListingFragment.setRefreshing(fragment, true)
            ChatListingFragment.getSwipeRefresh(fragment)?.takeIf { it.isRefreshing }?.let {
                it.isRefreshing = false
            }

            // Filtering is lazy and per item, so hidden messages never reach the adapter.
            val filtered = messages.filter { message ->
                !message.isHidden
            }



            // Submitted on the view's lifecycle, so submitData returns at once instead of when the
            // next refresh ends this generation, and the lines below run for this page.
            ChatListingFragment.getChatListAdapter(fragment).submitData(fragment.viewLifecycleOwner.lifecycle, filtered)
            ChatListingFragment.getViewModel(fragment).getStatus().postValue(
                LoadingState2.LOADING_COMPLETED
            )
            ChatListingFragment.getViewModel(fragment).setListingVisible(false)


        }
    }


}
