/*
 * Searches chat messages over the socket with a paged request, drops responses whose search term
 * no longer matches the current query, shortens each hit's text so the match stays visible, and
 * posts the result. The caller sets query and the paging fields before calling searchMessages; the
 * ack handler then updates hasMore and searchResult. The messages and rooms lists are only changed
 * by the caller through the add and clear methods.
 */
package chat

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.base.InteractionViewModel
import app.errors.AppException
import app.errors.ErrorDisplayType
import app.helpers.StringIds
import com.github.nkzawa.socketio.client.Ack
import com.google.gson.GsonBuilder
import com.cybenex.hechat.new_models.MessageHistory
import com.cybenex.network.processapi.PostProcessingEnabler
import com.cybenex.util.Utilities
import app.socket.SocketManager
import org.json.JSONObject
import app.chat3.ChatResponse
import app.chat3.ChatRoom
import app.chat3.ChatSearchResult

class MessageSearchViewModel(application: Application) : InteractionViewModel(application) {
    val searchResult = MutableLiveData<ChatSearchResult>()
    /**
     * Responses are compared with this field, not with the searchMessages argument, and
     * searchMessages never assigns it, so the caller must keep it equal to the term being
     * searched.
     */
    var query = ""
    var messages = mutableListOf<MessageHistory>()
    var rooms = mutableListOf<ChatRoom>()
    /**
     * The setter turns a page number into a record offset using the pageSize at assignment time:
     * assigning 3 with pageSize 30 stores 90, and 0 stays 0.
     */
    var offset = 0
        set(value) {
            field = when (value) {
                0 -> 0
                else -> value * pageSize
            }
        }
    var page = 0
    var pageSize = 30
    /**
     * Refreshed from the response's page.getNext() on each accepted search response.
     */
    var hasMore = true

    fun searchError() = this.errorMutableLiveData

    fun clearMessages() {
        messages.clear()
    }

    fun clearRooms() {
        rooms.clear()
    }

    /**
     * The request carries both the record offset as from and the page number, alongside the page
     * size.
     */
    fun buildSearchRequest(searchTerm: String): JSONObject {
        return JSONObject().apply {
            put("searchTerm", searchTerm)
            put("from", offset)
            put("size", pageSize)
            put("page", page)
        }
    }

    /**
     * searchMessages method call for search message from socket
     * @param query
     */
    fun searchMessages(query: String) {
        val socketManager = SocketManager.getSocket()
        if (socketManager.connected()) {
            val searchRequest = buildSearchRequest(query)
            Utilities.e("EVENT_SEARCH_MESSAGE", searchRequest.toString())
            socketManager.emit(
                    "search-message",
                    searchRequest,
                    Ack { args -> handleSearchResponse(args) }
            )
        } else {
            errorMutableLiveData.postValue(AppException(
                    getAppContext().resources.getString(StringIds.HE_CONNECTION_ERROR_MESSAGE),
                    ErrorDisplayType.ERROR_TOAST))
        }
    }

    private fun handleSearchResponse(args: Array<out Any>) {
        val gson = GsonBuilder().registerTypeAdapterFactory(PostProcessingEnabler()).create()
        val jObject = args[0].toString()
        Utilities.e("EVENT_SEARCH_MESSAGE", jObject)
        val chatResponse = gson.fromJson(jObject, ChatResponse::class.java)
        // When hasErrorsOrData fails, the term is read from the top-level searchTerm instead of
        // data.searchTerm.
        if (chatResponse.hasErrorsOrData()) {
            // Responses for an outdated query are ignored
            if (query == chatResponse.data.searchTerm) {
                // hasMore changes only for responses that match the current query.
                hasMore = chatResponse.page.getNext()
                processSearchResults(chatResponse.data.messages, chatResponse.data)
            }
        } else {
            if (query == chatResponse.searchTerm) {
                val errorText = getAppContext().resources.getString(StringIds.no_search_message_available)
                errorMutableLiveData.postValue(AppException(errorText, ErrorDisplayType.ERROR_VIEW))
            }
        }
    }

    /**
     * Shortens each message text or caption so that the search term stays visible,
     * then posts the search result.
     */
    fun processSearchResults(messageHistoryList: List<MessageHistory?>, dataModel: ChatSearchResult) {
        // A null element throws on mh!!; text messages may run 140 characters before the match,
        // other types 100.
        val messageList = messageHistoryList.map { mh: MessageHistory? ->
            val limit = if (mh!!.type == "text") 140 else 100
            // Non-text messages without a caption yield an empty string and are returned
            // unchanged.
            val messageText: String = when {
                mh.type == "text" -> mh.message
                mh.attachment?.caption != null -> mh.attachment!!.caption
                else -> ""
            }
            // Newlines become spaces even when no trimming follows, and this flattened text is
            // written back.
            var messageTextStripped = messageText.replace("\n", " ")
            // Case-insensitive search; -1 when absent, which never exceeds the limit, so unmatched
            // text is kept whole.
            var indexOf = messageTextStripped.indexOf(query, 0, true)
            // For a text message with the match at index 200, the limit is 140, so the text is cut
            // from index 150 and prefixed with "..." to keep 50 characters of context.
            if (indexOf > limit) {
                indexOf -= 50
                if (indexOf < 0) {
                    indexOf = 0
                }
                messageTextStripped =
                        messageTextStripped.substring(indexOf, messageTextStripped.length)
                if (indexOf > 0) {
                    messageTextStripped = "...$messageTextStripped"
                }
            }
            when {
                // The MessageHistory objects are changed in place, so the caller's list sees the
                // shortened text too.
                mh.type == "text" -> mh.message = messageTextStripped
                mh.attachment?.caption != null -> mh.attachment!!
                        .caption = messageTextStripped
            }
            mh
        }
        // The mapped list replaces the result's messages before the whole model is posted.
        dataModel.messages = messageList
        searchResult.postValue(dataModel)
    }

    fun addMessages(searchedMessageList: List<MessageHistory>) {
        // Appends without removing duplicates; clearMessages resets the list.
        messages.addAll(searchedMessageList)
    }

    fun addRooms(searchedRoomList: List<ChatRoom>) {
        rooms.addAll(searchedRoomList)
    }
}
