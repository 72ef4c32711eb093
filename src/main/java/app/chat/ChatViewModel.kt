/*
 * Drives a single chat room screen. It reads the room's Message from the constructor Bundle,
 * registers itself as the socket listener on the shared ChatRepository2, builds a cached paging
 * flow of history, joins the room and re-sends or re-syncs pending messages. Outgoing text and
 * media become MessageHistory objects that are stored locally, turned into JSON by
 * buildMessagePayload and emitted, while uploadable media is handed to fileUploadListener instead.
 * Socket callbacks maintain the typingUsers map and the TypingConfig timers and post results to
 * LiveData. Search, meet links and online users send socket events directly through SocketManager
 * and handle their acks here, with search paging kept in page, pageFrom and size.
 */
package app.chat

import android.app.Application
import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.chat3.ChatResponse
import app.base.FileUploadListener
import app.base.InteractionViewModel
import app.base.MessageStatus
import app.listeners.SocketEventListener
import app.base.TypingConfig
import app.cache.CacheManager
import app.chat2.ChatRepository2
import app.chat2.ChatRepository
import app.chat2.DateRepository
import app.errors.AppException
import app.errors.ErrorDisplayType
import app.helpers.StringIds
import app.mediapicker.MediaPicker.MediaType
import connectivity.ConnectivityHelper
import app.socket.SocketManager
import locale.LocaleHelper
import app.upload.ApiService
import app.upload.JsonConverter
import com.github.nkzawa.socketio.client.Ack
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.cybenex.base.BaseModel
import com.cybenex.base.model.UserData
import com.cybenex.content.new_models.MentionedUser
import com.cybenex.hechat.models.ActiveUser
import com.cybenex.hechat.models.ActiveUserListResult
import com.cybenex.hechat.models.ChatListGroupAddOnDate
import com.cybenex.hechat.models.MeetLinkResult
import com.cybenex.hechat.models.QuotedMessage
import com.cybenex.hechat.new_models.Attachment
import com.cybenex.hechat.new_models.MediaDataForCaption
import com.cybenex.hechat.new_models.Message
import com.cybenex.hechat.new_models.MessageHistory
import com.cybenex.hemediapicker.album.AlbumFile
import com.cybenex.hemediapicker.album.AudioFile
import com.cybenex.hemediapicker.album.DocFile
import com.cybenex.network.processapi.PostProcessingEnabler
import com.cybenex.preferences.NewPreferenceHelper
import com.cybenex.socialfeed.newmodels.UrlPreview
import com.cybenex.util.Utilities
import io.reactivex.MaybeObserver
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.text.MessageFormat

/**
 * The Bundle must hold a parcelable Message under "extra_para_message". If it does not, init's
 * exception is only passed to handleError and construction still completes, so members that later
 * read toRoomId or mMessage throw UninitializedPropertyAccessException.
 */
