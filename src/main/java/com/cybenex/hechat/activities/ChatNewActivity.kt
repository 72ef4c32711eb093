/*
 * Wires a ChatViewModel, built by this activity's own factory from the intent's extras, to a
 * reversed RecyclerView, a rich-text composer and the toolbar. Messages reach the list through
 * messagesFlow, while LiveData from the view model drives the typing line, the loading flag,
 * search hits, meeting links and errors. User actions flow back the other way: sending, editing,
 * deleting and picking media call view model methods, and stored media messages come back through
 * uploadFiles to be uploaded. Selection keeps the SelectionTracker and selectedMessages in step,
 * and the end of the action mode clears both. The companion's static helpers hand the activity's
 * private state to other classes.
 */
package com.cybenex.hechat.activities

import adapter.MarkdownChatAdapter
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.FileUploadListener
import app.chat.ChatViewModel
import app.chat2.ChatRepository2
import app.mediapicker.MediaPicker
import app.mediapicker.MediaPicker.MediaType
import app.upload.ApiService
import app.upload.ChatFileUploader
import app.helpers.IdRes
import app.helpers.LayoutIds
import app.upload.JsonConverter
import chat.GroupInfoViewModel
import chat.ui.BaseChatActivity
import com.cybenex.customview.AspectRatioImageViewWithFixedWidth
import com.cybenex.R
import com.cybenex.base.model.UserData
import com.cybenex.socialfeed.customview.views.RichEditText
import com.cybenex.socialfeed.customview.views.RichEditorChatView
import com.cybenex.socialfeed.models.Person
import com.cybenex.socialfeed.tokenization.QueryToken
import com.cybenex.hechat.new_models.GroupDetails
import com.cybenex.hechat.new_models.InternalShare
import com.cybenex.hemediapicker.album.DocFile
import com.cybenex.hemediapicker.attachment.AttachmentSelectionHandlerListActivity
import com.cybenex.room.AppDatabase
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import media.UploadType
import vf.SignedUrlRequest
import com.cybenex.hechat.new_models.Message
import com.cybenex.hechat.new_models.MessageHistory
import com.cybenex.util.Utilities
import connectivity.ConnectivityHelper
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import mention.MentionRenderer
import mention.SuggestionsResultListener
import mentions.QueryTokenReceiver
import suggestions.SuggestionsResult
import theme.ThemeUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * The chat window of one room: its messages (paged from the local store, newest at the bottom),
 * the composer that sends text, the "who is typing" line and the jump-to-bottom button. Opened
 * with the room's chat-list row in "extra_para_message". In a group, typing "@" and a name offers the
 * group's other members as mentions, and a tap on the title opens the group's details. Attach offers
 * the media chooser: gallery, recorder, audio and documents become messages of the room.
 */
