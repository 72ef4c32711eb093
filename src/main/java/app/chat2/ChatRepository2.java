/*
 * Keeps a chat room's message history in the local database in step with a socket.io chat server,
 * and offers it to the UI as paged, Flowable and LiveData streams. ChatRepository2 is a lazily
 * created singleton that owns one ChatLocalStore and one ChatSocketHandler. The store wraps DAO
 * writes in Completables that run off the main thread. The handler emits requests, parses each
 * acknowledgement with Gson, and passes the results to the store and to the single registered
 * SocketEventListener. A history load starts from the paging RemoteMediator or from loadHistory,
 * emits "history", and its acknowledgement inserts the returned rows, which the UI then reads from
 * the DAO's paging source. Every socket emit here first checks that the socket is connected and
 * otherwise does nothing; the shared state is the listener, lastMessageDate, and the
 * loadingHistory flag with its LiveData.
 */
package app.chat2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LiveData;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Ack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cybenex.base.model.UserData;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.hechat.new_models.MessageActionResponse;
import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.hechat.new_models.MessageHistoryResponse;
import com.cybenex.hechat.new_models.MessageId;
import com.cybenex.hechat.new_models.MessageStatus;
import com.cybenex.hechat.new_models.MessageStatusResponse;
import com.cybenex.hechat.new_models.SendMessage;
import com.cybenex.hechat.new_models.SendMessageResponse;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.room.AppDatabase;
import com.cybenex.util.Utilities;

import app.chat.markdown.MessageDeleteType;
import app.dao.MessageHistoryDao;
import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.helpers.StringIds;
import app.listeners.SocketEventListener;
import chatlist.ChatListManager;
import app.socket.SocketManager;
import app.upload.ApiClient;
import app.upload.ApiService;
import app.upload.HubApiService;
import app.upload.LoadingState2;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import androidx.paging.RemoteMediator;
import androidx.paging.LoadType;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingSource;
import androidx.paging.PagingState;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Holds the state the two inner classes share through the enclosing instance: localStore and
 * socketHandler reach each other through these fields, and both read chatListener,
 * lastMessageDate, loadingHistory and loadingState. The constructor is public, so an instance
 * built with new gets its own copy of all this state, separate from the one getInstance returns.
 */
public class ChatRepository2 {
    /**
     * The one listener that acknowledgements and incoming events report to; setChatListener
     * replaces it. Several acknowledgement paths call it without a null check, and while no
     * listener is set those calls throw inside their try blocks and are only logged.
     */
    public SocketEventListener chatListener;
    /**
     * The last date refreshLastMessageDate sent in a history request. A new request goes out only
     * when the date to send differs from this value, ignoring case. resetState clears it, so the
     * next refresh with a non-empty date sends again.
     */
    public String lastMessageDate = "";
    /**
     * Set lazily by getInstance. It is public and not final, so other code can read it or replace
     * it.
     */
    public static ChatRepository2 instance;
    public String draftRoomId = "";
    public HubApiService apiService;
    public ChatLocalStore localStore;
    public ChatSocketHandler socketHandler;
    /**
     * Gets LOADING when a history request starts while no other request is pending, and
     * LOADING_COMPLETED when any history acknowledgement arrives. postValue lets the socket's
     * callback thread update it.
     */
    public MutableLiveData<LoadingState2> loadingState;
    /**
     * True from a history emit until its acknowledgement arrives. While it is set, further history
     * requests still go out but don't post LOADING again.
     */
    public boolean loadingHistory = false;
    /**
     * In the code shown, only resetState writes it, and it sets it to true.
     */
    public boolean initialLoad = true;

    /**
     * synchronized, so two threads calling it at first use can't build two instances. The first
     * call runs the constructor, which creates the Retrofit service and the LiveData.
     */
    public static synchronized ChatRepository2 getInstance() {
        if (instance == null) {
            instance = new ChatRepository2();
        }
        return instance;
    }

