package adapters

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat3.ChatRoom
import com.cybenex.hechat.new_models.MessageHistory

/**
 * The messages a chat search found, one row each: the room (or sender) and the trimmed text with
 * the searched term in bold. A tap hands the message to the listener (the hosting screen).
 */
class SearchedMessagesChatListingAdapter(
    private val context: Context,
    private val messages: List<MessageHistory>,
    private val rooms: List<ChatRoom>,
    private val listener: Listener
) : RecyclerView.Adapter<SearchedMessagesChatListingAdapter.RowHolder>() {

    interface Listener {
        fun onSearchedMessageClicked(message: MessageHistory)
    }

    private var query = ""

    /** The term shown in bold in the rows. */
    fun filter(query: String) {
        this.query = query
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL
        val pad = (8 * context.resources.displayMetrics.density).toInt()
        row.setPadding(pad, pad, pad, pad)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val title = TextView(context)
        title.setTypeface(title.typeface, Typeface.BOLD)
        row.addView(title)
        row.addView(TextView(context))
        return RowHolder(row)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val message = messages[position]
        val room = rooms.firstOrNull { it.roomId == message.roomId }
        holder.title.text = when {
            !room?.roomName.isNullOrEmpty() -> room!!.roomName
            !message.roomName.isNullOrEmpty() -> message.roomName
            else -> message.senderName ?: ""
        }
        val text = if (message.type == "text") message.message ?: "" else message.attachment?.caption ?: ""
        val shown = SpannableString(text)
        val at = if (query.isEmpty()) -1 else text.indexOf(query, 0, true)
        if (at >= 0) shown.setSpan(StyleSpan(Typeface.BOLD), at, at + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.text.text = shown
        holder.itemView.setOnClickListener { listener.onSearchedMessageClicked(message) }
    }

    override fun getItemCount(): Int = messages.size

    class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = (itemView as ViewGroup).getChildAt(0) as TextView
        val text: TextView = (itemView as ViewGroup).getChildAt(1) as TextView
    }
}
