/*
 * Loads document data from ApiService on the io scheduler and publishes the outcome on the main
 * thread through LiveData fields that a screen observes. Each of the three load methods sets
 * loadingState to LOADING when subscribed and to LOADING_COMPLETED when the stream ends. A request
 * failure is wrapped and posted to errors inside onErrorReturn. Successful responses go to one of
 * two shared observers. Those observers put a non-empty document list into documents, or put an
 * empty-list message into errors.
 */
package app.documents2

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
import com.cybenex.contentdocument.models.DocumentListModel
import com.cybenex.dashboard.newmodels.Sort
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap

class DocumentViewModel(application: Application) : InteractionViewModel(application) {

    /**
     * Gets WrappedException values posted from the io thread when a request fails, and
     * MessageException values set on the main thread when a response has an empty list.
     */
    val errors = MutableLiveData<Throwable>()
    /**
     * Both observers write here, so a single loaded document arrives as a ContentDocument whose
     * documentList holds just that item.
     */
    val documents = MutableLiveData<ContentDocument>()
    /**
     * Uses postValue because doOnSubscribe and doFinally can run off the main thread.
     */
    val loadingState = MutableLiveData<LoadingState2>()
    /**
     * Set with value rather than postValue, so searchDocuments must be called on the main thread.
     */
    val searchInProgress = MutableLiveData<Boolean>()
    var primarySort: Sort? = null
    var secondarySort: Sort? = null

    /**
     * Routing example: pageNo 5 with type 3 calls getFolder(5, params). pageNo 0 with type -1
     * calls getFolder(0, params). pageNo 0 with type 3 calls getUserDocuments(3, params), and so
     * does any negative pageNo when type is not -1.
     */
    fun searchDocuments(params: HashMap<String, String>, pageNo: Int, type: Int) {

        // Only whether the "search" key maps to a non-null value matters here, not what that value
        // contains.
        if (params["search"] != null) {
            searchInProgress.value = true
        } else {
            searchInProgress.value = false
        }

        // doFinally runs after success, error or disposal, so LOADING_COMPLETED follows every
        // LOADING set by doOnSubscribe.
        // A folder (its id; 0: the general documents' top) or, at the top, the documents of the
        // user that type names (-1: no user).
        (if (pageNo > 0 || type == -1) ApiService.getInstance().getFolder(pageNo, params)
        else ApiService.getInstance().getUserDocuments(type, params))
            .doOnSubscribe { loadingState.postValue(LoadingState2.LOADING) }
            .doFinally { loadingState.postValue(LoadingState2.LOADING_COMPLETED) }
            .onErrorReturn {
                // the mapper instance is created but not used
                SearchErrorMapper()
                // ERROR_VIEW tells the observing screen to show the failure in its error view
                // instead of the list.
                errors.postValue(WrappedException(it, ErrorDisplayType.ERROR_VIEW))
                null
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(documentObserver)
    }


    /**
     * Fetches a single document by id, and documentListObserver reshapes it into the same
     * ContentDocument form that searches produce.
     */
    fun loadDocument(id: String) {

        ApiService.getInstance()
            .getCMSDocument(id)
            .doOnSubscribe { loadingState.postValue(LoadingState2.LOADING) }
            .doFinally { loadingState.postValue(LoadingState2.LOADING_COMPLETED) }
            .onErrorReturn {
                // the mapper instance is created but not used
                DocumentErrorMapper()
                errors.postValue(WrappedException(it, ErrorDisplayType.ERROR_VIEW))
                null
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(documentListObserver)
    }

    /**
     * Looks a folder up by its string id with filter params, and shares documentObserver with
     * searchDocuments, so an empty folder produces the same empty-list message.
     */
    fun loadFilteredDocuments(params: HashMap<String, String>, documentId: String) {
        ApiService.getInstance()
            .getFolderByUuid(documentId, params)
            .doOnSubscribe { loadingState.postValue(LoadingState2.LOADING) }
            .doFinally { loadingState.postValue(LoadingState2.LOADING_COMPLETED) }
            .onErrorReturn {
                // the mapper instance is created but not used
                FilteredErrorMapper()
                errors.postValue(WrappedException(it, ErrorDisplayType.ERROR_VIEW))
                null
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(documentObserver)
    }

    /**
     * A single instance is shared by searchDocuments and loadFilteredDocuments, so when calls
     * overlap, each result overwrites documents in whatever order it arrives.
     */
    private val documentObserver = object : Observer<BaseModel<ContentDocument>> {

        override fun onSubscribe(d: Disposable) {
        }

        // If data is null, neither documents nor errors changes. A null or empty documentList
        // counts as an empty result.
        override fun onNext(response: BaseModel<ContentDocument>) {
            if (response.data != null) {
                if (response.data.documentList != null && response.data.documentList.size > 0) {
                    documents.value = response.data
                } else {
                    // Fills the common empty-list template with the localized word for documents
                    // as its argument.
                    val msg = application.resources.getString(
                        StringIds.empty_list_message_common,
                        application.resources.getString(StringIds.documents)
                    )
                    errors.value = MessageException(msg, ErrorDisplayType.ERROR_VIEW)
                }
            }
        }

        // Only logs here, because request failures were already posted to errors in onErrorReturn
        // before reaching this observer.
        override fun onError(e: Throwable) {
            logThrowable(e)
        }

        override fun onComplete() {

        }
    }

    /**
     * Used only by loadDocument, and it turns one DocumentListModel into a one-element
     * ContentDocument list.
     */
    private val documentListObserver = object : Observer<BaseModel<DocumentListModel>> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(response: BaseModel<DocumentListModel>) {

            // A response without data changes neither documents nor errors.
            if (response.data != null) {
                // wrap the single document into a one-element list
                val baseModel = BaseModel<ContentDocument>()
                val contentDocument = ContentDocument()
                baseModel.data = contentDocument
                contentDocument.documentList = ArrayList<DocumentListModel>()
                baseModel.data.documentList = contentDocument.documentList
                baseModel.data.documentList.add(response.data)
                if (baseModel.data.documentList != null && baseModel.data.documentList.size > 0) {
                    documents.value = baseModel.data
                } else {
                    val msg = application.resources.getString(
                        StringIds.empty_list_message_common,
                        application.resources.getString(StringIds.documents)
                    )
                    errors.value = MessageException(msg, ErrorDisplayType.ERROR_VIEW)
                }
            }
        }

        override fun onError(e: Throwable) {
            logThrowable(e)
        }

        override fun onComplete() {

        }
    }

    /**
     * Each of these mappers returns null for any throwable it is given.
     */
    class SearchErrorMapper : Function<Throwable, BaseModel<ContentDocument>?> {
        override fun apply(throwable: Throwable): BaseModel<ContentDocument>? {
            return null
        }
    }

    class DocumentErrorMapper : Function<Throwable, BaseModel<DocumentListModel>?> {
        override fun apply(throwable: Throwable): BaseModel<DocumentListModel>? {
            return null
        }
    }

    class FilteredErrorMapper : Function<Throwable, BaseModel<ContentDocument>?> {
        override fun apply(throwable: Throwable): BaseModel<ContentDocument>? {
            return null
        }
    }
}
