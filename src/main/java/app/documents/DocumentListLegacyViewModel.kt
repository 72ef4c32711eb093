/*
 * Requests documents through ApiService.getUserDocuments with RxJava and publishes the outcome as
 * LiveData for a screen. loadDocuments records whether a search was requested, posts loading
 * states around the request and hands the response to documentsObserver on the main thread. That
 * observer emits the document data when its list has entries and an empty-list message otherwise.
 * Request errors are wrapped for the error view.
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
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.HashMap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DocumentListLegacyViewModel(application: Application) : InteractionViewModel(application) {
    var primarySort: Sort? = null
    var secondarySort: Sort? = null
    val errorLiveData: MutableLiveData<Throwable> = MutableLiveData()
    val documentsLiveData: MutableLiveData<ContentDocument> = MutableLiveData()
    val loadingStateLiveData: MutableLiveData<LoadingState2> = MutableLiveData()
    val searchFlagLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * doOnTerminate posts LOADING_COMPLETED after success or error, so the loading state always
     * ends.
     */
    fun loadDocuments(hashmap: HashMap<String, String>, limit:Int, offset: Int) {
        // Only the presence of the search key matters.
        if (hashmap["search"] != null) {
            searchFlagLiveData.value = true
        } else searchFlagLiveData.value = false
        // Uses getUserDocuments. Everything after the request matches DocumentListViewModel.
        ApiService.getInstance().getUserDocuments(offset, hashmap)
            .doOnSubscribe { loadingStateLiveData.postValue(LoadingState2.LOADING) }
            .doOnTerminate { loadingStateLiveData.postValue(LoadingState2.LOADING_COMPLETED) }
            .onErrorReturn {
                LegacyErrorToNullMapper()
                // Runs before observeOn, off the main thread, so postValue is needed.
                errorLiveData.postValue(WrappedException(it, ErrorDisplayType.ERROR_VIEW))
                null
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(documentsObserver)
    }

    /**
     * Created with the view model and reused by every loadDocuments call. Its callbacks run on the
     * main thread, so setValue is allowed.
     */
    private val documentsObserver: Observer<BaseModel<ContentDocument>?> =
        object : Observer<BaseModel<ContentDocument>?> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(response: BaseModel<ContentDocument>) {
                // Null data is ignored. Example: a documentList of size 0 puts the common
                // empty-list text, formatted with the documents string, into errorLiveData for the
                // error view.
                if (response.data != null) {
                    if (response.data!!
                            .documentList != null && response.data?.documentList?.size!! > 0
                    ) {
                        documentsLiveData.value = response.data
                    } else {
                        val message = application.resources.getString(
                            StringIds.empty_list_message_common,
                            application.resources.getString(StringIds.documents)
                        )
                        errorLiveData.value = MessageException(message, ErrorDisplayType.ERROR_VIEW)
                    }
                }
            }

            // Errors go to logThrowable in InteractionViewModel instead of errorLiveData.
            override fun onError(e: Throwable) {
                logThrowable(e)
            }

            override fun onComplete() {}
        }
}
