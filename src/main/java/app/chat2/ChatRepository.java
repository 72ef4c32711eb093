/*
 * Stores chat messages in the Room database and exposes them to callers. The singleton's public
 * methods forward to the inner MessageStore. MessageStore runs writes as RxJava Completables on
 * the io scheduler and reports results on the main thread. Reads come back as an Observable, a
 * paging Flow or LiveData, or, from getMessages, as a list queried directly. Incoming history goes
 * through saveHistory and upsertMessage, which merge it with the stored row for its room and raise
 * unreadLiveData when another user sent it. Bulk saves end with cleanupSenders, which removes the
 * chat rooms of messages flagged as deleted.
 */
package app.chat2;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LiveData;

import app.upload.ApiClient;
import app.upload.HubApiService;
import api.PagingConfigFactory;

import chatlist.ChatListManager;

import com.cybenex.hechat.new_models.Message;
import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.room.AppDatabase;
import com.cybenex.util.Utilities;

import app.dao.LocalMessageDao;

import io.reactivex.Observable;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.Flow;

public class ChatRepository {
    /**
     * Set by the first getInstance call; every later call returns the same object.
     */
    public static ChatRepository instance;
    public MessageStore store;
    /**
     * upsertMessage posts true here whenever it stores a message from another user; nothing in
     * this class posts false.
     */
    public MutableLiveData<Boolean> unreadLiveData;
    /**
     * Only clearAll posts failures here; the other background writes only log theirs.
     */
    public MutableLiveData<Throwable> errorLiveData;
    public HubApiService api;

    public ChatRepository() {
        this.store = new MessageStore();
        this.unreadLiveData = new MutableLiveData<>();
        this.errorLiveData = new MutableLiveData<>();
        api = ApiClient.getInstance().getRetrofit().create(HubApiService.class);
    }

    /**
     * Synchronized so that concurrent first calls cannot each create their own repository.
     */
    public static synchronized ChatRepository getInstance() {
        if (instance == null) instance = new ChatRepository();
        return instance;
    }

    /**
     * Returns at once: the store either reloads the chat list or upserts the message in the
     * background.
     */
    public void saveMessage(Context context, MessageHistory msg) {


        store.saveHistory(context, msg);
    }

    public void clearMessages(Context context) {
        store.clearAll(context);
    }

    public void deleteMessage(Context context, String roomId) {
        store.deleteById(context, roomId);
    }

    /**
     * The count query runs only when the Observable is subscribed, on whatever scheduler the
     * subscriber picks, since none is set here.
     */
    public Observable<Integer> countUnread(Context context) {
        return store.countMessages(context);
    }

    public Flow<PagingData<Message>> pagedMessages(Context context) {
        return store.pagedMessages(context);
    }

