/*
 * Lets the user tick rooms from the current chat list and sends a shared item to each ticked room.
 * The item arrives as JSON, written by start and read back in onCreate. Ticked rooms are kept in a
 * set on the companion object, so the set is shared by every instance and outlives a recreated
 * activity. A fresh launch empties the set. Pressing send posts the item to every room in the set
 * and then closes the screen.
 */
package com.cybenex.hechat.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.chat.ChatListViewModel
import app.upload.JsonConverter
import com.cybenex.R
import com.cybenex.hechat.new_models.InternalShare
import com.cybenex.hechat.new_models.Message

/**
 * Shares an item (content, post, profile...) into chats: the rooms of the chat list are ticked, and
 * each ticked room gets the item as a message.
 */
class InternalShareActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_internal_share)
        val viewModel = ViewModelProvider(this)[ChatListViewModel::class.java]
        val share = JsonConverter.getInstance().fromJson(intent.getStringExtra(EXTRA_SHARE), InternalShare::class.java)
        val rooms = viewModel.getCurrentChatList(this)
        // Only a fresh launch resets the selection. After recreation the companion set keeps the
        // earlier ticks.
        if (savedInstanceState == null) selectedMessages = HashSet()
        val list = findViewById<ListView>(R.id.lvShareRooms)!!
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        // Group rooms are labelled by their room name. Other rooms are labelled by the other
        // person's first and last name.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice,
            rooms.map { if (it.getRoomType() == "group") it.getRoomName() else "${it.getFirstName()} ${it.getLastName()}" })
        // The check state has already toggled when this runs. An unticked row is removed by room
        // id, not by object equality.
        list.setOnItemClickListener { _, _, position, _ ->
            if (list.isItemChecked(position)) selectedMessages.add(rooms[position]) else selectedMessages.removeAll { it.getRoomId() == rooms[position].getRoomId() }
        }
        findViewById<Button>(R.id.btnShareSend)!!.setOnClickListener {
            // Each selected room gets its own send, in the set's iteration order.
            for (message in selectedMessages) viewModel.sendInternalShare(share, message)
            finish()
        }
    }

    companion object {
        private const val EXTRA_SHARE = "extra_internal_share"
        private var selectedMessages = HashSet<Message>()

        fun getSelectedMessages(): HashSet<Message> = selectedMessages

        /**
         * Replaces the whole selection with the given set.
         */
        fun setSelectedItems(items: HashSet<Message>) {
            selectedMessages = items
        }

        fun start(context: Context, share: InternalShare) {
            context.startActivity(Intent(context, InternalShareActivity::class.java)
                .putExtra(EXTRA_SHARE, JsonConverter.getInstance().toJson(share)))
        }
    }
}
