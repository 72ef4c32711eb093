/*
 * Sends group-info and get-room requests as socket.io events with an acknowledgement callback,
 * parses the acknowledged JSON with Gson and publishes the outcome through LiveData. Each public
 * fetch method checks the socket connection, emits the caller's JSON object as is, and its private
 * handler runs when the server acks, posting parsed data or an error. All results go out with
 * postValue, which can be called from the ack callback's thread.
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
import com.cybenex.hechat.new_models.GroupDetailResult
import com.cybenex.hechat.new_models.GroupDetails
import com.cybenex.hechat.new_models.Room
import com.cybenex.hechat.new_models.RoomResult
import com.cybenex.network.processapi.PostProcessingEnabler
import com.cybenex.util.Utilities
import app.socket.SocketManager
import org.json.JSONObject

class GroupInfoViewModel(application: Application) : InteractionViewModel(application) {
    /**
     * Filled by handleRoomResponse with the parsed room list, whose first room carries the first
     * user id of the request.
     */
    val rooms = MutableLiveData<ArrayList<Room>>()
    /**
     * Posted only by handleRoomResponse, with false, when the response is neither successful nor
     * valid.
     */
    val roomNotFound = MutableLiveData<Boolean>()
    val groupDetails = MutableLiveData<GroupDetails>()

    /**
     * Requests the group details over the socket.
     */
    fun fetchGroupInfo(jsonObject: JSONObject) {
        try {
            // When disconnected, no request is sent and a toast error is posted instead.
            if (SocketManager.getSocket().connected()) {
                SocketManager.getSocket().emit("group-info", jsonObject, Ack { args -> handleGroupInfoResponse(args) })
            } else {
                errorMutableLiveData.postValue(AppException(
                    getAppContext().resources.getString(StringIds.HE_CONNECTION_ERROR_MESSAGE),
                    ErrorDisplayType.ERROR_TOAST))
            }
        } catch (e: Exception) {
            // Exceptions from getSocket or emit are only logged, so the caller gets no error
            // LiveData in that case.
            this.logThrowable(e)
        }
    }

    private fun  handleGroupInfoResponse(args: Array<Any>) {
        // The first ack argument is taken as the response's JSON text and logged before parsing.
        Utilities.e("Group-Info", args[0].toString())
        // PostProcessingEnabler is registered as a type adapter factory, so parsing into
        // GroupDetailResult goes through it.
        val baseModel = GsonBuilder().registerTypeAdapterFactory(PostProcessingEnabler()).create().fromJson(args[0].toString(), GroupDetailResult::class.java)

        if (baseModel.isSuccessful()) {
            groupDetails.postValue(baseModel.data)
        } else {
            // A failed result is shown as a full error view, while a missing connection is only a
            // toast.
            errorMutableLiveData.postValue(AppException(
                getAppContext().resources.getString(StringIds.something_went_wrong),
                ErrorDisplayType.ERROR_VIEW))
        }
    }

    /**
     * Requests the room over the socket.
     */
    fun fetchRoom(jsonObject: JSONObject) {
        try {
            Utilities.e("Get Room Request", jsonObject.toString())
            // When disconnected, this method does nothing and posts no error.
            if (SocketManager.getSocket().connected()) {
                // The request object is captured so the handler can read its userId array.
                SocketManager.getSocket().emit("get-room", jsonObject, Ack { args -> handleRoomResponse(jsonObject, args) })
            }
        } catch (e: Exception) {
            this.logThrowable(e)
        }
    }

    private fun handleRoomResponse(jsonObject: JSONObject, args: Array<Any>) {
        try {
            Utilities.e("Get Room", args[0].toString())
            val baseModel = GsonBuilder().registerTypeAdapterFactory(PostProcessingEnabler()).create().fromJson(args[0].toString(), RoomResult::class.java)

            if (baseModel.isSuccessful()) {
                Utilities.e("isAPISuccess", "isAPISuccess")
                // Guards null data, an empty list and a null first room; for a request userId of
                // [42, 7], room 0 gets user id 42 and other rooms are unchanged. A missing userId
                // array throws JSONException, which the catch below logs.
                if (baseModel.data != null && !baseModel.data.isEmpty() && baseModel.data[0] != null) {
                    // The first room takes the first user id of the request
                    baseModel.data[0].setUserId(jsonObject.getJSONArray("userId").getInt(0))
                }
                // Posted on any successful response, even when data is null or empty.
                rooms.postValue(baseModel.data)
            } else if (!baseModel.isValid()) {
                // A response that is unsuccessful but valid posts nothing.
                roomNotFound.postValue(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Utilities.Log(e)
        }
    }
}
