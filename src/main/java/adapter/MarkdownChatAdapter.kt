package adapter

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.chat.markdown.MarkdownErrorHandler
import app.chat.markdown.MarkdownReadMoreObserver
import app.helpers.ColorRes
import app.helpers.IdRes
import app.helpers.LayoutIds
import app.helpers.StringIds
import com.bumptech.glide.Glide
import com.cybenex.hechat.ChatReadMoreLayout
import com.cybenex.hechat.new_models.MessageHistory
import com.cybenex.hemediapicker.audioplayer.AudioPlayer
import io.noties.markwon.Markwon
import io.reactivex.rxjava3.core.Observable
import markdown.MarkdownHelper

/**
 * The messages of a chat window, newest first (the list is laid out reversed). Text is rendered
 * as markdown, media as their file; own messages sit on the right, and the newest own message the
 * others have read carries the "read" marker.
 */
class MarkdownChatAdapter(private val markwon: Markwon) :
    PagingDataAdapter<MessageHistory, MarkdownChatAdapter.MessageViewHolder>(DIFF) {

    /** The last paging data the window received, resubmitted when a selection ends. */
    var pagedMessages: PagingData<MessageHistory>? = null
        private set

    /** Id of the message that shows the read marker; empty when none does. */
    var readStatusMessageId: String = ""
        private set

    /** Keys (local ids) of the selected messages, and what a tap or a long press on a message does. */
    var selectionTracker: SelectionTracker<Long>? = null
    var onMessageClick: ((MessageHistory) -> Unit)? = null
    var onMessageLongClick: ((MessageHistory) -> Unit)? = null

    fun updateList(pagingData: PagingData<MessageHistory>) {
        pagedMessages = pagingData
    }

    fun markMessageRead(messageId: String) {
        readStatusMessageId = messageId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
        MessageViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.row_chat_message, parent, false))

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        getItem(position)?.let { holder.bind(it) }
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = getItem(position)
        if (item == null) return
        // the last payload wins: a remove then a mark of the same row (the mark stays put) keeps the mark
        if (payloads.lastOrNull() == "remove_message-read-status") {
            readStatusMessageId = if (readStatusMessageId == item.messageId) "" else readStatusMessageId
            holder.bindReadStatus(item)
        } else if (payloads.contains("message-read-status")) {
            holder.bindReadStatus(item)
        } else {
            holder.bind(item)
        }
    }

    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val container: LinearLayout = itemView.findViewById(IdRes.llChatMessage)
        private val tvSender: TextView = itemView.findViewById(IdRes.tvChatSender)
        private val tvMessage: ChatReadMoreLayout = itemView.findViewById(IdRes.tvChatMessage)
        private val tvTime: TextView = itemView.findViewById(IdRes.tvChatMessageTime)
        private val tvReadStatus: TextView = itemView.findViewById(IdRes.tvChatReadStatus)
        private val ivMedia: ImageView = itemView.findViewById(IdRes.ivChatMedia)
        private val audioPlayer: AudioPlayer = itemView.findViewById(IdRes.apChatAudio)

        fun bind(history: MessageHistory) {
            val own = history.isFromCurrentUser
            container.gravity = if (own) Gravity.END else Gravity.START
            tvSender.visibility = if (own || history.senderName.isNullOrEmpty()) View.GONE else View.VISIBLE
            tvSender.text = history.senderName
            // the uploaded file, or the own file while it uploads
            val file = history.attachment?.url ?: history.attachment?.filePath
            val media = !history.isDeleted && history.type in MEDIA_TYPES
            ivMedia.visibility = if (media && history.type != "audio") View.VISIBLE else View.GONE
            audioPlayer.visibility = if (media && history.type == "audio") View.VISIBLE else View.GONE
            tvMessage.visibility = if (media && history.attachment?.caption.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (history.isDeleted) {
                tvMessage.setText(itemView.context.getString(StringIds.chat_msg_delete_text))
            } else if (history.type == "document") {
                // a document shows its file name and caption
                tvMessage.setText(listOfNotNull(history.attachment?.fileName ?: history.message, history.attachment?.caption).joinToString("\n"))
            } else if (media) {
                // an image, video or GIF shows its file (a video its first frame), audio a player; a caption below
                if (history.type == "audio") audioPlayer.setUrl(file) else Glide.with(ivMedia).load(file).into(ivMedia)
                tvMessage.setText(history.attachment?.caption.orEmpty())
            } else {
                // text past the read-more length folds; its label opens it in place
                Observable.just(history.message ?: "").onErrorReturn(MarkdownErrorHandler(markwon, tvMessage.readmoreTextView!!))
                    .subscribe(MarkdownReadMoreObserver(tvMessage, markwon, MarkdownHelper()))
            }
            tvTime.text = history.formattedTime
            bindReadStatus(history)
            val selected = selectionTracker?.isSelected(history.localId) == true
            itemView.isActivated = selected
            itemView.setBackgroundColor(if (selected) ContextCompat.getColor(itemView.context, ColorRes.message_selection_bg) else Color.TRANSPARENT)
            itemView.setOnClickListener { onMessageClick?.invoke(history) }
            itemView.setOnLongClickListener { onMessageLongClick?.invoke(history); onMessageLongClick != null }
            tvMessage.readmoreTextView?.setOnLongClickListener { itemView.performLongClick() }
        }

        fun bindReadStatus(history: MessageHistory) {
            tvReadStatus.visibility =
                if (readStatusMessageId.isNotEmpty() && history.messageId == readStatusMessageId) View.VISIBLE else View.GONE
        }
    }

    companion object {
        private val MEDIA_TYPES = setOf("image", "video", "giphy", "audio")

        private val DIFF = object : DiffUtil.ItemCallback<MessageHistory>() {
            override fun areItemsTheSame(oldItem: MessageHistory, newItem: MessageHistory): Boolean =
                oldItem.localId == newItem.localId

            override fun areContentsTheSame(oldItem: MessageHistory, newItem: MessageHistory): Boolean =
                oldItem.message == newItem.message && oldItem.status == newItem.status && oldItem.messageId == newItem.messageId &&
                        oldItem.isDeleted == newItem.isDeleted && oldItem.editDate == newItem.editDate
        }
    }
}
