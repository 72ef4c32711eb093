/*
 * Requests the users linked to one group message by emitting message-status-group with its id,
 * then posts the returned user list for the view. fetchMessageInfo builds the payload with
 * buildMessageIdJson, checks the socket connection and emits; its Ack callback parses the reply
 * into MessageInfoResult and posts getUsers() to messageReaders. Failures go to the inherited
 * errorToast. The callback has its own try block because it runs after fetchMessageInfo has
 * returned, outside the outer catch.
 */
package app.chat;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.base.InteractionViewModel;
import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.helpers.StringIds;
import app.socket.SocketManager;

import com.github.nkzawa.socketio.client.Ack;
import com.google.gson.GsonBuilder;
import com.cybenex.base.model.UserData;
import com.cybenex.hechat.new_models.MessageInfoResult;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.util.Utilities;

import java.util.List;

import org.json.JSONObject;

public class MessageInfoViewModel extends InteractionViewModel {


    /**
     * Set only from successful replies; the getter returns this same field.
     */
    public MutableLiveData<List<UserData>> messageReaders = new MutableLiveData<>();


    public MutableLiveData<List<UserData>> getMessageReaders() {
        return messageReaders;
    }



    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorToast;
    }

    public MessageInfoViewModel(Application application) {
        super(application);
    }

    /**
     * If isSuccessful() is false, a MessageException with the empty_data string is posted instead of
     * the generic AppException. Observers can tell "no readers" from other failures by checking the
     * exception type.
     */
    public void fetchMessageInfo(String messageId) {
        try {
            if (SocketManager.getSocket().connected()) {
                // If buildMessageIdJson throws, the outer catch logs it and nothing is emitted or
                // posted.
                SocketManager.getSocket().emit("message-status-group", buildMessageIdJson(messageId), new Ack() {
                    @Override
                    public void call(Object... response) {
                        try {
                            Utilities.e("Message Info", response[0].toString());
                            MessageInfoResult messageInfoResult = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler())
                                    .create().fromJson(response[0].toString(), MessageInfoResult.class);
                            // The list from getUsers() is posted as returned.
                            if (messageInfoResult.isSuccessful()) {
                                messageReaders.postValue(messageInfoResult.getUsers());
                            } else {
                                errorToast.postValue(new MessageException(getApplication().getResources().getString(StringIds.empty_data), ErrorDisplayType.ERROR_VIEW));
                            }
                        } catch (Exception e) {
                            logThrowable(e);
                            // A reply that cannot be parsed ends here: it is logged, then reported
                            // as a toast AppException that uses the same empty_data string as the
                            // unsuccessful case.
                            errorToast.postValue(new AppException(getApplication().getResources().getString(StringIds.empty_data), ErrorDisplayType.ERROR_TOAST));
                        }
                    }
                });
            } else {
                errorToast.postValue(new AppException(getApplication().getResources().getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), ErrorDisplayType.ERROR_TOAST));


            }
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    /**
     * Also logs the payload, e.g. messageId "m7" gives {"messageId":"m7"}; with org.json a null id
     * removes the key, giving {}.
     */
    public final JSONObject buildMessageIdJson(final String messageId) throws Exception {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("messageId", messageId);
        Utilities.e("Message Info Request", jsonObject.toString());
        return jsonObject;
    }
}