    /**
     * A non-static inner class, so its methods can use the enclosing repository's socketHandler
     * and lastMessageDate. Most of its public methods wrap a static synchronous helper in a
     * Completable on a background scheduler and at most log failures. Callers get no completion or
     * error signal back.
     */
    public class ChatLocalStore {
        /**
         * Writes one history row through saveHistory, which post-processes the item in place and
         * then chooses an update or an insert path. The completion log only means some path
         * succeeded.
         */
        public void addChatMessage(final Context context, final MessageHistory messageHistory) {
            // The insert and the server's answer to the send (insertSentMessageAsync) share one
            // thread, so the answer's id and text always find the row.
            Completable.fromAction(() -> saveHistory(context, messageHistory))
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                            Utilities.e("addChatMessage", "Added message to database");
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.Log(e1);
                        }
                    });
        }


        /**
         * Removes every stored message through the DAO on an io thread. Nothing tells the caller
         * when it has finished.
         */
        public final void clearAllChats(final Context context) {
            Completable.fromAction(() -> deleteAllMessages(context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.Log(e1);
                        }
                    });
        }

        /**
         * Deletes one room's history rows on an io thread. The roomId goes to the DAO unchanged,
         * null included.
         */
        public final void deleteChatRoom(Context context, String roomId) {
            Completable.fromAction(() -> deleteMessagesByRoom(context, roomId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.Log(e1);
                        }
                    });
        }

        /**
         * Runs on the calling thread. The only caller shown is the outer deleteMessagesByIds,
         * which runs it on io. A null or empty array skips the DAO entirely, and it uses the
         * application context from preferences rather than a passed-in one.
         */
        public void deleteMessagesByIds(Long[] messageIds) {
            if (messageIds != null && messageIds.length > 0) {
                MessageHistoryDao messageHistoryDao = AppDatabase.getInstance(NewPreferenceHelper.appContext)
                        .messageHistoryDao();
                messageHistoryDao.deleteMessagesByIds(messageIds);
            }
        }

        /**
         * Removes a single message from a room. The log text on completion speaks of restricted
         * messages, but the DAO call accepts any room id and message id.
         */
        public final void deleteMessageFromRoom(Context context, String roomId, String messageId) {
            Completable.fromAction(() -> deleteMessageById(context, roomId, messageId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                            Utilities.e("deleteMessageFromRoom", "Restricted message deleted From Room");
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.Log(e1);
                        }
                    });
        }

        /**
         * Inserts a Message, the shape saveNewUserFromHistory and saveNewUserFromObject build for
         * a room with a zero count. Any failure of the insert is only logged.
         */
        public final void saveMessageAsync(final Context context, final Message message) {
            Completable.fromAction(() -> saveMessage(context, message))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.Log(e1);
                        }
                    });
        }

        /**
         * Asks the server for history up to date. Unlike refreshLastMessageDate it neither reads
         * nor updates lastMessageDate, so every call emits while the socket is connected. The
         * mediator's REFRESH load uses it; exceptions from the emit are logged and not rethrown.
         */
        public final void refreshPagingSource(Context context, String roomId, String date) {
            Utilities.appendLog("refreshPagingSource start");
            try {
                socketHandler.emitChatHistoryRequest(context, roomId, "", date);
            } catch (Exception e1) {
                Utilities.Log(e1);
                Utilities.appendLog("refreshPagingSource - EXCEPTION:");
            }
        }

        /**
         * Looks up the DAO's last-message value for the room and requests history up to it,
         * falling back to currentDate when the lookup fails. Either branch emits only when the
         * date differs from lastMessageDate. Example: the stored value is D1; the DAO returns D1,
         * so no request goes out; the DAO returns D2, so lastMessageDate becomes D2 and history up
         * to D2 is requested. The lookup runs on io and the emit on the main thread.
         */
        public final void refreshLastMessageDate(Context context, String roomId, String currentDate) {
            Utilities.appendLog("getLastMessageDate start");
            AppDatabase.getInstance(context)
                    .messageHistoryDao()
                    .getLastMessageId(roomId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSuccess(String messageDate) {
                            try {
                                Utilities.e("onSuccess", ChatRepository2.this.lastMessageDate + " " + messageDate);
                                Utilities.appendLog("getLastMessageDate  LAST MESSAGE DATE:" + messageDate);
                                if (!ChatRepository2.this.lastMessageDate.equalsIgnoreCase(messageDate)) {
                                    // The date is stored before the emit. A repeat with the same
                                    // date is then skipped for the rest of the session, even if
                                    // this emit found the socket disconnected and sent nothing.
                                    ChatRepository2.this.lastMessageDate = messageDate;
                                    Utilities.e("History", "Old");
                                    socketHandler.emitChatHistoryRequest(context, roomId, "", messageDate);
                                }
                            } catch (Exception e1) {
                                Utilities.Log(e1);
                                Utilities.appendLog("getLastMessageDate - EXCEPTION:");
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        // Reached when the DAO lookup fails. currentDate then goes through the
                        // same comparison with lastMessageDate, so two failures in a row with an
                        // equal currentDate send only one request.
                        @Override
                        public void onError(Throwable e1) {
                            try {
                                Utilities.e("onError", ChatRepository2.this.lastMessageDate + " " + currentDate);
                                if (!ChatRepository2.this.lastMessageDate.equalsIgnoreCase(currentDate)) {
                                    ChatRepository2.this.lastMessageDate = currentDate;
                                    Utilities.e("History", "Old Error");
                                    socketHandler.emitChatHistoryRequest(context, roomId, "", currentDate);
                                }
                            } catch (Exception ex) {
                                Utilities.Log(ex);
                            }
                        }
                    });
        }



        /**
         * Delegates to resetMessageCountSync, which calls the DAO's deleteMessagesForRoom for the
         * room. clearRoom makes the same DAO call.
         */
        public void resetMessageCountAsync(Context context, String roomId) {
            Completable.fromAction(() -> resetMessageCountSync(context, roomId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                            Utilities.e("setMessageCountAsZero", "SetCountAsZero");
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.Log(e1);
                        }
                    });
        }

        /**
         * Runs setMessageFlagSync on io with the flag passed through unchanged. Failures are only
         * logged.
         */
        public final void setMessageFlagAsync(final Context context, final String roomId, final boolean flag) {
            Completable.fromAction(() -> setMessageFlagSync(context, roomId, flag))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.Log(e1);
                        }
                    });
        }

        /**
         * Upserts the item through updateMessageSync, which first changes it in place with
         * postProcess. If both the upsert and its insert fallback fail, the error reaches onError
         * and is only logged.
         */
        public void updateMessageAsync(final Context context, final MessageHistory messageHistory) {
            Completable.fromAction(() -> updateMessageSync(context, messageHistory))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                            Utilities.e("addChatMessage", "updated message to database");
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.Log(e1);
                        }
                    });
        }

        /**
         * Writes status to the row matched by the third argument. emitMessageStatus reaches this
         * through the outer updateMessageStatus and passes each status entry's getMessageId()
         * here.
         */
        public final void updateMessageStatusAsync(final Context context, final int status, final String messageId) {
            Completable.fromAction(() -> updateMessageStatusRow(context, status, messageId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.Log(e1);
                        }
                    });
        }

        /**
         * Sets the status for every listed id in a single DAO call. emitReadMessage uses it with 1
         * for the ids the server confirms as read.
         */
        public void markMessagesReadAsync(final Context context, final int status, final String[] messageIds) {
            Completable.fromAction(() -> markMessagesReadSync(context, status, messageIds))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.Log(e1);
                        }
                    });
        }

        /**
         * The throws clause is declared, but the work is asynchronous, so DAO errors reach onError
         * and never reach the caller. Each id gets type "text", the given text, the true flag and
         * status through insertOrUpdateMessage. Null data, a null id list or an empty one writes
         * nothing. Example: emitDeleteMessage passes the localized deleted-message text and
         * FOR_EVERYONE, so each deleted id then shows that text.
         */
        public void updateMessagesForIds(final MessageId data, final String messageText, final int status)
                throws Exception {
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    if (data != null && data.getMessageIds() != null && !data.getMessageIds().isEmpty()) {
                        MessageHistoryDao messageHistoryDao = AppDatabase.getInstance(NewPreferenceHelper.appContext)
                                .messageHistoryDao();
                        for (int i = 0; i < data.getMessageIds().size(); i++) {
                            messageHistoryDao.insertOrUpdateMessage("text", messageText, data.getMessageIds().get(i),
                                    true, status);
                        }
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.Log(e1);
                        }
                    });
        }

        /**
         * updateEditDateSync logs and swallows DAO errors, so onComplete runs and logs an update
         * even when the row wasn't changed.
         */
        public void updateEditDateAsync(final Context context, String messageId, final String localId, final String roomId) {
            Completable.fromAction(() -> updateEditDateSync(context, localId, roomId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                            Utilities.e("addChatMessage", "updated message to database");
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.Log(e1);
                        }
                    });
        }

        /**
         * Passes roomId, the preview text and senderName to updateChatUserInfo in that order. That
         * method also stores the current user's id, profile image and type from preferences. The
         * saveNewUser methods call this when the room's count is not zero.
         */
        public void updateChatUserAsync(Context context, final String roomId, final String messageText, final String senderName) {
            Completable.fromAction(() -> updateChatUserInfo(context, roomId, messageText, senderName))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.Log(e1);
                        }
                    });
        }

        /**
         * onError is empty, so a failed update leaves no trace in the log, and the row keeps what
         * it held before the send.
         */
        public void insertSentMessageAsync(Context context, SendMessage sendMessage) {
            Completable.fromAction(() -> insertSentMessage(context, sendMessage))
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e1) {
                        }
                    });
        }

        /**
         * Inside the map step on io, runs postProcess on the item, then updates the row matched by
         * its local message id with its file size. All the observer's callbacks are empty, so
         * neither success nor failure is reported anywhere.
         */
        public void updateMessageRowsAsync(final Context context, final MessageHistory historyItem) {
            Observable.just(historyItem)
                    .map(new Function<MessageHistory, Object>() {
                        @Override
                        public Void apply(MessageHistory messageHistory) throws Exception {
                            MessageHistoryDao messageHistoryDao = AppDatabase
                                    .getInstance(context).messageHistoryDao();
                            historyItem.postProcess();
                            messageHistoryDao.updateMessageId(historyItem.getFileSize(),
                                    historyItem.getLocalMessageId());
                            return null;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onNext(Object data) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e1) {
                        }
                    });
        }

        // ── Synchronous DB helpers ────────────────────────────────────────────────

        public static void saveHistory(Context context, MessageHistory message) throws Exception {
            // These static helpers run on whichever thread calls them. The wrappers above and
            // storeIncoming are their callers in the code shown.
            MessageHistoryDao dao = AppDatabase.getInstance(context).messageHistoryDao();
            // postProcess runs before any write, so the stored row holds the processed fields
            // whichever path below is taken.
            message.postProcess();
            // Falls back to the other write paths when the first one fails
            try {
                // the row's generated id goes back to the message, so later writes of it replace this row
                message.setLocalId(dao.updateMessageHistory(message));
            } catch (SQLiteConstraintException e1) {
                dao.insertHistoryItem(message);
            } catch (Exception e2) {
                // An exception thrown by either fallback insert isn't caught here. It propagates
                // to the caller, which for addChatMessage means its onError.
                dao.insertHistory(message);
            }
        }

        public static void deleteAllMessages(Context context) throws Exception {
            AppDatabase.getInstance(context).messageHistoryDao().deleteAllMessages();
        }

        public static void deleteMessagesByRoom(Context context, String roomId) throws Exception {
            AppDatabase.getInstance(context).messageHistoryDao().deleteMessageHistory(roomId);
        }

        public static void deleteMessageById(Context context, String roomId, String messageId) throws Exception {
            AppDatabase.getInstance(context).messageHistoryDao()
                    .deleteMessageById(roomId, messageId);
        }

        public static void saveMessage(Context context, Message message) throws Exception {
            AppDatabase.getInstance(context).messageHistoryDao().insertMessage(message);
        }

        public static void resetMessageCountSync(Context context, String roomId) throws Exception {
            AppDatabase.getInstance(context).messageHistoryDao().deleteMessagesForRoom(roomId);
        }

        /**
         * When flag is true, the room's unread count in the chat list is set to 0; when false,
         * nothing changes.
         */
        public static void setMessageFlagSync(Context context, String roomId, boolean flag) throws Exception {
            AppDatabase.getInstance(context).messageHistoryDao().setMessagesRead(roomId, flag);
        }

        public static void updateMessageSync(Context context, MessageHistory mh) throws Exception {
            // Used by updateMessageAsync and also directly by storeIncoming, synchronously on the
            // socket thread, for every incoming send or edit event.
            MessageHistoryDao dao = AppDatabase.getInstance(context).messageHistoryDao();
            mh.postProcess();
            // Any exception from the upsert, not only a constraint error, switches to
            // insertHistory. An exception from that insert propagates.
            try {
                dao.upsertMessageHistory(mh);
            } catch (Exception e2) {
                dao.insertHistory(mh);
            }
        }

        public static void markMessagesReadSync(Context context, int isRead, String[] messageIds) throws Exception {
            AppDatabase.getInstance(context).messageHistoryDao().updateStatusForIds(isRead, messageIds);
        }

        public static void updateEditDateSync(Context context, String localMessageId, String roomId) throws Exception {
            MessageHistoryDao dao = AppDatabase.getInstance(context).messageHistoryDao();
            // DAO errors are logged by message and swallowed, so callers can't tell a failed
            // edit-date update from a successful one.
            try {
                dao.updateRoomMessageState(localMessageId, roomId);
            } catch (Exception e1) {
                Utilities.e("updateEditDateChatMessage", e1.getMessage());
            }
        }

        public static void updateChatUserInfo(Context context, String localMessageId, String senderType, String roomId) throws Exception {
            MessageHistoryDao dao = AppDatabase.getInstance(context).messageHistoryDao();
            // The current user's id, profile image and type, read from preferences, are written
            // along with the three arguments. If getUserData returns no user, the calls on it
            // throw and the Completable's onError logs the exception.
            UserData userData = NewPreferenceHelper.getUserData(context);
            dao.updateMessageDetails(localMessageId, senderType, roomId,
                    userData.getUserId(), userData.getProfileImage(), userData.getUserType());
        }

        public static void insertSentMessage(Context context, SendMessage sendMessage) throws Exception {
            // Copies the server's message id and text onto the row found by the local message id
            // from the send acknowledgement.
            AppDatabase.getInstance(context).messageHistoryDao()
                    .updateMessageText(0, sendMessage.getMessageId(),
                            sendMessage.getMessageText(), sendMessage.getLocalMessageId());
        }

        public static void updateMessageStatusRow(Context context, int status, String localMessageId) throws Exception {
            AppDatabase.getInstance(context).messageHistoryDao()
                    .updateMessageStatus(status, localMessageId);
        }

        // ── LiveData / paging helpers ─────────────────────────────────────────────

        public Single<Integer> getUnreadCount(Context context, String roomId) {
            // Completes with the DAO's count for the room. The saveNewUser methods insert a new
            // Message when it is 0 and update the existing entry for any other value.
            return AppDatabase.getInstance(context).messageHistoryDao().countMessages(roomId);
        }

        public Single<Message> getMessageObservable(Context context, String localMessageId) {
            return AppDatabase.getInstance(context).messageHistoryDao().loadMessage(localMessageId);
        }

        public Single<Message> observeLatestMessage(Context context, String roomId) {
            return AppDatabase.getInstance(context).messageHistoryDao().findMessage(roomId);
        }

        @SuppressLint("UnsafeOptInUsageError")
        public final Flow<PagingData<MessageHistory>> createPagingFlow(Context context, String roomId) {
            // The DAO is fetched once and captured by the factory lambda. Pager calls the factory
            // again each time a paging source is invalidated, and each call must return a new
            // source. A null initial key lets the first load start at the source's own default
            // position.
            MessageHistoryDao dao = AppDatabase.getInstance(context).messageHistoryDao();
            return new Pager<>(
                    createPagingConfig(),
                    null,
                    createPagingSource(roomId),
                    () -> getPagingSource(dao, roomId)
            ).getFlow();
        }

        /**
         * Pages of 100 rows, prefetching when within 200 rows of either edge, with placeholders on
         * and a first load of 300 rows. maxSize and jumpThreshold at Integer.MAX_VALUE mean loaded
         * pages are never dropped and a far scroll never triggers a jump refresh. Example: after
         * the first 300 rows, scrolling near the end loads 100 more at a time.
         */
        public PagingConfig createPagingConfig() {
            return new PagingConfig(
                    100,
                    200,
                    true,
                    300,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE
            );
        }

        @SuppressLint("UnsafeOptInUsageError")
        public final RemoteMediator<Integer, MessageHistory> createPagingSource(String roomId) {
            // Returns a RemoteMediator, not a PagingSource. It only fires socket requests and
            // returns at once, before any acknowledgement, so the new rows reach the database
            // later through the history acknowledgement, and the UI reads them from
            // getPagingSource's source.
            return new RemoteMediator<Integer, MessageHistory>() {
                @Override
                public RemoteMediator.InitializeAction initialize(Continuation<? super RemoteMediator.InitializeAction> continuation) {
                    // Makes Pager run a REFRESH load as soon as collection starts, instead of
                    // skipping it.
                    return RemoteMediator.InitializeAction.LAUNCH_INITIAL_REFRESH;
                }

                @Override
                public RemoteMediator.MediatorResult load(LoadType loadType, PagingState<Integer, MessageHistory> state, Continuation<? super RemoteMediator.MediatorResult> continuation) {
                    try {
                        // REFRESH requests history up to now. APPEND goes through
                        // refreshLastMessageDate, which skips repeated dates. Both report Success
                        // with endOfPaginationReached false, so paging may ask again.
                        if (loadType == LoadType.REFRESH) {
                            Utilities.d("Paging3", "REFRESH");
                            refreshPagingSource(NewPreferenceHelper.appContext, roomId, Utilities.getDateInUTCFormat());
                        } else if (loadType == LoadType.PREPEND) {
                            Utilities.d("Paging3", "PREPEND");
                            // PREPEND reports the end as reached, so no remote load ever runs at
                            // that edge.
                            return new RemoteMediator.MediatorResult.Success(true);
                        } else if (loadType == LoadType.APPEND) {
                            Utilities.d("Paging3", "APPEND");
                            refreshLastMessageDate(NewPreferenceHelper.appContext, roomId, Utilities.getDateInUTCFormat());
                        }
                        return new RemoteMediator.MediatorResult.Success(false);
                    } catch (Exception e1) {
                        // Only exceptions thrown synchronously land here. Both refresh methods
                        // catch exceptions from their emits, so a failed request never surfaces as
                        // an Error result.
                        return new RemoteMediator.MediatorResult.Error(e1);
                    }
                }
            };
        }

        /**
         * Returns the DAO's raw PagingSource for one room; the Pager factory calls this again
         * after each invalidation.
         */
        public static PagingSource getPagingSource(MessageHistoryDao dao, String roomId) {
            return dao.getMessagePagingSource(roomId);
        }

        public final Flowable<List<MessageHistory>> queryMessagesByRoomAndDate(String roomId, String date) {
            // This and the three queries below use the application context held by
            // NewPreferenceHelper. The outer observeMessages methods return these Flowables
            // unchanged, leaving scheduling to the subscriber.
            return AppDatabase.getInstance(NewPreferenceHelper.appContext)
                    .messageHistoryDao().observeMessageHistory(roomId, date);
        }

        public final Flowable<List<MessageHistory>> queryMessagesFromDate(String roomId, String date) {
            return AppDatabase.getInstance(NewPreferenceHelper.appContext)
                    .messageHistoryDao().getMessageHistory(roomId, date);
        }

        public final Flowable<List<MessageHistory>> queryMessagesFiltered(String roomId, String date, String[] ids) {
            return AppDatabase.getInstance(NewPreferenceHelper.appContext)
                    .messageHistoryDao().getMessageHistoryByIds(roomId, date, ids);
        }

        public final Flowable<List<MessageHistory>> queryMessagesFilteredFrom(String roomId, String date, String[] actionTypes) {
            return AppDatabase.getInstance(NewPreferenceHelper.appContext)
                    .messageHistoryDao().observeMessageHistoryWithTypes(roomId, date, actionTypes);
        }
    }

    /**
     * A non-static inner class for the socket.io side. The three listener fields forward server
     * pushes to chatListener, and each emit method sends a JSON payload. Acknowledgement callbacks
     * run on the socket client's event thread, not the main thread, so DAO calls made directly
     * inside them run on that thread.
     */
    public class ChatSocketHandler {
        /**
         * Not subscribed until registerListeners runs. The null check drops events that arrive
         * before setChatListener.
         */
        public Emitter.Listener typingStartListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (chatListener != null) {
                    chatListener.onTypingStart(args);
                }
            }
        };
        public Emitter.Listener typingEndListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (chatListener != null) {
                    chatListener.onTypingEnd(args);
                }
            }
        };
        /**
         * The try block keeps an exception thrown by the listener from propagating into the socket
         * client's event handling; it is logged instead.
         */
        public Emitter.Listener refreshChatListListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    if (chatListener != null) {
                        chatListener.onRefreshChatList(args);
                    }
                } catch (Exception e1) {
                    Utilities.Log(e1);
                }
            }
        };

        /**
         * roomId and messageId are read from the edit request JSON, and sentDate is the outgoing
         * message's sent date, in the order updateChatMessageDate takes them. A missing key or a null message throws before anything
         * is scheduled.
         */
        public final void updateMessageListEntry(final JSONObject data, Message message) throws Exception {
            final String roomId = data.getString("roomId");
            final String messageId = data.getString("messageId");
            final String sentDate = message.getSentDate();
            // Moves the DAO write to io. updateChatMessageDate logs and swallows its own DAO
            // errors, so onComplete can run after an update that changed nothing.
            Completable.fromAction(() -> updateChatMessageDate(roomId, messageId, sentDate))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                            Utilities.e("addChatMessage", "updated message chat list database");
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.Log(e1);
                        }
                    });
        }

        /**
         * When the socket is disconnected it neither sends nor reports anything. The row then
         * keeps no server id, which is the condition getUnsentMessages looks for.
         */
        public final void emitSendMessage(final JSONObject data, final Message outgoingMessage) {
            if (SocketManager.getSocket().connected()) {
                Utilities.e("sendMessage Send Message Request", data.toString());
                SocketManager.getSocket().emit("send-message", data, new Ack() {
                    @Override
                    public void call(Object... args) {
                        try {
                            Utilities.e("Send Message", args[0].toString());
                            // Each acknowledgement builds a Gson with PostProcessingEnabler
                            // registered, so the parsed response passes through that factory.
                            SendMessageResponse response = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create()
                                    .fromJson(args[0].toString(),
                                            SendMessageResponse.class);
                            // On success with data, the row gets the server's id and text, and
                            // when the caller supplied the outgoing Message the chat list entry is
                            // inserted or refreshed. On success without data, onRequestFailed is
                            // called.
                            if (response.isSuccess()) {
                                if (response.hasData()) {
                                    localStore.insertSentMessageAsync(NewPreferenceHelper.appContext, response.getSendMessage());
                                    if (outgoingMessage != null) {
                                        saveNewUserFromObject(data, response.getSendMessage()
                                                        .getMessageText(),
                                                outgoingMessage,
                                                response.getSendMessage()
                                                        .getMessageId());
                                    }
                                } else {
                                    chatListener.onRequestFailed();
                                }
                            } else if (response.getErrorMessage()
                                    .equalsIgnoreCase("Not Authorized: Not participant")) {
                                chatListener.onNotAuthorized();
                            } else if (response.shouldShowError()) {
                                String localMessageId = data.getString("localMessageId");
                                chatListener.onSendFailed(new AppException(response.getErrorMessage()), localMessageId);
                            }
                        } catch (Exception e1) {
                            Utilities.Log(e1);
                        }
                    }
                });
            }
        }

        /**
         * Handles the response the same way as emitSendMessage, but the request goes over HTTP
         * through ApiService on io, and the local id for a failure comes from the history item. No
         * connection check comes first, and a network error only logs its message.
         */
        public final void emitSendFromHistory(MessageHistory historyItem, final Message message) {
            ApiService.getInstance()
                    .sendMessage(historyItem)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new Observer<SendMessageResponse>() {
                        @Override
                        public void onNext(SendMessageResponse response) {
                            try {
                                new GsonBuilder()
                                        .registerTypeAdapterFactory(new PostProcessingEnabler())
                                        .create();
                                if (response.isSuccess()) {
                                    if (response.hasData()) {
                                        localStore.insertSentMessageAsync(NewPreferenceHelper.appContext, response.getSendMessage());
                                        if (message != null) {
                                            saveNewUserFromHistory(historyItem, response.getSendMessage()
                                                            .getMessageText(),
                                                    message,
                                                    response.getSendMessage()
                                                            .getMessageId());
                                        }
                                    } else {
                                        chatListener.onRequestFailed();
                                    }
                                } else if (response.getErrorMessage()
                                        .equalsIgnoreCase("Not Authorized: Not participant")) {
                                    chatListener.onNotAuthorized();
                                } else if (response.shouldShowError()) {
                                    String localMessageId = historyItem.getLocalMessageId();
                                    chatListener.onSendFailed(new AppException(response.getErrorMessage()), localMessageId);
                                }
                            } catch (Exception e1) {
                                Utilities.Log(e1);
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.e("sendMessage", e1.getMessage());
                        }
                    });
        }

        /**
         * The acknowledgement carries a list of statuses. Each entry schedules an asynchronous
         * status write through the outer updateMessageStatus, and nothing is written unless the
         * response reports success.
         */
        public final void emitMessageStatus(final JSONObject data) {
            if (SocketManager.getSocket().connected()) {
                Utilities.e("Message Status Request", data.toString());
                SocketManager.getSocket().emit("message-status", data, new Ack() {
                    @Override
                    public void call(Object... args) {
                        Utilities.e("Message Status", args[0].toString());
                        MessageStatusResponse response = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create()
                                .fromJson(args[0].toString(),
                                        MessageStatusResponse.class);
                        if (response.isSuccess()) {
                            for (MessageStatus status : response.getStatuses()) {
                                updateMessageStatus(NewPreferenceHelper.appContext, status.getStatus(),
                                        status.getMessageId());
                            }
                        }
                    }
                });
            }
        }

        /**
         * On success with data, the row's edit date is updated by local id and room, then
         * updateMessageListEntry sets the chat list entry from the outgoing message's sent date; a
         * null outgoingMessage throws there and is only logged. Any non-success calls
         * onEditFailed, and success without data does nothing.
         */
        public final void emitEditMessage(final JSONObject data, final Message outgoingMessage) {
            if (SocketManager.getSocket().connected()) {
                Utilities.e("Send Message Request", data.toString());
                SocketManager.getSocket().emit("edit-message", data, new Ack() {
                    @Override
                    public void call(Object... args) {
                        try {
                            Utilities.e("Edit Message", args[0].toString());
                            SendMessageResponse response = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create()
                                    .fromJson(args[0].toString(),
                                            SendMessageResponse.class);
                            if (response.isSuccess()) {
                                if (response.hasData()) {
                                    localStore.updateEditDateAsync(NewPreferenceHelper.appContext,
                                            response.getSendMessage()
                                                    .getMessageId(),
                                            response.getSendMessage()
                                                    .getLocalMessageId(),
                                            response.getSendMessage()
                                                    .getRoomId());
                                    updateMessageListEntry(data, outgoingMessage);
                                }
                            } else {
                                chatListener.onEditFailed();
                            }
                        } catch (Exception e1) {
                            Utilities.Log(e1);
                        }
                    }
                });
            }
        }

        /**
         * Parsed with a plain Gson, without the PostProcessingEnabler the other acknowledgements
         * register. On success, each returned id is rewritten to the localized deleted text with
         * FOR_EVERYONE status. A non-success not flagged isError calls onRequestFailed; one
         * flagged isError is dropped without notice.
         */
        public final void emitDeleteMessage(final JSONObject data) throws Exception {
            if (SocketManager.getSocket().connected()) {
                Utilities.e("Delete Message Request", data.toString());
                SocketManager.getSocket().emit("delete-message", data, new Ack() {
                    @Override
                    public void call(Object... args) {
                        try {
                            Utilities.e("Delete-Message", args[0].toString());
                            MessageActionResponse response = new Gson().fromJson(args[0].toString(),
                                    MessageActionResponse.class);
                            if (response.isSuccess()) {
                                updateMessagesForIds(response.getData(),
                                        NewPreferenceHelper.appContext.getString(StringIds.chat_msg_delete_text),
                                        MessageDeleteType.FOR_EVERYONE);
                            } else if (!response.isError()) {
                                chatListener.onRequestFailed();
                            }
                        } catch (Exception e1) {
                            Utilities.Log(e1);
                        }
                    }
                });
            }
        }

        /**
         * Handles the response like emitDeleteMessage and then also has ChatListManager drop the
         * ids from the chat list. The row rewrite is asynchronous, so it may finish after
         * removeMessages has run.
         */
        public final void emitDeletedMessages(final JSONObject data) throws Exception {
            if (SocketManager.getSocket().connected()) {
                Utilities.e("Deleted Message Request", data.toString());
                SocketManager.getSocket().emit("deleted-messages", data, new Ack() {
                    @Override
                    public void call(Object... args) {
                        try {
                            Utilities.e("Deleted Message", args[0].toString());
                            MessageActionResponse response = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create()
                                    .fromJson(args[0].toString(),
                                            MessageActionResponse.class);
                            if (response.isSuccess()) {
                                updateMessagesForIds(response.getData(),
                                        NewPreferenceHelper.appContext.getString(StringIds.chat_msg_delete_text),
                                        MessageDeleteType.FOR_EVERYONE);
                                ChatListManager.getInstance()
                                        .removeMessages(response.getData());
                            } else if (!response.isError()) {
                                chatListener.onRequestFailed();
                            }
                        } catch (Exception e1) {
                            Utilities.Log(e1);
                        }
                    }
                });
            }
        }

        /**
         * The try block covers only building and sending the request. The acknowledgement runs
         * later on the socket thread, outside it. On success, the ids the server returns, which
         * may differ from those sent, are given status 1.
         */
        public final void emitReadMessage(final Context context, final JSONObject data) {
            try {
                Utilities.e("Read Message Request", data.toString());
                if (SocketManager.getSocket().connected()) {
                    SocketManager.getSocket().emit("read-message", data, new Ack() {
                        @Override
                        public void call(Object... args) {
                            Utilities.e("Read Message", args[0].toString());
                            MessageActionResponse response = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create()
                                    .fromJson(args[0].toString(),
                                            MessageActionResponse.class);
                            if (response.isSuccess()) {
                                ArrayList<String> messageIds = response.getData()
                                        .getMessageIds();
                                markMessagesRead(context, 1, messageIds.toArray(new String[messageIds.size()]));
                            }
                        }
                    });
                }
            } catch (Exception e1) {
                Utilities.Log(e1);
            }
        }

        /**
         * Sets the loading flag, emits "history" with buildHistoryRequest's payload, and in the
         * acknowledgement clears the flag, posts LOADING_COMPLETED, stores the returned rows and
         * ends with onHistoryComplete. The DAO is fetched before the connection check. When the
         * socket is disconnected only a log line is written, and loadingState keeps its last
         * value.
         */
        public final void emitChatHistoryRequest(final Context context, String roomId, String draftId, final String lastMessageDate) throws Exception {
            final MessageHistoryDao dao = AppDatabase.getInstance(context)
                    .messageHistoryDao();
            if (SocketManager.getSocket().connected()) {
                if (!loadingHistory) {
                    loadingHistory = true;
                    loadingState.postValue(LoadingState2.LOADING);
                }
                // buildHistoryRequest runs twice, once for this log and once for the emit, so two
                // equal payloads are built.
                Utilities.appendLog("getChatHistory - Request:" + buildHistoryRequest(roomId, draftId, lastMessageDate));
                SocketManager.getSocket().emit("history",
                        buildHistoryRequest(roomId, draftId, lastMessageDate), new Ack() {
                            @Override
                            public void call(Object... args) {
                                try {
                                    Utilities.e("getChatHistory", "Response:" + args[0].toString());
                                    Utilities.appendLog("getChatHistory - Response:" + args[0].toString());
                                    // Completion is posted before parsing, so the UI leaves its
                                    // loading state even when the response reports failure or
                                    // can't be parsed.
                                    loadingState.postValue(LoadingState2.LOADING_COMPLETED);
                                    loadingHistory = false;
                                    MessageHistoryResponse response = new GsonBuilder()
                                            .registerTypeAdapterFactory(new PostProcessingEnabler()).create()
                                            .fromJson(args[0].toString(), MessageHistoryResponse.class);
                                    // These inserts run directly on the socket thread, not through
                                    // ChatLocalStore's schedulers, and an empty or null message
                                    // list writes nothing.
                                    if (response.isSuccess()) {
                                        if (response.hasData()) {
                                            if (response.getMessages() != null && response.getMessages().size() > 0) {
                                                // Bulk insert first, then row by row when it fails
                                                try {
                                                    dao.insertHistories(response.getMessages());
                                                } catch (Exception e1) {
                                                    for (MessageHistory messageHistory : response
                                                            .getMessages()) {
                                                        if (messageHistory != null) {
                                                            try {
                                                                dao.updateMessageHistory(messageHistory);
                                                            } catch (SQLiteConstraintException e22) {
                                                                dao.insertHistoryItem(messageHistory);
                                                            } catch (Exception e2) {
                                                                dao.insertHistory(messageHistory);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            chatListener.onRequestFailed();
                                        }
                                    } else {
                                        // Any non-success first reports the no_conversation error
                                        // view. With data, onNotAuthorized follows only when
                                        // errors is non-empty and the message is the
                                        // not-participant text. Without data, onRequestFailed
                                        // follows.
                                        AppException appException = new AppException(
                                                context.getResources()
                                                        .getString(
                                                                StringIds.no_conversation),
                                                ErrorDisplayType.ERROR_VIEW);
                                        chatListener.onError(appException);
                                        if (response.hasData()) {
                                            if (response.getErrors() != null && !response.getErrors()
                                                    .isEmpty() && response
                                                    .getMessage()
                                                    .equalsIgnoreCase("Not Authorized: Not participant")) {
                                                chatListener.onNotAuthorized();
                                            }
                                        } else {
                                            chatListener.onRequestFailed();
                                        }
                                    }
                                    // Runs after every response that parses, success or failure.
                                    // Any exception thrown earlier in the block, a null
                                    // chatListener included, skips it.
                                    chatListener.onHistoryComplete();
                                } catch (Exception e1) {
                                    Utilities.Log(e1);
                                    Utilities.appendLog("getChatHistory - Response: Exception");
                                }
                            }

                        });
            } else {
                Utilities.appendLog("getChatHistory - Socket Not connected:");
            }
        }

        /**
         * Sends a typing notice without waiting for anything; the acknowledgement is only logged.
         * An error while building the JSON is logged and nothing is sent.
         */
        public final void emitTypingStart(String roomId) {
            try {
                if (SocketManager.getSocket().connected()) {
                    JSONObject data = new JSONObject();
                    data.put("roomId", roomId);
                    Utilities.e("Typing Start Request", data.toString());
                    SocketManager.getSocket().emit("type-start", data, new Ack() {
                        @Override
                        public void call(Object... args) {
                            Utilities.e("Typing Start", args[0].toString());
                        }
                    });
                }
            } catch (Exception e1) {
                Utilities.Log(e1);
            }
        }

        /**
         * The same as emitTypingStart with the "type-end" event.
         */
        public final void emitTypingEnd(String roomId) {
            try {
                if (SocketManager.getSocket().connected()) {
                    JSONObject data = new JSONObject();
                    data.put("roomId", roomId);
                    Utilities.e("Typing End Request", data.toString());
                    SocketManager.getSocket().emit("type-end", data, new Ack() {
                        @Override
                        public void call(Object... args) {
                            Utilities.e("Typing End", args[0].toString());
                        }
                    });
                }
            } catch (Exception e1) {
                Utilities.Log(e1);
            }
        }

        /**
         * The keys are filled from the arguments in order: roomId, startDate from the second
         * argument and endDate from the third. Every caller in this file passes an empty draft id
         * second and a date third, so startDate is empty and endDate carries the date.
         */
        public final JSONObject buildHistoryRequest(String roomId, String lastMessageDate, String tillDate) throws Exception {
            JSONObject data = new JSONObject();
            data.put("roomId", roomId);
            data.put("startDate", lastMessageDate);
            data.put("endDate", tillDate);
            Utilities.e("History Request", data.toString());
            return data;
        }

        /**
         * Unlike addSocketEvents, it attaches the three listeners without calling off first, so
         * each call adds them once more.
         */
        public final void registerListeners() {
            SocketManager.getSocket().on("type-start", typingStartListener);
            SocketManager.getSocket().on("type-end", typingEndListener);
            SocketManager.getSocket().on("refresh-chat-list", refreshChatListListener);
        }

        public static void updateChatMessageDate(final String roomId, final String messageId, final String sentDate) throws Exception {
            MessageHistoryDao messageHistoryDao = AppDatabase.getInstance(NewPreferenceHelper.appContext)
                    .messageHistoryDao();
            try {
                // A DAO error is logged and swallowed, so the Completable in
                // updateMessageListEntry completes either way.
                messageHistoryDao.updateMessageRoomStatus(roomId, messageId, sentDate);
            } catch (Exception e1) {
                Utilities.e("updateEditDateChatMessage", e1.getMessage());
            }
        }

        /**
         * Works out the chat list preview text from the history item's type, then reads the room's
         * count. A count of zero inserts a new "individual" Message built from the current user
         * and the sent message; any other count updates the existing entry. A null type throws
         * before anything is scheduled.
         */
        public final void saveNewUserFromHistory(MessageHistory historyItem, final String messageText,
                                                 Message message, final String messageId) throws Exception {
            final String roomIdFromHistory = historyItem.getRoomId();
            final String rtype = historyItem.getType();
            String lastMessage = "";
            // Matching ignores case, so "IMAGE" gives "Image". A "text" item uses the message body
            // as its preview, and any type not listed leaves the preview empty.
            if (rtype.equalsIgnoreCase("audio")) {
                lastMessage = "Audio";
            } else if (rtype.equalsIgnoreCase("video")) {
                lastMessage = "Video";
            } else if (rtype.equalsIgnoreCase("image")) {
                lastMessage = "Image";
            } else if (rtype.equalsIgnoreCase("document")) {
                lastMessage = "Document";
            } else if (rtype.equalsIgnoreCase("giphy")) {
                lastMessage = "Giphy";
            } else if (rtype.equalsIgnoreCase("text")) {
                lastMessage = historyItem.getMessage();
            } else if (rtype.equalsIgnoreCase("content")) {
                lastMessage = "Content";
            } else if (rtype.equalsIgnoreCase("socialfeed")) {
                lastMessage = "Social Feed";
            } else if (rtype.equalsIgnoreCase("interaction")) {
                lastMessage = "Interaction";
            } else if (rtype.equalsIgnoreCase("profile")) {
                lastMessage = "Profile";
            }
            final String displayMessage = lastMessage;
            localStore.getUnreadCount(NewPreferenceHelper.appContext, roomIdFromHistory).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Integer>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onSuccess(Integer count) {
                            try {
                                if (count.intValue() == 0) {
                                    Utilities.e("InsertNew User", "InsertNew User");
                                    UserData userData = NewPreferenceHelper
                                            .getUserData(NewPreferenceHelper.appContext);
                                    Message newMessage = new Message();
                                    newMessage.setRoomId(roomIdFromHistory);
                                    newMessage.setRoomType("individual");
                                    // messageText is stored through setSenderId and messageId
                                    // through setSenderName. The local id, server id, file
                                    // extension, display type and attachment come from the
                                    // caller's Message.
                                    newMessage.setLocalMessageId(message.getLocalMessageId());
                                    newMessage.setSender(userData);
                                    newMessage.setMessage(displayMessage);
                                    newMessage.setSenderId(messageText);
                                    newMessage.setSenderName(messageId);
                                    newMessage.setMessageId(message.getMessageId());
                                    newMessage.setFileExtension(message.getFileExtension());
                                    newMessage.setDisplayType(message.getDisplayType());
                                    newMessage.setAttachment(message.getAttachment());
                                    localStore.saveMessageAsync(NewPreferenceHelper.appContext, newMessage);
                                } else {
                                    Utilities.e("Update User", "Update User");
                                    localStore.updateChatUserAsync(NewPreferenceHelper.appContext, roomIdFromHistory, displayMessage, messageText);
                                }
                            } catch (Exception e1) {
                                Utilities.Log(e1);
                            }
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.Log(e1);
                        }
                    });
        }

        /**
         * Does the same as saveNewUserFromHistory, but the room, the type and a text preview come
         * from the request JSON. A missing "roomId" or "type" key, or a missing "message" for
         * text, throws JSONException out of the method, and emitSendMessage's acknowledgement logs
         * it.
         */
        public final void saveNewUserFromObject(JSONObject data, final String messageText, Message message,
                                                final String messageId) throws Exception {
            final String roomIdFromData = data.getString("roomId");
            final String rtype = data.getString("type");
            String lastMessage = "";
            if (rtype.equalsIgnoreCase("audio")) {
                lastMessage = "Audio";
            } else if (rtype.equalsIgnoreCase("video")) {
                lastMessage = "Video";
            } else if (rtype.equalsIgnoreCase("image")) {
                lastMessage = "Image";
            } else if (rtype.equalsIgnoreCase("document")) {
                lastMessage = "Document";
            } else if (rtype.equalsIgnoreCase("giphy")) {
                lastMessage = "Giphy";
            } else if (rtype.equalsIgnoreCase("text")) {
                lastMessage = data.getString("message");
            } else if (rtype.equalsIgnoreCase("content")) {
                lastMessage = "Content";
            } else if (rtype.equalsIgnoreCase("socialfeed")) {
                lastMessage = "Social Feed";
            } else if (rtype.equalsIgnoreCase("interaction")) {
                lastMessage = "Interaction";
            } else if (rtype.equalsIgnoreCase("profile")) {
                lastMessage = "Profile";
            }
            final String displayMessage = lastMessage;
            localStore.getUnreadCount(NewPreferenceHelper.appContext, roomIdFromData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new SingleObserver<Integer>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onSuccess(Integer count) {
                            try {
                                if (count.intValue() == 0) {
                                    Utilities.e("InsertNew User", "InsertNew User");
                                    UserData userData = NewPreferenceHelper.getUserData(NewPreferenceHelper.appContext);
                                    Message newMessage = new Message();
                                    newMessage.setRoomId(roomIdFromData);
                                    newMessage.setRoomType("individual");
                                    newMessage.setLocalMessageId(message.getLocalMessageId());
                                    newMessage.setSender(userData);
                                    newMessage.setMessage(displayMessage);
                                    newMessage.setSenderId(messageText);
                                    newMessage.setSenderName(messageId);
                                    newMessage.setMessageId(message.getMessageId());
                                    newMessage.setFileExtension(message.getFileExtension());
                                    newMessage.setDisplayType(message.getDisplayType());
                                    newMessage.setAttachment(message.getAttachment());
                                    localStore.saveMessageAsync(NewPreferenceHelper.appContext, newMessage);
                                } else {
                                    Utilities.e("Update User", "Update User");
                                    localStore.updateChatUserAsync(NewPreferenceHelper.appContext, roomIdFromData, displayMessage, messageText);
                                }
                            } catch (Exception e1) {
                                Utilities.Log(e1);
                            }
                        }

                        @Override
                        public void onError(Throwable e1) {
                            Utilities.Log(e1);
                        }
                    });
        }
    }
    /**
     * Looks up by message id when subscribed, on whatever scheduler the subscriber picks.
     */
    public Single<MessageHistory> getInstanceMessageHistory(String messageId) {
        return AppDatabase.getInstance(NewPreferenceHelper.appContext)
                .messageHistoryDao()
                .findMessageHistory(messageId);
    }


    /**
     * Runs the DAO query on the calling thread and returns its result directly.
     */
    public MessageHistory getMessageById(String messageId) {
        return AppDatabase.getInstance(NewPreferenceHelper.appContext)
                .messageHistoryDao()
                .getLastMessage(messageId);
    }

    /**
     * Builds the Retrofit HubApiService and the two inner helpers. loadingState starts with no
     * value, so observers see nothing until the first history request posts one.
     */
    public ChatRepository2() {
        this.apiService = ApiClient.getInstance().getRetrofit().create(HubApiService.class);
        this.localStore = new ChatLocalStore();
        this.socketHandler = new ChatSocketHandler();
        this.loadingState = new MutableLiveData<>();
    }

    public Flowable<List<MessageHistory>> observeMessagesInRange(String roomId, String date) {
        return this.localStore.queryMessagesByRoomAndDate(roomId, date);
    }

    public Flowable<List<MessageHistory>> observeMessagesSince(String roomId, String date) {
        return this.localStore.queryMessagesFromDate(roomId, date);
    }

    public Flowable<List<MessageHistory>> observeMessagesFiltered(String roomId, String date, String[] ids) {
        return this.localStore.queryMessagesFiltered(roomId, date, ids);
    }

    public Flowable<List<MessageHistory>> observeMessagesFilteredSince(String roomId, String date, String[] actionTypes) {
        return this.localStore.queryMessagesFilteredFrom(roomId, date, actionTypes);
    }

    /**
     * True only when the count is exactly 1; zero or a duplicate gives false. The query runs on
     * the calling thread.
     */
    public boolean hasMessageForRoom(Context context, String roomId, String messageId) {
        return AppDatabase.getInstance(context).messageHistoryDao().getMessageCount(roomId, messageId) == 1;
    }

    public LiveData<Integer> getMessageCount(Context context, String roomId, String messageId) {
        MessageHistoryDao dao = AppDatabase.getInstance(context).messageHistoryDao();
        // Runs the count query now, on the calling thread, and wraps the number in a LiveData that
        // never changes afterwards.
        return new MutableLiveData<>(Integer.valueOf(dao.getMessageCount(roomId, messageId)));
    }



    // ── LiveData / paging surface (exposed publicly) ────────────────────────

    public MutableLiveData<LoadingState2> getLoadingStateLive() { return this.loadingState; }

    public Single<Message> observeMessage(Context context, String localMessageId) {
        return this.localStore.getMessageObservable(context, localMessageId);
    }

    public Single<Message> observeMessageStatus(Context context, String roomId) {
        return this.localStore.observeLatestMessage(context, roomId);
    }

    // ── Reset ────────────────────────────────────────────────────────────────

    /**
     * Clears the stored history date and marks the next load as the initial one.
     */
    public void resetState() {
        // With lastMessageDate empty, the next refreshLastMessageDate emits for any non-empty date
        // it gets.
        this.lastMessageDate = "";
        this.initialLoad     = true;
    }

    // ── Socket send operations ──────────────────────────────────────────────

    /**
     * Sends a message over the socket when it is connected.
     */
    public void emitSendMessage(JSONObject data, Message message) throws Exception {
        // Returns as soon as the emit is queued. The result arrives later through the
        // acknowledgement and chatListener.
        this.socketHandler.emitSendMessage(data, message);
    }

    /** Sends a history message through the API service. */
    public void emitSendFromHistory(MessageHistory history, Message message) throws Exception {
        this.socketHandler.emitSendFromHistory(history, message);
    }

    public void emitReadMessage(Context context, JSONObject data) {
        this.socketHandler.emitReadMessage(context, data);
    }

    public void emitMessageStatus(JSONObject data) {
        this.socketHandler.emitMessageStatus(data);
    }

    public void emitTypingEnd(String draftRoomId) {
        this.socketHandler.emitTypingEnd(draftRoomId);
    }

    public void emitTypingStart(String draftRoomId) {
        this.socketHandler.emitTypingStart(draftRoomId);
    }

    public void registerSocketListeners() {
        this.socketHandler.registerListeners();
    }

    /**
     * Replaces any earlier listener. With null, the null-checked paths go quiet, while the
     * unchecked ones throw inside their try blocks and are logged.
     */
    public void setChatListener(SocketEventListener listener) {
        this.chatListener = listener;
    }

    // ── Local DB mutations (fire-and-forget) ────────────────────────────────

    public void resetMessageCount(Context context, String roomId) throws Exception {
        // This and the mutations below return once the work is scheduled. Their completion and
        // errors stay inside ChatLocalStore.
        this.localStore.resetMessageCountAsync(context, roomId);
    }

    public void setMessageFlag(Context context, String roomId, boolean flag) {
        this.localStore.setMessageFlagAsync(context, roomId, flag);
    }

    public void updateMessage(Context context, MessageHistory historyItem) {
        this.localStore.updateMessageAsync(context, historyItem);
    }

    public void updateMessageStatus(Context context, int newStatus, String localMessageId) {
        this.localStore.updateMessageStatusAsync(context, newStatus, localMessageId);
    }

    public void markMessagesRead(Context context, int isRead, String[] localIds) {
        this.localStore.markMessagesReadAsync(context, isRead, localIds);
    }

    public void updateMessagesForIds(MessageId messageData, String messageText, int status) throws Exception {
        this.localStore.updateMessagesForIds(messageData, messageText, status);
    }

    public void updateMessageRows(Context context, MessageHistory historyItem) {
        this.localStore.updateMessageRowsAsync(context, historyItem);
    }

    public void addChatMessage(Context context, MessageHistory messageHistory) {
        this.localStore.addChatMessage(context, messageHistory);
    }

    public void clearAllChats(Context context) throws Exception {
        this.localStore.clearAllChats(context);
    }

    public void deleteChatRoom(Context context, String roomId) throws Exception {
        this.localStore.deleteChatRoom(context, roomId);
    }

    public void deleteMessageFromRoom(Context context, String roomId, String messageId) throws Exception {
        this.localStore.deleteMessageFromRoom(context, roomId, messageId);
    }

    /**
     * Wraps the store's synchronous delete in a Completable on io. Errors are logged and the
     * caller isn't told.
     */
    public void deleteMessagesByIds(Long[] messageIds) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                localStore.deleteMessagesByIds(messageIds);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e1) {
                        Utilities.Log(e1);
                    }
                });
    }

    // ── Socket emit (delete/edit) ────────────────────────────────────────────

    public void emitEditMessage(JSONObject data, Message message) throws Exception {
        this.socketHandler.emitEditMessage(data, message);
    }

    public void requestDeleteMessage(JSONObject data) throws Exception {
        // Delegates to emitDeleteMessage, whose acknowledgement rewrites the returned ids' rows
        // rather than removing them.
        this.socketHandler.emitDeleteMessage(data);
    }

    public void emitDeletedMessages(JSONObject data) throws Exception {
        this.socketHandler.emitDeletedMessages(data);
    }

    // ── History load coordinator ─────────────────────────────────────────────

    /**
     * Requests the chat history of a room up to the current UTC date.
     */
    public void loadHistory(Context context, String roomId) throws Exception {
        Utilities.e("ChatHistory, RoomId: getChatHistory() - ", roomId);
        Utilities.appendLog("getChatHistory in Chatwindow Repository- RoomId:" + roomId);
        // Unlike refreshChatHistory it ignores stored rows and always asks up to now, with the
        // empty draft id as the payload's startDate.
        this.socketHandler
                .emitChatHistoryRequest(context, roomId, "", Utilities.getDateInUTCFormat());
    }

    public void refreshChatHistory(final Context context, final String roomId) {
        // Requests history up to the DAO's last-message value for the room, or up to now when that
        // lookup fails. It doesn't check lastMessageDate.
        this.loadLastMessageDate(context, roomId, Utilities.getDateInUTCFormat());
    }

    // ── Paging flow ──────────────────────────────────────────────────────────

    /**
     * Create a paging data flow for the given room.
     */
    @SuppressLint("UnsafeOptInUsageError")
    public Flow<PagingData<MessageHistory>> createPagingFlow(Context context, String roomId) {
        return this.localStore.createPagingFlow(context, roomId);
    }

    // ── Date tracking helpers ────────────────────────────────────────────────

    public final void loadLastMessageDate(Context context, String roomId, String currentDate) {
        // Does the same lookup as ChatLocalStore.refreshLastMessageDate, but it neither reads nor
        // writes lastMessageDate, so each call emits a request while the socket is connected.
        Utilities.appendLog("getLastMessageDate start");
        AppDatabase.getInstance(context)
                .messageHistoryDao()
                .getLastMessageId(roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(String messageDate) {
                        try {
                            Utilities.appendLog("getLastMessageDate  LAST MESSAGE DATE:" + messageDate);
                            socketHandler.emitChatHistoryRequest(context, roomId, "", messageDate);
                        } catch (Exception e1) {
                            Utilities.Log(e1);
                            Utilities.appendLog("getLastMessageDate - EXCEPTION:");
                        }
                    }

                    @Override
                    public void onError(Throwable e1) {
                        try {
                            socketHandler.emitChatHistoryRequest(context, roomId, "", currentDate);
                        } catch (Exception e2) {
                            Utilities.Log(e2);
                        }
                    }
                });
    }


    // ── Chat window: incoming events, resends and receipts ──────────────────

    private final Emitter.Listener incomingMessageListener = args -> storeIncoming(args);
    /**
     * Kept in fields so that off() in addSocketEvents gets the same objects on() registered and
     * can remove them; a new lambda on each call would not match.
     */
    private final Emitter.Listener deletedMessageListener = args -> deleteIncoming(args);
    private final Emitter.Listener readMessageListener = args -> markIncomingRead(args);

    /**
     * Listens for the messages other participants send, edit, delete and read, and keeps the local
     * store (and so the open chat window's paged list) up to date.
     */
    public void addSocketEvents() {
        // Calling off before on keeps repeated calls from stacking listeners. "send-message" and
        // "edit-message" share one handler because both are upserted as a whole MessageHistory.
        // All four handlers write to the database synchronously on the socket thread.
        SocketManager.getSocket().off("send-message", incomingMessageListener);
        SocketManager.getSocket().off("edit-message", incomingMessageListener);
        SocketManager.getSocket().off("delete-message", deletedMessageListener);
        SocketManager.getSocket().off("read-message", readMessageListener);
        SocketManager.getSocket().on("send-message", incomingMessageListener);
        SocketManager.getSocket().on("edit-message", incomingMessageListener);
        SocketManager.getSocket().on("delete-message", deletedMessageListener);
        SocketManager.getSocket().on("read-message", readMessageListener);
    }

    private static JSONObject eventData(Object[] args) throws Exception {
        // Example: {"data":{"roomId":"r"}} gives the inner object, and {"roomId":"r"} is returned
        // as is. An args array with no first element throws, and the caller's catch logs it.
        JSONObject event = new JSONObject(args[0].toString());
        return event.has("data") ? event.getJSONObject("data") : event;
    }

    private void storeIncoming(Object[] args) {
        try {
            // Parses the event into a MessageHistory and upserts it before the listener is called,
            // so the listener can reload from the store. A parse or write failure skips the
            // listener call.
            MessageHistory history = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create()
                    .fromJson(eventData(args).toString(), MessageHistory.class);
            ChatLocalStore.updateMessageSync(NewPreferenceHelper.appContext, history);
            if (chatListener != null) chatListener.onNewMessage(args);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    private void deleteIncoming(Object[] args) {
        try {
            JSONObject data = eventData(args);
            org.json.JSONArray ids = data.getJSONArray("messageIds");
            MessageHistoryDao dao = AppDatabase.getInstance(NewPreferenceHelper.appContext).messageHistoryDao();
            // Rows are deleted one id at a time, and "roomId" is read on each pass. An exception
            // partway keeps the earlier deletes and skips onMessageDeleted. An empty array deletes
            // nothing but still notifies the listener.
            for (int i = 0; i < ids.length(); i++) dao.deleteMessages(data.getString("roomId"), ids.getString(i));
            if (chatListener != null) chatListener.onMessageDeleted(args);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    private void markIncomingRead(Object[] args) {
        try {
            org.json.JSONArray ids = eventData(args).getJSONArray("messageIds");
            String[] messageIds = new String[ids.length()];
            for (int i = 0; i < ids.length(); i++) messageIds[i] = ids.getString(i);
            // Writes status 1 for every id in the event, the value emitReadMessage writes for ids
            // the server confirms and that getUnreadMessages treats as read.
            AppDatabase.getInstance(NewPreferenceHelper.appContext).messageHistoryDao().updateStatusForIds(1, messageIds);
            if (chatListener != null) chatListener.onMessageRead(args);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /** Tells the server the user opened the room, so its events reach this client. */
    public void joinRoom(JSONObject roomPayload) {
        // Sent without an acknowledgement. While the socket is disconnected nothing is sent or
        // queued.
        if (SocketManager.getSocket().connected()) {
            SocketManager.getSocket().emit("join-room", roomPayload);
        }
    }

    /**
     * A synchronous DAO read of all the room's rows. The Maybe, Single and Completable wrappers
     * below run it at subscription.
     */
    private static List<MessageHistory> roomMessages(String roomId) {
        return AppDatabase.getInstance(NewPreferenceHelper.appContext).messageHistoryDao().getRoomMessages(roomId);
    }

    /**
     * String.valueOf lets a numeric user id match its string form, so id 42 matches "42". A
     * message with no sender or no sender id counts as another participant's.
     */
    private static boolean sentBy(MessageHistory m, String userId) {
        return m.getSender() != null && m.getSender().getUserId() != null
                && String.valueOf(m.getSender().getUserId()).equals(userId);
    }

    /**
     * A null or empty id marks a row the server has not confirmed.
     */
    private static boolean hasServerId(MessageHistory m) {
        return m.getMessageId() != null && !m.getMessageId().isEmpty();
    }

    /** Own messages of these types that never got a server id (sent offline, or the send failed). */
    public io.reactivex.Maybe<List<MessageHistory>> getUnsentMessages(String roomId, String userId, String[] types) {
        // fromCallable with a non-null list always succeeds, so subscribers get a list, possibly
        // empty, and never an empty completion. A null types array throws once a row reaches the
        // contains check, and the Maybe then fails. Example: types {"text"} returns the user's own
        // text rows that have no server id.
        return io.reactivex.Maybe.fromCallable(() -> {
            List<MessageHistory> unsent = new ArrayList<>();
            for (MessageHistory m : roomMessages(roomId)) {
                if (sentBy(m, userId) && !hasServerId(m) && java.util.Arrays.asList(types).contains(m.getType())) unsent.add(m);
            }
            return unsent;
        });
    }

    /** Own media messages (types other than these) whose file is uploaded but that were never sent. */
    public io.reactivex.Maybe<List<MessageHistory>> getUploadedButUnsentMediaMessages(String roomId, String userId, String[] types) {
        // Example: with types {"text"}, the user's own image row with no server id and an
        // attachment where isUploaded is true is returned. A row with no attachment, or one not
        // yet uploaded, is not returned.
        return io.reactivex.Maybe.fromCallable(() -> {
            List<MessageHistory> unsent = new ArrayList<>();
            for (MessageHistory m : roomMessages(roomId)) {
                if (sentBy(m, userId) && !hasServerId(m) && !java.util.Arrays.asList(types).contains(m.getType())
                        && m.getAttachment() != null && m.getAttachment().isUploaded()) unsent.add(m);
            }
            return unsent;
        });
    }

    /** Other participants' messages this user has not read yet (status 1 is read). */
    public io.reactivex.Maybe<List<MessageHistory>> getUnreadMessages(String roomId, String userId) {
        // Example: rows with status 0 or 2 count as unread here and a row with status 1 does not.
        // The user's own rows and rows without a server id are skipped.
        return io.reactivex.Maybe.fromCallable(() -> {
            List<MessageHistory> unread = new ArrayList<>();
            for (MessageHistory m : roomMessages(roomId)) {
                if (!sentBy(m, userId) && hasServerId(m) && m.getStatus() != 1) unread.add(m);
            }
            return unread;
        });
    }

    /** Other participants' messages not yet reported as delivered (status 0). */
    public io.reactivex.Maybe<List<MessageHistory>> getUndeliveredMessages(String roomId, String userId) {
        // Only status 0 counts, so a row with status 2 is unread but not undelivered.
        return io.reactivex.Maybe.fromCallable(() -> {
            List<MessageHistory> undelivered = new ArrayList<>();
            for (MessageHistory m : roomMessages(roomId)) {
                if (!sentBy(m, userId) && hasServerId(m) && m.getStatus() == 0) undelivered.add(m);
            }
            return undelivered;
        });
    }

    /** The room's newest stored message, or null when it has none. */
    public MessageHistory getLastMessageItem(String roomId) {
        // Takes the last element of the DAO's list, so what counts as newest depends on the DAO's
        // ordering. It runs on the calling thread.
        List<MessageHistory> messages = roomMessages(roomId);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The room's newest stored message; fails when the room has none. */
    public Single<MessageHistory> getLastMessage(String roomId) {
        return Single.fromCallable(() -> {
            MessageHistory last = getLastMessageItem(roomId);
            // Turns an empty room into an error, so the Single fails with an IllegalStateException
            // that names the room.
            if (last == null) throw new IllegalStateException("No messages in room " + roomId);
            return last;
        });
    }

    /** A send failed: the message's file is shown as failed; it stays unsent, so it is resent later. */
    public void markMessageFailed(Context context, String roomId, String localMessageId) {
        // Each row of the room with that local id and an attachment is changed; rows with no
        // attachment are left alone, and a null localMessageId matches nothing. The work starts on
        // io at once, its completion is ignored and errors are only logged.
        Completable.fromAction(() -> {
            for (MessageHistory m : roomMessages(roomId)) {
                if (localMessageId != null && localMessageId.equals(m.getLocalMessageId()) && m.getAttachment() != null) {
                    m.getAttachment().setUploading(false);
                    m.getAttachment().setFailed(true);
                    AppDatabase.getInstance(context).messageHistoryDao().upsertMessageHistory(m);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> { }, Utilities::Log);
    }

    /** Drops the room's stored messages (the room itself stays in the chat list). */
    public void clearRoom(Context context, String roomId) {
        // Makes the same DAO call as resetMessageCountSync, without the main-thread observer.
        Completable.fromAction(() -> AppDatabase.getInstance(context).messageHistoryDao().deleteMessagesForRoom(roomId))
                .subscribeOn(Schedulers.io()).subscribe(() -> { }, Utilities::Log);
    }

    /** Whether the user's added-on date stored for this group is the given one. */
    public boolean isAddedOnDate(Context context, String roomId, String addedOn) {
        // A synchronous read. A null addedOn, or an addedOn that differs from the stored value
        // (null included), gives false.
        return addedOn != null && addedOn.equals(AppDatabase.getInstance(context).groupAddOnDateDao().getCurrentUserAddedOn(roomId));
    }

    /** Drops the group's history from before the user was added; posts how many messages went. */
    public LiveData<Integer> deleteMessagesHistoryFromRoom(Context context, String roomId, String addedOn) {
        MutableLiveData<Integer> deleted = new MutableLiveData<>();
        // The LiveData is returned before the delete runs. Its value comes later through postValue
        // with the DAO's count and stays unset if the delete throws.
        Completable.fromAction(() -> deleted.postValue(
                AppDatabase.getInstance(context).messageHistoryDao().deleteMessagesBefore(roomId, addedOn)))
                .subscribeOn(Schedulers.io()).subscribe(() -> { }, Utilities::Log);
        return deleted;
    }
}
