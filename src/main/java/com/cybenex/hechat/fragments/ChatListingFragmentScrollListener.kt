/*
 * Drives the chat list's swipe-refresh control, extended floating button and loading state from
 * scroll events. Swipe-refresh is switched off on leaving the top and comes back on at the top
 * only while the fragment's refreshing flag is set.
 */
package com.cybenex.hechat.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import app.base.EndlessScrollListener

class ChatListingFragmentScrollListener(
    manager: LinearLayoutManager,
    val fragment: ChatListingFragment
) : EndlessScrollListener(manager) {
    public override fun onLoadMore() = Unit

    override fun onLeftTop() {
        // Unless it isRefreshing, leaving the top disables swipe-refresh and clears its spinner.
        ChatListingFragment.getSwipeRefresh(fragment)?.takeUnless { it.isRefreshing }?.let {
            it.isEnabled = false
            it.isRefreshing = false
            it.isActivated = false
        }
    }

    /**
     * The fragment's refreshing flag, not the control's own spinner, decides whether swipe-refresh
     * comes back on.
     */
    override fun onReachedTop() {
        ChatListingFragment.getSwipeRefresh(fragment)?.takeIf {
            ChatListingFragment.getRefreshing(fragment)
        }?.let { refreshState ->
            refreshState.isEnabled = true
            refreshState.isActivated = true
        }
    }

    /**
     * Reports no further pages, matching the empty onLoadMore above.
     */
    public override fun hasMore(): Boolean = false

    override fun onScrollIdle() {
       val fab= ChatListingFragment.getExtendedFab(fragment)
        ChatListingFragment.animateFabFor(fragment,fab,false)
        val chatListRecycler = ChatListingFragment.getChatListRecycler(fragment)

        val layoutManager = chatListRecycler.layoutManager as LinearLayoutManager
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()

        try {
            // Loading starts only when the first visible item lies past the fragment's saved
            // scroll position and the fragment is at the top; otherwise it stops.
            if (firstVisiblePosition > fragment.getScrollPosition() && fragment.isAtTop()) {

                ChatListingFragment.startLoadingFor(fragment)
            } else {
                ChatListingFragment.stopLoadingFor(fragment)
            }
        } catch (ex: Exception) {
            // failures while switching the loading state are ignored
        }

    }

    /**
     * Dragging passes true to the button animation, while going idle passes false.
     */
    override fun onScrollDragging() {
        val fab= ChatListingFragment.getExtendedFab(fragment)
        ChatListingFragment.animateFabFor(fragment,fab,true)

    }
}
