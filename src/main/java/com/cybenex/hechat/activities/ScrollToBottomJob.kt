/*
 * After 300 ms, records half the first visible position as the scroll index, refreshes the whole
 * chat adapter, then clicks the scroll-to-bottom view.
 */
package com.cybenex.hechat.activities

import kotlinx.coroutines.delay

internal class ScrollToBottomJob(private val activity: ChatNewActivity) {
    suspend fun execute() {
        delay(300)
        // Integer half of findFirstVisibleItemPosition's result: 41 gives scroll index 20.
        ChatNewActivity.setScrollIndex(activity, ChatNewActivity.getLinearLayoutManager(activity).findFirstVisibleItemPosition() / 2)
        ChatNewActivity.getChatAdapter(activity).notifyDataSetChanged()
        ChatNewActivity.getRlScrollToBottom(activity).performClick()
    }
}
