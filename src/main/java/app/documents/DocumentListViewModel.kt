/*
 * Requests documents through ApiService.getFolder with RxJava and publishes results, loading
 * states and errors as LiveData for a screen. loadDocuments flags whether a search was requested,
 * then the stream delivers each response to documentsObserver on the main thread. Request errors
 * are posted to errorLiveData and replaced with an empty stream, so the observer sees completion
 * rather than an error.
 */
package app.documents

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.base.InteractionViewModel
import app.errors.ErrorDisplayType
import app.errors.MessageException
import app.errors.WrappedException
import app.helpers.StringIds
import app.upload.ApiService
import app.upload.LoadingState2
import com.cybenex.base.BaseModel
import com.cybenex.contentdocument.models.ContentDocument
import com.cybenex.dashboard.newmodels.Sort
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DocumentListViewModel(application: Application) : InteractionViewModel(application) {
    var primarySort: Sort? = null
    var secondarySort: Sort? = null
    val errorLiveData: MutableLiveData<Throwable> = MutableLiveData()
    val documentsLiveData: MutableLiveData<ContentDocument> = MutableLiveData()
    val loadingStateLiveData: MutableLiveData<LoadingState2> = MutableLiveData()
    val searchFlagLiveData: MutableLiveData<Boolean> = MutableLiveData()

    fun loadDocuments(hashmap: java.util.HashMap<String, String>, limit:Int, offset: Int) {
        // Only the presence of the search key matters.
        if (hashmap["search"] != null) {
            searchFlagLiveData.value = true
        } else searchFlagLiveData.value = false
        // Example: a failed request posts a WrappedException, then resumes with Observable.empty()
        // and completes. As a result, doOnComplete still posts LOADING_COMPLETED and the observer
        // gets onComplete, not onError.
        ApiService.getInstance().getFolder(limit, hashmap)
            .doOnSubscribe { loadingStateLiveData.postValue(LoadingState2.LOADING) }
            .onErrorResumeNext { it: Throwable ->
                ErrorToNullMapper()
                // Runs before observeOn, off the main thread, so postValue is needed.
                errorLiveData.postValue(WrappedException(it, ErrorDisplayType.ERROR_VIEW))
                Observable.empty()
            }
            .doOnComplete { loadingStateLiveData.postValue(LoadingState2.LOADING_COMPLETED) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(documentsObserver)
    }

    /**
     * Created with the view model and reused by every loadDocuments call; its callbacks run on the
     * main thread.
     */
    private val documentsObserver: Observer<BaseModel<ContentDocument>?> =
        object : Observer<BaseModel<ContentDocument>?> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(response: BaseModel<ContentDocument>) {
                // Null data is ignored. A null or empty documentList becomes a MessageException
                // with the common empty-list text.
                if (response.data != null) {
                    if (response.data!!
                            .documentList != null && response.data?.documentList?.size!! > 0
                    ) {
                        documentsLiveData.value = response.data
                    } else {
                        val message = application.resources.getString(
                            StringIds.empty_list_message_common,
                            application.resources.getString(StringIds.documents))
                        errorLiveData.value = MessageException(message, ErrorDisplayType.ERROR_VIEW)
                    }
                }
            }

            // Errors here go to logThrowable from InteractionViewModel, not to errorLiveData.
            override fun onError(e: Throwable) {
                logThrowable(e)
            }

            override fun onComplete() {}
        }
}
