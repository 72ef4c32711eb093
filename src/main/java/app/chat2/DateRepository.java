package app.chat2;

import android.content.Context;

import com.cybenex.hechat.models.ChatListGroupAddOnDate;
import com.cybenex.room.AppDatabase;
import com.cybenex.util.Utilities;

/**
 * Lazily created shared instance. getInstance is synchronized so that concurrent first calls get
 * one instance, but the public constructor can still make others.
 */
public class DateRepository {
    public static DateRepository instance;
    public DateStore store;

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
        // hq.b_2 chain.
        return store.lookupValue(context, key);
    }

    public class DateStore {
        public void saveDateAsync(Context context, ChatListGroupAddOnDate item) {
            hq.b_2.e(() -> insertDate(context, item))
                .i(br.a_2.b())
                .f(jq.a_2.a())
                .a(new hq.c_2() {
                    public void b(kq.b_2 d) {}
                    public void onComplete() {}
                    // Insert failures are only logged, and the caller is never told.
                    public void onError(Throwable e) {
                        Utilities.Log(e);
                    }
                });
        }

        public String lookupValue(Context context, String key) {
            return AppDatabase.getInstance(context).groupAddOnDateDao().getDate(key);
        }

        public static void insertDate(Context context, ChatListGroupAddOnDate item) throws Exception {
            AppDatabase.getInstance(context).groupAddOnDateDao().insert(item);
        }
    }
}
