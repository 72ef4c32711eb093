/*
 * Manages an existing group by emitting socket events for group info, online users, leaving,
 * deleting, admin changes, participant changes and updates, then posting each acknowledgement to
 * LiveData. Every request method checks the shared socket's connection, emits one named event with
 * a JSON payload, and in the Ack callback parses the first reply argument with a newly built Gson
 * into a result type. Outputs are shared: make-admin, remove-admin, remove-participant and
 * add-participant all post to groupAdded, while group-info and update-group both post to
 * groupInfo. Failures go to the inherited errorToast as an AppException shown either as an error
 * view or as a toast, depending on the method and on whether the socket was disconnected.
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
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.GsonBuilder;
import com.cybenex.hechat.models.ActiveUser;
import com.cybenex.hechat.models.ActiveUserListResult;
import com.cybenex.hechat.new_models.GroupDelete;
import com.cybenex.hechat.new_models.GroupDeleteResult;
import com.cybenex.hechat.new_models.GroupDetailResult;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.util.Utilities;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManageViewModel extends InteractionViewModel {

    /**
     * Receives the getData() payload from successful group-info and update-group replies, so a
     * group update reaches the same observers as a fetch.
     */
    public MutableLiveData<GroupDetails> groupInfo=new MutableLiveData<>();
    /**
     * Shared by make-admin, remove-admin, remove-participant and add-participant. Each posts the
     * group from a reply where isSuccessful() holds.
     */
    public MutableLiveData<GroupDetails> groupAdded=new MutableLiveData<>();
    /**
     * Every request except fetchGroupInfo and fetchOnlineUsers posts false here when neither
     * isSuccessful() nor hasErrors() holds.
     */
    public MutableLiveData<Boolean> adminStatus=new MutableLiveData<>();
    public MutableLiveData<GroupDelete> deleteGroupResult=new MutableLiveData<>();
    public MutableLiveData<GroupDelete> leaveGroupResult=new MutableLiveData<>();
    /**
     * Set only from successful online-users replies; failed replies and a disconnected socket
     * leave it unchanged.
     */
    public MutableLiveData<List<ActiveUser>> onlineUsers=new MutableLiveData<>();



    public GroupManageViewModel(Application application) {
        super(application);
    }

    /**
     * These getters return the public fields themselves, so a value posted by any method is
     * visible through either the field or its getter.
     */
    public MutableLiveData<List<ActiveUser>> getOnlineUsersLiveData() {
        return onlineUsers;
    }

    /**
     * errorToast is inherited from InteractionViewModel; every method here that reports a
     * connection or server failure does so through it.
     */
    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorToast;
    }
    public MutableLiveData<GroupDetails> getGroupInfoLiveData() {
        return groupInfo;
    }

    /**
     * Any reply where isSuccessful() is false posts the generic error as an error view, whether or
     * not errors are present. A disconnected socket gives the connection message as a toast
     * instead.
     */
    public void fetchGroupInfo(String roomId) {
        try {
            if (SocketManager.getSocket().connected()) {
                // buildRoomIdJson runs before emit; if it throws, the outer catch logs the
                // exception and nothing is sent or posted.
                SocketManager.getSocket().emit("group-info",  buildRoomIdJson(roomId), new Ack() {
                    @Override
                    public void call(Object... response) {
                        // The raw reply is logged before parsing, so it is recorded even if
                        // parsing then fails.
                        Utilities.e("Group-Info", response[0].toString());
                        GroupDetailResult groupInfoResult = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler())
                                .create().fromJson(response[0].toString(), GroupDetailResult.class);
                        if (groupInfoResult.isSuccessful()) {
                            groupInfo.postValue(groupInfoResult.getData());
                        } else {
                            errorToast.postValue(new AppException(getApplication().getResources().getString(StringIds.something_went_wrong), ErrorDisplayType.ERROR_VIEW));
                        }
                    }
                });
            } else {
                errorToast.postValue(new AppException(getApplication().getResources().getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), ErrorDisplayType.ERROR_TOAST));

            }
        } catch (Exception e) {
            // This catch covers only the synchronous part: building the payload, the connection
            // check and emit. The Ack callback runs later, outside it, so exceptions thrown while
            // handling a reply are not caught here.
            logThrowable(e);
        }
    }

    /**
     * Builds the single-key payload for group-info, e.g. roomId "r42" yields {"roomId":"r42"}.
     * With org.json, putting a null value removes the key, so a null roomId yields {}.
     */
    public final JSONObject buildRoomIdJson(final String roomId) throws Exception {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("roomId", roomId);
        return jsonObject;
    }

    /**
     * Nothing is reported if the socket is down or isSuccessful() is false, so observers keep the
     * previous list. A null ids list throws inside the try, and the exception is printed, not posted.
     */
    public void fetchOnlineUsers(List<Integer> ids){
        try{
            // The socket is read once and reused for both the connection check and the emit.
            Socket socket = SocketManager.getSocket();
            if (socket.connected()) {
                socket.emit("online-users", buildUserIdsJson(ids), new Ack() {
                    @Override
                    public void call(Object... args) {
                        ActiveUserListResult activeUserListResult= new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler())
                                .create().fromJson(args[0].toString(),ActiveUserListResult.class);
                        if(activeUserListResult.isSuccessful()){
                            // The list from getData() is posted as returned.
                            onlineUsers.postValue(activeUserListResult.getData());
                        }
                    }
                });
            }
        }
        catch (Exception e){
            e.printStackTrace();

        }
    }

    public MutableLiveData<GroupDetails> getGroupAddedLiveData() {
        return groupAdded;
    }
    public MutableLiveData<GroupDelete> getDeleteGroupLiveData() {
        return deleteGroupResult;
    }
    public MutableLiveData<GroupDelete> getLeaveGroupLiveData() {
        return leaveGroupResult;
    }

    /**
     * On success the GroupDelete from getData() goes to leaveGroupResult, separate from
     * deleteGroupResult, so leaving and deleting can be observed apart.
     */
    public void leaveGroup(JSONObject requestObject) {
        try {
            // The request is logged before the connection check, so it appears in the log even
            // when nothing is sent; a null requestObject throws here and goes to logThrowable.
            Utilities.e("Leave Group Request", requestObject.toString());
            if (SocketManager.getSocket().connected()) {
                SocketManager.getSocket().emit("leave-group", requestObject, new Ack() {
                    @Override
                    public void call(Object... args) {
                        Utilities.e("Leave Group", args[0].toString());
                        GroupDeleteResult groupDeleteResult = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler())
                                .create().fromJson(args[0].toString(), GroupDeleteResult.class);
                        if (groupDeleteResult.isSuccessful()) {
                            leaveGroupResult.postValue(groupDeleteResult.getData());
                        } else if (groupDeleteResult.hasErrors()) {
                            errorToast.postValue(new AppException(getApplication().getResources().getString(StringIds.something_went_wrong),
                                    ErrorDisplayType.ERROR_VIEW));
                        } else {
                            // In this case leaveGroupResult is left unchanged, so observers of
                            // leaving see nothing and must watch adminStatus.
                            adminStatus.postValue(false);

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
     * Emits make-admin and, on success, posts the updated group to groupAdded; because three other
     * actions share that LiveData, observers cannot tell from the value alone which action
     * produced it. A reply with errors shows as an error view, while a disconnected socket shows
     * as a toast.
     */
    public void makeAdmin(JSONObject requestObject) {
        try {
            Utilities.e("Remove Participant Request", requestObject.toString());
            if (SocketManager.getSocket().connected()) {
                SocketManager.getSocket().emit("make-admin", requestObject, new Ack() {
                    @Override
                    public void call(Object... args) {
                        Utilities.e("make admin", args[0].toString());
                        GroupDetailResult groupInfoResult = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler())
                                .create().fromJson(args[0].toString(), GroupDetailResult.class);
                        if (groupInfoResult.isSuccessful()) {
                            groupAdded.postValue(groupInfoResult.getData());
                        } else if (groupInfoResult.hasErrors()) {
                            errorToast.postValue(new AppException(getApplication().getResources().getString(StringIds.something_went_wrong), ErrorDisplayType.ERROR_VIEW));
                        } else {
                            adminStatus.postValue(false);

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
    public MutableLiveData<Boolean> getAdminStatusLiveData() {
        return adminStatus;
    }
    /**
     * Same flow and outputs as makeAdmin, using the remove-admin event.
     */
    public void removeAdmin(JSONObject requestObject) {
        try {
            Utilities.e("Remove Participant Request", requestObject.toString());
            if (SocketManager.getSocket().connected()) {
                SocketManager.getSocket().emit("remove-admin", requestObject, new Ack() {
                    @Override
                    public void call(Object... args) {
                        Utilities.e("Remove as Admin", args[0].toString());
                        GroupDetailResult groupInfoResult = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler())
                                .create().fromJson(args[0].toString(), GroupDetailResult.class);
                        if (groupInfoResult.isSuccessful()) {
                            groupAdded.postValue(groupInfoResult.getData());
                        } else if (groupInfoResult.hasErrors()) {
                            errorToast.postValue(new AppException(getApplication().getResources().getString(StringIds.something_went_wrong), ErrorDisplayType.ERROR_VIEW));
                        } else {
                            adminStatus.postValue(false);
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
     * Same flow as makeAdmin, using the remove-participant event; the reply is parsed as
     * GroupDetailResult, so what is posted is the updated group.
     */
    public void removeParticipant(JSONObject requestObject) {
        try {
            Utilities.e("Remove Participant Request", requestObject.toString());
            if (SocketManager.getSocket().connected()) {
                SocketManager.getSocket().emit("remove-participant", requestObject, new Ack() {
                    @Override
                    public void call(Object... args) {
                        Utilities.e("Remove Participant", args[0].toString());
                        GroupDetailResult groupInfoResult = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler())
                                .create().fromJson(args[0].toString(), GroupDetailResult.class);
                        if (groupInfoResult.isSuccessful()) {
                            groupAdded.postValue(groupInfoResult.getData());
                        } else if (groupInfoResult.hasErrors()) {
                            errorToast.postValue(new AppException(getApplication().getResources().getString(StringIds.something_went_wrong), ErrorDisplayType.ERROR_VIEW));
                        } else {
                            adminStatus.postValue(false);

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
     * Copies the ids into a JSON array in list order under userIds, e.g. [3, 7] gives
     * {"userIds":[3,7]} and an empty list gives {"userIds":[]}.
     */
    private JSONObject buildUserIdsJson(List<Integer> ids)throws JSONException {
        JSONObject request=new JSONObject();
        JSONArray array=new JSONArray();
        for(Integer id:ids){
            array.put(id);
        }
        request.put("userIds",array);
        return request;
    }

    /**
     * On success the GroupDelete from getData() goes to deleteGroupResult. When hasErrors() holds,
     * the generic error is shown as a toast, not an error view.
     */
    public void deleteGroup(JSONObject requestObject) {
        try {
            Utilities.e("Delete Group Request", requestObject.toString());
            if (SocketManager.getSocket().connected()) {
                SocketManager.getSocket().emit("delete-group", requestObject, new Ack() {
                    @Override
                    public void call(Object... args) {
                        Utilities.e("Delete Group", args[0].toString());

                        GroupDeleteResult groupDeleteResult = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler())
                                .create().fromJson(args[0].toString(), GroupDeleteResult.class);
                        if (groupDeleteResult.isSuccessful()) {
                            deleteGroupResult.postValue(groupDeleteResult.getData());
                        } else if (groupDeleteResult.hasErrors()) {
                            // Only deleteGroup and addParticipant show the hasErrors() case as a
                            // toast; the other actions here use an error view for it.
                            errorToast.postValue(new AppException(getApplication().getResources().getString(StringIds.something_went_wrong),
                                    ErrorDisplayType.ERROR_TOAST));
                        } else {
                            adminStatus.postValue(false);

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
     * Unlike the other requests here, this method has no try block, so an exception from toString
     * or emit reaches the caller. On success the payload goes to groupInfo, and a disconnected
     * socket is reported as an error view rather than a toast.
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
                        groupInfo.postValue(groupInfoResult.getData());

                    } else if (groupInfoResult.hasErrors()) {
                        errorToast.postValue(new AppException(getApplication().getResources().getString(StringIds.something_went_wrong),
                                ErrorDisplayType.ERROR_VIEW));
                    } else {
                        adminStatus.postValue(false);

                    }
                }
            });
        } else {
            errorToast.postValue(new AppException(getApplication().getResources().getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), ErrorDisplayType.ERROR_VIEW));


        }
    }

    /**
     * On success the updated group goes to groupAdded. When hasErrors() holds, the generic error is
     * shown as a toast.
     */
    public void addParticipant(JSONObject requestObject) {
        try {
            Utilities.e("Updated Participant Request", requestObject.toString());
            if (SocketManager.getSocket().connected()) {
                SocketManager.getSocket().emit("add-participant", requestObject, new Ack() {
                    @Override
                    public void call(Object... args) {
                        Utilities.e("Updated Participant", args[0].toString());
                        GroupDetailResult groupInfoResult = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler())
                                .create().fromJson(args[0].toString(), GroupDetailResult.class);
                        if (groupInfoResult.isSuccessful()) {
                            groupAdded.postValue(groupInfoResult.getData());
                        } else if (groupInfoResult.hasErrors()) {
                            errorToast.postValue(new AppException(getApplication().getResources().getString(StringIds.something_went_wrong),
                                    ErrorDisplayType.ERROR_TOAST));
                        } else {
                            adminStatus.postValue(false);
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
}
