/*
 * Backs the chat listing screen: it exposes the stored chat list from ChatRepository as a cached
 * paging Flow and as LiveData, and it sends socket requests (hide-chat-thread, group-info,
 * online-users, get-room) whose acknowledgements are parsed with Gson in companion handlers and
 * posted into MutableLiveData fields. Typing events from ChatRepository2, to which this view model
 * registers itself as the chat listener, update roomUserMap, and typingObserver republishes that
 * map through roomUserNamesLive. loadUsers pages users from ApiService and marks them selected
 * from the internal-share messages and from selectedUsers. sendInternalShare builds a
 * MessageHistory, stores it through ChatRepository2 and emits it. The init block must run first,
 * since it assigns the flows and the repository that later calls use.
 */
package app.chat

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.base.InteractionViewModel
import app.chat2.ChatRepository
import app.chat2.ChatRepository2
import app.errors.AppException
import app.errors.ConfigException
import app.errors.ErrorDisplayType
import app.errors.WrappedException
import app.helpers.StringIds
import app.listeners.SocketEventListener
import app.socket.SocketManager
import app.base.MessageStatus
import app.upload.ApiService
import app.upload.JsonConverter
import app.upload.LoadingState2
import disposables.DisposableRegistry
import com.github.nkzawa.socketio.client.Ack
import com.google.gson.GsonBuilder
import com.cybenex.base.BaseModel
import com.cybenex.base.model.UserData
import com.cybenex.hechat.activities.InternalShareActivity
import com.cybenex.hechat.models.ActiveUser
import com.cybenex.hechat.models.ActiveUserListResult
import com.cybenex.hechat.models.ChatListMessages
import com.cybenex.hechat.models.HideChatThread
import com.cybenex.hechat.models.HideChatThreadResult
import com.cybenex.hechat.models.SendMessageToMultipleResult
import com.cybenex.hechat.new_models.Attachment
import com.cybenex.hechat.new_models.GroupDetailResult
import com.cybenex.hechat.new_models.GroupDetails
import com.cybenex.hechat.new_models.InternalShare
import com.cybenex.hechat.new_models.Message
import com.cybenex.hechat.new_models.MessageHistory
import com.cybenex.hechat.new_models.Room
import com.cybenex.hechat.new_models.RoomResult
import com.cybenex.network.processapi.PostProcessingEnabler
import com.cybenex.preferences.NewPreferenceHelper
import com.cybenex.util.Utilities
import kotlinx.coroutines.flow.Flow
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Handed to ChatRepository2 as its chat listener in initChatWindowRepository; only onTypingStart,
 * onTypingEnd and onRefreshChatList among the listener callbacks do any work, and the rest have
 * empty bodies.
 */
