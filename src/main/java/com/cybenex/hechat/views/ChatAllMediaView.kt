/*
 * Shows a chat's media in one RecyclerView, held in a RelativeLayout that inflates its own layout
 * when built. The init block finds the list before any setter can run. Each setter swaps in a
 * fresh layout manager and a new ChatMediaAdapter, so the latest call decides both the arrangement
 * and which listener gets events. The document and plain lists stack vertically, while the media
 * grid flows items in rows.
 */
package com.cybenex.hechat.views

import adapters.ChatMediaAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.cybenex.hechat.new_models.ChatMediaData
import app.listeners.ChatMediaListener
import listeners.DocumentInteractionListener
import app.helpers.IdRes
import app.helpers.LayoutIds

class ChatAllMediaView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
): RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    lateinit var view: View
    lateinit var recyclerView: RecyclerView
    /**
     * Set only by the three setters, so reading it before one has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var chatMediaAdapter: ChatMediaAdapter

    init {
        inflateLayout(context)
    }
    fun inflateLayout(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With this view as the root, the layout is attached here and the root is returned, so
        // view points to this view itself.
        view = inflater.inflate(LayoutIds.layout_chat_media_view, this)
        recyclerView = view.findViewById(IdRes.recycler_view)
    }
    fun setDocumentMediaList(mediaList: ArrayList<ChatMediaData>, position: Int, documentInteractionListener: DocumentInteractionListener, type: String) {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        // Passes the document listener in the fourth slot and null for the media listener and
        // timestamp view.
        chatMediaAdapter = ChatMediaAdapter(context, mediaList, null, documentInteractionListener, position, type,  null)
        recyclerView.adapter = chatMediaAdapter
        chatMediaAdapter.notifyDataSetChanged()
    }

    fun setMediaList(mediaList: ArrayList<ChatMediaData>, position: Int, type: String) {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        // Same vertical list as the document case, but with no listener at all, so items get no
        // callback.
        chatMediaAdapter = ChatMediaAdapter(context, mediaList, null, null, position, type, null)
        recyclerView.adapter = chatMediaAdapter
        chatMediaAdapter.notifyDataSetChanged()
    }

    fun setDataForMedia(
        mediaList: ArrayList<ChatMediaData>,
        position: Int, chatMediaListener: ChatMediaListener,
        type: String,
        timestampView: TextView
    ) {
        // Items are laid out left to right and wrap onto new lines, giving a grid-like flow
        // instead of a single column.
        val layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW)
        recyclerView.layoutManager = layoutManager
        chatMediaAdapter = ChatMediaAdapter(context, mediaList, chatMediaListener, null, position, type, timestampView)
        // Attaching the adapter is queued on the view's message queue, so it runs on a later pass
        // after the new layout manager is set.
        recyclerView.post {
            recyclerView.adapter = chatMediaAdapter
            chatMediaAdapter.notifyDataSetChanged()
        }
    }
}