class ChatNewActivity : BaseChatActivity<ChatViewModel>(), ConnectivityHelper.ConnectionListener, FileUploadListener, QueryTokenReceiver,
    MediaPicker.StorageAccessListener {

    lateinit var chatAdapter: MarkdownChatAdapter
    lateinit var mEdMessage: RichEditText
    /**
     * Tracks selected rows by MessageHistory.localId; the same tracker is handed to the adapter in
     * onCreate, so both sides see one selection.
     */
    lateinit var selectionTracker: SelectionTracker<Long>
    /**
     * Non-null exactly while the selection action mode is open; the row tap handler and
     * isSelectionAllowed both test it, and onDestroyActionMode sets it back to null.
     */
    var actionMode: ActionMode? = null
    private lateinit var rvMessages: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var rlScrollToBottom: RelativeLayout
    private lateinit var tvTyping: TextView
    /**
     * Turns true when the view model's refreshFlag reports true, and setDataLoaded can change it;
     * until then, inserts at the bottom start no DelayedInsertScrollJob.
     */
    private var dataLoaded = false
    /**
     * Mirrors the view model's loading LiveData through setLoadingState and is read back through
     * isLoading.
     */
    private var loading = false
    /**
     * Written only through the companion's setScrollIndex.
     */
    private var scrollIndex = 0
    /**
     * Keyed by the same localId as selectionTracker, kept in step with it by toggleSelection, and
     * cleared together with it when the action mode ends.
     */
    private val selectedMessages = LinkedHashMap<Long, MessageHistory>()
    /**
     * Set by the edit action; while it is non-null, the next send updates this message instead of
     * sending a new one.
     */
    private var editingMessage: MessageHistory? = null
    private var isGroup = false
    private lateinit var richEditor: RichEditorChatView
    private val suggestions = ArrayList<Person>()
    private var chatMediator: SuggestionsResult? = null
    private var chatTitle = ""
    /**
     * Starts empty, so until the group info arrives a group's mention query matches no one.
     */
    private var groupUsers: List<UserData> = emptyList()
    private var groupInfo: GroupDetails? = null
    private var partner: Person? = null
    /**
     * Created on first use by showRoomImage and then reused, so repeated image updates never add
     * more views to the toolbar.
     */
    private var roomImage: AspectRatioImageViewWithFixedWidth? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup runs inside one try: an exception is logged and every step after it is skipped.
        try {
            // A missing extra gives null: the title becomes empty, isGroup stays false, and no
            // partner is set.
            val message: Message? = intent.getParcelableExtra(EXTRA_MESSAGE)
            chatTitle = chatTitle(message)
            setToolbarTitle(chatTitle)
            // Compared without case, so "Group" or "GROUP" also counts, and a null roomType makes
            // no group.
            isGroup = message?.roomType.equals("group", true)
            chatAdapter = MarkdownChatAdapter(createMarkwon(this))
            rvMessages = findViewById(IdRes.rvChatMessages)
            richEditor = findViewById(IdRes.mEdMessage)
            richEditor.setHint(getString(R.string.new_message))
            richEditor.setQueryTokenReceiver(this)
            mEdMessage = richEditor.etComment
            rlScrollToBottom = findViewById(IdRes.rlScrollToBottom)
            tvTyping = findViewById(IdRes.tvChatTyping)
            // reverseLayout true puts adapter position 0 at the bottom, so the newest message is
            // position 0 and the scroll code below treats position 0 as the bottom.
            linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
            rvMessages.layoutManager = linearLayoutManager
            rvMessages.adapter = chatAdapter
            selectionTracker = SelectionTracker()
            chatAdapter.selectionTracker = selectionTracker
            chatAdapter.onMessageLongClick = { toggleSelection(it) }
            // A plain tap selects only while an action mode is open; otherwise it does nothing
            // here.
            chatAdapter.onMessageClick = { if (actionMode != null) toggleSelection(it) }
            rvMessages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The first visible position is the lowest one on screen, so any value above 0
                    // means the newest row is out of view; for example, position 5 as the first
                    // visible row shows the button.
                    rlScrollToBottom.visibility =
                        if (linearLayoutManager.findFirstVisibleItemPosition() > 0) View.VISIBLE else View.GONE
                }
            })
            rlScrollToBottom.setOnClickListener {
                rvMessages.scrollToPosition(0)
                rlScrollToBottom.visibility = View.GONE
            }
            findViewById<ImageView>(IdRes.ivSendMessage).setOnClickListener { sendTextMessage() }
            mEdMessage.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Only an edit made while isTyping is false starts the timer; edits made while
                    // it runs, or edits that empty the field, start nothing.
                    if (!TextUtils.isEmpty(s) && !viewModel.isTyping()) viewModel.startTypingTimer()
                }
            })
            chatAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    // A message arrived at the bottom: it is marked read a moment later.
                    if (positionStart == 0 && dataLoaded) {
                        // Skipped for inserts above the bottom, such as older pages, and for the
                        // first load before dataLoaded turns true.
                        lifecycleScope.launch { DelayedInsertScrollJob(this@ChatNewActivity).execute() }
                    }
                }
            })
            observeViewModel()
            // Hands this activity to the view model as the FileUploadListener whose uploadFiles
            // handles the upload of media messages.
            viewModel.addUploadingTasks(this)
            // In a group the message is non-null, because isGroup only turns true from its
            // roomType; a 1:1 room gets a partner only when the row carries a user id other than
            // 0.
            if (isGroup) joinGroup(message!!)
            else if (message != null && message.userId != 0) partner = Person(message.firstName, message.lastName, message.userId, message.roomImage)
        } catch (e: Exception) {
            Utilities.Log(e)
        }
    }

    override fun onResume() {
        super.onResume()
        ConnectivityHelper.getInstance(application).setListener(this)
        // Tells the connectivity helper which room is open and that the chat is in front; onPause
        // clears only the active flag and leaves the room id as it was.
        ConnectivityHelper.getInstance(application).setCurrentRoomId(viewModel.roomId)
        ConnectivityHelper.getInstance(application).setChatActive(true)
        // Each return to the window marks the room as read again.
        viewModel.markRoomAsRead(viewModel.roomId)
    }

    override fun onPause() {
        ConnectivityHelper.getInstance(application).setChatActive(false)
        super.onPause()
    }

    /** The group's members whose name starts with the typed query become the composer's suggestions (in a 1:1 room, the other user). */
    override fun onQueryTokenReceived(queryToken: QueryToken): List<String> {
        // Called once for each member in the group branch below.
        val matches = UserNameTokenFilter(queryToken)
        // A 1:1 room without a partner subscribes nothing and so offers no suggestions.
        if (!isGroup) partner?.let { Observable.just(it).subscribe(PersonSuggestionObserver(this, queryToken)) }
        else Observable.fromIterable(groupUsers).filter { matches(it) }.toList().subscribe(MentionSuggestionsObserver(this, queryToken))
        // Returns the chat title as the single entry; the suggestions themselves are delivered
        // separately by the subscribed observers.
        return listOf(chatTitle)
    }

    /**
     * A group room: its members (the mentions offered) come from the group's info, and a tap on the
     * toolbar's title opens the group's details, whose result renames the window and shows the new image.
     */
    private fun joinGroup(message: Message) {
        val group = ViewModelProvider(this)[GroupInfoViewModel::class.java]
        // Each update replaces groupInfo and the mention list; a value that is not GroupDetails
        // sets groupInfo to null and the member list to empty.
        group.groupDetails.observe(this, FunctionObserver { groupInfo = it as? GroupDetails; groupUsers = groupInfo?.users.orEmpty() })
        group.fetchGroupInfo(JSONObject().put("roomId", message.roomId))
        toolbar.setOnClickListener {
            // The request code travels as an extra because StartActivityForResult carries none of
            // its own; the result handler accepts only data that brings the same code back.
            groupDetails.launch(Intent(this, GroupDetailsActivity::class.java).putExtra(EXTRA_MESSAGE, message)
                .putExtra("activity_result_request_code", GROUP_DETAILS_REQUEST))
        }
        // A null or empty roomImage leaves the toolbar without an image.
        if (!TextUtils.isEmpty(message.roomImage)) showRoomImage(message.roomImage)
    }

    /**
     * Registered as a property initializer, before the activity starts, as
     * registerForActivityResult requires.
     */
    private val groupDetails = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        if (data != null && data.getIntExtra("activity_result_request_code", 0) == GROUP_DETAILS_REQUEST) {
            // A returned name replaces both the stored chatTitle, which mentions and getChatTitle
            // use, and the title shown in the toolbar.
            data.getStringExtra("GROUP_NAME")?.let { chatTitle = it; supportActionBar?.title = it }
            // An empty image string is ignored, so the current image stays.
            data.getStringExtra("GROUP_IMAGE")?.takeIf { it.isNotEmpty() }?.let { showRoomImage(it) }
        }
    }

    /** The room's image, beside the title in the toolbar. */
    private fun showRoomImage(url: String) {
        val image = roomImage ?: AspectRatioImageViewWithFixedWidth(this, null).also {
            // 40dp converted to pixels, e.g. 120 px at a density of 3.
            val size = (40 * resources.displayMetrics.density).toInt()
            toolbar.addView(it, Toolbar.LayoutParams(size, size))
            roomImage = it
        }
        loadImageInto(url, image)
    }

    private fun observeViewModel() {
        // Collected in lifecycleScope, so collection stops when the activity is destroyed.
        lifecycleScope.launch { viewModel.messagesFlow.collect(MessageListCollector(this@ChatNewActivity)) }
        viewModel.typingText.observe(this, FunctionObserver {
            val text = it as? String
            tvTyping.text = text
            // Hidden for null or empty text and shown otherwise.
            tvTyping.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        })
        viewModel.refreshFlag.observe(this, FunctionObserver {
            // Only a true value counts; null or false leaves dataLoaded as it was and starts no
            // jobs.
            if (it == true) {
                dataLoaded = true
                lifecycleScope.launch { ReadStatusUpdateJob(this@ChatNewActivity).execute() }
                lifecycleScope.launch { ScrollButtonCheckJob(this@ChatNewActivity).execute() }
            }
        })
        viewModel.loading.observe(this, FunctionObserver { setLoadingState(it == true) })
        viewModel.meetLink.observe(this, FunctionObserver { result ->
            (result as? com.cybenex.hechat.models.MeetLinkResult)?.link?.let { openGoogleMeet(it) }
        })
        viewModel.errorMessage.observe(this, FunctionObserver { (it as? Throwable)?.let { e -> Utilities.Log(e) } })
        viewModel.getSearchMessageLiveData().observe(this, FunctionObserver { showSearchHit(it as? List<*>) })
        viewModel.searchErrorMessage.observe(this, FunctionObserver {
            (it as? Throwable)?.let { e -> Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show() }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_chat_window, menu)
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), SearchMenuExpandListener())
        (menu.findItem(R.id.action_search).actionView as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Search runs on submit only; the query is trimmed here, and an empty one is
                // dropped in searchInRoom.
                searchInRoom(query.trim())
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean = false
        })
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_attach) {
            // the composer's text and mentions start the captions; a group's members can be mentioned in them
            MediaPicker.pickMediaWithOptions(this, arrayOf(MediaType.IMAGE_VIDEO, MediaType.RECORDER, MediaType.PICK_AUDIO, MediaType.DOCUMENTS),
                true, true, false, mEdMessage.text.toString(), ArrayList(mEdMessage.mentionedUsers), groupInfo, false, false,
                ThemeUtils.getThemeOverrides(this), object : MediaPicker.PickCallback<Any?> {
                    // a recorded clip is sent as an audio file
                    override fun onResult(type: MediaType, files: ArrayList<Any?>) =
                        viewModel.sendPickedMedia("", if (type == MediaType.RECORDER) MediaType.PICK_AUDIO else type, files, null)

                    override fun onError(error: String) {}
                })
            return true
        }
        // The link comes back through the meetLink LiveData, whose observer opens it with
        // openGoogleMeet.
        if (item.itemId == R.id.action_meet) {
            viewModel.requestMeetLink(viewModel.roomId)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** Documents (the chooser hands them here from Android 11 on) come from the system's picker, then the caption screen. */
    override fun onStorageAccess(isSelection: Boolean?, mediaType: MediaType?, isLegacy: Boolean) {
        // Caption text, mentions and group info are read from MediaPicker's static fields rather
        // than from this activity's composer.
        val picker = Intent(this, AttachmentSelectionHandlerListActivity::class.java)
        picker.putExtra("isChat", true)
        picker.putParcelableArrayListExtra("KEY_INPUT_CAPTION_MENTION_USER", MediaPicker.mentionedUsers)
        picker.putExtra("KEY_INPUT_CAPTION_TEXT", MediaPicker.pickerTitle)
        picker.putExtra("extra_group_info", MediaPicker.groupDetails)
        pickDocuments.launch(picker)
    }

    /** Picked documents (with their captions) become document messages of this room. */
    private val pickDocuments = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        // Only data carrying request code 101 is accepted; a missing list, an empty one or one of
        // another type sends nothing.
        if (data != null && data.getIntExtra("activity_result_request_code", 0) == 101) {
            @Suppress("UNCHECKED_CAST")
            val docs = data.getSerializableExtra("attachment_doc_list") as? ArrayList<DocFile>
            if (!docs.isNullOrEmpty()) viewModel.sendPickedMedia("", MediaType.DOCUMENTS, docs, null)
        }
    }

    /**
     * Each stored media message's file goes to its own upload slot (POST getSignedUrl, then PUT);
     * once it is in, the message points at the uploaded file and is sent (resendMessage).
     */
    override fun uploadFiles(messages: ArrayList<MessageHistory>) {
        for (message in messages) {
            // Messages without an attachment file path are skipped.
            val path = message.attachment?.filePath ?: continue
            val request = SignedUrlRequest()
            request.setFileNames(listOf(File(path).name))
            request.setType(UploadType.CHAT.value)
            request.setCategory(message.type)
            // One request per message, holding a single file name, so the first entry of the
            // answer is that file's slot.
            ApiService.getInstance().getSignedUrlList(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ answer ->
                    val url = answer.data[0].signedUrl
                    val uploader = ChatFileUploader()
                    uploader.setMessageHistory(message)
                    uploader.uploadFiles(UploadType.CHAT, UploadType.CHAT.value, "", null, arrayListOf(path), arrayListOf(url),
                        object : ChatFileUploader.UploadCallback {
                            override fun onSuccess(message2: String) {
                                message.attachment.url = url
                                message.attachment.setUploading(false)
                                message.attachment.setUploaded(true)
                                message.message = "app:///?" + message.type + "=" + url
                                // Stored before the resend, so the local record already holds the
                                // uploaded URL and the uploaded flag.
                                AppDatabase.getInstance(application).messageHistoryDao().upsertMessageHistory(message)
                                // Posted with runOnUiThread, which runs it at once when the
                                // callback is already on the main thread.
                                runOnUiThread { viewModel.resendMessage(message) }
                            }

                            override fun onError(throwable: Throwable) {
                                ChatRepository2.getInstance().markMessageFailed(application, message.roomId, message.localMessageId)
                            }

                            override fun onProgress(progress: Int) {}
                        })
                }, { e ->
                    Utilities.Log(e)
                    // A failed slot request and a failed upload both mark the message failed by
                    // its room id and local id.
                    ChatRepository2.getInstance().markMessageFailed(application, message.roomId, message.localMessageId)
                })
        }
    }

    /** Searches this room's messages (every page); the list then scrolls to the newest hit. */
    private fun searchInRoom(query: String) {
        // An empty query, after the trim in the submit handler, starts no search.
        if (TextUtils.isEmpty(query)) return
        // The query, the earlier local results and the page number are reset before emitting, so
        // each search starts at page 0 with no earlier hits.
        viewModel.setSearchedQuery(query)
        viewModel.clearLocalSearchListData()
        viewModel.setPageNumber(0)
        viewModel.emitSearchMessage(query)
    }

    private fun showSearchHit(hits: List<*>?) {
        // Entries that are not MessageHistory, and those without a messageId, are dropped before
        // matching.
        val ids = hits.orEmpty().mapNotNull { (it as? MessageHistory)?.messageId }.toSet()
        // A hit that is not in the adapter's current snapshot gives -1, and the list does not
        // move.
        val position = chatAdapter.snapshot().indexOfFirst { it != null && it.messageId in ids }
        if (position >= 0) rvMessages.scrollToPosition(position)
    }

    private fun sendTextMessage() {
        // Trimmed, so input of only whitespace sends nothing.
        val text = mEdMessage.text.toString().trim()
        if (TextUtils.isEmpty(text)) return
        val edited = editingMessage
        // An edit consumes editingMessage first, so a second send without choosing edit again
        // sends a new message.
        if (edited != null) {
            editingMessage = null
            viewModel.updateMessage(text, text, edited, null, ArrayList(mEdMessage.mentionedUsers))
            // the edit changed the shown row's own message, which the list's diff cannot see
            chatAdapter.notifyDataSetChanged()
            mEdMessage.setText("")
            return
        }
        viewModel.sendMessage("text", text, null, text, null, ArrayList(mEdMessage.mentionedUsers))
        mEdMessage.setText("")
        // Only a new message scrolls the list; an edit leaves the position alone.
        lifecycleScope.launch { ScrollToBottomJob(this@ChatNewActivity).execute() }
    }

    /** A long press selects a message (a tap too, once some are selected); the action bar offers copy, edit and delete. */
    private fun toggleSelection(history: MessageHistory) {
        if (selectionTracker.isSelected(history.localId)) {
            selectionTracker.deselect(history.localId)
            selectedMessages.remove(history.localId)
        } else {
            selectionTracker.select(history.localId)
            selectedMessages[history.localId] = history
        }
        chatAdapter.notifyDataSetChanged()
        // The last deselection closes the action mode, the first selection opens it, and any later
        // change reruns onPrepareActionMode through invalidate.
        if (!selectionTracker.hasSelection()) actionMode?.finish()
        else if (actionMode == null) actionMode = startSupportActionMode(selectionCallback)
        else actionMode?.invalidate()
    }

    private val selectionCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_chat_message, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Only own messages can be deleted for everyone; only a single own text message can be edited.
            val messages = selectedMessages.values
            // A single message from someone else, or a deleted one, makes own false; two own texts
            // and one incoming message, for example, hide delete.
            val own = messages.all { it.isFromCurrentUser && !it.isDeleted }
            mode.title = messages.size.toString()
            menu.findItem(R.id.action_delete).isVisible = own
            menu.findItem(R.id.action_edit).isVisible = own && messages.size == 1 && messages.first().type == "text"
            // Copy, unlike delete, also works on others' messages: one text that is not deleted
            // anywhere in the selection is enough.
            menu.findItem(R.id.action_copy).isVisible = messages.any { it.type == "text" && !it.isDeleted }
            // Who read it: for one own message of a group that the server has
            menu.findItem(R.id.action_info).isVisible = own && messages.size == 1 && isGroup && !TextUtils.isEmpty(messages.first().messageId)
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            // Copied to a list first, because mode.finish below clears selectedMessages through
            // onDestroyActionMode.
            val messages = ArrayList(selectedMessages.values)
            when (item.itemId) {
                R.id.action_copy -> {
                    // Handed over as a HashSet, which keeps no selection order.
                    val text = ChatMessageTextExtractor()(HashSet(messages))
                    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("chat", text))
                    Toast.makeText(this@ChatNewActivity, R.string.copied, Toast.LENGTH_SHORT).show()
                }
                R.id.action_edit -> {
                    editingMessage = messages[0]
                    // The text sits in an ObjectRef holder that MessageObserver receives, so the
                    // observer works on that same holder.
                    val text = Ref.ObjectRef<String>()
                    text.element = messages[0].message ?: ""
                    // An error in the stream is replaced by MarkdownErrorMessageProvider's value
                    // before the observer sees it.
                    io.reactivex.rxjava3.core.Observable.just(text.element)
                        .onErrorReturn(MarkdownErrorMessageProvider())
                        .subscribe(MessageObserver(MentionRenderer(), this@ChatNewActivity, text, messages[0]))
                }
                R.id.action_info -> MessageInfoActivity.launch(this@ChatNewActivity, messages[0].messageId)
                // Delete asks first, yet mode.finish still runs at once; the copied list keeps the
                // messages for the dialog's button.
                R.id.action_delete -> {
                    AlertDialog.Builder(this@ChatNewActivity)
                        .setMessage(R.string.delete_messages_confirmation)
                        .setPositiveButton(R.string.delete) { _, _ -> deleteMessages(messages) }
                        .setNegativeButton(R.string.cancel, null)
                        .show()
                }
                else -> return false
            }
            mode.finish()
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Runs however the mode ends, whether through an action, back or the last deselection,
            // and clears both selection stores before redrawing.
            actionMode = null
            selectionTracker.clearSelection()
            selectedMessages.clear()
            chatAdapter.notifyDataSetChanged()
            lifecycleScope.launch { ActionModeDestroyJob(this@ChatNewActivity).execute() }
        }
    }

    /** Sent messages are deleted for everyone by their server id; ones not sent yet only here. */
    private fun deleteMessages(messages: List<MessageHistory>) {
        val serverIds = JSONArray()
        val localIds = ArrayList<Long>()
        for (m in messages) {
            // A message without a server messageId goes to localIds instead, so one sent and one
            // unsent message give one id in each list.
            if (!TextUtils.isEmpty(m.messageId)) serverIds.put(m.messageId) else localIds.add(m.localId)
        }
        viewModel.deleteMessagesByIds(serverIds, localIds)
    }

    /** Opens a video meeting link of the chat in the browser or the meeting app. */
    fun openGoogleMeet(link: String) {
        try {
            // When no app can handle the link, the ActivityNotFoundException is caught and logged.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: Exception) {
            Utilities.Log(e)
        }
    }

    fun isLoading(): Boolean = loading

    override fun getLayoutResId(): Int = LayoutIds.activity_chat_new

    override fun getViewModelClass(): Class<ChatViewModel> = ChatViewModel::class.java

    /**
     * The view model gets the intent's extras, or an empty Bundle when there are none, so it reads
     * its arguments from the launch intent.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ChatViewModel(application, intent.extras ?: Bundle()) as T
    }

    override fun setLoadingState(isLoading: Boolean) {
        loading = isLoading
    }

    override fun shouldShowToast(): Boolean = false

    override fun onRetry() {
        viewModel.subscribeRoom()
    }

    override fun onPermissionGranted(requestCode: Int) {}

    override fun onConnected() {
        refreshData()
        viewModel.subscribeRoom()
        viewModel.resendUnsentMessages()
    }

    override fun onDisconnected() {
        reconnectData()
    }

    companion object {
        private const val EXTRA_MESSAGE = "extra_para_message"
        private const val EXTRA_SHARE = "extra_internal_share"
        /**
         * Sent as an extra with the group details intent and required in its result.
         */
        private const val GROUP_DETAILS_REQUEST = 301

        private fun intentFor(context: Context, message: Message, share: InternalShare?): Intent {
            val intent = Intent(context, ChatNewActivity::class.java)
            intent.putExtra(EXTRA_MESSAGE, message)
            // The share travels as a JSON string rather than as a Parcelable.
            if (share != null) intent.putExtra(EXTRA_SHARE, JsonConverter.getInstance().toJson(share))
            return intent
        }

        /** Opens the chat of a chat-list row (or of a user's 1:1 room). */
        fun start(context: Context, message: Message, share: InternalShare?) {
            context.startActivity(intentFor(context, message, share))
        }

        /** Opens the chat from outside the chat list (a notification or a link): one window per app. */
        fun open(context: Context, message: Message, share: InternalShare?) {
            // With FLAG_ACTIVITY_CLEAR_TOP, if this activity is already in the task, the
            // activities above it are closed instead of another window stacking on top.
            context.startActivity(intentFor(context, message, share).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }

        @JvmStatic
        fun startChatWithShare(context: Context, message: Message, share: InternalShare?) {
            start(context, message, share)
        }

        private fun chatTitle(message: Message?): String {
            if (message == null) return ""
            // Falls back in order through room name, user name and sender name, then first and
            // last name; a row with only a sender name shows that name.
            return if (!TextUtils.isEmpty(message.roomName)) message.roomName
            else if (!TextUtils.isEmpty(message.userName)) message.userName
            else if (!TextUtils.isEmpty(message.senderName)) message.senderName
            else Utilities.getUserName(message.firstName, message.lastName)
        }

        /**
         * These static accessors take the activity as a parameter and reach its private fields
         * directly, so callers share the activity's live objects.
         */
        @JvmStatic
        fun getChatAdapter(activity: ChatNewActivity): MarkdownChatAdapter = activity.chatAdapter

        /**
         * Lets other classes reset dataLoaded; false stops the job after a bottom insert until
         * refreshFlag reports true again.
         */
        @JvmStatic
        fun setDataLoaded(activity: ChatNewActivity, loaded: Boolean) {
            activity.dataLoaded = loaded
        }

        /** Loads the room again after the window settled: read marks and pending messages. */
        @JvmStatic
        fun runSecondaryLoad(activity: ChatNewActivity) {
            activity.viewModel.checkLastMessageRead()
            activity.viewModel.syncMessageStatus()
            activity.viewModel.postLoaded(true)
        }

        @JvmStatic
        fun runInitialLoad(activity: ChatNewActivity) {
            activity.viewModel.initRoom()
        }

        /** Message selection (copy, delete) is possible only once the window has its data. */
        @JvmStatic
        fun isSelectionAllowed(activity: ChatNewActivity): Boolean = activity.actionMode != null

        @JvmStatic
        fun getRlScrollToBottom(activity: ChatNewActivity): View = activity.rlScrollToBottom

        @JvmStatic
        fun setScrollIndex(activity: ChatNewActivity, index: Int) {
            activity.scrollIndex = index
        }

        @JvmStatic
        fun getSuggestions(activity: ChatNewActivity): ArrayList<Person> = activity.suggestions

        @JvmStatic
        fun setChatMediator(activity: ChatNewActivity, mediator: SuggestionsResult) {
            activity.chatMediator = mediator
        }

        @JvmStatic
        fun getChatMediator(activity: ChatNewActivity): SuggestionsResult? = activity.chatMediator

        /** The composer's editor, which shows the suggestions. */
        @JvmStatic
        fun getListener(activity: ChatNewActivity): SuggestionsResultListener = activity.richEditor

        @JvmStatic
        fun getChatTitle(activity: ChatNewActivity): String = activity.chatTitle

        @JvmStatic
        fun getLinearLayoutManager(activity: ChatNewActivity): LinearLayoutManager = activity.linearLayoutManager
    }
}
