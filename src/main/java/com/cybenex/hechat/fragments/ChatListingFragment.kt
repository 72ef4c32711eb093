package com.cybenex.hechat.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.chat.ChatListViewModel
import adapters.SearchedMessagesChatListingAdapter
import app.chat.markdown.ChatListingAdapter
import app.helpers.IdRes
import app.helpers.LayoutIds
import app.helpers.StringIds
import app.search.SearchUsersAdapter
import app.socket.SocketManager
import chat.ui.BaseChatFragment
import chatlist.ChatListManager
import com.cybenex.R
import com.cybenex.base.model.UserData
import com.cybenex.hechat.new_models.Message
import com.cybenex.hechat.new_models.MessageHistory
import com.cybenex.users.activities.UserListActivity
import com.cybenex.util.Utilities
import connectivity.ConnectivityHelper
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import ui.SearchChatListingUserFragment
import ui.SearchMessagesFragment

/**
 * The chat list tab: the paged list of chat rooms (newest first), pull to refresh, a button
 * that starts a new chat by picking users, and a search for people to chat with and for messages.
 */
class ChatListingFragment : BaseChatFragment<ChatListViewModel>(), SearchView.OnQueryTextListener,
    SearchUsersAdapter.SearchUserCallback, SearchedMessagesChatListingAdapter.Listener {

    private var swipeRefresh: SwipeRefreshLayout? = null
    private lateinit var chatListRecycler: RecyclerView
    private lateinit var extendedFab: ExtendedFloatingActionButton
    private val chatListAdapter = ChatListingAdapter()
    private var refreshing = false
    private var currentUser: Message? = null
    private var scrollPosition = 0
    private var position = 0
    private var searchUsers: SearchChatListingUserFragment? = null
    private var searchMessages: SearchMessagesFragment? = null

    override fun getLayoutId(): Int = LayoutIds.fragment_chat_listing

    override fun getViewModelClass(): Class<ChatListViewModel> = ChatListViewModel::class.java

    override fun readArguments(args: Bundle?) {
        position = args?.getInt(ARG_POSITION) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        readArguments(arguments)
        swipeRefresh = rootView.findViewById(IdRes.swipeRefreshLayout)
        chatListRecycler = rootView.findViewById(IdRes.rvChatList)
        extendedFab = rootView.findViewById(IdRes.extended_fab)

        val manager = LinearLayoutManager(requireContext())
        chatListRecycler.layoutManager = manager
        chatListRecycler.adapter = chatListAdapter
        chatListRecycler.addOnScrollListener(ChatListingFragmentScrollListener(manager, this))
        swipeRefresh?.setOnRefreshListener { refreshList() }
        extendedFab.setOnClickListener { startNewChat() }
        rootView.findViewById<SearchView>(R.id.svChatSearch).apply {
            queryHint = getString(StringIds.search)
            setOnQueryTextListener(this@ChatListingFragment)
        }
        observeViewModel()
        return view
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getChatListFlow().collect(ChatListingFragmentChatListCollector(this@ChatListingFragment))
        }
        // The list reloads whenever the chat list store changes: Room's paging source ignores the
        // changes made before its first page is back on the main thread (rows stored right then stayed unseen).
        viewModel.getLiveChatList().observe(viewLifecycleOwner, ChatListingFragmentObserverAdapter { chatListAdapter.refresh() })
        viewModel.errorLiveData.observe(viewLifecycleOwner,
            ChatListingFragmentObserverAdapter { (it as? Throwable)?.let { e -> handleError(this, e) } })
        viewModel.getActiveUsers().observe(viewLifecycleOwner, ChatListingFragmentObserverAdapter { users ->
            // Rows whose user is in the online list get their online flag updated in place.
            @Suppress("UNCHECKED_CAST")
            val activeUsers = users as? List<com.cybenex.hechat.models.ActiveUser> ?: return@ChatListingFragmentObserverAdapter
            chatListAdapter.snapshot().forEachIndexed { index, message ->
                val activeUser = message?.let { activeUsers.firstOrNull(ChatListingFragmentActiveUserMatcher(it)) }
                if (message != null && activeUser != null && activeUser.status != message.activeStatus) {
                    message.activeStatus = activeUser.status
                    chatListAdapter.notifyItemChanged(index)
                }
            }
        })
        viewModel.getRoomUserNamesLive().observe(viewLifecycleOwner, ChatListingFragmentObserverAdapter { names ->
            // Rows of the rooms someone types in show who; the others go back to their last message.
            val typing = names as? Map<*, *> ?: return@ChatListingFragmentObserverAdapter
            chatListAdapter.snapshot().forEachIndexed { index, message ->
                if (message != null) chatListAdapter.notifyItemChanged(index, Bundle().apply {
                    putString("IS_TYPING", typing[message.roomId]?.let { it.toString() + getString(StringIds.is_typing) } ?: "")
                })
            }
        })
        viewModel.getRooms().observe(viewLifecycleOwner, ChatListingFragmentObserverAdapter {
            // The room asked for the picked user has arrived: the chat opens on it.
            val user = currentUser ?: return@ChatListingFragmentObserverAdapter
            currentUser = null
            val rooms = it as? List<*> ?: return@ChatListingFragmentObserverAdapter
            (rooms.firstOrNull() as? com.cybenex.hechat.new_models.Room)?.let { room -> user.roomId = room.id }
            ChatListingFragmentMessageObserver(this).onSuccess(user)
        })
    }

    private fun startNewChat() {
        val args = Bundle()
        args.putString("extra_action", UserListActivity.ListMode.PICK.name)
        args.putString("extra_from", ChatListingFragment::class.java.simpleName)
        UserListActivity.launchFromBundle(requireActivity(), args)
    }

    override fun onQueryTextSubmit(query: String?): Boolean = false

    /** Typed text searches the people to chat with and the messages (each screen checks its length); none shows the list again. */
    override fun onQueryTextChange(newText: String?): Boolean {
        val query = newText.orEmpty()
        if (searchUsers == null && query.isNotEmpty()) {
            searchUsers = SearchChatListingUserFragment.newInstance(this)
            searchMessages = SearchMessagesFragment.newInstance(this)
            childFragmentManager.beginTransaction().add(R.id.flSearchUsers, searchUsers!!)
                .add(R.id.flSearchMessages, searchMessages!!).commitNow()
        }
        rootView.findViewById<View>(R.id.llChatSearch).visibility = if (query.isEmpty()) View.GONE else View.VISIBLE
        swipeRefresh?.visibility = if (query.isEmpty()) View.VISIBLE else View.GONE
        searchUsers?.onSearchTextChanged(query)
        searchMessages?.onSearchQueryChanged(query)
        return true
    }

    /** A person found: their 1:1 room is asked for (get-room), and the chat opens on it (getRooms above). */
    override fun onSearchUserClicked(user: UserData) {
        val chat = Message()
        chat.userId = user.id
        chat.firstName = user.firstName
        chat.lastName = user.lastName
        chat.roomType = "individual"
        currentUser = chat
        viewModel.requestRoom(buildUserJsonFor(this, chat))
    }

    /** A message found: the chat of its room opens. */
    override fun onSearchedMessageClicked(message: MessageHistory) {
        val row = chatListAdapter.snapshot().firstOrNull { it?.roomId == message.roomId } ?: Message().apply {
            roomId = message.roomId
            roomType = message.roomType
            roomName = message.roomName
        }
        ChatListingFragmentMessageObserver(this).onSuccess(row)
    }

    /** Asks the chat socket for the rooms again; the list reloads once the answer is stored (observeViewModel). */
    fun refreshList() {
        refreshing = false
        try {
            ChatListManager.getInstance().loadChatList(requireContext(), 0)
        } catch (e: Exception) {
            Utilities.Log(e)
        }
    }

    /** Joins the chat socket again after the connection came back, then reloads the list. */
    fun reconnect() {
        try {
            if (!SocketManager.getSocket().connected()) {
                SocketManager.getSocket().connect()
            }
            hideConnectionViews()
            refreshList()
        } catch (e: Exception) {
            Utilities.Log(e)
        }
    }

    override fun onResume() {
        super.onResume()
        // The online dots of the 1:1 rooms are asked for again each time the list shows, and the
        // rooms (first loaded here; their unread counts change while a chat is read).
        viewModel.requestOnlineUsers(chatListAdapter.snapshot().filterNotNull()
            .filter { it.roomType != "group" }.map { it.userId })
        refreshList()
        ConnectivityHelper.getInstance(requireActivity().application).setListener(this)
    }

    override fun onConnected() {
        hideConnectionViews()
        refreshList()
    }

    override fun onDisconnected() {
        updateConnectionState()
    }

    fun getScrollPosition(): Int = scrollPosition

    fun isAtTop(): Boolean =
        (chatListRecycler.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() <= 0

    override fun scrollToTop() {
        viewLifecycleOwner.lifecycleScope.launch {
            with(ChatListingFragmentScrollToTop(this@ChatListingFragment)) { invoke() }
        }
    }

    companion object {
        private const val ARG_POSITION = "extra_position"

        @JvmStatic
        fun newInstance(): ChatListingFragment = newInstance(0)

        @JvmStatic
        fun newInstance(position: Int): ChatListingFragment {
            val fragment = ChatListingFragment()
            val args = Bundle()
            args.putInt(ARG_POSITION, position)
            fragment.arguments = args
            return fragment
        }

        fun setRefreshing(fragment: ChatListingFragment, refreshing: Boolean) {
            fragment.refreshing = refreshing
        }

        fun getRefreshing(fragment: ChatListingFragment): Boolean = fragment.refreshing

        fun getSwipeRefresh(fragment: ChatListingFragment): SwipeRefreshLayout? = fragment.swipeRefresh

        fun getChatListAdapter(fragment: ChatListingFragment): ChatListingAdapter = fragment.chatListAdapter

        fun getViewModel(fragment: ChatListingFragment): ChatListViewModel = fragment.viewModel

        fun getCurrentUser(fragment: ChatListingFragment): Message? = fragment.currentUser

        fun getChatListRecycler(fragment: ChatListingFragment): RecyclerView = fragment.chatListRecycler

        fun getExtendedFab(fragment: ChatListingFragment): ExtendedFloatingActionButton = fragment.extendedFab

        /** The new-chat button shrinks to its icon while the list is dragged. */
        fun animateFabFor(fragment: ChatListingFragment, fab: ExtendedFloatingActionButton, dragging: Boolean) {
            if (dragging) fab.shrink() else fab.extend()
        }

        /** Payload of "get-room" for a 1:1 chat: the other user's id. */
        fun buildUserJsonFor(fragment: ChatListingFragment, message: Message): JSONObject {
            val json = JSONObject()
            json.put("userId", JSONArray().put(message.userId))
            return json
        }

        /** Payload of "get-group-info" for a group chat: its room id. */
        fun buildRoomJsonFor(fragment: ChatListingFragment, message: Message): JSONObject {
            val json = JSONObject()
            json.put("roomId", message.roomId)
            return json
        }

        fun handleError(fragment: ChatListingFragment, e: Throwable) {
            swipeOff(fragment)
            fragment.handleException(e)
        }

        private fun swipeOff(fragment: ChatListingFragment) {
            fragment.swipeRefresh?.isRefreshing = false
        }

        /** Loading past the saved position: the spinner shows while the list pages in. */
        fun startLoadingFor(fragment: ChatListingFragment) {
            fragment.scrollPosition =
                (fragment.chatListRecycler.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            fragment.swipeRefresh?.isRefreshing = true
        }

        fun stopLoadingFor(fragment: ChatListingFragment) {
            swipeOff(fragment)
        }
    }
}
