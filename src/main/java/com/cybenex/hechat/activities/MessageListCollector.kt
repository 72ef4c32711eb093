/*
 * Receives each paging snapshot of message history from a flow and passes it to the chat
 * activity's adapter. During an active selection it only refreshes the adapter's own list;
 * otherwise it also submits the snapshot to the paging adapter.
 */
package com.cybenex.hechat.activities

import androidx.paging.PagingData
import com.cybenex.base.BaseActivity
import com.cybenex.hechat.new_models.MessageHistory
import com.cybenex.util.Utilities
import kotlinx.coroutines.flow.FlowCollector

class MessageListCollector(private val chatNewActivity: ChatNewActivity) :
    FlowCollector<PagingData<MessageHistory>> {

    override suspend fun emit(pagingData: PagingData<MessageHistory>) {
        chatNewActivity.apply {
            try {
                // While items are selected, only the list is updated without resubmitting the paging data
                if (actionMode != null&&selectionTracker.selection!=null&&selectionTracker.selection.size()>0) {
                    chatAdapter.updateList(pagingData)
                } else {
                    // Outside a selection, the snapshot is submitted with the activity lifecycle
                    // and then also given to updateList. Any exception is logged rather than
                    // rethrown.
                    chatAdapter.submitData(lifecycle, pagingData)
                    chatAdapter.updateList(pagingData)
                    Utilities.e("Paging3", "observeMessageList:${chatAdapter.itemCount}")
                }
            } catch (e: Exception) {
                Utilities.e("observeMessageListException", e.message)
            }
        }
        BaseActivity.logErrorMessage("***********************MESSAGES LOADED***********************")

    }
}
