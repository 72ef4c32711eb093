package com.cybenex.hechat.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.base.TypingConfig
import app.helpers.IdRes
import app.helpers.LayoutIds
import app.helpers.StringIds
import chat.ChatActionListener
import com.cybenex.customview.UserProfileImageView
import com.cybenex.hechat.new_models.Message
import com.cybenex.util.Utilities

/**
 * One row of the chat list: the room's picture and name, its last message (or who is typing),
 * the time, the unread count and the online dot. A tap opens the chat through the hosting
 * screen's ChatActionListener.
 */
class ChatListingUserView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val profileImage: UserProfileImageView
    private val tvName: TextView
    private val tvMessage: TextView
    private val tvTime: TextView
    private val tvUnread: TextView
    private val vOnline: View
    private var message: Message? = null

    init {
        LayoutInflater.from(context).inflate(LayoutIds.layout_chat_listing_user, this, true)
        profileImage = findViewById(IdRes.ivChatUserImage)
        tvName = findViewById(IdRes.tvChatUserName)
        tvMessage = findViewById(IdRes.tvChatLastMessage)
        tvTime = findViewById(IdRes.tvChatTime)
        tvUnread = findViewById(IdRes.tvChatUnreadCount)
        vOnline = findViewById(IdRes.vChatOnline)
        setOnClickListener {
            message?.let { (context as? ChatActionListener)?.openChatMessage(it) }
        }
    }

    fun setChatUserView(message: Message) {
        this.message = message
        val name = if (!TextUtils.isEmpty(message.roomName)) message.roomName
        else Utilities.getUserName(message.firstName, message.lastName)
        tvName.text = name
        profileImage.setUserImage(name, message.roomImage)
        tvUnread.text = message.unreadCount.toString()
        tvUnread.visibility = if (message.unreadCount > 0) View.VISIBLE else View.GONE
        tvTime.text = if (TextUtils.isEmpty(message.sentDate)) "" else Utilities.getSentDateInDetail(message.sentDate)
    }

    fun bindMessage(message: Message) {
        tvMessage.text = if (message.isDeleted) context.getString(StringIds.chat_msg_delete_text) else message.message
    }

    fun setOnlineStatus(message: Message) {
        vOnline.visibility = if (message.isOnline) View.VISIBLE else View.GONE
    }

    /**
     * Shows who is typing in place of the last message; an empty text, or no new typing event
     * within TypingConfig.typingClearDelay, restores the message.
     */
    fun setPostDelay(typingText: String) {
        removeCallbacks(restoreMessage)
        if (TextUtils.isEmpty(typingText)) {
            restoreMessage.run()
        } else {
            tvMessage.text = typingText
            postDelayed(restoreMessage, TypingConfig.typingClearDelay)
        }
    }

    private val restoreMessage = Runnable { message?.let { bindMessage(it) } }

    fun setBackground(color: Int) {
        setBackgroundColor(color)
    }

    fun onRecycled() {
        message = null
    }
}
