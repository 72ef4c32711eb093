/*
 * Shows the participants passed in the "extra_user_list" extra and narrows them to those whose
 * name contains the typed text, ignoring case. onCreate reads the list and wires the adapter and
 * search field. Every text change calls filter, which rebuilds shown from participants and
 * notifies the adapter. A tapped row is looked up in shown, which is the filtered list, and its
 * user-details screen opens.
 */
package com.cybenex.hechat.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.ParticipantAdapter
import app.listeners.PositionCallback
import com.cybenex.R
import com.cybenex.base.model.UserData
import com.cybenex.dashboard.activities.AppContentActivity

/**
 * Searches the participants of a group by name (the list GroupDetailsActivity hands over in
 * "extra_user_list"); a tapped participant opens their profile.
 */
class GroupParticipantSearchActivity : AppCompatActivity(), PositionCallback {

    /**
     * The filtered subset on screen; row positions from the adapter index into this list, not into
     * participants.
     */
    private val shown = ArrayList<UserData>()
    private var participants: ArrayList<UserData> = ArrayList()
    private lateinit var adapter: ParticipantAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_participant_search)
        // A missing extra leaves an empty list, so the screen stays empty whatever is typed.
        participants = intent.getParcelableArrayListExtra<UserData>("extra_user_list") ?: ArrayList()
        adapter = ParticipantAdapter(shown, Int.MAX_VALUE)
        adapter.setPositionCallback(this)
        val list = findViewById<RecyclerView>(R.id.rvSearchParticipants)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<EditText>(R.id.etSearchParticipant)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                filter(s?.toString().orEmpty())
            }
        })
        // An empty term matches every name, so all participants show before anything is typed.
        filter("")
    }

    private fun filter(term: String) {
        shown.clear()
        // The term is trimmed, so " an " matches both "Ann" and "Dan". A null name counts as empty
        // and matches only a blank term.
        shown.addAll(participants.filter { (it.name ?: "").contains(term.trim(), ignoreCase = true) })
        // The list is changed in place, so a full redraw is signalled rather than item-level
        // changes.
        adapter.notifyDataSetChanged()
    }

    override fun onPositionStart(position: Int) {}

    override fun onPositionEnd(position: Int) {
        val bundle = Bundle()
        // The position must be read from shown, because after filtering it no longer lines up with
        // participants.
        bundle.putInt("extra_user_id", shown[position].userId)
        bundle.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", false)
        // The profile is opened with its message button hidden, in a new task.
        AppContentActivity.launchWithFlags(this, Intent.FLAG_ACTIVITY_NEW_TASK, AppContentActivity.ScreenType.USER_DETAILS, bundle)
    }

    companion object {
        fun launch(context: Context, bundle: Bundle) {
            context.startActivity(Intent(context, GroupParticipantSearchActivity::class.java).putExtras(bundle))
        }
    }
}
