/*
 * Process-wide holder for Retrofit calls, created lazily by a synchronized getInstance. Calls are
 * kept in a synchronized list so they can be added and removed from different threads, and a
 * Semaphore with 10 permits is created with it.
 */
package app.upload;

import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class UploadManager {

    public static UploadManager instance = null;

    public List<Call<ResponseBody>> listeners;


    public Semaphore semaphore;

    public UploadManager() {

        // Synchronized wrapper so list operations from callback threads don't interleave.
        listeners = Collections.synchronizedList(new ArrayList<Call<ResponseBody>>());
        // Ten permits; this class never acquires or releases them.
        semaphore = new Semaphore(10);
    }

    public static synchronized UploadManager getInstance() {

        if (instance == null) {

            instance = new UploadManager();
        }

        return instance;
    }

    public void reset() {

    }

    public void addListener(final Call<ResponseBody> iCall) {

        listeners.add(iCall);
    }

    public int listenerCount() {

        // Returns -1 when the list is null.
        return listeners != null ? listeners.size() : -1;
    }

    public void removeListener(Call<ResponseBody> iCall) {

        try {
            // remove matches the call by equals; exceptions are logged rather than thrown.
            listeners.remove(iCall);
        } catch (Exception e) {

            Utilities.Log(e);
        }
    }
}
