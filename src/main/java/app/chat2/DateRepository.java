/*
 * Saves ChatListGroupAddOnDate records and looks up a string value by key through the Room DAO
 * returned by groupAddOnDateDao. The singleton forwards to a static nested DateStore. Saves run as
 * a Completable on the io scheduler and their failures are only logged. Because saves run in the
 * background, a lookup made right after saveDate may not see the new row yet.
 */
package app.chat2;

import android.content.Context;

import com.cybenex.hechat.models.ChatListGroupAddOnDate;
import com.cybenex.room.AppDatabase;
import com.cybenex.util.Utilities;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DateRepository {
    public static DateRepository instance;
    public DateStore store;

    /**
     * Synchronized lazy creation, so every caller shares one DateRepository and one DateStore.
     */
    public static synchronized DateRepository getInstance() {
        if (instance == null) instance = new DateRepository();
        return instance;
    }

    public DateRepository() {
        store = new DateStore();
    }

    public void saveDate(Context context, ChatListGroupAddOnDate item) {
        store.saveDateAsync(context, item);
    }

    public String fetchValue(Context context, String key) {
        // The DAO query runs on the calling thread, whereas saveDate hands the insert to the
        // Completable chain.
        return store.lookupValue(context, key);
    }

    public static class DateStore {
        public void saveDateAsync(Context context, ChatListGroupAddOnDate item) {
            // The insert runs on the io scheduler. The observer ignores the Disposable and
            // completion and only logs errors, so saveDate gives no result to its caller.
            Completable.fromAction(() -> insertDate(context, item))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    public void onSubscribe(Disposable d) {}
                    public void onComplete() {}
                    public void onError(Throwable e) {
                        Utilities.Log(e);
                    }
                });
        }

        public String lookupValue(Context context, String key) {
            // Returns the DAO's value for the key unchanged.
            return AppDatabase.getInstance(context).groupAddOnDateDao().getCurrentUserAddedOn(key);
        }

        /**
         * Runs as the Completable's action, so an exception thrown here reaches onError and is
         * logged rather than rethrown.
         */
        public static void insertDate(Context context, ChatListGroupAddOnDate item) throws Exception {
            AppDatabase.getInstance(context).groupAddOnDateDao().insertAddedOnDate(item);
        }
    }
}