class ChatViewModel(
    application: Application,
    bundle: Bundle
) : InteractionViewModel(application), SocketEventListener {

    /**
     * Holds an empty flow until init replaces it with the repository's paging flow. It stays empty
     * if init fails before that step.
     */
    var messagesFlow: Flow<PagingData<MessageHistory>> = flowOf()
        private set
    private val meetLinkLiveData = MutableLiveData<MeetLinkResult?>()
    private val messageStatusLiveData = MutableLiveData<MessageStatus>()
    private val typingTextLiveData = MutableLiveData<String>()
    /**
     * The declared type is HashMap, but the instance is a LinkedHashMap, so values() keeps
     * insertion order. buildTypingText depends on that order to pick the last and second-last
     * typist, and onTypingStart removes a user and puts it back to move that user to the end.
     */
    private val typingUsers: HashMap<Int, String> = LinkedHashMap()
    private val refreshFlagLiveData = MutableLiveData<Boolean>()
    private val hasMoreDataFlagLiveData = MutableLiveData<Boolean>()
    private val badgeCountLiveData = MutableLiveData<Int>()
    private val progressLiveData = MutableLiveData<Boolean>()
    /**
     * Receives the Throwable from onSendFailed after the failed message has been marked in local
     * storage.
     */
    private var errorFlagLiveData = MutableLiveData<Throwable>()
    private val activeUsersLiveData = MutableLiveData<List<ActiveUser>>()
    private var loadingFlagLiveData = MutableLiveData<Boolean>()
    /**
     * Lets syncMessageStatus run only on the first onConnect of this ViewModel. Later reconnects
     * skip it.
     */
    private var firstLoad = true
    private var pendingQuery = ""
    /**
     * Compared with the search term echoed in each search ack, so that responses for an older
     * query are dropped.
     */
    private var searchedQuery = ""
    private var searchErrorLiveData = MutableLiveData<Throwable>()
    private lateinit var historyLiveData: MutableLiveData<List<MessageHistory>>
    private lateinit var userData: UserData
    private lateinit var mMessage: Message
    private lateinit var toRoomId: String
    /**
     * Filled only for group rooms, from DateRepository during init. It stays null for individual
     * rooms.
     */
    var roomTitle: String? = null
        private set
    /**
     * Shared singleton; init registers this ViewModel as its chat listener before any socket event
     * is set up.
     */
    private lateinit var chatWindowRepository: ChatRepository2
    /**
     * Must be assigned through addUploadingTasks before non-giphy media is sent. Reading it unset
     * throws inside sendMessageWithAttachment's try, so the error is only logged and the message,
     * already stored, is never handed over for upload.
     */
    lateinit var fileUploadListener: FileUploadListener
    /**
     * Mirrors the value last posted to badgeCountLiveData. incrementBadgeCount pre-increments it
     * and resetBadgeCount sets it to zero.
     */
    private var badgeCount = 0
    /**
     * Keeps the current preview request, so a new fetch or clearUrlPreview can dispose it and a
     * stale preview is not posted.
     */
    private var msgUrlPreview: Disposable? = null
    private val urlPreviewLiveData = MutableLiveData<UrlPreview?>()

    // Clears the typing indicator when no further typing event arrives
    private val clearTypingRunnable = Runnable { clearTypingUsers() }

    /**
     * One observer instance serves both the typing-start and typing-end chains. Each emission is
     * the String from buildTypingText, and posting it replaces the typing label.
     */
    private val typingObserver: Observer<Any> = object : Observer<Any> {
        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(o: Any) {
            if (o is String) {
                typingTextLiveData.postValue(o)
            }
        }

        override fun onError(e: Throwable) {
            handleError(e)
        }

        override fun onComplete() {

        }
    }

    // Sends the stop-typing event once the typing interval has elapsed
    private val typingTimeoutRunnable = Runnable {
        // Passes only once at least typingInterval minus 250 ms has passed since the last
        // startTypingTimer. For example, with typingStartTime 10000 and typingInterval 3000, any
        // run after 12750 clears isTyping and emits the end event.
        if (System.currentTimeMillis() > TypingConfig.typingStartTime + TypingConfig.typingInterval - 250) {
            TypingConfig.isTyping = false
            chatWindowRepository.emitTypingEnd(toRoomId)
        }
    }

    /**
     * Offset sent as "from" in search requests. setPageFrom always derives it from a page number.
     */
    private var pageFrom: Int = 0
    private var hasNextPage: Boolean = true
    private var page: Int = 0
    private var totalCount: Int = 0
    /**
     * Page size for search requests; pageFrom is a multiple of it.
     */
    private var size: Int = 100
    /**
     * Gathers the messages of every page of a search. It is posted once as a whole when the last
     * page arrives, and only clearLocalSearchListData empties it.
     */
    private val localSearchedMessageList: ArrayList<MessageHistory> = ArrayList()
    private val searchMessageLiveData = MutableLiveData<List<MessageHistory>>()

    fun setSearchedQuery(searchedQuery: String) {
        this.searchedQuery = searchedQuery
    }

    fun getSearchedQuery(): String {
        return this.searchedQuery
    }

    val activeUsers: MutableLiveData<List<ActiveUser>>
        get() = this.activeUsersLiveData

    val urlPreview: LiveData<UrlPreview?>
        get() = this.urlPreviewLiveData

    val searchErrorMessage: MutableLiveData<Throwable>
        get() = this.searchErrorLiveData

    fun clearLocalSearchListData() {
        this.localSearchedMessageList.clear()
    }

    /**
     * Works out to page times size in both branches. Page 0 gives 0, and page 2 with size 100
     * gives 200.
     */
    private fun setPageFrom(page: Int) {
        this.pageFrom = if (page == 0) page else page * this.size
    }

    val meetLink: MutableLiveData<MeetLinkResult?>
        get() = this.meetLinkLiveData

    val messageStatus: MutableLiveData<MessageStatus>
        get() = this.messageStatusLiveData

    val typingText: MutableLiveData<String>
        get() = this.typingTextLiveData

    val badgeCountUpdates: LiveData<Int>
        get() = this.badgeCountLiveData

    val progress: MutableLiveData<Boolean>
        get() = this.progressLiveData

    val errorFlag: MutableLiveData<Throwable>
        get() = this.errorFlagLiveData

    val errorMessage: MutableLiveData<Throwable>
        get() = this.errorMutableLiveData

    val extraErrorMessage: MutableLiveData<Throwable>
        get() = this.extraErrorMutableLiveData

    /**
     * Leaving search always resets the badge count and posts false. Entering search posts true
     * only when the flag currently holds false, so a flag that is already true is not posted
     * again.
     */
    fun setSearchActive(isSearchActive: Boolean) {
        if (!isSearchActive) {
            this.resetBadgeCount()
            this.hasMoreDataFlagLiveData.postValue(isSearchActive)
        } else if (!this.hasMoreDataFlagLiveData.value!!) {
            this.hasMoreDataFlagLiveData.postValue(isSearchActive)
        }
    }

    /**
     * Synchronized because it reads typingUsers, which the typing chains change. An empty map
     * gives "". A non-group room shows the generic chat_typing text for any number of typists. In
     * a group, one user gives name plus is_typing, two users fill the "and" format, and three or
     * more give the count, e.g. "3" followed by the people and are_typing strings.
     */
    @Synchronized
    fun buildTypingText(): String {
        var shouldShow = false
        var text = ""

        if (this.typingUsers.size > 0) {
            val users = ArrayList<String>(typingUsers.values)
            val lastUser = if (users.size > 0) users[users.size - 1] else ""
            // Filled only when exactly two users are typing; it is blank for any other count.
            val secondLastUser = if (users.size == 2) users[users.size - 2] else ""

            // Any room type other than "group", compared ignoring case, takes the generic branch.
            if (!mMessage.getRoomType().equals("group", true)) {
                text = getApplication<Application>().getString(StringIds.chat_typing) + "..."
                shouldShow = true
            } else if (users.size > 0) {
                if (users.size == 1) {
                    text = lastUser + getApplication<Application>().getString(StringIds.is_typing)
                    shouldShow = true
                } else if (users.size == 2) {
                    // With typingUsers holding A then B, B, the most recent, is the first format
                    // argument and A plus the are_typing text is the second.
                    text = getApplication<Application>().getString(
                        StringIds.and,
                        lastUser,
                        secondLastUser + getApplication<Application>().getString(StringIds.are_typing)
                    )
                    shouldShow = true
                } else if (users.size > 2) {
                    text = users.size.toString() + getApplication<Application>().getString(StringIds.people) + getApplication<Application>().getString(
                        StringIds.are_typing
                    )
                    shouldShow = true
                }
            }
        }

        if (!shouldShow) {
            text = ""
        }

        return if (!TextUtils.isEmpty(text)) text else ""
    }

    /**
     * Reads roomId, which is toRoomId, so it can only run after init has assigned toRoomId.
     */
    fun fetchRoomTitle(): String? {
        val dateRepository = DateRepository.getInstance()
        return dateRepository.fetchValue(getApplication<Application>(), roomId)
    }

    init {
        try {
            historyLiveData = MutableLiveData()

            userData = NewPreferenceHelper.getUserPreferencesNew(application)

            this.mMessage = bundle.getParcelable<Message>("extra_para_message")!!

            // Must come before fetchRoomTitle, the paging flow and the sync steps, because each of
            // them reads toRoomId.
            this.toRoomId = this.mMessage.getRoomId()

            if (this.mMessage.getRoomType().equals("group", true)) {
                this.roomTitle = fetchRoomTitle()
            }

            chatWindowRepository = ChatRepository2.getInstance()
            // Registered before the socket events and listeners are added, so callbacks raised by
            // those steps already reach this instance.
            chatWindowRepository.setChatListener(this)
            chatWindowRepository.addSocketEvents()
            chatWindowRepository.registerSocketListeners()

            Utilities.appendLog("Calling From ViewModel getChatMessagesFromRoom")

            // cachedIn(viewModelScope) shares one paging stream among collectors and keeps its
            // loaded pages for as long as the ViewModel lives.
            messagesFlow = chatWindowRepository.createPagingFlow(application, toRoomId).cachedIn(viewModelScope)

            // Joins the room first. The sync and resend steps below subscribe on the io scheduler
            // and deliver on the main thread, so they finish after init returns.
            subscribeRoom()
            syncPendingMessages()
            resendUnsentMessages()
            resendUploadedMedia()
            initRoom()

            // Initial flag values for observers: refresh is posted true and hasMoreData false.
            refreshFlagLiveData.postValue(true)
            hasMoreDataFlagLiveData.postValue(false)

        } catch (e: Exception) {
            handleError(e)
        }
    }

    /**
     * Builds the outgoing message from the stored user data with status 2, the current UTC date
     * and a newly generated localMessageId. It stores the message, emits it with mMessage and
     * posts MESSAGE_SENT straight after the emit, without waiting for any ack. Any exception
     * reaches handleError, and then MESSAGE_SENT is not posted.
     */
    fun sendMessage(msgType: String, message: String, urlPreviewJson: String?, rawMessage: String, referenceMessage: QuotedMessage?, mentionedUserArrayList: ArrayList<MentionedUser>) {
        try {
            val chatMessages = MessageHistory()
            val from = UserData()
            from.setUserId(this.userData.getUserId())
            val myFullName: String

            // Falls back to the first name when the user record has no full name.
            if (this.userData.getName() != null)
                myFullName = this.userData.getName()
            else
                myFullName = this.userData.getFirstName()

            from.setFirstName(myFullName)
            from.setProfileImage(this.userData.getProfileImage())
            from.setRoleInfo(this.userData.getRoleInfo())
            chatMessages.setSender(from)
            chatMessages.setStatus(2)
            chatMessages.setMessage(message)
            chatMessages.setType(msgType)

            val date = Utilities.getDateInUTCFormat()
            chatMessages.setSentDate(date)
            chatMessages.setLocalMessageId(Utilities.generateUniqueMessageID())

            chatMessages.setRoomId(this.mMessage.getRoomId())

            if (referenceMessage != null)
                chatMessages.setQuotedMessage(referenceMessage)

            // Null or empty JSON means no preview. Malformed JSON throws here, the outer catch
            // takes it, and the message is neither stored nor sent.
            if (!TextUtils.isEmpty(urlPreviewJson)) {
                val preview = Gson().fromJson(urlPreviewJson, UrlPreview::class.java)
                if (preview != null) {
                    chatMessages.setUrlPreview(preview)
                }
            }

            // Room type is normalized to "group" or "individual", matching ignoring case.
            if (this.mMessage.getRoomType().equals("group", true))
                chatMessages.setRoomType("group")
            else
                chatMessages.setRoomType("individual")

            chatMessages.setRawMessage(rawMessage)
            chatMessages.setMentionUsers(mentionedUserArrayList)
            // The message is saved locally before it is sent. onSendFailed later marks it by
            // localMessageId if sending fails.
            chatWindowRepository.addChatMessage(getApplication<Application>(), chatMessages)

            val messageToServer = this.buildMessagePayload(chatMessages)
            this.chatWindowRepository.emitSendMessage(messageToServer, this.mMessage)
            this.messageStatusLiveData.postValue(MessageStatus.MESSAGE_SENT)
        } catch (e: Exception) {
            handleError(e)
        }

    }

    /**
     * Converts picker results into MediaDataForCaption items by pickerType. Each item is cast to
     * AlbumFile, AudioFile or DocFile depending on the type, so result must hold that class, and a
     * mismatch throws ClassCastException out of this method. An empty result, or a pickerType
     * outside these branches, sends nothing, but mediaPickerActive is still reset.
     */
    fun sendPickedMedia(message: String,
                        pickerType: MediaType,
                        result: ArrayList<*>,
                        referenceMessage: QuotedMessage?) {
        val mediaDataForCaptionArrayList = ArrayList<MediaDataForCaption>()

        // The three album picker types share the AlbumFile fields. IMAGE_VIDEO decides per item,
        // and the when's else branch is never reached for these three types.
        if (pickerType === MediaType.IMAGE || pickerType === MediaType.VIDEO || pickerType === MediaType.IMAGE_VIDEO) {

            if (result.size > 0) {

                for (i in result.indices) {

                    when (pickerType) {
                        MediaType.IMAGE -> {
                            val mediaData = MediaDataForCaption()
                            mediaData.setType("image")
                            mediaData.setImageUrl((result[i] as AlbumFile).getPath())
                            if ((result[i] as AlbumFile).getCaption() != null) {
                                mediaData.setCaption((result[i] as AlbumFile).getCaption().trim())
                            }
                            if ((result[i] as AlbumFile).getRawCaption() != null) {
                                mediaData.setRawCaption((result[i] as AlbumFile).getRawCaption().trim())
                            }
                            mediaData.setMentionUsers((result[i] as AlbumFile).getMentionedUsers())
                            mediaData.setSelected(false)
                            mediaData.setVideo(false)
                            mediaDataForCaptionArrayList.add(mediaData)
                        }

                        MediaType.VIDEO -> {
                            val mediaData = MediaDataForCaption()
                            mediaData.setType("video")
                            mediaData.setSelected(false)
                            mediaData.setVideo(true)
                            // For video, imageUrl holds the thumbnail path and videoUrl the file.
                            // The upload step later uses them as the attachment thumbnail and file
                            // path.
                            mediaData.setImageUrl((result[i] as AlbumFile).getThumbnailPath())
                            if ((result[i] as AlbumFile).getCaption() != null) {
                                mediaData.setCaption((result[i] as AlbumFile).getCaption().trim())
                            }
                            mediaData.setMentionUsers((result[i] as AlbumFile).getMentionedUsers())
                            if ((result[i] as AlbumFile).getRawCaption() != null) {
                                mediaData.setRawCaption((result[i] as AlbumFile).getRawCaption().trim())
                            }
                            mediaData.setVideoUrl((result[i] as AlbumFile).getPath())
                            mediaDataForCaptionArrayList.add(mediaData)
                        }

                        MediaType.IMAGE_VIDEO -> {
                            // Items whose getMediaType() is 2 are handled exactly like VIDEO, and
                            // every other item like IMAGE.
                            if ((result[i] as AlbumFile).getMediaType() == 2) {
                                val mediaData = MediaDataForCaption()
                                mediaData.setType("video")
                                mediaData.setSelected(false)
                                mediaData.setVideo(true)
                                mediaData.setImageUrl((result[i] as AlbumFile).getThumbnailPath())
                                if ((result[i] as AlbumFile).getCaption() != null) {
                                    mediaData.setCaption((result[i] as AlbumFile).getCaption().trim())
                                }
                                mediaData.setMentionUsers((result[i] as AlbumFile).getMentionedUsers())
                                if ((result[i] as AlbumFile).getRawCaption() != null) {
                                    mediaData.setRawCaption((result[i] as AlbumFile).getRawCaption().trim())
                                }
                                mediaData.setVideoUrl((result[i] as AlbumFile).getPath())
                                mediaDataForCaptionArrayList.add(mediaData)
                            } else {
                                val mediaData = MediaDataForCaption()
                                mediaData.setType("image")
                                mediaData.setImageUrl((result[i] as AlbumFile).getPath())
                                if ((result[i] as AlbumFile).getCaption() != null) {
                                    mediaData.setCaption((result[i] as AlbumFile).getCaption().trim())
                                }
                                if ((result[i] as AlbumFile).getRawCaption() != null) {
                                    mediaData.setRawCaption((result[i] as AlbumFile).getRawCaption().trim())
                                }
                                mediaData.setMentionUsers((result[i] as AlbumFile).getMentionedUsers())
                                mediaData.setSelected(false)
                                mediaData.setVideo(false)
                                mediaDataForCaptionArrayList.add(mediaData)
                            }
                        }

                        else -> {
                        }
                    }
                }
            }

        } else if (pickerType === MediaType.PICK_AUDIO) {
            if (result.size > 0) {
                for (i in result.indices) {
                    val mediaData = MediaDataForCaption()
                    mediaData.setType("audio")
                    // The audio path goes in imageUrl and the title in caption. The upload step
                    // copies that caption to the attachment, and buildMessagePayload leaves it out
                    // of the payload for audio.
                    mediaData.setImageUrl((result[i] as AudioFile).getPath())
                    mediaData.setDuration((result[i] as AudioFile).getDuration())
                    mediaData.setCaption((result[i] as AudioFile).getTitle())
                    mediaData.setVideo(false)
                    mediaDataForCaptionArrayList.add(mediaData)
                }
            }
        } else if (pickerType === MediaType.DOCUMENTS) {
            if (result.size > 0) {
                for (i in result.indices) {
                    val mediaData = MediaDataForCaption()
                    mediaData.setType("document")
                    // Fields are filled as the upload step reads them for documents. imageUrl
                    // becomes the attachment's file path, thumbnail and original path, fileName
                    // its file name and fileSize its size.
                    mediaData.setImageUrl((result[i] as DocFile).getAuthor())
                    if ((result[i] as DocFile).getDisplayName() != null) {
                        mediaData.setCaption((result[i] as DocFile).getDisplayName().trim())
                    }
                    if ((result[i] as DocFile).getPath() != null) {
                        mediaData.setRawCaption((result[i] as DocFile).getPath().trim())
                    }
                    mediaData.setMentionUsers((result[i] as DocFile).getMentionedUsers())
                    mediaData.setFileSize((result[i] as DocFile).getSize())
                    mediaData.setFileName((result[i] as DocFile).getMimeType())
                    mediaData.setVideo(false)
                    mediaDataForCaptionArrayList.add(mediaData)
                }
            }
        } else if (pickerType === MediaType.GIPHY) {
            if (result.size > 0) {
                for (i in result.indices) {
                    val mediaData = MediaDataForCaption()
                    mediaData.setType("giphy")
                    // Giphy items carry their own thumbnail, media id and aspect ratio from the
                    // picker, so no image file is measured for them.
                    mediaData.setImageUrl((result[i] as AlbumFile).getPath())
                    if ((result[i] as AlbumFile).getCaption() != null) {
                        mediaData.setCaption((result[i] as AlbumFile).getCaption().trim())
                    }
                    if ((result[i] as AlbumFile).getRawCaption() != null) {
                        mediaData.setRawCaption((result[i] as AlbumFile).getRawCaption().trim())
                    }
                    mediaData.setThumbnailUrl((result[i] as AlbumFile).getThumbnailPath())
                    mediaData.setMentionUsers((result[i] as AlbumFile).getMentionedUsers())
                    mediaData.setMediaId((result[i] as AlbumFile).getMediaId())
                    mediaData.setAspectRatio((result[i] as AlbumFile).getAspectRatio())
                    mediaData.setSelected(false)
                    mediaData.setVideo(false)
                    mediaDataForCaptionArrayList.add(mediaData)
                }
            }
        }

        val userId = this.userData.getUserId()
        val sendAtUtc = Utilities.getCurrentDateTimeInUTC()

        // One id for the whole batch, e.g. user 42 gives "42_" followed by the UTC time string.
        // Only image and video items receive it, and buildMessagePayload sends it as groupMediaId
        // only for those two types.
        val uniqueMessageId = "$userId" + "_" + sendAtUtc

        if (mediaDataForCaptionArrayList.size > 0) {
            // This scope is created here and is not tied to viewModelScope, so queued sends go on
            // even after the ViewModel is cleared.
            CoroutineScope(Dispatchers.IO).launch {
                // Each item is sent 100 ms after the previous one
                for (i in mediaDataForCaptionArrayList.indices) {
                    delay(100)
                    // Captures the current index for the child coroutine started below.
                    val key = i

                    // Each item runs in its own child coroutine on Default. The delay only
                    // staggers when they start, so items can be stored and sent in a different
                    // order.
                    launch(Dispatchers.Default) {
                        InteractionViewModel.logMessage("File Upload sendMessage msg send")
                        val mediaDataForCaption = mediaDataForCaptionArrayList[key]
                        val attachments = Attachment()
                        attachments.setUploadProgress(0)
                        if (!TextUtils.isEmpty(mediaDataForCaption.getCaption())) {
                            attachments.setCaption(
                                mediaDataForCaption.getCaption().trim()
                            )
                        }

                        if (!TextUtils.isEmpty(mediaDataForCaption.getRawCaption())) {
                            attachments.setRawCaption(
                                mediaDataForCaption.getRawCaption().trim()
                            )
                        }

                        if (mediaDataForCaption.getMentionUsers() != null && !mediaDataForCaption.getMentionUsers().isEmpty()) {
                            attachments.setMentionUsers(mediaDataForCaption.getMentionUsers())
                        }

                        if (mediaDataForCaption.isVideo()) {
                            attachments.setVideo(true)
                            attachments.setThumbnail(mediaDataForCaption.getImageUrl())
                            attachments.setFilePath(mediaDataForCaption.getVideoUrl())
                            attachments.setOriginalPath(mediaDataForCaption.getVideoUrl())
                            // The aspect ratio is measured from the thumbnail file for video and
                            // from the image file itself for images.
                            attachments.setAspectRatio(getAspectRatio(mediaDataForCaption.getImageUrl()))
                            sendMessageWithAttachment("video", message, attachments, referenceMessage, uniqueMessageId)
                        } else if (mediaDataForCaption.getType().equals(
                                "image",
                                true
                            )
                        ) {
                            attachments.setVideo(false)
                            attachments.setThumbnail(mediaDataForCaption.getImageUrl())
                            attachments.setFilePath(mediaDataForCaption.getImageUrl())
                            attachments.setOriginalPath(mediaDataForCaption.getImageUrl())
                            attachments.setAspectRatio(getAspectRatio(mediaDataForCaption.getImageUrl()))
                            sendMessageWithAttachment("image", message, attachments, referenceMessage, uniqueMessageId)
                        } else if (mediaDataForCaption.getType().equals(
                                "audio",
                                true
                            )
                        ) {
                            attachments.setVideo(false)
                            attachments.setThumbnail(mediaDataForCaption.getImageUrl())
                            attachments.setAudioTime(mediaDataForCaption.getDuration())
                            attachments.setFilePath(mediaDataForCaption.getImageUrl())
                            attachments.setOriginalPath(mediaDataForCaption.getImageUrl())
                            // Audio, document and giphy items get a null group id, so they are not
                            // grouped with images or videos.
                            sendMessageWithAttachment("audio", message, attachments, referenceMessage, null)
                        } else if (mediaDataForCaption.getType().equals(
                                "document",
                                true
                            )
                        ) {
                            attachments.setVideo(false)
                            attachments.setThumbnail(mediaDataForCaption.getImageUrl())
                            attachments.setFilePath(mediaDataForCaption.getImageUrl())
                            attachments.setOriginalPath(mediaDataForCaption.getImageUrl())
                            attachments.setFileSize(mediaDataForCaption.getFileSize())
                            attachments.setFileName(mediaDataForCaption.getFileName())
                            sendMessageWithAttachment("document", message, attachments, referenceMessage, null)
                        } else if (mediaDataForCaption.getType().equals(
                                "giphy",
                                true
                            )
                        ) {
                            attachments.setVideo(false)
                            attachments.setThumbnail(mediaDataForCaption.getThumbnailUrl())
                            attachments.setFilePath(mediaDataForCaption.getImageUrl())
                            attachments.setMediaId(mediaDataForCaption.getMediaId())
                            attachments.setAspectRatio(mediaDataForCaption.getAspectRatio())
                            sendMessageWithAttachment("giphy", message, attachments, referenceMessage, null)
                        }
                    }
                }
            }
        }
        // Reset at once, while the coroutine sends may still be running.
        NewPreferenceHelper.mediaPickerActive = false
    }

    private fun sendMessageWithAttachment(messageType: String,
                                          messageToDB: String,
                                          attachments: Attachment?,
                                          referenceMessage: QuotedMessage?,
                                          uniqueMessageId: String?) {
        try {
            val chatMessages = MessageHistory()
            val from = UserData()
            from.setUserId(this.userData.getUserId())

            var userFullName: String

            if (this.userData.getName() != null)
                userFullName = this.userData.getName()
            else
                userFullName = this.userData.getFirstName()

            from.setFirstName(userFullName)

            from.setProfileImage(this.userData.getProfileImage())
            from.setRoleInfo(this.userData.getRoleInfo())
            chatMessages.setSender(from)
            chatMessages.setStatus(2)

            if (referenceMessage != null)
                chatMessages.setQuotedMessage(referenceMessage)

            if (messageType.equals("text", true)) {
                chatMessages.setMessage(messageToDB)
            } else {
                chatMessages.setMessage(MessageFormat.format("app:///?{0}={1}", messageType, attachments!!.getFilePath()))
            }
            chatMessages.setGroupMediaId(uniqueMessageId)
            chatMessages.setType(messageType)

            val date = Utilities.getDateInUTCFormat()
            chatMessages.setSentDate(date)
            chatMessages.setLocalMessageId(Utilities.generateUniqueMessageID())
            chatMessages.setRoomId(this.mMessage.getRoomId())

            if (this.mMessage.getRoomType().equals("group", true))
                chatMessages.setRoomType("group")
            else
                chatMessages.setRoomType("individual")

            chatMessages.setAttachment(attachments)

            if (attachments != null && attachments.getMentionUsers() != null && !attachments.getMentionUsers().isEmpty()) {
                // Duplicates are removed through a HashSet, which depends on MentionedUser
                // equality; the order of the resulting list is not kept.
                val mentionListSet = HashSet<MentionedUser>(attachments.getMentionUsers())
                val mentionedUserArrayList = ArrayList<MentionedUser>(mentionListSet)
                chatMessages.setMentionUsers(mentionedUserArrayList)
            }

            if (messageType === "giphy") {
                // Giphy media needs no upload, so the stored attachment is set to uploaded, 100
                // percent progress and not failed before it is emitted.
                chatMessages.getAttachment().setThumbnail(attachments!!.getThumbnail())
                chatMessages.getAttachment().setFilePath(attachments.getFilePath())
                chatMessages.getAttachment().setAspectRatio(attachments.getAspectRatio())
                chatMessages.getAttachment().setMediaId(attachments.getMediaId())
                chatMessages.getAttachment().setUploading(false)
                chatMessages.getAttachment().setUploaded(true)
                chatMessages.getAttachment().setUploadProgress(100)
                chatMessages.getAttachment().setFailed(false)

                val msgToServer = buildMessagePayload(chatMessages)
                chatWindowRepository.emitSendMessage(msgToServer, this.currentMessage)

            }

            // Stored for every type. For giphy this happens after the emit; for the other types it
            // happens before the upload hand-off.
            chatWindowRepository.addChatMessage(getApplication<Application>(), chatMessages)

            if (messageType !== "giphy") {
                val messages = ArrayList<MessageHistory>()
                messages.add(chatMessages)
                this.fileUploadListener?.uploadFiles(messages)
            }
        } catch (e: Exception) {
            this.handleError(e)
        }

    }

    /**
     * Saves the addedOn date for the current room through DateRepository.
     */
    fun addChatListGroupDate(addedOn: String) {
        val chatListGroupAddOnDate = ChatListGroupAddOnDate()
        chatListGroupAddOnDate.setCurrentUserAddedOn(addedOn)
        chatListGroupAddOnDate.setRoomId(this.roomId)
        val dateRepository = DateRepository.getInstance()
        dateRepository.saveDate(getApplication<Application>(), chatListGroupAddOnDate)
    }

    fun deleteHistoryFromRoom(roomId: String, addedOn: String): LiveData<Int> {
        return chatWindowRepository.deleteMessagesHistoryFromRoom(getApplication<Application>(), roomId, addedOn)
    }

    fun isAddedOnDate(roomId: String, addedOn: String): Boolean {
        return chatWindowRepository.isAddedOnDate(getApplication<Application>(), roomId, addedOn)
    }

    /**
     * Failures here are printed, not passed to handleError.
     */
    fun deleteRoomData() {
        try {
            chatWindowRepository.deleteChatRoom(getApplication<Application>(), toRoomId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun clearRoomCache(roomId: String) {
        chatWindowRepository.clearRoom(getApplication<Application>(), roomId)
    }

    fun markRoomAsRead(roomId: String) {
        chatWindowRepository.resetMessageCount(getApplication<Application>(), roomId)
    }

    /**
     * Handles two sets of ids. Server ids are sent as one {"messageIds": [...]} request, and local
     * Long ids are deleted from local storage. Either set may be empty and is then skipped, e.g.
     * ([], [5, 9]) deletes only local rows 5 and 9.
     */
    fun deleteMessagesByIds(jsonArray: JSONArray, localMessagesArray: ArrayList<Long>) {
        if (jsonArray.length() > 0) {
            val payload = JSONObject()
            payload.put("messageIds", jsonArray)
            chatWindowRepository.requestDeleteMessage(payload)
        }

        if (localMessagesArray.size > 0) {
            val ids = localMessagesArray.toTypedArray()
            chatWindowRepository.deleteMessagesByIds(ids)
        }

    }

    fun subscribeRoom() {
        val roomPayload = buildRoomIdPayload()
        this.chatWindowRepository.joinRoom(roomPayload)
    }

    /**
     * Synchronous lookup on the repository singleton for this room.
     */
    fun getLastMessage(): MessageHistory {
        return ChatRepository2.getInstance().getLastMessageItem(this.roomId)
    }

    /**
     * An edit that removes a link shows up as an existing preview plus null JSON, which sets
     * isDeleteUrlPreview. The passed object is changed in place, saved, turned into an edit
     * payload and emitted, and MESSAGE_SENT is posted right after the emit.
     */
    fun updateMessage(updatedMessage: String,
                      rawUpdatedMessage: String,
                      messageHistory: MessageHistory,
                      urlPreviewJson: String?,
                      mentionedUserArrayList: ArrayList<MentionedUser>) {
        val isDeleteUrlPreview = messageHistory.getUrlPreview() != null && urlPreviewJson == null
        val history = this.updateMessageContent(updatedMessage, rawUpdatedMessage, messageHistory, urlPreviewJson, mentionedUserArrayList, isDeleteUrlPreview)
        chatWindowRepository.updateMessage(getApplication<Application>(), history)
        val updateMessagePayload = buildUpdatePayload(history, updatedMessage, isDeleteUrlPreview)
        this.chatWindowRepository.emitEditMessage(updateMessagePayload, this.mMessage)
        this.messageStatusLiveData.postValue(MessageStatus.MESSAGE_SENT)
    }

    /**
     * Changes the given object and returns that same instance. Text edits set the message body and
     * raw text, and also update mMessage. Image, video and document edits set the attachment
     * caption, which requires a non-null attachment. Other types change only the preview and
     * mentions. The mention list is always replaced, even with an empty list.
     */
    fun updateMessageContent(msg: String, rawMessage: String, updatedMessageHistory: MessageHistory, urlPreviewJson: String?, mentionedUserList: ArrayList<MentionedUser>, isDeleteUrlPreview: Boolean): MessageHistory {
        val messageHistory: MessageHistory

        when (updatedMessageHistory.getType()) {
            "text" -> {
                messageHistory = updatedMessageHistory
                messageHistory.setRawMessage(rawMessage)
                updatedMessageHistory.setMessage(msg)
                this.mMessage.setMessage(msg)
            }

            "image", "video", "document" -> {
                messageHistory = updatedMessageHistory
                messageHistory.getAttachment().setRawCaption(rawMessage)
                messageHistory.getAttachment().setCaption(msg)
            }

            else -> messageHistory = updatedMessageHistory
        }

        // A non-empty preview JSON replaces the current preview. Removal still wins, because the
        // null is set afterwards.
        if (!TextUtils.isEmpty(urlPreviewJson)) {
            val preview = Gson().fromJson(urlPreviewJson, UrlPreview::class.java)
            if (preview != null) {
                updatedMessageHistory.setUrlPreview(preview)
            }
        }
        if (isDeleteUrlPreview) {
            updatedMessageHistory.setUrlPreview(null)
        }

        messageHistory.setMentionUsers(mentionedUserList)
        return messageHistory
    }

    fun initRoom() {
        ChatRepository2.getInstance().loadHistory(getApplication<Application>(), toRoomId)
    }

    fun buildRoomIdPayload(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("roomId", this.toRoomId)
        return jsonObject
    }

    /**
     * Builds the edit request. Text sends rawMessage, and image, video and document send the
     * attachment's rawCaption; other types send neither.
     */
    fun buildUpdatePayload(messageHistory: MessageHistory, updatedMessage: String, isDeleteUrlPreview: Boolean): JSONObject {
        val json = JSONObject()
        json.put("messageId", messageHistory.getMessageId())
        json.put("roomId", messageHistory.getRoomId())
        json.put("updatedText", updatedMessage)

        val type = messageHistory.getType()
        if (type != null) {
            when (type) {
                "text" -> json.put("rawMessage", messageHistory.getRawMessage())

                "image", "video" -> if (messageHistory.getAttachment() != null)
                    json.put("rawCaption", messageHistory.getAttachment().getRawCaption())

                "document" -> if (messageHistory.getAttachment() != null)
                    json.put("rawCaption", messageHistory.getAttachment().getRawCaption())
            }
        }
        if (messageHistory.getUrlPreview() != null) {
            json.put("urlPreview", JsonConverter.getInstance().toJson(messageHistory.getUrlPreview()))
        }
        // An explicit JSONObject.NULL overrides any preview put above, so the request carries the
        // key with a null value.
        if (isDeleteUrlPreview) {
            json.put("urlPreview", JSONObject.NULL)
        }

        // Sends unique user ids only. An empty mention list leaves the key out.
        if (messageHistory.getMentionUsers() != null) {
            val mentionUsers = messageHistory.getMentionUsers()
            if (!mentionUsers.isEmpty()) {
                val mentionListSet = HashSet<MentionedUser>(messageHistory.getMentionUsers())
                val mentionedUserArrayList = ArrayList<Int>()
                for (user in mentionListSet) {
                    mentionedUserArrayList.add(user.getUserId())
                }
                json.put("mentionUsers", JSONArray(mentionedUserArrayList))
            }
        }

        return json
    }

    /**
     * Looks up this room's unsent messages for the current user, with a fixed list of type names,
     * and delivers them on the main thread. A message is emitted again only while both
     * connectivity checks pass and getCurrentDateTimeDiff of its sent date is below 30. Older ones
     * are left as they are.
     */
    fun resendUnsentMessages() {
        if (!TextUtils.isEmpty(this.toRoomId)) {
            chatWindowRepository.getUnsentMessages(this.toRoomId, "" + NewPreferenceHelper.getCurrentUserId(),
                arrayOf("text", "content", "interaction", "socialfeed", "profile"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : MaybeObserver<List<MessageHistory>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(messageHistoryList: List<MessageHistory>) {
                        try {
                            Utilities.e("UnSentSize", messageHistoryList.size.toString())
                            if (!messageHistoryList.isEmpty()) {
                                for (messageHistory in messageHistoryList) {
                                    Log.d("ResendMessages", "messageHistory.type: " + messageHistory.getType())
                                    if (ConnectivityHelper.isConnected() && LocaleHelper.isNetworkAvailable(getApplication<Application>())) {
                                        if (Utilities.getCurrentDateTimeDiff(messageHistory.getSentDate()) < 30L) {
                                            val msgToServer = buildMessagePayload(messageHistory)
                                            chatWindowRepository.emitSendMessage(msgToServer, mMessage)
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            handleError(e)
                        }

                    }

                    override fun onError(e: Throwable) {
                        handleError(e)
                    }

                    override fun onComplete() {

                    }
                })
        }
    }

    /**
     * Same flow as resendUnsentMessages, but for media messages the repository reports as uploaded
     * but not yet sent.
     */
    fun resendUploadedMedia() {

        if (!TextUtils.isEmpty(this.toRoomId)) {
            chatWindowRepository.getUploadedButUnsentMediaMessages(this.toRoomId, "" + NewPreferenceHelper.getCurrentUserId(),
                arrayOf("text", "content", "interaction", "socialfeed", "profile"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : MaybeObserver<List<MessageHistory>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(messageHistoryList: List<MessageHistory>) {
                        try {
                            Utilities.e("UploadedButUnsentMediaMessageSize", messageHistoryList.size.toString())
                            if (!messageHistoryList.isEmpty()) {
                                for (messageHistory in messageHistoryList) {
                                    Log.d("ResendMessages", "MediaMessages messageHistory.type: " + messageHistory.getType())
                                    if (ConnectivityHelper.isConnected() && LocaleHelper.isNetworkAvailable(getApplication<Application>())) {
                                        if (Utilities.getCurrentDateTimeDiff(messageHistory.getSentDate()) < 30L) {
                                            val msgToServer = buildMessagePayload(messageHistory)
                                            chatWindowRepository.emitSendMessage(msgToServer, mMessage)
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            handleError(e)
                        }

                    }

                    override fun onError(e: Throwable) {
                        handleError(e)
                    }

                    override fun onComplete() {

                    }
                })
        }
    }

    /**
     * Looks up unread messages for the stored user id and sends one read event for the final
     * message in that list. An empty list gives an object without "messageId", and then nothing is
     * emitted. Errors from the query reach handleError.
     */
    fun syncMessageStatus() {
        if (!TextUtils.isEmpty(this.toRoomId)) {
            ChatRepository2.getInstance().getUnreadMessages(this.toRoomId, "" + NewPreferenceHelper.getStoredUserId(getApplication<Application>()))
                .map { messageHistoryList -> buildLastMessageIdObject(messageHistoryList) }
                .onErrorReturn { throwable ->
                    handleError(throwable)
                    null
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : MaybeObserver<JSONObject> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(jsonObject: JSONObject) {
                        try {
                            if (jsonObject.has("messageId"))
                                chatWindowRepository.emitReadMessage(getApplication<Application>(), jsonObject)
                        } catch (e: Exception) {
                            handleError(e)
                        }

                    }

                    override fun onError(e: Throwable) {
                        handleError(e)
                    }

                    override fun onComplete() {

                    }
                })
        }
    }

    /**
     * Sends one status event carrying every id from the undelivered list. Nothing is sent when the
     * list is empty.
     */
    fun syncPendingMessages() {
        if (!TextUtils.isEmpty(this.toRoomId)) {
            chatWindowRepository.getUndeliveredMessages(this.toRoomId, "" + NewPreferenceHelper.getCurrentUserId())
                .map { messageHistoryList -> buildMessageIdsObject(messageHistoryList) }
                .onErrorReturn { throwable ->
                    handleError(throwable)
                    null
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : MaybeObserver<JSONObject> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(jsonObject: JSONObject) {
                        try {
                            if (jsonObject.has("messageIds") && jsonObject.getJSONArray("messageIds").length() > 0)
                                chatWindowRepository.emitMessageStatus(jsonObject)
                        } catch (e: Exception) {
                            handleError(e)
                        }

                    }

                    override fun onError(e: Throwable) {
                        handleError(e)
                    }

                    override fun onComplete() {

                    }
                })
        }
    }

    /**
     * Sends a read receipt only for a last message that came from someone else and whose status is
     * not 1. Errors are logged with Utilities.Log rather than handleError.
     */
    fun checkLastMessageRead() {
        ChatRepository2.getInstance().getLastMessage(this.roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<MessageHistory> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(lastMessageHistory: MessageHistory) {
                    try {
                        if (!lastMessageHistory.isFromCurrentUser() && lastMessageHistory.getStatus() != 1) {
                            sendReadReceipt(lastMessageHistory)
                        }
                    } catch (e: Exception) {
                        Utilities.Log(e)
                    }

                }

                override fun onError(e: Throwable) {
                    Utilities.Log(e)
                }
            })
    }

    /**
     * Wraps the single message so that buildLastMessageIdObject yields {"messageId": id}.
     */
    fun sendReadReceipt(messageHistory: MessageHistory) {
        val messages = ArrayList<MessageHistory>()
        messages.add(messageHistory)
        val readReceiptPayload = buildLastMessageIdObject(messages)
        if (readReceiptPayload != null && readReceiptPayload.has("messageId")) {
            chatWindowRepository.emitReadMessage(getApplication<Application>(), readReceiptPayload)
        }
    }

    /**
     * Rebuilds the payload from the stored fields and emits it again. The local status is not
     * changed here.
     */
    fun resendMessage(messageHistory: MessageHistory) {
        val messageToServer = buildMessagePayload(messageHistory)
        chatWindowRepository.emitSendMessage(messageToServer, this.mMessage)
    }

    /**
     * Takes the list's final element, e.g. [m1, m2, m3] gives {"messageId": m3's id}. An empty
     * list gives {}.
     */
    private fun buildLastMessageIdObject(messageHistoryList: List<MessageHistory>): JSONObject {
        val jsonObject = JSONObject()
        if (!messageHistoryList.isEmpty()) {
            jsonObject.put("messageId", messageHistoryList[messageHistoryList.size - 1].getMessageId())
        }

        return jsonObject
    }

    /**
     * Keeps list order, e.g. ids 4 and 7 give {"messageIds": [4, 7]}. An empty list gives {} with
     * no key, which syncPendingMessages checks for.
     */
    private fun buildMessageIdsObject(messageHistoryList: List<MessageHistory>): JSONObject {
        val jsonObject = JSONObject()
        if (!messageHistoryList.isEmpty()) {
            val jsonArray = JSONArray()
            for (messageHistory in messageHistoryList) {
                jsonArray.put(messageHistory.getMessageId())
            }
            jsonObject.put("messageIds", jsonArray)
        }

        return jsonObject
    }

    val roomId: String
        get() = this.toRoomId

    val refreshFlag: MutableLiveData<Boolean>
        get() = this.refreshFlagLiveData

    val hasMoreDataFlag: MutableLiveData<Boolean>
        get() = this.hasMoreDataFlagLiveData

    val currentMessage: Message
        get() = this.mMessage

    fun buildMessagePayload(messageHistory: MessageHistory): JSONObject {
        val msgToServer = JSONObject()
        msgToServer.put("localMessageId", messageHistory.getLocalMessageId())
        msgToServer.put("type", messageHistory.getType())
        msgToServer.put("rawMessage", messageHistory.getRawMessage())

        msgToServer.put("roomId", messageHistory.getRoomId())

        if (messageHistory.getType() == "image" && messageHistory.getAttachment() != null && !TextUtils.isEmpty(messageHistory.getAttachment().getAspectRatio().toString()))
            msgToServer.put("message", messageHistory.getMessage() + "?aspectRatio=" + messageHistory.getAttachment().getAspectRatio())
        else if (messageHistory.getType() == "audio" && messageHistory.getAttachment() != null && !TextUtils.isEmpty(messageHistory.getAttachment().getAudioTime().toString()))
            msgToServer.put("message", messageHistory.getMessage() + "?audioTime=" + messageHistory.getAttachment().getAudioTime())
        else
            msgToServer.put("message", messageHistory.getMessage())

        // Only images and videos carry the batch id from sendPickedMedia.
        if (messageHistory.getType() == "image" || messageHistory.getType() == "video") {
            msgToServer.put("groupMediaId", messageHistory.getGroupMediaId())
        }

        if (messageHistory.getQuotedMessage() != null) {
            msgToServer.put("quotedMessageId", messageHistory.getQuotedMessage().getId())
        }

        if (messageHistory.getType() == "giphy" && messageHistory.getAttachment() != null && !TextUtils.isEmpty(messageHistory.getAttachment().getAspectRatio().toString())) {
            msgToServer.put("aspectRatio", messageHistory.getAttachment().getAspectRatio())
        }
        if (messageHistory.getUrlPreview() != null) {
            msgToServer.put("urlPreview", JsonConverter.getInstance().toJson(messageHistory.getUrlPreview()))
        }

        // Audio is skipped, because its caption holds the track title taken from the picker.
        if (messageHistory.getType() != "audio" && messageHistory.getAttachment() != null && !TextUtils.isEmpty(messageHistory.getAttachment().getCaption())) {
            msgToServer.put("caption", messageHistory.getAttachment().getCaption())
        }

        if (messageHistory.getType() != "audio" && messageHistory.getAttachment() != null && !TextUtils.isEmpty(messageHistory.getAttachment().getRawCaption())) {
            msgToServer.put("rawCaption", messageHistory.getAttachment().getRawCaption())
        }

        if (messageHistory.getAttachment() != null && !TextUtils.isEmpty(messageHistory.getAttachment().getFileName())) {
            if (messageHistory.getAttachment().getFileName().length > 100) {
                // Shortens the name to 100 characters while keeping the part from the dot onwards
                val name = messageHistory.getAttachment().getFileName()!!
                // Without a dot the extension is empty, so a 150-character name becomes its first
                // 100 characters.
                val extensionIndex = name.lastIndexOf(".").let { if (it < 0) name.length else it }
                // With a 120-character name whose last dot is at index 116, this keeps 100 - (120
                // - 116) = 96 characters before the dot. It then appends ".pdf", so the name is
                // exactly 100 characters.
                val nameWithoutExtension = name.substring(0, Math.min(100 - (name.length - extensionIndex), extensionIndex))
                val extension = name.substring(extensionIndex)
                msgToServer.put("fileName", nameWithoutExtension + extension)
            } else
                msgToServer.put("fileName", messageHistory.getAttachment().getFileName())
        }

        if (messageHistory.getType().equals("Video", true)
            || messageHistory.getType().equals("Image", true)
            || messageHistory.getType().equals("giphy", true) && messageHistory.getAttachment() != null && !TextUtils.isEmpty(messageHistory.getAttachment().getThumbnail())) {
            // The thumbnail gets the same "?aspectRatio=" suffix as image messages.
            if (!TextUtils.isEmpty(messageHistory.getAttachment().getAspectRatio().toString()))
                msgToServer.put("thumbnail", messageHistory.getAttachment().getThumbnail() + "?aspectRatio=" + messageHistory.getAttachment().getAspectRatio())
            else
                msgToServer.put("thumbnail", messageHistory.getAttachment().getThumbnail())
        }

        if (messageHistory.getMentionUsers() != null) {
            val mentionUsers = messageHistory.getMentionUsers()
            if (!mentionUsers.isEmpty()) {
                // Removes duplicate users and sends only their ids. An empty list leaves the key
                // out.
                val mentionListSet = HashSet(messageHistory.getMentionUsers())
                val mentionedUserArrayList = ArrayList<Int>()
                for (user in mentionListSet) {
                    mentionedUserArrayList.add(user.getUserId())
                }
                msgToServer.put("mentionUsers", JSONArray(mentionedUserArrayList))
            }
        }

        return msgToServer
    }

    /**
     * onSocketRefresh posts false through this after refreshing history.
     */
    fun postLoaded(loadFlag: Boolean) {
        this.refreshFlagLiveData.postValue(loadFlag)
    }

    /**
     * Reads the global TypingConfig state, which every instance shares.
     */
    fun isTyping(): Boolean {
        return TypingConfig.isTyping
    }

    /**
     * Emits a start event on every call, then cancels any pending timeout and posts a new one, so
     * only the latest timer runs. With calls at 0 and 1000 ms and a 3000 ms interval, one end
     * check runs at about 4000 ms.
     */
    fun startTypingTimer() {
        TypingConfig.isTyping = true
        TypingConfig.typingStartTime = System.currentTimeMillis()
        chatWindowRepository.emitTypingStart(toRoomId)
        TypingConfig.handler.removeCallbacks(typingTimeoutRunnable)
        TypingConfig.handler.postDelayed(typingTimeoutRunnable, TypingConfig.typingInterval)
    }

    /**
     * Disposes the previous request, so only the newest URL can post a preview. An unsuccessful
     * response throws in parseUrlPreview, and errors are ignored, leaving the current preview
     * unchanged.
     */
    fun fetchUrlPreview(url: String) {
        if (msgUrlPreview != null) {
            msgUrlPreview!!.dispose()
        }
        msgUrlPreview = ApiService.getInstance().previewLink(url)
            .subscribeOn(Schedulers.io())
            .map { baseModel -> parseUrlPreview(baseModel) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<UrlPreview>() {
                override fun onNext(urlPreview: UrlPreview) {
                    Utilities.e("ABC", "Inside onNext")
                    urlPreviewLiveData.postValue(urlPreview)
                }

                override fun onComplete() {

                }

                override fun onError(t: Throwable) {

                }
            })
    }

    /**
     * Turns an unsuccessful response into an AppException carrying the server message, which ends
     * the stream with an error.
     */
    private fun parseUrlPreview(model: BaseModel<UrlPreview>): UrlPreview {
        if (!model.isSuccess()) {
            throw AppException(model.getMessage())
        }
        return model.getData()
    }

    /**
     * Posts null only once a request has been made. The field is not cleared, so later calls post
     * null again.
     */
    fun clearUrlPreview() {
        if (msgUrlPreview != null) {
            msgUrlPreview!!.dispose()
            urlPreviewLiveData.postValue(null)
        }
    }

    /**
     * Returns width over height after rotation. A 4000×3000 photo with orientation 6 becomes
     * 3000×4000, which gives 0.75. A zero height gives 0.0.
     */
    fun getAspectRatio(filePath: String): Float {
        val point = getImageDimensions(filePath)
        val x = point.x
        val y = point.y
        return if (y == 0) 0.0f else x.toFloat() / y
    }

    fun getImageDimensions(filePath: String): Point {
        try {
            val options = BitmapFactory.Options()
            // Reads only the size from the file header, without decoding pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)
            val outWidth = options.outWidth
            val outHeight = options.outHeight
            // Orientations 6 and 8 mean the image is rotated by 90 degrees
            val orientation = ExifInterface(filePath).getAttributeInt("Orientation", 1)
            val isRotated = orientation == 6 || orientation == 8
            val width = if (isRotated) outHeight else outWidth
            val height = if (isRotated) outWidth else outHeight
            return Point(width, height)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure gives 0×0, and getAspectRatio turns that into 0.0.
            return Point(0, 0)
        }
    }

    override fun onHistoryComplete() {
        this.progressLiveData.postValue(false)
    }

    override fun onNewMessage(vararg args: Any) {

    }

    /**
     * Socket errors go to extraErrorMessage, not errorMessage.
     */
    override fun onError(throwable: Throwable) {
        extraErrorMutableLiveData.postValue(throwable)
    }

    override fun onConnect(vararg args: Any) {
        try {
            if (firstLoad) {
                syncMessageStatus()
                firstLoad = false
            }
        } catch (e: Exception) {
            handleError(e)
        }
    }

    override fun onMessageDelivered(vararg args: Any) {

    }

    /**
     * Clears the loading flag returned by getLoading.
     */
    override fun onDisconnect() {
        this.loadingFlagLiveData.postValue(false)
    }

    /**
     * Expects args[0] to be JSON with "data.userId". It removes that user and posts the rebuilt
     * text through typingObserver. Bad JSON reaches handleError, and the text is still rebuilt.
     */
    override fun onTypingEnd(vararg args: Any) {

        Utilities.e("onTyping End Receive", args[0].toString())

        Observable.just(this.typingUsers)
            .map<Any> { map ->
                val data = args[0].toString()
                try {
                    if (!TextUtils.isEmpty(data)) {
                        val json = JSONObject(data)
                        if (json.has("data")) {
                            val userData = json.getJSONObject("data")
                            if (userData != null && userData.has("userId") && typingUsers != null && !typingUsers.isEmpty()) {
                                typingUsers.remove(userData.getInt("userId"))
                            }
                        }
                    }
                } catch (e: Exception) {
                    handleError(e)
                }
                buildTypingText()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(typingObserver)

    }

    override fun onMessageRead(vararg args: Any) {

    }

    override fun onMessageEdited(vararg args: Any) {

    }

    /**
     * Each start event, from anyone, pushes the clear back by typingClearDelay. Only events whose
     * roomId equals this room are added. Removing before putting moves a returning user to the
     * end, e.g. {1:A, 2:B} plus a start from 1 becomes {2:B, 1:A}, so A is shown as the latest.
     */
    override fun onTypingStart(vararg args: Any) {
        Utilities.e("onTyping Start Receive", args[0].toString())
        TypingConfig.handler.removeCallbacks(this.clearTypingRunnable)
        TypingConfig.handler.postDelayed(this.clearTypingRunnable, TypingConfig.typingClearDelay)
        Observable.just(this.typingUsers)
            .map<Any> { map ->
                val data = args[0].toString()
                try {
                    if (!TextUtils.isEmpty(data)) {
                        val json = JSONObject(data)
                        if (json.has("data")) {
                            val userData = json.getJSONObject("data")
                            if (userData.has("roomId")) {
                                val typingRoomId = userData.getString("roomId")
                                if (!TextUtils.isEmpty(typingRoomId)) {
                                    if (toRoomId == typingRoomId && userData.has("userId")) {
                                        if (typingUsers.containsKey(userData.getInt("userId"))) {
                                            typingUsers.remove(userData.getInt("userId"))
                                        }
                                        typingUsers[userData.getInt("userId")] = userData.getString("userName")
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    handleError(e)
                }

                buildTypingText()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(typingObserver)
    }

    /**
     * Resets both the counter and the posted value to zero.
     */
    fun resetBadgeCount() {
        badgeCount = 0
        this.badgeCountLiveData.postValue(0)
    }

    /**
     * Marks the stored message with that localMessageId as failed, then posts the error to
     * errorFlag.
     */
    override fun onSendFailed(throwable: Throwable, localMessageId: String) {
        chatWindowRepository.markMessageFailed(getApplication<Application>(), roomId, localMessageId)
        errorFlagLiveData.postValue(throwable)
    }

    override fun onMessageDeleted(vararg args: Any) {

    }

    override fun onUserOnline(vararg args: Any) {

    }

    override fun onUserOffline(vararg args: Any) {

    }

    override fun onPing(vararg args: Any) {

    }

    /**
     * Reloads this room's history and posts false to the refresh flag.
     */
    override fun onSocketRefresh() {
        try {
            ChatRepository2.getInstance().refreshChatHistory(getApplication<Application>(), toRoomId)
            postLoaded(false)
        } catch (e: Exception) {
            handleError(e)
        }

    }

    override fun onSocketMessage(vararg args: Any) {

    }

    /**
     * Reads data.type and data.roomId. Only type 2 reloads history, and it does so for the room
     * named in the event, which may not be this room. Missing keys throw JSONException, which
     * handleError receives.
     */
    override fun onRefreshChatList(vararg args: Any) {
        Utilities.d("onRefreshChatList", "onRefreshChatList triggered window")
        try {
            val data = args[0]
            if (data != null) {
                val json = JSONObject(data.toString())
                val userData = json.getJSONObject("data")

                val type = userData.getInt("type")
                val roomId = userData.getString("roomId")
                if (type == 2) {
                    ChatRepository2.getInstance().refreshChatHistory(getApplication<Application>(), roomId)
                }
            }
        } catch (e: Exception) {
            handleError(e)
        }

    }

    /**
     * Clears the shared CacheManager singleton when the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        CacheManager.getInstance().clear()
    }

    /**
     * Must run before any media other than giphy is sent.
     */
    fun addUploadingTasks(fileUploadListener: FileUploadListener) {

        this.fileUploadListener = fileUploadListener

    }

    override fun getLoading(): MutableLiveData<Boolean> =
        this.loadingFlagLiveData

    /**
     * Pre-increments, so a count of 0 posts 1.
     */
    fun incrementBadgeCount() {
        this.badgeCountLiveData.postValue(++badgeCount)
    }

    /**
     * Sends {"userIds": [...]} only while the socket is connected. Otherwise nothing is sent and
     * nothing is posted.
     */
    fun emitOnlineUsers(userIdList: List<Int>) {
        try {
            if (SocketManager.getSocket().connected()) {
                SocketManager.getSocket().emit("online-users", buildUserIdsPayload(userIdList), Ack {
                    handleActiveUsersAck(it)
                })
            }
        } catch (e: Exception) {
            handleError(e)
        }
    }

    fun getSearchMessageLiveData(): MutableLiveData<List<MessageHistory>> {
        return searchMessageLiveData
    }

    /**
     * Both page and pageFrom are set here; an ack advances them afterwards. Results from
     * earlier searches stay in the list until clearLocalSearchListData is called.
     */
    fun setPageNumber(pageNumber: Int) {
        this.page = pageNumber
        setPageFrom(pageNumber)
    }

    /**
     * Sends one page using the current page and pageFrom. handleSearchAck calls it again for each
     * next page. When disconnected it posts a connection-error toast to searchErrorLiveData.
     */
    fun emitSearchMessage(query: String) {
        val socket = SocketManager.getSocket()

        if (socket.connected()) {
            val payload = buildSearchPayload(query)
            Utilities.e("EVENT_SEARCH_MESSAGE", payload.toString())

            socket.emit("search-message", payload, Ack {
                handleSearchAck(query, it)
            })
        } else {
            searchErrorLiveData.postValue(AppException(getApplication<Application>().resources.getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), ErrorDisplayType.ERROR_TOAST))
        }
    }

    /**
     * Empties the map and posts an empty label. Each new start event posts this again with a fresh
     * delay.
     */
    private fun clearTypingUsers() {
        try {
            if (typingUsers.size > 0)
                typingUsers.clear()

            typingTextLiveData.postValue("")
        } catch (e: Exception) {
            handleError(e)
        }

    }

    private fun buildUserIdsPayload(userIds: List<Int>): JSONObject {
        val json = JSONObject()
        json.put("userIds", JSONArray(userIds))
        return json
    }

    /**
     * Parses args[0] as an ActiveUserListResult. An unsuccessful result posts nothing.
     */
    private fun handleActiveUsersAck(args: Array<out Any?>) {
        val response = GsonBuilder().registerTypeAdapterFactory(PostProcessingEnabler()).create()
            .fromJson(args[0].toString(), ActiveUserListResult::class.java)
        if (response.isSuccess()) {
            activeUsersLiveData.postValue(response.getData())
        }
    }

    /**
     * Page 2 gives {"from": 200, "size": 100, "page": 2} along with the term and room id.
     */
    private fun buildSearchPayload(query: String): JSONObject {
        return JSONObject().apply {
            put("searchTerm", query)
            put("from", pageFrom)
            put("roomId", roomId)
            put("size", size)
            put("page", page)
        }
    }

    /**
     * Acks whose term differs from searchedQuery are dropped, with no paging change. A matching
     * ack adds its messages, and while there is a next page it advances page and pageFrom and
     * requests again. So 250 results, at 100 per page, use pages 0, 1 and 2 and post all 250 at
     * once.
     */
    private fun handleSearchAck(query: String, args: Array<out Any?>) {
        val gson = GsonBuilder().registerTypeAdapterFactory(PostProcessingEnabler()).create()
        val jsonString = args[0].toString()
        Utilities.e("EVENT_SEARCH_MESSAGE", jsonString)

        val response = gson.fromJson(jsonString, ChatResponse::class.java)

        if (response.hasErrorsOrData()) {
            if (getSearchedQuery() == response.getData().getSearchTerm()) {
                hasNextPage = response.getPage().getNext()
                totalCount = response.getPage().getTotalRecords()
                localSearchedMessageList.addAll(response.getData().getMessages())
                Utilities.e("EVENT_SEARCH_MESSAGE", "localSearchedMessageList:" + localSearchedMessageList.size)
                if (response.getPage().getNext()) {
                    page++
                    setPageFrom(page)
                    emitSearchMessage(query)
                } else {
                    searchMessageLiveData.postValue(localSearchedMessageList)
                }
            }
        } else {
            // Posts the no-results toast only when the ack is for the current query.
            if (getSearchedQuery() == response.getSearchTerm()) {
                searchErrorLiveData.postValue(AppException(getApplication<Application>().resources.getString(StringIds.no_search_message_available_in_room), ErrorDisplayType.ERROR_TOAST))
            }
        }
    }

    /**
     * Success posts the whole result. Failure posts null, so observers see no link, together with
     * a generic error view.
     */
    private fun handleMeetLinkAck(args: Array<out Any?>) {
        Utilities.e("getMeetLink", args[0].toString())
        val response = GsonBuilder()
            .registerTypeAdapterFactory(PostProcessingEnabler())
            .create()
            .fromJson(args[0].toString(), MeetLinkResult::class.java)

        if (response.isSuccess()) {
            meetLinkLiveData.postValue(response)
        } else {
            meetLinkLiveData.postValue(null)
            errorMutableLiveData.postValue(AppException(getApplication<Application>().resources.getString(
                StringIds.something_went_wrong), ErrorDisplayType.ERROR_VIEW))
        }
    }

    /**
     * When disconnected it posts null and a connection-error toast instead of emitting.
     */
    fun requestMeetLink(roomId: String) {
        try {
            val payload = JSONObject().apply {
                put("roomId", roomId)
            }
            if (SocketManager.getSocket().connected()) {
                SocketManager.getSocket().emit("get-meet-link", payload, Ack {
                    handleMeetLinkAck(it)
                })
            } else {
                meetLinkLiveData.postValue(null)
                errorMutableLiveData.postValue(AppException(getApplication<Application>().resources.getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), ErrorDisplayType.ERROR_TOAST))
            }
        } catch (e: Exception) {
            handleError(e)
        }
    }


    /** Failures the socket reports for this room, shown apart from the screen's own errors. */
    private val extraErrorMutableLiveData = MutableLiveData<Throwable>()

    /**
     * Only logs through logThrowable. Nothing is posted to any LiveData, so errors routed here are
     * not shown on screen.
     */
    private fun handleError(e: Throwable) {
        this.logThrowable(e)
    }
}
