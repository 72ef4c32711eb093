/*
 * Feeds paged Message rows into a RecyclerView and supports multi-selection through the AndroidX
 * selection library. The diff callback matches rows by room. For a same-room change that keeps the
 * text and image, it returns a Bundle payload that onBindViewHolder reads to redraw only part of
 * the row; other changes get a full bind. Selection uses the Message itself as its key:
 * ChatListingKeyProvider maps keys to positions through the adapter, ChatListingItemDetailsLookup
 * finds the row under a touch, and the tracker handed to setSelectionTracker decides which rows
 * are highlighted.
 */
package app.chat.markdown

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.helpers.ColorRes
import app.helpers.IdRes
import app.helpers.LayoutIds
import com.cybenex.hechat.new_models.Message
import com.cybenex.hechat.views.ChatListingUserView
import com.cybenex.util.Utilities
import java.util.Collections
import androidx.core.content.ContextCompat

class ChatListingAdapter : PagingDataAdapter<Message, ChatListingAdapter.ChatListingViewHolder>(
    ChatListingAdapter.Companion.selectionItemCallback
) {
    companion object {
        /**
         * Used by the paging differ. Rows match by roomId, and getChangePayload is consulted only
         * for matching rows whose contents differ.
         */
        private var selectionItemCallback: DiffUtil.ItemCallback<Message> = object : DiffUtil.ItemCallback<Message>() {
            public override fun getChangePayload(oldItem: Message, newItem: Message): Any? {

                // Same room, text and image. Example: isOnline flipping from false to true yields
                // the ARG_ONLINE_STATUS_CHANGED bundle, while any other difference caught by
                // equals yields NO_PROFILE_IMAGE_UPDATE_REQUIRED.
                if (oldItem.roomId == newItem.roomId && oldItem.message == newItem.message && oldItem.roomImage == newItem.roomImage) {
                    if (oldItem.isOnline != newItem.isOnline) {
                        val bundle = Bundle()
                        bundle.putString("ARG_ONLINE_STATUS_CHANGED", "ARG_ONLINE_STATUS_CHANGED")
                        return bundle
                    }
                    val bundle = Bundle()
                    bundle.putString(
                        "NO_PROFILE_IMAGE_UPDATE_REQUIRED",
                        "NO_PROFILE_IMAGE_UPDATE_REQUIRED"
                    )
                    return bundle
                }
                // Text or image changed, so the base callback gives null and the row gets a full
                // bind.
                return super.getChangePayload(oldItem, newItem)
            }

            override fun areItemsTheSame(
                oldItem: Message,
                newItem: Message
            ): Boolean {
                // A null roomId never matches, so such rows are replaced rather than updated.
                return (oldItem.roomId != null
                        && oldItem.roomId == newItem.roomId)
            }

            override fun areContentsTheSame(oldItem: Message, newItem: Message): Boolean {
                // Within one room, a new text or online status always counts as changed; otherwise
                // Message equality decides.
                if (oldItem.roomId == newItem.roomId) {
                    if (oldItem.message != newItem.message) {
                        return false
                    }
                    if (oldItem.isOnline != newItem.isOnline) {
                        return false
                    }
                }
                return oldItem == newItem
            }
        }
    }

    /**
     * Null until setSelectionTracker is called, and while null, rows draw no selection state.
     */
    private var selectionTracker: SelectionTracker<Message>? = null

    fun getSnapshotItem(position: Int): Message? {
        // getItem tells the paging presenter this position was accessed, which can trigger
        // loading. The returned value comes from the snapshot and is null for unloaded
        // placeholders.
        super.getItem(position)
        return snapshot()[position]
    }

    private fun indexOfItem(message: Message): Int {
        // Uses Message equality and gives -1 when absent, the same value as
        // RecyclerView.NO_POSITION.
        return snapshot().indexOf(message)

    }

    override fun onBindViewHolder(holder: ChatListingViewHolder, position: Int) {
        // An empty payload list sends the row down the full-bind path.
        onBindViewHolder(holder, position, Collections.emptyList())
    }

    override fun onBindViewHolder(
        holder: ChatListingViewHolder,
        position: Int,
        payloads: MutableList<Any?>
    ) {
        // Full bind. Exceptions in either path are logged and dropped so one bad row does not
        // abort binding.
        if (payloads.isEmpty()) {
            try {
                if (getItem(position) != null) {
                    run {
                        getItem(position)?.let {
                            holder.chatUserView.setChatUserView(
                                it
                            )
                            holder.chatUserView.bindMessage(it)
                            holder.chatUserView.setOnlineStatus(it)
                            selectionTracker?.let { tracker ->
                                holder.bindSelection(tracker.isSelected(it), position, it)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Utilities.Log(e)
            }
        } else {
            try {
                if (getItem(position) != null) {
                    // Only the first payload is read; any others queued for the same rebind are
                    // ignored.
                    if (payloads[0] is Bundle) {
                        val bundle = payloads[0] as Bundle
                        // The diff callback above never sets IS_TYPING, so this acts only when a
                        // bundle carrying it arrives.
                        if (bundle.getString("IS_TYPING") != null) {
                            val isTyping = bundle.getString("IS_TYPING")
                            if (isTyping != null) {
                                holder.chatUserView.setPostDelay(isTyping)
                            }
                        }
                        if (bundle.getString("NO_PROFILE_IMAGE_UPDATE_REQUIRED") != null && getItem(
                                position
                            ) != null
                        ) {
                            getItem(position)?.let {
                                holder.chatUserView.setChatUserView(
                                    it
                                )
                            }
                        }
                        if (bundle.getString("ARG_ONLINE_STATUS_CHANGED") != null && getItem(
                                position
                            ) != null
                        ) {
                            getItem(position)?.let { holder.chatUserView.setOnlineStatus(it) }
                            getItem(position)?.let {
                                holder.chatUserView.setChatUserView(
                                    it
                                )
                            }
                        }
                    }
                    // Selection is re-applied after every payload bind so the highlight matches
                    // the tracker.
                    if (selectionTracker != null) {
                        getItem(position)?.let { item ->
                            holder.bindSelection(
                                selectionTracker!!.isSelected(getItem(position)),
                                position,
                                item
                            )
                        }
                    }
                }
            } catch (ex: Exception) {
                Utilities.Log(ex)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatListingViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.row_chat_listing_user, parent, false)
        return ChatListingViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun getItemViewType(position: Int): Int {
        // Each position is its own view type, so a pooled holder is only reused for the same
        // position.
        return position
    }

    override fun onViewRecycled(holder: ChatListingViewHolder) {
        // A failure in onRecycled is logged so super still runs.
        try {
            holder.chatUserView.onRecycled()
        } catch (ex: Exception) {
            Utilities.Log(ex)
        }
        super.onViewRecycled(holder)
    }

    fun setSelectionTracker(selectionTracker: SelectionTracker<Message>) {
        this.selectionTracker = selectionTracker
    }

    inner class ChatListingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The layout must contain a ChatListingUserView with id rlChatUser, or this cast throws
         * when the holder is created.
         */
        val chatUserView = itemView.findViewById(IdRes.rlChatUser) as ChatListingUserView

        /**
         * Redraws the user view, then sets the highlight colour and the root view's activated
         * state from isActive.
         */
        fun bindSelection(isActive: Boolean, position: Int, message: Message) {
            chatUserView.setChatUserView(message)
            if (isActive) {
                chatUserView.setBackground(
                    ContextCompat.getColor(
                        itemView.context,
                        ColorRes.message_selection_bg
                    )
                )
                itemView.rootView.setActivated(isActive)
            } else {
                chatUserView.setBackground(
                    ContextCompat.getColor(
                        itemView.context,
                        android.R.color.transparent
                    )
                )
                itemView.rootView.setActivated(isActive)
            }
        }

        /**
         * Throws NullPointerException for an unloaded placeholder; ChatListingItemDetailsLookup
         * catches it and reports no item.
         */
        fun itemDetails(): ChatListingSelectionKey {
            return ChatListingSelectionKey(
                adapterPosition,
                getItem(adapterPosition)!!
            )
        }
    }

    /**
     * A false hotspot means a tap alone does not toggle selection, and a true drag region covers
     * the whole row.
     */
    class ChatListingSelectionKey(
        private val position: Int, private val selectionKey: Message
    ) :
        ItemDetailsLookup.ItemDetails<Message>() {
            override fun getPosition(): Int {
                return position
            }
            override fun inSelectionHotspot(e: MotionEvent): Boolean {
                return false
            }
            override fun inDragRegion(e: MotionEvent): Boolean {
                return true
            }
            override fun getSelectionKey(): Message {
                return selectionKey
            }
        }


    /**
     * SCOPE_MAPPED lets the tracker ask about any item, not only visible ones. getKey returns null
     * for placeholders and can trigger paging through getItem.
     */
    class ChatListingKeyProvider(private val chatListingAdapter: ChatListingAdapter) :
        ItemKeyProvider<Message>(SCOPE_MAPPED) {
        override fun getKey(position: Int): Message? {
            return chatListingAdapter.getItem(position)
        }
        override fun getPosition(key: Message): Int {
            return chatListingAdapter.indexOfItem(key)
        }
    }

    class ChatListingItemDetailsLookup(
        private val recyclerView: RecyclerView
    ) : ItemDetailsLookup<Message>() {

        /**
         * Null when no chat row is under the touch, when the holder has no adapter position, or
         * when its item is not loaded.
         */
        override fun getItemDetails(e: MotionEvent): ItemDetails<Message>? {
            recyclerView.findChildViewUnder(e.x, e.y)?.let { it ->
                val holder = recyclerView.getChildViewHolder(
                    it
                ) as? ChatListingViewHolder ?: return null
                if (holder.adapterPosition == RecyclerView.NO_POSITION) {
                    return null
                }
                return try {
                    holder.itemDetails()
                } catch (ex: NullPointerException) {
                    null
                }
            }
            return null
        }

    }
}
