/*
 * Loads one page of a room's chat media through ApiService on an io thread and posts the result on
 * the main thread. A page's list goes to mediaLiveData and a failure's Throwable goes to
 * errorLiveData. Each successful page also recomputes hasMoreData. Every request's subscription is
 * held in one CompositeDisposable, and onCleared clears it, which disposes any request still
 * pending.
 */
package app.models;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.hechat.new_models.ChatMediaData;

import java.util.List;

import app.upload.ApiService;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * View model of a chat room's shared media, links or documents: loads them page by page
 * (GET rooms/{roomId}/{type}) and posts each page, or the error.
 */
public class MediaViewModel extends AndroidViewModel {

    private final MutableLiveData<List<ChatMediaData>> mediaLiveData = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errorLiveData = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts true before any page has loaded, and only a successful response changes it.
     */
    private boolean hasMoreData = true;

    public MediaViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<List<ChatMediaData>> getMediaLiveData() {
        return mediaLiveData;
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

    /** Loads page (0 first) of pageSize items of type ("media", "links", "docs") in roomId. */
    public void loadMedia(String roomId, String type, int page, int pageSize) {
        // The item offset is page times pageSize, so page 2 with a pageSize of 20 asks for items
        // starting at 40.
        disposables.add(ApiService.getInstance().getChatMedia(roomId, type, page * pageSize, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((BaseModel<List<ChatMediaData>> model) -> {
                    List<ChatMediaData> items = model != null ? model.getData() : null;
                    // A short page marks the end: with a pageSize of 20, a page of 20 items keeps
                    // this true, while 7 items or a null body set it false. A full last page keeps
                    // it true, so one more empty page is needed before the end is known.
                    hasMoreData = items != null && items.size() >= pageSize;
                    mediaLiveData.setValue(items);
                }, errorLiveData::setValue));
    }

    @Override
    protected void onCleared() {
        // Disposing the pending requests keeps their callbacks from setting the LiveData after the
        // view model is gone.
        disposables.clear();
        super.onCleared();
    }
}