    /**
     * Unlike the other reads, this one queries the database synchronously on the calling thread.
     */
    public List<Message> getMessages(Context context) {
        return AppDatabase.getInstance(context).messageDao().getAllMessages();
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<Boolean> getUnreadLiveData() {
        return unreadLiveData;
    }

    public LiveData<List<Message>> observeMessages(Context context) {
        return store.observeAll(context);
    }

    /**
     * Collects the distinct room ids of messages flagged as deleted, then deletes each of those
     * chat rooms through ChatRepository2. Example: rooms A (deleted), A (deleted) and B (not
     * deleted) give items = [A], so deleteChatRoom is called once.
     */
    public final void cleanupSenders(Context context, List<Message> msgs) {
        List items = new ArrayList();
         // StringCollector casts each mapped value to String, so MessageRoomIdMapper must produce
         // Strings or the stream throws ClassCastException.
         msgs.stream().filter(new MessagePredicate()).map(new MessageRoomIdMapper()).distinct().forEach(new StringCollector(items));

        ChatRepository2 repo = ChatRepository2.getInstance();
        // A failing deleteChatRoom is rethrown wrapped in RuntimeException, which ends the loop
        // and leaves the later rooms in place. When saveMessagesAsync calls this, it runs on the
        // main thread inside onComplete.
        for (String id : (List<String>) items) {
            try {
                repo.deleteChatRoom(context, id);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    public void saveMessages(Context context, List<Message> msgs) {
        store.saveMessagesAsync(context, msgs);
    }

    public void updateMessageIds(Context context, String status, ArrayList<String> ids) {
        store.updateMessageIdsAsync(context, status, ids);
    }

    /**
     * An inner class rather than a static one, because its observers and upsertMessage use the
     * enclosing repository's LiveData fields and cleanupSenders.
     */
    public class MessageStore {
        public void saveHistory(Context context, MessageHistory msg) {
            // An own message in a direct chat that is not stored yet: reload the chat list instead
            if (isDirectChat(context, msg) && !exists(context, msg.getRoomId())) {
                try {
                    ChatListManager.getInstance().loadChatList(context, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The observer only logs, so the caller never learns whether the upsert succeeded.
                Completable.fromAction(() -> upsertMessage(context, msg))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            // The Disposable is not kept, so none of these background writes can
                            // be cancelled once started.
                            public void onSubscribe(Disposable d) {
                            }

                            public void onComplete() {
                                Utilities.e("On NewMessage", "Add or Updated ChatUser on NewMessage");
                            }

                            public void onError(Throwable e) {
                                Utilities.Log(e);
                            }
                        });
            }
        }

        public void clearAll(Context context) {
            Completable.fromAction(() -> deleteAll(context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        public void onSubscribe(Disposable d) {
                        }

                        public void onComplete() {
                        }

                        // Failures from deleteAll are logged and posted to errorLiveData.
                        public void onError(Throwable e) {
                            Utilities.Log(e);
                            errorLiveData.postValue(e);
                        }
                    });
        }

        public void deleteById(Context context, String roomId) {
            Completable.fromAction(() -> deleteMessageById(context, roomId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        public void onSubscribe(Disposable d) {
                        }

                        public void onComplete() {
                            Utilities.e("Delete ChatUser", roomId);
                        }

                        public void onError(Throwable e) {
                            Utilities.Log(e);
                        }
                    });
        }

        public Observable<Integer> countMessages(Context context) {
            // fromCallable defers the DAO call until subscription, and each new subscriber runs
            // the query again.
            return Observable.fromCallable(new Callable<Integer>() {
                public Integer call() throws Exception {
                    return AppDatabase.getInstance(context).messageDao().countMessages();
                }
            });
        }

        /**
         * Each collection of the returned Flow makes the Pager ask getMessagesPagingSource for a
         * fresh PagingSource, paged by the settings that PagingConfigFactory builds.
         */
        @SuppressLint("UnsafeOptInUsageError")
        public Flow<PagingData<Message>> pagedMessages(Context context) {
            LocalMessageDao dao = AppDatabase.getInstance(context).messageDao();
            PagingConfig cfg = PagingConfigFactory.create();
            Function0 factory = dao::getMessagesPagingSource;
            return new Pager<>(cfg, factory).getFlow();
        }

        public LiveData<List<Message>> observeAll(Context context) {
            return AppDatabase.getInstance(context).messageDao().observeMessages();
        }

        /**
         * The room type must be non-null, because equalsIgnoreCase is called on it directly. A
         * null sender makes the result false without reading an id.
         */
        public boolean isDirectChat(Context context, MessageHistory msg) {
            return msg.getRoomType().equalsIgnoreCase("individual") &&
                    msg.getSender() != null &&
                    msg.getSender().getId() == NewPreferenceHelper.getUserId(context);
        }

        public boolean exists(Context context, String roomId) {
            return AppDatabase.getInstance(context).messageDao().getMessage(roomId) != null;
        }

        /**
         * Builds a fresh Message from the incoming history and stores it with insertMessage. From
         * the stored row of the same room it carries over only the peer details that the incoming
         * message cannot supply.
         */
        public final void upsertMessage(Context context, MessageHistory msg) throws Exception {
            LocalMessageDao dao = AppDatabase.getInstance(context).messageDao();
            Message existing = dao.getMessage(msg.getRoomId());
            Message m = new Message();
            m.setMessageId(msg.getMessageId());
            m.setDeleted(msg.isDeleted());
            m.setType(msg.getType());
            m.setRoomType(msg.getRoomType());
            m.setRoomName(msg.getRoomName());
            m.setRoomId(msg.getRoomId());
            if (msg.getRoomType().equalsIgnoreCase("individual")) {
                // In an individual room, a message from another user names the peer, so that
                // sender's image, names and id describe the room.
                if (msg.getSender() != null && msg.getSender().getId() != NewPreferenceHelper.getUserId(context)) {
                    m.setRoomImage(msg.getSender().getImage());
                    m.setFirstName(msg.getSender().getFirstName());
                    m.setLastName(msg.getSender().getLastName());
                    m.setUserId(msg.getSender().getId());
                    m.setFromOtherUser(true);
                } else if (existing != null) {
                    if (existing.getRoomImage() != null) m.setRoomImage(existing.getRoomImage());
                    m.setFirstName(existing.getFirstName());
                    m.setLastName(existing.getLastName());
                    m.setUserId(existing.getUserId());
                }
            } else {
                // Any other room type takes its image straight from the incoming message.
                m.setRoomImage(msg.getRoomImage());
            }
            m.setSender(msg.getSender());
            // The unread count rises only for messages from another user: a stored count of 3
            // becomes 4, and a room with no stored row starts at 1. postValue is used because this
            // code runs on the io thread.
            if (msg.getSender() != null && msg.getSender().getId() != NewPreferenceHelper.getUserId(context)) {
                unreadLiveData.postValue(true);
                if (existing != null) m.setUnreadCount(existing.getUnreadCount() + 1);
                else m.setUnreadCount(1);
            }
            m.setMessage(msg.getMessage());
            m.setSentDate(msg.getSentDate());
            m.setNotification(msg.isNotification());
            m.setCanSend(msg.isCanSend());
            dao.insertMessage(m);
        }

        /**
         * Stores the list through deleteMessages, whose body calls insertMessages. Only after that
         * succeeds does cleanupSenders run on the main thread with the same list; if the insert
         * fails, the error is only logged.
         */
        public void saveMessagesAsync(Context context, List<Message> msgs) {
            Completable.fromAction(() -> deleteMessages(context, msgs))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        public void onSubscribe(Disposable d) {
                        }

                        public void onComplete() {
                            cleanupSenders(context, msgs);
                        }

                        public void onError(Throwable e) {
                            Utilities.Log(e);
                        }
                    });
        }

        public void updateMessageIdsAsync(Context context, String status, ArrayList<String> ids) {
            // The status is applied to each id one at a time by updateIdsStatic.
            Completable.fromAction(() -> updateIdsStatic(context, ids, status))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        public void onSubscribe(Disposable d) {
                        }

                        public void onComplete() {
                        }

                        public void onError(Throwable e) {
                            Utilities.Log(e);
                        }
                    });
        }

        /**
         * These static helpers are the bodies that run inside the Completables above, and each one
         * fetches the DAO through AppDatabase.getInstance.
         */
        public static void deleteAll(Context context) throws Exception {
            AppDatabase.getInstance(context).messageDao().deleteAllMessages();
        }

        public static void deleteMessageById(Context context, String roomId) throws Exception {
            AppDatabase.getInstance(context).messageDao().deleteMessagesForRoom(roomId);
        }

        public static void deleteMessages(Context context, List<Message> msgs) throws Exception {
            AppDatabase.getInstance(context).messageDao().insertMessages(msgs);
        }

        public static void updateIdsStatic(Context context,
                                            ArrayList<String> ids, String status) throws Exception {
            LocalMessageDao dao = AppDatabase.getInstance(context).messageDao();
            // An empty list updates nothing. An exception ends the loop with the earlier ids
            // already updated, and the caller's onError logs it.
            for (String id : ids) {
                dao.updateMessageStatus(status, id);
            }
        }
    }


}
