/*
 * Sends group-creation and group-update requests over the shared socket and turns each
 * acknowledgement into a LiveData update for the view. Both methods first check that the socket is
 * connected; if it is not, they post a connection-error AppException to the inherited errorToast
 * and emit nothing. Otherwise the first reply argument is parsed with Gson into a result object,
 * and one of three outputs is posted: the result on success, an AppException when errors are
 * reported, or false on groupFailed otherwise. The getters return the same public fields, so
 * observers may use either.
 */
package app.chat;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.base.InteractionViewModel;
import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.helpers.StringIds;
import app.socket.SocketManager;

import com.github.nkzawa.socketio.client.Ack;
import com.google.gson.GsonBuilder;
import com.cybenex.hechat.new_models.CreateGroupResult;
import com.cybenex.hechat.new_models.GroupDetailResult;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.util.Utilities;

import org.json.JSONObject;

public class GroupCreateViewModel extends InteractionViewModel {

    /**
     * Set only by updateGroup, which posts the whole GroupDetailResult rather than a payload taken
     * from it.
     */
    public MutableLiveData<GroupDetailResult> groupDetail = new MutableLiveData<>();

    /**
     * Set only by createGroup, and only for replies where isSuccessful() holds.
     */
    public MutableLiveData<CreateGroupResult> createGroupResult = new MutableLiveData<>();

    /**
     * Both methods post false here when a reply is neither successful nor carries errors; nothing
     * in this class posts true.
     */
    public MutableLiveData<Boolean> groupFailed=new MutableLiveData<>();



    public GroupCreateViewModel(Application application) {
        super(application);

    }

    public MutableLiveData<CreateGroupResult> getCreateGroupResult() {
        return createGroupResult;
    }

    /**
     * errorToast is declared in InteractionViewModel; this getter lets the view observe both
     * connection and server errors from this class.
     */
    public MutableLiveData<Throwable> getErrorToast() {
        return errorToast;
    }

    public MutableLiveData<GroupDetailResult> getGroupDetail() {
        return groupDetail;
    }

    public MutableLiveData<Boolean> getGroupFailed() {
        return groupFailed;
    }

    public void createGroup(final JSONObject requestObject) {
        if (SocketManager.getSocket().connected()) {
            Utilities.e("CreateGroup-Request", requestObject.toString());
            SocketManager.getSocket().emit("create-group", requestObject, new Ack() {
                @Override
                public void call(Object... args) {
                    Utilities.e("CreateGroup", args[0].toString());
                    // A new Gson with the PostProcessingEnabler factory is built for every reply.
                    // Values are sent with postValue because the Ack callback may run off the main
                    // thread.
                    CreateGroupResult createGroupResult = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler())
                            .create().fromJson(args[0].toString(), CreateGroupResult.class);
                    // isSuccessful() is checked before hasErrors(), so a reply where both hold is
                    // published as a result and raises no error.
                    if (createGroupResult.isSuccessful()){
                        // The local createGroupResult shadows the field of the same name, so the
                        // outer-instance qualifier is what reaches the LiveData.
                        GroupCreateViewModel.this.createGroupResult.postValue(createGroupResult);

                    } else if (createGroupResult.hasErrors()) {
                        // The first entry of getErrors() becomes the message. A null or empty list
                        // falls back to the generic string.
                        if(createGroupResult.getErrors()!=null&&createGroupResult.getErrors().size()>0){
                            errorToast.postValue( new AppException(createGroupResult.getErrors().get(0), ErrorDisplayType.ERROR_VIEW));
                        }else{
                            errorToast.postValue(new AppException(getApplication().getResources().getString(StringIds.something_went_wrong), ErrorDisplayType.ERROR_VIEW));
                        }
                    } else {
                        groupFailed.postValue(false);
                    }
                }
            });
        } else {
            errorToast.postValue(new AppException(getApplication().getResources().getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), ErrorDisplayType.ERROR_VIEW));
        }
    }

    /**
     * Unlike createGroup, server error messages are not shown here; any reply with errors gets the
     * generic string.
     */
    public void updateGroup(JSONObject requestObject) {
        if (SocketManager.getSocket().connected()) {
            Utilities.e("UpdateGroup-Request", requestObject.toString());

            SocketManager.getSocket().emit("update-group", requestObject, new Ack() {
                @Override
                public void call(Object... args) {
                    Utilities.e("Update-Group", args[0].toString());
                    GroupDetailResult groupInfoResult = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create()
                            .fromJson(args[0].toString(), GroupDetailResult.class);
                    if (groupInfoResult.isSuccessful()) {
                        groupDetail.postValue(groupInfoResult);

                    } else if (groupInfoResult.hasErrors()) {
                        errorToast.postValue(new AppException(getApplication().getResources().getString(StringIds.something_went_wrong),
                                ErrorDisplayType.ERROR_VIEW));
                    } else {
                        groupFailed.postValue(false);

                    }
                }
            });
        } else {
            errorToast.postValue(new AppException(getApplication().getResources().getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), ErrorDisplayType.ERROR_VIEW));


        }
    }
}