class ChatListViewModel(application: Application) : InteractionViewModel(application)
    , SocketEventListener {

    /**
     * Assigned in init and wrapped with cachedIn(viewModelScope), so collectors that attach later
     * share the loaded pages instead of restarting the pager.
     */
    private var chatListFlow: Flow<PagingData<Message>>
    /**
     * Written by setListingVisible; onRefreshChatList deletes a room's stored messages only while
     * this is false.
     */
    private var listingVisible = false
    private val sendMessageResult = MutableLiveData<SendMessageToMultipleResult>()
    private val messageStatus = MutableLiveData<MessageStatus>()
    private val hideChatThreadResult = MutableLiveData<HideChatThread>()
    /**
     * Returns the inherited errorMutableLiveData, the same object that errorLiveData exposes.
     */
    fun getErrorMutable(): MutableLiveData<Throwable> {
        return errorMutableLiveData
    }
    /**
     * Stays false until a users response carrying permissions passes through mapUsersResponse.
     */
    private var canManage: Boolean = false
    private val activeUsers = MutableLiveData<List<ActiveUser>>()
    /**
     * Assigned by initChatWindowRepository, which init calls, so sendInternalShare can rely on it
     * being set.
     */
    private lateinit var chatWindowRepository: ChatRepository2
    private val chatListMessages = MutableLiveData<ChatListMessages>()
    private val userListLive = MutableLiveData<List<UserData>>()
    fun getUserList(): MutableLiveData<List<UserData>> {
        return userListLive
    }
    private val rooms = MutableLiveData<ArrayList<Room>>()
    private val groupDetails = MutableLiveData<GroupDetails>()
    private val roomNotFound = MutableLiveData<Boolean>()
    private val sendingEnabled = MutableLiveData<Boolean>()
    /**
     * A var, because loadTypingState swaps in the repository's LiveData; setTypingState writes to
     * whichever object is held at that moment, so references taken before the swap point to the
     * old object.
     */
    private var typingState = MutableLiveData<Boolean>()
    private val unreadCount = MutableLiveData<Int>()
    /**
     * Assigned in init from ChatRepository.observeMessages.
     */
    private var liveChatList: LiveData<List<Message>>
    private var refreshSignal = MediatorLiveData<Any>()
    private var chatListItems: List<ChatListMessages> = ArrayList()
    /**
     * Holds the selection across user pages; mapUsersResponse matches against it with contains, so
     * re-marking depends on UserData equality.
     */
    private var selectedUsers = ArrayList<UserData>()
    /**
     * Returns the field itself, so callers add to and remove from the view model's set directly.
     */
    fun getShareMessages(): HashSet<Message> {
        return shareMessages
    }

    private var shareMessages : HashSet<Message> = HashSet()
    fun getStatus(): MutableLiveData<LoadingState2> {
        return statusMutableLiveData
    }
    fun getRoomUserNamesLive(): MutableLiveData<HashMap<String, String>> {
        return roomUserNamesLive
    }
    fun getUnreadCount(): MutableLiveData<Int> {
        return unreadCount
    }

    /**
     * Emits only while the socket is connected; otherwise the connection-error toast is set
     * synchronously with setValue, so this must be called on the main thread.
     */
    fun hideChatThread(jsonObject: JSONObject, roomId: String) {
        try {
            Utilities.e("hide Chat Thread", jsonObject.toString())
            if (SocketManager.getSocket().connected()) {
                // The ack is handled by onHideChatThreadAck, which uses postValue so it can run
                // off the main thread.
                SocketManager.getSocket().emit("hide-chat-thread", jsonObject, Ack { onHideChatThreadAck(this@ChatListViewModel,it) })
            } else {
                errorMutableLiveData.value = AppException(
                    getApplication<Application>().resources
                        .getString(StringIds.HE_CONNECTION_ERROR_MESSAGE),
                    ErrorDisplayType.ERROR_TOAST
                )
            }
        } catch (e: Exception) {
            // A failure in emit or in resource lookup is only logged; no error is published to the
            // UI.
            logThrowable(e)
        }
    }

    fun isCanManage(): Boolean {
        return canManage
    }

    /**
     * The ack handlers take the view model as an argument and post into its private LiveData
     * fields.
     */
    companion object {


        /**
         * args[0] holds the JSON reply, which is parsed with a Gson built around
         * PostProcessingEnabler; success posts the data to hideChatThreadResult and failure posts
         * a generic toast error.
         */
        private fun onHideChatThreadAck(viewModel: ChatListViewModel, args: Array<Any>) {
            Utilities.e("Delete Group", args[0].toString())
            val response =
                GsonBuilder().registerTypeAdapterFactory(PostProcessingEnabler()).create()
                    .fromJson(args[0].toString(), HideChatThreadResult::class.java)

            if (response.isSuccess()) {
                viewModel.hideChatThreadResult.postValue(response.getData())
            } else {

                viewModel.errorMutableLiveData.postValue(AppException(
                    viewModel.getApplication<Application>().resources
                        .getString(StringIds.something_went_wrong),
                    ErrorDisplayType.ERROR_TOAST
                ))

            }
        }

        /**
         * Uses isSuccessful rather than isSuccess; on failure the error is shown as ERROR_VIEW,
         * not as a toast.
         */
        private fun onGroupInfoAck(viewModel: ChatListViewModel, args: Array<Any>) {
            Utilities.e("Group-Info", args[0].toString())
            val response =
                GsonBuilder().registerTypeAdapterFactory(PostProcessingEnabler()).create()
                    .fromJson(args[0].toString(), GroupDetailResult::class.java)

            if (response.isSuccessful()) {
                viewModel.groupDetails.postValue(response.getData())
            } else {

                viewModel.errorMutableLiveData.postValue(AppException(
                    viewModel.getApplication<Application>().resources
                        .getString(StringIds.something_went_wrong),
                    ErrorDisplayType.ERROR_VIEW
                ))

            }
        }

        /**
         * Only a successful reply is posted to activeUsers; a failed one is dropped without any
         * error.
         */
        private fun onOnlineUsersAck(viewModel: ChatListViewModel, args: Array<Any>) {
            //Socket OnlineUsers
            val response =
                GsonBuilder().registerTypeAdapterFactory(PostProcessingEnabler()).create()
                    .fromJson(args[0].toString(), ActiveUserListResult::class.java)

            if (response.isSuccess()) {
                viewModel.activeUsers.postValue(response.getData())
            }

        }

        /**
         * Receives the original request so the first room can carry the first userId sent; for
         * example, a request {"userId":[42]} sets userId 42 on rooms[0]. A missing "userId" array
         * throws, and the catch below then logs it before anything is posted.
         */
        private fun onRoomAck(
            jsonObject: JSONObject,
            viewModel: ChatListViewModel,
            args: Array<Any>
        ) {
            try {
                Utilities.e("Get Room", args[0].toString())
                val response =
                    GsonBuilder().registerTypeAdapterFactory(PostProcessingEnabler()).create()
                        .fromJson(args[0].toString(), RoomResult::class.java)

                if (response.isSuccessful()) {
                    Utilities.e("isAPISuccess", "isAPISuccess")
                    // Guards against a null or empty room list before indexing element 0.
                    if (response.getData() != null && !response.getData().isEmpty() && response.getData()[0] != null) {
                        response.getData()[0]
                            .setUserId(
                                jsonObject
                                    .getJSONArray("userId")
                                    .getInt(0)
                            )
                    }
                    viewModel.rooms.postValue(response.getData())

                } else if (!response.isValid()) {
                    // A reply that is neither successful nor valid posts false on roomNotFound;
                    // one that is unsuccessful but valid posts nothing.
                    viewModel.roomNotFound.postValue(false)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Utilities.Log(e)

            }

        }


        /**
         * Called from loadUsers' doOnComplete, which runs on the io thread, hence postValue.
         */
        private fun setLoadingCompleted(viewModel: ChatListViewModel) {
            viewModel.statusMutableLiveData.postValue(LoadingState2.LOADING_COMPLETED)
        }

        /**
         * A failed model throws ConfigException; in loadUsers, onErrorReturn turns that into
         * mapUsersError, which publishes it wrapped and yields an empty list.
         */
        private fun mapUsersResponse(
            viewModel: ChatListViewModel,
            model: BaseModel<*>
        ): List<UserData> {

            if (!model.isSuccess()) {
                throw ConfigException(
                    viewModel.getApplication<Application>().resources
                        .getString(StringIds.no_user_matched),
                    ErrorDisplayType.ERROR_VIEW
                )
            }

            // canManage only changes when permissions are present, so a response without
            // permissions keeps the previous value.
            if (model.getPermissions() != null) {
                viewModel.canManage = model.getPermissions().getCanManage()
            }
            // Mark users whose room is among the messages being shared
            if (InternalShareActivity.getSelectedMessages() != null && !InternalShareActivity.getSelectedMessages().isEmpty()) {
                // The roomId match ignores case, so a user whose roomId is "AB12" is marked for a
                // selected message with roomId "ab12"; every user is checked against every
                // selected message.
                for (i in 0 until (model.getData() as List<UserData>).size) {
                    for (messageIntent in InternalShareActivity.getSelectedMessages()) {
                        if ((model.getData() as List<UserData>)[i].getRoomId() != null &&
                            (model.getData() as List<UserData>)[i].getRoomId().equals(
                                messageIntent.getRoomId(),
                                true
                            )
                        ) {
                            (model.getData() as List<UserData>)[i].setSelected(true)
                        }
                    }
                }
            }
            // Keep earlier selections marked
            if (viewModel.selectedUsers != null && !viewModel.selectedUsers.isEmpty()) {
                // Re-marks users chosen on earlier pages, so selection survives reloading and
                // paging.
                for (i in (model.getData() as List<UserData>).indices) {
                    if (viewModel.selectedUsers.contains((model.getData() as List<UserData>)[i])) {
                        (model.getData() as List<UserData>)[i].setSelected(true)
                    }
                }
            }

            return model.getData() as List<UserData>
        }

        /**
         * Runs on the main thread because loadUsers applies observeOn before onErrorReturn, which
         * is why setValue is allowed; userListObserver ignores the returned empty list, so
         * userListLive keeps its previous list.
         */
        private fun mapUsersError(viewModel: ChatListViewModel, throwable: Throwable): List<UserData> {
            viewModel.errorMutableLiveData.value = (WrappedException(throwable, ErrorDisplayType.ERROR_TOAST))
            return ArrayList<UserData>()
        }
    }



    override fun onConnect() {

    }

    fun getActiveUsers(): MutableLiveData<List<ActiveUser>> {
        return activeUsers
    }
    override fun onDisconnect(vararg args: Any?) {

    }

    fun getMessageStatus(): MutableLiveData<MessageStatus> {
        return messageStatus
    }

    override fun onError(e: Throwable?) {

    }

    /**
     * Kotlin runs initializers in declaration order, so the non-null chatListFlow and liveChatList
     * must be assigned here. Setting sendingEnabled to false gives setSendingEnabled a non-null
     * value to read with !!.
     */
    init {
        val pagerFlow = ChatRepository.getInstance().pagedMessages(application)
        chatListFlow = pagerFlow.cachedIn(viewModelScope)
        liveChatList = ChatRepository.getInstance().observeMessages(application)
        initChatWindowRepository()
        sendingEnabled.value = (false)
    }

    override fun onReconnect(vararg args: Any?) {
    }

    /**
     * Returns the repository's unread-count Observable; subscribing and disposing is left to the
     * caller.
     */
    fun getChatListCount(): Observable<Int> {
        return ChatRepository.getInstance().countUnread(getApplication())
    }

    /**
     * A synchronous read of the stored messages; applyActiveUserNames edits this list and saves it
     * back.
     */
    fun getCurrentChatList(context: Context?): List<Message> {
        val chatMessages: List<Message> =
            ChatRepository.getInstance().getMessages(context)
        return chatMessages
    }

    override fun onReconnectAttempt(vararg args: Any?) {
    }

    /**
     * Alias of the inherited errorMutableLiveData, the same object getErrorMutable returns.
     */
    val errorLiveData: MutableLiveData<Throwable>
        get() = errorMutableLiveData

    override fun onClose() {}
    /**
     * Same connection check as hideChatThread; the reply reaches groupDetails through
     * onGroupInfoAck.
     */
    fun requestGroupInfo(jsonObject: JSONObject) {
        try {
            if (SocketManager.getSocket().connected()) {
                SocketManager.getSocket().emit("group-info", jsonObject, Ack { onGroupInfoAck(this@ChatListViewModel,it) })
            } else {
                errorMutableLiveData.value = AppException(
                    getApplication<Application>().resources
                        .getString(StringIds.HE_CONNECTION_ERROR_MESSAGE),
                    ErrorDisplayType.ERROR_TOAST
                )
            }
        } catch (e: Exception) {
            logThrowable(e)
        }
    }

    /**
     * The payload is expected as {"data":{"roomId":...}}; the map step runs on the main thread
     * because of subscribeOn(mainThread), so roomUserMap changes there.
     */
    override fun onTypingEnd(vararg args: Any?) {
        Utilities.e("onTyping ChatListing", args[0].toString())
        // Typing ended: the room's name is removed and the map republished.
        Observable.just(roomUserMap)
            .map {
                // For example, '{"data":{"roomId":"r1"}}' removes "r1" from roomUserMap, and the
                // map is then passed to typingObserver.
                val data = args[0].toString()
                try {
                    if (!TextUtils.isEmpty(data)) {
                        val jsonObject = JSONObject(data)
                        if (jsonObject.has("data")) {
                            val dataObject = jsonObject.getJSONObject("data")
                            if (dataObject.has("roomId")) {
                                if (dataObject.has("roomId")) {
                                    if (roomUserMap.containsKey(
                                            dataObject.getString(
                                                "roomId"
                                            )
                                        )
                                    ) {
                                        roomUserMap.remove(dataObject.getString("roomId"))
                                    }
                                   }
                            }
                        }
                    }
                    roomUserMap
                } catch (e: Exception) {
                    // On a parse error the lambda yields logThrowable's result instead of
                    // roomUserMap; typingObserver publishes only values that are HashMaps.
                    logThrowable(e)
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(typingObserver)
    }

    override fun onMessageDelivered(vararg args: Any?) {}
    fun getGroupDetails(): MutableLiveData<GroupDetails> {
        return groupDetails
    }

    override fun onMessageRead(vararg args: Any?) {

    }

    fun getHideChatThreadResult(): MutableLiveData<HideChatThread> {
        return hideChatThreadResult
    }

    /**
     * Removing before put moves the room to the end of the LinkedHashMap's insertion order,
     * because put on an existing key keeps its old position. For example, {r1:A, r2:B} with C
     * typing in r1 becomes {r2:B, r1:C}. A missing "userName" throws and is logged.
     */
    override fun onTypingStart(vararg args: Any?) {
        Utilities.e("onTyping ChatListing", args[0].toString())
        Observable.just(roomUserMap)
            .map {
                val data = args[0].toString()
                try {
                    if (!TextUtils.isEmpty(data)) {
                        val jsonObject = JSONObject(data)
                        if (jsonObject.has("data")) {
                            val dataObject = jsonObject.getJSONObject("data")
                            if (dataObject.has("roomId")) {
                                if (dataObject.has("roomId")) {
                                    if (roomUserMap.containsKey(
                                            dataObject.getString(
                                                "roomId"
                                            )
                                        )
                                    ) {
                                        roomUserMap.remove(dataObject.getString("roomId"))
                                    }
                                    roomUserMap.put(
                                        dataObject.getString("roomId"),
                                        dataObject.getString("userName")
                                    )
                                }
                            }
                        }
                    }
                    roomUserMap
                } catch (e: Exception) {
                    logThrowable(e)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(typingObserver)
    }

    /**
     * Replaces typingState with the repository's LiveData; !! throws if the repository returns
     * null.
     */
    fun loadTypingState(): MutableLiveData<Boolean> {
        typingState = ChatRepository.getInstance().getUnreadLiveData()!!
        return typingState
    }

    override fun onErrorMessage(e: Throwable?, errorMessage: String?) {}

    fun getLiveChatList(): LiveData<List<Message>> {
        return liveChatList
    }

    override fun onStatus(vararg args: Any?) {

    }

    /**
     * Returns the live list when it has entries, otherwise a new empty list, so adding to that
     * empty result does not change the selection.
     */
    @Throws(Exception::class)
    fun getSelectedUsers(): ArrayList<UserData> {
        return if (selectedUsers != null && !selectedUsers.isEmpty()) selectedUsers else ArrayList<UserData>()
    }

    override fun onSeen(vararg args: Any?) {
    }

    /**
     * Sends {"userIds":[...]} built by buildUserIdsJson; unlike hideChatThread, nothing is
     * reported while disconnected.
     */
    fun requestOnlineUsers(userIdList: List<Int>) {
        try {
            if (SocketManager.getSocket().connected()) {
                SocketManager.getSocket().emit("online-users",
                    buildUserIdsJson(userIdList), Ack { onOnlineUsersAck(this@ChatListViewModel,it) })
            }
        } catch (e: Exception) {
            logThrowable(e)
        }
    }

    override fun onUpdate(vararg args: Any?) {}
    override fun onDeleted(vararg args: Any?) {}
    fun getChatListFlow(): Flow<PagingData<Message>> {
        return chatListFlow
    }

    override fun onPing() {}
    fun getRoomNotFound(): MutableLiveData<Boolean> {
        return roomNotFound
    }

    override fun onNewMessage(vararg args: Any?) {
    }

    /**
     * Silent while disconnected; the request object is passed on to onRoomAck so the reply can
     * take its userId.
     */
    fun requestRoom(jsonObject: JSONObject) {
        try {
            Utilities.e("Get Room Request", jsonObject.toString())
            if (SocketManager.getSocket().connected()) {
                SocketManager.getSocket()
                    .emit("get-room", jsonObject, Ack { onRoomAck(jsonObject, this@ChatListViewModel, it) })
            }
        } catch (e: Exception) {
            logThrowable(e)
        }
    }

    /**
     * Expects {"data":{"type":..,"roomId":..}}, and a missing key throws and is logged. For
     * example, {"data":{"type":2,"roomId":"r9"}} deletes r9's stored entry only while the listing
     * is hidden; any other type, or a visible listing, does nothing.
     */
    override fun onRefreshChatList(vararg args: Any?) {
        Utilities.d("onRefreshChatList", "onRefreshChatList triggered listing")
        try {
            if (args[0] != null) {
                val data: String = args[0].toString()
                val jsonObject = JSONObject(data)
                val dataObject = jsonObject.getJSONObject("data")
                val type = dataObject.getInt("type")
                val roomId = dataObject.getString("roomId")

                // Type 2 drops the room from the stored chat list while the listing isn't shown
                if (type == 2
                    && !listingVisible
                ) {
                    ChatRepository.getInstance().deleteMessage(getApplication<Application>(), roomId)
                }
            }
        } catch (e: Exception) {
            logThrowable(e)
        }
    }

    fun getRooms(): MutableLiveData<ArrayList<Room>> {
        return rooms
    }
    fun getSendingEnabled(): MutableLiveData<Boolean> {
        return sendingEnabled
    }

    /**
     * Builds a MessageHistory from the share and the target message, stores it through
     * ChatRepository2, emits it over the socket, clears the room's message flag and then sets
     * MESSAGE_SENT with setValue, so it must run on the main thread.
     */
    fun sendInternalShare(internalShare: InternalShare, mMessage : Message) {
        try {
            val message: String = internalShare.getTitle()
            Utilities.e("InternalShare", message)
            val messageHistory = MessageHistory()
            messageHistory.setSender(
                NewPreferenceHelper.getUserData(
                    getApplication<Application>()
                )
            )
            messageHistory.setStatus(2)
            messageHistory.setMessage(message)
            messageHistory.setType(internalShare.getShareType())
            messageHistory.setSentDate(Utilities.getDateInUTCFormat())
            // The same local id is stored with the record and sent in the payload from
            // buildMessageJson.
            messageHistory.setLocalMessageId(Utilities.generateUniqueMessageID())
            if (internalShare.getPreview() != null) {
                messageHistory.setUrlPreview(internalShare.getPreview())
            }
            val attachment = Attachment()
            attachment.setUrl(internalShare.getLink())
            attachment.setCaption(message)
            attachment.setFileName(internalShare.getTitle())
            messageHistory.setAttachment(attachment)
            messageHistory.setRoomId(mMessage.getRoomId())
            // The check ignores case; any room type other than "group" is stored as "individual".
            if (mMessage.getRoomType().equals(
                    "group",
                    true
                )
            ) {
                messageHistory.setRoomType("group")
            } else {
                messageHistory.setRoomType("individual")
            }
            chatWindowRepository.addChatMessage(
                getApplication<Application>(),
                messageHistory
            )
            chatWindowRepository.emitSendMessage(
                buildMessageJson(messageHistory), mMessage
            )
            chatWindowRepository.setMessageFlag(
                getApplication<Application>(),
                mMessage.getRoomId(),
                false
            )
            messageStatus.value = MessageStatus.MESSAGE_SENT

        } catch (e: Exception) {
            logThrowable(e)
        }

    }
    /**
     * Puts localMessageId, type, message and roomId in the payload; urlPreview is added only when
     * present, and caption only when the attachment has a non-empty caption. The attachment URL
     * and file name are stored locally but not put in this payload.
     */
    @Throws(Exception::class)
    private fun buildMessageJson(messageHistory: MessageHistory): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put(
            "localMessageId",
            messageHistory.getLocalMessageId()
        )
        jsonObject.put("type", messageHistory.getType())
        jsonObject.put("message", messageHistory.getMessage())
        jsonObject.put("roomId", messageHistory.getRoomId())
        if (messageHistory.getUrlPreview() != null)
            jsonObject.put(
                "urlPreview",
                JsonConverter.getInstance()
                    .toJson(messageHistory.getUrlPreview())
            )

        if (messageHistory.getAttachment() != null
            && !TextUtils.isEmpty(messageHistory.getAttachment().getCaption())
        ) {
            jsonObject.put(
                "caption",
                messageHistory.getAttachment().getCaption()
            )
        }
        return jsonObject
    }

    /**
     * Despite the name, this sets each individual chat's active status: group rooms are skipped,
     * each remaining message takes the status of the ActiveUser with the same userId, and the
     * whole list is saved back. For example, an ActiveUser with userId 7 updates the status on the
     * individual chat whose userId is 7.
     */
    fun applyActiveUserNames(context: Context, activeUserIds: List<ActiveUser>) {
        val chatMessages: List<Message> = getCurrentChatList(context)
        for (chatMessage in chatMessages) {
            if (chatMessage == null
                || chatMessage.getRoomType().equals(
                    "group", true
                )
            ) {
                continue
            }
            val activeUser: ActiveUser? =
                activeUserIds.firstOrNull { it.getUserId() == chatMessage.getUserId() }
            if (activeUser != null) {
                chatMessages[chatMessages.indexOf(chatMessage)]
                    .setActiveStatus(activeUser.getStatus())
            }
        }
        ChatRepository.getInstance().saveMessages(context, chatMessages)
    }

    /**
     * Shared by both typing callbacks and run on the main thread, so setValue is allowed. An empty
     * map is not published, and each publish passes the same roomUserMap instance.
     */
    private val typingObserver: Observer<Any> = object : Observer<Any> {
        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(o: Any) {
            if (o is HashMap<*, *>
            ) {
                val response = o as HashMap<String, String>
                if (response.size > 0) {
                    roomUserNamesLive.value = response
                }
            }
        }

        override fun onError(e: Throwable) {
            logThrowable(e)
        }

        override fun onComplete() {}
    }

    /**
     * With an empty selection this returns before the !!, so a null user throws only when the list
     * has entries.
     */
    @Throws(Exception::class)
    fun removeSelectedUser(user: UserData?) {
        if (selectedUsers != null && !selectedUsers.isEmpty()) selectedUsers.remove(user!!)
    }

    /**
     * For example, [3, 5] gives {"userIds":[3,5]}.
     */
    @Throws(JSONException::class)
    fun buildUserIdsJson(userIds: List<Int>): JSONObject {
        val jsonObject = JSONObject()
        val userIdsArray = JSONArray()
        for (userId in userIds) {
            userIdsArray.put(userId)
        }
        jsonObject.put("userIds", userIdsArray)
        return jsonObject
    }

    /**
     * Empty pages, including the empty list from mapUsersError, leave userListLive unchanged.
     */
    private val userListObserver: Observer<List<UserData>> = object : Observer<List<UserData>> {
        override fun onSubscribe(d: Disposable) {

        }

        override fun onError(e: Throwable) {
            logThrowable(e)
        }

        override fun onComplete() {

        }

        override fun onNext(heUserData: List<UserData>) {
            if (!heUserData.isEmpty()) {
                userListLive.value=(heUserData)
            }
        }
    }

    /**
     * doOnSubscribe and doOnComplete sit before subscribeOn(io), so they run on the io thread and
     * use postValue. LOADING is posted only for page 0, while LOADING_COMPLETED is posted for
     * every page. Mapping and error mapping come after observeOn and run on the main thread.
     */
    fun loadUsers(query: String?, page: Int) {

        ApiService.getInstance().getMentionedChatUsers(query, page)
            .doOnSubscribe {
                if (page == 0) {
                    statusMutableLiveData
                        .postValue(LoadingState2.LOADING)
                }
            }
            .doOnComplete {
                setLoadingCompleted(this@ChatListViewModel)
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { baseModel: BaseModel<*> ->
                mapUsersResponse(
                    this@ChatListViewModel,
                    baseModel
                )
            }
            .onErrorReturn { e: Throwable ->
                mapUsersError(
                    this@ChatListViewModel,
                    e
                )
            }
            .subscribe(userListObserver)

    }

    /**
     * Published by typingObserver with the same roomUserMap instance each time.
     */
    private val roomUserNamesLive = MutableLiveData<HashMap<String, String>>()
    @Throws(Exception::class)
    fun addSelectedUser(userData: UserData) {
        selectedUsers.add(userData)
    }

    /**
     * false is always written, but true is written only when the current value is false, so a
     * repeated true doesn't notify observers again. For example, false then true writes true, and
     * a second true writes nothing. The !! relies on init having set false.
     */
    fun setSendingEnabled(sendingEnabledValue: Boolean) {
        if (!sendingEnabledValue) {
            sendingEnabled.value = (sendingEnabledValue)
        } else if (!sendingEnabled.value!!) {
            sendingEnabled.value = (sendingEnabledValue)
        }
    }

    fun setUnreadCount(count: Int) {
        unreadCount.value = (count)
    }

    fun setTypingState(typingState: Boolean?) {
        this.typingState.value = typingState
    }

    /**
     * Called from init: it takes the ChatRepository2 singleton, sets this view model as its
     * listener, registers its socket listeners and resets its state, in that order.
     */
    public fun initChatWindowRepository() {
        chatWindowRepository = ChatRepository2.getInstance()
        chatWindowRepository.setChatListener(this)
        chatWindowRepository.registerSocketListeners()
        chatWindowRepository.resetState()
    }

    fun setListingVisible(listingVisible: Boolean) {
        this.listingVisible = listingVisible
    }

    /**
     * Changes the map directly, without republishing roomUserNamesLive.
     */
    fun removeRoomUserName(roomId: String) {
        roomUserMap.remove(roomId)
    }


    /**
     * Clears what DisposableRegistry tracks when the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        DisposableRegistry.clear()
    }


    /**
     * Maps roomId to the typing user's name, kept in insertion order. It is declared after init,
     * so it has not been assigned yet while init runs.
     */
    private val roomUserMap: HashMap<String, String> = LinkedHashMap()
}
